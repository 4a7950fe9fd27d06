/*
 * Keeps the last seen ETag for each S3 object key in one static map shared across the process, so
 * callers can tell whether an object changed. equal is true only when a non-empty tag is stored
 * for the key and matches the new one. An unknown key, a null object or missing metadata gives
 * false.
 */
package com.taldaro.sync;

import android.text.TextUtils;

import com.amazonaws.services.s3.model.S3Object;

import java.util.HashMap;

public class ETagCache
{
	public static HashMap<String, String> sETags = new HashMap<String, String>();

	public static boolean equal(S3Object object) {
		if (object == null || object.getObjectMetadata() == null || object.getObjectMetadata().getETag() == null) {
			return false;
		}
		return equal(object.getKey(), object.getObjectMetadata().getETag());
	}

	public static String get(String key) {
		return (sETags != null)? sETags.get(key) : null;
	}

	public static void set(String key, String etag) {
		if (sETags != null) {
			sETags.put(key, etag);
		}
	}

	public static boolean equal(String key, String newTag) {
		String oldTag;
		if (sETags != null && TextUtils.isEmpty((oldTag = sETags.get(key))) == false) {
			return oldTag.equals(newTag);
		}
		return false;
	}
}
