/*
 * Builds and shows dialogs through shared static AlertDialog instances tied to the context that
 * created them. createAlertDialog keeps one text dialog with an optional left icon, and its
 * dismiss listener clears the shared reference. The showProgressDialog overloads reuse a second
 * dialog with an inflated progress layout. dismissProgressDialog hides that dialog and drops it,
 * so the next show call builds a new one. All state is static, so calls are expected on the UI
 * thread.
 */
package com.mibetia.research.s.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mibetia.research.s.R;

/**
 * 创建dialog的工具类
 */

public class DialogUtils {

    /**
     * AlertDialog的单例模式
     */
    private static AlertDialog alertDialog;
    /**
     * Identity-compared with the caller's context to decide whether the cached dialog can be
     * reused.
     */
    private static Context alertDialogContext;

    /**
     * 创建一个AlertDialog
     *
     * @param context 上下文
     * @param title 对话框标题，若为null，则没有标题
     * @param text  中间的文本，不能为null
     * @return 返回一个AlertDialog
     */
    public static AlertDialog createAlertDialog(Context context, String title, CharSequence text, int drawableId) {
        // With a null context nothing is built and the cached dialog, possibly null, is returned.
        if (context != null) {
            // One dialog is shared across calls. It is built with the caller's context and reused
            // until dismissed or until a caller with another context comes.
            if (alertDialog == null || alertDialogContext != context) {
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialogContext = context;
            }

            // An empty or null title leaves whatever title a reused dialog already carries.
            if (!StringUtils.isNullOrEmpty(title)) alertDialog.setTitle(title);

            //创建一个textView，用来显示文本
            TextView textView = new TextView(context);
            textView.setPadding(DensityUtil.dip2px(20), DensityUtil.dip2px(20), DensityUtil.dip2px(20), DensityUtil.dip2px(10));
            textView.setTextSize(16);
            textView.setTextColor(ContextCompat.getColor(context, R.color.tv_3e));
            if (drawableId != 0) {
                // The icon is scaled to a 20dp square; setCompoundDrawables needs explicit bounds
                // to draw it.
                Drawable drawable = context.getResources().getDrawable(drawableId);
                drawable.setBounds(0, 0, DensityUtil.dip2px(20), DensityUtil.dip2px(20));
                textView.setCompoundDrawables(drawable, null, null, null);
            }
            textView.setText(text);
            alertDialog.setView(textView);

            // Clearing both fields on dismiss makes the next call build a fresh dialog.
            alertDialog.setOnDismissListener(dialog -> {
                alertDialog = null;
                alertDialogContext = null;
            });
        }


        return alertDialog;
    }

    /**
     * Shared by both showProgressDialog overloads and cleared by dismissProgressDialog.
     */
    private static AlertDialog mAlertDialog;
    private static Context mAlertDialogContext;

    public static void showProgressDialog(Context context) {
        // The dialog is reused if one exists for this context. A new view is inflated on every
        // call and replaces the previous one.
        if (mAlertDialog == null || mAlertDialogContext != context) {
            // CustomProgressDialog supplies the theme for the progress window.
            mAlertDialog = new AlertDialog.Builder(context, R.style.CustomProgressDialog).create();
            mAlertDialogContext = context;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog_view, null);
        // Zero spacing lets the inflated layout fill the dialog without the default padding.
        mAlertDialog.setView(view, 0, 0, 0, 0);
        mAlertDialog.setCanceledOnTouchOutside(false);
        // Neither back nor outside touches can close this dialog; only dismissProgressDialog does.
        mAlertDialog.setCancelable(false);
        TextView tvTip = view.findViewById(R.id.tvTip);
        tvTip.setText("加载中...");
        mAlertDialog.show();
    }

    /**
     * Same as the one-argument version but with a caller message, falling back to the loading text
     * when it is empty. It does not call setCancelable, so a dialog built here keeps the builder's
     * cancelable setting.
     */
    public static void showProgressDialog(Context context, String message) {
        if (TextUtils.isEmpty(message)) {
            message = "加载中...";
        }

        if (mAlertDialog == null || mAlertDialogContext != context) {
            mAlertDialog = new AlertDialog.Builder(context, R.style.CustomProgressDialog).create();
            mAlertDialogContext = context;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog_view, null);
        mAlertDialog.setView(view, 0, 0, 0, 0);
        mAlertDialog.setCanceledOnTouchOutside(false);

        TextView tvTip = view.findViewById(R.id.tvTip);
        tvTip.setText(message);
        mAlertDialog.show();
    }

    public static void dismissProgressDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

        // The fields are cleared even when the dialog was not showing.
        mAlertDialog = null;
        mAlertDialogContext = null;
    }
}
