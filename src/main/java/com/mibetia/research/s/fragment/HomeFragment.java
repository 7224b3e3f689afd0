/*
 * Home screen with a banner carousel above a stack of topic modules, each showing up to four topic
 * cards that open web pages. Banner URLs are first restored from JSON cached in prefs, so the
 * carousel has images before the network replies. Every onResume requests the home data again,
 * rebuilds all modules, and refills the banner list and its cache. The images list is shared
 * between the request callback and the adapter, which reads it by position, so each change to it
 * is followed by notifyDataSetChanged.
 */
package com.mibetia.research.s.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.mibetia.research.s.R;
import com.mibetia.research.s.activity.SubjectSearchActivity;
import com.mibetia.research.s.base.BaseFragment;
import com.mibetia.research.s.bean.HomeAllSubjectResp;
import com.mibetia.research.s.retrofit.RequestDataObserver;
import com.mibetia.research.s.retrofit.api.RequestUtils;
import com.mibetia.research.s.util.StringUtils;
import com.mibetia.research.s.view.ImageTextView;
import com.mibetia.research.s.view.RoundRectImageView;
import com.mibetia.research.s.web.WebChildActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shizhefei.view.indicator.BannerComponent;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 首页
 */

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout llSearch;
    private ImageView imgMsg;
    private BannerComponent bannerComponent;
    private ViewPager viewPager;
    private FixedIndicatorView indicator;
    private LinearLayout allModuleContainer;

    /**
     * Banner image URLs in display order; the adapter takes both its page count and each page's
     * image from this list.
     */
    private List<String> images = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        llSearch = view.findViewById(R.id.home_search_ll);
        imgMsg = view.findViewById(R.id.home_msg_img);
        viewPager = view.findViewById(R.id.home_viewpager);
        indicator = view.findViewById(R.id.banner_indicator);
        allModuleContainer = view.findViewById(R.id.home_all_subject_container);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llSearch.setOnClickListener(this);
        imgMsg.setOnClickListener(this);
        indicator.setScrollBar(new ColorBar(getContext(), Color.WHITE, 0, ScrollBar.Gravity.CENTENT_BACKGROUND));
        // Keeps two pages on each side of the current one alive, so swiping the banner does not
        // rebuild nearby pages.
        viewPager.setOffscreenPageLimit(2);
        //广告图
        if (!StringUtils.isNullOrEmpty(prefs.getBannerInfo())) {
            Gson gson = new Gson();
            // The cache holds exactly the banner list that onSuccess serialised with
            // saveBannerInfo, so it parses back to the same BannerBean list type.
            List<HomeAllSubjectResp.DataBean.BannerBean> bannerBeans = gson.fromJson(prefs.getBannerInfo(), new TypeToken<List<HomeAllSubjectResp.DataBean.BannerBean>>() {
            }.getType());
            if (bannerBeans.size() > 0) {
                images.clear();
                for (int i = 0; i < bannerBeans.size(); i++) {
                    String imgUrl = bannerBeans.get(i).getImgUrl();
                    images.add(imgUrl);
                }
                // adapter is a field initialised when the fragment is constructed, so it already
                // exists here, even though it is attached to the banner only a few lines below.
                adapter.notifyDataSetChanged();
            }
        }
        bannerComponent = new BannerComponent(indicator, viewPager, false);
        bannerComponent.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a web page fetches the home content again and
        // rebuilds it.
        homeTopicsApp();
    }

    private void homeTopicsApp() {
        RequestUtils.homeTopicsApp(this, new RequestDataObserver<HomeAllSubjectResp.DataBean>(getContext()) {
            @Override
            public void onSuccess(HomeAllSubjectResp.DataBean subjectList) {
                // Old modules and images are cleared first, so a repeat call replaces the content
                // instead of appending to it.
                allModuleContainer.removeAllViews();
                images.clear();
                // When the reply has no banners, images stays empty and the cached JSON is left
                // unchanged, so the next launch still starts from the old banners.
                if (subjectList.getBanner() != null && subjectList.getBanner().size() > 0) {
                    for (int i = 0; i < subjectList.getBanner().size(); i++) {
                        String imgUrl = subjectList.getBanner().get(i).getImgUrl();
                        images.add(imgUrl);
                    }
                    prefs.saveBannerInfo(new Gson().toJson(subjectList.getBanner()));
                }
                adapter.notifyDataSetChanged();
                // Each topic becomes one module view, appended in response order; an empty topic
                // list shows a toast instead.
                if (subjectList != null && subjectList.getTopics().size() > 0) {
                    for (HomeAllSubjectResp.DataBean.TopicsBean topics : subjectList.getTopics()) {
                        allModuleContainer.addView(createModule(topics));
                    }
                } else {
                    toast("暂无首页课题.");
                }
            }

            @Override
            public void onFailure(Throwable e, String message) {
                toast("获取首页课题出错.");
            }
        });
    }

    /**
     * Feeds the banner. Tab views are bare empty Views used only as indicator slots, and each page
     * is a full-size ImageView filled from images at the same position.
     */
    private IndicatorViewPager.IndicatorViewPagerAdapter adapter = new IndicatorViewPager.
            IndicatorViewPagerAdapter() {

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = new View(container.getContext());
            }
            return convertView;
        }

        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = new ImageView(getContext());
                convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            ImageView imageView = (ImageView) convertView;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            //在RecycleView等容器中，不确定该View是否是新建的，直接设置图片
            Glide.with(HomeFragment.this.getContext()).load(images.get(position)).into(imageView);
            return convertView;
        }

        @Override
        public int getCount() {
            // Page count follows images, so an empty list gives a banner with no pages.
            return images.size();
        }

    };

    /**
     * Builds one topic module: a header with the type name, a tap target that opens topic-select
     * for that type (subjectType 3 gives webServerUrl + "/#/topic-select?subjectType=3"), and up
     * to four cards.
     */
    private View createModule(HomeAllSubjectResp.DataBean.TopicsBean bean) {
        View moduleView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_module, null);
        TextView subjectTypeName = moduleView.findViewById(R.id.home_subject_name);
        subjectTypeName.setText(bean.getSubjectTypeName());
        LinearLayout container = moduleView.findViewById(R.id.home_subject_container);
        moduleView.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), WebChildActivity.class);
            intent.putExtra("KEY_URL", prefs.getWebServerUrl()
                    + "/#/topic-select?subjectType=" + bean.getSubjectType());
            startActivity(intent);
        });

        container.removeAllViews();
        // Caps the cards at four; for example, 6 entries show entries 0 to 3, while 3 entries show
        // all three.
        for (HomeAllSubjectResp.DataBean.TopicsBean.DataListBean data : subListBySize(bean.getDataList(), 4)) {
            container.addView(createItem(data));
        }
        return moduleView;
    }

    /**
     * 截取列表前size项，不足size项时返回原列表
     *
     * @param rawList
     * @param size
     * @return
     */
    private List<HomeAllSubjectResp.DataBean.TopicsBean.DataListBean> subListBySize(List<HomeAllSubjectResp.DataBean.TopicsBean.DataListBean> rawList, int size) {
        List<HomeAllSubjectResp.DataBean.TopicsBean.DataListBean> newList = new ArrayList<>();
        if (rawList.size() > size) {
            for (int i = 0; i < size; i++) {
                newList.add(rawList.get(i));
            }
        } else {
            // Returns the caller's own list rather than a copy, so with exactly size entries (for
            // example 4 of 4) the result is rawList itself.
            newList = rawList;
        }
        return newList;
    }

    /**
     * Fills one topic card with name, creator and learner count, loads its picture only when a
     * path is present, and links the whole card to that topic's detail page.
     */
    private View createItem(HomeAllSubjectResp.DataBean.TopicsBean.DataListBean data) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_subject_overview, null);
        RoundRectImageView subjectImg = view.findViewById(R.id.item_subject_img);
        ImageTextView subjectStudyCount = view.findViewById(R.id.item_subject_study_count);
        TextView subjectName = view.findViewById(R.id.item_subject_name);
        TextView subjectTeacher = view.findViewById(R.id.item_subject_teacher);
        subjectName.setText(data.getName());
        subjectTeacher.setText(data.getCreatorName());
        subjectStudyCount.setText(String.valueOf(data.getCountUser()));
        if (data.getDescriptionPicturePath() != null) {
            Glide.with(getContext())
                    .load(prefs.getServerUrl().substring(0, prefs.getServerUrl().length() - 5) + "/"
                            + data.getDescriptionPicturePath())
                    .into(subjectImg);
        }
        view.setOnClickListener(v -> {
            // For example, id 42 gives webServerUrl + "/#/topic-detail-view?topicId=42".
            String data_url = prefs.getWebServerUrl() + "/#/topic-detail-view?topicId=" + data.getId();
            Intent intent = new Intent(getContext(), WebChildActivity.class);
            intent.putExtra("KEY_URL", data_url);
            startActivity(intent);
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the search bar and the message icon register this listener in onViewCreated, so any
        // other id falls through to default.
        switch (v.getId()) {
            case R.id.home_search_ll:
                startActivity(new Intent(getContext(), SubjectSearchActivity.class));
                break;
            case R.id.home_msg_img:
                // The message list is a web route opened in the same WebChildActivity used for
                // topics, passed through the KEY_URL extra.
                String url = prefs.getWebServerUrl() + "/#/HomeMessage";
                Intent intent = new Intent(getContext(), WebChildActivity.class);
                intent.putExtra("KEY_URL", url);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
