/*
 * Uploads locally stored serial-number records to the server one at a time and applies statuses
 * from the server back to them. The wakeful alarm runs doWakefulWork, which calls doSync. doSync
 * takes one record still in STATUS_LOCAL, builds its JSON body with uploadEntity and posts it. It
 * calls itself again from the success callback, so records go out strictly one after another.
 * updateSNStatus() loads the first partner's records into arrPartnerSN and asks GetSNStatus for
 * their states. Its list overload then matches the results to those records by serial number,
 * saves the new status and posts a notification when the status changes.
 */
package com.galdador.score;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.galdador.score.POJO.Login;
import com.galdador.score.POJO.SNStatus;
import com.galdador.score.POJO.UploadSN;
import com.galdador.score.POJO.UploadSNStatus;
import com.galdador.score.REST.ScoreRestClient;
import com.galdador.score.REST.ScoreSyncRestClient;
import com.galdador.score.parser.ParserSNStatus;
import com.galdador.score.parser.ParserUploadSNStatus;
import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yk.common.AppPreferences;
import com.yk.common.FormUtils;
import com.yk.common.NotificationUtils;
import com.yk.common.ProfilUtils;
import com.yk.common.TimeUtils;
import com.yk.common.Tracer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class BackgroundService extends WakefulIntentService {
	
	/**
	 * The partner's records loaded by updateSNStatus(); the list-taking overload matches server
	 * results only against these.
	 */
	ArrayList<UploadSN> arrPartnerSN;

	public BackgroundService() {
		// The name is handed up to IntentService, which uses it for its worker thread.
		super("BackgroundService");
	}

	@Override
	public void doWakefulWork(Intent intent) {
		// Runs on the service's worker thread. doSync only starts the first request, and the rest
		// of the pass runs in HTTP callbacks that may still be running after this returns.
		Tracer.d("Wake and have inet");
		doSync();
	}

	private void doSync() {
		
		final AppPreferences pref = new AppPreferences(getApplicationContext());
		// Stored before anything else, so last_bg is set even when there is nothing to send or
		// login data cannot be read.
		pref.savePref("com.galdador.score.apppreferences.last_bg", System.currentTimeMillis());
		
		Tracer.d("doSync");
		
		try {
			
			// The instance is dropped; each static ProfilUtils call in this class is preceded by
			// constructing ProfilUtils with a context.
			new ProfilUtils(getApplicationContext());
			Login login = ProfilUtils.getLoginData();
			
			// hasUnsentData runs the same query as the next statement, so get(0) only runs when a
			// row was found.
			if(hasUnsentData()){
				Tracer.d("has unsent data");
				final UploadSN unsent = UploadSN.findWithQuery(UploadSN.class,
						"select * from upload_sn where status=? limit 1",
						UploadSN.STATUS_LOCAL).get(0);
				
				StringEntity entity = uploadEntity(this, unsent, login.token);
				
				ScoreSyncRestClient.post(this, "UploadSN", entity, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							// Only 201 Created counts as accepted; any other code leaves the
							// record local, to be tried on the next alarm.
							if(HttpStatus.SC_CREATED == statusCode){
								ParserUploadSNStatus parser = new ParserUploadSNStatus(new String(responseBody));
								// A refused upload keeps STATUS_LOCAL, so the same record is the
								// first one picked on the next pass.
								if(UploadSNStatus.SUCCESS.equals(parser.getData().uploadStatus)){
									unsent.status = UploadSN.STATUS_SENT;
									// sent_at is in epoch milliseconds.
									unsent.sent_at = System.currentTimeMillis();
									unsent.save();
									Tracer.d("BG Service saved");
									
									new ProfilUtils(getApplicationContext());
									Login login = ProfilUtils.getLoginData();
									RequestParams params = new RequestParams();
									params.add("token", login.token);
									// The partner comes from the SELECTED_SHOP index, whereas
									// updateSNStatus() always uses index 0.
									params.add("partnerId", login.partnerAccess.get(pref.getPrefInt("com.galdador.score.apppreferences.SELECTED_SHOP")).partner_id);
									// The counter key is "counter" plus the partner id; for
									// partner id "P7" the key is "counterP7".
									int counter = pref.getPrefInt("counter" + login.partnerAccess.get(pref.getPrefInt("com.galdador.score.apppreferences.SELECTED_SHOP")).partner_id);
									params.add("snCount", ""+counter);
									// Only a positive counter is reported, and it is reset only
									// when SaveSNCounter answers, so a failed report keeps the
									// count for the next upload.
									if(counter > 0 ){
										ScoreRestClient.get("SaveSNCounter", params, new AsyncHttpResponseHandler() {
											
											@Override
											public void onSuccess(int statusCode, Header[] headers,
													byte[] responseBody) {
												try {
													
													AppPreferences pref = new AppPreferences(getApplicationContext());
													// reset to 0
													int counter = 0;
													new ProfilUtils(getApplicationContext());
													Login login = ProfilUtils.getLoginData();
													// The key is rebuilt from the shop selected when the
													// response arrives, which resets that shop's
													// counter.
													pref.savePref("counter" + login.partnerAccess.get(pref.getPrefInt("com.galdador.score.apppreferences.SELECTED_SHOP")).partner_id, 
															counter);
													Tracer.d("counter", "counter:"+counter);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											
											@Override
											public void onFailure(int statusCode, Header[] headers,
													byte[] responseBody, Throwable error) {
											}
										});
									}
									 
									// last_sync is written only after a successful upload, unlike
									// last_bg.
									pref.savePref("com.galdador.score.apppreferences.last_sync", System.currentTimeMillis());
									// Goes on with the next unsent record only after this one was
									// saved as sent; a refusal or a network failure ends the pass.
									doSync();
								}
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The UploadSN request body, also posted by BaseFragment.doUploadSN.
	 */
	public static StringEntity uploadEntity(Context context, UploadSN unsent, String token) {
		// Returns null when JSON serialization or string encoding fails, because both exceptions
		// are caught here.
		File snFile = FormUtils.getFile(unsent.getPhotoBarcodeName());
		File productFile = FormUtils.getFile(unsent.getPhotoProductName());
		
		// Both photo files are read and encoded before the type check; a manual entry has no
		// barcode photo, which reads as empty.
		byte[] snByte = FormUtils.convertFileToByteArray(snFile, context);
		byte[] productByte = FormUtils.convertFileToByteArray(productFile, context);
		
		// Base64.DEFAULT breaks the output into lines, and these newlines travel inside the JSON
		// string values.
		final String strSnImage = Base64.encodeToString(snByte, Base64.DEFAULT);
		final String strProductImage = Base64.encodeToString(productByte, Base64.DEFAULT);
		
		JSONUpload json = new JSONUpload();
		json.inputType = unsent.inputType;
		// The stored invoice timestamp is passed to TimeUtils as a string.
		json.invoiceDate = TimeUtils.timeStampToMMDDYY(""+unsent.invoiceDate);
		json.invoiceNumber = unsent.invoiceNumber;
		json.partnerId = unsent.partnerId;
		json.productImage = strProductImage;
		json.serialNumber = unsent.serialNumber;
		json.snImage = strSnImage;
		json.token = token;
		
		/*
		 * if input type manual, don't send the serial number photo
		 */
		if ("MANUAL".equals(json.inputType.toUpperCase())) {
			// inputType must be non-null here. The comparison ignores case, so "manual" and
			// "Manual" both drop the barcode photo.
			json.snImage = null;
		}
		
		StringEntity entity = null;
		try {
			ObjectMapper om = new ObjectMapper();
			// With NON_NULL, the cleared snImage is left out of the JSON instead of being sent as
			// null.
			om.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			entity = new StringEntity(om.writeValueAsString(json));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (JsonProcessingException e1) {
			e1.printStackTrace();
		}
		return entity;
	}

	boolean hasUnsentData() {
		// True when at least one record is STATUS_LOCAL; limit 1 stops the query at the first
		// match.
		return (UploadSN.findWithQuery(UploadSN.class, 
				"select * from upload_sn where status=? limit 1", 
				UploadSN.STATUS_LOCAL ).size() > 0 );
	}

	/**
	 * Polls the server for the status of the first partner's serial numbers and applies them to
	 * the partner's locally stored records.
	 */
	void updateSNStatus() {
		try {
			new ProfilUtils(getApplicationContext());
			Login login = ProfilUtils.getLoginData();
			// The snapshot is taken before the request, so the callback only sees records that
			// existed at this point.
			arrPartnerSN = (ArrayList<UploadSN>) UploadSN
					.find(UploadSN.class, "partner_id=?", login.partnerAccess.get(0).partner_id);
			
			RequestParams params = new RequestParams();
			params.add("token", login.token);
			// Always the first partner in partnerAccess, whatever shop is selected.
			params.add("partnerId", login.partnerAccess.get(0).partner_id);
			ScoreSyncRestClient.get("GetSNStatus", params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// Only 200 is handled. A non-empty errorMessage or an empty list leaves local
					// records untouched.
					if (statusCode == HttpStatus.SC_OK) {
						try {
							ParserSNStatus parser = new ParserSNStatus(
									new String(responseBody));
							if (TextUtils.isEmpty(parser.wrapper.errorMessage)) {
								if (parser.getData().size() > 0) {
									updateSNStatus(parser.getData());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each server status, only the first local record whose serial number matches ignoring
	 * case is updated, so "ab12" matches "AB12". NotValid and Deleted map to
	 * STATUS_PROCESSED_FAILED, and Valid and Approved map to STATUS_PROCESSED. Any other status
	 * string changes nothing, though the record is still saved.
	 */
	protected void updateSNStatus(ArrayList<SNStatus> data) {
		if (data != null) {
			for (SNStatus status : data) {
				// Throws if arrPartnerSN was never loaded by updateSNStatus().
				for (UploadSN sn : arrPartnerSN) {
					if (sn.serialNumber.toLowerCase().equals(status.serial_number.toLowerCase())) {
						if ("NotValid".equals(status.status) || "Deleted".equals(status.status)) {
							// Notifying only on a change keeps repeated polls from announcing the
							// same result twice.
							if(!sn.status.equals(UploadSN.STATUS_PROCESSED_FAILED)){
								NotificationUtils.makeNotif(getApplicationContext(), 
										4, sn.serialNumber);
							}
							sn.status = UploadSN.STATUS_PROCESSED_FAILED;
						} else if ("Valid".equals(status.status) || "Approved".equals(status.status)) {
							if(!sn.status.equals(UploadSN.STATUS_PROCESSED)){
								NotificationUtils.makeNotif(getApplicationContext(), 
										3, sn.serialNumber);
							} 
							sn.status = UploadSN.STATUS_PROCESSED;
						}
						// Saved for every match, including statuses that changed nothing.
						sn.save();
						break;
					}
				}
			}
		}
	}

	/**
	 * Runs the list overload off the main thread on the first list passed to execute; the result
	 * string is always empty.
	 */
	class AsyncUpdateSNStatus extends
			AsyncTask<ArrayList<SNStatus>, String, String> {
		@Override
		protected String doInBackground(
				ArrayList<SNStatus>... params) {
			updateSNStatus(params[0]);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Jackson turns each public field into a JSON key of the same name.
	 */
	private static class JSONUpload{
		public String inputType;
		public String invoiceDate;
		public String invoiceNumber;
		public String partnerId;
		public String productImage;
		public String serialNumber;
		public String snImage;
		public String token;

		public JSONUpload(){}
	}

}
