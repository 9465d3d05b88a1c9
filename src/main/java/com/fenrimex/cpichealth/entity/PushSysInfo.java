/*
 * Push message record whose content fields are read-only and whose read and delete flags can be
 * set. getJsonObject copies every field into an org.json object under the field's own name.
 */
package com.fenrimex.cpichealth.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息（Gson 由页面传来的 JSON 列表生成）。isRead、isDelete 取 "YES"/"NO"，新消息为 "NO"
 */
public class PushSysInfo {
	private String id;
	private String message;
	private String title;
	/**
	 * These initial values apply when the object is built through the no-argument constructor and
	 * the source JSON lacks the key.
	 */
	private String isRead = "NO";
	private String isDelete = "NO";
	private String pushPlateform;
	private String pushTime;

	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

	public String getPushPlateform() {
		return pushPlateform;
	}

	public String getPushTime() {
		return pushTime;
	}

	/**
	 * 与 SqlieUtil 查询结果相同的键
	 */
	public JSONObject getJsonObject() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		// JSONObject.put with a null value removes the key, so null fields are left out of the
		// result rather than written as null.
		jsonObj.put("id", id);
		jsonObj.put("pushPlateform", pushPlateform);
		jsonObj.put("isRead", isRead);
		jsonObj.put("isDelete", isDelete);
		jsonObj.put("message", message);
		jsonObj.put("title", title);
		jsonObj.put("pushTime", pushTime);
		return jsonObj;
	}

	@Override
	public String toString() {
		return "PushSysInfo [id=" + id + ", title=" + title + ", message="
				+ message + ", isRead=" + isRead + ", isDelete=" + isDelete
				+ ", pushPlateform=" + pushPlateform + ", pushTime=" + pushTime
				+ "]";
	}
}
