// Stand-in for the aggregator that loads this plug-in.
package com.qike.quickey.platform.bean;

public class KOrderInfo {
    public final String innerOrderID, channelOrderID, custom_define, status;

    public KOrderInfo(String innerOrderID, String channelOrderID, String custom_define, String status) {
        this.innerOrderID = innerOrderID;
        this.channelOrderID = channelOrderID;
        this.custom_define = custom_define;
        this.status = status;
    }
}
