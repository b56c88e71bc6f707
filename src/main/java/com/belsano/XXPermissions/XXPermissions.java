/*
 * Asks Android for runtime permissions and turns the answer into OnPermission calls. with() starts
 * a builder that collects names and options. request() answers at once if nothing is missing;
 * otherwise it parks the builder in static sPending and asks for the missing ones. The answer must
 * be passed to the static onRequestPermissionsResult, which takes the parked builder, splits the
 * result into granted and denied, and either asks again or reports. Only one request is held at a
 * time: a newer request() replaces the parked one.
 */
package com.belsano.XXPermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 动态权限申请；结果经 BELSANO.onRequestPermissionsResult 交回
 */
public final class XXPermissions {

    private static final int REQUEST_CODE = 1025;
    /**
     * Static so the static result method can find the builder. It is cleared once an answer with
     * REQUEST_CODE arrives; answers with other codes are ignored.
     */
    private static XXPermissions sPending;

    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();
    private boolean mConstant = false;
    private OnPermission mCallback;

    private XXPermissions(Activity pActivity) {
        mActivity = pActivity;
    }

    public static XXPermissions with(Activity pActivity) {
        return new XXPermissions(pActivity);
    }

    /**
     * A denial that Android may ask again is asked again.
     */
    public XXPermissions constantRequest() {
        mConstant = true;
        return this;
    }

    public XXPermissions permission(String... pPermissions) {
        mPermissions.addAll(Arrays.asList(pPermissions));
        return this;
    }

    public void request(OnPermission pCallback) {
        mCallback = pCallback;
        List<String> denied = getDenied(mActivity, mPermissions);
        if (denied.isEmpty()) {
            pCallback.hasPermission(mPermissions, true);
            return;
        }
        sPending = this;
        // Only the missing permissions are asked for, so the granted list reported later covers
        // these and not the ones held before.
        mActivity.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
    }

    public static boolean hasPermission(Activity pActivity, String... pPermissions) {
        return getDenied(pActivity, Arrays.asList(pPermissions)).isEmpty();
    }

    private static List<String> getDenied(Activity pActivity, List<String> pPermissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : pPermissions) {
            if (pActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Android's answer to the pending request.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XXPermissions request = sPending;
        if (request == null || requestCode != REQUEST_CODE) return;
        sPending = null;

        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // One answer can set both flags when several permissions are denied.
        boolean quick = false;
        boolean askAgain = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
                if (request.mActivity.shouldShowRequestPermissionRationale(permissions[i])) {
                    askAgain = true;
                } else {
                    quick = true;
                }
            }
        }
        // Asking again goes back through request(), which re-checks and re-parks this builder;
        // nothing is reported this round.
        if (request.mConstant && askAgain) {
            request.request(request.mCallback);
            return;
        }
        // Both callbacks can run for one answer: one granted and one denied gives
        // hasPermission(granted, false), then noPermission(denied, quick).
        if (!granted.isEmpty()) request.mCallback.hasPermission(granted, denied.isEmpty());
        if (!denied.isEmpty()) request.mCallback.noPermission(denied, quick);
    }
}
