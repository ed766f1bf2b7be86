// Stand-in for ImageChooserManager of the image chooser library (com.kbeanie.imagechooser.api), which no
// registry serves. The camera is a device: choose() asks it for a capture into a new file under
// folderName on the external storage; submit() makes a small thumbnail of that file beside it and hands
// it to the listener (on the calling thread).
package com.kbeanie.imagechooser.api;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;

public class ImageChooserManager {

	private Fragment fragment;
	private int type;
	private String folderName;
	private String filePath;
	private ImageChooserListener listener;

	public ImageChooserManager(Fragment fragment, int type, String folderName, boolean shouldCreateThumbnails) {
		this.fragment = fragment;
		this.type = type;
		this.folderName = folderName;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	public String choose() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), folderName);
		dir.mkdirs();
		filePath = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
		// Always asks for a capture, even for REQUEST_PICK_PICTURE, for which the library opens
		// the gallery.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
		fragment.startActivityForResult(intent, type);
		return filePath;
	}

	public void reinitialize(String path) {
		filePath = path;
	}

	/**
	 * Calls the listener on this thread; the library processes the image and calls back on a
	 * background thread.
	 */
	public void submit(int requestCode, Intent data) {
		File file = new File("" + filePath);
		Bitmap bitmap = file.length() > 0 ? BitmapFactory.decodeFile(filePath) : null;
		if(bitmap == null){
			listener.onError("Gambar tidak ditemukan");
			return;
		}
		try {
			Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 4),
					Math.max(1, bitmap.getHeight() / 4), true);
			File thumb = new File(file.getParentFile(), "thumbnail_small_" + file.getName());
			FileOutputStream out = new FileOutputStream(thumb);
			small.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			ChosenImage image = new ChosenImage();
			image.fileThumbnailSmall = thumb.getAbsolutePath();
			listener.onImageChosen(image);
		} catch (Exception e) {
			listener.onError(e.toString());
		}
	}
}
