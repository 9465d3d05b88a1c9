/*
 * Shows a saved JPEG picture, lets the user turn it in 90-degree steps, and returns the outcome to
 * the calling activity through custom result codes. The file path is built from the appid,
 * mBussinessCode and filename extras, and the current (possibly rotated) bitmap is kept in
 * mSoureBitmap. Back, by button or key, answers 240 and delete answers 230, each with only a
 * marker extra. Confirm saves the bitmap through FileUtils and answers 220 with its base64 JPEG.
 */
package com.fenrimex.cpichealth.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenrimex.cpichealth.MainActivity;
import com.fenrimex.cpichealth.util.FileUtils;
import com.fenrimex.cpichealth.util.L;

import java.io.ByteArrayOutputStream;

/**
 * 图片显示及旋转界面
 */
public class DispalyPicActivity extends Activity {
	private Button diplay_back, delete_btn, left_btn, right_btn, sure_btn;
	private ImageView display_imgView;
	// appid，文件名称
	private String mAppid = "defaultAppid";
	private String mFilename = "defaultFileName";
	private String mBussinessCode;
	private Bitmap mSoureBitmap;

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
			mAppid = intent.getStringExtra("appid");
			mFilename = intent.getStringExtra("filename");
			mBussinessCode = intent.getStringExtra("mBussinessCode");
			// For example, appid "a", code "b" and filename "c" read FileUtils.PICFILEPATH +
			// "a/b/c.jpg". decodeFile gives null when the file cannot be decoded, and then no
			// picture is shown.
			mSoureBitmap = BitmapFactory
					.decodeFile(FileUtils.PICFILEPATH + mAppid + "/"
							+ mBussinessCode + "/" + mFilename + ".jpg");
		}
	}

	private void finViewsAndInitView() {
		display_imgView = (ImageView) findViewById(com.fenrimex.cpicjkglapp.R.id.display_imgView);
		diplay_back = (Button) findViewById(com.fenrimex.cpicjkglapp.R.id.diplay_back);
		delete_btn = (Button) findViewById(com.fenrimex.cpicjkglapp.R.id.delete_btn);
		left_btn = (Button) findViewById(com.fenrimex.cpicjkglapp.R.id.left_btn);
		right_btn = (Button) findViewById(com.fenrimex.cpicjkglapp.R.id.right_btn);
		sure_btn = (Button) findViewById(com.fenrimex.cpicjkglapp.R.id.sure_btn);
		if (mSoureBitmap != null) {
			display_imgView.setImageBitmap(mSoureBitmap);
		}
	}

	private void setListener() {
		diplay_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent(DispalyPicActivity.this,
						MainActivity.class);
				data.putExtra("back", "back");
				// The caller tells the outcomes apart by these result codes: 240 back, 230 delete,
				// 220 confirm.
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
				// 保存图片
				FileUtils.saveBitmap2file(mSoureBitmap, mAppid + "/"
						+ mBussinessCode, mFilename);
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				mSoureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
				data.putExtra("base64Data", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
				setResult(220, data);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSoureBitmap != null) {
			// Frees the pixel memory at once instead of waiting for the garbage collector; the
			// field is cleared so nothing draws the recycled bitmap.
			mSoureBitmap.recycle();
			mSoureBitmap = null;
		}
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent(DispalyPicActivity.this, MainActivity.class);
		data.putExtra("back", "back");
		setResult(240, data);
		finish();
		super.onBackPressed();
	}

	/**
	 * createBitmap with a 90-degree matrix returns a new bitmap with width and height swapped,
	 * e.g. 800 x 600 becomes 600 x 800. The old bitmap is recycled only after the new one exists.
	 * If allocation fails, the Throwable catch (which includes OutOfMemoryError) keeps the
	 * original on screen and only logs the error.
	 */
	private void rotateBitmap(int direction) {
		if (mSoureBitmap != null) {
			// 获得图片的宽，高
			int w = mSoureBitmap.getWidth();
			int h = mSoureBitmap.getHeight();
			Matrix mtx = new Matrix();
			// 方向 0左转 1右转
			if (direction == 0) {
				mtx.postRotate(-90);
			} else {
				mtx.postRotate(90);
			}
			// 得到新的图片
			try {
				Bitmap rotatedBmp = Bitmap.createBitmap(mSoureBitmap, 0, 0, w,
						h, mtx, true);
				if (!mSoureBitmap.isRecycled()) {
					mSoureBitmap.recycle();
					mSoureBitmap = null;
				}
				mSoureBitmap = rotatedBmp;
				display_imgView.setImageBitmap(mSoureBitmap);
			} catch (Throwable t) {
				L.e("DispalyPicActivity", "====rotateBitmap====e==" + t);
			}
		}

	}

}
