// Stand-in for the Easemob UI demo's DemoApplication: the app's Application (a WeApplication) that also starts the chat stand-in.
package com.easemob.chatuidemo;

import android.content.Context;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.milatec.frame.config.WeApplication;

import java.util.Map;

public class DemoApplication extends WeApplication {
    private static DemoApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new DemoHXSDKHelper().onInit(this);
    }

    public static DemoApplication getInstance() {
        return instance;
    }

    public Map<String, User> getContactList() {
        return ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
    }

    /** Keeps the last chat user name on the device. */
    public void setUserName(String username) {
        getSharedPreferences("easemob_demo", Context.MODE_PRIVATE).edit().putString("username", username).commit();
    }

    public String getUserName() {
        return getSharedPreferences("easemob_demo", Context.MODE_PRIVATE).getString("username", null);
    }
}
