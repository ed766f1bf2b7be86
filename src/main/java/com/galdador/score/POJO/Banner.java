/*
 * Banner record stored through SugarRecord, holding link, text, image and join fields for one
 * banner.
 */
package com.galdador.score.POJO;

import com.orm.SugarRecord;

@SuppressWarnings("serial")
public class Banner extends SugarRecord<Banner> {

	public String banner_url;
	public String banner_name;
	public String banner_description;
	public String banner_caption;
	public String banner_id;
	public String banner_image;
	public long joined_at;
	public String is_joined;


	public Banner() {

	}

	/**
	 * Sets the four given texts and fills the rest with defaults: empty id and image, joined_at 0
	 * and is_joined "N".
	 */
	public Banner(String banner_url, String banner_name,String banner_description,String banner_caption) {
		this.banner_url = banner_url;
		this.banner_name = banner_name;
		this.banner_description = banner_description;
		this.banner_caption = banner_caption;
		this.banner_id = "";
		this.banner_image = "";
		this.joined_at = 0;
		this.is_joined = "N";

	}



}
