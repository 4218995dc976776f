package com.xy.caryzcatch.util;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class SignalLintener {

    private int phoneSignalLevel;
    private int wifiSignalLevel;

    public  void register(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(new PhoneStateListener(){
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    super.onSignalStrengthsChanged(signalStrength);
                    // GSM strength is in ASU (0–31, or 99 when unknown). dBm = 2 × ASU − 113, e.g.
                    // 31 → −51 and 0 → −113. Unknown gives 0, as before the first reading.
                    int asu = signalStrength.getGsmSignalStrength();
                    phoneSignalLevel = asu == 99 ? 0 : asu * 2 - 113;
                    LogUtil.e("phoneSignalLevel"+phoneSignalLevel);
                }
            }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    /**
     * In dBm. Stays 0 until the first signal-strength callback arrives, and is 0 while the
     * strength is unknown.
     */
    public int getPhoneSignalLevel(){
        return phoneSignalLevel;
    }
}
