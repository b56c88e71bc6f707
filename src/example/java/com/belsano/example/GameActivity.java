/*
 * Runs the game side of the SDK in order. onCreate shows the agreement through BELSANO, and only
 * agreeing starts init, with this activity as both context and NBResult. Each result comes back to
 * onResult, which prints it and chains the next step: 100 leads to login, 200 leads to a role
 * report and a payment, and 300 or 301 raises sPayDone. The other overrides pass each lifecycle
 * event to BELSANO after calling super.
 */
package com.belsano.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.main.BELSANO;
import com.belsano.main.NBAG;

import java.util.HashMap;
import java.util.Map;

/**
 * A game's part: it forwards its lifecycle to BELSANO, shows the agreement, then init, login,
 * server and role, and a payment; it prints every result it gets.
 */
public class GameActivity extends Activity implements NBResult {

    /**
     * Static so GameExample can poll it without a handle to the activity; it starts false and
     * nothing here resets it, so a second run in the same process would find it already true.
     */
    public static boolean sPayDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init waits on this answer: refusing only prints a line and starts nothing, so onResult
        // receives nothing further.
        BELSANO.getInstance().showAgreement(this, new NBAG.onLister() {
            @Override
            public void agreeCallback() {
                BELSANO.getInstance().init(GameActivity.this, GameActivity.this);
            }

            @Override
            public void refuseCallback() {
                System.out.println("agreement refused");
            }
        });
    }

    @Override
    public void onResult(int pCode, Map<String, String> pParamsResult) {
        System.out.println("result " + pCode + " " + pParamsResult);
        // 100 is the code NB.initAfter reports once the device start is accepted, so login is
        // asked for only after init has ended.
        if (pCode == 100) {
            BELSANO.getInstance().login();
        } else if (pCode == 200) {
            Map<String, String> role = new HashMap<>();
            role.put("serverId", "1");
            role.put("serverName", "一区");
            role.put("roleId", "10086");
            role.put("roleName", "勇者");
            role.put("roleLevel", "1");
            // Creation time in whole seconds, e.g. 1234567 ms becomes 1234.
            role.put("roleCreateTime", String.valueOf(System.currentTimeMillis() / 1000));
            BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.ENTER_GAME, role);

            NBPayInfo payInfo = new NBPayInfo();
            payInfo.setCpOrderId("cp" + System.currentTimeMillis());
            payInfo.setGoodsId("gem60");
            // Amounts are in fen, so 600 is 6.00 yuan.
            payInfo.setOrderAmount(600);
            BELSANO.getInstance().pay(payInfo);
        } else if (pCode == 300 || pCode == 301) {
            sPayDone = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        BELSANO.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BELSANO.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BELSANO.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BELSANO.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BELSANO.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BELSANO.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BELSANO.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BELSANO.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BELSANO.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
