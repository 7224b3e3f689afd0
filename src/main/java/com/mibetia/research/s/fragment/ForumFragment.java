/*
 * Shows the forum as a web page. Once the view exists, a WebChildFragment loading the web server's
 * DiscussionHome route is placed into the content_web holder.
 */
package com.mibetia.research.s.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetia.research.s.R;
import com.mibetia.research.s.base.BaseFragment;
import com.mibetia.research.s.web.WebChildFragment;

public class ForumFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forum, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String url = prefs.getWebServerUrl() + "/#/DiscussionHome";
        // replace, not add, so a recreated view swaps in a fresh page instead of stacking a second
        // web fragment in the same container.
        getChildFragmentManager().beginTransaction().replace(R.id.content_web, WebChildFragment.newInstance(url)).commit();
    }
}
