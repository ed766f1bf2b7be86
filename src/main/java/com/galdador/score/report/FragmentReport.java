/*
 * Shows a partner's report screen: three server reports (monthly sell-out by category, CN status
 * entries, top-selling models) and a chart of locally stored serial-number submissions over the
 * last three months. onCreate requests all three reports, and each successful response is cached
 * in preferences and drawn into the views bound in onCreateView. onActivityCreated first draws the
 * cached copies, but only for owner profiles, and then, for every profile, counts submissions from
 * the local store and draws their chart. Both the cache path and the network path overwrite the
 * report list fields before calling the matching draw method.
 */
package com.galdador.score.report;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdador.score.POJO.Login;
import com.galdador.score.POJO.ReportCN;
import com.galdador.score.POJO.ReportSell;
import com.galdador.score.POJO.ReportTopSell;
import com.galdador.score.POJO.UploadSN;
import com.galdador.score.R;
import com.galdador.score.REST.ScoreRestClient;
import com.galdador.score.parser.ParserReportCN;
import com.galdador.score.parser.ParserReportSell;
import com.galdador.score.parser.ParserReportTopSell;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zentevia.ui.ChartData;
import com.zentevia.ui.ProductColumnChart;
import com.zentevia.ui.SNChartData;
import com.zentevia.ui.SNColumnChart;
import com.yk.common.BaseFragment;
import com.yk.common.FormUtils;
import com.yk.common.OnFragmentChangeListener;
import com.yk.common.ProfilUtils;
import com.yk.common.TimeUtils;
import com.yk.common.Tracer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * Host activity must implement OnFragmentChangeListener, which onAttach checks; inflater and pref
 * are inherited and used by every draw and cache step.
 */
public class FragmentReport extends BaseFragment {

	/**
	 * Every UploadSN row stored for the first partner, reloaded by each getSubmissionData call.
	 */
	ArrayList<UploadSN> arr;

	/**
	 * Each name is sent as the reportType parameter, and the same value picks the parser, cache
	 * key and draw method when its response arrives.
	 */
	public static final String SELL = "Sell Out";
	public static final String CN = "CN Status";
	public static final String TOP = "TOP Selling Model";

	/**
	 * chart1 takes non-SHH sell-out rows, chart2 takes SHH rows, and chartSub takes the
	 * three-month submission counts.
	 */
	ProductColumnChart chart1, chart2;
	SNColumnChart chartSub;
	OnFragmentChangeListener listener;
	View ownerData, sellEmpty;
	View wrapperSellingNotebook, wrapperSellingSHH;
	View topSellingNotebookEmpty, topSellingSHHEmpty;
	View wrapperNotebookBestSell, wrapperSHHBestSell;
	TextView lblPenjualanUnit, lblProdukTerlaris;
	LinearLayout contentBestSelling, contentBestSelling2, contentInsentif;

	/**
	 * Current rows of each report; the cache path and network responses replace them wholesale
	 * rather than merging.
	 */
	ArrayList<ReportSell> arrReportSell = new ArrayList<ReportSell>();
	ArrayList<ReportCN> arrReportCN = new ArrayList<ReportCN>();
	ArrayList<ReportTopSell> arrReportTopSell = new ArrayList<ReportTopSell>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The three requests run asynchronously, so their responses draw later through the views
		// bound in onCreateView.
		getData(SELL);
		getData(CN);
		getData(TOP);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; every view the draw methods touch is looked up here once and
		// kept in a field.
		View v = inflater.inflate(R.layout.fragment_report, null);
		ownerData = v.findViewById(R.id.owner);
		chart1 = (ProductColumnChart) v.findViewById(R.id.chart1);
		chart2 = (ProductColumnChart) v.findViewById(R.id.chart2);
		chartSub = (SNColumnChart) v.findViewById(R.id.chartSubmission);
		wrapperSellingNotebook = v.findViewById(R.id.wrapperSellingNotebook);
		wrapperSellingSHH = v.findViewById(R.id.wrapperSellingSHH);
		topSellingNotebookEmpty = v.findViewById(R.id.topSellNotebookEmpty);
		topSellingSHHEmpty = v.findViewById(R.id.topSellSHHEmpty);
		wrapperNotebookBestSell = v.findViewById(R.id.wrapper_notebook_best_sell);
		wrapperSHHBestSell = v.findViewById(R.id.wrapper_shh_best_sell);
		lblPenjualanUnit = (TextView) v.findViewById(R.id.label_penjualan_unit);
		lblProdukTerlaris = (TextView) v.findViewById(R.id.label_produk_terlaris);
		contentBestSelling = (LinearLayout) v.findViewById(R.id.content_best_selling);
		contentBestSelling2 = (LinearLayout) v.findViewById(R.id.content_best_selling2);
		contentInsentif = (LinearLayout) v.findViewById(R.id.content_insentif);
		sellEmpty = v.findViewById(R.id.sellEmpty);
		return v;
	}

	void drawData(){
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only owner profiles see the sell, CN and top-selling panels; the cached answers are
		// drawn at once so the panels show the last saved data until a fresh response is drawn.
		if(new ProfilUtils(getActivity()).isOwner()){
			ownerData.setVisibility(View.VISIBLE);
			
			lblPenjualanUnit.setText(FormUtils.getTitle("PENJUALAN UNIT"));
			lblProdukTerlaris.setText(FormUtils.getTitle("PRODUK TERLARIS"));
			
			drawData();
			initReport1();
			initReport2();
			initReport3();
		}else ownerData.setVisibility(View.GONE);
		
		// Submission counts come from the local store, so they are computed and charted for every
		// profile, owner or not.
		getSubmissionData();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time if the activity lacks the interface, because setActionBar later
		// hands its header to this listener.
		if (!(activity instanceof OnFragmentChangeListener))
			throw new ClassCastException(activity.toString()
					+ " must implemenet OnFragmentChange");
		listener = (OnFragmentChangeListener) activity;
	}

	@Override
	public void setActionBar() {
		// Builds a new header with the page title each time and passes it to the host activity
		// through the listener saved in onAttach.
		View v = inflater.inflate(R.layout.header, null);
		ImageView view = (ImageView) v.findViewById(R.id.menu);
		TextView title = (TextView) v.findViewById(R.id.page_title);
		title.setText(FormUtils.getTitle("LAPORAN"));
		listener.setActionBar(v);
	}

	void initReport1() {
		// Nothing happens when no answer is cached or the cached answer carries an error message;
		// the list and charts then stay as they were.
		if (!TextUtils.isEmpty(pref.getPref("com.galdador.score.apppreferences.json_report1"))) {
			// parse
			ParserReportSell parser = new ParserReportSell(
					pref.getPref("com.galdador.score.apppreferences.json_report1"));
			if (TextUtils.isEmpty(parser.wrapper.errorMessage)) {
				arrReportSell = parser.getData();
				drawReportSell();
			}
		}
	}

	void initReport2() {
		// Same cache path as initReport1, applied to the CN report under its own preference key.
		if (!TextUtils.isEmpty(pref.getPref("com.galdador.score.apppreferences.json_report2"))) {
			// parse
			ParserReportCN parser = new ParserReportCN(
					pref.getPref("com.galdador.score.apppreferences.json_report2"));
			if (TextUtils.isEmpty(parser.wrapper.errorMessage)) {
				arrReportCN = parser.getData();
				drawReportCN();
			}
		}
	}

	void initReport3() {
		// Same cache path as initReport1, applied to the top-selling report under its own
		// preference key.
		if (!TextUtils.isEmpty(pref.getPref("com.galdador.score.apppreferences.json_report3"))) {
			// parse
			ParserReportTopSell parser = new ParserReportTopSell(
					pref.getPref("com.galdador.score.apppreferences.json_report3"));
			if (TextUtils.isEmpty(parser.wrapper.errorMessage)) {
				arrReportTopSell = parser.getData();
				drawTopSell();
			}
		}
	}

	/**
	 * Sends one GetReportData request with the login token, the first partner's id and reportType,
	 * using the client's long-timeout call. It needs stored login data with at least one partner
	 * access, because get(0) throws on an empty list.
	 */
	public void getData(final String reportType) {

		ProfilUtils profilUtils = new ProfilUtils(getActivity());
		final Login login = profilUtils.getLoginData();

		RequestParams params = new RequestParams();
		params.add("token", login.token);
		params.add("partnerId", login.partnerAccess.get(0).partner_id);
		params.add("reportType", reportType);

		ScoreRestClient.getLongTimeout("GetReportData", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();					}

					@Override
					public void onFinish() {
						super.onFinish();					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Only HTTP 200 is handled. Other codes and every failure, since onFailure
						// is empty, leave the cached drawing in place. Parse or draw exceptions
						// below are caught and only printed.
						if (statusCode == HttpStatus.SC_OK) {
							try {
								if (SELL.equals(reportType)) {
									ParserReportSell parser = new ParserReportSell(
											new String(responseBody));
									// Only a readable answer with data and no error message
									// replaces the cached one.
									if (TextUtils.isEmpty(parser.wrapper.errorMessage) && parser.getData() != null)
										pref.savePref("com.galdador.score.apppreferences.json_report1", new String(
												responseBody));
									// Any error message other than the token one still falls
									// through to getData and drawing, but is not cached.
									if(!(("Token is not registered").equals(parser.wrapper.errorMessage))) {
										arrReportSell = parser.getData();
										drawReportSell();
									}
									else if (("Token is not registered").equals(parser.wrapper.errorMessage)) {
										// The token-rejected message draws nothing; instead the
										// dialog tells the user, in Indonesian, that the account
										// is logged in on another device and to log out and log in
										// again.
										FormUtils.simpleOkDialog(getActivity(), "Anda sudah terlogin di perangkat lain. Pastikan Anda tidak terlogin di perangkat lain. Silakan logout lalu login kembali");
									}
								} else if (CN.equals(reportType)) {
									ParserReportCN parser = new ParserReportCN(
											new String(responseBody));
									// Only a readable answer with data and no error message
									// replaces the cached one.
									if (TextUtils.isEmpty(parser.wrapper.errorMessage) && parser.getData() != null)
										pref.savePref("com.galdador.score.apppreferences.json_report2", new String(
												responseBody));
									// Same token handling as the sell branch, so a rejected token
									// leaves arrReportCN unchanged.
									if(!(("Token is not registered").equals(parser.wrapper.errorMessage))) {
										arrReportCN = parser.getData();
										drawReportCN();
									}
									else if (("Token is not registered").equals(parser.wrapper.errorMessage)) {
										FormUtils.simpleOkDialog(getActivity(), "Anda sudah terlogin di perangkat lain. Pastikan Anda tidak terlogin di perangkat lain. Silakan logout lalu login kembali");
									}
								} else if (TOP.equals(reportType)) {
									ParserReportTopSell parser = new ParserReportTopSell(
											new String(responseBody));
									// Only a readable answer with data and no error message
									// replaces the cached one.
									if (TextUtils.isEmpty(parser.wrapper.errorMessage) && parser.getData() != null)
										pref.savePref("com.galdador.score.apppreferences.json_report3", new String(
												responseBody));
									if(!(("Token is not registered").equals(parser.wrapper.errorMessage))) {
										arrReportTopSell = parser.getData();
										drawTopSell();
									}
									else if (("Token is not registered").equals(parser.wrapper.errorMessage)) {
										FormUtils.simpleOkDialog(getActivity(), "Anda sudah terlogin di perangkat lain. Pastikan Anda tidak terlogin di perangkat lain. Silakan logout lalu login kembali");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {	}
				});
	}

	private void drawReportSell() {
		// Indexed by report.Month - 1, so Month must be 1 to 12; any other value throws
		// ArrayIndexOutOfBoundsException.
		String[] monthName = { "Jan", "Feb", "Mar", "Apr", "Mei", "Jun", "Jul",
				"Aug", "Sep", "Okt", "Nov", "Des" };
		// Both charts are cleared first, so a redraw replaces earlier data instead of appending to
		// it.
		chart1.removeData();
		chart2.removeData();
		int totalNotebook = 0;
		int totalSHH = 0;
		for (ReportSell report : arrReportSell) {
			
			Calendar calendar = Calendar.getInstance();
			// weeks is recomputed for each row from today's date. Calendar.MONTH is zero-based
			// while report.Month is one-based. A row for the current month gets today's week of
			// month minus one, and every other row gets 4. Example: in the third week of March,
			// the March row (Month 3 against Calendar month 2) gets 2, and a February row gets 4.
			int weeks = calendar.get(Calendar.WEEK_OF_MONTH);
			int month = calendar.get(Calendar.MONTH);
			
System.out.println(month+" "+report.Month+" "+weeks);
			if(month==(report.Month-1))weeks-=1;
			else weeks=4;
			
			// Rows with Category SHH go to chart2; any other category, null included, goes to
			// chart1. The totals count rows with a nonzero SalesQty, not units, and SalesQty must
			// parse as a float.
			if ("SHH".equals(report.Category)) {
				if (Float.parseFloat(report.SalesQty) != 0)
					totalSHH++;
				chart2.addData(new ChartData(
						monthName[report.Month - 1], Float
								.parseFloat(report.SalesQty), report.Target, weeks));
			} else {
				if (Float.parseFloat(report.SalesQty) != 0)
					totalNotebook++;
				chart1.addData(new ChartData(
						monthName[report.Month - 1], Float
								.parseFloat(report.SalesQty), report.Target, weeks));
			}
		}

		Tracer.d("Total sell: " + totalNotebook + " " + totalSHH);
		// A panel is hidden when none of its rows sold anything, even if zero-sale rows were added
		// to its chart; sellEmpty shows only when both panels are hidden.
		if (totalNotebook == 0)
			wrapperSellingNotebook.setVisibility(View.GONE);
		else {
			wrapperSellingNotebook.setVisibility(View.VISIBLE);
			chart1.setVisibility(View.VISIBLE);
		}
		if (totalSHH == 0)
			wrapperSellingSHH.setVisibility(View.GONE);
		else {
			wrapperSellingSHH.setVisibility(View.VISIBLE);
		}
		
		if(totalSHH==0 && totalNotebook==0)
			sellEmpty.setVisibility(View.VISIBLE);
		else
			sellEmpty.setVisibility(View.GONE);
	}

	protected void drawTopSell() {
		// Non SHH rows fill contentBestSelling and all other categories fill contentBestSelling2,
		// each numbered by its own counter in list order. Example: the categories Non SHH, SHH,
		// Non SHH get the numbers 1., 1. and 2.
		contentBestSelling.removeAllViews();
		contentBestSelling2.removeAllViews();
		int countNonShh = 0, countShh = 0;
		for (int i = 0; i < arrReportTopSell.size(); i++) {
			ReportTopSell report = arrReportTopSell.get(i);
			View v = inflater.inflate(R.layout.item_best_selling, null);
			TextView item = (TextView) v.findViewById(R.id.item);
			TextView total = (TextView) v.findViewById(R.id.total);
			TextView number = (TextView) v.findViewById(R.id.number);
			item.setText(report.Model);
			total.setText(report.SalesQty + " unit");
			if ("Non SHH".equals(report.Category)) {
				number.setText((++countNonShh) + ". ");
				contentBestSelling.addView(v);
			} else {
				number.setText((++countShh) + ". ");
				contentBestSelling2.addView(v);
			}
		}

		// An empty list gets a single placeholder row instead of numbered items.
		if (countNonShh == 0) {
			View v = inflater.inflate(R.layout.item_belum_ada_data, null);
			contentBestSelling.addView(v);
		}

		if (countShh == 0) {
			View v = inflater.inflate(R.layout.item_belum_ada_data, null);
			contentBestSelling2.addView(v);
		}
	}

	protected void drawReportCN() {
		contentInsentif.removeAllViews();
		for (int i = 0; i < arrReportCN.size(); i++) {
			ReportCN item = arrReportCN.get(i);
			// Entries with a zero CNValue are skipped, and CNValue must parse as a float.
			if (0 == Float.parseFloat(item.CNValue))
				continue;
			View v = inflater.inflate(R.layout.item_insentif, null);
			TextView name = (TextView) v.findViewById(R.id.name);
			TextView value = (TextView) v.findViewById(R.id.value);
			TextView date = (TextView) v.findViewById(R.id.date);
			TextView day = (TextView) v.findViewById(R.id.day);

			// Stripe parity uses the list index i, so skipped entries still count. Example: with
			// entry 1 skipped, entries 0 and 2 are both shown white.
			if (i % 2 == 0)
				v.setBackgroundColor(getResources().getColor(R.color.white));
			else
				v.setBackgroundColor(getResources().getColor(R.color.acer_bg));

			name.setText(item.ProgramName);
			value.setText(FormUtils.getIDRString(item.CNValue));
			// ExpiryDate is in seconds; multiplying by 1000L turns it into long milliseconds for
			// the date text and for the day count measured from now to expiry.
			date.setText(TimeUtils.timeStampToDDMMMYYY(""
					+ (item.ExpiryDate * 1000L)));
			day.setText(TimeUtils.strTimeDiff(new Date(
					System.currentTimeMillis()), new Date(item.ExpiryDate * 1000L)));

			contentInsentif.addView(v);
		}
	}

	/**
	 * Index 0 is the current month, 1 the previous month and 2 two months back; getSubmissionData
	 * fills these and drawSubmission reads them.
	 */
	String str_month[] = new String[3];
	/**
	 * Per-month submission counts for each status, indexed the same way as str_month.
	 */
	float[] numberLocal = new float[3];
	float[] numberSent = new float[3];
	float[] numberFailed = new float[3];
	float[] numberProcessed = new float[3];

	void getSubmissionData() {
		ProfilUtils profilUtils = new ProfilUtils(getActivity());
		final Login login = profilUtils.getLoginData();

		// Rows whose serial number fails isValidSN are marked failed and saved before counting, so
		// they are counted in numberFailed.
		arr = (ArrayList<UploadSN>) UploadSN
				.find(UploadSN.class, "partner_id=?",login.partnerAccess.get(0).partner_id);
		for (UploadSN uploadSn : arr) {
			if (!isValidSN(uploadSn.serialNumber)) {
				uploadSn.status = UploadSN.STATUS_PROCESSED_FAILED;
				uploadSn.save();
			}
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.DATE, 1);
		// Every boundary is midnight of a month's first day.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long month = calendar.getTimeInMillis(); // start date of current month
		// Short month names use Locale.US, for example Mar, whatever the device locale.
		str_month[0]=calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US);
		
		calendar.add(Calendar.DATE, -1); // step back to the last day of last month
		// Stepping back one day from the 1st lands on the last day of the previous month, whatever
		// its length, and setting the date to 1 gives that month's start. Example: on 15 Mar,
		// month is 1 Mar 00:00, monthmin1 is 1 Feb and monthmin2 is 1 Jan, named Mar, Feb and Jan.
		// In January the steps cross into Dec and Nov of the previous year.
		calendar.set(Calendar.DATE, 1);
		long monthmin1 = calendar.getTimeInMillis(); // start date of last month
		
		str_month[1]=calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US);

		calendar.add(Calendar.DATE, -1); // step back to the last day of two months ago
		calendar.set(Calendar.DATE, 1);
		long monthmin2 = calendar.getTimeInMillis(); // start date of two month ago
		
		str_month[2]=calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US);

		Tracer.d("Month now", "" + month);
		Tracer.d("Month min1", "" + monthmin1);
		Tracer.d("Month min2", "" + monthmin2);

		// The current-month window counts savedat at or after its start with no upper bound, while
		// the earlier months use the half-open range from their start up to the next month's
		// start. savedat is compared as a millisecond timestamp, and every query also filters on
		// the first partner's id.
		numberLocal[0] = UploadSN.count(UploadSN.class, "status = ? and partner_id=? and savedat >=?", new String[]{ UploadSN.STATUS_LOCAL,login.partnerAccess.get(0).partner_id,month+""});
		numberLocal[1] = UploadSN.count(UploadSN.class, "status = ? and partner_id=? and savedat >=? and savedat <?", new String[]{ UploadSN.STATUS_LOCAL,login.partnerAccess.get(0).partner_id,monthmin1+"", month+""});
		numberLocal[2] = UploadSN.count(UploadSN.class, "status = ? and partner_id=? and savedat >=? and savedat <?", new String[]{ UploadSN.STATUS_LOCAL,login.partnerAccess.get(0).partner_id,monthmin2+"", monthmin1+""});

		numberSent[0] = UploadSN.count(UploadSN.class, "status = ? and partner_id=? and savedat >=?", new String[]{ UploadSN.STATUS_SENT,login.partnerAccess.get(0).partner_id, month+""});
		numberSent[1] = UploadSN.count(UploadSN.class, "status = ? and partner_id=? and savedat >=? and savedat <?", new String[]{ UploadSN.STATUS_SENT,login.partnerAccess.get(0).partner_id, monthmin1+"", month+""});
		numberSent[2] = UploadSN.count(UploadSN.class, "status = ? and partner_id=? and savedat >=? and savedat <?", new String[]{ UploadSN.STATUS_SENT,login.partnerAccess.get(0).partner_id, monthmin2+"", monthmin1+""});

		numberFailed[0] = UploadSN.count(UploadSN.class, "status = ? and partner_id=? and savedat >=?", new String[]{ UploadSN.STATUS_PROCESSED_FAILED,login.partnerAccess.get(0).partner_id, month+""});
		numberFailed[1] = UploadSN.count(UploadSN.class, "status = ? and partner_id=? and savedat >=? and savedat <?", new String[]{ UploadSN.STATUS_PROCESSED_FAILED,login.partnerAccess.get(0).partner_id, monthmin1+"", month+""});
		numberFailed[2] = UploadSN.count(UploadSN.class, "status = ? and partner_id=? and savedat >=? and savedat <?", new String[]{ UploadSN.STATUS_PROCESSED_FAILED,login.partnerAccess.get(0).partner_id, monthmin2+"", monthmin1+""});

		numberProcessed[0] = UploadSN.count(UploadSN.class, "status = ? and partner_id=? and savedat >=?", new String[]{ UploadSN.STATUS_PROCESSED,login.partnerAccess.get(0).partner_id, month+""});
		numberProcessed[1] = UploadSN.count(UploadSN.class, "status = ? and partner_id=? and savedat >=? and savedat <?", new String[]{ UploadSN.STATUS_PROCESSED,login.partnerAccess.get(0).partner_id, monthmin1+"", month+""});
		numberProcessed[2] = UploadSN.count(UploadSN.class, "status = ? and partner_id=? and savedat >=? and savedat <?", new String[]{ UploadSN.STATUS_PROCESSED,login.partnerAccess.get(0).partner_id, monthmin2+"", monthmin1+""});

		Tracer.d("n1", "Local:" + Arrays.toString(numberLocal));
		Tracer.d("n2", "Sent:" + Arrays.toString(numberSent));
		Tracer.d("n3", "Processed:" + Arrays.toString(numberProcessed));
		Tracer.d("n4", "Failed:" + Arrays.toString(numberFailed));
		drawSubmission();
	}

	void drawSubmission(){
		chartSub.removeData();
		// Bars are added oldest first, from two months ago to the current month, and each bar's
		// values are in the order local, sent, processed, failed.
		for(int i=2; i>=0; i-- ){
			chartSub.addData(new SNChartData(str_month[i], new float[]{numberLocal[i],numberSent[i],numberProcessed[i],numberFailed[i]}, 0f, 1));
		}
	}
}
