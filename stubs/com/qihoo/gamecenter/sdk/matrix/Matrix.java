// Stand-in for the sign-in and payment SDK's entry point, which can't be had here. It opens no screen
// and answers nothing by itself, so it never signs in or pays: it keeps the last request and its
// callback, and answer() hands that callback a result text, as the SDK's screen does when the user is
// done. Only tests and runs call answer().
package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
	public static Intent lastRequest;
	private static IDispatcherCallback callback;
	private static Context context;

	public static void init(Context context) {
		Matrix.context = context;
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		if (Matrix.context == null) {
			throw new IllegalStateException("Matrix.init was not called");
		}
		lastRequest = intent;
		Matrix.callback = callback;
	}

	public static void answer(String data) {
		IDispatcherCallback pending = callback;
		callback = null;
		if (pending != null) {
			pending.onFinished(data);
		}
	}

	public static void destroy(Context context) {
		Matrix.context = null;
		lastRequest = null;
		callback = null;
	}
}
