/*
 * One tab of the "my topics" list, identified by an integer type passed in its arguments. It does
 * not fetch data itself: pull-to-refresh posts a LearnSubjectRefreshEvent carrying its type on
 * RxBus, and a LearnMineSubjectEvent posted under the "learnSubjectEvent" tag fills the list. Only
 * a successful event whose type matches replaces the rows. Tapping a row opens that topic's detail
 * page in a web activity.
 */
package com.mibetia.research.s.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.research.s.R;
import com.mibetia.research.s.adapter.MineSubjectAdapter;
import com.mibetia.research.s.base.App;
import com.mibetia.research.s.base.BaseFragment;
import com.mibetia.research.s.bean.LearnMineSubjectResp;
import com.mibetia.research.s.bean.event.LearnMineSubjectEvent;
import com.mibetia.research.s.bean.event.LearnSubjectRefreshEvent;
import com.mibetia.research.s.util.DensityUtil;
import com.mibetia.research.s.web.WebChildActivity;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的专题（子fragment）
 */
public class MineChildSubjectFragment extends BaseFragment {
    private RefreshLayout refreshLayout;
    private MaterialHeader materialHeader;
    private RecyclerView recyclerView;
    /**
     * Set by newInstance and read back in onCreate; it stays 0 when no arguments were given. It
     * tells this tab's events apart from those of the other tabs.
     */
    private int type;
    private MineSubjectAdapter adapter;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place. Assigning
     * a new list here would disconnect it from the adapter.
     */
    private List<LearnMineSubjectResp.DataBean.DataListBean> listBeans = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
        // Registered for the fragment's whole lifetime, from onCreate until the matching
        // unregister in onDestroy.
        RxBus.get().register(this);
    }

    /**
     * Passing type through arguments instead of a constructor lets it survive when the system
     * recreates the fragment.
     */
    public static MineChildSubjectFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        MineChildSubjectFragment fragment = new MineChildSubjectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_subject, null);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        materialHeader = view.findViewById(R.id.material_header);
        recyclerView = view.findViewById(R.id.recycle_subject_list);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout.setEnableLoadMore(false);
        adapter = new MineSubjectAdapter(listBeans, type);
        // Tablets get a one-column grid and phones a linear list, so both show a single column.
        if (App.isTabletDevice()) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter.notifyDataSetChanged();
        }
        recyclerView.setAdapter(adapter);
        if (App.isTabletDevice()) {
            // Tablets get no bottom padding and phones get 10 dp. Both layouts add 5 dp on every
            // side of each item.
            recyclerView.setPadding(dpToPx(10), dpToPx(0), dpToPx(10), dpToPx(0));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.set(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
                }
            });
        } else {
            recyclerView.setPadding(dpToPx(10), dpToPx(0), dpToPx(10), dpToPx(10));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.set(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
                }
            });
        }
        adapter.setOnItemClickListener((position, bean) -> {
            // The detail page is picked by the row's topicTeamId in the URL query.
            String url = prefs.getWebServerUrl() + "/#/topic-detail?topicTeamId=" + bean.getTopicTeamId();
            Intent intent = new Intent(getContext(), WebChildActivity.class);
            intent.putExtra("KEY_URL", url);
            startActivity(intent);
        });
        // The spinner is not stopped here; it keeps running until onLearnSubjectEvent receives a
        // reply.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            RxBus.get().post("learnSubjectRefreshEvent", new LearnSubjectRefreshEvent(type));
        });
    }

    private int dpToPx(int dp) {
        return DensityUtil.dip2px(dp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Subscribe(tags = {@Tag("learnSubjectEvent")}, thread = EventThread.MAIN_THREAD)
    public void onLearnSubjectEvent(LearnMineSubjectEvent response) {
        refreshLayout.finishRefresh();
        if (response.isSuccess() && type == response.getType()) {
            if (adapter != null) {
                listBeans.clear();
            }
            listBeans.addAll(response.getData());
            adapter.notifyDataSetChanged();
        }
    }

}
