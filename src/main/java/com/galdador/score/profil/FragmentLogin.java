/*
 * Login form that runs a chain of asynchronous requests. doLogin posts the credentials and device
 * id to the score server. On SUCCESS or LOGGED it stores the token and username. Next,
 * doRegisOauthClient gets an OAuth client from the content server, getAccessToken trades it for an
 * access token, and doRegisShop registers the partner's shop. Each step starts the next one from
 * its success callback and reads earlier results from ProfilUtils and pref, not from parameters.
 * hasLogged, set by a LOGGED answer, decides whether a warning dialog comes before the landing
 * screen.
 */
package com.galdador.score.profil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdador.score.DailyListener;
import com.galdador.score.POJO.AccessToken;
import com.galdador.score.POJO.Login;
import com.galdador.score.POJO.OauthClient;
import com.galdador.score.POJO.Shop;
import com.galdador.score.R;
import com.galdador.score.REST.CMSRestClient;
import com.galdador.score.REST.ScoreRestClient;
import com.galdador.score.RegisterActivity;
import com.galdador.score.parser.ParserAccessToken;
import com.galdador.score.parser.ParserError;
import com.galdador.score.parser.ParserLogin;
import com.galdador.score.parser.ParserOauthClient;
import com.galdador.score.parser.ParserShop;
import com.galdador.score.root.ActivityLanding;
import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yk.common.BaseFragment;
import com.yk.common.Config;
import com.yk.common.FormUtils;
import com.yk.common.OnFragmentChangeListener;
import com.yk.common.ProfilUtils;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class FragmentLogin extends BaseFragment implements Config{

	OnFragmentChangeListener listener;
	ScrollView scroll;
	EditText txtName, txtPass;
	/**
	 * Filled by isValid and read by doLogin, so a login request always sends the text the last
	 * validation read.
	 */
	String fName,fPass;
	
	RegisterActivity register;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// doLogin reads the device id from this object, so a login can only run after onCreate.
		register = new RegisterActivity(getActivity());
		register.registerIfNeeded();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_login, null);
		txtName = (EditText) v.findViewById(R.id.txt_name);
		txtPass = (EditText) v.findViewById(R.id.txt_pass);
		v.findViewById(R.id.btn_submit).setOnClickListener(clickListener);
		v.findViewById(R.id.btn_regis).setOnClickListener(clickListener);
		scroll = (ScrollView) v.findViewById(R.id.scroll);
		return v;
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_submit:
				performLogin();
				break;
			
			case R.id.btn_regis:
				openUrl("https://www.partner-portal.example/score/public/register");
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails fast with ClassCastException when the host activity does not implement
		// OnFragmentChangeListener.
		if (!(activity instanceof OnFragmentChangeListener)) {
			throw new ClassCastException(activity.toString()
					+ " must implemenet OnFragmentChange");
		}
		listener = (OnFragmentChangeListener) activity;
	}
	
	@Override
	public void setActionBar() {
		super.setActionBar();
		View actionBarLayout = inflater.inflate(R.layout.header, null);
		
		TextView title = (TextView) actionBarLayout.findViewById(R.id.page_title);
		title.setText(FormUtils.getTitle("SCORE Mobile"));
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The keyboard's Go action on the password field takes the same path as the submit button.
		txtPass.setImeActionLabel("Login", EditorInfo.IME_ACTION_GO);
		txtPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            if (actionId == EditorInfo.IME_ACTION_GO) {
	            	performLogin();
	                handled = true;
	            }
	            return handled;
	        }
	    });
		
		// After 2000 ms the scroll view scrolls smoothly to its bottom edge.
		scroll.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	scroll.smoothScrollTo(0, scroll.getBottom());
		    }
		}, 2000);
		
		
	}
	
	void performLogin(){
		if (isValid())
			doLogin();
	}
	
	boolean isValid(){
		fName = txtName.getText().toString();
		fPass = txtPass.getText().toString();
		// The && stops at the first invalid field, so the user sees at most one error message per
		// attempt.
		return FormUtils.isValidTextFieldWithErrorMsg(fName, "nama pengguna", getActivity()) && 
				FormUtils.isValidTextFieldWithErrorMsg(fPass, "kata sandi", getActivity());
	}
	
	boolean isRegId = false;
	boolean isSubmit = false;
	/**
	 * Sends the same parameters as doLogin() but to the "ForceLogin" endpoint instead of
	 * "CheckLogin".
	 */
	private void doForceLogin(){
		doLogin("ForceLogin");
	}
	
	/**
	 * Set to true only by a LOGGED answer, and nothing in this class sets it back.
	 * doRegisOauthClient reads it to pick the warning dialog or a direct start of the landing
	 * screen.
	 */
	protected boolean hasLogged = false;
	void doLogin(){
		doLogin("CheckLogin");
	}
	
	/**
	 * restUrl is the endpoint name passed to ScoreRestClient; the credentials come from the fields
	 * that isValid filled.
	 */
	void doLogin(String restUrl){
		RequestParams params = new RequestParams();
		params.add("userName", fName);
		params.add("password", fPass);
		params.add("deviceID", register.getDeviceId());
		
		// onStart and onFinish show and hide the shared loading dialog around the request.
		ScoreRestClient.post(restUrl, params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				loadingInternetDialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				
				loadingInternetDialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				// Only status 200 is parsed; any other success code does nothing.
				if (HttpStatus.SC_OK == statusCode) {
					try{
						Login login = new ParserLogin(new String(responseBody)).getData();
						
						// The previous user's cached first-run flag, photo, shop data and reports
						// are cleared before the status is checked, so even a FAILED answer clears
						// them.
						pref.savePref("com.galdador.score.apppreferences.IS_FIRST", "");
						clearProfilePhoto();
						pref.savePref("com.galdador.score.apppreferences.SHOP_SP", "");
						pref.savePref("com.galdador.score.apppreferences.SHOP_DESC", "");
						pref.savePref("com.galdador.score.apppreferences.json_report1", "");
						pref.savePref("com.galdador.score.apppreferences.json_report2", "");
						pref.savePref("com.galdador.score.apppreferences.json_report3", "");
						
						// A status other than FAILED, SUCCESS or LOGGED leaves the user on this
						// screen with no message.
						if ("FAILED".equals(login.checkStatus)){
							FormUtils.simpleToast(getActivity(),
									"ID Pengguna dan kata sandi tidak valid");
						}
						else if ("SUCCESS".equals(login.checkStatus)) {
							pref.savePref("com.galdador.score.apppreferences.json_access_token",
									login.token);
							pref.savePref("com.galdador.score.apppreferences.username", fName);

							new ProfilUtils(getActivity());
							ProfilUtils.saveLoginData(login);
							doRegisOauthClient();
							
						}else if ("LOGGED".equals(login.checkStatus)){
							// Same steps as SUCCESS, but it also marks that the account is signed
							// in on another device.
							hasLogged = true;
							
							// save the token
							pref.savePref("com.galdador.score.apppreferences.json_access_token",
									login.token);
							
							new ProfilUtils(getActivity());
							ProfilUtils.saveLoginData(login);
							
							//save the username
							pref.savePref("com.galdador.score.apppreferences.username", fName);
							
							
							doRegisOauthClient();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable error) {
				
				try {
					// No answer at all, e.g. a timeout or no connection.
					if (errorResponse == null) {
						FormUtils.simpleToast(getActivity(), "Login gagal, cek koneksi internet Anda");
						return;
					}
					com.galdador.score.POJO.Error err = new ParserError(new String(errorResponse)).getData();
					FormUtils.simpleToast(getActivity(), err.Message);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The only way on from this dialog is OK, which starts ActivityLanding.
	 */
	void showHasLoggedAtAnotherDevice(){
		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setTitle("Peringatan !");
        ad.setMessage("Anda sudah pernah login di perangkat berbeda. Semua sinkronisasi data di perangkat lama akan terputus. Jika ingin melanjutkan sinkronisasi data yg belum terkirim di perangkat lama Anda, harap melakukan login ulang di perangkat lama tersebut.");
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	startActivity(new Intent(getActivity(), ActivityLanding.class));
                	
                    dialog.dismiss();
                }
        });               
        
        ad.show();
	}
	
	void doRegisOauthClient(){
		ProfilUtils p = new ProfilUtils(getActivity());
		p.getLoginData();
		
		RequestParams params = new RequestParams();
		
		// Reads the username saved by doLogin's success branch, so this step must follow a
		// successful login.
		params.add("username", pref.getPref("com.galdador.score.apppreferences.username"));
		
		CMSRestClient.post("api/oauth/create-one-oauth-client", params, new AsyncHttpResponseHandler(){
			
			@Override
			public void onStart() {
				super.onStart();
				
				loadingInternetDialog.show();
			}
			
			
			@Override
			public void onFinish() {
				super.onFinish();
				
				loadingInternetDialog.dismiss();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try{
					if ( statusCode == HttpStatus.SC_OK ) {
						ParserOauthClient parser = new ParserOauthClient(new String(response));
						OauthClient oauthClient = parser.getData();
						String status = oauthClient.status;
						
						// This server answers "success" in lower case; the comparison is
						// case-sensitive.
						if ("success".equals(status)){
							ProfilUtils p = new ProfilUtils(getActivity());
							p.saveOauthClient(oauthClient);
							// getAccessToken returns once its request is sent. The landing screen
							// or warning dialog below therefore shows without waiting for the
							// token, and doRegisShop runs later from the token callback.
							getAccessToken();
							
							p = new ProfilUtils(getActivity());
							p.saveOauthClient(oauthClient);
							if (hasLogged) {
								showHasLoggedAtAnotherDevice();
							} else{
								startActivity(new Intent(getActivity(), ActivityLanding.class));
							}
							
							//schedule daily
							Context context = getActivity();
							WakefulIntentService.scheduleAlarms(new DailyListener(), context, true);
						}else{
							FormUtils.simpleToast(getActivity(), "Error during login.Please try again.");
						}
						
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable error) {
			
				try{
					// The Handler runs doRegisOauthClient again when it gets a message with what
					// == 1; other values are ignored.
					Handler h = new Handler(){
						@Override
				    	public void handleMessage(Message msg) {
				    		super.handleMessage(msg);
				    		switch(msg.what){
				    		case 1:
				    			doRegisOauthClient();
				    			break;
				    		}
				    	}
					};
					showNetworkErrorDialog(h);
				} catch(Exception e){
					e.printStackTrace();
				}
				
			}
		});
	}
	
	void getAccessToken(){
		ProfilUtils p = new ProfilUtils(getActivity());
		// Reads the client saved by doRegisOauthClient just before this call.
		OauthClient oauthClient = p.getOauthClient();
		
		RequestParams params = new RequestParams();
		params.add("client_id", oauthClient.data.oauth_client.client_id);
		params.add("client_secret", oauthClient.data.oauth_client.client_secret);
		params.add("username", oauthClient.data.user.username);
		params.add("password", oauthClient.data.user.password);
		// Password grant: the client id and secret plus the user credentials that the content
		// server returned.
		params.add("grant_type", "password");
		
		System.out.println(oauthClient.data.oauth_client.client_id);
		System.out.println(oauthClient.data.user.username);
		System.out.println("password");
		
		CMSRestClient.post("oauth/access_token", params, new AsyncHttpResponseHandler(){
			
			@Override
			public void onStart() {
				super.onStart();
				
				loadingInternetDialog.show();
			}
			
			
			@Override
			public void onFinish() {
				super.onFinish();
				
				loadingInternetDialog.dismiss();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				
				if ( HttpStatus.SC_OK == statusCode) {
					try{
						ParserAccessToken parser = new ParserAccessToken(new String(response));
						AccessToken access = parser.getData();
						
						// Turns a lifetime in seconds into an absolute time in milliseconds. For
						// example, expires_in 3600 at now T gives T + 3,600,000. The 1000L literal
						// keeps the product in long arithmetic.
						access.expires = System.currentTimeMillis() + access.expires_in * 1000L;
						
						ProfilUtils p = new ProfilUtils(getActivity());
						p.saveAccessToken(access);
						
						loadingInternetDialog.dismiss();
						
						// Runs only after saveAccessToken, because doRegisShop reads the stored
						// access token.
						doRegisShop();
						
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable error) {
				
				try{
					Handler h = new Handler(){
						@Override
				    	public void handleMessage(Message msg) {
				    		super.handleMessage(msg);
				    		switch(msg.what){
				    		case 1:
				    			getAccessToken();
				    			break;
				    		}
				    	}
					};
					showNetworkErrorDialog(h);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Last step of login: registers the partner's shop with the content server and keeps the
	 * speciality and description that the profile screen shows.
	 */
	void doRegisShop(){
		// Only the first partnerAccess entry is used. An empty list throws here, and that
		// exception is caught by getAccessToken's success handler.
		Login login = ProfilUtils.getLoginData();
		RequestParams params = new RequestParams();
		params.add("access_token", ProfilUtils.getAccessToken().access_token);
		params.add("user_id", login.partnerAccess.get(0).partner_id);
		params.add("shop_name", login.partnerAccess.get(0).partner_nama);
		
		CMSRestClient.post("api/shop/register-one-shop", params, new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try{
					// Takes the shop from the first element of the parsed list; any parse error is
					// caught, and the two preferences stay as doLogin cleared them.
					Shop shop = new ParserShop(new String(response)).getData().get(0).shop;
					pref.savePref("com.galdador.score.apppreferences.SHOP_SP", shop.shop_speciality);
					pref.savePref("com.galdador.score.apppreferences.SHOP_DESC", shop.shop_description);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			// On failure nothing is done, so SHOP_SP and SHOP_DESC stay the empty strings set at
			// login.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable error) {
			}
		});
	}
}
