/*
 * Exposes a task's connection session so its callback can read it.
 */
package belletec.frame.http.asyn;

public interface BelletecConnectionSession {
	void setSession(String session);
	String getSession();
}
