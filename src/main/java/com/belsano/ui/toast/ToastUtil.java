/*
 * Shows a short centred toast through the application context, so no activity is needed; it must
 * be called on a looper thread.
 */
package com.belsano.ui.toast;

import android.view.Gravity;
import android.widget.Toast;

import com.belsano.main.BELSANOApplication;

/**
 * 居中短提示
 */
public class ToastUtil {

    public static void showShortToastCenter(String pMsg) {
        Toast toast = Toast.makeText(BELSANOApplication.getAppContext(), pMsg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
