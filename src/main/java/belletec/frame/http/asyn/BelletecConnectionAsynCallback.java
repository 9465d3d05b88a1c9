/*
 * Gives BelletecConnectionAsynInterface empty default methods, so a caller overrides only the
 * events it needs, and holds the session source that a task links in through setCallback.
 */
package belletec.frame.http.asyn;

import java.io.File;

public class BelletecConnectionAsynCallback implements BelletecConnectionAsynInterface {
	protected Object object = null;
	protected BelletecConnectionSession connectionSession = null;
	
	/**
	 * Stores any object the caller wants to carry along with this callback.
	 */
	public void setObject(Object object) {
		this.object = object;
	}
	
	public Object getObject() {
		return this.object;
	}
	
	public void setBelletecConnectionSession(BelletecConnectionSession connectionSession) {
		this.connectionSession = connectionSession;
	}
	
	public String getSession() {
		// Returns null until a task has linked itself through setCallback.
		return this.connectionSession == null? null : this.connectionSession.getSession();
	}
	
	@Override
	public void onPreConnection() {
		
	}

	@Override
	public void onProgress(long progress, long max) {
		
	}

	@Override
	public void onPostConnection() {
		
	}

	@Override
	public void onCancelConnection() {
		
	}

	@Override
	public void onCallback(int code, String message, String content) {
		
	}

	@Override
	public void onCallback(int code, String message, File file) {

	}
}
