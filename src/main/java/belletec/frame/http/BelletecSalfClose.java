/*
 * Lets a request or response release its own streams through one salfClose call.
 */
package belletec.frame.http;

/**
 * @Description: <强>BelletecSalfClose</强>
 * </br></br>具备关闭状态的类
 */
public interface BelletecSalfClose {
	public void salfClose();
}
