/*
 * Checks three rules directly, without going through a screen: the message
 * RxExceptionUtil.exceptionHandler gives for each kind of failure, how LogInterceptor handles
 * headers and cookies against a MockWebServer, and the labels MineSubjectAdapter and
 * SubjectSearchAdapter put on each row. It inherits ScreenTest's setup before each test, so prefs
 * starts cleared and the Robolectric application records every activity started. The status helper
 * builds failed Retrofit responses, and row binds one adapter position into a fresh view holder.
 */
package com.mibetia.research.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibetia.research.s.activity.LoginActivity;
import com.mibetia.research.s.adapter.MineSubjectAdapter;
import com.mibetia.research.s.adapter.SubjectSearchAdapter;
import com.mibetia.research.s.bean.LearnMineSubjectResp;
import com.mibetia.research.s.bean.LearnSubjectSearchResp;
import com.mibetia.research.s.retrofit.LogInterceptor;
import com.mibetia.research.s.retrofit.RxExceptionUtil;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The rules the jobs rest on: error messages, the interceptor, and the adapters' labels.
 */
public class RulesTest extends ScreenTest {

    /**
     * Builds a failed Retrofit response whose raw message is "status <code>", so the fallback for
     * an unmapped code can be seen in exceptionHandler's output. okhttp's Response.Builder needs a
     * request, so the loopback URL is there only to satisfy it.
     */
    private static Response<Object> status(int code) {
        okhttp3.Response raw = new okhttp3.Response.Builder().code(code).message("status " + code)
                .protocol(Protocol.HTTP_1_1).request(new Request.Builder().url("http://127.0.0.1/").build()).build();
        return Response.error(ResponseBody.create(MediaType.parse("text/plain"), ""), raw);
    }

    @Test
    public void errorsBecomeMessagesAnd401LogsOut() {
        // Network and parsing exceptions map to fixed messages. Any other exception type, such as
        // IllegalStateException here, gets the generic unknown-error message.
        assertEquals("网络不可用", RxExceptionUtil.exceptionHandler(new UnknownHostException()));
        assertEquals("请求网络超时", RxExceptionUtil.exceptionHandler(new SocketTimeoutException()));
        assertEquals("数据解析错误", RxExceptionUtil.exceptionHandler(new JSONException("x")));
        assertEquals("未知错误", RxExceptionUtil.exceptionHandler(new IllegalStateException()));
        // Both HttpException classes, Retrofit's and the RxJava2 adapter's, are judged by status
        // code. 500 and 503 share one message, and 301 and 302 share the redirect message.
        assertEquals("服务器处理请求出错", RxExceptionUtil.exceptionHandler(new HttpException(status(500))));
        assertEquals("服务器无法处理请求", RxExceptionUtil.exceptionHandler(new HttpException(status(404))));
        assertEquals("请求被重定向到其他页面", RxExceptionUtil.exceptionHandler(new HttpException(status(302))));
        // 600 has no fixed message, so the raw response's message comes back unchanged.
        assertEquals("status 600", RxExceptionUtil.exceptionHandler(new HttpException(status(600))));
        assertEquals("服务器处理请求出错", RxExceptionUtil.exceptionHandler(
                new com.jakewharton.retrofit2.adapter.rxjava2.HttpException(status(503))));
        assertEquals("请求被重定向到其他页面", RxExceptionUtil.exceptionHandler(
                new com.jakewharton.retrofit2.adapter.rxjava2.HttpException(status(301))));
        // None of the errors above starts an activity. Only the 401 case below does.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A token is stored first so the test can show that a 401 clears it. The message is the
        // same as for 404, but the token becomes empty and LoginActivity is started.
        prefs.setAccessToken("t1");
        assertEquals("服务器无法处理请求", RxExceptionUtil.exceptionHandler(
                new com.jakewharton.retrofit2.adapter.rxjava2.HttpException(status(401))));
        assertEquals("", prefs.getAccessToken());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void interceptorSendsTheTokenAndKeepsCookies() throws Exception {
        MockWebServer web = new MockWebServer();
        // The first response carries two Set-Cookie headers, and the interceptor must store them
        // joined as "a=1; b=2".
        web.enqueue(new MockResponse().addHeader("Set-Cookie", "a=1").addHeader("Set-Cookie", "b=2").setBody("first"));
        web.enqueue(new MockResponse().setBody("second"));
        // Binding to loopback on port 0 lets the system pick a free port. The finally block shuts
        // the server down even when an assertion fails.
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new LogInterceptor()).build();
            prefs.setAccessToken("token-1");
            assertEquals("first", client.newCall(new Request.Builder().url(web.url("/x")).build()).execute().body().string());
            // The token is sent as "bearer " followed by the stored value. takeRequest returns
            // requests in the order they arrived.
            assertEquals("bearer token-1", web.takeRequest().getHeader("Authorization"));
            assertEquals("a=1; b=2", prefs.getUserCookieId());
            // With a null token no Authorization header is sent. The second response has no
            // Set-Cookie, so the stored cookie stays as it was.
            prefs.setAccessToken(null);
            client.newCall(new Request.Builder().url(web.url("/y")).build()).execute().close();
            assertNull(web.takeRequest().getHeader("Authorization"));
            assertEquals("a=1; b=2", prefs.getUserCookieId());
        } finally {
            web.shutdown();
        }
    }

    /**
     * Inflates a row under a throwaway FrameLayout with view type 0, binds the given position, and
     * returns the text of each id in order. Every id must name a TextView, or the cast fails.
     */
    private static String[] row(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position, int... ids) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((TextView) holder.itemView.findViewById(ids[i])).getText().toString();
        }
        return texts;
    }

    /**
     * Gson's fromJson reads leniently, so unquoted keys and single quotes parse. The same seven
     * entries fill both bean types, so both adapters show the same data.
     */
    private static final String TOPICS = "[{type:1,levelStr:'B',schoolId:1,subjectType:1,topicTeamState:1},"
            + "{type:1,levelStr:'A',schoolId:1,subjectType:6,topicTeamState:2},"
            + "{type:2,levelStr:'',schoolId:2,subjectType:7,topicTeamState:3},"
            + "{type:1,levelStr:'A',schoolId:2,subjectType:0,topicTeamState:4},"
            + "{type:1,levelStr:'C',schoolId:1,subjectType:5,topicTeamState:5},"
            + "{type:3,levelStr:'B',schoolId:1,subjectType:4,topicTeamState:6},"
            + "{type:1,levelStr:'B',schoolId:1,subjectType:3,topicTeamState:7}]";

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void adaptersLabelGroupsTypesAndStates() {
        List<LearnMineSubjectResp.DataBean.DataListBean> mine = new Gson().fromJson(TOPICS,
                new TypeToken<List<LearnMineSubjectResp.DataBean.DataListBean>>() { }.getType());
        List<LearnSubjectSearchResp.DataBean.DataListBean> found = new Gson().fromJson(TOPICS,
                new TypeToken<List<LearnSubjectSearchResp.DataBean.DataListBean>>() { }.getType());
        RecyclerView.Adapter mineAdapter = new MineSubjectAdapter(mine, 0);
        RecyclerView.Adapter searchAdapter = new SubjectSearchAdapter(found);
        // Row i holds the labels expected for TOPICS entry i. The group label depends on more than
        // type: entries 1 and 3 share type 1 and levelStr 'A' but differ in schoolId and get
        // different groups. Entry 4, with levelStr 'C', gets no group. Subject types 0 and 7 and
        // state 7 give empty text.
        String[][] expected = {
                {"课题分类：推荐课题", "课题类型：数学、物理", "未开始"},
                {"课题分类：五小活动课题", "课题类型：生物、化学", "审核中"},
                {"课题分类：自选课题", "课题类型：", "进行中"},
                {"课题分类：校本课题", "课题类型：", "未通过"},
                {"课题分类：", "课题类型：人工智能", "已结题"},
                {"课题分类：", "课题类型：艺术体育类", "已中断"},
                {"课题分类：推荐课题", "课题类型：天文、地理", ""}};
        for (int i = 0; i < expected.length; i++) {
            String[] shown = row(mineAdapter, i, R.id.item_mine_group, R.id.item_mine_type, R.id.item_mine_status);
            assertEquals(expected[i][0], shown[0]);
            assertEquals(expected[i][1], shown[1]);
            assertEquals(expected[i][2], shown[2]);
            // The search adapter uses the same view ids, and only its group and type are compared.
            shown = row(searchAdapter, i, R.id.item_mine_group, R.id.item_mine_type);
            assertEquals(expected[i][0], shown[0]);
            assertEquals(expected[i][1], shown[1]);
        }
        // Only the prefix of the creator line is checked, because TOPICS sets no creator field.
        assertTrue(row(mineAdapter, 0, R.id.item_mine_creator)[0].startsWith("创建教师："));
    }
}
