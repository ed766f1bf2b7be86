// Stand-in for IntentResult of the zxing-based scanner library (yk.common.android.lib.zxing), which no
// registry serves: the scanned text and the barcode image bytes.
package yk.common.android.lib.zxing.integrator;

public class IntentResult {

	private final String contents;
	private final byte[] barcode;

	IntentResult(String contents, byte[] barcode) {
		this.contents = contents;
		this.barcode = barcode;
	}

	public String getContents() {
		return contents;
	}

	public byte[] getBarcode() {
		return barcode;
	}
}
