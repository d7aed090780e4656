/*
 * Builds the "carrier" combined property, which holds the network operator name and the numeric
 * mcc and mnc codes. The values are read either from the device's TelephonyManager or from values
 * the caller passes in. Both constructors are private, so callers go through the two static
 * factories.
 */
package com.ixridor.sdk.network.mraid.properties;

import android.content.Context;
import android.telephony.TelephonyManager;

public class RTBCarrierProperty extends CombinedMraidProperty {

    public static final String KEY = "carrier";

    private RTBCarrierProperty(Context context) {
        super(KEY, null);
        useQuotesByDefault = true;
        useQuotesByDefaultOnChildren = true;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = tm.getNetworkOperatorName();
        // An empty operator name counts as absent, so on its own it does not stop the property
        // from being built.
        if (carrierName != null && carrierName.length() == 0) {
            carrierName = null;
        }
        String mccMnc = tm.getNetworkOperator();

        // On CDMA phones with a ready SIM the SIM operator is used instead
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
                && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            mccMnc = tm.getSimOperator();
        }

        String mcc = null;
        String mnc = null;

        if (mccMnc != null) {
            // The first three characters, or fewer if the string is shorter, become mcc and the
            // rest become mnc. For example, "310260" gives mcc 310 and mnc 260, while "31" gives
            // mcc 31 and no mnc.
            mcc = mccMnc.substring(0, mncLength(mccMnc));
            if (mcc.length() == 0) {
                mcc = null;
            }
            mnc = mccMnc.substring(mncLength(mccMnc));
            if (mnc.length() == 0) {
                mnc = null;
            }
        }

        addProperty("name", carrierName);
        if (mcc != null) {
            addProperty("mcc", Integer.parseInt(mcc));
        }
        if (mnc != null) {
            addProperty("mnc", Integer.parseInt(mnc));
        }
        // Throwing here is what lets createWithContext return null when the device reports no
        // usable carrier data at all.
        if (carrierName == null && mcc == null && mnc == null) {
            throw new IllegalArgumentException("No carrier was found");
        }
    }

    public static RTBCarrierProperty createWithContext(Context context) {
        if (context == null) {
            // With no context nothing can be read, so a property with a null name and no codes is
            // returned instead of null.
            return new RTBCarrierProperty(null, -1, -1);
        } else {
            try {
                return new RTBCarrierProperty(context);
            } catch (IllegalArgumentException ex) {
                return null;
            }
        }
    }

    public static RTBCarrierProperty createWithProperties(String carrierName, int mcc, int mnc) {
        return new RTBCarrierProperty(carrierName, mcc, mnc);
    }

    @Override
    public String getKey() {
        return KEY;
    }
    private RTBCarrierProperty(String carrierName, int mcc, int mnc) {
        super(KEY, null);
        useQuotesByDefault = true;
        useQuotesByDefaultOnChildren = true;
        addProperty("name", carrierName);
        // -1 marks a code as unknown and leaves it out of the property.
        if (mcc != -1) {
            addProperty("mcc", mcc);
        }
        if (mnc != -1) {
            addProperty("mnc", mnc);
        }
    }

    /**
     * Returns the length of the leading mcc part: three characters, or the whole string when it is
     * shorter.
     */
    private int mncLength(String mccMnc) {
        return Math.min(3, mccMnc.length());
    }
}
