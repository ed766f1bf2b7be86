// Stand-in for ChosenImage of the image chooser library (com.kbeanie.imagechooser.api), which no
// registry serves: the path of the small thumbnail made from the captured photo.
package com.kbeanie.imagechooser.api;

public class ChosenImage {

	String fileThumbnailSmall;

	public String getFileThumbnailSmall() {
		return fileThumbnailSmall;
	}
}
