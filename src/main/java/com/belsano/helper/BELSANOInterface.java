/*
 * Declares the calls a game makes on the SDK: registering an NBResult with a context, init, login
 * and account changes, role reports, payment and exit. The remaining methods mirror Activity
 * callbacks, which a game activity forwards from its own overrides, as GameActivity does with
 * BELSANO.
 */
package com.belsano.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Map;

/**
 * 游戏调用的SDK接口
 */
public interface BELSANOInterface {

    void registerListener(Context pActivity, NBResult pResult);

    void init(Context pActivity, NBResult pResult);

    void login();

    void logout();

    void switchAccount();

    void submitServerAndRole(NBServerRoleSubmitTypes pServerRoleSubmitTypes, Map<String, String> pServerInfo);

    void pay(NBPayInfo payInfo);

    void exit();

    boolean isExitGame();

    void onStart();

    void onRestart();

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void finish();

    void onNewIntent(Intent intent);

    void onAttachedToWindow();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onWindowFocusChanged(boolean hasFocus);

    void onSaveInstanceState(Bundle savedInstanceState);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
