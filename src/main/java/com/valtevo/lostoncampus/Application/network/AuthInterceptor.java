/*
 * Rewrites outgoing OkHttp requests. Every request URL is logged. A request that carries the
 * Authentication-Required marker header has that header removed and gets an Authorization header
 * of the form "Token <value>" instead. The value is read from SharedPreferences under the key
 * named by the USER_TOKEN string resource.
 */
package com.valtevo.lostoncampus.Application.network;

import timber.log.Timber;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtevo.lostoncampus.R;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {
	private SharedPreferences preferences;
	private String tokenKey;

	public AuthInterceptor(Context context, SharedPreferences preferences) {
		this.preferences = preferences;
		tokenKey = context.getString(R.string.USER_TOKEN);
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Timber.tag("Retrofit").i("Request: " + request.url().url().toString());
		// The marker header is replaced by the stored user token
		if (request.header("Authentication-Required") != null) {
			// The token is read on every request rather than cached in the constructor, so a token
			// saved after this interceptor was built is still picked up.
			String token = preferences.getString(tokenKey, null);
			Timber.tag("Retrofit").i("Token: " + (token != null ? "present" : "missing"));
			return chain.proceed(request.newBuilder()
					.removeHeader("Authentication-Required")
					.addHeader("Authorization", "Token " + token)
					.build());
		}

		return chain.proceed(request);
	}
}
