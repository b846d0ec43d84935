/*
 * Reports whether a SIM is ready; a missing telephony service counts as not ready.
 */
package com.evvivel.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimStateUtils {
    public static boolean isSimReady(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr != null && telMgr.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
