/*
 * Cordova plugin that gets one or more JPEG pictures from the camera or from an album screen,
 * shrinks and watermarks them, and replies with their saved paths or their base64 data. execute
 * reads the options into fields, prepares the target path in PictureFileHelper, and then shows a
 * bottom sheet or starts the camera or album directly. onActivityResult later reads those same
 * fields and passes each picture through savePicture. Options and callbackContext live in instance
 * fields, so a reply always goes to the most recent execute call.
 */
package com.fenrimex.cpichealth.picture;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import belletec.plugins.Plugins;
import belletec.plugins.m.cordova.picture.MPictureAlbumActivity;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class MPicture extends CordovaPlugin{
	
	private static final String BOUNDARY = "+++++";
	// 定义换行  
    private static final String LINE_END = "\r\n";  
    // 定义前缀  
    private static final String LINE_START = "--";
	public static int FILE_NOT_FOUND_ERR = 1;
    public static int INVALID_URL_ERR = 2;
    public static int CONNECTION_ERR = 3;
    public static int ABORTED_ERR = 4;
    public static int NOT_MODIFIED_ERR = 5;
    private static final int MAX_BUFFER_SIZE = 16384;
	
    private Button btn_take_photo, btn_pick_photo, btn_cancel;
    /**
     * Replaced on every execute call; failCallback and onActivityResult reply through whichever
     * context was stored last.
     */
    private CallbackContext callbackContext = null;
	
    private Dialog selectPicDialog;
    
    private PictureFileHelper mFileHelper = null;
    /**
     * -1 for either dimension means no limit on that side; quality is the JPEG quality, clamped to
     * 10..100 in execute.
     */
    private int targetWidth = -1, targetHeight = -1, quality = 80;
    
    private Uri imageUri = null;
	private boolean correctOrientation = true;
	private ProgressDialog dialogLoading = null;
	
	private ProgressDialog dialogProgress = null;
	
	/**
	 * Drives the two progress dialogs from message codes: 1 shows the spinner and -1 hides it, 11
	 * resets and shows the bar, 12 updates the bar from arg1 of arg2 KB, and 13 hides the bar.
	 */
	protected Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 1)
			{
				if(dialogLoading != null)
					dialogLoading.show();
			}
			else if(msg.what == -1)
			{
				if(dialogLoading != null)
					dialogLoading.dismiss();
			}
			else if(msg.what == 11)
			{
				if(dialogProgress != null)
				{
					dialogProgress.setMessage("正在加载...");
					dialogProgress.setProgress(0);
					dialogProgress.show();
				}
			}
			else if(msg.what == 12)
			{
				if(dialogProgress != null && dialogProgress.isShowing())
				{
					int hasUpload = msg.arg1;
					int totle = msg.arg2;
					
					dialogProgress.setMessage(hasUpload + " KB / " + totle + " KB");
					// For example, arg1 = 512 and arg2 = 2048 give 51200 / 2048 = 25 percent;
					// integer division drops any fraction.
					int value = (hasUpload * 100) / totle;
					dialogProgress.setProgress(value);
				}
			}
			else if(msg.what == 13)
			{
				if(dialogProgress != null)
					dialogProgress.dismiss();
			}
		}
	};

	/**
	 * Options of the latest take call, reset and reparsed by execute and read later by
	 * onActivityResult and savePicture; a value of 1 in args_base64 or args_saveToPhotoAlbum
	 * switches that feature on.
	 */
	private int args_base64 = 0;
	private String args_filedir = "";
	private String args_filename = "";
	private int args_maxdcim = 1;
	private String args_watermarkText = "";
	private int args_saveToPhotoAlbum = 0;
	private String args_zipname = "";
	private List<String> args_zippaths = null;

	/**
	 * Builds the chooser sheet once, and it is reused for every takePicture call. The cancel paths
	 * report "cancel"; the two action buttons close the sheet and start the camera or the album,
	 * reporting "start up error" if that throws.
	 */
	private void initSelectPicDialog() {

		View selectPicView = View.inflate(cordova.getActivity(),com.fenrimex.cpicjkglapp.R.layout.m_picture_select, null);

		btn_take_photo = (Button) selectPicView.findViewById(com.fenrimex.cpicjkglapp.R.id.btn_take_photo);
		btn_pick_photo = (Button) selectPicView.findViewById(com.fenrimex.cpicjkglapp.R.id.btn_pick_photo);
		btn_cancel = (Button) selectPicView.findViewById(com.fenrimex.cpicjkglapp.R.id.btn_cancel);

		selectPicDialog = new Dialog(cordova.getActivity(),
				android.R.style.Theme_Holo_DialogWhenLarge_NoActionBar);
		selectPicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		selectPicDialog.setContentView(selectPicView);

		DisplayMetrics metric = new DisplayMetrics();
		cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度
		int height = metric.heightPixels; // 屏幕高度

		// Full screen width and one third of the screen height; with the bottom gravity set below,
		// the sheet sits along the lower edge.
		selectPicDialog.getWindow().setLayout(width, height / 3);
		selectPicDialog.getWindow().setBackgroundDrawableResource(com.fenrimex.cpicjkglapp.R.color.m_picture_select_bg);
		selectPicDialog.setCanceledOnTouchOutside(true);

		// Fires on a touch outside the sheet or on the back key. Calling dismiss() from the
		// buttons does not trigger this listener, so the cancel button reports on its own.
		selectPicDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				failCallback("cancel");
			}
		});

		// 设置相关位置
		Window window = selectPicDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPicDialog.dismiss();
				failCallback("cancel");
			}
		});
		
		btn_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPicDialog.dismiss();
				try{
					takePicture();
				}catch (Exception e) {
					e.printStackTrace();
					failCallback("start up error");
				}
			}
		});
		
		btn_pick_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPicDialog.dismiss();
				try{
					pickPicture();
				}catch (Exception e) {
					e.printStackTrace();
					failCallback("start up error");
				}
			}
		});
	}
	
	/**
	 * Request code 1 tells onActivityResult to read the chosen paths from the album screen's
	 * result extras.
	 */
	private void pickPicture() {
		Intent intent = new Intent(cordova.getActivity(), MPictureAlbumActivity.class);
		intent.putExtra("maxdcim", args_maxdcim);
		if (this.cordova != null) {
			this.cordova.startActivityForResult(this, intent, 1);  
        }
	}
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		// The dialogs need the activity, which exists only after super.initialize. Neither dialog
		// can be closed by the user, so only the handler messages close them.
		super.initialize(cordova, webView);
		
		mFileHelper = new PictureFileHelper();
		dialogLoading = new ProgressDialog(cordova.getActivity());
		dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogLoading.setIndeterminate(false);
		dialogLoading.setCanceledOnTouchOutside(false);
		dialogLoading.setCancelable(false);
		dialogLoading.setMessage("正在处理");
		
		dialogProgress = new ProgressDialog(cordova.getActivity());
		dialogProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialogProgress.setCancelable(false);
		dialogProgress.setMessage("正在加载...");
		dialogProgress.setMax(100);
		
		initSelectPicDialog();
	}
	
		
	@Override  
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean bRet = false;
		this.callbackContext = callbackContext;
		
		// Forgets the previous target path before any action, so a path from an earlier call is
		// never reused.
		mFileHelper.clear();

		// Any other action returns false, which Cordova reports to the script as an unknown
		// action.
		if(action.equals("takePicture") || action.equals("takeCameraPicture") || action.equals("takeAlbumPicture"))
		{
			args_base64 = 0;
			args_filedir = "";
			args_filename = "";
			args_maxdcim = 1;
			args_watermarkText = "";
			args_saveToPhotoAlbum = 0;
			
			// A missing position, an empty string, "null" or a non-numeric int argument falls
			// back to the default.
			args_base64 = getArgument(args, 0, 0);
			args_filedir = getArgument(args, 1, "");
			// The default name is the current time in milliseconds plus ".jpg".
			args_filename = getArgument(args, 2, System.currentTimeMillis() + ".jpg");
			args_maxdcim = getArgument(args, 3, 1);
			targetWidth = getArgument(args, 4, -1);
			targetHeight = getArgument(args, 5, -1);
			quality = getArgument(args, 6, 80);
			args_watermarkText = getArgument(args, 7, "");
			args_saveToPhotoAlbum = getArgument(args, 8, 0);

			// Normalises the options. For example, quality 5 becomes 10 and 150 becomes 100, dir
			// "docs" becomes "docs/", and name "scan" becomes "scan.jpg". The ".jpg" ending
			// matters later, when onActivityResult strips the last four characters to name extra
			// pictures.
			if(args_maxdcim < 1)
				args_maxdcim = 1;
			if(quality < 10)
				quality = 10;
			if(quality > 100)
				quality = 100;
			if((args_filedir.length() > 0) && (!args_filedir.endsWith(File.separator)))
				args_filedir += File.separator;
			if((args_filename.length() > 0) && (!args_filename.endsWith(".jpg")))
				args_filename += ".jpg";
			
			try
			{
				// Throws IllegalArgumentException when dir or name would resolve outside the image
				// root; the catch below turns that into "start up error".
				mFileHelper.initPath(args_filedir, args_filename);
				
				// "takePicture" opens the chooser; "takeCameraPicture" opens the camera and
				// "takeAlbumPicture" the album at once, as the chooser's buttons do.
				if(action.equals("takePicture"))
				{
					// execute runs on the bridge thread; the sheet is shown on the UI thread.
					cordova.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							selectPicDialog.show();
						}
					});
				}
				else if(action.equals("takeCameraPicture"))
					takePicture();
				else
					pickPicture();
			}
			catch (Exception e) {
				e.printStackTrace();
				failCallback("start up error");
			}
			
			// Returns true even after a start-up failure, since the error has already gone out
			// through the callback.
			bRet = true;
		}
		
		return bRet;
    }

	private void failCallback(String err) {
		callbackContext.error(err);
	}
		
	/**
	 * Removes any earlier Pic.jpg so a stale picture is not read back. The camera is asked to
	 * write the full picture to that file, and request code 0 tells onActivityResult to read it
	 * from there.
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File photo = new File(Plugins.getCachePath(), "Pic.jpg");
		if (photo.exists()) {
			photo.delete();
		}
		
		imageUri = Uri.fromFile(photo);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("autofocus", true);
		intent.putExtra("fullScreen", false);
		intent.putExtra("showActionIcons", false);
		if (this.cordova != null) {
			this.cordova.startActivityForResult(this, intent, 0);  
        }
	}
	
	/**
	 * Camera (request 0) brings Plugins.getCachePath()/Pic.jpg, the album (request 1) the chosen
	 * paths. Each picture is scaled down to fit targetWidth x targetHeight (where set), given the
	 * watermark text and written as JPEG at quality to the path prepared in execute; album pictures
	 * after the first get "_1", "_2"... before ".jpg". The reply is a JSONArray of those paths, or of
	 * their base64 data when base64 is 1. A cancelled result replies "cancel".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any result other than RESULT_OK, such as backing out of the camera, ends the call with
		// "cancel".
		if (resultCode != Activity.RESULT_OK) {
			failCallback("cancel");
			return;
		}
		List<String> sources = new ArrayList<String>();
		if (requestCode == 0) {
			sources.add(new File(Plugins.getCachePath(), "Pic.jpg").getAbsolutePath());
		} else if (intent != null && intent.getStringArrayListExtra(MPictureAlbumActivity.EXTRA_PATHS) != null) {
			sources.addAll(intent.getStringArrayListExtra(MPictureAlbumActivity.EXTRA_PATHS));
		}
		try {
			JSONArray result = new JSONArray();
			String name = mFileHelper.getName();
			for (int i = 0; i < sources.size(); i++) {
				// The first picture keeps the prepared name and later ones get an index; for
				// example, name "scan.jpg" with i = 2 gives "scan_2.jpg" in the same directory.
				File target = i == 0 ? mFileHelper.getFile() : new File(mFileHelper.getCompleteDir(),
						name.substring(0, name.length() - 4) + "_" + i + ".jpg");
				byte[] jpeg = savePicture(sources.get(i), target);
				result.put(args_base64 == 1 ? Base64.encodeToString(jpeg, Base64.NO_WRAP) : target.getAbsolutePath());
			}
			callbackContext.success(result);
		} catch (Exception e) {
			e.printStackTrace();
			failCallback("save error");
		}
	}

	/**
	 * Decodes, scales, stamps and encodes one picture, writes it to target, and returns the same
	 * JPEG bytes so the caller can send them as base64 without reading the file again.
	 */
	private byte[] savePicture(String source, File target) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(source);
		if (bitmap == null)
			throw new IOException("not a picture: " + source);
		// Scale starts at 1 and only shrinks, so pictures are never enlarged and the aspect ratio
		// is kept. A 4000 x 3000 picture with targetWidth 1000 and no height limit gives min(1,
		// 0.25) = 0.25, so 1000 x 750. The max(1, ...) calls keep a side from rounding to 0.
		float scale = 1;
		if (targetWidth > 0)
			scale = Math.min(scale, (float) targetWidth / bitmap.getWidth());
		if (targetHeight > 0)
			scale = Math.min(scale, (float) targetHeight / bitmap.getHeight());
		if (scale < 1)
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		if (args_watermarkText.length() > 0) {
			// Decoded or scaled bitmaps may be immutable, and Canvas needs a mutable one, hence
			// the ARGB_8888 copy. The text is white, 1/20 of the height but at least 12 px, drawn
			// 10 px from the left with its baseline 10 px above the bottom; for example, a 750 px
			// high picture gets 37.5 px text.
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextSize(Math.max(12, bitmap.getHeight() / 20f));
			new Canvas(bitmap).drawText(args_watermarkText, 10, bitmap.getHeight() - 10, paint);
		}
		// Compressing into memory first lets the same bytes go both to the file and to the return
		// value.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
		FileOutputStream out = new FileOutputStream(target);
		try {
			jpeg.writeTo(out);
		} finally {
			out.close();
		}
		// Also adds a copy of the written file to the system picture gallery.
		if (args_saveToPhotoAlbum == 1)
			MediaStore.Images.Media.insertImage(cordova.getActivity().getContentResolver(),
					target.getAbsolutePath(), target.getName(), null);
		return jpeg.toByteArray();
	}

	/**
	 * optString gives "" for a missing value, and a JSON null comes out as the text "null", so
	 * both fall back to defaultString.
	 */
	private static String getArgument(JSONArray args, int position, String defaultString) {
		String arg = defaultString;
		if (args.length() > position) {
			arg = args.optString(position);
			if (arg == null || "".equals(arg) || "null".equals(arg)) {
				arg = defaultString;
			}
		}
		return arg;
	}
	
	/**
	 * optInt also accepts numeric strings such as "90" and truncates decimals, so 90.7 gives 90;
	 * anything else gives defaultInteger.
	 */
	private static int getArgument(JSONArray args, int position, int defaultInteger) {
		int arg = defaultInteger;
		if (args.length() > position) {
			try{
				arg = args.optInt(position, defaultInteger);
			}catch (Exception e) {
			}
		}
		return arg;
	}
	
}
