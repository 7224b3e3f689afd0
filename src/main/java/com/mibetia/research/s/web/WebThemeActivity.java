/*
 * Hosts the page view that WebChildActivity builds inside a layout with a Toolbar, showing or
 * hiding that Toolbar according to the starting intent. It also re-declares the close-event
 * handler with its bus subscription on this class and leaves the work to the parent.
 */
package com.mibetia.research.s.web;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.mibetia.research.s.R;
import com.mibetia.research.s.bean.event.CloseEvent;
import com.mibetia.research.s.bean.event.Constants;

/**
 * WebChildActivity under a Toolbar: with the KEY_TOOLBAR extra the Toolbar shows KEY_TITLE and a
 * back arrow; without it the page has the screen to itself.
 */
public class WebThemeActivity extends WebChildActivity {

    @Override
    public void setContentView(View view) {
        // The framed layout must be inflated first, since the content container and the toolbar
        // are looked up in it.
        super.setContentView(R.layout.activity_web_theme);
        ((ViewGroup) findViewById(R.id.content)).addView(view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (getIntent().getBooleanExtra("KEY_TOOLBAR", false)) {
            // A missing KEY_TITLE extra gives a null title.
            toolbar.setTitle(getIntent().getStringExtra("KEY_TITLE"));
            setSupportActionBar(toolbar);
            // getSupportActionBar returns the toolbar only after setSupportActionBar above.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Subscribe(tags = {@Tag(Constants.closeEvent)}, thread = EventThread.MAIN_THREAD)
    @Override
    public void onCloseEvent(CloseEvent event) {
        super.onCloseEvent(event);
    }
}
