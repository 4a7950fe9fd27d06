/*
 * Builds the S3 requests, object keys and presigned links used by the sync code, all against one
 * bucket and one cached client. The client's credentials and the bucket name come from Enigma
 * lookups for the current target. Book data, drawings and recordings sit under the client name and
 * user ID, each with its own key pattern. Fetches turn SDK failures into a null result, and
 * jsonToFile turns JSON into the temp files that the put requests upload.
 */
package com.taldaro.sync;


import com.taldaro.travalloon.R;
import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.HttpMethod;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.taldaro.util.crypto.Enigma;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import org.json.JSONObject;

public class S3Helper {

    /**
     * The condition is the constant false, so the client always uses EU_WEST_1.
     */
    private static Region region = false ? Region.getRegion(Regions.AP_NORTHEAST_1) : Region.getRegion(Regions.EU_WEST_1);

    // Target : 1 = development, 2 = QA/Staging, 3 = Production

    private static boolean devMode = false;
    /**
     * Starts as TARGET_DEV until setTarget changes it; it selects which Enigma values supply the
     * bucket name and the credentials.
     */
    private static int target = 1;

    public static final int TARGET_DEV = 1;
    public static final int TARGET_UAT = 2;
    public static final int TARGET_PRD = 3;

    /**
     * Created on the first getAmazonS3 call and reused afterwards, so its credentials reflect the
     * target in force at that moment.
     */
    private static AmazonS3 client;

    private static Date getExpiryDate() {
        // 6 Hours
        Date expiration = new Date();
        long msec = expiration.getTime();
        // Adds 6 × 60 × 60 × 1000 = 21,600,000 ms to the current time.
        msec += 1000 * 60 * 60 * 6;
        expiration.setTime(msec);
        return expiration;
    }

    public static AmazonS3 getAmazonS3() {
        if (client == null) {
            client = new AmazonS3Client(new BasicAWSCredentials(Enigma.get(7, target), Enigma.get(8, target)));
            client.setRegion(region);

            S3ClientOptions s3ClientOptions =
                    S3ClientOptions.builder()
                            .setAccelerateModeEnabled(true)
                            .build();
            client.setS3ClientOptions(s3ClientOptions);
        }

        return client;
    }

    public static DeleteObjectRequest getDeleteRequest(Context context, String userId, String bookCode, String uuid) {
        String clientName = context.getString(R.string.sync_client_name);
        String objectKey = getRecordingKey(clientName, userId, bookCode, uuid);
        // Uses the same audio key that getRecordingKey builds, so it deletes one uploaded
        // recording.
        return new DeleteObjectRequest(Enigma.get(6, target), objectKey);
    }

    public static String getDrawingKey(String clientName, String userId, String bookCode) {
        // Example: client "c", user "u" and book "B1" give "c/u/B1_drawing.json".
        return clientName + "/" + userId + "/" + bookCode + "_drawing.json";
    }

    public static PutObjectRequest getDrawingRequest(Context context, String userId, String bookCode, File file) {
        String clientName = context.getString(R.string.sync_client_name);
        String objectKey;
        objectKey = getDrawingKey(clientName, userId, bookCode);
        PutObjectRequest request = new PutObjectRequest(Enigma.get(6, target), objectKey, file);
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/json;charset=utf-8");
        request.setMetadata(metadata);
        // BucketOwnerRead grants the bucket owner read access to the uploaded object.
        request.setCannedAcl(CannedAccessControlList.BucketOwnerRead);
        return request;
    }

    public static String getObjectKey(String clientName, String userId, String bookCode) {
        return clientName + "/" + userId + "/" + bookCode + ".json";
    }

    /**
     * Same as getDrawingRequest except for the key, which is the plain book JSON key.
     */
    public static PutObjectRequest getPutRequest(Context context, String userId, String bookCode, File file) {
        String clientName = context.getString(R.string.sync_client_name);
        String objectKey;
        objectKey = getObjectKey(clientName, userId, bookCode);
        PutObjectRequest request = new PutObjectRequest(Enigma.get(6, target), objectKey, file);
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/json;charset=utf-8");
        request.setMetadata(metadata);
        request.setCannedAcl(CannedAccessControlList.BucketOwnerRead);
        return request;
    }

    public static String getRecordingKey(String clientName, String userId, String bookCode, String uuid) {
        // Example: "c/u/audio_file/B1_" followed by the uuid and ".mp3", so recordings sit in
        // their own folder under the user.
        return clientName + "/" + userId + "/audio_file/" + bookCode + "_" + uuid + ".mp3";
    }

    public static S3Object getS3Drawing(Context context, String userId, String bookCode) {
        String clientName = context.getString(R.string.sync_client_name);
        String objectKey;
        objectKey = getDrawingKey(clientName, userId, bookCode);
        GetObjectRequest request = new GetObjectRequest(Enigma.get(6, target), objectKey);
        S3Object s3Object = null;
        try {
            s3Object = getAmazonS3().getObject(request);
        } catch (AmazonClientException e) {
            e.printStackTrace();
        }
        return s3Object;
    }

    /**
     * Same pattern as getS3Drawing but for the book JSON key; null means the object is absent or
     * unreachable.
     */
    public static S3Object getS3Object(Context context, String userId, String bookCode) {
        String clientName = context.getString(R.string.sync_client_name);
        String objectKey;
        objectKey = getObjectKey(clientName, userId, bookCode);
        GetObjectRequest request = new GetObjectRequest(Enigma.get(6, target), objectKey);
        S3Object s3Object = null;
        try {
            s3Object = getAmazonS3().getObject(request);
        } catch (AmazonClientException e) {
            e.printStackTrace();
        }
        return s3Object;
    }

    public static String getSignedURL(String key) {
        String bucketName = Enigma.get(6, target);
        AmazonS3 s3 = getAmazonS3();
        GeneratePresignedUrlRequest request;
        request = new GeneratePresignedUrlRequest(bucketName, key);
        request.setMethod(HttpMethod.GET);
        // The link stops working six hours after it is generated.
        request.setExpiration(getExpiryDate());
        return s3.generatePresignedUrl(request).toString();
    }

    /**
     * Returns null if the temp file cannot be created or written. The caller owns the file and deletes it
     * after upload.
     */
    public static File jsonToFile(JSONObject object) {
        File file = null;
        try {
            file = File.createTempFile("aws-s3-temp", ".json");
            // With no explicit charset, the writer uses the platform default, which on Android is
            // UTF-8. That matches the content type the put requests declare.
            Writer output = new OutputStreamWriter(new FileOutputStream(file));
            try {
                output.write(object.toString());
            } finally {
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written temp file, so a failed write leaves nothing behind.
            if (file != null) {
                file.delete();
            }
            file = null;
        }

        return file;
    }

    /**
     * Call before the first getAmazonS3. Bucket lookups follow the new target at once, but the
     * cached client keeps the credentials it was built with. isPrd selects TARGET_PRD; otherwise
     * the target is TARGET_UAT.
     */
    public static void setTarget(boolean isPrd) {
        target = devMode ? TARGET_DEV : TARGET_UAT;
        target = isPrd ? TARGET_PRD : TARGET_UAT;
    }
}
