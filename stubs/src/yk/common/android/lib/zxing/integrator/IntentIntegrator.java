// Stand-in for IntentIntegrator of the zxing-based scanner library (yk.common.android.lib.zxing), which
// no registry serves: starts CaptureActivity and reads its result.
package yk.common.android.lib.zxing.integrator;

import android.app.Activity;
import android.content.Intent;

import yk.common.android.lib.zxing.CaptureActivity;

/**
 * Starts CaptureActivity with only the layout id and turns its result into an IntentResult, or
 * null for another request code.
 */
public class IntentIntegrator {

	public static final int REQUEST_CODE = 0x0000c0de;

	public static void initiateScan(Activity activity, int layoutId, int viewfinderId, int previewId,
			boolean flag) {
		Intent intent = new Intent(activity, CaptureActivity.class);
		intent.putExtra(CaptureActivity.EXTRA_LAYOUT, layoutId);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode != REQUEST_CODE){
			return null;
		}
		if(resultCode == Activity.RESULT_OK && intent != null){
			return new IntentResult(intent.getStringExtra("SCAN_RESULT"),
					intent.getByteArrayExtra("SCAN_RESULT_BYTES"));
		}
		return new IntentResult(null, null);
	}
}
