/*
 * setUp clears the static singletons through reflection, starts PlatformServer with ConstNB's
 * host, game id and key, builds an Activity and takes a new BELSANO; tearDown stops the server and
 * sets back the ConstSDK fields that tests change. The game callback appends each answer's code
 * and map to two lists, so index i is the i-th answer in both. await pumps the main looper, where
 * MiCommplatform posts its answers, and agreeAndInit and initAndLogin build on it to leave one or
 * two answers in place.
 */
package com.belsano.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belsano.helper.NBResult;
import com.belsano.server.PlatformServer;
import com.bytedance.applog.AppLog;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A game's Activity, fresh singletons and a platform stand-in on the manifest's host for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Filled only by game, so codes and maps always grow together, one entry each per answer.
     */
    protected final List<Integer> codes = new ArrayList<>();
    protected final List<Map<String, String>> maps = new ArrayList<>();
    protected final NBResult game = (code, map) -> {
        codes.add(code);
        maps.add(map);
    };
    protected Activity activity;
    protected PlatformServer server;
    protected BELSANO sdk;

    @Before
    public void setUp() throws Exception {
        // Clearing sInstance before getInstance below gives each test a new object; the
        // MiCommplatform reset also drops login, pay and exit codes an earlier test set, and the
        // AppLog reset keeps earlier events out of a test's checks.
        reset(BELSANO.class, "sInstance", null);
        reset(NB.class, "sInstance", null);
        reset(MiCommplatform.class, "sInstance", null);
        reset(AppLog.class, "sLastEvent", "");
        // The key read now is the one the server checks signs with, so a test that changes
        // ConstNB.GAME_KEY afterwards makes the SDK's signs fail.
        server = PlatformServer.start(ConstNB.API_HOST, ConstNB.GAME_ID, ConstNB.GAME_KEY);
        // setup takes the Activity through create, start and resume, as a running game would be.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = BELSANO.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
        // StatisticsTest sets the app id; both fields are set back so the next test doesn't
        // inherit them.
        ConstSDK.TOUTIAO_APP_ID = "";
        ConstSDK.IS_OPEN_PERMISSION = false;
    }

    private static void reset(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        // setAccessible allows writing private statics such as MiCommplatform's sInstance; the
        // null owner works because each field is static.
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        // Each round runs the main-looper tasks due now, then sleeps 10 ms so other threads can
        // post more; after 500 rounds the final assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected void awaitCodes(int count) throws InterruptedException {
        // Uses >= so extra answers that come later don't fail the wait; callers check the exact
        // list themselves.
        await(() -> codes.size() >= count);
    }

    /**
     * The agreement must come first: NBTest shows that an init before it only toasts and never
     * answers.
     */
    protected void agreeAndInit() throws InterruptedException {
        sdk.setAgreeAgreement(activity);
        sdk.init(activity, game);
        awaitCodes(1);
    }

    /**
     * On success codes then holds 100, 200; a failed Mi login leaves 100, 201, which
     * StatisticsTest checks.
     */
    protected void initAndLogin() throws InterruptedException {
        agreeAndInit();
        sdk.login();
        awaitCodes(2);
    }
}
