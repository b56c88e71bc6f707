/*
 * Builds a reusable prompt dialog. The setters store texts, width, checkbox switch and listener,
 * and nothing is built until show(). show() inflates the layout by resource name, wires both
 * buttons, makes the dialog non-cancelable and then sizes its window. Cancel always closes and
 * reports; confirm closes and reports only when the checkbox is hidden or ticked.
 */
package com.belsano.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.ui.toast.ToastUtil;

/**
 * 提示弹窗：标题、内容、可选勾选框、取消与确定按钮
 */
public class PromptDialog extends Dialog {

    private final Activity mActivity;
    private String mTitleText = "";
    private String mPromptText = "";
    private String mCancelText = "";
    private String mDetermineText = "";
    /**
     * Zero or less keeps the layout's own width.
     */
    private int mViewWidth = 0;
    private boolean mCheckboxOpen = false;
    /**
     * May stay null, and then both buttons only close the dialog.
     */
    private onLister mListener;
    /**
     * Set in show(), so getPromptContentView returns null before the first show.
     */
    private TextView mPromptContentView;

    public PromptDialog(Activity pActivity) {
        super(pActivity);
        mActivity = pActivity;
    }

    public PromptDialog setTitleText(String pText) {
        mTitleText = pText;
        return this;
    }

    public PromptDialog setPromptText(String pText) {
        mPromptText = pText;
        return this;
    }

    public PromptDialog setCancelText(String pText) {
        mCancelText = pText;
        return this;
    }

    public PromptDialog setDetermineText(String pText) {
        mDetermineText = pText;
        return this;
    }

    /**
     * Width in dp.
     */
    public PromptDialog setViewWidth(int pWidth) {
        mViewWidth = pWidth;
        return this;
    }

    public PromptDialog setCheckboxOpen(boolean pOpen) {
        mCheckboxOpen = pOpen;
        return this;
    }

    public PromptDialog setDialogClickListener(onLister pListener) {
        mListener = pListener;
        return this;
    }

    @Override
    public void show() {
        // Ids are found by name in the app's package, so the layout and these view names must
        // exist there.
        View view = LayoutInflater.from(mActivity).inflate(id("layout", "nb_prompt_dialog"), null);
        ((TextView) view.findViewById(id("id", "nb_prompt_title"))).setText(mTitleText);
        mPromptContentView = view.findViewById(id("id", "nb_prompt_text"));
        mPromptContentView.setText(mPromptText);
        // Final so the confirm listener reads its state at click time.
        final CheckBox checkBox = view.findViewById(id("id", "nb_prompt_checkbox"));
        checkBox.setVisibility(mCheckboxOpen ? View.VISIBLE : View.GONE);

        Button cancel = view.findViewById(id("id", "nb_prompt_cancel"));
        cancel.setText(mCancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs, so a dialog the callback opens is the only
                // one left showing.
                dismiss();
                if (mListener != null) mListener.cancelCallback();
            }
        });
        Button determine = view.findViewById(id("id", "nb_prompt_determine"));
        determine.setText(mDetermineText);
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the checkbox shown, nothing happens until it is ticked.
                if (mCheckboxOpen && !checkBox.isChecked()) {
                    // The dialog stays open and the listener is not called.
                    ToastUtil.showShortToastCenter("请先勾选同意条款");
                    return;
                }
                dismiss();
                if (mListener != null) mListener.determineCallback();
            }
        });

        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        // Back presses do nothing, so only the two buttons end the dialog.
        setCancelable(false);
        super.show();
        // Converted to pixels after showing, e.g. 300 dp at density 2.0 gives 600 px; adding 0.5
        // rounds to the nearest pixel.
        if (mViewWidth > 0) {
            float density = mActivity.getResources().getDisplayMetrics().density;
            getWindow().setLayout((int) (mViewWidth * density + 0.5f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public TextView getPromptContentView() {
        return mPromptContentView;
    }

    private int id(String pType, String pName) {
        return GetResourceIDUtils.getResourceId(mActivity, pType, pName);
    }

    public interface onLister {
        void cancelCallback();

        void determineCallback();
    }
}
