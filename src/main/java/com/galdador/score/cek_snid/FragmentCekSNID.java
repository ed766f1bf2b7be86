/*
 * Shows the logged-in partner's locally stored serial-number uploads as a paged list, sends unsent
 * ones to the server and pulls back their validation status. On start, AsyncLocalSN loads the
 * records off the UI thread and counts them by status; clearDisplaySN then fills page 0 and
 * getSNStatus queries the server, with AsyncUpdateSNStatus writing the replies into the records.
 * Asking the adapter for its extra loading row appends the next page. Sync all uploads unsent
 * records one request at a time, each success message starting the next. The window
 * min_date..max_date, computed in onCreate from the stored CUT_OFF day, gates both uploads and
 * status queries.
 */
package com.galdador.score.cek_snid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdador.score.POJO.General;
import com.galdador.score.POJO.Login;
import com.galdador.score.POJO.SNStatus;
import com.galdador.score.POJO.UploadSN;
import com.galdador.score.R;
import com.galdador.score.REST.CMSRestClient;
import com.galdador.score.REST.ScoreRestClient;
import com.galdador.score.parser.ParserGeneral;
import com.galdador.score.parser.ParserSNStatus;
import com.galdador.score.root.FragmentHome;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yk.common.BaseFragment;
import com.yk.common.FormUtils;
import com.yk.common.NotificationUtils;
import com.yk.common.OnFragmentChangeListener;
import com.yk.common.ProfilUtils;
import com.yk.common.TimeUtils;
import com.yk.common.Tracer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class FragmentCekSNID extends BaseFragment implements View.OnClickListener{

	/**
	 * Full record list behind the pager, replaced by each reload or filter; getSNinRange slices
	 * pages out of it.
	 */
	ArrayList<UploadSN> arr=new ArrayList<UploadSN>();
	/**
	 * Records already sent or failed, ordered by sentat descending; getSNStatus uses it to decide
	 * whether to query the server at all.
	 */
	ArrayList<UploadSN> arrSynced=new ArrayList<UploadSN>();
	
	ListAdapter adapter;
	ListView list;
	/**
	 * Set while a GetSNStatus request is in flight, from its onStart until onFinish.
	 */
	boolean isLoadingMore=false;
	/**
	 * Zero-based index of the last page appended to arrDisplaySN.
	 */
	int current_page=0;
	int number_of_content=10;
	boolean isHaveMoreItem=false;
	/**
	 * Footer row returned for the position just past the shown items; inflated once in
	 * onCreateView and reused.
	 */
	View mLoadingItem;
	/**
	 * Index into the list handed to uploadNextSN of the record being sent; doSyncAll resets it to
	 * 0.
	 */
	int positionUpload=0;//untuk proses upload all sn ke rest
	/**
	 * True while a request started by uploadNextSN awaits its Handler message; sync all is refused
	 * while it is set.
	 */
	boolean isUploading=false;//untuk proses upload all sn ke rest
	ProgressDialog progressAll;
	/**
	 * Holds pages 0..current_page of arr in order; it shares the same record objects as arr, so
	 * status changes show in both.
	 */
	ArrayList<UploadSN> arrDisplaySN=new ArrayList<UploadSN>();  //cuma untuk display

	TextView sort;
	/**
	 * Start of the upload window in epoch millis, set by initDateRange; records saved earlier are
	 * marked failed by getSNinRange.
	 */
	long min_date;
	PopupWindow popupSort;
	long max_date;
	/**
	 * Per-status counts from the last getLocalSN, shown in the filter popup labels.
	 */
	long numberLocal,numberSent,numberFailed,numberProcessed;
	OnFragmentChangeListener listener;
	View sync_all;
	
	/**
	 * Fetches the app version and cut-off day, stores both in preferences and then starts
	 * doSyncAll. A failed request or a parse error leaves the sync unstarted. min_date and
	 * max_date are computed only in onCreate, so a newly saved CUT_OFF does not move the window
	 * until the fragment is created again.
	 */
	void getGeneral(){
		CMSRestClient.post("api/general/get-app-version", null, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try{
					ParserGeneral parser=new ParserGeneral(new String(responseBody));
					General general=parser.getData();
					pref.savePref("com.galdador.score.apppreferences.APP_VERSION",general.data.app_version);
					pref.savePref("com.galdador.score.apppreferences.CUT_OFF",general.data.cut_of_date);
					doSyncAll();

				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
			
		});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_cek_status, null);
		list = (ListView) v.findViewById(R.id.list);
		v.findViewById(R.id.home).setOnClickListener(this);
		sort=(TextView)v.findViewById(R.id.sort);
		mLoadingItem=inflater.inflate(R.layout.list_loadmore, null);
		return v;
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(! (activity instanceof OnFragmentChangeListener)){
			throw new ClassCastException(activity.toString() + " must implemenet OnFragmentChange");
		}
		listener=(OnFragmentChangeListener)activity;
		
	}
	
	/**
	 * Reads the local list off the UI thread, then shows it from page 0 and asks the server for
	 * the status of the visible page.
	 */
	class AsyncLocalSN extends AsyncTask<String, String, ArrayList<UploadSN>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}


		@Override
		protected void onPostExecute(ArrayList<UploadSN> result) {
			super.onPostExecute(result);
			loadingDialog.hide();
			arr=result;
			clearDisplaySN();
			adapter.notifyDataSetChanged();
			getSNStatus();
		}


		@Override
		protected ArrayList<UploadSN> doInBackground(String... params) {
			return getLocalSN();
		}


	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter must exist before AsyncLocalSN reaches onPostExecute, which notifies it.
		adapter=new ListAdapter();
		list.setAdapter(adapter);
		new AsyncLocalSN().execute();
		sort.setOnClickListener(this);

		// Sync all runs here only through getGeneral's success callback, after the cut-off
		// preference is refreshed.
		if (isNetworkAvailable()) {
			getGeneral();
		}
		else {
			FormUtils.simpleOkDialog(getActivity(),
					"Tidak Ada Koneksi / Paket Data, Sinkronisasi Tidak Dapat Dilakukan !");
		}
	}
	
	@Override
	public void setActionBar() {
		View v = inflater.inflate(R.layout.header_cek_status, null);
		ImageView view = (ImageView) v.findViewById(R.id.menu);
		TextView title = (TextView) v.findViewById(R.id.page_title);
		title.setText(FormUtils.getTitle("CEK Status"));
		v.findViewById(R.id.sync_all).setOnClickListener(this);
		// Kept in a field so the sync button view stays reachable after the header is handed to
		// the activity.
		sync_all=v.findViewById(R.id.sync_all);
		listener.setActionBar(v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bar's maximum is reset by doSyncAll to the number of records to send, so progress
		// counts uploaded records.
		progressAll = new ProgressDialog(getActivity());
		progressAll.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressAll.setMessage("Harap tunggu...");
		progressAll.setTitle("Sinkronisasi ke server");
		progressAll.setIndeterminate(false);
		progressAll.setProgress(0);
		progressAll.setMax(100);
		// Needs CUT_OFF to hold an integer day of month; otherwise Integer.parseInt throws and the
		// fragment fails to create.
		initDateRange();
	}
	
	/**
	 * Runs updateSNStatus, which saves records, off the UI thread, then refreshes the list; any
	 * exception during the refresh is ignored.
	 */
	class AsyncUpdateSNStatus extends AsyncTask<ArrayList<SNStatus>, String, String>{

		@Override
		protected String doInBackground(ArrayList<SNStatus>... params) {
			updateSNStatus(params[0]);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try{
				super.onPostExecute(result);
				adapter.notifyDataSetChanged();
			}catch(Exception e){}
		}
		
		
	}
	
	/**
	 * Restarts paging at page 0 from the current arr and asks the server for that page's status;
	 * callers notify the adapter afterwards.
	 */
	void clearDisplaySN(){
		
		this.arrDisplaySN.clear();
		current_page=0;
		arrDisplaySN.addAll(getSNinRange(current_page));
		this.getSNStatus();
	}
	
	
	public boolean isHaveMoreItem() {
		// max_page is ceil(size / 10) - 1: 25 records give ceil(2.5) - 1 = 2, so pages 0 to 2
		// exist and more remain while current_page is below 2. An empty list gives -1, so nothing
		// more is offered.
		int max_page=(int) Math.ceil(1.0*arr.size()/number_of_content)-1;
		System.out.println("Hvmoreitem:"+current_page+","+max_page);
		return (current_page<max_page);  //page mulai dari 0 - max page
	}
	void addDisplaySN(){
		// getNextPage returns the current page again once the last page is reached; getView calls
		// this only when isHaveMoreItem is true, so a page is not appended twice from there.
		int nextPage=getNextPage();
		System.out.println("ADD DISPLAY SN , :"+current_page+" - "+nextPage);
		this.current_page=nextPage;
		arrDisplaySN.addAll(getSNinRange(current_page));
		adapter.notifyDataSetChanged();
		list.invalidateViews();
		
		System.out.println("Size arr display: "+arrDisplaySN.size());
		this.getSNStatus();
	}

	@Override
	public void onClick(View v) {
		// ProfilUtils is constructed with the activity before its static getLoginData is read, the
		// same order used wherever login data is needed here.
		new ProfilUtils(getActivity());
		Login login=ProfilUtils.getLoginData();
		switch(v.getId()){
		case R.id.home:
			this.listener.doFragmentChange(new FragmentHome(), true, "SCORE Mobile");
		break;
		case R.id.sort_date:
			sort.setText("TANGGAL");
			popupSort.dismiss();
			// Reloads every record of the first partner access and sorts by SNComparatorDate, then
			// reverses, so rows appear in the opposite of the comparator's order.
			arr=(ArrayList<UploadSN>)UploadSN.find(UploadSN.class, "partner_id=?",login.partnerAccess.get(0).partner_id);
			Collections.sort(arr,new SNComparatorDate());
			Collections.reverse(arr);
			clearDisplaySN();
			adapter.notifyDataSetChanged();
			
			break;
		case R.id.sort_sukses:
			sort.setText("SUKSES SINKRONISASI");
			popupSort.dismiss();
			// Status filters replace arr with a fresh query in database order; the counts in the
			// popup are not recomputed.
			arr=(ArrayList<UploadSN>)UploadSN.find(UploadSN.class, "status=? and partner_id=?",UploadSN.STATUS_SENT,login.partnerAccess.get(0).partner_id);
			clearDisplaySN();
			adapter.notifyDataSetChanged();
			
			break;
		case R.id.sort_not_sukses:
			sort.setText("PROSES SINKRONISASI");
			arr=(ArrayList<UploadSN>) UploadSN.find(UploadSN.class, "status=? and partner_id=?", UploadSN.STATUS_LOCAL,login.partnerAccess.get(0).partner_id);
			clearDisplaySN();
			adapter.notifyDataSetChanged();
			popupSort.dismiss();
			break;
		case R.id.filter1:
			sort.setText("SUKSES VALIDASI");
			arr=(ArrayList<UploadSN>) UploadSN.find(UploadSN.class, "status=? and partner_id=?", UploadSN.STATUS_PROCESSED,login.partnerAccess.get(0).partner_id);
			clearDisplaySN();
			adapter.notifyDataSetChanged();
			popupSort.dismiss();
			break;
		case R.id.filter2:
			sort.setText("GAGAL VALIDASI");
			arr=(ArrayList<UploadSN>) UploadSN.find(UploadSN.class, "status=? and partner_id=?", UploadSN.STATUS_PROCESSED_FAILED,login.partnerAccess.get(0).partner_id);
			clearDisplaySN();
			adapter.notifyDataSetChanged();
			popupSort.dismiss();
			break;
		case R.id.sort:
			showSortDialog();
			break;
		case R.id.sync_all:
			
			
			if(isNetworkAvailable()){
				// Sync is refused while an upload chain is running, or when the last_bg preference
				// time is within 30000 ms (30 seconds) of now; the message then reports a
				// background sync.
				if(!isUploading && (System.currentTimeMillis()-pref.getPrefLong("com.galdador.score.apppreferences.last_bg")>30000))
					doSyncAll();
				else
					FormUtils.simpleOkDialog(getActivity(), "Proses sinkronisasi sedang berjalan di background");
			}
			else{
				FormUtils.simpleOkDialog(getActivity(), "Tidak Ada Koneksi / Paket Data, Sinkronisasi Tidak Dapat Dilakukan !");
			}
			
			
			break;
		}
	}

	/**
	 * Selects STATUS_LOCAL records saved inside the window; the query has no partner_id condition,
	 * so it spans all partners. Records whose serial fails isValidSN are marked failed, saved and
	 * removed through the iterator, which avoids a ConcurrentModificationException. If none
	 * remain, the list is simply reloaded.
	 */
	private void doSyncAll() {
		Tracer.d("time",min_date+" - "+max_date);
		List<UploadSN> arrNotSync=UploadSN.find(UploadSN.class, "status=? and savedat>=? and savedat<=?", UploadSN.STATUS_LOCAL,min_date+"",max_date+"");
		for(Iterator<UploadSN> it=arrNotSync.iterator(); it.hasNext();){
			UploadSN sn=it.next();
			if(!isValidSN(sn.serialNumber)){
				sn.status=UploadSN.STATUS_PROCESSED_FAILED;
				sn.save();
				it.remove();
			}
		}
		
		if(arrNotSync.size()>0){
			FormUtils.simpleToast(getActivity(), "Melakukan sinkronisasi");
			this.positionUpload=0;
			progressAll.setMax(arrNotSync.size());
			uploadNextSN(arrNotSync);
		}else{
			FormUtils.simpleToast(getActivity(), "Semua produk sudah tersinkronisasi dengan server");
			new AsyncLocalSN().execute();
		}
	}

	/**
	 * Sends arrNotSync.get(positionUpload) and chains the next upload from the reply, so only one
	 * request is open at a time; the caller must ensure the index is in range. The reply Message
	 * carries the HTTP status in what and an error text in obj.
	 */
	void uploadNextSN(final List<UploadSN> arrNotSync){
		isUploading=true;
		final UploadSN unsent=arrNotSync.get(positionUpload);
		// The no-argument Handler binds to the calling thread's looper, here the UI thread, so the
		// chain and its dialogs run there.
		Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				try{
					isUploading=false;
					// An error text stops the chain after showing it, leaving the progress dialog
					// as it was.
					if(msg.obj!=null){
						FormUtils.simpleOkDialog(getActivity(), (String)msg.obj);
						return;
					}
					switch(msg.what){
					case HttpStatus.SC_CREATED:
						// Example with 3 records: after the first 201, positionUpload is 1 and the
						// bar shows 1 of 3; after the third it is 3, equal to the size, so the
						// dialog closes and the list reloads.
						positionUpload++;
						if(positionUpload<arrNotSync.size()){
							progressAll.setProgress(positionUpload);
							progressAll.show();
							uploadNextSN(arrNotSync);
						}
						else{
							progressAll.dismiss();
							FormUtils.simpleToast(getActivity(), "Selesai sinkronisasi");
							new AsyncLocalSN().execute();
						}
						
						adapter.notifyDataSetChanged();
						break;
					// Any other status ends the chain, closes the dialog and reloads the list from
					// the database.
					default:
						progressAll.dismiss();
						new AsyncLocalSN().execute();
						adapter.notifyDataSetChanged();
						FormUtils.simpleToast(getActivity(), "Sinkronisasi gagal. Silahkan periksa koneksi internet anda dan coba lagi");
						break;
					}
				}catch(Exception e){}
			}

		};
		doUploadSN(unsent,handler,false);
	}
	
	/**
	 * Builds a new popup on every open, labelling each filter with the counts from the last
	 * getLocalSN; it is as wide as the sort view and drops down below it.
	 */
	private void showSortDialog(){
		View v=inflater.inflate(R.layout.dialog_sorting_snid, null);
		v.findViewById(R.id.sort_date).setOnClickListener(this);
		TextView txtSuksesSinkronisasi = (TextView) v.findViewById(R.id.sort_sukses);
		TextView txtGagalSinkronisasi = (TextView) v.findViewById(R.id.sort_not_sukses);
		TextView txtSuksesValidasi = (TextView) v.findViewById(R.id.filter1);
		TextView txtGagalValidasi = (TextView) v.findViewById(R.id.filter2);
		txtSuksesSinkronisasi.setText("SUKSES SINKRONISASI ("+numberSent+")");
		txtGagalSinkronisasi.setText("PROSES SINKRONISASI ("+numberLocal+")");
		txtSuksesValidasi.setText("SUKSES VALIDASI ("+numberProcessed+")");
		txtGagalValidasi.setText("GAGAL VALIDASI ("+numberFailed+")");
		v.findViewById(R.id.sort_not_sukses).setOnClickListener(this);
		v.findViewById(R.id.sort_sukses).setOnClickListener(this);
		txtSuksesValidasi.setOnClickListener(this);
		txtGagalValidasi.setOnClickListener(this);
		popupSort=new PopupWindow(v, sort.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT ,true);
		// A background drawable is set together with outside touch so that touches outside the
		// popup dismiss it.
		popupSort.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
		popupSort.setOutsideTouchable(true);
		popupSort.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Cleared on dismissal, so the Menu key handler below does nothing once the popup
				// is gone.
				popupSort=null;
				
			}
		});
		
		popupSort.getContentView().setFocusableInTouchMode(true);
		popupSort.getContentView().setOnKeyListener(new View.OnKeyListener() {
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        if( keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP ) {
		            if( popupSort != null ) {
		                if( popupSort.isShowing() ) {
		                    popupSort.dismiss();
		                }
		                popupSort = null;
		            }
		            return true;
		        }
		        return false;
		    }
		});
		popupSort.showAsDropDown(sort);
	}
	
	/**
	 * Returns up to 10 records starting at page * 10. A short final page ends when arr.get throws
	 * IndexOutOfBoundsException, which is caught: with 25 records, page 2 reads indexes 20 to 24,
	 * index 25 throws and 5 records come back.
	 */
	ArrayList<UploadSN> getSNinRange(int page){
		System.out.println("GET SN------------"+page);
		ArrayList<UploadSN> pageItems=new ArrayList<UploadSN>();
		try{
			int start=page*number_of_content;
			for(int i=start;i<number_of_content+start;i++){
				// Side effect: a record saved before min_date and not already failed is marked
				// failed with a note and saved. getSNStatus also calls this method, so the marking
				// runs on every status query.
				if(arr.get(i).saved_at<min_date && !UploadSN.STATUS_PROCESSED_FAILED.equals(arr.get(i).status)){
					arr.get(i).status=UploadSN.STATUS_PROCESSED_FAILED;
					arr.get(i).notes="Invalid Upload Periode";
					arr.get(i).save();
				}
				
				pageItems.add(arr.get(i));
				Log.i("GETSN", i+" : "+arr.get(i).serialNumber);
			}
			//ambil number of content, tambah ke list display,
			return pageItems;
		}catch(Exception e){
			e.printStackTrace();
		}
		return pageItems;
	}
	/**
	 * Moves one page forward unless current_page is already max_page; for 25 records, page 1 gives
	 * 2 and page 2 stays 2.
	 */
	int getNextPage(){
		if(arr!=null){
			int max_page=(int) Math.ceil(1.0*arr.size()/number_of_content)-1;
			System.out.println("Get Next Page:"+arr.size()+" "+number_of_content+" "+max_page+" "+current_page);
			if(current_page<max_page)
				return current_page+1;
			else
				return current_page;
			
		}
		return 0;
	}
	/**
	 * Runs on AsyncLocalSN's background thread and returns a new list; the field arr is replaced
	 * only in onPostExecute, on the UI thread. Records belong to the first partner access of the
	 * login and are sorted with SNComparatorStatus.
	 */
	ArrayList<UploadSN> getLocalSN(){
		new ProfilUtils(getActivity());
		Login login=ProfilUtils.getLoginData();
		ArrayList<UploadSN> arr=(ArrayList<UploadSN>) UploadSN.find(UploadSN.class, "partner_id=?", login.partnerAccess.get(0).partner_id);
		Collections.sort(arr,new SNComparatorStatus());
		
		try{
			arrSynced=(ArrayList<UploadSN>) UploadSN.findWithQuery(UploadSN.class, "select * from upload_sn where (status = ? or status = ?  ) and partner_id=? order by sentat desc",UploadSN.STATUS_PROCESSED_FAILED,UploadSN.STATUS_SENT,login.partnerAccess.get(0).partner_id);
			System.out.println("Total ARR SYNC : "+arrSynced.size());
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		// Counts use the same partner as the list above and feed the filter popup labels.
		this.numberLocal=UploadSN.count(UploadSN.class,"status = ? and partner_id=?",new String[]{UploadSN.STATUS_LOCAL,login.partnerAccess.get(0).partner_id});
		this.numberSent=UploadSN.count(UploadSN.class,"status = ? and partner_id=?",new String[]{UploadSN.STATUS_SENT,login.partnerAccess.get(0).partner_id});
		this.numberFailed=UploadSN.count(UploadSN.class,"status = ? and partner_id=?",new String[]{UploadSN.STATUS_PROCESSED_FAILED,login.partnerAccess.get(0).partner_id});
		this.numberProcessed=UploadSN.count(UploadSN.class,"status = ? and partner_id=?",new String[]{UploadSN.STATUS_PROCESSED,login.partnerAccess.get(0).partner_id});
		
		return arr;
	}
	
	
	private class ListAdapter extends BaseAdapter{
		class MyHolder{
			ImageView imgStatus;
			TextView txtStatus, txtSNID,txtDate, txtInvoiceNumber,txtNotes;
			View row_number, row_number_2;
		}
		
		MyHolder holder;
		
		
		public int getCount() {
			// One extra row is reported while more pages exist; getView turns that position into
			// the loading footer.
			return isHaveMoreItem() ? arrDisplaySN.size()+1 : arrDisplaySN.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The footer is the row at arrDisplaySN.size(); producing it appends the next page and
			// notifies the adapter, which redraws the list with the new rows. It is not shown at
			// position 0.
			if(isHaveMoreItem() && position==arrDisplaySN.size() && position>0){
				convertView=mLoadingItem;
				System.out.println("has more content");
				addDisplaySN();
			}
			else{
				// A recycled view may be the footer, which carries no holder tag, so a fresh row
				// is inflated in that case too.
				if(convertView==null || convertView==mLoadingItem){
					System.out.println("Cell biasa");
					convertView=inflater.inflate(R.layout.odd_row_snid_status, null);
						
					holder=new MyHolder();
	
					
					holder.imgStatus = (ImageView) convertView.findViewById(R.id.img_status);
					holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
					holder.row_number = convertView.findViewById(R.id.row_number);
					holder.row_number_2 = convertView.findViewById(R.id.row_number_2);
					holder.txtDate = (TextView) convertView.findViewById(R.id.date);
					holder.txtSNID = (TextView) convertView.findViewById(R.id.snid);
					holder.txtInvoiceNumber = (TextView) convertView.findViewById(R.id.invoice_number);
					holder.txtNotes=(TextView) convertView.findViewById(R.id.notes);
					convertView.setTag(holder);
				}
				else{
					holder = (MyHolder) convertView.getTag();
				}
				// Even and odd positions alternate row colours and press effects.
				if (position % 2 == 0) {
					holder.row_number.setBackgroundColor(getResources().getColor(R.color.acer_row_gray));
					holder.row_number_2.setBackgroundResource(R.drawable.btn_effect_alto);
				} else {
					holder.row_number.setBackgroundColor(getResources().getColor(R.color.white));
					holder.row_number_2.setBackgroundResource(R.drawable.btn_effect_dark_grey_row);
				}
				
				holder.txtNotes.setVisibility(View.GONE);
				
				UploadSN data = arrDisplaySN.get(position);
				
				// The default tag holds the position only for unsent records, and the R.id.about
				// tag holds a type code 1 to 4 that the click listener below switches on.
				if (UploadSN.STATUS_LOCAL.equals(data.status)) {
					holder.imgStatus.setImageResource(R.drawable.ic_snid_red);
					holder.txtStatus.setVisibility(View.VISIBLE);
					holder.txtStatus.setTag(position);
					holder.txtStatus.setTag(R.id.about, 1);
				}
				else if (UploadSN.STATUS_SENT.equals(data.status)) {
					holder.imgStatus.setImageResource(R.drawable.ic_snid_orange);
					holder.txtStatus.setVisibility(View.GONE);
					holder.txtStatus.setTag(null);
					holder.txtStatus.setTag(R.id.about, 2);
				}
				else if (UploadSN.STATUS_PROCESSED.equals(data.status)) {
					holder.imgStatus.setImageResource(R.drawable.ic_snid_green);
					holder.txtStatus.setVisibility(View.GONE);
					holder.txtStatus.setTag(null);
					holder.txtStatus.setTag(R.id.about, 3);
					
					holder.txtNotes.setVisibility(View.GONE);
				}
				else if (UploadSN.STATUS_PROCESSED_FAILED.equals(data.status)) {
					holder.imgStatus.setImageResource(R.drawable.ic_snid_red_cross);
					holder.txtStatus.setVisibility(View.GONE);
					holder.txtStatus.setTag(null);
					holder.txtStatus.setTag(R.id.about, 4);
					try{
						if(!TextUtils.isEmpty(data.notes)){
							holder.txtNotes.setVisibility(View.VISIBLE);
							holder.txtNotes.setText(data.notes);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				
				// A click on the row is forwarded to the txt_status view found inside it, so its
				// listener handles both.
				holder.row_number_2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.findViewById(R.id.txt_status).performClick();
						
					}
				});
				
				
				// The serial is kept under the R.id.action_bar key for the toasts of types 2 to 4.
				holder.txtStatus.setTag(R.id.action_bar, data.serialNumber);
				holder.txtStatus.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int type=(Integer) v.getTag(R.id.about);
						String SN=(String) v.getTag(R.id.action_bar);
						switch(type){
						case 1:
							if(v.getTag()!=null){
								final int position=(Integer) v.getTag();
								final UploadSN record=arrDisplaySN.get(position);
								// A 201 reply marks the record sent with the current time and
								// saves it; any other reply leaves it unsent. An error text is
								// shown instead, and the list is refreshed in every case.
								Handler h= new Handler(){
				
									@Override
									public void handleMessage(Message msg) {
										if(msg.obj!=null){
											FormUtils.simpleOkDialog(getActivity(), (String)msg.obj);
										}
										else{
											switch(msg.what){
											case HttpStatus.SC_CREATED:
												record.status=UploadSN.STATUS_SENT;
												record.sent_at=System.currentTimeMillis();
												record.save();
												
												break;
											default:
												break;
											}
										}
										adapter.notifyDataSetChanged();		
									}
								};
								if(isNetworkAvailable()){
									
										// A single upload needs the record saved inside the window
										// and the last_bg time more than 30 seconds ago.
										if(record.saved_at>=min_date && record.saved_at<=max_date){
											if((System.currentTimeMillis()-pref.getPrefLong("com.galdador.score.apppreferences.last_bg")>30000)){
												doUploadSN(record, h);
											}
											
											else
												FormUtils.simpleOkDialog(getActivity(), "Proses sinkronisasi sedang berjalan di background");
										}
										else{
											FormUtils.simpleOkDialog(getActivity(), "Data anda lebih lama dari "+TimeUtils.timeStampToDDMMMYYY(""+min_date));
										}
									
								}
								else{
									FormUtils.simpleOkDialog(getActivity(), "Tidak Ada Koneksi / Paket Data, Sinkronisasi Tidak Dapat Dilakukan !");
								}
							}
							break;
						case 2:
							FormUtils.simpleToast(getActivity(), "SN/SNID ("+SN+") sudah terkirim dan sekarang menunggu konfirmasi.");
							break;
						case 3:
							FormUtils.simpleToast(getActivity(), "SN/SNID ("+SN+") sukses.");
							break;
						case 4:
							FormUtils.simpleToast(getActivity(), "SN/SNID ("+SN+") tidak valid.");
							break;
						}
					}
				});
				
				holder.txtDate.setText(TimeUtils.timeStampToDDMMMYYY(""+data.saved_at));
				holder.txtInvoiceNumber.setText(data.invoiceNumber);
				holder.txtSNID.setText(data.serialNumber);
				System.out.println(data.serialNumber+"");
			}
			
			return convertView;
		}

	}
	
	/**
	 * Example with a cut-off day of 20: on 25 March the window is 1 March 00:00:00 to 31 March
	 * 23:59:59, found by moving to the next month, setting day 1 and stepping back a day. On 10
	 * March it is 1 February 00:00:00 to 20 March 23:59:59. Milliseconds are not reset, and
	 * because Calendar is lenient a cut-off past the month's last day rolls into the next month.
	 */
	void initDateRange(){
		Calendar now=Calendar.getInstance();
		int CUT_DATE=Integer.parseInt(pref.getPref("com.galdador.score.apppreferences.CUT_OFF"));
		if(now.get(Calendar.DATE)>CUT_DATE){
			Calendar cal_min=Calendar.getInstance();
			cal_min.set(Calendar.DATE, 1);
			cal_min.set(Calendar.HOUR_OF_DAY, 0);
			cal_min.set(Calendar.MINUTE, 0);
			cal_min.set(Calendar.SECOND, 0);
			Calendar cal_max=Calendar.getInstance();
			cal_max.add(Calendar.MONTH, 1);
			cal_max.set(Calendar.DATE, 1);
			cal_max.add(Calendar.DATE, -1);
			cal_max.set(Calendar.HOUR_OF_DAY,23);
			cal_max.set(Calendar.MINUTE, 59);
			cal_max.set(Calendar.SECOND, 59);
			
			min_date=cal_min.getTimeInMillis();
			max_date=cal_max.getTimeInMillis();
		}else{
			Calendar cal_max=Calendar.getInstance();
			cal_max.set(Calendar.DATE,CUT_DATE);
			cal_max.set(Calendar.HOUR_OF_DAY, 23);
			cal_max.set(Calendar.MINUTE, 59);
			cal_max.set(Calendar.SECOND,59);
			Calendar cal_min=Calendar.getInstance();
			cal_min.add(Calendar.MONTH, -1);
			cal_min.set(Calendar.DATE, 1);
			cal_min.set(Calendar.HOUR_OF_DAY,0);
			cal_min.set(Calendar.MINUTE, 0);
			cal_min.set(Calendar.SECOND, 0);
			
			min_date=cal_min.getTimeInMillis();
			max_date=cal_max.getTimeInMillis();
		}
		Tracer.d(min_date+" - "+max_date);
	}
	
	/**
	 * Joins up to the first 100 valid serials of arrSynced with a trailing comma; getSNStatus uses
	 * the result only to check that it is non-empty.
	 */
	String getArrSynced(){
		String serials="";
		if(arrSynced!=null){
			for(int i=0;i<100 && i<arrSynced.size(); i++){
				UploadSN sn=arrSynced.get(i);
				if(isValidSN(sn.serialNumber)){
					serials+=sn.serialNumber+",";
				}
			}
		}
		return serials;
	}
	
	/**
	 * Sends the valid in-window serials of the current page as SNID, and only when getArrSynced is
	 * non-empty. The handler is bound to the main looper; a 200 reply with no error message and
	 * some entries is applied by AsyncUpdateSNStatus, while failures are ignored.
	 */
	void getSNStatus(){
		new ProfilUtils(getActivity());
		Login lg=ProfilUtils.getLoginData();
		RequestParams params=new RequestParams();
		params.add("token", lg.token);
		params.add("partnerId", lg.partnerAccess.get(0).partner_id);
		params.add("SNID", this.getStrSNinRange(getSNinRange(current_page)));
		if(!TextUtils.isEmpty(getArrSynced())){
			ScoreRestClient.get("GetSNStatus", params, new AsyncHttpResponseHandler(Looper.getMainLooper()){
	
				@Override
				public void onStart() {
					super.onStart();
					isLoadingMore=true;
				}
	
				@Override
				public void onFinish() {
					super.onFinish();
					isLoadingMore=false;
				}
	
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					isLoadingMore=false;
					if(statusCode==HttpStatus.SC_OK){
						try{
							
							ParserSNStatus parser=new ParserSNStatus(new String(responseBody));
							
							if(TextUtils.isEmpty(parser.wrapper.errorMessage) && parser.getData().size()>0){
								new AsyncUpdateSNStatus().execute(parser.getData());
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}
			});
		}
	}
	
	/**
	 * Joins up to 100 serials that lie inside the window and pass isValidSN, for example "A1,B2,"
	 * with a trailing comma.
	 */
	private String getStrSNinRange(ArrayList<UploadSN> arr_sn) {
		String serials="";
		if(arr_sn!=null){
			for(int i=0;i<100 && i<arr_sn.size();i++){
				UploadSN sn=arr_sn.get(i);
				if(sn.saved_at>=min_date && sn.saved_at<=max_date && isValidSN(sn.serialNumber))
					serials+=sn.serialNumber+",";
			}
		}
		return serials;
	}
	/**
	 * Matches each server entry to displayed records by case-insensitive serial. NotValid or
	 * Deleted mark a record failed, and Valid or Approved mark it processed, raising notification
	 * 4 or 3 only when the status actually changes. Other server statuses leave the record as it
	 * was.
	 */
	protected void updateSNStatus(ArrayList<SNStatus> data) {
		try{
			if(data!=null){
				for (SNStatus status: data) {
					// A copy, as scrolling may add a page to the list meanwhile.
					for(UploadSN sn:new ArrayList<UploadSN>(arrDisplaySN)){
						if(sn.serialNumber.toLowerCase().equals(status.serial_number.toLowerCase())){
							if("NotValid".equals(status.status) || "Deleted".equals(status.status)){
								if(!sn.status.equals(UploadSN.STATUS_PROCESSED_FAILED)){
									NotificationUtils.makeNotif(getActivity(),4, sn.serialNumber);
								}
								sn.status=UploadSN.STATUS_PROCESSED_FAILED;
								
								// Server notes replace the stored ones only when non-empty, so an
								// earlier note survives a reply without one.
								if(!TextUtils.isEmpty(status.notes)){
									sn.notes=status.notes;
									System.out.println("TMP"+sn.serialNumber+sn.notes);
								}
								
	
							}
							
							else if("Valid".equals(status.status) || "Approved".equals(status.status)){
								if(!sn.status.equals(UploadSN.STATUS_PROCESSED)){
									NotificationUtils.makeNotif(getActivity(),3, sn.serialNumber);
								}
								sn.status=UploadSN.STATUS_PROCESSED;
								System.out.println("Sukses"+sn.serialNumber+sn.notes);
							}
						}
						
						// Every displayed record is saved for each server entry, whether it
						// matched or not.
						sn.save();
					}	
				}
			}
		}catch(Exception e){
			
		}
		
	}
}
