/*
 * Checks the agreement flow through the sdk and activity fields of SdkTestBase: the checkbox gate
 * on confirm, stored consent that skips the dialog next time, the refusal dialog and the way back
 * from it, the three linked titles, and the permission request made at login. Dialogs are read
 * through ShadowDialog.getLatestDialog, and listener answers are recorded in a list, so the order
 * and number of agree and refuse calls are checked together.
 */
package com.belsano.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class AgreementTest extends SdkTestBase {

    /**
     * A fresh list for every test, since JUnit builds a new instance for each test method.
     */
    private final List<String> answers = new ArrayList<>();
    private final NBAG.onLister listener = new NBAG.onLister() {
        @Override
        public void agreeCallback() {
            answers.add("agree");
        }

        @Override
        public void refuseCallback() {
            answers.add("refuse");
        }
    };

    @Test
    public void agreeingWithTheBoxTickedStoresItAndTheNextCallSkipsTheDialog() {
        sdk.showAgreement(activity, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirm with the box unticked must leave the dialog open and call nothing.
        dialog.findViewById(R.id.nb_prompt_determine).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(answers.isEmpty());

        dialog.findViewById(R.id.nb_prompt_checkbox).performClick();
        dialog.findViewById(R.id.nb_prompt_determine).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("agree"), answers);
        // Agreeing also stores consent, both in MiCommplatform and in the two NBAG checks.
        assertTrue(MiCommplatform.getInstance().isUserAgreed());
        assertTrue(NBAG.getInstance().isAgreeAgreement(activity) && NBAG.getInstance().isAgreeEd(activity));

        // With consent stored, the next call answers agree at once and shows no new dialog: the
        // latest dialog is still the first one.
        sdk.showAgreement(activity, listener);
        assertEquals(List.of("agree", "agree"), answers);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeingOpensTheSecondDialogAndThinkingAgainReopensTheFirst() {
        sdk.showAgreement(activity, listener);
        Dialog first = ShadowDialog.getLatestDialog();
        // Refusing calls no listener; it opens a second dialog without the checkbox and with an
        // exit button.
        first.findViewById(R.id.nb_prompt_cancel).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertEquals("若您不同意，很遗憾我们将无法为您提供服务", text(second, R.id.nb_prompt_text));
        assertEquals("退出应用", text(second, R.id.nb_prompt_cancel));
        assertEquals(View.GONE, second.findViewById(R.id.nb_prompt_checkbox).getVisibility());

        // Confirm on the second dialog shows the first prompt again, with its checkbox, and still
        // records no answer.
        second.findViewById(R.id.nb_prompt_determine).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertEquals("同意并继续", text(again, R.id.nb_prompt_determine));
        assertEquals(View.VISIBLE, again.findViewById(R.id.nb_prompt_checkbox).getVisibility());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void theThreeTitlesAreColouredLinksToTheAgreementUrls() {
        sdk.showAgreement(activity, listener);
        TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.nb_prompt_text);
        Spanned text = (Spanned) prompt.getText();
        // The loop pairs spans by index with titles, urls and keys, so the spans must come in that
        // order.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] titles = {"《注册协议》", "《隐私协议》", "《小米游戏联运SDK隐私政策》"};
        // The first two URLs are built on ConstNB.API_HOST; the third comes from ConstSDK.
        String[] urls = {ConstNB.API_HOST + "/html/register-policy.html?g=1001",
                ConstNB.API_HOST + "/html/privacy-policy.html?g=1001", ConstSDK.XIAO_MI_AGREEMENT};
        String[] keys = {"reg_agreement", "privacy_agreement", "xiaomi_agreement"};
        assertEquals(3, links.length);
        for (int i = 0; i < 3; i++) {
            ClickableSpan link = links[i];
            assertEquals(titles[i], text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
            TextPaint paint = new TextPaint();
            // updateDrawState on a blank paint exposes the colour the span applies.
            link.updateDrawState(paint);
            assertEquals(activity.getColor(R.color.nb_yellow_start), paint.getColor());
            // Each click must start an activity with the URL as its data, and getAgreementUrl must
            // give the same URL under its key.
            link.onClick(prompt);
            assertEquals(urls[i], shadowOf(activity).getNextStartedActivity().getDataString());
            assertEquals(urls[i], sdk.getAgreementUrl().get(keys[i]));
        }
    }

    @Test
    public void thePermissionRequestAtLoginIsGrantedOrDenied() throws Exception {
        // Turns the permission request on before logging in.
        ConstSDK.IS_OPEN_PERMISSION = true;
        initAndLogin();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE), List.of(asked.requestedPermissions));
        // Robolectric only records the request, so the test feeds the answer through
        // sdk.onRequestPermissionsResult itself.
        sdk.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(logged("所有权限已获取"));

        sdk.switchAccount();
        awaitCodes(4);
        // a denial that Android may ask again is asked again; then a final one is reported
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        asked = shadowOf(activity).getLastRequestedPermission();
        int[] denied = {PackageManager.PERMISSION_DENIED};
        sdk.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertFalse(logged("权限申请被永久拒绝，需要手动授予权限"));
        // Without a rationale the same denial is final, and the permanent-denial message is
        // logged.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        sdk.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertTrue(logged("权限申请被永久拒绝，需要手动授予权限"));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Matches whole messages logged under the BELSANO tag.
     */
    private static boolean logged(String msg) {
        return ShadowLog.getLogsForTag("BELSANO").stream().anyMatch(item -> item.msg.equals(msg));
    }
}
