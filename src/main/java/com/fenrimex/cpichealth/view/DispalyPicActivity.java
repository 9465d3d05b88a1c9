/*
 * Shows a stored JPEG chosen by the calling screen, lets the user turn it in quarter turns, and
 * reports the user's choice back through a result code. onCreate must run initData before
 * finViewsAndInitView, because the latter displays the bitmap the former decodes. The one field
 * mSoureBitmap is shared by display, rotation, saving and onDestroy, and rotation replaces it in
 * place. Confirming writes the current, possibly rotated, bitmap back under the appid and
 * business-code folder, while back and delete only return a code for the caller to act on.
 */
package com.fenrimex.cpichealth.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenrimex.cpichealth.MainActivity;
import com.fenrimex.cpichealth.util.FileUtils;
import com.fenrimex.cpichealth.util.L;

public class DispalyPicActivity extends Activity {

	private ImageView display_imgView;
	private Button diplay_back, delete_btn, sure_btn,left_btn, right_btn;
	private Bitmap mSoureBitmap;
	private String mAppid = "defaultAppid";
	private String mFilename = "defaultFileName";
	private String mBussinessCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.fenrimex.cpicjkglapp.R.layout.activity_display_pic);
		initData();
		finViewsAndInitView();
		setListener();

	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// An extra the intent lacks comes back as null and replaces the default value.
			mAppid = intent.getStringExtra("appid");
			mFilename = intent.getStringExtra("filename");
			mBussinessCode = intent.getStringExtra("mBussinessCode");
			// decodeFile returns null when the file is missing or cannot be decoded, so display
			// and rotation check for null before using the bitmap.
			mSoureBitmap = BitmapFactory.decodeFile(FileUtils.PICFILEPATH + mAppid + "/" + mBussinessCode + "/" + mFilename + ".jpg");
		}
	}

	private void finViewsAndInitView() {

		display_imgView = (ImageView) findViewById(com.fenrimex.cpicjkglapp.R.id.display_imgView);
		diplay_back = (Button) findViewById(com.fenrimex.cpicjkglapp.R.id.diplay_back);
		delete_btn = (Button) findViewById(com.fenrimex.cpicjkglapp.R.id.delete_btn);
		left_btn = (Button)findViewById(com.fenrimex.cpicjkglapp.R.id.left_btn);
		right_btn = (Button)findViewById(com.fenrimex.cpicjkglapp.R.id.right_btn);
		sure_btn = (Button) findViewById(com.fenrimex.cpicjkglapp.R.id.sure_btn);
		if (mSoureBitmap != null)
			display_imgView.setImageBitmap(mSoureBitmap);

	}

	private void setListener() {
		diplay_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent(DispalyPicActivity.this,
						MainActivity.class);
				data.putExtra("back", "back");
				// The caller tells the outcomes apart only by these codes: 240 for back, 230 for
				// delete and 220 for confirm.
				setResult(240, data);
				finish();
			}
		});
		delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent(DispalyPicActivity.this,
						MainActivity.class);
				data.putExtra("deleteImg", "delete");
				setResult(230, data);
				finish();
			}
		});
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotateBitmap(0);
			}
		});
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotateBitmap(1);
			}
		});
		sure_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent(DispalyPicActivity.this,
						MainActivity.class);
				// Passes the same folder and base name that were used to read the image.
				FileUtils.saveBitmap2file(mSoureBitmap, mAppid + "/"
						+ mBussinessCode, mFilename);
				setResult(220, data);
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSoureBitmap != null) {
			mSoureBitmap.recycle();
			mSoureBitmap = null;
		}
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent(DispalyPicActivity.this, MainActivity.class);
		data.putExtra("back", "back");
		// The result is set before finishing so that the caller receives 240 here too.
		setResult(240, data);
		finish();
		super.onBackPressed();
	}

	// direction 0 rotates left, anything else rotates right
	private void rotateBitmap(int direction) {
		if (mSoureBitmap != null) {
			int w = mSoureBitmap.getWidth();
			int h = mSoureBitmap.getHeight();
			Matrix mtx = new Matrix();
			if (direction == 0)
				mtx.postRotate(-90);
			else
				mtx.postRotate(90);
			try {
				// A 800x600 bitmap turned either way gives a 600x800 one, and filtering smooths
				// the resampled pixels.
				Bitmap rotatedBmp = Bitmap.createBitmap(mSoureBitmap, 0, 0, w, h, mtx, true);
				// The old bitmap is recycled only after the copy succeeds, so if createBitmap
				// throws, for example out of memory, the original stays shown and usable.
				if (!mSoureBitmap.isRecycled()) {
					mSoureBitmap.recycle();
					mSoureBitmap = null;
				}
				mSoureBitmap = rotatedBmp;
				display_imgView.setImageBitmap(mSoureBitmap);
			} catch (Throwable e) {
				L.e("DispalyPicActivity", "====rotateBitmap====e==" + e);
			}
		}
	}
}
