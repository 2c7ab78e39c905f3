// Stand-in for the Easemob UI demo's HXSDKHelper: the application's link to the chat SDK, made once at application start.
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.chat.EMChatManager;

public abstract class HXSDKHelper {
    private static HXSDKHelper me;
    protected Context appContext;

    protected HXSDKHelper() {
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    public void onInit(Context context) {
        appContext = context.getApplicationContext();
        EMChatManager.getInstance().init(appContext);
        initListener();
    }

    protected abstract void initListener();
}
