/*
 * Builds a URL string by appending a query made from a map of parameters. url returns the base
 * followed by name=value pairs, starting with ? and joined with &. Each value is UTF-8 URL
 * encoded, and pairs with a null value are left out; with no pairs, the base is returned
 * unchanged.
 */
package belletec.frame.http;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @Description: <强>BelletecUrl</强>
 * </br></br>url字符串
 */
public class BelletecUrl {

	private String url;
	/**
	 * set replaces this map with the caller's own map, so later add calls write into that map.
	 */
	private Map<String, Object> pairs = null;

	public BelletecUrl(String url) {
		this.url = url;
		pairs = new HashMap<String, Object>();
	}

	public static BelletecUrl with(String url) {
		return new BelletecUrl(url);
	}

	public BelletecUrl add(String name, Object value) {
		return add(name, String.valueOf(value));
	}

	public BelletecUrl add(String name, CharSequence value) {
		return add(name, value.toString());
	}

	public BelletecUrl add(String name, String value) {
		pairs.put(name, value);
		return this;
	}

	public BelletecUrl addAll(Map<String, Object> pairs) {
		this.pairs.putAll(pairs);
		return this;
	}

	public BelletecUrl set(Map<String, Object> pairs) {
		this.pairs = pairs;
		return this;
	}

	public BelletecUrl clear() {
		pairs.clear();
		return this;
	}

	private String display() {
		if (null != pairs && !pairs.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			Set<String> keys = pairs.keySet();
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object pair = pairs.get(key);
				String value = null != pair ? pair.toString() : null;
				if (null != value) {
					if (sb.length() == 0) {
						sb.append("?");
					} else {
						sb.append("&");
					}
					sb.append(key + "=" + encode(value));
				}
			}
			return url + sb.toString();
		}
		return url;
	}

	private String encode(String string) {
		try {
			string = URLEncoder.encode(string, "UTF-8");
		} catch (Exception e) {
		}
		return string;
	}

	public String url() {
		return display();
	}

}
