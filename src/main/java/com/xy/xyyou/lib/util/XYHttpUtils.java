/*
 * Runs HTTP POST and GET requests on new background threads and hands their results to an
 * AsyncHttpCallBack through a Handler. doPostRequest and doGetRequest may open the shared progress
 * dialog in YpfUtils. A worker thread then builds the URL from the given path plus the
 * NetWorkAction's functionName, reads the response body and posts a Message. The Message's what
 * code decides how the handler treats it: POST bodies are parsed as JSON into a Bean, GET bodies
 * reach the listener as raw strings, and failures only show a toast. Every message the handler
 * receives ends with one YpfUtils.dismissProgress call, which lowers the counter that showProgress
 * raised.
 */
package com.xy.xyyou.lib.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步访问Http
 */
public class XYHttpUtils<T> {
	
	/**
	 * Message what codes set by the worker threads; handleMessage switches on them, so any new
	 * code needs a matching case there.
	 */
	public static final int SUCCESS_POST_MSG = 0x001;
	public static final int SUCCESS_GET_MSG = 0x002;
	public static final int FAILED_MSG = 0x003;
	/**
	 * Timeouts in milliseconds (20 * 1000 = 20 seconds), applied to both the POST client
	 * parameters and the GET connection.
	 */
	public static final int CONNECT_TIME_OUT = 20 * 1000;
	public static final int READ_TIME_OUT = 20 * 1000;
	public static final String HOST = "http://adapi.example";

	// 回调
	private AsyncHttpCallBack<T> mListener = null;

	/**
	 * Its functionName is appended to every request URL, and the same object is passed back to the
	 * listener and to YpfUtils.showProgress, which records it for back-key cancelling.
	 */
	private NetWorkAction action = null;

	public XYHttpUtils(AsyncHttpCallBack<T> listener, NetWorkAction action) {
		this.action = action;
		this.mListener = listener;
	}

	/**
	 * http请求处理（get、post）
	 */
	private Handler handler = new Handler() {
		// new Handler() with no arguments binds to the Looper of the thread that constructs this
		// object, so this runs there; construct XYHttpUtils on a thread with a Looper, normally
		// the main thread.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			switch (msg.what) {
			case SUCCESS_POST_MSG:
				// 成功返回
				Logger.d("xy", "data:" + data);
				Bean bean = new Bean();
				// A parse failure is only printed, and the listener still gets the Bean with
				// whatever fields were set before it; a body without "msg", for instance, yields a
				// Bean with only ret set.
				try {
					JSONObject jsobj = new JSONObject(data);
					bean.setRet(jsobj.getInt("ret"));
					bean.setMsg(jsobj.get("msg").toString());
					bean.setData(jsobj.get("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The cast is unchecked, so POST callers must use T = Bean and GET callers T =
				// String, or the listener hits a ClassCastException when it uses the value.
				mListener.onSuccess(action, (T) bean);
				break;
			case SUCCESS_GET_MSG:
				mListener.onSuccess(action, (T) data);
				break;
			case FAILED_MSG:
				// On failure the listener is not called; the worker's text is shown, or the
				// timeout text if it is empty.
				ToastUtil.Short(BaseAnchorImpl.sAppContext, StringUtils
						.isEmpty(msg.obj.toString()) ? "网络连接超时..."
						: msg.obj.toString());
				break;
			}
			// 关闭进度框
			YpfUtils.dismissProgress();
		};
	};

	/**
	 * 扩展post请求
	 */
	private void doPost(final String path, final Map<String, String> args) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// With an empty path or null args no request is sent and no message is posted,
					// so an open progress dialog stays until the 30-second timer in YpfUtils
					// closes it.
					if (!StringUtils.isEmpty(path) && args != null) {
						// 参数处理
						Iterator<Entry<String, String>> iterator = args
								.entrySet().iterator();
						List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
						while (iterator.hasNext()) {
							Entry<String, String> entry = iterator.next();
							BasicNameValuePair pair = new BasicNameValuePair(
									entry.getKey(), entry.getValue());
							pairs.add(pair);
						}
						// 使用httpClient提交参数
						HttpClient client = new DefaultHttpClient();
						client.getParams().setParameter(
								CoreConnectionPNames.CONNECTION_TIMEOUT,
								CONNECT_TIME_OUT);
						client.getParams().setParameter(
								CoreConnectionPNames.SO_TIMEOUT, READ_TIME_OUT);
						HttpUriRequest request = new HttpPost(path
								+ action.functionName);
						// An empty map sends a POST with no body.
						if (pairs != null && pairs.isEmpty() == false) {
							UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(
									pairs, "UTF-8");
							((HttpPost) request).setEntity(reqEntity);
						}
						// 获取返回数据
						HttpResponse response = client.execute(request);
						// Only status 200 counts as success; for example, a 404 produces "http
						// connet failed:404".
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							HttpEntity entity = response.getEntity();
							// A 200 response without an entity posts no message, so the listener
							// is not called.
							if (entity != null) {
								InputStream inputStream = entity.getContent();
								BufferedReader reader = new BufferedReader(
										new InputStreamReader(inputStream,
												"UTF-8"));
								StringBuilder sb = new StringBuilder();
								String line = null;
								// readLine drops line terminators, so a multi-line body is joined
								// into one line before the JSON parse.
								while ((line = reader.readLine()) != null) {
									sb.append(line);
								}
								reader.close();
								String result = sb.toString().trim();
								Message msg = new Message();
								msg.what = SUCCESS_POST_MSG;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						} else {
							Logger.e("xy", "code:"
									+ response.getStatusLine().getStatusCode()
									+ "," + response);
							Message msg = new Message();
							msg.what = FAILED_MSG;
							msg.obj = "http connet failed:"
									+ response.getStatusLine().getStatusCode();
							handler.sendMessage(msg);
						}
						client.getConnectionManager().shutdown();
					}
				} catch (UnsupportedEncodingException e) {
					// Each caught exception type becomes a FAILED_MSG whose text names the
					// exception, and the handler shows it as a toast.
					Message msg = new Message();
					msg.what = FAILED_MSG;
					msg.obj = "http connet failed UnsupportedEncodingException:"
							+ e.getMessage();
					handler.sendMessage(msg);
				} catch (IllegalStateException e) {
					Message msg = new Message();
					msg.what = FAILED_MSG;
					msg.obj = "http connet failed IllegalStateException:"
							+ e.getMessage();
					handler.sendMessage(msg);
				} catch (IOException e) {
					Message msg = new Message();
					msg.what = FAILED_MSG;
					msg.obj = "http connet failed IOException:"
							+ e.getMessage();
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 异步请求-使用默认进度框显示
	 */
	public void doPostRequest(String path, Map<String, String> args) {
		// The progress is raised here, before the thread starts, so the dismissProgress call that
		// follows the reply lowers a counter that is already up.
		YpfUtils.showProgress(action);
		doPost(path, args);
	}

	/**
	 * 请求
	 */
	public void doPostRequest(String path, Map<String, String> args,
			boolean showProgress) {
		if (showProgress)
			YpfUtils.showProgress(action);
		doPost(path, args);
	}

	/**
	 * 异步请求-使用默认进度框显示
	 */
	public void doGetRequest(String url, HashMap<String, String> map) {
		// With no parameters the method returns without showing progress or calling the listener.
		if (StringUtils.isEmpty(url) || map == null || map.size() == 0) {
			return;
		}
		final StringBuffer sb = new StringBuffer();
		sb.append(url).append(action.functionName);
		Set<Entry<String, String>> entries = map.entrySet();
		Iterator<Entry<String, String>> iterator = entries.iterator();
		// An "&" always follows the function name. Keys go in as they are and values URL-encoded, in
		// HashMap iteration order. For example, url "u?a=1", functionName "f" and map {k=v} give
		// "u?a=1f&k=v" once the trailing "&" is cut.
		sb.append("&");
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			sb.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue()))
					.append("&");
		}
		// The map is known to be non-empty here, so this removes the "&" left after the last pair.
		if (sb.lastIndexOf("&") == sb.length() - 1)
			sb.deleteCharAt(sb.length() - 1);
		// Progress is shown only after the early-return check, so that return leaves the dialog
		// counter untouched.
		YpfUtils.showProgress(action);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// sb is final and fully built before start(), so the worker only reads a
					// finished string.
					URL url = new URL(sb.toString());
					Logger.d("get url:" + sb.toString());
					HttpURLConnection httpURLConnection = (HttpURLConnection) url
							.openConnection();
					httpURLConnection.setRequestMethod("GET");
					httpURLConnection.setConnectTimeout(CONNECT_TIME_OUT);
					httpURLConnection.setReadTimeout(READ_TIME_OUT);
					httpURLConnection.setDoOutput(false);
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					int responseCode = httpURLConnection.getResponseCode();
					Logger.d("url:" + sb.toString() + " ,responseCode="
							+ responseCode);
					if (responseCode == 200) {
						InputStream inputStream = httpURLConnection
								.getInputStream();
						int nextByte = 0;
						// The body is copied one byte at a time into memory before it is decoded.
						while ((nextByte = inputStream.read()) != -1) {
							byteArrayOutputStream.write(nextByte);
						}
						inputStream.close();
						byteArrayOutputStream.flush();
						byte[] result = byteArrayOutputStream.toByteArray();
						// This decodes with the platform default charset (UTF-8 on Android), while
						// the POST path reads explicitly as UTF-8.
						String jsonStr = new String(result, 0, result.length);
						Message msg = new Message();
						msg.what = SUCCESS_GET_MSG;
						msg.obj = jsonStr;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = FAILED_MSG;
						msg.obj = "http connet failed:" + responseCode;
						handler.sendMessage(msg);
					}
					httpURLConnection.disconnect();
				} catch (UnsupportedEncodingException e) {
					Message msg = new Message();
					msg.what = FAILED_MSG;
					msg.obj = "http connet failed UnsupportedEncodingException:"
							+ e.getMessage();
					handler.sendMessage(msg);
				} catch (IllegalStateException e) {
					Message msg = new Message();
					msg.what = FAILED_MSG;
					msg.obj = "http connet failed IllegalStateException:"
							+ e.getMessage();
					handler.sendMessage(msg);
				} catch (IOException e) {
					Message msg = new Message();
					msg.what = FAILED_MSG;
					msg.obj = "http connet failed IOException:"
							+ e.getMessage();
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
}
