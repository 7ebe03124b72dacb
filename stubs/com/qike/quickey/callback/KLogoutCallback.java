// Stand-in for the aggregator that loads this plug-in.
package com.qike.quickey.callback;

public interface KLogoutCallback {
    void onSuccess();
}
