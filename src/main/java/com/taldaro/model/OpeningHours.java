/*
 * Stores opening-time text for a place as two strings for each day key from mon to sun, plus
 * free-text etc and ticket notes, filled from a JSON object or a Parcel. Day values are copied
 * exactly as given, with no parsing or format checks. Only etc and ticket are normalized, with
 * carriage returns turned into newlines. The sixteen strings are written and read in one fixed
 * order that both parcel methods must keep in step.
 */
package com.taldaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class OpeningHours implements Parcelable {
	public String monS;
	public String monE;
	public String tueS;
	public String tueE;
	public String wedS;
	public String wedE;
	public String thuS;
	public String thuE;
	public String friS;
	public String friE;
	public String satS;
	public String satE;
	public String sunS;
	public String sunE;
	public String etc;		// 추가 정보
	public String ticket;	// 이용권 관련

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Must match writeToParcel field for field; a mismatch would shift every later value into the
	 * wrong field without any error.
	 */
	private void readFromParcel(Parcel in) {
		monS = in.readString();
		monE = in.readString();
		tueS = in.readString();
		tueE = in.readString();
		wedS = in.readString();
		wedE = in.readString();
		thuS = in.readString();
		thuE = in.readString();
		friS = in.readString();
		friE = in.readString();
		satS = in.readString();
		satE = in.readString();
		sunS = in.readString();
		sunE = in.readString();
		etc = in.readString();
		ticket = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(monS);
		dest.writeString(monE);
		dest.writeString(tueS);
		dest.writeString(tueE);
		dest.writeString(wedS);
		dest.writeString(wedE);
		dest.writeString(thuS);
		dest.writeString(thuE);
		dest.writeString(friS);
		dest.writeString(friE);
		dest.writeString(satS);
		dest.writeString(satE);
		dest.writeString(sunS);
		dest.writeString(sunE);
		dest.writeString(etc);
		dest.writeString(ticket);
	}
	
	public static final Parcelable.Creator<OpeningHours> CREATOR = new Parcelable.Creator<OpeningHours>() {
		public OpeningHours createFromParcel(Parcel in) {
			return new OpeningHours(in);
		}
		
		public OpeningHours[] newArray(int size) {
			return new OpeningHours[size];
		}
	};
	
	public OpeningHours(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Each key is optional, and an absent key leaves its field null. A JSONException skips the
	 * remaining keys, prints its trace and keeps the fields already copied.
	 */
	public OpeningHours(JSONObject inObj) {
		try {
			if (inObj.has("monS")) {
				monS = inObj.getString("monS");
			}
			if (inObj.has("monE")) {
				monE = inObj.getString("monE");
			}
			if (inObj.has("tueS")) {
				tueS = inObj.getString("tueS");
			}
			if (inObj.has("tueE")) {
				tueE = inObj.getString("tueE");
			}
			if (inObj.has("wedS")) {
				wedS = inObj.getString("wedS");
			}
			if (inObj.has("wedE")) {
				wedE = inObj.getString("wedE");
			}
			if (inObj.has("thuS")) {
				thuS = inObj.getString("thuS");
			}
			if (inObj.has("thuE")) {
				thuE = inObj.getString("thuE");
			}
			if (inObj.has("friS")) {
				friS = inObj.getString("friS");
			}
			if (inObj.has("friE")) {
				friE = inObj.getString("friE");
			}
			if (inObj.has("satS")) {
				satS = inObj.getString("satS");
			}
			if (inObj.has("satE")) {
				satE = inObj.getString("satE");
			}
			if (inObj.has("sunS")) {
				sunS = inObj.getString("sunS");
			}
			if (inObj.has("sunE")) {
				sunE = inObj.getString("sunE");
			}
			if (inObj.has("etc")) {
				// Example: "Closed\r\nCall ahead" becomes "Closed\n\nCall ahead"; unlike
				// InformItem, nothing is trimmed.
				etc = inObj.getString("etc").replace("\r", "\n");
			}
			if (inObj.has("ticket")) {
				ticket = inObj.getString("ticket").replace("\r", "\n");
			}
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
	}
}
