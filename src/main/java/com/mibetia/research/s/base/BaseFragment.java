/*
 * Base fragment with RxLifecycle support that exposes the shared Prefs instance and small helpers
 * for toasts and showing the keyboard.
 */
package com.mibetia.research.s.base;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.mibetia.research.s.util.Prefs;
import com.trello.rxlifecycle2.components.support.RxFragment;

public class BaseFragment extends RxFragment {
    public Prefs prefs = Prefs.getPrefs();

    public void toast(String msg) {
        // Uses the application context instead of the fragment's, so it does not need the fragment
        // to be attached.
        Toast.makeText(App.getCtx(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
