/*
 * Posts forms to the content server, joining each relative path to one base URL. Every call shares
 * one static client, so each post first sets the retry count and timeout it needs.
 */
package com.galdador.score.REST;

import com.galdador.score.Config;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Client of the content server: "api/..." calls and "oauth/access_token" share one base URL.
 */
public class CMSRestClient {
	private static final String BASE_URL = Config.server("https://cms.partnerportal.example/");
	/**
	 * The retry and timeout settings stay on this shared client after a post, until the next post
	 * sets them again.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		post(url, params, responseHandler, 10, 6000);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, int retries, int timeout) {
		client.setMaxRetriesAndTimeout(retries, timeout);
		client.setTimeout(timeout);
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}
}
