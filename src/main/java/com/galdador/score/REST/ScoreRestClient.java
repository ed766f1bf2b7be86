/*
 * Sends HTTP requests without blocking through three shared AsyncHttpClient instances, each
 * prefixing a relative path with BASE_URL. Plain GET and POST go through a 6-second client and
 * getLongTimeout through a 30-second one. JSON entity posts use a 60-second client and also add
 * the upload size to stored totals.
 */
package com.galdador.score.REST;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.galdador.score.Config;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.yk.common.AppPreferences;
import com.yk.common.Tracer;

import org.apache.http.HttpEntity;

public class ScoreRestClient {
	private static final String BASE_URL = Config.server("https://www.partnerportal.example/ScoreWebService/api/");
	/**
	 * One client for each timeout: a timeout set on a client applies to its requests still waiting
	 * to run, so a 6-second call must not shorten a queued long one.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static AsyncHttpClient longTimeoutClient = new AsyncHttpClient();
	private static AsyncHttpClient jsonClient = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// The clients are static and shared, so settings are applied again before every call: up
		// to 10 retries, 60000 ms apart, then a 6000 ms connect and socket timeout.
		client.setMaxRetriesAndTimeout(10, 60000);
		client.setTimeout(6000);
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void getLongTimeout(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		longTimeoutClient.setMaxRetriesAndTimeout(10, 60000);
		longTimeoutClient.setTimeout(30000);
		longTimeoutClient.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.setMaxRetriesAndTimeout(10, 60000);
        client.setTimeout(6000); 
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}


	public static void post(Context context, String restApiUrl, HttpEntity entity, ResponseHandlerInterface responseHandler) {
		jsonClient.setMaxRetriesAndTimeout(10, 60000);
        jsonClient.setTimeout(60000); 
        // The request runs in the background, so the size below is counted as soon as it is
        // queued, whether or not it later succeeds.
        jsonClient.post(context, getAbsoluteUrl(restApiUrl), entity, "application/json", responseHandler);
		// Track upload size in KB
		AppPreferences pref = new AppPreferences(context);
		long currentTotal = pref.getPrefLong("totalupload");
		// Bytes become KB by integer division: 2500 bytes add 2, and an unknown length of -1 adds
		// 0.
		long size = entity.getContentLength();
		Tracer.d("Total:" + size);
		pref.savePref("upload", entity.getContentLength()/1000);
		pref.savePref("totalupload", (size/1000) + currentTotal);
		pref.savePref("upload", (size/1000));
	}
	
	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}
}
