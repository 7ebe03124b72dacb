// Stand-in for the aggregator that loads this plug-in.
package com.qike.quickey.callback;

public interface KPlatformInitCallback {
    void initSuccess();

    void initFailed(String msg);

    void onUserLogout();
}
