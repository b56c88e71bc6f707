/*
 * Robolectric tests of the SDK's calls as a game makes them: init, login, account switch, role
 * submit, pay and exit, each run against PlatformServer and MiCommplatform as SdkTestBase sets
 * them up. A test reads the game callback's answers by position in codes and maps, which fill in
 * call order, along with the requests PlatformServer kept for each path. MiCommplatform answers by
 * posting to the main looper, and some SDK work runs on other threads. So a test waits with
 * awaitCodes or await, or sleeps and then idles the looper, before it asserts. An assert made with
 * no wait expects the answer to be in place when the call returns.
 */
package com.belsano.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NBTest extends SdkTestBase {

    @Test
    public void initAnswers100WithPfidAndARepeatAnswers100() throws Exception {
        agreeAndInit();
        assertEquals(100, (int) codes.get(0));
        assertEquals("xiaomi", maps.get(0).get("pfid"));
        // the manifest's settings reached the requests, and the device start carries the OAID
        assertEquals("1001", server.requests("/game/check").get(0).get("game_id"));
        String oaid = server.requests("/belsano/device-start").get(0).get("oaid");
        assertFalse(oaid.isEmpty());
        // OaidService keeps the id it first made in shared preferences, so getOAID must give back
        // the same id the device start sent.
        assertEquals(oaid, sdk.getOAID(activity));

        // No wait here: the repeat's 100 must already be in codes when init returns, and
        // /game/check still holding one request shows it made no second check.
        sdk.init(activity, game);
        assertEquals(100, (int) codes.get(1));
        assertEquals(1, server.requests("/game/check").size());
    }

    @Test
    public void aWrongGameKeyFailsAfterTheLastAttemptAndLoginThenFails() throws Exception {
        // PlatformServer was started in setUp with the real key, so every request signed with this
        // one fails its md5 check and gets code 1.
        ConstNB.GAME_KEY = "wrong";
        agreeAndInit();
        assertEquals(101, (int) codes.get(0));
        // Each failed check is one request, so the count shows the SDK tried exactly the limit
        // before answering 101.
        assertEquals(ConstNB.GAME_CHECK_MAX_FAILED_NUM, server.requests("/game/check").size());
        // Read without a wait: after a failed init, login must answer 201 before it returns.
        sdk.login();
        assertEquals(201, (int) codes.get(1));
    }

    @Test
    public void initBeforeTheAgreementOnlyToasts() throws Exception {
        sdk.init(activity, game);
        // The sleep lets a toast posted from another thread reach the main queue, and idle runs it
        // so the latest toast can be read.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("初始化需要在用户协议同意之后调用！！！", ShadowToast.getTextOfLatestToast());
        // Nothing else may happen: no callback at all and no game check request.
        assertTrue(codes.isEmpty());
        assertTrue(server.requests("/game/check").isEmpty());
    }

    @Test
    public void aLoginBeforeInitEndsRunsAfterItAndASecondLoginToasts() throws Exception {
        // Login comes right after init with no wait, while the game check may still run; the test
        // expects it held until init answers, so the order is 100 then 200.
        sdk.setAgreeAgreement(activity);
        sdk.init(activity, game);
        sdk.login();
        awaitCodes(2);
        assertEquals(List.of(100, 200), codes);
        Map<String, String> login = server.requests("/user/login").get(0);
        assertEquals("2882303761520000001", login.get("app_id"));
        // The login request carries the Mi uid as both uid and openid; PlatformServer keys its
        // platform uid on openid, so the first new openid gets 10001.
        assertEquals(login.get("uid"), login.get("openid"));
        String pfUid = maps.get(1).get("pfUid");
        assertFalse(pfUid.isEmpty());
        assertFalse(maps.get(1).get("pfToken").isEmpty());

        // A second login while logged in only toasts; its 200 is read without a wait, repeats the
        // first login's map and sends no new login request.
        sdk.login();
        assertEquals("帐号已登录", ShadowToast.getTextOfLatestToast());
        assertEquals(200, (int) codes.get(2));
        assertEquals(maps.get(1), maps.get(2));
        assertEquals(1, server.requests("/user/login").size());
    }

    @Test
    public void switchAccountAnswers400ThenLogsInAndLogoutForgetsTheRole() throws Exception {
        initAndLogin();
        Map<String, String> first = maps.get(1);
        // switchAccount is expected to answer 400 with the old account's map first, then sign in
        // again and answer 200.
        sdk.switchAccount();
        awaitCodes(4);
        assertEquals(List.of(100, 200, 400, 200), codes);
        assertEquals(first, maps.get(2));
        // MiCommplatform keeps one uid per device in shared preferences, so the new login sends
        // the same openid and PlatformServer gives the same uid; the token differs because the
        // server makes a new random one per login.
        assertEquals(first.get("pfUid"), maps.get(3).get("pfUid"));
        assertNotEquals(first.get("pfToken"), maps.get(3).get("pfToken"));

        sdk.submitServerAndRole(NBServerRoleSubmitTypes.ENTER_GAME, role());
        // logout answers 400 at once with the current map and clears the role submitted just
        // before.
        sdk.logout();
        assertEquals(400, (int) codes.get(4));
        assertEquals(maps.get(3), maps.get(4));
        assertEquals("", NB.getInstance().getRoleId());
        assertFalse(NB.getInstance().isLogined());
        // Two logout reports: index 0 from switchAccount, index 1 from this logout, both for the
        // same platform uid.
        await(() -> server.requests("/belsano/user-logout").size() == 2);
        assertEquals(first.get("pfUid"), server.requests("/belsano/user-logout").get(1).get("uid"));
    }

    @Test
    public void submitServerAndRoleWithATypeAndWithoutReachesTheServer() throws Exception {
        initAndLogin();
        sdk.submitServerAndRole(NBServerRoleSubmitTypes.ENTER_GAME, role());
        Map<String, String> noCreateTime = role();
        noCreateTime.remove("roleCreateTime");
        sdk.submitServerAndRole(noCreateTime);
        // The second submit replaces the role fields, so the create time it lacked reads as empty
        // while the name, the same in both maps, stays.
        assertEquals("", NB.getInstance().getRoleCreateTime());
        assertEquals("勇者", NB.getInstance().getRoleName());
        // events is PlatformServer's live list for the path, so await sees reports that arrive
        // after this line.
        List<Map<String, String>> events = server.requests("/belsano/server-role");
        await(() -> events.size() == 2);
        // The submit with no type is expected to report ENTER_GAME as well.
        for (Map<String, String> event : events) {
            assertEquals("ENTER_GAME", event.get("type"));
            assertEquals(maps.get(1).get("pfUid"), event.get("uid"));
            assertEquals("s1", event.get("serverId"));
            assertEquals("12", event.get("roleLevel"));
        }
        // the pool may deliver the two events in either order; only the first submit had a create time
        assertEquals(1, events.stream().filter(event -> "1700000000".equals(event.get("roleCreateTime"))).count());
        // The submit without a create time must leave the key out rather than send it empty.
        assertEquals(1, events.stream().filter(event -> !event.containsKey("roleCreateTime")).count());
    }

    @Test
    public void payNeedsALoginAndOnlyOneRunsAtATime() throws Exception {
        // Before login, pay only toasts and adds no code: the list checked below holds just the
        // init and login answers and then 301.
        sdk.pay(payInfo("cp1", 650));
        assertEquals("请先登录帐号", ShadowToast.getTextOfLatestToast());
        initAndLogin();
        sdk.pay(payInfo("cp2", 650));
        // cp3 comes while cp2 is still in progress, so it only toasts and never creates an order.
        sdk.pay(payInfo("cp3", 650));
        assertEquals("支付正在进行", ShadowToast.getTextOfLatestToast());
        awaitCodes(3);
        // After cp2's answer, the sleep and idle give any late answer time to land, so the exact
        // three-code list proves cp3 answered nothing.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(100, 200, 301), codes);
        // With MiCommplatform's default pay code -18004 and an unpaid order, cp2 ends in 301 with
        // a map holding its cpOrderId alone.
        assertEquals(Map.of("cpOrderId", "cp2"), maps.get(2));
        assertEquals(1, server.requests("/pay/order").size());
    }

    @Test
    public void payAnswersByTheOrderAndTheCashier() throws Exception {
        initAndLogin();
        // 302: the Mi cashier, paid when a test sets it so
        MiCommplatform.getInstance().setPayCode(0);
        // With pay code 0 and an unpaid order, cp1 is expected to answer 300 (index 2).
        sdk.pay(payInfo("cp1", 650));
        awaitCodes(3);
        // 304: paid already, no cashier
        MiCommplatform.getInstance().setPayCode(-18004);
        // The order comes back paid, so cp2 is expected to answer 300 even though the cashier code
        // now set gave 301 in the previous test.
        server.setPaid("cp2");
        sdk.pay(payInfo("cp2", 650));
        awaitCodes(4);
        // 303: no order
        sdk.pay(payInfo("cp3", 0));
        awaitCodes(5);
        assertEquals(List.of(100, 200, 300, 300, 301), codes);
        assertEquals("订单创建失败，请稍候再试.", ShadowToast.getTextOfLatestToast());
        assertEquals("cp3", maps.get(4).get("cpOrderId"));
    }

    @Test
    public void exitConfirmedEndsTheSessionAndAnswers500() throws Exception {
        initAndLogin();
        // The default exit code 10001 is expected to end the session, answer 500 and send one
        // logout report.
        sdk.exit();
        awaitCodes(3);
        assertEquals(500, (int) codes.get(2));
        assertFalse(NB.getInstance().isLogined());
        await(() -> server.requests("/belsano/user-logout").size() == 1);
    }

    /**
     * A new mutable map on each call, so a test may remove a key without affecting other calls.
     */
    static Map<String, String> role() {
        Map<String, String> role = new HashMap<>();
        role.put("serverId", "s1");
        role.put("serverName", "一区");
        role.put("roleId", "r1");
        role.put("roleName", "勇者");
        role.put("roleLevel", "12");
        role.put("roleCreateTime", "1700000000");
        return role;
    }

    /**
     * An amount of 0 is how a test makes PlatformServer refuse the order; StatisticsTest expects
     * 650 to reach the purchase event as 6.
     */
    static NBPayInfo payInfo(String cpOrderId, int amount) {
        NBPayInfo payInfo = new NBPayInfo();
        payInfo.setCpOrderId(cpOrderId);
        payInfo.setGoodsId("gem60");
        payInfo.setOrderAmount(amount);
        return payInfo;
    }
}
