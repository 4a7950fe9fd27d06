/*
 * Holds a category's numeric id and title, built from a JSON object or a Parcel and written back
 * in the same field order. Equality and hashing use the id only.
 */
package com.taldaro.container.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Parcelable {

	public int		id;
	public String	title;

	private static final String	KEY_CATEGORY_NAME	= "category_name";
	private static final String	KEY_CATEGORY_ID		= "category_id";
	private static final String	KEY_TITLE			= "title";

	public Category(int id, String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * Must read id and then title, the order in which writeToParcel writes them.
	 */
	private void readFromParcel(Parcel in) {
		id = in.readInt();
		title = in.readString();
	}

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof Category) {
            Category item = (Category) o;
            result = id == item.id;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(title);
	}

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

	/**
	 * If both category_name and title are present, title wins because it is read last. A missing
	 * category_id leaves id at 0, and a JSONException stops reading at that key.
	 */
	public Category(JSONObject json) {
		try {
			if (json.has(KEY_CATEGORY_NAME))
				title = json.getString(KEY_CATEGORY_NAME);
			if (json.has(KEY_CATEGORY_ID))
				id = json.getInt(KEY_CATEGORY_ID);
			if (json.has(KEY_TITLE))
				title = json.getString(KEY_TITLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Category(Parcel in) {
		readFromParcel(in);
	}

}
