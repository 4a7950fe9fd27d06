/*
 * Holds one block of page content: public string fields, optional lists of map links and info
 * items, and an optional opening-hours object, filled either from a JSON object or from a Parcel.
 * The JSON constructor copies each key only when it is present, so absent keys leave their fields
 * null, and it hands the page number to every LinkData it builds. writeToParcel and readFromParcel
 * must handle the same fields in the same order, because a Parcel is read back strictly in
 * sequence. Nested LinkData, InformItem and OpeningHours objects go through their own parcel code.
 */
package com.taldaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentBlock implements Parcelable {
	public String align;
	public String soundFilePath;
	public String videoFilePath;
	public String desc;
	public String videoThumbPath;
	public String type;
	public String imagePath;
	public String phone;
	public String link;
	public String lat; // 위도
	public String lng; // 경도
	public ArrayList<LinkData> linkDatas;
	public ArrayList<InformItem> informs;
	public OpeningHours time; // Place time property
	public String timeValue;
	
	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so a new field has to go in at
	 * the same position in both methods.
	 */
	private void readFromParcel(Parcel in) {
		align = in.readString();
		soundFilePath = in.readString();
		videoFilePath = in.readString();
		desc = in.readString();
		videoThumbPath = in.readString();
		type = in.readString();
		imagePath = in.readString();
		phone = in.readString();
		link = in.readString();
		lat = in.readString();
		lng = in.readString();
		// readTypedList adds into the list it is given, which is why the Parcel constructor
		// creates both lists before calling this.
		in.readTypedList(linkDatas, LinkData.CREATOR);
		in.readTypedList(informs, InformItem.CREATOR);
		// The class loader lets the Parcel resolve OpeningHours; a null written for time reads
		// back as null.
		time = in.readParcelable(OpeningHours.class.getClassLoader()); //OpeningHours
		timeValue = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(align);
		dest.writeString(soundFilePath);
		dest.writeString(videoFilePath);
		dest.writeString(desc);
		dest.writeString(videoThumbPath);
		dest.writeString(type);
		dest.writeString(imagePath);
		dest.writeString(phone);
		dest.writeString(link);
		dest.writeString(lat);
		dest.writeString(lng);
		dest.writeTypedList(linkDatas);
		dest.writeTypedList(informs);
		dest.writeParcelable(time, 0);
		dest.writeString(timeValue);
	}

	public static final Parcelable.Creator<ContentBlock> CREATOR = new Parcelable.Creator<ContentBlock>() {
		public ContentBlock createFromParcel(Parcel in) {
			return new ContentBlock(in);
		}

		public ContentBlock[] newArray(int size) {
			return new ContentBlock[size];
		}
	};

	public ContentBlock(Parcel in) {
		linkDatas = new ArrayList<LinkData>();
		informs = new ArrayList<>();
		readFromParcel(in);
	}
	
	/**
	 * page is not stored on the block; it is only passed to each LinkData. The first JSONException
	 * is printed and swallowed, so fields read before it stay set and the rest stay null.
	 */
	public ContentBlock(JSONObject inObj, int page) {
		try {
			if (inObj.has("align")) {
				align = inObj.getString("align");
			}
			if (inObj.has("soundFilePath")) {
				soundFilePath = inObj.getString("soundFilePath");
			}
			if (inObj.has("videoFilePath")) {
				videoFilePath = inObj.getString("videoFilePath");
			}
			if (inObj.has("desc")) {
				desc = inObj.getString("desc");
			}
			if (inObj.has("videoThumbPath")) {
				videoThumbPath = inObj.getString("videoThumbPath");
			}
			if (inObj.has("type")) {
				type = inObj.getString("type");
			}
			if (inObj.has("imagePath")) {
				imagePath = inObj.getString("imagePath");
			}
			if (inObj.has("phone")) {
				phone = inObj.getString("phone");
			}
			if (inObj.has("link")) {
				link = inObj.getString("link");
			}
			if (inObj.has("lat")) {
				lat = inObj.getString("lat");
			}
			if (inObj.has("lng")) {
				lng = inObj.getString("lng");
			}
			if (inObj.has("timeValue")) {
				timeValue = inObj.getString("timeValue");
			}
			// Place 지도 링크 정보
			if (inObj.has("linkData")) {
				// The list exists only when the key is present, so a block built from JSON without
				// linkData keeps linkDatas null.
				linkDatas = new ArrayList<LinkData>();
				JSONArray linkArr = inObj.getJSONArray("linkData");
				if (linkArr != null) {
					for (int i = 0; i < linkArr.length(); i++) {
						JSONObject linkObj = linkArr.getJSONObject(i);
						linkDatas.add(new LinkData(linkObj, page));
					}
				}
			}
			// Place 기본 정보
			if (inObj.has("etcList") && inObj.isNull("etcList") == false) {
				informs = new ArrayList<>();
				JSONArray array = inObj.getJSONArray("etcList");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						informs.add(new InformItem(array.getJSONObject(i)));
					}
				}
			}
			// Place 시간 정보
			if (inObj.has("time") && inObj.isNull("time") == false) {
				JSONObject timeObj = inObj.getJSONObject("time");
				// An empty object such as {} gives a null time, not an OpeningHours with every
				// field null.
				if (timeObj != null && timeObj.length() > 0) {
					time = new OpeningHours(timeObj);
				} else {
					time = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
