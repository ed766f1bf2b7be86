package com.yk.common;

import com.galdador.score.POJO.Banner;

/**
 * Interface fields are implicitly public static final, so defaultBanner is one shared Banner.
 */
public interface Config {

	/**
	 * Shown before the banners load; FragmentHome draws R.drawable.ic_def_banner for the name
	 * "default", and its empty banner_id marks it as not joinable.
	 */
	Banner defaultBanner = new Banner("https://www.partner-portal.example/score/", "default",
			"Selamat datang di SCORE Mobile", "SCORE Mobile");
}
