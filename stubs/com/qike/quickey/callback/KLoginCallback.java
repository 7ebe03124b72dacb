// Stand-in for the aggregator that loads this plug-in.
package com.qike.quickey.callback;

import com.qike.quickey.platform.bean.KUserInfo;

public interface KLoginCallback {
    void onSuccess(KUserInfo userInfo, String extra, boolean isFirst);
}
