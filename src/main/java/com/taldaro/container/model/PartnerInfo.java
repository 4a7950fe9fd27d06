package com.taldaro.container.model;

import org.json.JSONObject;

/*
 * Partner of an access code: the banner shown above the code's books and the link it opens
 */
public class PartnerInfo {
	// partner page opened by a banner click
	public String	link;
	// banner image url
	public String	banner;

	public PartnerInfo() {
	}

	public PartnerInfo(JSONObject json) {
		if (json != null) {
			this.link = json.optString("link", null);
			this.banner = json.optString("banner", null);
		}
	}
}
