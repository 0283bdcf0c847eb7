/*
 * Builds Volley requests of four kinds (Gson, XML, JSON object and JSON array) for a URI that a
 * subclass creates from the caller's arguments, and routes each outcome to one registered
 * HttpEventHandler. setHttpEventHandler must run before any request completes, since every
 * listener calls the handler stored there; the tag and class it stores apply to requests built
 * afterwards. The XML and JSON variants pass the parsed body through an overridable
 * analysisContent and report its exceptions as failures; the Gson variant passes the parsed object
 * on directly. The getters only build and return requests and queue none of them.
 */
package com.ixraren.epg.volley;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.XMLRequest;
import com.ixraren.epg.HttpEventHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * VolleyHttpFactoryBase: 第三方HTTP代理框架volley的工厂，实现json结果的解析。
 * <p>
 * 本类分别实现了四种HTTP协议，如下所示：使用者只需实现各类中的analysisContent方法即可实现相对应数据格式的解析。
 * 若不实现则默认提供解析结果为空。
 * <p>
 * GsonRequest: json数据格式将被转换为JavaBean格式，使用谷歌提供的gson解析的方式。<br>
 * XMLRequest: xml解析方式。<br>
 * JSONObjectRequest: json数据格式统统以JSONObject格式解析。<br>
 * JSONArrayRequest： json数据格式统统以JSONArray格式解析。<br>
 */
public abstract class VolleyHttpFactoryBase<T> {

	private static final String TAG = "VolleyHttpFactoryBase";
	/**
	 * Read by every listener when it fires, not when the request is built.
	 */
	private HttpEventHandler<T> httpEventHandler;
	/**
	 * Set on each request so that a queue can cancel them together by tag.
	 */
	private String httpTag;
	/**
	 * Target class for the Gson request's conversion.
	 */
	private Class<T> mClass;
	
	/**
	 * 注册HTTP响应事件处理接口。提供此接口应对所有HTTP请求的响应。
	 */
	public void setHttpEventHandler(HttpEventHandler<T> httpEventHandler,String tag, Class<T> clz) {
		this.httpEventHandler = httpEventHandler;
		this.httpTag = tag;
		this.mClass = clz;
	}

	protected abstract String createUri(Object... args);

	/**
	 * Applied through setShouldCache to every request these getters build.
	 */
	protected boolean shouldCache() {
		return true;
	}

	/**
	 * XML数据的解析，解析为JAVA BEAN，程序内部通过这种结构来传递EPG数据
	 */
	protected T analysisContent(XmlPullParser xmlPullParser) throws Exception {
		// A subclass that keeps this default makes httpSucessHandler receive null for every XML
		// reply.
		return null;
	}

	/**
	 *JSON数据的解析，用于以JSONObject结构传递数据
	 */
	protected T analysisContent(JSONObject jsonObject) throws Exception {
		// Default result: a JSON object reply reaches httpSucessHandler as null unless overridden.
		return null;
	}

	/**
	 *JSON数据的解析，用于以JSONArray结构传递数据
	 */
	protected T analysisContent(final JSONArray jsonArray)
			throws Exception {
		// Default result: a JSON array reply reaches httpSucessHandler as null unless overridden.
		return null;
	}

	/**
	 * The request converts the body to mClass itself, so the success listener forwards the object
	 * without calling analysisContent.
	 */
	public GsonRequest<T> getGsonRequest(Object... args) {
		String uri = createUri(args);
		Log.d(TAG, "uri=" + uri);
		GsonRequest<T> _GsonRequest = new GsonRequest<T>(uri, mClass, new Response.Listener<T>() {
			@Override
			public void onResponse(T response) {
				Log.d(TAG, "[GsonRequest]http success--->" + response.toString());
				httpEventHandler.httpSucessHandler(response);

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The handler is told of the failure before it is logged.
				httpEventHandler.httpFailHandler();
				Log.e(TAG, "[GsonRequest]http fail--->"+error.getMessage(), error);
			}
		});
		_GsonRequest.setTag(httpTag);
		_GsonRequest.setShouldCache(shouldCache());
		return _GsonRequest;
	}

	public XMLRequest getXMLRequest(Object... args) {
		String uri = createUri(args);
		Log.d(TAG, "uri=" + uri);
		XMLRequest _XMLRequest = new XMLRequest(uri, new Response.Listener<XmlPullParser>() {
			public void onResponse(XmlPullParser xmlPullParser) {
				Log.d(TAG, "[XMLRequest]http success--->" + xmlPullParser.toString());
				try {
					// An exception thrown by analysisContent turns a successful HTTP reply into
					// httpFailHandler.
					httpEventHandler.httpSucessHandler(analysisContent(xmlPullParser));
				} catch (Exception e) {
					httpEventHandler.httpFailHandler();
					Log.e(TAG, "[XMLRequest]http fail--->"+e.getMessage(), e);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "[XMLRequest]http fail--->"+error.getMessage(), error);
				// The XML and JSON requests distinguish timeouts; the Gson request reports every
				// error through httpFailHandler.
				if (error instanceof TimeoutError) {
					httpEventHandler.httpTimeoutError();
				} else {
					httpEventHandler.httpFailHandler();
				}
			}
		});
		_XMLRequest.setTag(httpTag);
		_XMLRequest.setShouldCache(shouldCache());
		return _XMLRequest;
	}

	/**
	 * With a null request body Volley's JsonObjectRequest issues a GET.
	 */
	public JsonObjectRequest getJsonObjectRequest(Object... args) {
		String uri = createUri(args);
		Log.d(TAG, "uri=" + uri);
		JsonObjectRequest _JsonObjectRequest = new JsonObjectRequest(uri,
				null, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject jsonObject) {
						Log.d(TAG, "[JsonObjectRequest]http success--->" + jsonObject.toString());
						try {
							// A parse exception here is reported as httpFailHandler, never as a
							// timeout.
							httpEventHandler.httpSucessHandler(analysisContent(jsonObject));
						} catch (Exception e) {
							httpEventHandler.httpFailHandler();
							Log.e(TAG, "[JsonObjectRequest]http fail--->"+e.getMessage(), e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors from the JSON object request are logged and reported to the
						// handler, with timeouts told apart from other failures.
						Log.e(TAG, "[JsonObjectRequest]http fail--->"+error.getMessage(), error);
						if (error instanceof TimeoutError) {
							httpEventHandler.httpTimeoutError();
						} else {
							httpEventHandler.httpFailHandler();
						}
					}
				});
		_JsonObjectRequest.setTag(httpTag);
		_JsonObjectRequest.setShouldCache(shouldCache());
		return _JsonObjectRequest;
	}

	public JsonArrayRequest getJsonArrayRequest(Object... args) {
		String uri = createUri(args);
		Log.d(TAG, "uri=" + uri);
		JsonArrayRequest _JsonArrayRequest = new JsonArrayRequest(uri,
				new Response.Listener<JSONArray>() {
					public void onResponse(JSONArray jsonArray) {
						Log.d(TAG, "[JsonArrayRequest]http success--->" + jsonArray.toString());
						try {
							// As with the object request, any exception in analysisContent becomes
							// httpFailHandler.
							httpEventHandler.httpSucessHandler(analysisContent(jsonArray));
						} catch (Exception e) {
							httpEventHandler.httpFailHandler();
							Log.e(TAG, "[JsonArrayRequest]http fail--->"+e.getMessage(), e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Same as the object request: network errors here are logged and
						// reported to httpEventHandler.
						Log.e(TAG, "[JsonArrayRequest]http fail--->"+error.getMessage(), error);
						if (error instanceof TimeoutError) {
							httpEventHandler.httpTimeoutError();
						} else {
							httpEventHandler.httpFailHandler();
						}
					}
				});
		// Tag and cache flag come from setHttpEventHandler and shouldCache, the same as for the
		// other three request kinds.
		_JsonArrayRequest.setTag(httpTag);
		_JsonArrayRequest.setShouldCache(shouldCache());
		return _JsonArrayRequest;
	}
}
