/*
 * Hosts the main screen after login, where a side drawer of menu entries swaps fragments into one
 * content frame and the back key leads toward the home fragment or an exit dialog. On create it
 * shows any push message carried by the launching intent, fills the drawer header from saved login
 * data, asks the server for per-serial-number statuses, and fetches the app version and cut-off
 * settings. Pending serial numbers are uploaded one at a time through the fragment in the content
 * frame, and each success is reported to a Handler that starts the next upload. A background task
 * matches server statuses against local records, saving changes and raising notifications, and the
 * first partner's records can be exported to a CSV file.
 */
package com.galdador.score.root;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdador.score.POJO.General;
import com.galdador.score.POJO.Login;
import com.galdador.score.POJO.SNStatus;
import com.galdador.score.POJO.UploadSN;
import com.galdador.score.R;
import com.galdador.score.REST.CMSRestClient;
import com.galdador.score.REST.ScoreRestClient;
import com.galdador.score.RegisterActivity;
import com.galdador.score.SplashActivity;
import com.galdador.score.cek_snid.FragmentCekSNID;
import com.galdador.score.parser.ParserGeneral;
import com.galdador.score.parser.ParserLogin;
import com.galdador.score.parser.ParserSNStatus;
import com.galdador.score.parser.ParserStatus;
import com.galdador.score.profil.ActivityLogin;
import com.galdador.score.profil.FragmentPassword;
import com.galdador.score.profil.FragmentProfil;
import com.galdador.score.profil.FragmentTentang;
import com.galdador.score.rekening.FragmentRekening;
import com.galdador.score.report.FragmentReport;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.opencsv.CSVWriter;
import com.yk.common.BaseActivity;
import com.yk.common.BaseFragment;
import com.yk.common.FormUtils;
import com.yk.common.NotificationUtils;
import com.yk.common.OnFragmentChangeListener;
import com.yk.common.ProfilUtils;
import com.yk.common.TimeUtils;
import com.yk.common.Tracer;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

import yk.common.android.lib.zxing.integrator.IntentIntegrator;

public class ActivityLanding extends BaseActivity implements View.OnClickListener,OnFragmentChangeListener {

	static boolean isFirst = true;
	/**
	 * Ids of push messages already shown. The list is static, so it outlives a single instance of
	 * this activity, and it keeps the same intent from showing its message again on each resume or
	 * new intent.
	 */
	private static ArrayList<String> idNotif = new ArrayList<String>();

	private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawerList;

	private ActionBarDrawerToggle mDrawerToggle;

	private CharSequence mDrawerTitle;
	private CharSequence mTitle;

	private String[] mMenuTitles = { "1" };
	private Button btnSideMenu;

	LinearLayout layoutActionBar;
	/**
	 * Time in milliseconds of the last drawer info refresh. It is set in onCreate, so the first
	 * refresh on drawer open happens only once 10 seconds have passed since create.
	 */
	long last_drawer;
	TextView upload, lastSync, uploadTotal, userName, userType;
	View user_id;
	/**
	 * Opens the drawer when it is closed and closes it when it is open; menuClick calls it from
	 * the action bar.
	 */
	void toogleMenu() {
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		if (drawerOpen) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first key-down of a back press goes to performBack, and returning true keeps
		// the default back handling from finishing the activity; repeats and other keys go to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			performBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * On the home fragment it asks to exit. On the cek-SNID, profile or report sections it puts in
	 * a new home fragment instead of popping. Anywhere else it tries the base back() on the
	 * content frame and falls back to home when that returns false. It always reports the event
	 * handled.
	 */
	private boolean performBack() {
		if (fm.findFragmentById(R.id.content_frame) instanceof FragmentHome)
			displayExitDialog();
		else if (fm.findFragmentById(R.id.content_frame) instanceof FragmentCekSNID
				|| fm.findFragmentById(R.id.content_frame) instanceof FragmentProfil
				|| fm.findFragmentById(R.id.content_frame) instanceof FragmentReport) {
			Tracer.d("Exit1");
			doFragmentChange(new FragmentHome(), true, "");
		} else if (!back(R.id.content_frame)) {
			Tracer.d("Exit2");
			doFragmentChange(new FragmentHome(), true, "");
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Tracer.d("New Intent");
		super.onNewIntent(intent);
		displayPushNotif(intent);
	}

	@Override
	protected void onResume() {
		Tracer.d("On resume");
		super.onResume();
		// onNewIntent does not call setIntent, so getIntent() here is still the intent that
		// started the activity; the idNotif check keeps its message from reappearing on every
		// resume.
		displayPushNotif(getIntent());
	}

	/**
	 * Reads the "id" and "message" extras. An id not yet recorded shows a non-empty message in a
	 * dialog, and the id is then recorded even when the message is empty. An intent with no extras
	 * throws on getExtras().getString, and the empty catch ignores it. A null id is recorded once,
	 * so later intents without an id are skipped.
	 */
	void displayPushNotif(Intent intent) {
		try {
			Tracer.d("Notif " + intent.getStringExtra("message") + " - "
					+ intent.getExtras().getString("message"));
			String id = intent.getStringExtra("id");
			if (!idNotif.contains(id)) {
				String message = intent.getStringExtra("message");
				Tracer.d("Display push notif" + message);
				if (message != null && message.length() > 0)
					FormUtils.simpleNotifDialog(this, message);
				idNotif.add(id);
			}
		} catch (Exception e) {
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Tracer.d("On create");
		super.onCreate(savedInstanceState);
		// Read before the try block; its first partner entry supplies the drawer header name
		// further down.
		Login login = new ProfilUtils(this).getLoginData();

		last_drawer = System.currentTimeMillis();
		try {
			setContentView(R.layout.landing);
			displayPushNotif(getIntent());
			RegisterActivity register = new RegisterActivity(
					getApplicationContext());
			register.registerIfNeeded();

			layoutActionBar = (LinearLayout) findViewById(R.id.action_bar);

			mTitle = mDrawerTitle = getTitle();
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);

			// The side menu has to be added to mDrawerList before the findViewById calls below,
			// because every menu entry id is looked up inside it.
			View sidemenu;
			if (new ProfilUtils(this).isOwner())
				sidemenu = getLayoutInflater().inflate(R.layout.sidemenu_report,
						null);
			else
				sidemenu = getLayoutInflater().inflate(R.layout.sidemenu_report,
						null);
			mDrawerList.addView(sidemenu);

			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
					Gravity.START);
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
					R.drawable.ic_launcher, R.string.drawer_open,
					R.string.drawer_close) {

				/** Called when a drawer has settled in a completely closed state. */
				@Override
				public void onDrawerClosed(View view) {
				}

				/** Called when a drawer has settled in a completely open state. */
				@Override
				public void onDrawerOpened(View drawerView) {
					// refresh the drawer info at most once every 10 seconds
					if (System.currentTimeMillis() - last_drawer > 10000) {
						// upload is assigned later in onCreate, but the drawer can only open after
						// create has finished, so the field is set by then. Example: opening at 5
						// s skips the refresh; opening at 12 s refreshes and restarts the
						// 10-second window.
						upload.setText("Upload usage\nLast upload:"
								+ pref.getPrefLong("upload")
								+ "KB\nTotal upload:"
								+ pref.getPrefLong("totalupload") + "KB");
						lastSync.setText(TimeUtils.getSyncDate(pref
								.getPrefLong("com.galdador.score.apppreferences.last_sync")));
						last_drawer = System.currentTimeMillis();
					}
				}
			};
			// Without this listener the toggle would not receive open and close events, and the
			// refresh in onDrawerOpened would never run.
			mDrawerLayout.setDrawerListener(mDrawerToggle);

			// Each drawer entry routes through onClick, which forwards the view id to selectItem.
			mDrawerList.findViewById(R.id.menu_home).setOnClickListener(this);

			mDrawerList.findViewById(R.id.menu_cek_status).setOnClickListener(
					this);

			mDrawerList.findViewById(R.id.menu_profil).setOnClickListener(this);

			mDrawerList.findViewById(R.id.menu_settings).setOnClickListener(
					this);
			mDrawerList.findViewById(R.id.menu_logout).setOnClickListener(this);
			mDrawerList.findViewById(R.id.menu_rekening).setOnClickListener(
					this);
			mDrawerList.findViewById(R.id.export).setOnClickListener(this);

            mDrawerList.findViewById(R.id.menu_how_to).setOnClickListener(this);

			if (new ProfilUtils(this).isOwner())
				mDrawerList.findViewById(R.id.menu_report).setOnClickListener(
						this);
			else
				mDrawerList.findViewById(R.id.menu_report).setOnClickListener(
						this);
			// On recreation the fragment manager restores the frame itself, so home is put in only
			// on a fresh start.
			if (savedInstanceState == null) {
				// on first time display view for first nav item
				selectItem(R.id.menu_home);
			}

			upload = (TextView) findViewById(R.id.menu_test);
			// Hidden, although onDrawerOpened still updates its text.
			upload.setVisibility(View.GONE);

			lastSync = (TextView) findViewById(R.id.last_sync);
			lastSync.setText(TimeUtils.getSyncDate(pref
					.getPrefLong("com.galdador.score.apppreferences.last_sync")));
			findViewById(R.id.resync).setOnClickListener(this);
			
			
			userName = (TextView)findViewById(R.id.user_name);
			userType = (TextView)findViewById(R.id.user_type);
			user_id = findViewById(R.id.user_id);
			
			// Uses the first partner entry. An empty list throws into the outer catch, which skips
			// the rest of setup, including both status requests.
			userName.setText(login.partnerAccess.get(0).partner_nama);
			String username = new ProfilUtils(this).getOauthClient().data.user.username;
			// The part before '@', e.g. "abc@host" gives "abc"; a name without '@' is shown whole.
			userType.setText(username.split("@")[0]);
			user_id.setOnClickListener(this);
			
			try{
				// Once-a-day check on the day of the month only. Example: a stored 14 with today's
				// date 15 runs the update and stores 15. If reading or parsing fails, the catch
				// stores today's day so the next launch compares cleanly.
				if(TextUtils.isEmpty(pref.getPref("com.galdador.score.apppreferences.last_check")) ||
						Integer.parseInt(pref.getIntPref("com.galdador.score.apppreferences.last_check")) != Calendar.getInstance().get(Calendar.DATE) ){
					updateSNStatus();
					pref.savePref("com.galdador.score.apppreferences.last_check", Calendar.getInstance().get(Calendar.DATE));
				}
			}catch(Exception e){
				e.printStackTrace();
				pref.savePref("com.galdador.score.apppreferences.last_check", Calendar.getInstance().get(Calendar.DATE));
			}
			
			// Runs on every create regardless of the daily check, so on a day-change launch two
			// GetSNStatus requests are sent.
			updateSNStatus();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Created outside the try block, so it exists even when the setup above threw. Its max is
		// replaced by the pending count in doSyncAll.
		progressAll = new ProgressDialog(this);
		progressAll.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressAll.setMessage("Harap tunggu...");
		progressAll.setTitle("Sinkronisasi ke server");
		progressAll.setIndeterminate(false);
		progressAll.setProgress(0);
		progressAll.setMax(100);

        // Defaults are stored first, so getGeneral's asynchronous response overwrites them when it
        // arrives.
        initGeneral();
        getGeneral();
	}

	/**
	 * Checks the device token only when ProfilUtils reports a login; any exception is printed and
	 * dropped.
	 */
	private void checkLogin() {
		try {
			if (new ProfilUtils(this).isLogin()) {
				doRegisDevice();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only when a registration id exists. It sends the stored login token and that id to
	 * CheckUserToken, and a "NOT ACTIVE" status brings up a dialog saying the account is logged in
	 * on another device. Request failures are ignored.
	 */
	public void doRegisDevice() {
		RegisterActivity register = new RegisterActivity(getApplicationContext());
		Tracer.d("Regist" + register.getRegistrationId().length());
		if (register.getRegistrationId().length() > 0) {
			Login login = new ParserLogin(
					pref.getPref("com.galdador.score.apppreferences.json_login")).getData();

			RequestParams params = new RequestParams();
			params.add("token", login.token);
			params.add("deviceId", register.getRegistrationId());
			ScoreRestClient.get("CheckUserToken", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								Tracer.d("Regis device:" + new String(responseBody));
								if ("NOT ACTIVE"
										.equals(new ParserStatus(new String(
												responseBody)).getData()
												.Status)) {
									FormUtils
											.simpleOkDialog(
													ActivityLanding.this,
													"Anda sudah terlogin di perangkat lain. Pastikan Anda tidak terlogin di perangkat lain. Silakan logout lalu login kembali");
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
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle action buttons
		switch (item.getItemId()) {

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Passes the adapter position in place of a view id, so a position that equals none of
	 * selectItem's ids reaches its Coming Soon toast.
	 */
	private class DrawerItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	/**
	 * Maps a view id to the fragment put into the content frame. The drawer is closed after every
	 * case, including logout.
	 */
	private void selectItem(int viewId) {
		switch (viewId) {
		case R.id.user_id:
		case R.id.user_type:
			replaceFragment(R.id.content_frame,new FragmentPassword(),true);
			break;
		case R.id.menu_home:
			// A null name with INCLUSIVE pops the whole back stack before home goes in, so back
			// from home reaches the exit dialog rather than earlier screens.
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			try {
				replaceFragment(
						R.id.content_frame,
						new com.galdador.score.root.FragmentHome(),
						true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.menu_cek_status:
			try {
				replaceFragment(
						R.id.content_frame,
						new com.galdador.score.cek_snid.FragmentCekSNID(),
						true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.menu_profil:
			try {
				replaceFragment(
						R.id.content_frame,
						new com.galdador.score.profil.FragmentProfil(),
						true);
			} catch (Exception e) {

				e.printStackTrace();
			}
			break;

		case R.id.menu_rekening:
			try {
				replaceFragment(
						R.id.content_frame,
						new com.galdador.score.rekening.FragmentRekening(),
						true);
			} catch (Exception e) {

				e.printStackTrace();
			}
			break;

		case R.id.menu_settings:
			replaceFragment(R.id.content_frame, new FragmentTentang(),
					true);
			break;
        case R.id.menu_how_to:
            ((BaseFragment)getSupportFragmentManager().findFragmentById(R.id.content_frame)).openUrl("https://www.portal.example/app/public/register/check/popup");
            break;
		case R.id.menu_logout:
			// Clears the profile and starts the login screen, but unlike doLogout it does not
			// finish this activity.
			new ProfilUtils(this).doLogout();
			startActivity(new Intent(this, ActivityLogin.class));

			break;

		case R.id.menu_report:
			try {
				replaceFragment(
						R.id.content_frame,
						new com.galdador.score.report.FragmentReport(),
						true);
			} catch (Exception e) {

				e.printStackTrace();
			}

			break;
		default:
			simpleToast("Coming Soon");
			break;
		}

		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Only stores the title and does not call super, so the window title stays the same.
		mTitle = title;
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Syncing after onRestoreInstanceState lets the toggle icon match the restored drawer
		// state.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resync:
			doSyncAll();
			break;
		case R.id.user_id:
		case R.id.user_type:
		case R.id.menu_home:
		case R.id.menu_cek_status:
		case R.id.menu_profil:
		case R.id.menu_rekening:
		case R.id.menu_settings:
        case R.id.menu_how_to:
		case R.id.menu_logout:
		case R.id.menu_report:
			// Every navigation entry shares selectItem, and the ids in this list must match its
			// cases.
			selectItem(v.getId());
			break;
		case R.id.export:
			exportSN();
			break;
		default:
			break;
		}
	}

	/**
	 * Exports every stored record of the first partner. The toast naming the storage folder
	 * appears before writing starts, so it shows even when writing fails.
	 */
	void exportSN() {
		Login login = new ProfilUtils(this).getLoginData();
		ArrayList<UploadSN> arr = (ArrayList<UploadSN>) UploadSN.find(UploadSN.class,
				"partner_id=?", login.partnerAccess.get(0).partner_id);
		Toast.makeText(
				getApplicationContext(),
				"Silahkan cek hasil di "
						+ Environment.getExternalStorageDirectory()
								.getAbsolutePath(), Toast.LENGTH_SHORT).show();
		writeToCSV(arr);
	}

	/**
	 * The file name is the username up to '@', e.g. "abc@host" gives abc.csv, in the external
	 * storage root. FileWriter without append overwrites any earlier export, and the header row is
	 * followed by one row per record.
	 */
	void writeToCSV(ArrayList<UploadSN> data) {
		String username = new ProfilUtils(this).getOauthClient().data.user.username;
		String baseDir = android.os.Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String fileName = username.split("@")[0] + ".csv";
		String filePath = baseDir + File.separator + fileName;
		File f = new File(filePath);
		CSVWriter writer = null;
		try {
			Log.e("com.galdador.score", filePath);
			f.createNewFile();
			writer = new CSVWriter(new FileWriter(filePath));

			String[] header = { "SN", "Invoice Number", "Invoice Date",
					"Status", "Error Message", "Input Type" };
			writer.writeNext(header);

			for (UploadSN sn : data) {
				String status = "";
				// Turns each stored status into its display text; a status matching none of the
				// four constants leaves the column empty.
				if (UploadSN.STATUS_LOCAL.equals(sn.status)) {
					status = "BELUM TERKIRIM";
				} else if (UploadSN.STATUS_PROCESSED.equals(sn.status)) {
					status = "SUKSES";
				} else if (UploadSN.STATUS_SENT.equals(sn.status)) {
					status = "SEDANG DIPROSES";
				} else if (UploadSN.STATUS_PROCESSED_FAILED.equals(sn.status)) {
					status = "TIDAK VALID";
				}
				// Each + "" turns a null field into the text "null", and notes and input type also
				// get a trailing space, e.g. notes null is written as "null ".
				String[] row = { sn.serialNumber + "",
						sn.invoiceNumber + "",
						TimeUtils.csvTimeStampToDDMMMYYY(sn.saved_at + ""),
						status + "", sn.notes + " ", sn.inputType + " " };
				writer.writeNext(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed whether or not every row was written.
			try {
				if (writer != null)
					writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void menuClick() {
		toogleMenu();
	}

	@Override
	public void doFragmentChange(Fragment f, boolean history, String title) {
		replaceFragment(R.id.content_frame, f, history);
	}

	@Override
	public void doLogout() {
		simpleToast("Session timeout,please login again");
		logout();
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}

	protected void simpleToast(String s) {
		FormUtils.simpleToast(this, s);
	}

	/**
	 * Replaces the action bar contents with v. A menu button and the page title toggle the drawer,
	 * and a back button and the page title run performBack. When v has both, the back wiring is
	 * set last and wins for the page title, and v must contain page_title whenever either button
	 * exists.
	 */
	@Override
	public void setActionBar(View v) {

		layoutActionBar.removeAllViews();

		View.OnClickListener menuListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.page_title:
				case R.id.menu_parent:
				case R.id.menu:
					menuClick();
					break;

				default:
					break;
				}
			}
		};

		View.OnClickListener backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.page_title:
				case R.id.back:
					performBack();
					break;

				default:
					break;
				}
			}
		};

		View menu = v.findViewById(R.id.menu);
		View back = v.findViewById(R.id.back);
		if (menu != null) {
			menu.setOnClickListener(menuListener);
			v.findViewById(R.id.page_title).setOnClickListener(menuListener);
		}
		if (back != null) {
			back.setOnClickListener(backListener);
			v.findViewById(R.id.page_title).setOnClickListener(backListener);
		}
		layoutActionBar.addView(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Tracer.d("OnActivityResult ActivityLanding");
		// Only scanner results go on to the fragment in the content frame; other request codes
		// reach super alone.
		if (requestCode == IntentIntegrator.REQUEST_CODE) {
			Fragment f = fm.findFragmentById(R.id.content_frame);
			f.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Index into the list being synced, shared by doSyncAll and the Handler callbacks in
	 * uploadNextSN.
	 */
	int positionUpload = 0;
	ProgressDialog progressAll;

	/**
	 * Selects records by status alone, with no partner filter, then resets the index and sizes the
	 * progress bar to the count. An empty result only shows a toast.
	 */
	private void doSyncAll() {
		List<UploadSN> arrNotSync = UploadSN.find(UploadSN.class,
				"status=?", UploadSN.STATUS_LOCAL);
		if (arrNotSync.size() > 0) {
			positionUpload = 0;
			progressAll.setMax(arrNotSync.size());
			uploadNextSN(arrNotSync);
		} else {
			FormUtils.simpleToast(this,
					"Semua produk sudah tersinkronisasi dengan server");
		}
	}

	/**
	 * The fragment in the content frame performs the upload and reports to this Handler, which is
	 * built on the calling thread's looper so its callbacks run there. A non-null msg.obj is shown
	 * as a dialog and the chain stops. A 201 moves to the next record, and any other code
	 * dismisses the dialog with a failure toast.
	 */
	void uploadNextSN(final List<UploadSN> arrNotSync) {
		final UploadSN unsent = arrNotSync.get(positionUpload);
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					FormUtils.simpleOkDialog(ActivityLanding.this,
							(String) msg.obj);
				} else {
					switch (msg.what) {
					case HttpStatus.SC_CREATED:
						// Example with 3 records: each 201 raises the index to 1, then 2,
						// uploading the next each time; at 3 it equals the size, so the dialog is
						// dismissed and the done toast appears. The dialog is first shown after
						// the first success.
						positionUpload++;
						if (positionUpload < arrNotSync.size()) {
							progressAll.setProgress(positionUpload);
							progressAll.show();
							uploadNextSN(arrNotSync);
						} else {
							progressAll.dismiss();
							FormUtils.simpleToast(ActivityLanding.this,
									"Selesai sinkronisasi");
						}
						break;

					default:
						progressAll.dismiss();
						FormUtils
								.simpleToast(ActivityLanding.this,
										"Sinkronisasi gagal. Silahkan periksa koneksi internet anda dan coba lagi");
						break;
					}
				}
			}
		};
		((BaseFragment) getSupportFragmentManager().findFragmentById(
				R.id.content_frame)).doUploadSN(unsent, handler);
	}

	/**
	 * Stores the installed version name only when none is stored yet, and an empty string when the
	 * lookup fails, so the next call tries again. CUT_OFF gets "3" when empty.
	 */
	void initGeneral() {
		if (TextUtils.isEmpty(pref.getPref("com.galdador.score.apppreferences.APP_VERSION"))) {
			String version = "";
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				version = pInfo.versionName;
			} catch (Exception e) {
			}
			pref.savePref("com.galdador.score.apppreferences.APP_VERSION", version);
		}

		if (TextUtils.isEmpty(pref.getPref("com.galdador.score.apppreferences.CUT_OFF"))) {
			// default cut-off value
			pref.savePref("com.galdador.score.apppreferences.CUT_OFF", "3");
		}
	}

	/**
	 * Posts with no parameters. A parsed response overwrites both stored values, and a failed
	 * request or parse leaves the current values in place.
	 */
	void getGeneral() {
		CMSRestClient.post("api/general/get-app-version", null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							ParserGeneral parser = new ParserGeneral(
									new String(responseBody));
							General general = parser.getData();
							pref.savePref("com.galdador.score.apppreferences.APP_VERSION",
									general.data.app_version);
							pref.savePref("com.galdador.score.apppreferences.CUT_OFF",
									general.data.cut_of_date);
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


	/**
	 * Filled by updateSNStatus() and read later by the background matcher, so whichever call
	 * filled it last supplies the records that get matched.
	 */
	ArrayList<UploadSN> arrPartnerSN;
    /**
     * Sends the login token and first partner id to GetSNStatus. Only a 200 response with an empty
     * errorMessage and at least one entry starts the background update, and any exception while
     * building the request ends the method quietly.
     */
    void updateSNStatus() {
		try {
			Login login = new ProfilUtils(getApplicationContext()).getLoginData();
			arrPartnerSN = new ArrayList<UploadSN>();
			// Loaded before the request so the background matching has the local rows to compare
			// against. All rows of the first partner take part, whatever their status.
			arrPartnerSN = (ArrayList<UploadSN>) UploadSN.find(UploadSN.class,
					"partner_id=?", login.partnerAccess.get(0).partner_id);

			RequestParams params = new RequestParams();
			params.add("token", login.token);
			params.add("partnerId", login.partnerAccess.get(0).partner_id);

			ScoreRestClient.get("GetSNStatus", params,
					new AsyncHttpResponseHandler() {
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
								if (statusCode == HttpStatus.SC_OK) {
									ParserSNStatus parser = new ParserSNStatus(
											new String(responseBody));

									if (TextUtils
											.isEmpty(parser.wrapper.errorMessage)) {
										if (parser.getData().size() > 0) {
											new AsyncUpdateSNStatus()
													.execute(parser.getData());
											Log.d("counter", "ada data");
										} else {
											Log.d("counter", "tidak ada data");
										}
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
		}catch(Exception e){

		}
	}

	/**
	 * For each server entry it scans the local records for a serial number equal when lowercased,
	 * and stops at the first match. "NotValid" or "Deleted" sets the failed status, and "Valid" or
	 * "Approved" sets processed, each posting a notification only when the status actually
	 * changes; any other status leaves it but still saves. Example: server "abc123" Valid against
	 * a local "ABC123" marked sent gives a notification and processed, and the same response later
	 * gives no notification.
	 */
	protected void updateSNStatus(ArrayList<SNStatus> data) {
		Log.d("counter", "update sn status");
		Log.d("counter", "DATA :" + data.size());
		Log.d("counter", "PARTNER SN :" + arrPartnerSN.size());
		if (data != null) {
			for (SNStatus status : data) {
				for (UploadSN sn : arrPartnerSN) {
					Log.d("counter", status.serial_number + "  "
							+ sn.serialNumber);
					if (sn.serialNumber.toLowerCase().equals(
							status.serial_number.toLowerCase())) {
						if ("NotValid".equals(status.status) || "Deleted".equals(status.status)) {
							if(!sn.status.equals(UploadSN.STATUS_PROCESSED_FAILED)){
								NotificationUtils.makeNotif(getApplicationContext(),
									4,
									sn.serialNumber);
							}
							sn.status = UploadSN.STATUS_PROCESSED_FAILED;
						} else if ("Valid".equals(status.status) || 
							"Approved".equals(status.status) ) {
							if(!sn.status.equals(UploadSN.STATUS_PROCESSED))
								NotificationUtils.makeNotif(getApplicationContext(),
									3,
									sn.serialNumber);
							sn.status = UploadSN.STATUS_PROCESSED;
						}
						sn.save();
						break;
					}
				}
			}
		}
	}

    /**
     * Runs the matcher off the UI thread. Only the first list passed to execute is used, and the
     * empty result is not read.
     */
    class AsyncUpdateSNStatus extends AsyncTask<ArrayList<SNStatus>,String,String> {

        @Override
        protected String doInBackground(ArrayList<SNStatus>... params) {
            updateSNStatus(params[0]);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }
}
