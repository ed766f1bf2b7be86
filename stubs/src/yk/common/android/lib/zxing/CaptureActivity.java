// Stand-in for the capture screen of the zxing-based scanner library (yk.common.android.lib.zxing), which
// no registry serves. The camera is a device: this screen shows the given layout and returns at once,
// RESULT_OK with the scan handed to it in its extras (SCAN_RESULT text, SCAN_RESULT_BYTES barcode image),
// RESULT_CANCELED otherwise.
package yk.common.android.lib.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	public static final String EXTRA_LAYOUT = "layout";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getIntent().getIntExtra(EXTRA_LAYOUT, 0));
		String contents = getIntent().getStringExtra("SCAN_RESULT");
		if(contents != null){
			Intent data = new Intent();
			data.putExtra("SCAN_RESULT", contents);
			data.putExtra("SCAN_RESULT_BYTES", getIntent().getByteArrayExtra("SCAN_RESULT_BYTES"));
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
