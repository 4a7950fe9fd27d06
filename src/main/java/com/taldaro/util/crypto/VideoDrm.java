package com.taldaro.util.crypto;

import android.content.Context;

import com.taldaro.travalloon.R;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Scrambles a downloaded video in place so that no player opens it: the first 256 bytes are XORed
 * with an AES/CTR key stream (key: string video_drm_key). A plain video is told by its "ftyp" box
 * at byte 4, so encrypting twice or decrypting a plain file changes nothing, and the file keeps its
 * length (a download resumes by appending to it).
 */
public class VideoDrm {
    private static final int HEAD = 256;
    private static final byte[] FTYP = "ftyp".getBytes(StandardCharsets.US_ASCII);

    public static void encrypt(Context context, String path) {
        transform(context, path, true);
    }

    public static void decrypt(Context context, String path) {
        transform(context, path, false);
    }

    private static void transform(Context context, String path, boolean encrypt) {
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            byte[] head = new byte[(int) Math.min(HEAD, file.length())];
            file.readFully(head);
            if (isPlain(head) != encrypt) {
                return;
            }
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(context.getString(R.string.video_drm_key).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(new byte[16]));
            byte[] out = cipher.doFinal(head);
            if (!encrypt && !isPlain(out)) {
                return;
            }
            file.seek(0);
            file.write(out);
        } catch (IOException | GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    private static boolean isPlain(byte[] head) {
        return head.length >= 8 && Arrays.equals(Arrays.copyOfRange(head, 4, 8), FTYP);
    }
}
