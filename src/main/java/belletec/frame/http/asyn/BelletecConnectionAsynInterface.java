/*
 * Declares the events an HTTP task reports: start, byte progress, end, cancellation, and a final
 * text or file result.
 */
package belletec.frame.http.asyn;

import java.io.File;

public interface BelletecConnectionAsynInterface {
	void onPreConnection();
	void onProgress(long progress, long max);
	void onPostConnection();
	void onCancelConnection();
	void onCallback(int code, String message, String content);
	void onCallback(int code, String message, File file);
}
