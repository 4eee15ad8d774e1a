// Stand-in for the sign-in and payment SDK's callback: it receives the result text of an SDK screen.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
