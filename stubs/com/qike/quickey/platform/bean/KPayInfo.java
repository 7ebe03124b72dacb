// Stand-in for the aggregator that loads this plug-in.
package com.qike.quickey.platform.bean;

public class KPayInfo {
    private final String product_ID, custom_define;

    public KPayInfo(String product_ID, String custom_define) {
        this.product_ID = product_ID;
        this.custom_define = custom_define;
    }

    public String getProduct_ID() {
        return product_ID;
    }

    public String getCustom_define() {
        return custom_define;
    }
}
