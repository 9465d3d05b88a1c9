/*
 * Immutable message that carries a single count, set once in the constructor.
 */
package cn.com.fenrimex.estar.android.bean;

/**
 * EventBus 消息：ImageService 每传完一张照片，发出本案件已上传的照片张数。
 */
public class Event {

	private int count;

	public Event(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

}
