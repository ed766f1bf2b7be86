/*
 * Shared UI helpers for toasts, dialogs, required-field checks and bold-first-word header titles,
 * plus photo helpers that keep files in one folder on external storage, and a rupiah formatter.
 * savePhoto prints I/O failures instead of throwing, and convertFileToByteArray turns them into an
 * empty array.
 */
package com.yk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class FormUtils {

	public static void simpleToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void simpleOkDialog(Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("OK", null).show();
	}

	public static void simpleNotifDialog(Activity activity, String msg) {
		new AlertDialog.Builder(activity).setTitle("Pemberitahuan").setMessage(msg)
				.setPositiveButton("OK", null).show();
	}

	/**
	 * Asks to retry; "Coba lagi" sends what=1 to the handler.
	 */
	public static void showNetworkErrorDialog(Context context, final Handler handler) {
		new AlertDialog.Builder(context).setMessage("Gagal terhubung ke server. Periksa koneksi internet Anda.")
				.setPositiveButton("Coba lagi", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog only sends the message; the handler decides what retrying
						// does, and "Batal" sends nothing.
						handler.sendEmptyMessage(1);
					}
				}).setNegativeButton("Batal", null).show();
	}

	/**
	 * The header title with its first word in bold, e.g. "CEK Status".
	 */
	public static CharSequence getTitle(String title) {
		SpannableString s = new SpannableString(title);
		int end = title.indexOf(' ');
		// The span ends at the first space, or covers the whole title when there is none; e.g.
		// "CEK Status" has its space at 3, so characters 0 to 2 are bold.
		s.setSpan(new StyleSpan(Typeface.BOLD), 0, end < 0 ? title.length() : end, 0);
		return s;
	}

	public static boolean isValidTextField(String value) {
		// Text of only whitespace counts as empty.
		return value != null && value.trim().length() > 0;
	}

	public static boolean isValidTextFieldWithErrorMsg(String value, String fieldName, Context context) {
		if (isValidTextField(value))
			return true;
		simpleToast(context, "Harap isi " + fieldName);
		return false;
	}

	/**
	 * A file of the app's photo folder.
	 */
	public static File getFile(String name) {
		return new File(new File(Environment.getExternalStorageDirectory(), ".ACER_SCORE"), name);
	}

	public static void savePhoto(File photo, String name) {
		try {
			// The folder is made first, because copying or writing into a missing folder fails.
			getFile(name).getParentFile().mkdirs();
			// REPLACE_EXISTING lets a new photo overwrite an older one of the same name.
			Files.copy(photo.toPath(), getFile(name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nothing is written for null (a manual entry has no barcode photo).
	 */
	public static void savePhoto(byte[] photo, String name) {
		if (photo == null)
			return;
		try {
			getFile(name).getParentFile().mkdirs();
			Files.write(getFile(name).toPath(), photo);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty array when the file cannot be read (a manual entry has no barcode photo).
	 */
	public static byte[] convertFileToByteArray(File file, Context context) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return new byte[0];
		}
	}

	/**
	 * e.g. "1500000" gives "Rp 1.500.000".
	 */
	public static String getIDRString(String amount) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setGroupingSeparator('.');
		symbols.setDecimalSeparator(',');
		// parseDouble throws NumberFormatException on text that is not a number, and "#,##0"
		// rounds away any fraction; e.g. "1234.6" gives "Rp 1.235".
		return "Rp " + new DecimalFormat("#,##0", symbols).format(Double.parseDouble(amount));
	}
}
