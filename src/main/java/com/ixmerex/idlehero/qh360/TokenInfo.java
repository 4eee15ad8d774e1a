package com.ixmerex.idlehero.qh360;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token of the SDK's login answer: its "data" is a JSON object whose access_token goes back
 * with every pay request.
 */
public class TokenInfo {
	private String accessToken;

	/**
	 * Returns null when data is not a JSON object.
	 */
	public static TokenInfo parseJson(String data) {
		try {
			TokenInfo tokenInfo = new TokenInfo();
			tokenInfo.accessToken = new JSONObject(data).optString("access_token");
			return tokenInfo;
		} catch (JSONException e) {
			return null;
		}
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(accessToken);
	}

	public String getAccessToken() {
		return accessToken;
	}
}
