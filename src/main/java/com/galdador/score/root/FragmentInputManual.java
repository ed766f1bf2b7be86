/*
 * Shows a form for entering one product serial number with an invoice number, an invoice date and
 * a product photo, and saves it locally before starting an upload. The serial comes either from a
 * scan result passed to the constructor, which locks the field, or from typing. Submit runs
 * isValid, then AsyncSave stores a local UploadSN record only when none with that serial exists,
 * bumps a partner counter, copies the photos and, back on the main thread, starts the upload and
 * shows the status dialog. Buttons in that dialog come back through onClick to resync, rescan,
 * check status or go home. Photos come from ImageChooserManager, and its type and path are kept in
 * instance state so a capture can finish after recreation.
 */
package com.galdador.score.root;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galdador.score.POJO.Login;
import com.galdador.score.POJO.UploadSN;
import com.galdador.score.R;
import com.galdador.score.cek_snid.FragmentCekSNID;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.yk.common.BaseFragment;
import com.yk.common.Config;
import com.yk.common.FormUtils;
import com.yk.common.OnFragmentChangeListener;
import com.yk.common.ProfilUtils;
import com.yk.common.TimeUtils;
import com.yk.common.Tracer;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpStatus;

import yk.common.android.lib.zxing.integrator.IntentIntegrator;
import yk.common.android.lib.zxing.integrator.IntentResult;

/**
 * One onClick serves both the form buttons and the buttons of the status dialog, and the chooser
 * callbacks land in onImageChosen and onError.
 */
public class FragmentInputManual extends BaseFragment implements Config,
		OnClickListener, ImageChooserListener {

	/**
	 * TYPE is "Scan" or "Manual"; it picks the action bar title and becomes the record's
	 * inputType. f_snid_number first holds the scanned value, then isValid overwrites it with the
	 * field text.
	 */
	String TYPE = "Manual", f_snid_number;
	private Uri mImageCaptureUri;
	OnFragmentChangeListener listener;
	private Bitmap photo;
	protected String MF_IMG_PROFILE = "";
	protected ImageView generalImgProfile;
	private AlertDialog photoDialog;

	private int chooserType;
	private ImageChooserManager imageChooserManager;
	EditText eSNIDNumber;
	EditText eInvoiceNumber;
	ImageView photoProduct;
	Dialog dialogStatus, dialogContohPhoto;
	TextView txtDate;
	ProgressDialog uploadDialog;

	/**
	 * Invoice date in epoch milliseconds; it is set to the current time in onCreate and replaced
	 * only by the date picker.
	 */
	public Long f_date;

	String f_invoice_number;
	private String filePath;
	private ProgressBar pbar;
	/**
	 * The chosen image file; it stays null until onImageChosen runs, and isValid refuses to submit
	 * while it is null.
	 */
	File filePhotoProduct;

	/**
	 * Used after a rescan: keeps the trimmed scanned text and the raw barcode bytes, which
	 * AsyncSave later writes as the barcode photo.
	 */
	public FragmentInputManual(IntentResult result) {
		super();

		f_snid_number = result.getContents().trim();
		barcode = result.getBarcode();
		if (result != null) {
			this.TYPE = "Scan";
		} else {
			this.TYPE = "Manual";
		}
	}

	/**
	 * Used for manual entry and for recreation; TYPE stays "Manual" and the serial stays null, so
	 * the field starts empty and editable.
	 */
	public FragmentInputManual() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_input_manual, null);
		// These three buttons reach onClick; the dialog buttons get their listener in
		// showDialogStatus.
		v.findViewById(R.id.btn_submit).setOnClickListener(this);
		v.findViewById(R.id.add_photo).setOnClickListener(this);
		v.findViewById(R.id.example_photo).setOnClickListener(this);
		photoProduct = (ImageView) v.findViewById(R.id.photo_product);
		eInvoiceNumber = (EditText) v.findViewById(R.id.invoice_number);
		eSNIDNumber = (EditText) v.findViewById(R.id.sn_number);
		txtDate = (TextView) v.findViewById(R.id.date);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onActivityCreated, so f_date is already set when it is formatted
		// there.
		f_date = System.currentTimeMillis();
	}

	/**
	 * Restores the chooser type and media path before the super call, so reinitializeImageChooser
	 * can rebuild the manager after the process was recreated during capture, and a scanned
	 * entry's type, serial number and barcode, so the title and the locked field stay.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("chooser_type")) {
				chooserType = savedInstanceState
						.getInt("chooser_type");
			}

			if (savedInstanceState.containsKey("media_path")) {
				filePath = savedInstanceState.getString("media_path");
			}
			// The scanned entry, which the empty constructor used on recreation does not carry.
			TYPE = savedInstanceState.getString("type", TYPE);
			f_snid_number = savedInstanceState.getString("snid_number");
			barcode = savedInstanceState.getByteArray("barcode");
		}
		super.onActivityCreated(savedInstanceState);

		// A non-empty serial (a scanned one) is shown and locked; otherwise the field is cleared
		// and left editable.
		if (FormUtils.isValidTextField(f_snid_number)) {
			eSNIDNumber.setText(f_snid_number);
			eSNIDNumber.setEnabled(false);
		} else {
			eSNIDNumber.setText("");
			eSNIDNumber.setEnabled(true);
		}

		// TimeUtils takes the timestamp as a string, hence the concatenation with an empty string.
		txtDate.setText(TimeUtils.timeStampToDDMMYY("" + f_date));
		txtDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Calendar calendar = Calendar.getInstance();
				DatePickerDialog dialog = new DatePickerDialog(getActivity(),
						new OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								Calendar cal = Calendar.getInstance();
								// Only year, month and day are replaced, so the time of day stays
								// as it was; monthOfYear is zero-based, as Calendar expects.
								cal.set(year, monthOfYear, dayOfMonth);
								f_date = cal.getTimeInMillis();
								txtDate.setText(TimeUtils.timeStampToDDMMYY(""
										+ f_date));
							}
						}, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DATE));
				dialog.show();
			}
		});

		// setOnClickListener makes the view clickable, so these calls must come after it; as
		// written, taps don't open the picker and the date stays at the creation time.
		txtDate.setClickable(false);
		txtDate.setEnabled(false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Navigation and the action bar both go through this listener, so any host activity must
		// implement OnFragmentChangeListener.
		if (activity instanceof OnFragmentChangeListener) {
			listener = (OnFragmentChangeListener) activity;
		} else {
			// Otherwise, throw an exception
			throw new ClassCastException(activity.toString()
					+ " must implemenet OnFragmentChange");
		}

	}

	@Override
	public void setActionBar() {
		View v = inflater.inflate(R.layout.header, null);
		// The header's menu icon is reused as a back button and given the back id.
		ImageView back = (ImageView) v.findViewById(R.id.menu);
		back.setImageResource(R.drawable.btn_effect_back);
		back.setId(R.id.back);
		TextView title = (TextView) v.findViewById(R.id.page_title);
		// Manual entries get the "INPUT Manual" title; scanned ones switch to "INPUT Data".
		title.setText(FormUtils.getTitle("INPUT Manual"));
		if ("Scan".equals(TYPE)) {
			title.setText(FormUtils.getTitle("INPUT Data"));
		}
		listener.setActionBar(v);

	}

	@Override
	public void onClick(View v) {
		// resync, rescan, cek_status and home exist only in the view built by showDialogStatus, so
		// dialogStatus is set whenever these cases run.
		switch (v.getId()) {

		case R.id.resync:
			dialogStatus.dismiss();
			submitToServer();
			break;

		case R.id.rescan:
			dialogStatus.dismiss();
			try {
				// The scan result comes back to onActivityResult under
				// IntentIntegrator.REQUEST_CODE; a failure to launch is only printed.
				IntentIntegrator.initiateScan(getActivity(), R.layout.capture,
						R.id.viewfinder_view, R.id.preview_view, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.cek_status:
			dialogStatus.dismiss();
			listener.doFragmentChange(new FragmentCekSNID(), false,
					"SCORE Mobile");
			break;

		case R.id.home:
			dialogStatus.dismiss();
			listener.doFragmentChange(new FragmentHome(), false,
					"SCORE Mobile");
			break;

		case R.id.add_photo:
			takePicture();
			break;
		case R.id.example_photo:
			showDialogContohPhoto();
			break;

		case R.id.btn_submit:
			try {
				// isValid shows its own message on failure; any exception here is only printed.
				if (isValid()) {
					new AsyncSave().execute();
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			break;

		default:
			break;
		}
	}

	private void showDialogContohPhoto() {
		View v = inflater.inflate(R.layout.dialog_view_photo, null);
		v.findViewById(R.id.btnNext).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogContohPhoto.dismiss();
					}
				});
		// A new full-screen dialog with no title is built each time; its Next button closes it.
		dialogContohPhoto = new Dialog(getActivity(), R.style.PauseDialog);
		// requestFeature must come before setContentView, which adds the content.
		dialogContohPhoto.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialogContohPhoto.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		dialogContohPhoto.setContentView(v);
		dialogContohPhoto.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialogContohPhoto.show();
	}

	UploadSN uploadedSN;

	void submitToServer() {
		// A string in msg.obj is shown as a message; otherwise HTTP 201 Created shows the success
		// dialog and any other code shows the failure dialog with resync.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null) {
					FormUtils.simpleOkDialog(getActivity(), ((String) msg.obj));
				} else {
					switch (msg.what) {
					case HttpStatus.SC_CREATED:
						showDialogStatus(true);
						break;

					default:
						showDialogStatus(false);
						break;
					}
				}
			}
		};

		loadingDialog.hide();
		// Resends the record stored by the last AsyncSave; the field keeps its default null until
		// a save happens in this instance.
		doUploadSN(uploadedSN, handler);
	}

	private boolean isValid() {
		// Checks run in order: invoice number, photo, non-empty serial, then isValidSN, and only
		// the first failure is reported. The serial is trimmed and all spaces are removed, so " AB
		// 12 34 " becomes "AB1234".
		f_invoice_number = eInvoiceNumber.getText().toString();
		f_snid_number = eSNIDNumber.getText().toString().trim()
				.replace(" ", "");

		if (FormUtils.isValidTextFieldWithErrorMsg(f_invoice_number,
				"invoice number", getActivity())) {

			if (filePhotoProduct == null) {
				FormUtils.simpleToast(getActivity(),
						"Photo product tidak ada");
			} else if (FormUtils.isValidTextFieldWithErrorMsg(f_snid_number,
					"SNID number", getActivity())) {
				if(isValidSN(f_snid_number)){
					return true;
				}else{
					FormUtils.simpleToast(getActivity(),
							"Format SN tidak valid: "+f_snid_number);
				}
			}
		}

		return false;
	}

	void showDialogStatus(boolean isSuccess) {

		// Builds a new status view each time and replaces any dialog already showing.
		View v = inflater.inflate(R.layout.dialog_cek_snid, null);
		final View home = v.findViewById(R.id.home);
		v.findViewById(R.id.home).setOnClickListener(this);
		v.findViewById(R.id.cek_status).setOnClickListener(this);
		v.findViewById(R.id.rescan).setOnClickListener(this);
		ImageView ivLoader = (ImageView) v.findViewById(R.id.sprite_uploading);
		// The sprite's drawable must be an AnimationDrawable, or this cast throws.
		AnimationDrawable frameAnimation = (AnimationDrawable) ivLoader
				.getDrawable();
		frameAnimation.start();

		View resync = v.findViewById(R.id.resync);

		ViewSwitcher switcherStatus = (ViewSwitcher) v
				.findViewById(R.id.switcher_status);

		if (isSuccess) {
			// Child 1 is the success view and child 0 the failure view; only failure shows the
			// resync button.
			switcherStatus.setDisplayedChild(1);
			resync.setVisibility(View.GONE);
		} else {
			switcherStatus.setDisplayedChild(0);
			resync.setOnClickListener(this);
			resync.setVisibility(View.VISIBLE);
		}

		resync.setOnClickListener(this);

		if (dialogStatus != null) {
			dialogStatus.dismiss();
		}
		dialogStatus = new Dialog(getActivity(), R.style.PauseDialog);
		dialogStatus.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialogStatus.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		dialogStatus.setContentView(v);
		dialogStatus.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Cancelling, for example with Back, acts like pressing home, so the user leaves this
		// form.
		dialogStatus.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				home.performClick();
			}
		});
		dialogStatus.show();
	}

	@Override
	public void onStop() {
		super.onStop();
		// dialogStatus is null until the first status dialog, so the exception is swallowed.
		try {
			dialogStatus.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void onImageChosen(final ChosenImage image) {
		// The UI is touched only inside runOnUiThread; this also hides the loading dialog shown by
		// takePicture or chooseImage.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Tracer.d("ImageChoosen");
				if (image != null) {
					photoProduct.setVisibility(View.VISIBLE);
					// The small thumbnail, not the full image, is the file later copied by
					// AsyncSave as the product photo.
					filePhotoProduct = new File(image.getFileThumbnailSmall());

					photoProduct.setImageURI((Uri.parse(filePhotoProduct
							.toString())));
				}
				loadingDialog.hide();
			}
		});
	}

	@Override
	public void onError(final String reason) {
		// Like onImageChosen, this may be called off the main thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingDialog.hide();
				FormUtils.simpleToast(getActivity(), reason);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Tracer.d("Result" + resultCode);
		// Successful pick or capture results go to the chooser manager, which is rebuilt first if
		// the process was recreated and the field is null.
		if (resultCode == Activity.RESULT_OK
				&& ((requestCode == ChooserType.REQUEST_PICK_PICTURE)
				|| (requestCode == ChooserType.REQUEST_CAPTURE_PICTURE))) {
			if (imageChooserManager == null) {
				reinitializeImageChooser();
			}
			imageChooserManager.submit(requestCode, intent);
		} else {
			// Every other result, including a cancelled capture, hides the loading dialog.
			loadingDialog.hide();
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == IntentIntegrator.REQUEST_CODE) {
					IntentResult scanResult = IntentIntegrator
							.parseActivityResult(requestCode, resultCode,
									intent);
					if (scanResult != null) {
						String result = scanResult.getContents();
						Tracer.d(result);

						if (result != null) {
							// A successful scan replaces this form with a new one carrying the
							// scanned serial.
							FragmentInputManual fragment = new FragmentInputManual(
									scanResult);

							listener.doFragmentChange(fragment, false,
									"Input manual");
						}
					}
				}
			} else if ((resultCode == 666) || (resultCode == Activity.RESULT_CANCELED)) {
				if (requestCode == IntentIntegrator.REQUEST_CODE) {
					listener.doFragmentChange(new FragmentHome(), false,
							"Input manual");
				}

			}
		}

	}

	void reset() {
	}

	private void reinitializeImageChooser() {
		// Uses the saved chooserType and filePath so that submit can find the file captured before
		// recreation.
		imageChooserManager = new ImageChooserManager(this, chooserType,
				".ACER_SCORE/.c204130f22ce505c965dda6f2d71f912", true);
		imageChooserManager.setImageChooserListener(this);
		imageChooserManager.reinitialize(filePath);
	}

	/**
	 * Offers only the camera option, which leads to takePicture.
	 */
	protected void createPhotoDialog() {

		// custom item
		String[] items = new String[1];

		items[0] = "Ambil dari kamera";

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.select_dialog_item, items);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Pilih Gambar");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				if (item == 0) {
					takePicture();
				}
			}
		});

		final AlertDialog dialog = builder.create();
		photoDialog = dialog;

		dialog.show();
	}

	private void chooseImage() {
		// Same flow as takePicture, but picks an existing image; filePath is saved in
		// onSaveInstanceState the same way.
		chooserType = ChooserType.REQUEST_PICK_PICTURE;
		imageChooserManager = new ImageChooserManager(this, chooserType,
				".ACER_SCORE/.c204130f22ce505c965dda6f2d71f912", true);
		imageChooserManager.setImageChooserListener(this);
		try {
			loadingDialog.show();
			filePath = imageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooser type REQUEST_CAPTURE_PICTURE is used for camera capture and REQUEST_PICK_PICTURE for
	 * picking an image. The returned path is kept so it can be saved across recreation.
	 */
	private void takePicture() {
		chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
		imageChooserManager = new ImageChooserManager(this, chooserType,
				".ACER_SCORE/.c204130f22ce505c965dda6f2d71f912", true);
		imageChooserManager.setImageChooserListener(this);
		try {
			// Shown before choose(); onImageChosen, onError or onActivityResult hides it again.
			loadingDialog.show();
			filePath = imageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The scan keys are written only for scans; a manual entry restores with a null serial and
		// null barcode, which keeps the field editable.
		outState.putInt("chooser_type", chooserType);
		outState.putString("media_path", filePath);
		if ("Scan".equals(TYPE)) {
			outState.putString("type", TYPE);
			outState.putString("snid_number", f_snid_number);
			outState.putByteArray("barcode", barcode);
		}
		super.onSaveInstanceState(outState);
	}

	byte[] barcode;

	/**
	 * Counts a saved entry for the selected shop's partner; BackgroundService sends the count with
	 * SaveSNCounter and then resets it.
	 */
	void saveCounter() {
		Login login = ProfilUtils.getLoginData();
		// The key is "counter" plus the partner id of the selected shop, for example "counter7"
		// for partner 7.
		String key = "counter" + login.partnerAccess.get(pref.getPrefInt("com.galdador.score.apppreferences.SELECTED_SHOP")).partner_id;
		pref.savePref(key, pref.getPrefInt(key) + 1);
	}

	/**
	 * Runs the duplicate check and the local save off the main thread; the loading dialog covers
	 * the whole task.
	 */
	class AsyncSave extends AsyncTask<String, String, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			ProfilUtils profilUtils = new ProfilUtils(getActivity());
			Login login = ProfilUtils.getLoginData();

			boolean result = false;

			// Looks up stored records by serial; if any exist, nothing is saved and the result
			// stays false.
			List<UploadSN> listUploadSN = UploadSN.find(UploadSN.class,
					"serial_number=?", "" + f_snid_number);

			if (listUploadSN.size() <= 0) {

				uploadedSN = new UploadSN();
				uploadedSN.inputType = TYPE;
				// The record takes the partner of the first partner access entry.
				uploadedSN.partnerId = login.partnerAccess.get(0).partner_id;
				uploadedSN.serialNumber = f_snid_number;
				uploadedSN.invoiceDate = f_date;
				uploadedSN.invoiceNumber = f_invoice_number;
				uploadedSN.inputType = TYPE;
				uploadedSN.status = UploadSN.STATUS_LOCAL;
				uploadedSN.saved_at = System.currentTimeMillis();
				uploadedSN.save();

				saveCounter();

				result = true;

				// Photo names take the form yyyymmdd_serial_partner, for example
				// <yyyymmdd>_AB1234_7_photo_product.jpg for serial AB1234 and partner 7.
				String fileName = TimeUtils.timeStampToYYYYMMDD(""
						+ uploadedSN.invoiceDate)
						+ "_"
						+ uploadedSN.serialNumber
						+ "_"
						+ uploadedSN.partnerId;

				FormUtils.savePhoto(filePhotoProduct, fileName
						+ "_photo_product.jpg");

				// barcode is null for entries typed in by hand.
				FormUtils.savePhoto(barcode, fileName + "_photo_barcode.jpg");
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// This handler only shows message strings; status codes are not used here, unlike
			// submitToServer.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.obj != null) {
						FormUtils
								.simpleOkDialog(getActivity(), ((String) msg.obj));
					}
				}
			};
			loadingDialog.hide();

			if (result) {
				// The success dialog appears as soon as the upload starts, because the record is
				// already saved locally.
				doUploadSN(uploadedSN, handler, false);
				showDialogStatus(true);
			} else {
				// Reached when a record with this serial was already stored.
				FormUtils.simpleToast(
						getActivity(),
						"Produk sudah pernah discan. Periksa status produk anda di Cek Status");
			}
		}
	}
}
