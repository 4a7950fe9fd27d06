/*
 * Replacement server (see StubServer): the voice-note transcoder of the viewer tools. RecordingUploader posts a
 * multipart form (file_name, user_id, bid, client, audio); the recording is stored in the sync bucket on S3 (the app's
 * string s3_bucket) under "client/user/audio_file/bid_file_name.mp3", where the app streams it from and deletes it.
 * The answer is {"status":{"code":1}}, or code -2 when the form lacks a field or the audio.
 */
package com.taldaro.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Tools {

    static final String TRANSCODER = "transcoder";
    private static final int OK = 1;
    private static final int FAILED_ENCODE = -2;

    private Tools() {
    }

    static void install(Router r) {
        r.hosts(TRANSCODER, "transcoder.contentstore.example");
        r.on(TRANSCODER, "POST", "/upload", Tools::upload);
    }

    private static Reply upload(Call call) {
        Map<String, byte[]> parts = parts(call);
        String name = text(parts, "file_name");
        String user = text(parts, "user_id");
        String bid = text(parts, "bid");
        String client = text(parts, "client");
        byte[] audio = parts.get("audio");
        if (name == null || user == null || bid == null || client == null || audio == null || audio.length == 0) {
            return status(FAILED_ENCODE);
        }
        String bucket = Crypto.setting("s3_bucket");
        synchronized (Books.class) {
            Books.objects.put(bucket + "/" + client + "/" + user + "/audio_file/" + bid + "_" + name + ".mp3",
                    new Books.S3Object("audio/mpeg", audio));
        }
        return status(OK);
    }

    private static Reply status(int code) {
        return Reply.json(Json.obj("status", Json.obj("code", code)));
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] value = parts.get(name);
        String s = value == null ? null : new String(value, StandardCharsets.UTF_8).trim();
        return s == null || s.isEmpty() ? null : s;
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> parts(Call call) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(call.header("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        byte[] delimiter = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.body;
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int n = head.indexOf("name=\"");
                int end = next - 2 >= headEnd + 4 ? next - 2 : next;
                if (n >= 0) {
                    String field = head.substring(n + 6, head.indexOf('"', n + 6));
                    byte[] value = new byte[end - headEnd - 4];
                    System.arraycopy(body, headEnd + 4, value, 0, value.length);
                    parts.put(field, value);
                }
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
