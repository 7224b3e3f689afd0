/*
 * Hosts five tabbed lists of the user's studied topics and sorts one server fetch into them. Each
 * time the fragment resumes, or a "learnSubjectRefreshEvent" arrives on RxBus, topicsStudied
 * requests the topics. filterMineSubject then splits them by type, level and schoolId and posts
 * one "learnSubjectEvent" per tab index, which the MineChildSubjectFragment pages can pick up. Two
 * floating buttons open web routes in WebChildActivity. A dialog sends a group invite code and, on
 * success, opens the joined team's topic page.
 */
package com.mibetia.research.s.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.mibetia.research.s.R;
import com.mibetia.research.s.base.BaseFragment;
import com.mibetia.research.s.bean.JoinGroupResp;
import com.mibetia.research.s.bean.LearnMineSubjectResp;
import com.mibetia.research.s.bean.event.LearnMineSubjectEvent;
import com.mibetia.research.s.bean.event.LearnSubjectRefreshEvent;
import com.mibetia.research.s.retrofit.RequestDataObserver;
import com.mibetia.research.s.retrofit.api.RequestUtils;
import com.mibetia.research.s.util.DensityUtil;
import com.mibetia.research.s.util.StringUtils;
import com.mibetia.research.s.view.ImageTextView;
import com.mibetia.research.s.view.JoinGroupDialog;
import com.mibetia.research.s.web.WebChildActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块名: 学习
 */

public class LearnFragment extends BaseFragment {

    /**
     * Color of the sliding bar under the selected tab, drawn 4dp tall in onViewCreated.
     */
    private static final int TV_YELLOW = 0xfff1d90b;

    private ScrollIndicatorView indicator;
    private ViewPager viewPager;
    private FloatingActionButton fabAdd;
    private FloatingActionButton fabNote;
    private ImageTextView imgJoinGroup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so refresh events are handled even while
        // the view is torn down or the fragment is paused.
        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learn, null);
        indicator = view.findViewById(R.id.learn_tab_indicator);
        viewPager = view.findViewById(R.id.learn_viewpager);
        fabAdd = view.findViewById(R.id.learn_add);
        fabNote = view.findViewById(R.id.learn_add_note);
        imgJoinGroup = view.findViewById(R.id.learn_join_group);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both colors read the same resource, so tab text never changes color on selection; only
        // its size switches between 14 and 12.
        int selectColor = ContextCompat.getColor(getContext(), R.color.c_fff);
        int unSelectColor = ContextCompat.getColor(getContext(), R.color.c_fff);
        indicator.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(selectColor, unSelectColor)
                .setSizeId(getContext(),R.dimen.text_size_14, R.dimen.text_size_12));
        indicator.setScrollBar(new ColorBar(getContext(), TV_YELLOW, DensityUtil.dip2px(4)));

        // Five pages with a limit of 4 keeps every page alive once created, so swiping never
        // destroys a tab's fragment.
        viewPager.setOffscreenPageLimit(4);
        List<MineChildSubjectFragment> fragmentList = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // The argument to newInstance matches the list position, the title at the same index and
        // the tab index used in filterMineSubject's events, so these three orders must change
        // together.
        fragmentList.add(MineChildSubjectFragment.newInstance(0));
        fragmentList.add(MineChildSubjectFragment.newInstance(1));
        fragmentList.add(MineChildSubjectFragment.newInstance(2));
        fragmentList.add(MineChildSubjectFragment.newInstance(3));
        fragmentList.add(MineChildSubjectFragment.newInstance(4));
        titles.add("全部");
        titles.add("推荐课题");
        titles.add("五小活动");
        titles.add("自选课题");
        titles.add("校本课题");
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        indicatorViewPager.setAdapter(new MessagePageAdapter(getChildFragmentManager(), getContext(), fragmentList, titles));

        fabAdd.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), WebChildActivity.class);
            // The web route is appended to the base URL from prefs and handed over as the
            // "KEY_URL" extra.
            intent.putExtra("KEY_URL", prefs.getWebServerUrl() + "/#/topic-select");
            startActivity(intent);
        });

        fabNote.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), WebChildActivity.class);
            intent.putExtra("KEY_URL", prefs.getWebServerUrl() + "/#/note-create?fromPage=myTopic");
            startActivity(intent);
        });

        imgJoinGroup.setOnClickListener(v -> {
            showJoinGroupDialog();
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a web page (after picking a topic or creating
        // a note) reloads the lists.
        topicsStudied();
    }

    //加入小组弹框
    private void showJoinGroupDialog() {
        JoinGroupDialog smallGroupDialog = new JoinGroupDialog(getContext());
        smallGroupDialog.setTitle("加入小组");
        // The dialog body is built in code: a vertical layout with 20dp padding holding a prompt
        // and a single-line input.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtil.dip2px(20);
        layout.setPadding(padding, padding, padding, padding);
        TextView desp = new TextView(getContext());
        desp.setText("请填写小组邀请码：");
        final EditText inviteCode = new EditText(getContext());
        inviteCode.setSingleLine();
        layout.addView(desp);
        layout.addView(inviteCode);
        smallGroupDialog.setView(layout);

        smallGroupDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        smallGroupDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> {
            String teamInviteCode = inviteCode.getText().toString();
            // An empty code only shows a toast and makes no request.
            if (StringUtils.isNullOrEmpty(teamInviteCode)) {
                toast("邀请码不能为空！");
                return;
            }
            RequestUtils.joinGroup(this, teamInviteCode, new RequestDataObserver<JoinGroupResp.DataBean>(getContext()) {
                @Override
                public void onSuccess(JoinGroupResp.DataBean data) {
                    LearnFragment.this.toast("加入小组成功");
                    // For example, a team id of 42 gives base + "/#/topic-detail?topicTeamId=42".
                    String url = LearnFragment.this.prefs.getWebServerUrl() + "/#/topic-detail?topicTeamId=" + data.getTopicTeam().getId();
                    Intent intent = new Intent(LearnFragment.this.getContext(), WebChildActivity.class);
                    intent.putExtra("KEY_URL", url);
                    LearnFragment.this.startActivity(intent);
                    // The dialog is dismissed only after a successful join; on failure the server
                    // message is toasted instead.
                    dialog.dismiss();
                }

                @Override
                public void onFailure(Throwable e, String msg) {
                    LearnFragment.this.toast(msg);
                }
            });
        });
        smallGroupDialog.show();
    }

    //获取我的课题 列
    private void topicsStudied() {
        RequestUtils.topicsStudied(this,"", new RequestDataObserver<LearnMineSubjectResp.DataBean>(getContext()) {
            @Override
            public void onSuccess(LearnMineSubjectResp.DataBean data) {
                // On null or empty data, one event with tab index 0, success false and no list is
                // posted; no per-tab events follow.
                if(data == null || data.getData() == null || data.getData().size() <= 0){
                    LearnFragment.this.toast("暂无数据，你可以点击右下角按钮去选择课题.");
                    RxBus.get().post("learnSubjectEvent", new LearnMineSubjectEvent(false, 0, null));
                }else {
                    LearnFragment.this.filterMineSubject(data.getData());
                }
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                // Failure posts the same "nothing" event as empty data, but without the toast.
                RxBus.get().post("learnSubjectEvent", new LearnMineSubjectEvent(false, 0, null));
            }
        });
    }

    /**
     * 过滤我的课题，按类别分发到各标签页
     * @param mineSubject
     */
    private void filterMineSubject(List<LearnMineSubjectResp.DataBean.DataListBean> mineSubject){
        // Each category list is built in its own pass over the full list, and an entity may land
        // in none of them. Type 1 with schoolId 1 but a level other than "A" or "B" appears only
        // under "all". So does any type other than 1 or 2.
        List<LearnMineSubjectResp.DataBean.DataListBean> dataSubjectA = new ArrayList<>();  //五小活动
        for(LearnMineSubjectResp.DataBean.DataListBean entity : mineSubject){
            // For example, type 1, level "A" and schoolId 1 goes here and is posted to tab 2.
            if(entity.getType() == 1 && entity.getLevelStr().equals("A") && entity.getSchoolId() == 1){
                dataSubjectA.add(entity);
            }
        }
        List<LearnMineSubjectResp.DataBean.DataListBean> dataSubjectB = new ArrayList<>();  //推荐课题
        for(LearnMineSubjectResp.DataBean.DataListBean entity : mineSubject){
            if(entity.getType() == 1 && entity.getLevelStr().equals("B") && entity.getSchoolId() == 1){
                dataSubjectB.add(entity);
            }
        }
        List<LearnMineSubjectResp.DataBean.DataListBean> dataSubjectC = new ArrayList<>(); //自选课题
        for(LearnMineSubjectResp.DataBean.DataListBean entity : mineSubject){
            // Type 2 is collected regardless of level or schoolId.
            if(entity.getType() == 2){
                dataSubjectC.add(entity);
            }
        }
        List<LearnMineSubjectResp.DataBean.DataListBean> dataSubjectD = new ArrayList<>(); //校本课题
        for(LearnMineSubjectResp.DataBean.DataListBean entity : mineSubject){
            // Type 1 from any school other than 1 goes here whatever its level; for example, type
            // 1 with schoolId 5 ends up on tab 4.
            if(entity.getType() == 1 && entity.getSchoolId() != 1){
                dataSubjectD.add(entity);
            }
        }

        // Tab 0 receives the unfiltered list. Tab 1 gets the "B" list and tab 2 the "A" list,
        // matching the title order "推荐课题" then "五小活动".
        RxBus.get().post("learnSubjectEvent", new LearnMineSubjectEvent(true, 0, mineSubject));
        RxBus.get().post("learnSubjectEvent", new LearnMineSubjectEvent(true, 1, dataSubjectB));
        RxBus.get().post("learnSubjectEvent", new LearnMineSubjectEvent(true, 2, dataSubjectA));
        RxBus.get().post("learnSubjectEvent", new LearnMineSubjectEvent(true, 3, dataSubjectC));
        RxBus.get().post("learnSubjectEvent", new LearnMineSubjectEvent(true, 4, dataSubjectD));

    }

    /**
     * Delivered on the main thread; the event's contents are not read, it only triggers a new
     * fetch.
     */
    @Subscribe(
            tags = @Tag("learnSubjectRefreshEvent"),
            thread = EventThread.MAIN_THREAD
    )
    public void onLearnSubjectRefreshEvent(LearnSubjectRefreshEvent event){
        topicsStudied();    //刷新我的课题
    }

    /**
     * Serves the prebuilt fragments and titles to IndicatorViewPager, one tab per list entry.
     */
    private class MessagePageAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private Context context;
        private List<MineChildSubjectFragment> fragmentList = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        /**
         * With this constructor both lists stay empty and context stays null, so getCount returns
         * 0.
         */
        public MessagePageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public MessagePageAdapter(FragmentManager fragmentManager, Context context, List<MineChildSubjectFragment> fragmentList, List<String> titles) {
            super(fragmentManager);
            this.context = context;
            this.fragmentList = fragmentList;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {

            // Tab views are recycled when supplied; the cast below requires item_learn_tab's root
            // to be a TextView.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_learn_tab, container, false);
            }
            TextView tv = (TextView) convertView;
            tv.setText(titles.get(position));
            return convertView;
        }

        @Override
        public MineChildSubjectFragment getFragmentForPage(int position) {
            // Returns the same prebuilt instance for each position, so the pager never creates
            // page fragments itself.
            return fragmentList.get(position);
        }
    }
}
