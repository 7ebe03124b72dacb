// Stand-in for the aggregator that loads this plug-in.
package com.qike.quickey.utils;

import android.content.Context;

public class KUtils {
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
