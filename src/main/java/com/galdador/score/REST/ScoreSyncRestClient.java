/*
 * Uses the same endpoints and settings as ScoreRestClient, but through one SyncHttpClient. Each
 * call runs on the calling thread and returns only after its handler has run. One client serves
 * every timeout, so each method sets retries and timeout right before its request.
 */
package com.galdador.score.REST;

import android.content.Context;

import com.galdador.score.Config;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.yk.common.AppPreferences;
import com.yk.common.Tracer;

import org.apache.http.HttpEntity;

public class ScoreSyncRestClient {
	private static final String BASE_URL = Config.server("https://www.partnerportal.example/ScoreWebService/api/");
	private static SyncHttpClient client = new SyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.setMaxRetriesAndTimeout(10, 60000);
		client.setTimeout(6000);
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void getLongTimeout(String url, RequestParams params, TextHttpResponseHandler responseHandler) {
		client.setMaxRetriesAndTimeout(10, 60000);
		client.setTimeout(30000);
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params, TextHttpResponseHandler responseHandler) {
		client.setMaxRetriesAndTimeout(10, 60000);
        client.setTimeout(6000); 
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(Context context, String restApiUrl, HttpEntity entity, ResponseHandlerInterface responseHandler) {
		client.setMaxRetriesAndTimeout(10, 60000);
        client.setTimeout(60000); 
        // The post has finished by this point, so the size is recorded after the response handler
        // has run, on success or failure.
        client.post(context, getAbsoluteUrl(restApiUrl), entity, "application/json", responseHandler);
		// Track upload size in KB
		AppPreferences pref = new AppPreferences(context);
		
		long currentTotal = pref.getPrefLong("totalupload");
		// Same KB tracking as ScoreRestClient: the division is integer, so a body under 1000 bytes
		// adds 0 to totalupload.
		long size = entity.getContentLength();
		Tracer.d("Total:" + size);
		pref.savePref("upload", entity.getContentLength()/1000);
		pref.savePref("totalupload", (size/1000) + currentTotal);
		pref.savePref("upload", (size/1000));
	}
	
	/**
	 * Plain concatenation: "login" becomes BASE_URL followed by login, with no slash added.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}
}
