// Stand-in for ChooserType of the image chooser library (com.kbeanie.imagechooser.api), which no
// registry serves: the two request codes the app uses.
package com.kbeanie.imagechooser.api;

public class ChooserType {

	public static final int REQUEST_PICK_PICTURE = 291;
	public static final int REQUEST_CAPTURE_PICTURE = 294;
}
