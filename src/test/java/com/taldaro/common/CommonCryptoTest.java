/*
 * Robolectric tests that recompute the app's crypto results independently. AES-CBC payloads and
 * HMAC-SHA256 URL signatures are checked with the JCE, using the app's string resources. A DRM
 * image is written in two interrupted runs and read back through BitmapWorkerTask. Stored-name
 * mapping and the encrypted-document check are tried on plain inputs, and video scrambling is
 * checked for idempotence and reversibility. CloudFront links are verified with an RSA public key
 * rebuilt from the key resource. Each test writes its own files in the app's cache directory.
 */
package com.taldaro.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.taldaro.container.NavConstants;
import com.taldaro.travalloon.R;
import com.taldaro.util.crypto.AesCipher;
import com.taldaro.util.crypto.DocumentCipher;
import com.taldaro.util.crypto.DrmConfig;
import com.taldaro.util.crypto.DrmStream;
import com.taldaro.util.crypto.HmacSigner;
import com.taldaro.util.crypto.SignedUrls;
import com.taldaro.util.crypto.VideoDrm;
import com.taldaro.vallooncard.bitmap.BitmapWorkerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonCryptoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void requestPayloadAndSignatureAreWhatTheServerChecks() throws Exception {
        String json = "{\"email\":\"a@b.example\",\"name\":\"Zoë\"}";
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The decryptor uses the raw UTF-8 bytes of the key and IV resources, so any other key or
        // IV derivation in AesCipher makes the decryption fail or differ.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(context.getString(R.string.aes_secret_key).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(context.getString(R.string.aes_initial_vector).getBytes(StandardCharsets.UTF_8)));
        String hex = AesCipher.encryptToHex(context, json);
        // Each pair of hex digits becomes one byte, so 64 hex characters give 32 bytes.
        byte[] sealed = new byte[hex.length() / 2];
        for (int i = 0; i < sealed.length; i++) {
            // Parsing "a0" gives 160, and the cast turns it into the byte -96, the same bit
            // pattern.
            sealed[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // The JSON holds the non-ASCII "ë", so the comparison also checks that both sides encode
        // the text as UTF-8.
        assertEquals(json, new String(aes.doFinal(sealed), StandardCharsets.UTF_8));

        String key = context.getString(R.string.aes_secret_key), iv = context.getString(R.string.aes_initial_vector);
        assertEquals("see you in Lisbon", AesCipher.decrypt(key, iv, AesCipher.encrypt(key, iv, "see you in Lisbon")));
        // Input that AesCipher did not produce must give null rather than throw.
        assertNull(AesCipher.decrypt(key, iv, "bm90IGEgY2lwaGVy"));

        String url = "http://api.example/v2/users/signin?language=en";
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(context.getString(R.string.hmac_secret_key).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The signed message is the URL with the timestamp appended with no separator. %064x pads
        // the unsigned digest to 64 hex digits, so a digest whose first byte is 0x0a still prints
        // "0a".
        assertEquals(String.format("%064x", new BigInteger(1, mac.doFinal((url + "1700000000000").getBytes(StandardCharsets.UTF_8)))),
                HmacSigner.getHMACCyperText(context, url, "1700000000000"));
        // A timestamp one millisecond later changes the signature, so the timestamp is part of the
        // signed input.
        assertNotEquals(HmacSigner.getHMACCyperText(context, url, "1700000000000"), HmacSigner.getHMACCyperText(context, url, "1700000000001"));
    }

    @Test
    public void aDrmPageResumedMidwayIsReadBackAsTheImageThatWasWritten() throws Exception {
        // A solid 40x30 colour gives a known size and pixel to compare after decoding.
        Bitmap page = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.rgb(200, 40, 90));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        page.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] data = png.toByteArray();

        File dir = new File(context.getCacheDir(), "book/img");
        dir.mkdirs();
        String plainName = new File(dir, "0001.png").getPath();
        // The bytes are written under the stored name, while the reader is later given the plain
        // name.
        String stored = DrmConfig.changeExtension(plainName);
        assertTrue(DrmStream.needDRM("/img/"));
        // first run: the connection drops after half the file
        try (RandomAccessFile raf = new RandomAccessFile(stored, "rw")) {
            // On an empty file, prepare reports that nothing has been written yet.
            assertEquals(0, DrmStream.prepare(raf, (int) raf.length(), true));
            // Only half the PNG is written, so the first run ends as if the connection had
            // dropped.
            raf.write(data, 0, data.length / 2);
        }
        // second run resumes from the remote offset
        try (RandomAccessFile raf = new RandomAccessFile(stored, "rw")) {
            int offset = DrmStream.prepare(raf, (int) raf.length(), true);
            // The returned offset counts data bytes already stored: a 1000-byte PNG resumes at
            // 500.
            assertEquals(data.length / 2, offset);
            raf.write(data, offset, data.length - offset);
        }

        ImageView view = new ImageView(context);
        // Waiting on the task's result makes sure the background decode has finished.
        new BitmapWorkerTask(context, view, 0, 7, plainName, 1000).execute().get();
        // The drawable is set by a post to the main thread, which runs only when the looper idles.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        // The centre pixel (20, 15) keeping the written colour shows that the decoded bytes are
        // the original PNG.
        assertEquals(Color.rgb(200, 40, 90), shown.getPixel(20, 15));
    }

    @Test
    public void storedNamesAndPlainFilesAreWhatTheReadersExpect() throws Exception {
        // A thumbnail-style name maps to the shared book-cover name.
        assertEquals(NavConstants.BOOK_COVER, DrmConfig.changeExtension("t_0001.png"));
        // A name without an image extension comes back unchanged.
        assertEquals("a/b.srt", DrmConfig.changeExtension("a/b.srt"));
        assertFalse(DrmStream.needDRM("/thumbnail/"));

        File xml = new File(context.getCacheDir(), "content.ipf");
        Files.write(xml.toPath(), "<spindlebook/>".getBytes(StandardCharsets.UTF_8));
        // A plain XML file must not be reported as encrypted.
        assertFalse(DocumentCipher.isEncrypted(xml.getPath()));
    }

    @Test
    public void videoScramblingIsIdempotentAndReversible() throws Exception {
        byte[] video = new byte[1000];
        // Only the first 12 bytes are set and the remaining 988 stay zero.
        System.arraycopy("\0\0\0\030ftypmp42".getBytes(StandardCharsets.US_ASCII), 0, video, 0, 12);
        File file = new File(context.getCacheDir(), "v.mp4");
        Files.write(file.toPath(), video);

        VideoDrm.encrypt(context, file.getPath());
        byte[] once = Files.readAllBytes(file.toPath());
        assertFalse(Arrays.equals(video, once));
        VideoDrm.encrypt(context, file.getPath());
        // A second encrypt leaves the bytes as they were, so encrypting an already scrambled file
        // does nothing.
        assertArrayEquals(once, Files.readAllBytes(file.toPath()));
        VideoDrm.decrypt(context, file.getPath());
        VideoDrm.decrypt(context, file.getPath());
        // Two decrypts likewise restore exactly the original bytes.
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cloudFrontLinksCarryAPolicySignatureOfTheShippedKey() throws Exception {
        String signed = SignedUrls.getSignedUrl(context, "http://d1.cloudfront.net/books/B1/img/0001.jpg");
        String expires = signed.replaceAll(".*Expires=(\\d+).*", "$1");
        // Swapping '-' to '+', '_' to '=' and '~' to '/' undoes the URL-safe alphabet of the link,
        // so the signature becomes standard Base64 again.
        String signature = signed.replaceAll(".*Signature=([^&]+).*", "$1").replace('-', '+').replace('_', '=').replace('~', '/');
        assertTrue(signed.endsWith("&Key-Pair-Id=" + context.getString(R.string.cloudfront_key_pair_id)));

        RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(context.getString(R.string.cloudfront_private_key), Base64.DEFAULT)));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        // The public key is rebuilt from the modulus and public exponent of the CRT private key.
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
        // The policy must match the signed bytes exactly, including resource, key order and
        // spacing, or verification fails.
        verifier.update(("{\"Statement\":[{\"Resource\":\"http://d1.cloudfront.net/books/B1/img/0001.jpg\",\"Condition\":"
                + "{\"DateLessThan\":{\"AWS:EpochTime\":" + expires + "}}}]}").getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.decode(signature, Base64.DEFAULT)));

        assertTrue(SignedUrls.isS3("https://bucket.s3.amazonaws.com/a/b.zip"));
        // A link on the local test server is not treated as S3.
        assertFalse(SignedUrls.isS3("http://127.0.0.1:8080/books/B2/info/book.xml"));
    }
}
