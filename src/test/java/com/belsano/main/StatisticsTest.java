/*
 * Checks which SDK steps are reported to AppLog, read through AppLog.getLastEvent. Because that
 * call holds only the latest record, each check must follow the step it tests with no other
 * reported step in between. It also covers a failed Mi login and an exit code other than 10001,
 * both set on MiCommplatform before the call.
 */
package com.belsano.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belsano.helper.utils.NBUtils;
import com.bytedance.applog.AppLog;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;

import java.util.List;

public class StatisticsTest extends SdkTestBase {

    @Test
    public void withAnAppIdInitLoginPurchaseAndLifecycleReachAppLog() throws Exception {
        // Set before init, since withoutAnAppIdNothingIsReported shows no reporting without it.
        ConstSDK.TOUTIAO_APP_ID = "123456";
        agreeAndInit();
        // The last AppLog call made during init is expected to set the user id to the uuid that
        // NBUtils keeps.
        assertEquals("setUserUniqueID:" + NBUtils.getSPUuid(activity), AppLog.getLastEvent());
        sdk.login();
        awaitCodes(2);
        assertEquals("register:cm,true", AppLog.getLastEvent());
        // The order comes back paid, so the purchase is expected to be reported as a success.
        server.setPaid("cp1");
        sdk.pay(NBTest.payInfo("cp1", 650));
        awaitCodes(3);
        // The content id is PlatformServer's order id, NB plus the time and a counter, so only the
        // ends of the record can be fixed; 650 is expected as an amount of 6.
        assertTrue(AppLog.getLastEvent().startsWith("purchase:goods,gem60,NB"));
        assertTrue(AppLog.getLastEvent().endsWith(",1,cm,¥,true,6"));
        sdk.onPause();
        assertEquals("onPause", AppLog.getLastEvent());
        sdk.onResume();
        assertEquals("onResume", AppLog.getLastEvent());
    }

    @Test
    public void withoutAnAppIdNothingIsReported() throws Exception {
        initAndLogin();
        sdk.onPause();
        // AppLog's record was reset in setUp, so an unchanged value means init, login and pause
        // reported nothing.
        assertEquals("", AppLog.getLastEvent());
    }

    @Test
    public void aMiLoginFailureAnswers201() throws Exception {
        // Set before login: MiCommplatform then answers this code with no account, and login is
        // expected to answer 201.
        MiCommplatform.getInstance().setLoginCode(-102);
        initAndLogin();
        assertEquals(List.of(100, 201), codes);
    }

    @Test
    public void anExitCodeOtherThan10001LeavesTheGameWithNoCallback() throws Exception {
        initAndLogin();
        MiCommplatform.getInstance().setExitCode(10002);
        sdk.exit();
        // The sleep and idle let any posted answer run; still two codes and still logged in means
        // no callback and no session end.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, codes.size());
        assertTrue(NB.getInstance().isLogined());
    }
}
