/*
 * Helpers for sync: charset re-decoding of text placed in JSON, the device's Android ID, and
 * converters from Android sparse maps to plain arrays.
 */
package com.taldaro.sync;

import android.content.Context;
import android.provider.Settings;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.taldaro.db.Note;
import com.taldaro.db.QuizResult;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class SyncUtils
{
	/**
	 * This only acts when the default charset's name differs from the requested one, ignoring
	 * case. It then decodes the default-charset bytes as that charset. On Android the default is
	 * UTF-8, so "utf-8" returns the input unchanged, as does an unsupported charset.
	 */
	public static String encode(String source, String charset) {
		if (Charset.defaultCharset().displayName().equalsIgnoreCase(charset) == false) {
			try {
				source = new String(source.getBytes(), charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return source;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Returns only the keys, in ascending key order, including keys whose value is false. A null
	 * map gives an empty array.
	 */
	public static int[] mapToArray(SparseBooleanArray values) {
		int len = (values == null) ? 0 : values.size();
		int[] array = new int[len];
		for (int i = 0; i < len; i++) {
			array[i] = values.keyAt(i);
		}

		return array;
	}

	/**
	 * Values are copied in key order; a null map gives an empty array.
	 */
	public static Note[] mapToArray(LongSparseArray<Note> values) {
		int len = (values == null) ? 0 : values.size();
		Note[] array = new Note[len];
		if (len <= 0) {
			return array;
		}

		for (int i = 0; i < len; i++) {
			array[i] = values.valueAt(i);
		}

		return array;
	}

	public static QuizResult[] mapToArray(SparseArray<QuizResult> values) {
		int len = (values == null) ? 0 : values.size();
		QuizResult[] array = new QuizResult[len];
		for (int i = 0; i < len; i++) {
			array[i] = values.valueAt(i);
		}

		return array;
	}
}
