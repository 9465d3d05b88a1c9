/* Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo: the status and the answer of a request. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final int statusCode;
    public final T result;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}
