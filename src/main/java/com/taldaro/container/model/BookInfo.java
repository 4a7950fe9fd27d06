/*
 * Holds one catalog book, filled either from a JSON object or from a Parcel. When reading JSON,
 * each field is read only if its key is present. Flag fields are true only for the string "1", and
 * the int type comes from the book ID prefix rather than from JSON. readFromParcel must read
 * fields in exactly the order writeToParcel writes them, including the count that guards the
 * screenshot array. Equality and hashing depend on bid alone, so records with the same ID match in
 * sets and maps.
 */
package com.taldaro.container.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Book information model
 */
public class BookInfo implements Parcelable {
	// category id
	public int		cid;
	// book type, 0 for .ipf or 1 for .epub
	public int		type;
	// book id
	public String	bid;			
	/**
	 * Not read from JSON; like subtitle, it is set only from a Parcel.
	 */
	public String	preview;
	// book title
	public String	title;
	// sub title
	public String	subtitle;		
	// book author
	public String	author;
	// book description
	public String	desc;
	// book thumbnail
	public String	thumbnail;
	// detail thumbnail
	public String	image;
	// isbn code
	public String	isbn;
	// book size
	public String	size;
	// book credit
	public String	credit;			
	// in-app billing product id
	public String	inAppId;
	// book version
    public String	version;
    // book price
	public String	price;
	// bought or not
	public boolean	purchased;
	// screenshot count
	public int		screenshotCount	= 0;
	// screenshots
	public String[]	screenshots;

	// book features
    public boolean	hasAudio		= false;
    public boolean	hasVideo		= false;
    public boolean	hasActivity		= false;
    public boolean	hasAnimation	= false;
    public boolean	isFree			= false;

    // updated date
    public String	updated;
    // expiration date
    public String	expired;

	// book source URL
    public String	downloadURL;

    // book sample URL
    public String sampleURL;
    public String sampleBID;
    public String sampleVersion;
    
    /**
     * Read from a JSON boolean, unlike the flags that expect the string "1".
     */
    public boolean  selected;
    
	public int gid;
	/**
	 * Comes from the JSON key "type" and is separate from the int type field, which comes from
	 * bid.
	 */
	public String downloadType;

	public static final String EPUB_PREFIX = "EPUB";
	
	/**
	 * Sets cid to -1 for no category. The bid and JSON constructors leave cid at 0 when it is not
	 * supplied.
	 */
	public BookInfo() {
		this.cid = -1;
		this.isFree = false;
		this.purchased = false;
		this.selected = false;
	}

	public BookInfo(String bid) {
		this.bid = bid;
	}

	/**
	 * Parsing runs top to bottom inside one try block. A JSONException, such as a non-numeric
	 * category_id, stops it at that key and leaves later fields at their defaults. The JSON must
	 * contain bid, since the format check calls startsWith on it. For example, bid EPUB0042 gives
	 * type 1, and any other prefix gives 0.
	 */
	public BookInfo(JSONObject json) {
		try {
			if (json.has("category_id"))
				this.cid = json.getInt("category_id");
			if (json.has("bid"))
				this.bid = json.getString("bid");
			if (json.has("title"))
				this.title = json.getString("title");
			if (json.has("author"))
				this.author = json.getString("author");
			if (json.has("desc"))
				this.desc = json.getString("desc");
			if (json.has("list_thumbnail"))
				this.thumbnail = json.getString("list_thumbnail");
			if (json.has("detail_thumbnail"))
				this.image = json.getString("detail_thumbnail");
			if (json.has("isbn"))
				this.isbn = json.getString("isbn");
			if (json.has("size"))
				this.size = json.getString("size");
			if (json.has("credit"))
				this.credit = json.getString("credit");

			// Only the exact string "1" sets a flag; "0", "true" or "yes" all leave it false.
			if (json.has("has_audio"))
				this.hasAudio = json.getString("has_audio").equals("1");
			if (json.has("has_video"))
				this.hasVideo = json.getString("has_video").equals("1");
			if (json.has("has_activity"))
				this.hasActivity = json.getString("has_activity").equals("1");
			if (json.has("has_animation"))
				this.hasAnimation = json.getString("has_animation").equals(
						"1");
			if (json.has("is_free"))
				this.isFree = json.getString("is_free").equals("1");

			if (json.has("updated"))
				this.updated = json.getString("updated");
			if (json.has("expired_date"))
				this.expired = json.getString("expired_date");

			if (json.has("android_billing_id"))
				this.inAppId = json.getString("android_billing_id");
			if (json.has("version"))
				this.version = json.getString("version");

			// When both keys hold values, download_url wins because it is read second. A JSON null
			// in either key is skipped.
			if (json.has("download_xml") && !json.isNull("download_xml"))
				this.downloadURL = json.getString("download_xml");
			if (json.has("download_url") && !json.isNull("download_url"))
				this.downloadURL = json.getString("download_url");

			// An empty or null array leaves screenshotCount at 0 and screenshots null.
			// writeToParcel relies on that state to skip the array.
			if (json.has("screenshots") && !json.isNull("screenshots")) {
				JSONArray arr = json.getJSONArray("screenshots");
				if (arr != null && arr.length() > 0) {
					this.screenshotCount = arr.length();
					this.screenshots = new String[arr.length()];
					for (int k = 0; k < arr.length(); ++k) {
						this.screenshots[k] = arr.getString(k);
					}
				}
			}

			// guess book format type
			this.type = this.bid.startsWith(EPUB_PREFIX) ? 1 : 0;
			if (json.has("selected"))
				this.selected = json.getBoolean("selected");
			
			if (json.has("sample_bid") && !json.isNull("sample_bid"))
				this.sampleBID = json.getString("sample_bid");
			if (json.has("sample_version") && !json.isNull("sample_version"))
				this.sampleVersion = json.getString("sample_version");
			if (json.has("sample_download_xml") && !json.isNull("sample_download_xml"))
				this.sampleURL = json.getString("sample_download_xml");
			if (json.has("group_id") &&  !json.isNull("group_id"))
				this.gid = json.getInt("group_id");
			if ( json.has("type")  &&  !json.isNull("type") )
				this.downloadType = json.getString("type");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public BookInfo(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * The read order must match writeToParcel field for field; credit comes before size in both.
	 * Booleans are written as boxed values and unboxed here by the cast. The screenshot array is
	 * read only when the count read just before it is positive, so screenshots stays null
	 * otherwise.
	 */
	private void readFromParcel(Parcel in) {
		cid = in.readInt();
		type = in.readInt();
		bid = in.readString();
		preview = in.readString();
		title = in.readString();
		subtitle = in.readString();
		author = in.readString();
		desc = in.readString();
		thumbnail = in.readString();
		image = in.readString();
		isbn = in.readString();
		credit = in.readString();
		size = in.readString();
		inAppId = in.readString();
		version = in.readString();
		price = in.readString();
		purchased = (Boolean) in.readValue(BookInfo.class.getClassLoader());
		screenshotCount = in.readInt();
		if (screenshotCount > 0) {
			screenshots = new String[screenshotCount];
			in.readStringArray(screenshots);
		}
		hasAudio = (Boolean) in.readValue(BookInfo.class.getClassLoader());
		hasVideo = (Boolean) in.readValue(BookInfo.class.getClassLoader());
		hasActivity = (Boolean) in.readValue(BookInfo.class.getClassLoader());
		hasAnimation = (Boolean) in.readValue(BookInfo.class.getClassLoader());
		isFree = (Boolean) in.readValue(BookInfo.class.getClassLoader());
		updated = in.readString();
		expired = in.readString();
		downloadURL = in.readString();
		sampleURL = in.readString();
		sampleBID = in.readString();
		sampleVersion = in.readString();
		selected = (Boolean) in.readValue(BookInfo.class.getClassLoader());
		gid = in.readInt();
		downloadType = in.readString();
		
	}

    /**
     * Two records are equal only when this bid is non-null and equals the other's bid. A record
     * with a null bid equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof BookInfo) {
            BookInfo item = (BookInfo) o;
            result = bid != null && bid.equals(item.bid);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing bid alone, with 0 for a null bid.
        return bid == null ? 0 : bid.hashCode();
    }

	public void setPrice(String price) {
		this.price = price;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A field added here must be read at the same position in readFromParcel, or every later field
	 * shifts.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(cid);
		out.writeInt(type);
		out.writeString(bid);
		out.writeString(preview);
		out.writeString(title);
		out.writeString(subtitle);
		out.writeString(author);
		out.writeString(desc);
		out.writeString(thumbnail);
		out.writeString(image);
		out.writeString(isbn);
		out.writeString(credit);
		out.writeString(size);
		out.writeString(inAppId);
		out.writeString(version);
		out.writeString(price);
		out.writeValue(purchased);
		out.writeInt(screenshotCount);
		// the array is only read back when the count is positive
		if (screenshotCount > 0) {
			out.writeStringArray(screenshots);
		}
		out.writeValue(hasAudio);
		out.writeValue(hasVideo);
		out.writeValue(hasActivity);
		out.writeValue(hasAnimation);
		out.writeValue(isFree);
		out.writeString(updated);
		out.writeString(expired);
		out.writeString(downloadURL);
		out.writeString(sampleURL);
		out.writeString(sampleBID);
		out.writeString(sampleVersion);
		out.writeValue(selected);
		out.writeInt(gid);
		out.writeString(downloadType);
		
	}

    /**
     * Rebuilds records from a Parcel through the Parcel constructor.
     */
    public static final Creator<BookInfo> CREATOR = new Creator<BookInfo>() {
        @Override
        public BookInfo createFromParcel(Parcel in) {
            return new BookInfo(in);
        }

        @Override
        public BookInfo[] newArray(int size) {
            return new BookInfo[size];
        }
    };

}
