/*
 * Holds one title and value text pair, parsed from JSON or restored from a Parcel in the same
 * order it is written.
 */
package com.taldaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class InformItem implements Parcelable {
	public String title; // Item 제목
	public String value; // Item 설명

	public InformItem(JSONObject inObj) {
		try {
			if (inObj.has("title")) {
				// Carriage returns become newlines and then outer whitespace is trimmed, so "9
				// AM\r" ends as "9 AM" and "a\r\nb" as "a\n\nb".
				title = inObj.getString("title").replace("\r", "\n").trim();
			}
			if (inObj.has("value")) {
				value = inObj.getString("value").replace("\r", "\n").trim();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(value);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected InformItem(Parcel in) {
		title = in.readString();
		value = in.readString();
	}

	public static final Creator<InformItem> CREATOR = new Creator<InformItem>() {
		@Override
		public InformItem createFromParcel(Parcel in) {
			return new InformItem(in);
		}

		@Override
		public InformItem[] newArray(int size) {
			return new InformItem[size];
		}
	};
}
