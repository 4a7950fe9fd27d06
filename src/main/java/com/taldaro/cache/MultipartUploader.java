/*
 * Builds a multipart/form-data HTTP request one part at a time. The constructor opens the
 * connection and request stream. addField and addFilePart each append a boundary-delimited part,
 * addFinish writes the closing boundary and closes the stream, and getResponse reads the reply.
 * Calls must follow that order. If the constructor fails, the fields stay null and each method
 * does nothing or returns null. Header text goes through the PrintWriter, file bytes go straight
 * to the DataOutputStream beneath it, and flushes keep the two in order.
 */
package com.taldaro.cache;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class MultipartUploader {

    /**
     * Static, so it is built once from the clock when the class loads ("===" plus a millisecond
     * count plus "===") and every instance in the process shares it.
     */
    private static final String BOUNDARY = "===" + System.currentTimeMillis() + "===";
    private static final String TWO_HYPHENS = "--";
    private static final String CHARSET = "UTF-8";
    private static final String CRLF = "\r\n";

    /**
     * 8 MiB, allocated again on every addFilePart call.
     */
    private static final int BUFFER_SIZE = 1024 * 1024 * 8;
    private static final int TIMEOUT_MS = 30000;
    private static final int END_OF_STREAM = -1;

    private HttpURLConnection connection = null;
    private DataOutputStream outputStream = null;
    private PrintWriter writer = null;

    public MultipartUploader(String url) {
        try {
            URL addrs = new URL(url);
            connection = (HttpURLConnection)addrs.openConnection();
            connection.setUseCaches(false);
            // Enabling output makes HttpURLConnection send a POST instead of a GET.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // getOutputStream connects, so every request property has to be set before this line.
            outputStream = new DataOutputStream(connection.getOutputStream());
            // Wraps the same stream as outputStream and encodes text as UTF-8.
            writer = new PrintWriter(new OutputStreamWriter(outputStream, CHARSET));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addField(String name, String value) {
        if (writer != null) {
            // Each part is "--" plus the boundary, its headers, a blank line, the value, and a
            // closing CRLF.
            writer.append(TWO_HYPHENS).append(BOUNDARY).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(CRLF);
            writer.append("Content-Type: text/plain; charset=").append(CHARSET).append(CRLF);
            writer.append(CRLF);
            writer.append(value).append(CRLF);
            // Pushes buffered text into the shared stream so parts reach the connection in call
            // order.
            writer.flush();
        }
    }

    public void addFilePart(String name, String filepath) {
        if (writer == null || outputStream == null) return;

        File file = new File(filepath);
        String filename = file.getName();

        writer.append(TWO_HYPHENS).append(BOUNDARY).append(CRLF);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + filename + "\"").append(CRLF);
        // The type is guessed from the filename's extension, so "a.png" gives image/png.
        writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(filename)).append(CRLF);
        writer.append("Content-Transfer-Encoding: binary").append(CRLF);
        writer.append(CRLF);
        // Without this flush, header text still held in the writer would land after the raw file
        // bytes.
        writer.flush();

        InputStream inputStream = null;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            inputStream = new FileInputStream(file);
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != END_OF_STREAM) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            // This CRLF ends the file body before the next boundary.
            writer.append(CRLF);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Only the file stream is closed. outputStream stays open for later parts.
            IOUtils.closeQuietly(inputStream);
        }
    }

    public void addFinish() {
        if (writer == null) return;

        // The closing delimiter is the boundary with "--" on both sides. Closing the writer also
        // closes the request stream, so parts added after this are not sent.
        writer.append(CRLF).flush();
        writer.append(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS).append(CRLF);
        writer.close();
    }

    public String getResponse() {
        if (connection != null) {
            try {
                // Reading the input stream completes the request. An error HTTP status makes
                // getInputStream throw, which gives null here.
                return StreamUtils.toString(connection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
