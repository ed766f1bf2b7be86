/*
 * Shows and edits a salesperson's bank account details: the bank name, the account holder name and
 * the account number. On creation it passes a Handler to getAccessToken, and a message with what 1
 * starts a fetch of the salesperson record from the server. A successful fetch copies the record's
 * fields into preferences, then drawSales fills the form from those preferences. Saving posts the
 * edited fields; on success it writes the non-empty ones into preferences and fetches again
 * without a loading dialog. The preferences are the state shared between the network callbacks and
 * the form, since drawSales reads only from them.
 */
package com.galdador.score.rekening;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdador.score.POJO.AccessToken;
import com.galdador.score.POJO.Sales;
import com.galdador.score.R;
import com.galdador.score.REST.CMSRestClient;
import com.galdador.score.RegisterActivity;
import com.galdador.score.parser.ParserSales;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yk.common.BaseFragment;
import com.yk.common.Config;
import com.yk.common.FormUtils;
import com.yk.common.OnFragmentChangeListener;
import com.yk.common.ProfilUtils;
import com.yk.common.TimeUtils;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class FragmentRekening extends BaseFragment implements Config, View.OnClickListener {
	TextView lblRekening, lblNamaBank, lblNamaNasabah, lastUpdate;
	EditText namaNasabah, namaBank, rekening;
	OnFragmentChangeListener listener;
	/**
	 * Holds the last parsed record, or an empty Sales after a failed request or a parse error;
	 * drawSales never reads it.
	 */
	Sales sales;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment attaches the returned view itself.
		View v = inflater.inflate(R.layout.fragment_rekening, null);
		
		rekening = (EditText) v.findViewById(R.id.rekening);
		namaBank = (EditText) v.findViewById(R.id.nama_bank);
		namaNasabah = (EditText) v.findViewById(R.id.nama_nasabah);
		lblRekening = (TextView) v.findViewById(R.id.label_rekening);
		lblNamaBank = (TextView) v.findViewById(R.id.label_nama_bank);
		lblNamaNasabah = (TextView) v.findViewById(R.id.label_nama_nasabah);
		lastUpdate = (TextView) v.findViewById(R.id.last_update);
		
		v.findViewById(R.id.save).setOnClickListener(this);
		
		// Shows the registration id that RegisterActivity reports, built from the application
		// context, below the form.
		RegisterActivity register = new RegisterActivity(getActivity().getApplicationContext());
		TextView device_id = (TextView) v.findViewById(R.id.device_id);
		device_id.setText("Device id :"+register.getRegistrationId());
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has bound the fields, so cached values appear before any fetch
		// completes.
		drawSales();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the main thread, so getSalesData runs there; messages with any what other
		// than 1 are ignored.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					getSalesData();
					
					break;
				}
			}
		};
		getAccessToken(handler, false);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// setActionBar relies on listener, so a host activity that does not implement the
		// interface fails here at attach time.
		if (activity instanceof OnFragmentChangeListener) {
			listener = (OnFragmentChangeListener) activity;
		} else {
			throw new ClassCastException(activity.toString()
					+ " must implemenet OnFragmentChange");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public void setActionBar() {
		// Builds the header with its title and hands it to the host through listener, which must
		// already be set by onAttach.
		View v = inflater.inflate(R.layout.header, null);
		ImageView view = (ImageView) v.findViewById(R.id.menu);
		TextView title = (TextView) v.findViewById(R.id.page_title);
		title.setText(FormUtils.getTitle("INFO Rekening"));
		listener.setActionBar(v);
	}
	
	/**
	 * Shows the loading dialog by default.
	 */
	void getSalesData() {
		getSalesData(true);
	}
	
	/**
	 * showLoading is false when called after an upload, so no second loading dialog opens over the
	 * confirmation.
	 */
	void getSalesData(final boolean showLoading) {
		AccessToken token = new ProfilUtils(getActivity()).getAccessToken();
		RequestParams params = new RequestParams();
		params.add("access_token", token.access_token);
		params.add("sales_user_id", pref.getPref("com.galdador.score.apppreferences.username"));
		CMSRestClient.post("api/salesperson/get-one-salesperson", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						if (showLoading) {
							loadingInternetDialog.show();
						}
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						if (showLoading) {
							loadingInternetDialog.dismiss();
						}
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Only status 200 is handled; any other success code leaves both the form
						// and the cache unchanged.
						if (HttpStatus.SC_OK == statusCode) {
							try {
								ParserSales parser = new ParserSales(new String(responseBody));
								sales = parser.getData().sales;
								// With a null record the preferences keep their earlier values,
								// but drawSales still redraws from them.
								if (sales!=null) {
									pref.savePref("com.galdador.score.apppreferences.BANK_NAME", sales.bank_name);
									pref.savePref("com.galdador.score.apppreferences.BANK_ACCOUNT_NAME", sales.account_name);
									pref.savePref("com.galdador.score.apppreferences.BANK_ACCOUNT_NO", sales.account_no);
									pref.savePref("com.galdador.score.apppreferences.BANK_LAST_UPDATE", sales.entry_date);
								}
								drawSales();
							} catch (Exception e) {
								sales = new Sales();
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						sales = new Sales();
					}
				});
	}
	
	private void drawSales() {
		namaBank.setText(pref.getPref("com.galdador.score.apppreferences.BANK_NAME"));
		namaNasabah.setText(pref.getPref("com.galdador.score.apppreferences.BANK_ACCOUNT_NAME"));
		rekening.setText(pref.getPref("com.galdador.score.apppreferences.BANK_ACCOUNT_NO"));
		// The last-update label is set only when a date is stored; otherwise it keeps the text
		// from the layout.
		if (!TextUtils.isEmpty(pref.getPref("com.galdador.score.apppreferences.BANK_LAST_UPDATE"))) {
			lastUpdate.setText(TimeUtils.dateToStrLong(TimeUtils.strToDate(pref.getPref("com.galdador.score.apppreferences.BANK_LAST_UPDATE"))));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			doSave();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Uploads when at least one field is non-empty. For example, bank name "X" with the other two
	 * blank sets hasUpdate, and uploadSales then sends all three values, blanks included.
	 */
	private void doSave() {
		new ProfilUtils(getActivity()).getAccessToken();
		boolean hasUpdate=false;
		String str_bank_name = namaBank.getText().toString();
		String str_account_name = namaNasabah.getText().toString();
		String str_account_no = rekening.getText().toString();
		
		if (!TextUtils.isEmpty(str_bank_name)) {
			hasUpdate=true;
		}
		if (!TextUtils.isEmpty(str_account_name)) {
			hasUpdate=true;
		}
		if (!TextUtils.isEmpty(str_account_no)) {
			hasUpdate=true;
		}
		
		if (hasUpdate) {
			uploadSales();
		}
	}
	
	/**
	 * Only non-empty fields overwrite the cache. If the account number is blank, the stored number
	 * stays as it was, while the server received a blank one.
	 */
	void saveInternalSales() {
		String str_bank_name = namaBank.getText().toString();
		String str_account_name = namaNasabah.getText().toString();
		String str_account_no = rekening.getText().toString();
		if (!TextUtils.isEmpty(str_bank_name)) {
			pref.savePref("com.galdador.score.apppreferences.BANK_NAME", str_bank_name);
		}
		if (!TextUtils.isEmpty(str_account_name)) {
			pref.savePref("com.galdador.score.apppreferences.BANK_ACCOUNT_NAME", str_account_name);
		}
		if (!TextUtils.isEmpty(str_account_no)) {
			pref.savePref("com.galdador.score.apppreferences.BANK_ACCOUNT_NO", str_account_no);
		}
	}
	
	void uploadSales() {
		AccessToken token = new ProfilUtils(getActivity()).getAccessToken();
		String str_bank_name = namaBank.getText().toString();
		String str_account_name = namaNasabah.getText().toString();
		String str_account_no = rekening.getText().toString();
		RequestParams params = new RequestParams();
		params.add("access_token", token.access_token);
		params.add("sales_user_id", pref.getPref("com.galdador.score.apppreferences.username"));
		params.add("bank_name", str_bank_name);
		params.add("account_name", str_account_name);
		params.add("account_no", str_account_no);
		 
		// Called only from doSave, after at least one field was found non-empty.
		CMSRestClient.post("api/salesperson/update-one-salesperson", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				loadingInternetDialog.show();
			}
			
			@Override
			public void onFinish() {
				loadingInternetDialog.dismiss();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Runs for whatever status the client reports as success. The form values are
				// cached, the user is told, and a silent refetch updates the last-update date.
				loadingInternetDialog.dismiss();
				saveInternalSales();
				FormUtils.simpleOkDialog(getActivity(), "Profil sudah disimpan");
				getSalesData(false);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				FormUtils.simpleOkDialog(getActivity(), "Profil gagal disimpan, cek koneksi internet Anda");
			}
		},2,30000);
	}
	
	/**
	 * Returns a BitmapDrawable's own bitmap, not a copy. Any other drawable is drawn into a new
	 * ARGB_8888 bitmap of its intrinsic size. A drawable with no intrinsic size reports -1, and
	 * createBitmap rejects that.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
	    Bitmap bitmap;
	
	    if (drawable instanceof BitmapDrawable) {
	        bitmap = ((BitmapDrawable)drawable).getBitmap();
	    } else{
		    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(bitmap);
		    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		    drawable.draw(canvas);
	    }
	
	    return bitmap;
	}
}
