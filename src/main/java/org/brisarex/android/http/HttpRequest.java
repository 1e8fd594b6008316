/*
 * Sends HTTP requests for a screen on an AsyncTask and turns each JSON reply into a callback
 * chosen by its result code. A caller registers listeners with the chained setters, then calls
 * submit, save or load; every route builds an HttpParams and starts an HttpTask. The task picks an
 * HttpAccess call from the request type off the UI thread. onPostExecute then parses the reply
 * into an HttpResult through onBuildHttpResult and hands it to handleResult, which dispatches on
 * the code. Results are dropped once onDestroy has run, and the overridable on* methods supply
 * default dialogs when optional listeners are absent.
 */
package org.brisarex.android.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.ThrowableUtil;

/**
 * <pre>
 * HTTP请求构建器
 * 基于HttpTask进行了封装，只需要调用load()方法，即可获得所有HTTP操作的响应结果
 * </pre>
 * 
 */
public class HttpRequest {

	public static final String HTTP_WEBSERVICE = "WEBSERVICE";

	/**
	 * Matched case-insensitively against HttpParams.request_type in doInBackground; any other or
	 * null type falls through to a plain POST.
	 */
	public static final String HTTP_REQUEST_GET = "GET";
	public static final String HTTP_REQUEST_POST = "POST";
	public static final String HTTP_REQUEST_PUT = "PUT";
	public static final String HTTP_REQUEST_POST_BY_JSON = "POST-BY-JSON";

	public static final String HTTPS_REQUEST_POST = "HTTPS-POST";
	public static final String HTTPS_REQUEST_POST_BY_JSON = "HTTPS-POST-BY-JSON";

	/**
	 * Set by onDestroy and never cleared, so after that call no task started by this instance
	 * delivers a result.
	 */
	private boolean mExitTasksEarly = false;

	/**
	 * Optional hook that handleResult consults before dispatching; a true return consumes the
	 * result.
	 */
	private IMessageFilter mMessageFilter;

	/**
	 * Used only for the keyboard and the default dialogs; the Context passed to submit is a
	 * separate value that goes to HttpAccess.
	 */
	private Context mContext;
	
	// /////////////////////////////////////////////////////////
	// 回调方法设置
	// /////////////////////////////////////////////////////////
	private HttpHandler.OnSubmitListener mSubmitListener;
	private HttpHandler.OnOfflineSubmitListener mOfflineSubmitListener;
	private HttpHandler.OnOtherMessageListener mOtherMessageListener;

	private HttpHandler.OnLocalErrorListener mLocalErrorListener;

	/**
	 * These four listeners are optional: when one is null, handleResult calls the matching onWs*
	 * method of this class instead, so subclasses can override those.
	 */
	private HttpHandler.OnWsConnectTimeoutListener mWsConnectTimeoutListener;
	private HttpHandler.OnWsSessionTimeoutListener mWsSessionTimeoutListener;
	private HttpHandler.OnWsSocketTimeoutListener mWsSocketTimeoutListener;
	private HttpHandler.OnWsErrorListener mWsErrorListener;
	/**
	 * The empty-result and data listeners, like the submit listener, are required for their codes:
	 * handleResult throws if the one for the arriving code is null, and that exception is only
	 * logged.
	 */
	private HttpHandler.OnEmptyResultListener mEmptyResultListener;
	private HttpHandler.OnGetMapListener mGetMapListener;
	private HttpHandler.OnGetMapListListener mGetMapListListener;
	private HttpHandler.OnGetSimpleMapListListener mGetSimpleMapListListener;
	private HttpHandler.OnGetStringListener mGetStringListener;
	private HttpHandler.OnGetStringListListener mGetStringListListener;
	private HttpHandler.OnGetDataListListener mGetDataListListener;
	
	private final int CONST_TOAST_TIIME = 1000;

	public HttpRequest(Context ctx) {
		this.mContext = ctx;
	}

	/**
	 * 关闭输入法
	 */
	public void closeInput() {
		// Only an Activity has a focused view to hide the keyboard from; for any other Context
		// this does nothing.
		if (mContext instanceof Activity) {
			if (((Activity) mContext).isFinishing()) {
				return;
			}
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus can be null when no view holds focus, and there is then no window
			// token to pass.
			if (imm != null && ((Activity) mContext).getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(((Activity) mContext)
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * @return the messageFilter
	 */
	public IMessageFilter getMessageFilter() {
		return this.mMessageFilter;
	}

	/**
	 * @return the emptyResultListener
	 */
	public HttpHandler.OnEmptyResultListener getOnEmptyResultListener() {
		return mEmptyResultListener;
	}

	/**
	 * @return the mGetDataListListener
	 */
	public HttpHandler.OnGetDataListListener getOnGetDataListListener() {
		return mGetDataListListener;
	}

	/**
	 * @return the mGetMapListListener
	 */
	public HttpHandler.OnGetMapListListener getOnGetMapListListener() {
		return mGetMapListListener;
	}

	/**
	 * @return the mGetMapListener
	 */
	public HttpHandler.OnGetMapListener getOnGetMapListener() {
		return mGetMapListener;
	}

	/**
	 * @return the mGetSimpleMapListListener
	 */
	public HttpHandler.OnGetSimpleMapListListener getOnGetSimpleMapListListener() {
		return mGetSimpleMapListListener;
	}

	/**
	 * @return the stringListListener
	 */
	public HttpHandler.OnGetStringListListener getOnGetStringListListener() {
		return mGetStringListListener;
	}

	/**
	 * @return the stringListener
	 */
	public HttpHandler.OnGetStringListener getOnGetStringListener() {
		return mGetStringListener;
	}

	/**
	 * @return the localErrorListener
	 */
	public HttpHandler.OnLocalErrorListener getOnLocalErrorListener() {
		return mLocalErrorListener;
	}

	/**
	 * @return the offlineSubmitListener
	 */
	public HttpHandler.OnOfflineSubmitListener getOnOfflineSubmitListener() {
		return mOfflineSubmitListener;
	}

	/**
	 * @return the otherMessageListener
	 */
	public HttpHandler.OnOtherMessageListener getOnOtherMessageListener() {
		return mOtherMessageListener;
	}

	/**
	 * @return the mSubmitListener
	 */
	public HttpHandler.OnSubmitListener getOnSubmitListener() {
		return mSubmitListener;
	}

	/**
	 * @return the mWsConnectTimeoutListener
	 */
	public HttpHandler.OnWsConnectTimeoutListener getOnWsConnectTimeoutListener() {
		return mWsConnectTimeoutListener;
	}

	/**
	 * @return the errorListener
	 */
	public HttpHandler.OnWsErrorListener getOnWsErrorListener() {
		return mWsErrorListener;
	}

	/**
	 * @return the sessionTimeoutListener
	 */
	public HttpHandler.OnWsSessionTimeoutListener getOnWsSessionTimeoutListener() {
		return mWsSessionTimeoutListener;
	}

	/**
	 * @return the socketTimeoutListener
	 */
	public HttpHandler.OnWsSocketTimeoutListener getOnWsSocketTimeoutListener() {
		return mWsSocketTimeoutListener;
	}

	/**
	 * Runs on the UI thread from HttpTask.onPostExecute. The filter goes first; then the code
	 * picks one listener or fallback. For example, code 1 with no OnGetMapListener set throws, the
	 * catch logs it, and no callback runs at all.
	 */
	public void handleResult(HttpResult httpResult) {
		HttpParams httpParams = httpResult.httpParams;
		String wsid = httpParams.wsid;
		Object data = httpResult.data;

		try {
			// A filter exception is caught below like any other, so it also stops dispatch.
			if (this.mMessageFilter != null
					&& this.mMessageFilter.doFilter(httpResult)) {
				return;
			}

			// 结果码1、2、3的data为结构化数据，不转为文本
			String msg = "";
			// For codes 1, 2 and 3, and whenever data is null, msg stays empty, which makes the
			// default handlers below show their fixed fallback texts.
			if (data != null
					&& httpResult.code != 1
					&& httpResult.code != 2
					&& httpResult.code != 3) {
				msg = data.toString();
			}

			// Codes 0 and 10 are submit success and failure; 1, 2, 3, 8 and 9 carry structured
			// data cast to Map or List; 4 and 5 carry text; 11 to 17 are timeouts, service errors,
			// local errors and other messages.
			switch (httpResult.code) {
			case 0:
				if (mSubmitListener == null) {
					throw new Exception(
							"Undefined HttpHandler.OnSubmitListener.");
				}
				mSubmitListener.onSuccess(wsid, msg, httpParams);
				break;

			case 10:
				if (mSubmitListener == null) {
					throw new Exception(
							"Undefined HttpHandler.OnSubmitListener.");
				}
				mSubmitListener.onFailure(wsid, msg, httpParams);
				break;

			case 1:
				if (mGetMapListener == null) {
					throw new Exception(
							"Undefined HttpHandler.OnGetMapListener.");
				}
				// A raw cast: if the server sends another shape for this code, the
				// ClassCastException lands in the catch and the listener is skipped.
				mGetMapListener.onGetMap(wsid,
						(Map) data, httpParams);
				break;

			case 2:
				if (mGetMapListListener == null) {
					throw new Exception(
							"Undefined HttpHandler.OnGetMapListListener.");
				}
				mGetMapListListener.onGetMapList(wsid,
						(List) data, httpParams);
				break;

			// Code 9 passes data as a List, as code 2 does, but to a different listener.
			case 9:
				if (mGetSimpleMapListListener == null) {
					throw new Exception("Undefined HttpHandler.OnGetSimpleMapListListener.");
				}
				mGetSimpleMapListListener.onGetSimpleMapList(wsid, (List) data, httpParams);
				break;
				
			case 3:
				if (mGetDataListListener == null) {
					throw new Exception(
							"Undefined HttpHandler.OnGetDataListListener.");
				}
				mGetDataListListener.onGetDataList(wsid,
						(List) data, httpParams);
				break;

			case 8:
				if (mGetStringListListener == null) {
					throw new Exception(
							"Undefined HttpHandler.OnGetStringListListener.");
				}
				mGetStringListListener.onGetStringList(wsid,
						(List) data, httpParams);
				break;

			case 5:
				if (mEmptyResultListener == null) {
					throw new Exception(
							"Undefined HttpHandler.OnEmptyResultListener.");
				}
				mEmptyResultListener.onEmptyResult(wsid, msg, httpParams);
				break;

			case 4:
				if (mGetStringListener == null) {
					throw new Exception(
							"Undefined HttpHandler.OnGetStringListener.");
				}
				mGetStringListener.onGetString(wsid, msg, httpParams);
				break;

			case 11:
				if (mWsConnectTimeoutListener != null) {
					mWsConnectTimeoutListener.onWsConnectTimeout(wsid, msg,
							httpParams);
				} else {
					this.onWsConnectTimeout(wsid, msg, httpParams);
				}
				break;

			case 12:
				if (mWsSessionTimeoutListener != null) {
					mWsSessionTimeoutListener.onWsSessionTimeout(wsid, msg,
							httpParams);
				} else {
					this.onWsSessionTimeout(wsid, msg, httpParams);
				}
				break;

			case 17:
				if (mWsSocketTimeoutListener != null) {
					mWsSocketTimeoutListener.onWsSocketTimeout(wsid, msg,
							httpParams);
				} else {
					this.onWsSocketTimeout(wsid, msg, httpParams);
				}
				break;
			// Codes 13 and 14 share one listener object but call different methods on it,
			// onWsError and onWsFailure.
			case 14:
				if (mWsErrorListener != null) {
					mWsErrorListener.onWsFailure(wsid, msg, httpParams);
				} else {
					this.onWsFailure(wsid, msg, httpParams);
				}
				break;

			case 13:
				if (mWsErrorListener != null) {
					mWsErrorListener.onWsError(wsid, msg, httpParams);
				} else {
					this.onWsError(wsid, msg, httpParams);
				}
				break;

			// Code 15 is also what HttpTask substitutes when the request itself throws locally.
			case 15:
				if (mLocalErrorListener != null) {
					mLocalErrorListener.onLocalError(wsid, msg, httpParams);
				} else {
					this.onLocalError(wsid, msg, httpParams);
				}
				break;

			case 16:
				if (mOtherMessageListener != null) {
					mOtherMessageListener.onOtherMessage(wsid, msg, httpParams);
				} else {
					this.onOtherMessage(wsid, msg, httpParams);
				}
				break;

			// Unknown codes call onOtherMessage of this class directly and do not consult
			// mOtherMessageListener, unlike code 16.
			default:
				this.onOtherMessage(wsid, msg, httpParams);
				break;
			}
		} catch (Exception e) {
			// The log line joins the service id, the parameters, the raw data and the cause so a
			// dropped result can be traced.
			String errMsg = wsid + "\n" + httpParams + "\n" + data + "\n"
					+ ThrowableUtil.getCauseMessage(e);
			Log.i("TAG", "dataRequest errMsg:" + errMsg);

			e.printStackTrace();
		} finally {
			System.gc();
		}
	}

	/**
	 * load，运行具体的Http流程操作
	 * @param uuid 数据签名
	 * @param action 操作指令码
	 * @param requestType : GET, POST
	 * @param method 调用的Webservice的方法名称
	 * @param wsid Webservice的Id
	 * @param encryptMode : PWD, 或者Null
	 * @param param 输入参数数据
	 */
	public void load(Context context, String uuid, String action, String requestType,
			String method, String wsid, String encryptMode, Map param) {
		// The same as submit with no list data, files or images.
		submit(context, uuid, action, requestType, method, wsid, encryptMode,
				param, null, null, null);
	}

	/**
	 * 返回HttpResult，类型映射
	 * 
	 * @param httpParams
	 * @param data
	 * @return
	 */
	public HttpResult onBuildHttpResult(HttpParams httpParams, String data) {
		// Expects a JSON object with result_code and data. Example: a reply without result_code
		// gives String.valueOf(null) = "null", parseInt throws, and the code becomes 16 with null
		// data, so onOtherMessage shows its fixed text.
		HttpResult result = new HttpResult();
		result.httpParams = httpParams;
		try {
			Map map = JSONUtil.toSimpleMap(data);
			result.code = Integer.parseInt(String.valueOf(map
					.get("result_code")));
			result.data = map.get("data");
		} catch (Exception e) {
			// A reply that cannot be parsed, including an empty one, is routed as an other message
			// rather than thrown.
			result.code = 16;
			result.data = null;
		}
		return result;
	}

	/**
	 * 构建Http请求的参数对
	 * 
	 * @param httpParams
	 * @return
	 */
	public Map<String, Object> onBuildParamPairs(HttpParams httpParams) {
		// paramEx is copied first, so an entry in param with the same key replaces it.
		Map param = new HashMap<String, Object>();

		if (httpParams.paramEx != null) {
			param.putAll(httpParams.paramEx);
		}
		if (httpParams.param != null) {
			param.putAll(httpParams.param);
		}
		return HttpParameterBuilder.buildParamPairs(httpParams.method,
				httpParams.wsid, param, httpParams.data, httpParams.images);
	}

	/**
	 * Call from the owner's teardown; tasks still running complete their request but onPostExecute
	 * drops the result.
	 */
	public void onDestroy() {
		mExitTasksEarly = true;
	}

	/**
	 * 本地执行错误，执行Error提示，需要重载实现
	 * @param wsid
	 * @param errMsg
	 * @param httpParams
	 */
	public void onLocalError(String wsid, String errMsg, HttpParams httpParams) {
		// Texts of three characters or fewer count as empty: "ok" has length 2, so the fixed
		// local-error text is shown instead; 2000L is passed to Dialog.showMessage.
		if (errMsg != null && errMsg.length() > 3)
			Dialog.showMessage(mContext, errMsg, 2000L);
		else
			Dialog.showMessage(mContext, "本地异常！", 2000L);
	}

	/**
	 * 其他未捕获消息的处理，需要重载实现
	 * @param wsid
	 * @param errMsg
	 * @param httpParams
	 */
	public void onOtherMessage(String wsid, String errMsg,
			HttpParams httpParams) {
		// Same length rule as onLocalError, with a data-format fallback text.
		if (errMsg != null && errMsg.length() > 3)
			Dialog.showMessage(mContext, errMsg, 2000L);
		else
			Dialog.showMessage(mContext, "数据格式不正确！", 2000L);
	}

	/**
	 * Http请求超时，执行超时提示，需要重载实现
	 * @param wsid
	 * @param errMsg
	 * @param httpParams
	 */
	public void onWsConnectTimeout(String wsid, String errMsg,
			HttpParams httpParams) {
		// The server message is ignored here; only a fixed connect-timeout text is shown.
		Dialog.showMessage(mContext, "连接超时！", 2000L);
	}

	/**
	 * Http请求错误，返回错误码，需要重载实现
	 * @param wsid
	 * @param errMsg
	 * @param httpParams
	 */
	public void onWsError(String wsid, String errMsg, HttpParams httpParams) {
		// Same length rule as onLocalError, with a service-error fallback text.
		if (errMsg != null && errMsg.length() > 3) {
			Dialog.showMessage(mContext, errMsg, 2000L);
		} else {
			Dialog.showMessage(mContext, "服务异常！", 2000L);
		}
	}

	/**
	 * Http请求失败，服务未正常，需要重载实现
	 * @param wsid
	 * @param errMsg
	 * @param httpParams
	 */
	public void onWsFailure(String wsid, String errMsg, HttpParams httpParams) {
		// Same length rule as onLocalError, with a request-failed fallback text.
		if (errMsg != null && errMsg.length() > 3) {
			Dialog.showMessage(mContext, errMsg, 2000L);
		} else {
			Dialog.showMessage(mContext, "请求失败！", 2000L);
		}
	}

	/**
	 * Http协议超时，执行超时提示，需要重载实现
	 * @param wsid
	 * @param errMsg
	 * @param httpParams
	 */
	public void onWsSessionTimeout(String wsid, String errMsg,
			HttpParams httpParams) {
		// Ignores errMsg and always shows a fixed session-timeout text.
		Dialog.showMessage(mContext, "会话超时！", 2000L);
	}

	/**
	 * Http请求操作超时，执行操作提示，需要重载实现
	 * @param wsid
	 * @param errMsg
	 * @param httpParams
	 */
	public void onWsSocketTimeout(String wsid, String errMsg,
			HttpParams httpParams) {
		// Ignores errMsg and always shows a fixed request-timeout text.
		Dialog.showMessage(mContext, "请求操作超时！", 2000L);
	}

	/**
	 * 基本的save方法
	 * 
	 * @param uuid
	 *            数据签名
	 * @param action
	 *            操作指令码
	 * @param requestType
	 *            : GET, POST
	 * @param method
	 *            调用的Webservice的方法名称
	 * @param wsid
	 *            Webservice的Id
	 * @param encryptMode
	 *            : PWD, 或者Null
	 * @param param
	 *            输入参数数据
	 */
	public void save(Context context, String uuid, String action, String requestType,
			String method, String wsid, String encryptMode, Map param) {
		// Every save overload ends in submit, so save and submit send identical requests.
		save(context, uuid, action, requestType, method, wsid, encryptMode,
				param, null, null, null);
	}

	/**
	 * save方法，支持列表类型
	 * 
	 * @param uuid
	 *            数据签名
	 * @param action
	 *            操作指令码
	 * @param requestType
	 *            : GET, POST
	 * @param method
	 *            调用的Webservice的方法名称
	 * @param wsid
	 *            Webservice的Id
	 * @param encryptMode
	 *            : PWD, 或者Null
	 * @param param
	 *            输入参数数据
	 * @param data
	 *            待上传的data
	 */
	public void save(Context context, String uuid, String action, String requestType,
			String method, String wsid, String encryptMode,
			Map param, List data) {
		save(context, uuid, action, requestType, method, wsid, encryptMode,
				param, data, null, null);
	}

	public void save(Context context, String uuid, String action, String requestType,
			String method, String wsid, String encryptMode,
			Map param, List data, File[] files, List<String> images) {
		this.submit(context, uuid, action, requestType, method, wsid,
				encryptMode, param, data, files, images);
	}

	/**
	 * save方法，支持列表类型，支持附件
	 * 
	 * @param uuid
	 *            数据签名
	 * @param action
	 *            操作指令码
	 * @param requestType
	 *            : GET, POST
	 * @param method
	 *            调用的Webservice的方法名称
	 * @param wsid
	 *            Webservice的Id
	 * @param encryptMode
	 *            : PWD, 或者Null
	 * @param param
	 *            输入参数数据
	 * @param data
	 *            待上传的data
	 * @param extra
	 *            额外的输入参数（未使用）
	 */
	public void save(Context context, String uuid, String action, String requestType,
			String method, String wsid, String encryptMode,
			Map param, List data, File[] files, List<String> images,
			String extra) {
		this.submit(context, uuid, action, requestType, method, wsid,
				encryptMode, param, data, files, images);
	}

	/**
	 * 返回Webservice的url地址
	 * 
	 * @param httpParams
	 * @return
	 */
	public String getUrl(HttpParams httpParams) {
		return null;
	}

	/**
	 * 设置messageFilter
	 * 
	 * @param messageFilter
	 *            the messageFilter to set
	 */
	public HttpRequest setMessageFilter(IMessageFilter messageFilter) {
		// Each setter returns this, so listeners can be chained after construction and before
		// submit.
		this.mMessageFilter = messageFilter;
		return this;
	}

	/**
	 * @param emptyResultListener
	 *            the emptyResultListener to set
	 */
	public HttpRequest setOnEmptyResultListener(
			HttpHandler.OnEmptyResultListener emptyResultListener) {
		this.mEmptyResultListener = emptyResultListener;
		return this;
	}

	/**
	 * @param getDataListListener
	 *            the getDataListListener to set
	 */
	public HttpRequest setOnGetDataListListener(
			HttpHandler.OnGetDataListListener getDataListListener) {
		this.mGetDataListListener = getDataListListener;
		return this;
	}

	/**
	 * @param getMapListListener
	 *            the getMapListListener to set
	 */
	public HttpRequest setOnGetMapListListener(
			HttpHandler.OnGetMapListListener getMapListListener) {
		this.mGetMapListListener = getMapListListener;
		return this;
	}

	/**
	 * @param getMapListener
	 *            the getMapListener to set
	 */
	public HttpRequest setOnGetMapListener(HttpHandler.OnGetMapListener getMapListener) {
		this.mGetMapListener = getMapListener;
		return this;
	}

	/**
	 * @param getSimpleMapListListener
	 *            the getSimpleMapListListener to set
	 */
	public HttpRequest setOnGetSimpleMapListListener(
			HttpHandler.OnGetSimpleMapListListener getSimpleMapListListener) {
		this.mGetSimpleMapListListener = getSimpleMapListListener;
		return this;
	}

	/**
	 * @param stringListListener
	 *            the stringListListener to set
	 */
	public HttpRequest setOnGetStringListListener(
			HttpHandler.OnGetStringListListener stringListListener) {
		this.mGetStringListListener = stringListListener;
		return this;
	}

	/**
	 * @param stringListener
	 *            the stringListener to set
	 */
	public HttpRequest setOnGetStringListener(HttpHandler.OnGetStringListener stringListener) {
		this.mGetStringListener = stringListener;
		return this;
	}

	/**
	 * @param localErrorListener
	 *            the localErrorListener to set
	 */
	public HttpRequest setOnLocalErrorListener(
			HttpHandler.OnLocalErrorListener localErrorListener) {
		this.mLocalErrorListener = localErrorListener;
		return this;
	}

	/**
	 * @param offlineSubmitListener
	 *            the offlineSubmitListener to set
	 */
	public HttpRequest setOnOfflineSubmitListener(
			HttpHandler.OnOfflineSubmitListener offlineSubmitListener) {
		this.mOfflineSubmitListener = offlineSubmitListener;
		return this;
	}

	/**
	 * @param otherMessageListener
	 *            the otherMessageListener to set
	 */
	public HttpRequest setOnOtherMessageListener(
			HttpHandler.OnOtherMessageListener otherMessageListener) {
		this.mOtherMessageListener = otherMessageListener;
		return this;
	}

	/**
	 * @param submitListener
	 *            the submitListener to set
	 */
	public HttpRequest setOnSubmitListener(HttpHandler.OnSubmitListener submitListener) {
		this.mSubmitListener = submitListener;
		return this;
	}

	/**
	 * @param wsConnectTimeoutListener
	 *            the wsConnectTimeoutListener to set
	 */
	public HttpRequest setOnWsConnectTimeoutListener(
			HttpHandler.OnWsConnectTimeoutListener wsConnectTimeoutListener) {
		this.mWsConnectTimeoutListener = wsConnectTimeoutListener;
		return this;
	}

	/**
	 * @param errorListener
	 *            the errorListener to set
	 */
	public HttpRequest setOnWsErrorListener(HttpHandler.OnWsErrorListener errorListener) {
		this.mWsErrorListener = errorListener;
		return this;
	}

	/**
	 * @param sessionTimeoutListener
	 *            the sessionTimeoutListener to set
	 */
	public HttpRequest setOnWsSessionTimeoutListener(
			HttpHandler.OnWsSessionTimeoutListener sessionTimeoutListener) {
		this.mWsSessionTimeoutListener = sessionTimeoutListener;
		return this;
	}

	/**
	 * @param socketTimeoutListener
	 *            the socketTimeoutListener to set
	 */
	public HttpRequest setOnWsSocketTimeoutListener(
			HttpHandler.OnWsSocketTimeoutListener socketTimeoutListener) {
		this.mWsSocketTimeoutListener = socketTimeoutListener;
		return this;
	}

	/**
	 * 基本的submit方法
	 * 
	 * @param uuid
	 *            数据签名
	 * @param action
	 *            操作指令码
	 * @param requestType
	 *            : GET, POST
	 * @param method
	 *            调用的Webservice的方法名称
	 * @param wsid
	 *            Webservice的Id
	 * @param encryptMode
	 *            : PWD, 或者Null
	 * @param param
	 *            输入参数数据
	 */
	public void submit(Context context, String uuid, String action, String requestType,
			String method, String wsid, String encryptMode, Map param) {
		submit(context, uuid, action, requestType, method, wsid, encryptMode,
				param, null, null, null);
	}

	/**
	 * submit方法，支持列表类型
	 * 
	 * @param uuid
	 *            数据签名
	 * @param action
	 *            操作指令码
	 * @param requestType
	 *            : GET, POST
	 * @param method
	 *            调用的Webservice的方法名称
	 * @param wsid
	 *            Webservice的Id
	 * @param encryptMode
	 *            : PWD, 或者Null
	 * @param param
	 *            输入参数数据
	 * @param data
	 *            待上传的data
	 */
	public void submit(Context context, String uuid, String action, String requestType,
			String method, String wsid, String encryptMode,
			Map param, List data) {
		submit(context, uuid, action, requestType, method, wsid, encryptMode,
				param, data, null, null);
	}

	/**
	 * submit方法，支持列表类型，支持附件
	 * 
	 * @param uuid
	 *            数据签名
	 * @param action
	 *            操作指令码
	 * @param requestType
	 *            : GET, POST
	 * @param method
	 *            调用的Webservice的方法名称
	 * @param wsid
	 *            Webservice的Id
	 * @param encryptMode
	 *            : PWD, 或者Null
	 * @param param
	 *            输入参数数据
	 * @param data
	 *            待上传的data
	 * @param files
	 *            待上传的附件
	 * @param images
	 *            文本格式的图片附件
	 */
	public void submit(Context context, String uuid, String action, String requestType,
			String method, String wsid, String encryptMode,
			Map param, List data, File[] files, List<String> images) {
		// Hides the keyboard before sending; this uses mContext, not the context argument.
		closeInput();

		HttpParams httpParams = new HttpParams();
		httpParams.uuid = uuid;
		httpParams.action = action;
		httpParams.request_type = requestType;
		httpParams.method = method;
		httpParams.wsid = wsid;
		httpParams.encrypt_mode = encryptMode;
		httpParams.param = param;
		// Left null here, so only param reaches onBuildParamPairs from this path.
		httpParams.paramEx = null;
		httpParams.files = files;
		httpParams.data = data;
		httpParams.images = images;
		// A new task per call; submit returns at once and listeners run later from onPostExecute,
		// so several requests can be in flight with their results arriving in any order.
		new HttpTask(context, httpParams).execute();
	}

	/**
	 * Inner, non-static class: it reads mExitTasksEarly and calls onBuildParamPairs,
	 * onBuildHttpResult and handleResult on the enclosing HttpRequest.
	 */
	public class HttpTask extends AsyncTask<Void, Void, String> {

		public HttpParams httpParams;
		public Context context;

		public HttpTask(Context _context, HttpParams _httpParams) {
			this.context = _context;
			this.httpParams = _httpParams;
		}

		@Override
		public String doInBackground(Void... params) {
			// Stays empty only if an HttpAccess call returns it; onBuildHttpResult then yields
			// code 16.
			String result = "";
			try {
				Map<String, Object> param = onBuildParamPairs(this.httpParams);
				// Checked in this order; GET, both JSON variants and PUT never send files, even
				// when HttpParams.files is set.
				if (HTTP_REQUEST_GET.equalsIgnoreCase(this.httpParams.request_type)) {
					result = HttpAccess.doGet(this.context,
							this.httpParams.wsid, param);
				} else if (HTTPS_REQUEST_POST_BY_JSON
						.equalsIgnoreCase(this.httpParams.request_type)) {
					result = HttpAccess.doHttpsPostByJson(this.context,
							this.httpParams.wsid, param);
				} else if (HTTP_REQUEST_POST_BY_JSON
						.equalsIgnoreCase(this.httpParams.request_type)) {
					result = HttpAccess.doHttpPostByJson(this.context,
							this.httpParams.wsid, param);
				} else if (HTTPS_REQUEST_POST
						.equalsIgnoreCase(this.httpParams.request_type)) {
					// HTTPS-POST and the plain POST fallback each pick the overload that uploads
					// files only when a files array is present.
					if (this.httpParams.files == null) {
						result = HttpAccess.doHttpsPost(this.context,
								this.httpParams.wsid, param);
					} else {
						result = HttpAccess.doHttpsPost(this.context,
								this.httpParams.wsid, param,
								this.httpParams.files);
					}
				} else if (HTTP_REQUEST_PUT.equalsIgnoreCase(this.httpParams.request_type)) {
					result = HttpAccess.doPut(this.context,
							this.httpParams.wsid, param);
				} else {
					if (this.httpParams.files == null) {
						result = HttpAccess.doPost(this.context,
								this.httpParams.wsid, param);
					} else {
						result = HttpAccess.doPost(this.context,
								this.httpParams.wsid, param,
								this.httpParams.files);
					}
				}
			} catch (Exception e) {
				// The string carries result_code 15, which handleResult routes to local-error
				// handling; if it cannot be parsed, onBuildHttpResult falls back to 16.
				e.printStackTrace();
				// 本地处理异常
				result = "{result_code:15}";
			}
			return result;
		}

		@Override
		public void onPostExecute(String data) {
			// Runs on the UI thread; a cancelled task, or one finishing after onDestroy, reaches
			// no listener or dialog.
			if (this.isCancelled() || mExitTasksEarly) {
				return;
			}
			HttpResult httpResult = onBuildHttpResult(this.httpParams, data);
			handleResult(httpResult);
		}
	}

	/**
	 * Lets a caller intercept every result ahead of the code switch, for example to handle one
	 * code globally; returning false lets normal dispatch continue.
	 */
	public interface IMessageFilter {
		/**
		 * 过滤消息
		 * 
		 * @param httpResult
		 * @return
		 */
		boolean doFilter(HttpResult httpResult) throws Exception;
	}

}
