/*
 * Stand-in for the phone's OAID service (the advertising id that NBMsa asks for), which is part of
 * the device. It answers an id that it keeps for the device.
 */
package com.msa.oaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OaidService {

    public static String getOAID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("oaid_service", Context.MODE_PRIVATE);
        if (!sp.contains("oaid")) sp.edit().putString("oaid", UUID.randomUUID().toString()).commit();
        return sp.getString("oaid", "");
    }
}
