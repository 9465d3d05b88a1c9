/*
 * Turns task lifecycle events into android.os.Handler messages and, when they are handled, calls
 * the matching BelletecConnectionAsynCallback method. Each public uppercase method obtains a
 * message with its own what code, attaches any payload and sends it; handleMessage switches on
 * that code and unpacks the payload. Calls made on any thread therefore reach the callback on the
 * Looper thread this handler is bound to, in the order they were sent.
 */
package belletec.frame.http.asyn;

import android.os.Handler;
import android.os.Message;

import belletec.frame.task.TaskResult;

import java.io.File;

public class BelletecConnectionAsynHandler extends Handler {
	public static final int W_PRE = 0x14D;
	public static final int W_PROGRESS = 0x14E;
	public static final int W_POST = 0x14F;
	public static final int W_CANCEL = 0x150;
	public static final int W_CALLBACK_STRING = 0x151;
	public static final int W_CALLBACK_FILE = 0x152;
	/**
	 * With no callback set, every message is still handled but dropped.
	 */
	private BelletecConnectionAsynCallback callback = null;

	public void setCallback(BelletecConnectionAsynCallback callback) {
		this.callback = callback;
	}

	public void PRE() {
		Message msg = this.obtainMessage(W_PRE);
		this.sendMessage(msg);
	}

	public void PROGRESS(long progress, long max) {
		Message msg = this.obtainMessage(W_PROGRESS);
		// Both values travel in one long array; handleMessage reads index 0 as progress and index
		// 1 as max.
		msg.obj = new long[] { progress, max };
		this.sendMessage(msg);
	}

	public void POST() {
		Message msg = this.obtainMessage(W_POST);
		this.sendMessage(msg);
	}

	public void CANCEL() {
		Message msg = this.obtainMessage(W_CANCEL);
		this.sendMessage(msg);
	}

	public void CALLBACK_STRING(TaskResult result) {
		Message msg = this.obtainMessage(W_CALLBACK_STRING);
		msg.obj = result;
		this.sendMessage(msg);
	}
	
	public void CALLBACK_FILE(TaskResult result) {
		Message msg = this.obtainMessage(W_CALLBACK_FILE);
		msg.obj = result;
		this.sendMessage(msg);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case W_PRE:
			if (this.callback != null) {
				this.callback.onPreConnection();
			}
			break;
		case W_PROGRESS:
			long progress = ((long[]) msg.obj)[0];
			long max = ((long[]) msg.obj)[1];
			if (this.callback != null) {
				this.callback.onProgress(progress, max);
			}
			break;
		case W_POST:
			if (this.callback != null) {
				this.callback.onPostConnection();
			}
			break;
		case W_CANCEL:
			if (this.callback != null) {
				this.callback.onCancelConnection();
			}
			break;
		case W_CALLBACK_STRING:
			TaskResult result = (TaskResult) msg.obj;
			if (this.callback != null) {
				this.callback.onCallback(
						result.getInteger(), 
						result.getString(), 
						result.getObject() == null? "" : result.getObject().toString());
			}
			break;
		case W_CALLBACK_FILE:
			TaskResult resultFile = (TaskResult) msg.obj;
			if (this.callback != null) {
				this.callback.onCallback(
						resultFile.getInteger(), 
						resultFile.getString(), 
						resultFile.getObject() == null? null : (File) resultFile.getObject());
			}
			break;
		default:
			break;
		}
	}
}
