// Stand-in for the aggregator that loads this plug-in.
package com.qike.quickey.callback;

import com.qike.quickey.platform.bean.KOrderInfo;

public interface KPayCallback {
    void onSuccess(KOrderInfo orderInfo);

    void onFailed(String msg);
}
