// Stand-in for the sign-in and payment SDK's screen, which can't be had here: a plain Activity.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
