/*
 * Runs a home screen that shows a paging carousel of promo banners, with buttons to join, share or
 * open the current promo, scan a serial number and open reports. onCreate seeds the banner list
 * with a built-in default banner and starts two server calls: an access-token request whose
 * success fetches the published banners, and a reset-status check that may rewrite local upload
 * records and report back. The banner list, the pager's current item and the description text stay
 * in step: the adapter, the page listener and every button handler index that same list by the
 * pager position. The host activity must implement OnFragmentChangeListener, because the action
 * bar and all screen changes go through it.
 */
package com.galdador.score.root;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdador.score.POJO.AccessToken;
import com.galdador.score.POJO.Banner;
import com.galdador.score.POJO.Login;
import com.galdador.score.POJO.OauthClient;
import com.galdador.score.POJO.ResetStatus;
import com.galdador.score.POJO.UploadSN;
import com.galdador.score.R;
import com.galdador.score.REST.CMSRestClient;
import com.galdador.score.parser.ParserAccessToken;
import com.galdador.score.parser.ParserBanner;
import com.galdador.score.parser.ParserResetStatus;
import com.galdador.score.report.FragmentReport;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.viewpagerindicator.CirclePageIndicator;
import com.yk.common.BaseFragment;
import com.yk.common.Config;
import com.yk.common.FormUtils;
import com.yk.common.OnFragmentChangeListener;
import com.yk.common.ProfilUtils;
import com.yk.common.Tracer;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

import yk.common.android.lib.zxing.integrator.IntentIntegrator;
import yk.common.android.lib.zxing.integrator.IntentResult;

public class FragmentHome extends BaseFragment implements OnClickListener  {

	View join,lineJoin,share,readMore;
	ViewPager pager;
	BannerAdapter adapter;
	/**
	 * Set in onAttach from the host activity and used for the action bar and for every navigation
	 * to another fragment.
	 */
	OnFragmentChangeListener listener; 
	
	TextView content;
	CirclePageIndicator indicator;
	/**
	 * Never empty: onCreate adds the default banner, and getData only replaces the list with a
	 * non-empty one, so arr.get(0) and pager positions stay valid.
	 */
	ArrayList<Banner> arr = new ArrayList<Banner>();
	View btnLihatReport;
	Runnable runnableBanner;
	Handler handlerBanner;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onCreate has already run by now, so arr holds at least the default banner when its
		// description is read below.
		View v = inflater.inflate(R.layout.fragment_home, null);
		
		v.findViewById(R.id.btn_manual_scan).setOnClickListener(this);	
		join = v.findViewById(R.id.btn_join);
		lineJoin = v.findViewById(R.id.line_join);
		share = v.findViewById(R.id.btn_share);
		readMore = v.findViewById(R.id.btn_read_more);		
		join.setOnClickListener(this);
		share.setOnClickListener(this);
		readMore.setOnClickListener(this);
		
		pager = (ViewPager) v.findViewById(R.id.pager);
		
		indicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
		
		content = (TextView)v.findViewById(R.id.content);
		// Shows the first banner's text because a freshly set adapter starts the pager at item 0.
		content.setText(arr.get(0).banner_description);
		
		btnLihatReport = v.findViewById(R.id.btn_lihat_report);
		btnLihatReport.setOnClickListener(this);
		 
		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		// Added before any request starts, so the carousel and the description always have
		// something to show while offline or before the banner call answers.
		Banner bannerDefault =  Config.defaultBanner;
		arr.add(bannerDefault);

		// The banner fetch in getData needs a saved token, so it is started only from this call's
		// success handler and not directly here.
		getAccessToken();
		getResetStatus();

	}
	
	private void getData(){
		
		// partner_id comes from the login's partnerAccess list, picked by the index stored under
		// the selected-shop preference key.
		Login login = new ProfilUtils(getActivity()).getLoginData();
		AccessToken token = new ProfilUtils(getActivity()).getAccessToken();	
		RequestParams params = new RequestParams();
		params.add("access_token", token.access_token);		
		params.add("partner_id", login.partnerAccess.get(pref.getPrefInt("com.galdador.score.apppreferences.SELECTED_SHOP")).partner_id);
		
		System.out.println("partner_id:"+ login.partnerAccess.get(pref.getPrefInt("com.galdador.score.apppreferences.SELECTED_SHOP")).partner_id);
		
		CMSRestClient.post("api/banner/all-published-banner", params, new AsyncHttpResponseHandler() {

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
				try {
					ParserBanner parser = new ParserBanner(new String(responseBody));
					
					// An empty list keeps the banners shown so far.
					if(HttpStatus.SC_OK == statusCode && "success".equals(parser.status) && parser.getData().size() > 0){
						// Builds a new adapter around the new list, so getCount and
						// instantiateItem see the server banners, and the indicator is rebound to
						// the pager.
						arr = parser.getData();
						adapter = new BannerAdapter();
						pager.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						indicator.setViewPager(pager);
						content.setText(arr.get(0).banner_description);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				try {
					if(responseBody != null) Tracer.d(new String(responseBody));
					
					// A message with what 1 runs getData again. Any other value does nothing, so
					// the default or earlier banners stay on screen.
					Handler handler = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case 1:
								getData();
								
								break;
									
							case 2:
								break;
							default:
								break;
							}
						}
					};
					showNetworkErrorDialog(handler);
					
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		setActionBar();
		
		// Only owners see the join button and its divider line. The report button is shown in both
		// branches.
		if (new ProfilUtils(getActivity()).isOwner()) {
			join.setVisibility(View.VISIBLE);
			lineJoin.setVisibility(View.VISIBLE);			
			btnLihatReport.setVisibility(View.VISIBLE);
		} else {
			join.setVisibility(View.GONE);
			lineJoin.setVisibility(View.GONE);			
			btnLihatReport.setVisibility(View.VISIBLE);
		}
		
		adapter= new BannerAdapter();
		pager.setAdapter(adapter);
		adapter.notifyDataSetChanged();	
		
		indicator.setPageColor(getResources().getColor(R.color.acer_green));
		indicator.setFillColor(getResources().getColor(R.color.white));
		// Converts the dimension from pixels to a dp count. For example, a value of 16 px at
		// density 2.0 gives a radius of 8.
		int dp = (int) (getResources().getDimension(R.dimen.margin1) / getResources().getDisplayMetrics().density);
				indicator.setRadius(dp);
		
		// Keeps the description under the pager in step with the selected banner.
		OnPageChangeListener pageChange = new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				content.setText(arr.get(position).banner_description);
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		};
		
		pager.setOnPageChangeListener(pageChange);
		// The listener is set on both objects: once getData calls indicator.setViewPager, the
		// indicator takes over as the pager's listener and passes page events on to this one.
		indicator.setOnPageChangeListener(pageChange);
		
		// Auto-advance the banner pager every 7 seconds
		handlerBanner = new Handler();
		// Moves to the next page and wraps around. With 3 banners, position 2 meets the count-1
		// test and goes back to 0; positions 0 and 1 step forward by one. The runnable posts
		// itself again after each run, so one chain keeps running until removeCallbacks stops it.
		runnableBanner = new Runnable() {
			
			@Override
			public void run() {
				int pos = pager.getCurrentItem();
				if(pos>=pager.getAdapter().getCount()-1){
					pos = 0;
				} else {
					pos++;
				}
				
				pager.setCurrentItem(pos, true);
				handlerBanner.postDelayed(runnableBanner, 7000);
			}
		};
		// onResume follows onActivityCreated in the lifecycle and replaces this post with a
		// 5-second one. The first advance therefore comes after 5 seconds, and each later one 7
		// seconds after the previous.
		handlerBanner.postDelayed(runnableBanner, 7000);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(handlerBanner != null){
			// Removes any pending post first so that repeated calls, including the ones the
			// dialogs make on dismiss, never stack several carousel chains.
			handlerBanner.removeCallbacks(runnableBanner);
		}
		handlerBanner.postDelayed(runnableBanner, 5000);
		
	}	
	
	@Override
	public void onPause() {
		super.onPause();
		if(handlerBanner != null){
			// Stops the carousel while the fragment is not visible. onResume starts it again.
			handlerBanner.removeCallbacks(runnableBanner);
		}
	}
	
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time if the host cannot take action-bar and navigation calls, since
		// setActionBar and onClick depend on the listener.
		if(!(activity instanceof OnFragmentChangeListener)){
			throw new ClassCastException(activity.toString()+" must implemenet OnFragmentChange");
		}
		listener = (OnFragmentChangeListener) activity;
    }
	
	@Override
	public void setActionBar() {
		 // Builds a fresh header view each time and hands it to the host activity to display.
		 View v = inflater.inflate(R.layout.header, null);
		TextView title = (TextView) v.findViewById(R.id.page_title);
		title.setText(FormUtils.getTitle("SCORE Mobile"));

		listener.setActionBar(v);
			
	} 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_join:
			ArrayList<Banner> hasJoin = null;
			
			try {
				// Looks for a locally saved Banner row with the same id; doJoin saves such a row
				// after a successful join. Any query error leaves hasJoin null and falls through
				// to the later checks.
				hasJoin =  (ArrayList<Banner>) Banner.find(Banner.class, "bannerid=?",arr.get(pager.getCurrentItem()).banner_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Banner joinedPromo = arr.get(pager.getCurrentItem());
			// The order of checks matters. A banner with an empty id is the offline default and
			// cannot be joined. After that, a local join record and then the server's is_joined
			// "yes" flag each show the already-joined dialog instead.
			if(TextUtils.isEmpty(joinedPromo.banner_id)){
				FormUtils.simpleOkDialog(getActivity(), "Ini adalah default banner karena anda tidak terhubung di internet");
				
			} else if(hasJoin!=null && hasJoin.size()>0){
				showAlreadyJoinPromoDialog();
			} else if("yes".equals(joinedPromo.is_joined)){
				showAlreadyJoinPromoDialog();
			}else {
				// Stops the carousel so the pager cannot move while the dialog is open; doJoin
				// reads the current item again when the user confirms.
				handlerBanner.removeCallbacks(runnableBanner);
				showJoinPromoDialog();
			}
			break;
			
		case R.id.btn_share:
			doShare(arr.get(pager.getCurrentItem()).banner_caption);
			break;
			
		case R.id.btn_read_more:
			openUrl(arr.get(pager.getCurrentItem()).banner_url);
			break;
			
		case R.id.btn_manual_scan:
			try {
				// The scanner's result comes back in onActivityResult under
				// IntentIntegrator.REQUEST_CODE.
				IntentIntegrator.initiateScan(getActivity(),
	                    R.layout.capture,
	                    R.id.viewfinder_view,
	                    R.id.preview_view, true);					
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.btn_lihat_report:
			listener.doFragmentChange(new FragmentReport(),true,"");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds one page per entry of arr, reading the list live, so getCount follows whatever list
	 * arr currently points to.
	 */
	class BannerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
		}

		@Override
		public int getCount() {
		
				return arr.size();
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			Banner banner = arr.get(position);
			// Banners named "default" use the bundled drawable, because the built-in banner has no
			// remote image. All others load their image from its URL.
			View v = inflater.inflate(R.layout.item_banner, null);
			ImageView ivBanner = (ImageView)v.findViewById(R.id.banner);
			if("default".equals(banner.banner_name)){
				ivBanner.setImageResource(R.drawable.ic_def_banner);
			} else {
				imageLoader.displayImage(banner.banner_image, ivBanner);
			}

			// The page view itself is returned as the key object, which is why isViewFromObject
			// compares with ==.
			collection.addView(v, 0);
			return v;
			
		} 

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no page state survives a configuration change; pages are
			// rebuilt from arr.
			return null;
		}

		@Override
		public void startUpdate(ViewGroup container) {
		
		}
	}
	 
	 
	 public void showJoinPromoDialog() {
		 // The banner is captured when the dialog opens, only to fill in its text and thumbnail.
		 final Banner joinedPromo = arr.get(pager.getCurrentItem());		 
			final Dialog dialogJoinPromo = new Dialog(getActivity(),R.style.PauseDialog);
			
			
			View w = inflater.inflate(R.layout.dialog_join_promo, null);
			
			TextView value  = (TextView) w.findViewById(R.id.value);
			value.setText(joinedPromo.banner_description);
			
			ImageView thumb = (ImageView)w.findViewById(R.id.thumb);
			imageLoader.displayImage(joinedPromo.banner_image, thumb);
		 
			
			w.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dialogJoinPromo.dismiss();
					
				}
			});
			
			w.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dialogJoinPromo.dismiss();
					// Dismissing first also fires the dismiss listener, which restarts the
					// carousel while the join request runs.
					doJoin();
					
				}
			});
			
			
			dialogJoinPromo.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Both the cancel and the OK path end here, which restarts the carousel that
					// onClick stopped.
					onResume();
				}
			});
			
			w.setLayoutParams(new LayoutParams(
		                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			// requestFeature must run before setContentView on the same window, or Android throws.
			dialogJoinPromo.getWindow().requestFeature (Window.FEATURE_NO_TITLE);
			dialogJoinPromo.getWindow().
		    setLayout (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			dialogJoinPromo.setContentView(w);
			dialogJoinPromo.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			
			dialogJoinPromo.show();	 
	 }
	 
	 /**
	  * Uses the same full-screen, title-less dialog setup as showJoinPromoDialog, but offers only
	  * an OK button, which dismisses the dialog and so restarts the carousel.
	  */
	 public void showAlreadyJoinPromoDialog() {
		 final Banner joinedPromo = arr.get(pager.getCurrentItem());		 
			final Dialog dialogJoinPromo = new Dialog(getActivity(),R.style.PauseDialog);
			
			
			View w = inflater.inflate(R.layout.dialog_already_join_promo, null);
			
			TextView value  = (TextView) w.findViewById(R.id.value);
			value.setText(joinedPromo.banner_description);
			
			ImageView thumb = (ImageView)w.findViewById(R.id.thumb);
			imageLoader.displayImage(joinedPromo.banner_image, thumb);
		 
			
			w.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dialogJoinPromo.dismiss();
					
				}
			});
			
			
			dialogJoinPromo.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					onResume();
				}
			});
			
			w.setLayoutParams(new LayoutParams(
		                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			dialogJoinPromo.getWindow().requestFeature (Window.FEATURE_NO_TITLE);
			dialogJoinPromo.getWindow().
		    setLayout (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			dialogJoinPromo.setContentView(w);
			dialogJoinPromo.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			dialogJoinPromo.show();	
	 }
	 
	 private void doJoin(){
			RequestParams params = new RequestParams();
			Login login = new ProfilUtils(getActivity()).getLoginData();
			AccessToken token = new ProfilUtils(getActivity()).getAccessToken();
			OauthClient oauthClient = new ProfilUtils(getActivity()).getOauthClient();
			
			params.add("partner_id",""+login.partnerAccess.get(pref.getPrefInt("com.galdador.score.apppreferences.SELECTED_SHOP")).partner_id);
			params.add("banner_id", ""+arr.get(pager.getCurrentItem()).banner_id);
			params.add("access_token", token.access_token);
			// Kept as a final reference so the success handler marks this banner even if the pager
			// changes during the request.
			final Banner joinedPromo = arr.get(pager.getCurrentItem());
			
			CMSRestClient.post("api/banner/join-one-promo", params, 
					new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					loadingInternetDialog.show();
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					loadingInternetDialog.hide();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
					try {
						
						String s = new String(responseBody);
						// Success is judged by the response text: any body containing "error"
						// counts as a failure, whatever the HTTP status code.
						if(s.contains("error")){
							FormUtils.simpleToast(getActivity(), "Gagal mengikuti promo");
						} else {
							// Stamping joined_at and saving the banner creates the local row that
							// the bannerid query in onClick later finds, so the same promo is
							// reported as already joined.
							joinedPromo.joined_at = System.currentTimeMillis();
							joinedPromo.save();
							FormUtils.simpleToast(getActivity(), "Sukses mengikuti promo");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					try {
						FormUtils.simpleToast(getActivity(), "Gagal mengikuti promo");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
		}
	 
	 @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Tracer.d("onactivity result"+requestCode+" "+resultCode );
		// Only a successful scan result from the scanner request is handled here. Results for
		// other request codes are ignored.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {

			case IntentIntegrator.REQUEST_CODE:
				IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);	
				if(scanResult!=null){
						String result= scanResult.getContents();	
						Tracer.d("|"+result+"|");
						if(result!=null){
							// The trimmed contents are checked, but the unchanged scan result is
							// passed on to the manual-input screen, and the toast shows the raw
							// contents.
							if(isValidSN(scanResult.getContents().trim()))
								listener.doFragmentChange(new FragmentInputManual(scanResult), true, "Input manual");
							else
								FormUtils.simpleToast(getActivity(), "Format SN tidak valid: "+scanResult.getContents());
						}
				}
			break;
			}

		
		} else if(resultCode==666 || resultCode==Activity.RESULT_CANCELED) { // no scan: fall back to manual input
			switch (requestCode) {
			case IntentIntegrator.REQUEST_CODE:
				listener.doFragmentChange(new FragmentInputManual(), true, "Input manual");
			break;
			}
		}
	} 
	 
	 void getAccessToken(){
			OauthClient oauth = new ProfilUtils(getActivity()).getOauthClient();
			RequestParams params = new RequestParams();
			// Uses the password grant with the stored client id, client secret, username and
			// password.
			params.add("client_id", oauth.data.oauth_client.client_id);
			params.add("client_secret", oauth.data.oauth_client.client_secret);
			
			params.add("username", oauth.data.user.username);
			params.add("password", oauth.data.user.password);
			params.add("grant_type", "password");
			
			CMSRestClient.post("oauth/access_token", params, new AsyncHttpResponseHandler() {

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
					if (HttpStatus.SC_OK == statusCode) {
						try {
							AccessToken accessToken = new ParserAccessToken(new String(responseBody)).getData();
							// expires_in is in seconds, and multiplying by 1000L keeps the sum in
							// long. For example, expires_in 3600 gives an expiry 3,600,000 ms
							// after now.
							accessToken.expires = System.currentTimeMillis()+(accessToken.expires_in*1000L);
							new ProfilUtils(getActivity()).saveAccessToken(accessToken);
							
							loadingInternetDialog.dismiss();
							// The banner fetch starts only after the new token is saved, because
							// getData reads the token back from ProfilUtils.
							getData();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					try {
						if(responseBody != null) Tracer.d(new String(responseBody));
						
						// A message with what 1 repeats the whole token request, and its success
						// then fetches the banners as usual.
						Handler handler = new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 1:
									getAccessToken();
									
									break;
										
								case 2:
									break;
								default:
									break;
								}
							}
						};
						showNetworkErrorDialog(handler);
						
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
			});
		}
	 
	  void getResetStatus(){		
			String username = new ProfilUtils(getActivity()).getOauthClient().data.user.username;
			new ProfilUtils(getActivity());
			OauthClient oauthClient = new ProfilUtils(getActivity()).getOauthClient();	
			
			RequestParams params = new RequestParams();
			// The user id is the part of the username before the first "@". For example,
			// "abc@host" gives "abc", and a username without "@" is used whole.
			params.add("sales_user_id", username.split("@")[0]);
			
			CMSRestClient.post("api/salesperson/get-one-salesperson-reset-status-wo-token", params, new AsyncHttpResponseHandler() {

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
					System.out.println(new String(responseBody));
					
					// The body is parsed before the status check. A parse failure in onSuccess is
					// not caught here, and a failed request is ignored in onFailure.
					ParserResetStatus parser = new ParserResetStatus(new String(responseBody));
					if (HttpStatus.SC_OK == statusCode) {
						try {
							ResetStatus rs = parser.getData(); 
							// No reset recorded yet: reset local data once and report it
							if(rs.data==null){
								
								resetDBDes2016();
								addResetStatus();
							}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
				}
			});
		}

	  
		// Marks uploads of the first shop saved since 1 December 2016 with status "0"
		protected void resetDBDes2016() {
			// Calendar months start at 0, so month 11 with day 1 at 00:00:00.000 is the first
			// instant of that December, in the device's time zone.
			Calendar RESETDATE = Calendar.getInstance();			
			RESETDATE.set(2016, 11, 1, 0, 0, 0);
			RESETDATE.set(Calendar.MILLISECOND, 0);
			System.out.println("Reset Time: "+RESETDATE.getTimeInMillis());
			
			Login login =  new ProfilUtils(getActivity()).getLoginData();	
			@SuppressWarnings("unchecked")
			ArrayList<UploadSN> arrSynced = (ArrayList<UploadSN>) UploadSN.findWithQuery(UploadSN.class, 	
					"select * from upload_sn where  partner_id=? and savedat >= ?" ,  login.partnerAccess.get(0).partner_id, ""+RESETDATE.getTimeInMillis());
						
			for(int x=0;x<arrSynced.size();x++){	
				System.out.println(arrSynced.get(x).invoiceNumber+""+arrSynced.get(x).status);
				
				// Each matching row is set to the local status and saved one by one. An empty
				// result changes nothing.
				arrSynced.get(x).status=UploadSN.STATUS_LOCAL;
				arrSynced.get(x).save();
			}
		}
		
							
		 void addResetStatus(){		
				String username = new ProfilUtils(getActivity()).getOauthClient().data.user.username;
				new ProfilUtils(getActivity());
				OauthClient oauthClient = new ProfilUtils(getActivity()).getOauthClient();	
				
				RequestParams params = new RequestParams();
				// Sends status "1" for the same user id that getResetStatus derives, marking the
				// reset as reported for that user.
				params.add("sales_user_id",  username.split("@")[0]);
				params.add("status", "1");
				
				CMSRestClient.post("api/salesperson/update-one-salesperson-reset-status-wo-token", params, new AsyncHttpResponseHandler() {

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
						ParserResetStatus parser = new ParserResetStatus(new String(responseBody));
						if (HttpStatus.SC_OK == statusCode) {
							try {
								ResetStatus rs = parser.getData(); 
								ResetStatus.Reset data = rs.data;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						
					}
				});
			}

	 
}
