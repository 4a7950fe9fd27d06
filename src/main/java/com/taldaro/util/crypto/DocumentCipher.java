package com.taldaro.util.crypto;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Book documents (content.xml, search.xml) that the content server encrypts for one book: the
 * ASCII magic "IPFDOC01", a 16-byte IV, then AES/CBC/PKCS5Padding of the document under the first
 * 16 bytes of SHA-256 of the book code (UTF-8). A plain document is read as it is.
 */
public class DocumentCipher {
    public static final byte[] MAGIC = "IPFDOC01".getBytes(StandardCharsets.US_ASCII);
    private static final int IV_LENGTH = 16;

    public static boolean isEncrypted(String path) {
        byte[] head = new byte[MAGIC.length];
        try (InputStream in = new FileInputStream(path)) {
            int read = 0;
            while (read < head.length) {
                int n = in.read(head, read, head.length - read);
                if (n < 0) {
                    return false;
                }
                read += n;
            }
            return Arrays.equals(head, MAGIC);
        } catch (IOException e) {
            return false;
        }
    }

    /** The plain document; empty when the file cannot be read or the book code does not open it. */
    public static byte[] decode(String bookCode, String path) {
        try {
            byte[] data = FileUtils.readFileToByteArray(new File(path));
            byte[] iv = Arrays.copyOfRange(data, MAGIC.length, MAGIC.length + IV_LENGTH);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(bookCode), "AES"), new IvParameterSpec(iv));
            int start = MAGIC.length + IV_LENGTH;
            return cipher.doFinal(data, start, data.length - start);
        } catch (IOException | GeneralSecurityException | IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    private static byte[] key(String bookCode) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(bookCode.getBytes(StandardCharsets.UTF_8));
        return Arrays.copyOf(digest, 16);
    }
}
