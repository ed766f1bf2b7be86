/*
 * Keeps the session as JSON text in AppPreferences: each getter reads its key and parses it,
 * giving null for an empty value, and each saver serialises with Jackson. All methods are static
 * and use the context the constructor stored, so an instance must be created first. doLogout
 * empties all three keys, after which isLogin is false; getAppSetting returns the first stored
 * MyAppSettings row or creates one.
 */
package com.yk.common;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galdador.score.POJO.AccessToken;
import com.galdador.score.POJO.Login;
import com.galdador.score.POJO.MyAppSettings;
import com.galdador.score.POJO.OauthClient;
import com.galdador.score.parser.ParserAccessToken;
import com.galdador.score.parser.ParserLogin;
import com.galdador.score.parser.ParserOauthClient;

import java.util.List;

/**
 * The login, the oauth client and the access token, each kept as JSON under its own key. The
 * constructor keeps the context for the static calls.
 */
public class ProfilUtils {
	static final String LOGIN = "com.galdador.score.apppreferences.json_login";
	static final String OAUTH_CLIENT = "com.galdador.score.apppreferences.json_oauth_client";
	// not "json_access_token": FragmentLogin keeps the login's plain token there
	static final String OAUTH_TOKEN = "com.galdador.score.apppreferences.json_oauth_token";

	/**
	 * One context for the whole process, replaced by each new instance; the application context is
	 * kept so no activity is held.
	 */
	static Context context;

	public ProfilUtils(Context context) {
		ProfilUtils.context = context.getApplicationContext();
	}

	static String read(String key) {
		return new AppPreferences(context).getPref(key);
	}

	static void save(String key, Object value) {
		try {
			// When serialisation throws, the trace is printed and the key keeps its previous
			// value.
			new AppPreferences(context).savePref(key, new ObjectMapper().writeValueAsString(value));
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * null when no login is kept.
	 */
	public static Login getLoginData() {
		// An empty string, as doLogout leaves, counts as no login.
		return TextUtils.isEmpty(read(LOGIN)) ? null : new ParserLogin(read(LOGIN)).getData();
	}

	public static void saveLoginData(Login login) {
		save(LOGIN, login);
	}

	public static OauthClient getOauthClient() {
		return TextUtils.isEmpty(read(OAUTH_CLIENT)) ? null : new ParserOauthClient(read(OAUTH_CLIENT)).getData();
	}

	public static void saveOauthClient(OauthClient oauthClient) {
		save(OAUTH_CLIENT, oauthClient);
	}

	public static AccessToken getAccessToken() {
		return TextUtils.isEmpty(read(OAUTH_TOKEN)) ? null : new ParserAccessToken(read(OAUTH_TOKEN)).getData();
	}

	public static void saveAccessToken(AccessToken accessToken) {
		save(OAUTH_TOKEN, accessToken);
	}

	public static boolean isLogin() {
		return getLoginData() != null;
	}

	public static boolean isOwner() {
		Login login = getLoginData();
		return login != null && Login.PARTNER_OWNER.equals(login.userRole);
	}

	public static void doLogout() {
		AppPreferences pref = new AppPreferences(context);
		// "" is saved instead of removing the key, and getPref also gives "" for a missing key, so
		// both read as logged out.
		pref.savePref(LOGIN, "");
		pref.savePref(OAUTH_CLIENT, "");
		pref.savePref(OAUTH_TOKEN, "");
	}

	/**
	 * The one MyAppSettings record, made with init() on first use.
	 */
	public static MyAppSettings getAppSetting() {
		List<MyAppSettings> list = MyAppSettings.listAll(MyAppSettings.class);
		// When several rows exist, only the first listed is used.
		if (list.size() > 0)
			return list.get(0);
		MyAppSettings setting = new MyAppSettings();
		setting.init();
		setting.save();
		return setting;
	}
}
