/*
 * Sends GET and POST requests through CybezoOkHttpClient, attaching the shared static authToken as
 * an "Auth-Token" header, and retries by calling itself again. A response of 500 or above is
 * closed and retried up to maxServerFailRetryCount more times. Any other non-200 response is
 * parsed into a NetworkException. A token mismatch or an expired token leads to another attempt
 * while retry is below 5. refreshAuthToken uses lock and lastTokenRefresh so that threads hitting
 * expiry together relogin only once. Failures leave through sneakyThrow without being declared.
 */
package com.cybezo.network.base;

import android.text.TextUtils;

import com.cybezo.baseutils.SystemHelper;
import com.cybezo.network.CybezoOkHttpClient;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.Header;
import com.cybezo.network.NameValuePair;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Core 父类
 */
public class BaseHttpCall {

	/**
	 * Auth_token
	 */
	private static String authToken;
	/**
	 * refresh token 成功以后存储时间
	 */
	static long lastTokenRefresh = 0;
	/**
	 * Guards refreshAuthToken, so only one relogin runs at a time and lastTokenRefresh is read and
	 * written under it.
	 */
	private static final Object lock = new Object();
	/**
	 * 服务器错误（500以上）时的最大重试次数
	 */
	private static int maxServerFailRetryCount = 2;

	/**
	 * Connection-level failures become exception_know_host, an existing NetworkException passes
	 * through as it is, and anything else becomes a default NetworkException.
	 */
	protected static NetworkException toNetworkException(Exception exception) {
		NetworkException networkException;
		if (exception instanceof ConnectException || exception instanceof java.net.UnknownHostException
				|| exception instanceof java.net.SocketException) {
			networkException = new NetworkException(NetworkException.NetExcep.exception_know_host);
		} else if (exception instanceof NetworkException) {
			networkException = (NetworkException) exception;
		} else {
			networkException = new NetworkException();
		}
		return networkException;
	}

	/**
	 * Builds the URL with the given parameters appended as query string.
	 *
	 * @return URL+querystring
	 */
	protected static String buildUrl(String baseUrl, NameValuePair... params) throws UnsupportedEncodingException {
		// A duplicate name keeps only its last value, and the query order follows HashMap
		// iteration rather than argument order.
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		if (params != null && params.length > 0) {
			for (NameValuePair temp : params) {
				paramMap.put(temp.getName(), temp.getValue());
			}
		}
		return appendParams(baseUrl, paramMap);
	}


	private static ResponseBody getWithRetry(String url, Map<String, Object> paramMap, int retry, int serverFailureRetry, Header... addHeaders) {
		try {
			try {
				// The token is read once, so isTokenMismatch can compare the token this attempt
				// sent against whatever authToken holds when the error comes back.
				String currentToken = authToken;
				System.out.println("================================= sendRequest current Auth " + (TextUtils.isEmpty(currentToken) ? "" : "******"));
				// A null or empty token sends no auth header at all.
				Header authTokenHeader = TextUtils.isEmpty(currentToken) ? null : new Header("Auth-Token", currentToken);
				Response response = CybezoOkHttpClient.get(appendParams(url, paramMap), authTokenHeader, addHeaders);
				if (response == null) {
					throw new NetworkException(NetworkException.NetExcep.unknown);
				}
				ResponseBody responseBody = response.body();

				//服务器错误500以上 多次重试后出现异常
				if (response.code() >= 500) {
					// The body is not returned on this path, so the response is closed before the
					// next attempt.
					response.close();
					if (serverFailureRetry < maxServerFailRetryCount) {
						return getWithRetry(url, paramMap, retry + 1, serverFailureRetry + 1, addHeaders);
					}else {
						throw new NetworkException(NetworkException.NetExcep.service_error);
					}
				} else if (response.code() != 200) {
					// Reading the body with string() consumes it, and the server's error text
					// becomes the exception's input.
					NetworkException networkException = new NetworkException(responseBody.string());
					// retry counts every earlier attempt, including 500 retries, so after five
					// retries any further non-200 response is thrown.
					if (retry >= 5) {
						throw networkException;
					}
					// When authentication failed because another thread has since replaced the
					// token, the next attempt sends the new one.
					if (isTokenMismatch(networkException, currentToken)) {
						//token 不一致，直接重试5次
						return getWithRetry(url, paramMap, retry + 1, serverFailureRetry, addHeaders);
					} else if (networkException.getExceptionType() == NetworkException.NetExcep.auth_token_expired) {
						//token过期，重新登陆获取auth token
						boolean tokenUpdated = refreshAuthToken();
						// This is true both after a relogin here and when another thread already
						// refreshed after this call began.
						if (tokenUpdated) {
							return getWithRetry(url, paramMap, retry + 1, serverFailureRetry, addHeaders);
						}
						throw networkException;
					} else {
						throw networkException;
					}
				}
				// On 200 the caller receives the open body and is responsible for closing it.
				return responseBody;
			} catch (IOException e) {
				e.printStackTrace();
				throw toNetworkException(e);
			}
		} catch (Throwable throwable) {
			// A NetworkException thrown above, or one converted from an IOException, reaches the
			// caller unchanged.
			throw sneakyThrow(throwable);
		}
	}

	protected static ResponseBody get(String url, Map<String, Object> paramMap, Header... addHeaders) {
		return getWithRetry(url, paramMap, 0, 0, addHeaders);
	}

	private static ResponseBody postWithRetry(String url, RequestBody requestBody, int retry, int serverFailureRetry, Header... addHeaders) {
		try {
			try {
				String currentToken = authToken;
				System.out.println("================================= sendPost current Auth " + (TextUtils.isEmpty(currentToken) ? "" : "******"));
				Header authTokenHeader = TextUtils.isEmpty(currentToken) ? null : new Header("Auth-Token", currentToken);

				// The same RequestBody instance is sent again on every retry.
				Response response = CybezoOkHttpClient.post(url, requestBody, authTokenHeader, addHeaders);
				if (response == null) {
					throw new NetworkException(NetworkException.NetExcep.unknown);
				}
				ResponseBody responseBody = response.body();
				if (response.code() >= 500) {
					response.close();
					if (serverFailureRetry < maxServerFailRetryCount) {
						return postWithRetry(url, requestBody, retry + 1, serverFailureRetry + 1, addHeaders);
					}else {
						throw new NetworkException(NetworkException.NetExcep.service_error);
					}
				} else if (response.code() != 200) {
					NetworkException networkException = new NetworkException(responseBody.string());
					if (retry >= 5) {
						throw networkException;
					}
					if (isTokenMismatch(networkException, currentToken)) {
						//token 不一致，直接重试5次
						return postWithRetry(url, requestBody, retry + 1, serverFailureRetry++, addHeaders);
					} else if (networkException.getExceptionType() == NetworkException.NetExcep.auth_token_expired) {
						//token过期，重新登陆获取auth token
						boolean tokenUpdated = refreshAuthToken();
						if (tokenUpdated) {
							return postWithRetry(url, requestBody, retry + 1, serverFailureRetry++, addHeaders);
						}
						throw networkException;
					} else {
						throw networkException;
					}
				}
				return responseBody;
			} catch (IOException e) {
				e.printStackTrace();
				throw toNetworkException(e);
			}
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	protected static ResponseBody post(String url, RequestBody requestBody, Header... addHeaders) {
		return postWithRetry(url, requestBody, 0, 0, addHeaders);
	}

	/**
	 * With a null currentToken, a token set meanwhile also counts as a mismatch. A null authToken
	 * never does.
	 */
	protected static boolean isTokenMismatch(NetworkException networkException, String currentToken) {
		return networkException.getExceptionType() == NetworkException.NetExcep.authentication_failed
				&& authToken != null && !authToken.equals(currentToken);
	}

	/**
	 * Constant for encoding format in URLEncoder.encode method.
	 */
	private static final String ENCODING_CHARSET_FOR_URLENCODER = "UTF-8";

	/**
	 * Appends the parameters to the URL as query string.
	 *
	 * @return return URL+querystring
	 */
	protected static String appendParams(String baseUrl, Map<String, Object> paramMap) throws UnsupportedEncodingException {
		StringBuilder urlWithParams = new StringBuilder(baseUrl);

		if (paramMap != null) {
			int index = 0;
			for (Iterator<Map.Entry<String, Object>> iterator = paramMap.entrySet().iterator(); iterator.hasNext(); ) {

				// The "?" is added only before the first pair, and only when baseUrl does not
				// already end with one.
				if (index == 0 && !baseUrl.endsWith("?")) {
					urlWithParams.append("?");
				}
				Map.Entry<String, Object> entry = iterator.next();
				urlWithParams.append(URLEncoder.encode(entry.getKey(), ENCODING_CHARSET_FOR_URLENCODER)).append('=');
				// Booleans are sent as 1 or 0. For example, {a=true, b="x y"} on "/list" gives
				// "/list?a=1&b=x+y", in HashMap order. A null value becomes the text "null".
				if (entry.getValue() instanceof Boolean) {
					urlWithParams.append(URLEncoder.encode(String.valueOf((boolean) entry.getValue() ? 1 : 0), ENCODING_CHARSET_FOR_URLENCODER));
				} else {
					urlWithParams.append(URLEncoder.encode(String.valueOf(entry.getValue()), ENCODING_CHARSET_FOR_URLENCODER));
				}
				if (iterator.hasNext()) {
					urlWithParams.append('&');
				}
				index++;
			}
		}
		return urlWithParams.toString();
	}

	/**
	 * Attempts that start after this call send the new token, and attempts already in flight
	 * compare against it in isTokenMismatch.
	 */
	public static void setAuthToken(String authToken) {
		BaseHttpCall.authToken = authToken;
	}

	protected static ResponseBody getWithoutParams(String url) {
		return get(url, null);
	}

	public static String getAuthToken() {
		return authToken;
	}

	/**
	 * refresh auth_token
	 */
	protected static boolean refreshAuthToken(){
		// This returns false only when there is no NetworkManager instance.
		boolean isSuccess = true;
		// start is taken before waiting on the lock. For example, if A starts at 100 and B at 101
		// and A's relogin sets lastTokenRefresh to 150, then B sees that 101 is not above 150 and
		// skips its own relogin.
		long start = SystemHelper.getCurrentTime();
		synchronized (lock) {
			if (start > lastTokenRefresh) {
				NetworkManager networkManager = NetworkManager.getInstance();
				if (networkManager != null) {
					networkManager.relogin(new ReloginCallBack());
					lastTokenRefresh = SystemHelper.getCurrentTime();
				} else {
					isSuccess = false;
				}
			}
		}
		return isSuccess;
	}

	/**
	 * The callback of the relogin refreshAuthToken runs: a failed relogin is not shown; the
	 * request that needed it then fails with its own error.
	 */
	private static class ReloginCallBack implements ExceptionHandleCallBack {
		@Override
		public boolean handleException(NetworkException exception) {
			return false;
		}
	}

	// Rethrows checked exceptions such as NetworkException without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the throwable passes without any check, and the declared
		// return type lets callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}

}
