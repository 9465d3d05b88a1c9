/*
 * Keeps one Camera that every method shares. The camera is opened in the constructor and attached
 * to this view's surface when the surface is created. stopPreview releases it and sets it to null,
 * after which takenPicture throws and the surface callbacks do nothing. Picture data and preview
 * errors both go to the VideoCallBack, and an error raised before setCallBack is not reported.
 */
package cn.com.fenrimex.estar.utils.media;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import cn.com.fenrimex.estar.utils.LogUtil;

import com.fenrimex.cmp.R;

import java.util.List;

/**
 * 相机预览：拍照界面放进内容框的取景视图，下面是设备的相机（android.hardware.Camera）。
 * 构造时打开后置相机（打不开就抛出，由界面提示），取景面建好后开始预览；
 * takenPicture 拍一张 JPEG，在主线程交给 VideoCallBack.onPictureData。
 */
@SuppressWarnings("deprecation")
public class CameraHolder extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraHolder";

	/** 拍照数据的回调 */
	public interface VideoCallBack {
		/** 拍到的 JPEG 数据，在主线程调用 */
		void onPictureData(byte[] data, int dataType);

		void onMsg(int msgId, String msg);

		void onVideoData(byte[] data, int dataType);
	}

	/** JPEG 数据 */
	public static final int DATA_JPEG = 0;
	/** 拍照失败的消息号 */
	public static final int MSG_PICTURE_FAILED = 1;

	/** 1 后置相机（默认），0 前置相机 */
	public int cameraPosition = 1;

	private Camera camera;
	private VideoCallBack callBack;
	private boolean lampOn = false;
	/**
	 * Bound to the main looper, so onPictureData and onMsg run on the main thread whichever thread
	 * delivers the JPEG.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public CameraHolder(Context context) throws Exception {
		super(context);
		// Camera.open() returns the first back-facing camera, or null when the device has none;
		// the check below turns null into an exception.
		camera = Camera.open();
		if (camera == null) {
			throw new Exception("没有可用的后置相机");
		}
		// The preview starts only when surfaceCreated is called on this registered callback.
		getHolder().addCallback(this);
	}

	public void setCallBack(VideoCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * 拍照。相机已释放时抛出，调用方重建预览。
	 */
	public void takenPicture() throws Exception {
		if (camera == null) {
			throw new Exception("相机已释放");
		}
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(final byte[] data, Camera c) {
				// 拍照后设备停止预览，这里重新开始
				try {
					// The field is checked, not the callback's c, so a camera released by
					// stopPreview in the meantime is not restarted.
					if (camera != null) {
						camera.startPreview();
					}
				} catch (Exception e) {
					LogUtil.i(TAG, "restart preview: " + e);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callBack == null) {
							return;
						}
						if (data == null) {
							callBack.onMsg(MSG_PICTURE_FAILED, "拍照失败");
						} else {
							callBack.onPictureData(data, DATA_JPEG);
						}
					}
				});
			}
		});
	}

	/**
	 * 停止预览并释放相机；可重复调用。
	 */
	public void stopPreview() {
		if (camera == null) {
			return;
		}
		try {
			camera.stopPreview();
		} catch (Exception e) {
			LogUtil.i(TAG, "stopPreview: " + e);
		}
		// release runs even when stopPreview threw, and the null field makes later calls return at
		// once.
		camera.release();
		camera = null;
	}

	/**
	 * 闪光灯开关：切换相机的闪光模式（设备支持时），按钮背景随之切换（zzck_lamp 关，zzck_shanguang 开）。
	 */
	public void setLamp(Button lampBtn) {
		// The flag and the button icon flip on every call. The camera's flash mode changes only
		// when a camera is open and lists that mode as supported.
		lampOn = !lampOn;
		if (camera != null) {
			try {
				Camera.Parameters params = camera.getParameters();
				String mode = lampOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
				List<String> modes = params.getSupportedFlashModes();
				if (modes != null && modes.contains(mode)) {
					params.setFlashMode(mode);
					camera.setParameters(params);
				}
			} catch (Exception e) {
				LogUtil.i(TAG, "setLamp: " + e);
			}
		}
		lampBtn.setBackgroundResource(lampOn ? R.drawable.zzck_shanguang : R.drawable.zzck_lamp);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			// A preview failure is reported with the picture-failure message id.
			if (callBack != null) {
				callBack.onMsg(MSG_PICTURE_FAILED, "预览失败");
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the preview stops here; the camera stays open until stopPreview, so surfaceCreated
		// can reuse it on a new surface.
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (Exception e) {
				LogUtil.i(TAG, "surfaceDestroyed: " + e);
			}
		}
	}
}
