// Plain stand-in for the Umeng social share SDK (a share service, not rebuilt): a platform sign-in handler.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
