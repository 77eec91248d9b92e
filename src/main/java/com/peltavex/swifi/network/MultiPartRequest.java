/*
 * A Volley request whose text fields and files are read by MultiPartStack when it builds the
 * request body. The response is decoded as a string, using the charset from the response headers,
 * and handed to the listener.
 */
package com.peltavex.swifi.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 带文件上传的请求，由MultiPartStack以multipart/form-data发送，结果以字符串返回
 */
public class MultiPartRequest extends Request<String> {
	private final Response.Listener<String> mListener;

	public MultiPartRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	/** 要上传的文件，键为表单字段名 **/
	public Map<String, File> getFileUploads() {
		// Returns a new empty map on each call. MultiPartStack writes one part per entry, so this
		// base version sends no files.
		return new HashMap<String, File>();
	}

	/** 要上传的文本字段 **/
	public Map<String, String> getStringUploads() {
		return new HashMap<String, String>();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
