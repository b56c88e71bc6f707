/*
 * Shows a terms-and-privacy consent dialog and remembers the answer in SharedPreferences.
 * showAgreement checks the stored flag and either goes straight to the caller's agreeCallback or
 * opens the dialog; refusing opens a second dialog that either loops back to the first or ends the
 * process after refuseCallback. Accepting stores two flags, tells MiCommplatform the user agreed,
 * then calls agreeCallback. processingAgreementText turns the three policy titles in the prompt
 * into clickable links that open URLs built once in the singleton constructor.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.ui.dialog.PromptDialog;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.HashMap;

/**
 * 用户协议弹窗及同意状态
 */
public class NBAG {

    /**
     * Created lazily by getInstance and kept for the life of the process, so the link URLs are
     * fixed after the first call.
     */
    private static NBAG sInstance;

    /**
     * Field initializers run before this body, so the URL fields are already "" here.
     * ConstNB.GAME_ID must be set before the first getInstance call; otherwise the links end in
     * "?g=" with no id.
     */
    private NBAG() {
        if ("".equals(regAGUrl)) {
            regAGUrl = ConstNB.API_HOST + ConstNB.REGISTER_POLICY_URL + "?g=" + ConstNB.GAME_ID;
        }
        if (pyAGUrl.equals("")) {
            pyAGUrl = ConstNB.API_HOST + ConstNB.PRIVACY_POLICY_URL + "?g=" + ConstNB.GAME_ID;
        }
        xmAGUrl = ConstSDK.XIAO_MI_AGREEMENT;
    }

    public static synchronized NBAG getInstance() {
        if (sInstance == null) {
            synchronized (NBAG.class) {
                if (sInstance == null) {
                    sInstance = new NBAG();
                }
            }
        }
        return sInstance;
    }

    /**
     * Prompt text; processingAgreementText looks for the three bracketed titles in it, so editing
     * the wording must keep them or the links fall back or fail.
     */
    private String mAgreement = "感谢您信任并使用本产品，请您务必仔细阅读并透彻理解相关条款内容，在确认充分理解并同意后使用本产品或其服务。点击同意即代表您已阅读并同意《注册协议》《隐私协议》《小米游戏联运SDK隐私政策》，如果您不同意，将可能影响使用本产品及其服务\n\n我们将按法律法规要求，采取相应安全保护措施，尽力保护您的个人信息安全可控";


    private final String regAg = "《注册协议》";
    private final String pyAg = "《隐私协议》";
    private final String xmAg = "《小米游戏联运SDK隐私政策》";
    /**
     * Each string is used as both the SharedPreferences file name and the key inside it.
     */
    private final String AG = "NBAGAgreement";
    private final String AgEd = "NBAGAgreementEd";

    private String regAGUrl = "";
    private String pyAGUrl = "";
    private String xmAGUrl = "";

    /**
     * If consent was stored earlier, no dialog is shown, but MiCommplatform is still told the user
     * agreed before agreeCallback runs.
     */
    protected void showAgreement(Activity context, onLister onLister) {
        if (isAgreeAgreement(context)) {
            MiCommplatform.getInstance().onUserAgreed(context);
            onLister.agreeCallback();
            return;
        }
        showAgreementDialog(context, onLister);
    }

    /**
     * The dialog is shown first, then its content view gets the linked version of the text,
     * replacing the plain text given to setPromptText.
     */
    protected void showAgreementDialog(final Activity context, final onLister onLister) {
        PromptDialog promptDialog = new PromptDialog(context)
                .setTitleText("声明与条款")
                .setPromptText(mAgreement)
                .setCancelText("不同意")
                .setDetermineText("同意并继续")
                .setViewWidth(300)
                .setCheckboxOpen(true)
                .setDialogClickListener(new PromptDialog.onLister() {
                    @Override
                    public void cancelCallback() {
                        showDisapprovalAgreement(context, onLister);
                    }

                    // Both flags are written with commit, which writes at once, so a later
                    // showAgreement in the same run sees the consent; MiCommplatform is told
                    // before the caller continues.
                    @Override
                    public void determineCallback() {
                        setAgreeEd(context, true);
                        setAgreeAgreement(context, true);
                        MiCommplatform.getInstance().onUserAgreed(context);
                        onLister.agreeCallback();
                    }
                });
        promptDialog.show();
        processingAgreementText(context, promptDialog.getPromptContentView(), mAgreement);
    }

    /**
     * Second-step dialog: "我再想想" reopens the first dialog, so the user can go back and forth any
     * number of times until they accept or exit.
     */
    protected void showDisapprovalAgreement(final Activity context, final onLister onLister) {
        PromptDialog promptDialog = new PromptDialog(context)
                .setTitleText("声明与条款")
                .setPromptText("若您不同意，很遗憾我们将无法为您提供服务")
                .setCancelText("退出应用")
                .setDetermineText("我再想想")
                .setViewWidth(300)
                .setDialogClickListener(new PromptDialog.onLister() {
                    // refuseCallback runs first because the process is killed straight after;
                    // nothing stored is changed, so the dialog appears again on the next launch.
                    @Override
                    public void cancelCallback() {
                        onLister.refuseCallback();
                        context.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }

                    @Override
                    public void determineCallback() {
                        showAgreementDialog(context, onLister);
                    }
                });
        promptDialog.show();
    }

    /**
     * Builds a SpannableStringBuilder over text and marks the first occurrence of each policy
     * title as a ClickableSpan that opens the matching URL; nothing happens for a null view or a
     * null or empty text.
     */
    protected void processingAgreementText(final Activity context, TextView view, String text) {
        if (view == null || text == null || text.equals("")) return;
        final String finalRegistrationAgreement;
        final String finalPrivacyAgreement;
        final String finalXiaomiAgreement;
        // 文本中缺少带书名号的协议名时，改用不带书名号的名称定位链接
        if (text.contains(regAg) && text.contains(pyAg) && text.contains(xmAg)) {
            finalRegistrationAgreement = regAg;
            finalPrivacyAgreement = pyAg;
            finalXiaomiAgreement = xmAg;
        } else {
            finalRegistrationAgreement = "注册协议";
            finalPrivacyAgreement = "隐私协议";
            finalXiaomiAgreement = "小米游戏联运SDK隐私政策";
        }
        // Each span below opens its URL with an ACTION_VIEW intent; any failure to start it, such
        // as no app to handle the link, is swallowed so the tap does nothing.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(text);
        ClickableSpan clickableSpanRegistrationAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(regAGUrl);
                    intent.setData(content_url);
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                // The three names are chosen together, so this is true only when the bracketed
                // titles were found: linked titles then use the yellow colour, and the fallback
                // names are drawn in the black text colour.
                if (finalRegistrationAgreement.equals(regAg) || finalPrivacyAgreement.equals(pyAg) || finalXiaomiAgreement.equals(xmAg)) {
                    ds.setColor(context.getResources().getColor(GetResourceIDUtils.getResourceId(context, "color", "nb_yellow_start")));
                } else {
                    ds.setColor(context.getResources().getColor(GetResourceIDUtils.getResourceId(context, "color", "nb_black_text")));
                }
            }
        };
        ClickableSpan clickableSpanPrivacyAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(pyAGUrl);
                    intent.setData(content_url);
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                if (finalRegistrationAgreement.equals(regAg) || finalPrivacyAgreement.equals(pyAg) || finalXiaomiAgreement.equals(xmAg)) {
                    ds.setColor(context.getResources().getColor(GetResourceIDUtils.getResourceId(context, "color", "nb_yellow_start")));
                } else {
                    ds.setColor(context.getResources().getColor(GetResourceIDUtils.getResourceId(context, "color", "nb_black_text")));
                }
            }
        };
        ClickableSpan clickableSpanxiaomi = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(xmAGUrl);
                    intent.setData(content_url);
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                if (finalRegistrationAgreement.equals(regAg) || finalPrivacyAgreement.equals(pyAg) || finalXiaomiAgreement.equals(xmAg)) {
                    ds.setColor(context.getResources().getColor(GetResourceIDUtils.getResourceId(context, "color", "nb_yellow_start")));
                } else {
                    ds.setColor(context.getResources().getColor(GetResourceIDUtils.getResourceId(context, "color", "nb_black_text")));
                }
            }
        };
        // indexOf gives -1 when a name is absent, which makes setSpan throw; the catch then leaves
        // that span and the ones after it unset while the text is still shown.
        try {
            spannableStringBuilder.setSpan(clickableSpanRegistrationAgreement, text.indexOf(finalRegistrationAgreement), text.indexOf(finalRegistrationAgreement) + finalRegistrationAgreement.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableStringBuilder.setSpan(clickableSpanPrivacyAgreement, text.indexOf(finalPrivacyAgreement), text.indexOf(finalPrivacyAgreement) + finalPrivacyAgreement.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableStringBuilder.setSpan(clickableSpanxiaomi, text.indexOf(finalXiaomiAgreement), text.indexOf(finalXiaomiAgreement) + finalXiaomiAgreement.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } catch (Exception e) {

        }
        view.setText(spannableStringBuilder);
        // Sets a white background for the pressed link.
        view.setHighlightColor(Color.parseColor("#ffffff"));
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * agreeCallback runs on acceptance, whether stored or new; refuseCallback runs just before the
     * process is ended.
     */
    public interface onLister {
        void agreeCallback();

        void refuseCallback();
    }

    protected void setAgreeAgreement(Activity activity, boolean bool) {
        activity.getSharedPreferences(AG, Activity.MODE_PRIVATE)
                .edit().putBoolean(AG, bool).commit();
    }

    /**
     * Returns false until consent has been stored, so a fresh install always sees the dialog.
     */
    protected boolean isAgreeAgreement(Activity activity) {
        return activity.getSharedPreferences(AG, Activity.MODE_PRIVATE)
                .getBoolean(AG, false);
    }

    protected void setAgreeEd(Activity activity, boolean bool) {
        activity.getSharedPreferences(AgEd, Activity.MODE_PRIVATE)
                .edit().putBoolean(AgEd, bool).commit();
    }

    /**
     * Reads the second flag, which is set alongside the first in every path shown here.
     */
    protected boolean isAgreeEd(Activity activity) {
        return activity.getSharedPreferences(AgEd, Activity.MODE_PRIVATE)
                .getBoolean(AgEd, false);
    }

    /**
     * Builds a new map on each call with the keys reg_agreement, privacy_agreement and
     * xiaomi_agreement, holding the URLs fixed at construction.
     */
    protected HashMap<String, String> getAgreementUrl() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("reg_agreement", regAGUrl);
        hashMap.put("privacy_agreement", pyAGUrl);
        hashMap.put("xiaomi_agreement", xmAGUrl);
        return hashMap;
    }

    /**
     * Stores both flags as the accept button does, but neither tells MiCommplatform nor calls any
     * listener.
     */
    protected void setAgreeAgreement(Activity context) {
        NBAG.getInstance().setAgreeAgreement(context, true);
        NBAG.getInstance().setAgreeEd(context, true);
    }
}
