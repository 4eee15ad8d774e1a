/*
 * Connects a Cocos2d-x game activity to the game-center SDK. Native code calls the static methods
 * to log in, switch account, pay or quit, and each one builds an Intent for ContainerActivity and
 * hands it to Matrix.invokeActivity with a callback. Login and switch results go through
 * procGotTokenInfoResult, which stores accessToken and passes it to native code. Pay results
 * update isAccessTokenValid, and quit results may call onSdkFinished. Every static method uses
 * instance, so it must run after onCreate has set it and Matrix.init has run.
 */
package com.ixmerex.idlehero.qh360;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class IdleHero extends Cocos2dxActivity{
	static 
	{
		// The native library implements the three native methods below, so it is loaded before any
		// instance of the class exists.
		System.loadLibrary("idlehero");
	}
	private static final boolean isLandScape = false;
	private static final boolean isBgTransparent = false;
	
	private static final String TAG="hellodebug";
	private static String accessToken=null;
	private static IdleHero instance;
	/**
	 * Starts true so paying is allowed before any callback arrives; only pay error code 4010201
	 * clears it, and a valid token or one of the listed pay codes sets it again.
	 */
	protected static boolean isAccessTokenValid=true;
	
	private static int payOrderID=0;
	private static boolean isLooperInit=false;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Every static SDK method reads this reference, so calls made before onCreate would find
		// it null.
		instance = this;
		Matrix.init(this);
	}
	
	/**
	 * These are implemented in the loaded native library and carry SDK results back into the game
	 * code.
	 */
	public native void onGotTokenInfo(String accessToken);
	public native void onPaySuccess();
	public native void onSdkFinished();
	
	
	/**
	 * Returns the text of the first clip item, or an empty string when there is no clipboard
	 * service, no clip, or the item has no text.
	 */
	public static String getClipboardText() {
		String copiedText = "";
		// The calling thread gets a looper only on the first call
		if(!isLooperInit) {
			Looper.prepare();
		}
		Object clipboardService = instance.getApplicationContext().
                getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboardService != null) {
		    ClipboardManager clipboardManager = (ClipboardManager) clipboardService;
		    ClipData clipData = clipboardManager.getPrimaryClip();
		    if(clipData!=null) {
		    	ClipData.Item firstItem = clipData.getItemAt(0);
		    	if(firstItem!=null){
		    		if(firstItem.getText() != null) {
		    			copiedText = firstItem.getText().toString();
		    		}
		    	}
		    }
		}
		if(!isLooperInit) {
			Looper.myLooper().quit();
			Looper.loop();
			isLooperInit=true;
		}
		return copiedText;
	}
	
	/**
	 * Opens the SDK screen with function code 257; the resulting JSON goes to
	 * procGotTokenInfoResult.
	 */
	protected static void doSdkLogin(){
		Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putBoolean("login_bg_transparent", isBgTransparent);
        bundle.putString("ui_background_pictrue", "");
        bundle.putInt("function_code", 257);
        Intent intent = new Intent(instance, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(instance, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
            	Log.d(TAG, "mLoginCallback, data is " + data);
            	procGotTokenInfoResult(data);
            }
        });
    }
	
	
	/**
	 * Works the same way as login but with function code 258, so the switched account's token
	 * replaces the stored one through the same path.
	 */
	protected static void doSdkSwitchAccount(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putBoolean("login_bg_transparent", isBgTransparent);
        bundle.putString("ui_background_pictrue", "");
        bundle.putInt("function_code", 258);
        Intent intent = new Intent(instance, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(instance, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
            	Log.d(TAG, "mAccountSwitchCallback, data is " + data);
            	procGotTokenInfoResult(data);
            }
        });
    }
	
	
	protected static void doSdkPay(String userID, String moneyAmount, String goodsName
					, String goodsIndex,String actorName,String actorID,String ext) {
		// After a pay attempt reports 4010201, later pay calls return silently until a login or
		// switch delivers a valid token.
		if(!isAccessTokenValid){
			Log.d(TAG, "doSdkPay, !isAccessTokenValid");
			return ;
		}
		
        Intent intent = instance.getPayIntent(isLandScape, true, userID, moneyAmount
        			, goodsName, goodsIndex,actorName,actorID,ext);
        // These extras are added on top of the bundle that getPayIntent already attached.
        intent.putExtra("function_code", 1025);
        intent.putExtra("ui_background_pictrue", "");
        intent.putExtra("login_bg_transparent", isBgTransparent);
        Matrix.invokeActivity(instance, intent, instance.mPayCallback);
    }
	
	protected static void doSdkQuit() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putBoolean("login_bg_transparent", isBgTransparent);
        bundle.putInt("function_code", 2050);
        Intent intent = new Intent(instance, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(instance, intent, instance.mQuitCallback);
    }
	
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
        	Log.d(TAG, "mPayCallback, data is " + data);
        	// Null or empty data is ignored, and nothing is logged for it.
        	if(!TextUtils.isEmpty(data)) {
        		boolean isCallbackParseOk = false;
        		try{
        			JSONObject json = new JSONObject(data);
                	int errorCode = json.optInt("error_code");
                	isCallbackParseOk = true;
                	// For example, {"error_code":0} sets the flag and calls onPaySuccess,
                	// {"error_code":-2} only sets the flag, and an unlisted code such as 5 changes
                	// nothing; optInt returns 0 when the key is absent, so a missing code counts
                	// as success.
                	switch (errorCode) {
					case 4010201:
						isAccessTokenValid=false;
						Toast.makeText(instance, "AccessToken已失效，请重新登录", Toast.LENGTH_SHORT).show();
						break;
						
					case 0:
					case 1:
					case -1:
					case -2:
						isAccessTokenValid=true;
						if(errorCode==0){
							onPaySuccess();
						}
						break;
					}
        		}catch(JSONException e){
        			e.printStackTrace();
        		}
        		
        		// The flag is set only after the JSON parses, so this line logs only for data that
        		// is not valid JSON.
        		if(!isCallbackParseOk){
        			Log.d(TAG, "mPayCallback, !isCallbackParseOk");
        		}
        	}
        }
    };
	
	private IDispatcherCallback mQuitCallback = new IDispatcherCallback(){
        @Override
        public void onFinished(String data) {
        	Log.d(TAG, "mQuitCallback, data is " + data);
        	JSONObject jsonRes;
			try {
				jsonRes = new JSONObject(data);
				// A missing "which" defaults to -1 and reaches the default branch, which finishes
				// the game; only 0 keeps it running.
				int which = jsonRes.optInt("which", -1);

				switch(which) {
				case 0 :
					break;

				default:
					// otherwise finish game
					onSdkFinished();
					break;
				}
	        } catch (JSONException e) {
				e.printStackTrace();
			}
        }
    };
    
    
    protected Intent getPayIntent(boolean isLandScape, boolean isFixed, String userID, String moneyAmount
    								,String goodsName,String goodsIndex,String actorName,String actorID,String ext) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        
        // This is the token that procGotTokenInfoResult last stored, and it is still null if no
        // login has succeeded.
        bundle.putString("access_token", accessToken);
        bundle.putString("qihoo_user_id", userID);
        bundle.putString("amount", moneyAmount);
        bundle.putString("rate", "10");
        bundle.putString("product_name", goodsName);
        bundle.putString("product_id", goodsIndex);
        bundle.putString("notify_uri", "http://payment.example/sjapi/360/pay360.aspx");
        bundle.putString("app_name","天天挂英雄");
        bundle.putString("app_user_name", actorName);
        bundle.putString("app_user_id", actorID);
        bundle.putString("app_ext_1", ext);
        bundle.putString("app_ext_2", "1");

        payOrderID++;
        // Each call generates a new random order id, so two purchases of the same goods get
        // different ids.
        bundle.putString("app_order_id", UUID.randomUUID().toString());
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
    
    private static void procGotTokenInfoResult(String data){
    	if(!TextUtils.isEmpty(data)) {
    		try{
    			JSONObject jsonRes = new JSONObject(data);
    			// A missing error_code reads as 0, so the data field is then treated as token
    			// info.
    			int errorCode = jsonRes.optInt("error_code");
    			String dataString = jsonRes.optString("data");
    			// For example, {"error_code":-1} reopens login, {"error_code":3,"data":"msg"}
    			// shows msg in a toast, and code 0 with a token that fails the checks does
    			// nothing.
    			switch (errorCode) {
    			case 0:
    				TokenInfo tokenInfo = TokenInfo.parseJson(dataString);
    				// The token is stored, and native code is told, only when parsing returns a
    				// TokenInfo that also passes isValid.
    				if(tokenInfo!=null) {
    					if(tokenInfo.isValid()) {
    						isAccessTokenValid = true;
    						accessToken = tokenInfo.getAccessToken();
    						instance.onGotTokenInfo(accessToken);
    					}
    				}
    				break;
    				
    			case -1:
    				IdleHero.doSdkLogin();
    				break;
    				
    			default:
    				if(!TextUtils.isEmpty(dataString)) {
    					Toast.makeText(instance,
    							dataString,
    							Toast.LENGTH_SHORT).show();
    				}
    				break;
    			}
    		}catch(JSONException e){
    			e.printStackTrace();
    		}
    	}
    }
    
    @Override
	protected void onDestroy() {
		// Releases the SDK before the activity itself is torn down, mirroring Matrix.init in
		// onCreate.
		Matrix.destroy(this);
		super.onDestroy();
	}
}
