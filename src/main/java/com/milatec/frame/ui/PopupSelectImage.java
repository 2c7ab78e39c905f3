/*
 * Shows a column of three buttons built in code, with no layout resource, and turns a click into
 * one request for a result: the camera, the gallery, or leaving at once. The answer arrives in
 * onActivityResult, which writes the picture to a new file under getCacheDir() and finishes the
 * activity in every case, with RESULT_CANCELED whenever no file was made.
 */
package com.milatec.frame.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a photo from the camera or the gallery. The result is RESULT_OK with a temporary copy of
 * the image in the cache folder as the Serializable extra "file"; the caller deletes it.
 */
public class PopupSelectImage extends Activity implements View.OnClickListener {

	/**
	 * Request codes that let onActivityResult tell which outside app answered; any other code
	 * copies nothing.
	 */
	private static final int CAMERA = 1;
	private static final int GALLERY = 2;

	private Button btn_camera, btn_gallery, btn_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		btn_camera = addButton(layout, "拍照");
		btn_gallery = addButton(layout, "从相册选择");
		btn_cancel = addButton(layout, "取消");
		setContentView(layout);
	}

	private Button addButton(LinearLayout layout, String text) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(this);
		layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v == btn_camera) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
		} else if (v == btn_gallery) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, GALLERY);
		} else {
			// The only other view with this listener is the cancel button, which ends with no
			// extra.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		File file = null;
		// A cancelled pick or an empty reply skips both branches, so file stays null and the
		// result is RESULT_CANCELED.
		if (resultCode == RESULT_OK && data != null) {
			try {
				if (requestCode == CAMERA && data.getExtras() != null
						&& data.getExtras().get("data") instanceof Bitmap) {
					// Without EXTRA_OUTPUT the camera answers with the picture in "data".
					file = File.createTempFile("image", ".jpg", getCacheDir());
					OutputStream out = new FileOutputStream(file);
					((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				} else if (requestCode == GALLERY && data.getData() != null) {
					// The content Uri is copied byte for byte, so the file keeps the source's own
					// format even though it is named .jpg.
					InputStream in = getContentResolver().openInputStream(data.getData());
					file = File.createTempFile("image", ".jpg", getCacheDir());
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
					in.close();
					out.close();
				}
			} catch (IOException e) {
				// A partly written file is removed and the result becomes RESULT_CANCELED, so the
				// caller never receives a half-copied image.
				if (file != null) {
					file.delete();
				}
				file = null;
			}
		}
		if (file != null) {
			Intent result = new Intent();
			// File is Serializable, so the caller reads it back with getSerializableExtra("file").
			result.putExtra("file", file);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
