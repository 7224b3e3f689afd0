/*
 * Lets the user search study topics by keyword and open one. Submitting a non-empty query in the
 * SearchView calls topicsStudied, which hides the keyboard and requests topicsApp. A non-empty
 * result replaces the contents of listBeans, the list that SubjectSearchAdapter displays. Tapping
 * a result opens WebChildActivity on a topic-detail page, built from the web server URL and the
 * item's id.
 */
package com.mibetia.research.s.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.research.s.R;
import com.mibetia.research.s.adapter.SubjectSearchAdapter;
import com.mibetia.research.s.base.BaseActivity;
import com.mibetia.research.s.bean.LearnSubjectSearchResp;
import com.mibetia.research.s.retrofit.RequestDataObserver;
import com.mibetia.research.s.retrofit.api.RequestUtils;
import com.mibetia.research.s.util.DensityUtil;
import com.mibetia.research.s.util.SoftKeyboardUtil;
import com.mibetia.research.s.util.StringUtils;
import com.mibetia.research.s.web.WebChildActivity;

import java.util.ArrayList;
import java.util.List;

public class SubjectSearchActivity extends BaseActivity {

    private SearchView searchView;
    private RecyclerView recyclerView;
    /**
     * The adapter receives this list once and reads from it, so updates must change it in place
     * and then notify the adapter; replacing the field would disconnect it from the adapter.
     */
    private List<LearnSubjectSearchResp.DataBean.DataListBean> listBeans = new ArrayList<>();
    private SubjectSearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_more);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("搜索课题");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        searchView = findViewById(R.id.subject_search);
        recyclerView = findViewById(R.id.recycle_subject_search);

        // The search field stays expanded rather than collapsing to an icon, and it shows a submit
        // button.
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // An empty query shows a toast and returns false so the SearchView keeps its
                // default handling; returning true marks the submit as handled.
                if (StringUtils.isNullOrEmpty(s)) {
                    toast("查询关键字不能为空！");
                    return false;
                }
                topicsStudied(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing does nothing by itself; a search runs only on submit.
                return false;
            }
        });

        adapter = new SubjectSearchAdapter(listBeans);
        // A span count of 1 makes the grid a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((position, data) -> {
            // 转到webview的H5页面（课题详情）
            String url = prefs.getWebServerUrl() + "/#/topic-detail-view?topicId=" + data.getId();
            Intent intent = new Intent(this, WebChildActivity.class);
            intent.putExtra("KEY_URL", url);
            startActivity(intent);
        });
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the screen closes so it does not stay open over the
        // previous screen.
        SoftKeyboardUtil.hideSoftKeyboard(this);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is hidden again on every resume, for example when returning from a topic
        // detail page.
        SoftKeyboardUtil.hideSoftKeyboard(this);
    }

    private void topicsStudied(String keyWord) {
        SoftKeyboardUtil.hideSoftKeyboard(this);
        RequestUtils.topicsApp(this, keyWord, new RequestDataObserver<LearnSubjectSearchResp.DataBean>(this) {
            @Override
            public void onSuccess(LearnSubjectSearchResp.DataBean result) {
                // Only a non-empty result replaces the list; a null or empty result leaves the
                // previous results on screen and shows a toast.
                if (result != null && result.getData() != null && result.getData().size() > 0) {
                    listBeans.clear();
                    listBeans.addAll(result.getData());
                    adapter.notifyDataSetChanged();
                } else {
                    SubjectSearchActivity.this.toast("暂无数据，请重新输入关键字查询.");
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // Every failure shows the same fixed message, and errorMsg is not used.
                SubjectSearchActivity.this.toast("查询错误，请检查关键字输入是否正确.");
            }
        });
    }

    private int dpToPx(int dp) {
        return DensityUtil.dip2px(dp);
    }
}
