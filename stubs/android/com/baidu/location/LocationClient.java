// Stand-in for the Baidu location SDK's LocationClient: each start() reports once, on the main thread, the city and district named by the system properties location.city / location.district (default 深圳市 / 南山区).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            started = false;
            BDLocation location = new BDLocation();
            location.setCity(System.getProperty("location.city", "深圳市"));
            location.setDistrict(System.getProperty("location.district", "南山区"));
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
        }
    };

    /**
     * The context is ignored here, while the Baidu SDK's client uses it to bind the location
     * service declared in the app's manifest.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }
}
