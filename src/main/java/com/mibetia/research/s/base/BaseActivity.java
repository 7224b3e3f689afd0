package com.mibetia.research.s.base;

import android.os.Bundle;
import android.widget.Toast;

import com.mibetia.research.s.util.Prefs;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Every screen extends it: it registers the activity with App, so that App.gotoLoginActivity and
 * App.exit reach it, and gives prefs and toast.
 */
public class BaseActivity extends RxAppCompatActivity {
    public Prefs prefs = Prefs.getPrefs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getCtx().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        App.getCtx().removeActivity(this);
        super.onDestroy();
    }

    public void toast(String msg) {
        Toast.makeText(App.getCtx(), msg, Toast.LENGTH_SHORT).show();
    }
}
