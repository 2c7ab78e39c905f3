package com.milatec.frame.listener;

import com.baidu.location.BDLocation;

/**
 * Told once, on the main thread, when WeApplication.startBDLocation has a fix. The city and
 * district are in WeApplication.getLocationInfo() by then.
 */
public interface LocationListener {

	void onReceiveLocation(BDLocation location);
}
