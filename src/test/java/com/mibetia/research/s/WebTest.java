/*
 * Checks the web screens and their JavaScript bridge, the handling of a token the server rejects,
 * and two RequestUtils calls that no screen test reaches. Web activities are started with a
 * KEY_URL extra and inspected through Robolectric's shadow WebView. The test calls bridge methods
 * directly and idles the main looper after each one so their effects become visible.
 */
package com.mibetia.research.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Looper;


import com.google.gson.JsonObject;
import com.mibetia.research.s.activity.LoginActivity;
import com.mibetia.research.s.activity.MainActivity;
import com.mibetia.research.s.base.App;
import com.mibetia.research.s.bean.TopicsStudiedResp;
import com.mibetia.research.s.bean.webview.JsCallObj;
import com.mibetia.research.s.retrofit.RequestDataObserver;
import com.mibetia.research.s.retrofit.api.RequestUtils;
import com.mibetia.research.s.web.WebChildActivity;
import com.mibetia.research.s.web.WebThemeActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 25 to 27: web pages and their bridge, session errors, the remaining public calls.
 */
public class WebTest extends ScreenTest {

    @Test
    public void webPagesLoadTheirUrlAndAnswerThroughTheBridge() {
        MainActivity main = login("student01", "abc123456");
        String url = server.url() + "/web/#/topic-detail?topicTeamId=101";
        WebChildActivity page = start(WebChildActivity.class, new Intent().putExtra("KEY_URL", url));
        // The themed activity is started only to check its toolbar theme and to show that closing
        // through the bridge finishes it too.
        WebThemeActivity themed = start(WebThemeActivity.class, new Intent().putExtra("KEY_URL", url));
        assertEquals(url, web(page).getLastLoadedUrl());
        // The theme is checked by resolving textColorPrimary from the toolbar's context, which
        // must give white.
        TypedArray bar = themed.findViewById(R.id.toolbar).getContext().obtainStyledAttributes(
                new int[]{android.R.attr.textColorPrimary});
        assertEquals(Color.WHITE, bar.getColorStateList(0).getDefaultColor());
        // The bridge is the object the page's WebView registered under JsCallObj.JS_OBJ_NAME. It
        // answers with the stored token and the logged-in user's JSON.
        JsCallObj bridge = (JsCallObj) web(page).getJavascriptInterface(JsCallObj.JS_OBJ_NAME);
        assertEquals(prefs.getAccessToken(), bridge.getAccessToken());
        assertTrue(bridge.getUserInfo().contains("\"evaUserId\":\"e1001\""));

        bridge.jumpWebActivity(server.url() + "/web/#/note-index");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.url() + "/web/#/note-index", startedUrl(page));
        // goToStudyFragment returns to MainActivity and sets App.checkedPosition to 1. ScreenTest
        // resets that field to 0 before each test, so the 1 can only come from this call.
        bridge.goToStudyFragment();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, App.checkedPosition);

        // A single closeWebActivity call finishes both web activities, not only the one whose
        // WebView holds the bridge.
        bridge.closeWebActivity();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertTrue(themed.isFinishing());

        // jumpLoginActivity opens the login screen and also finishes the main screen opened at
        // login.
        bridge.jumpLoginActivity();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void unknownTokenIsClearedAndLoginOpens() {
        // MainActivity is started with a token the server does not know, without logging in. The
        // failed home request must clear the token to empty, start LoginActivity and finish the
        // main screen.
        prefs.setAccessToken("expired-token");
        MainActivity main = start(MainActivity.class, null);
        waitUntil(() -> "获取首页课题出错.".equals(toast()));
        assertTrue(prefs.getAccessToken().isEmpty());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void allCourseTopicsAndPublishingAreAnswered() {
        MainActivity main = login("student01", "abc123456");
        RxFragment home = (RxFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        // The observers write into this array because locals used in anonymous classes must be
        // effectively final. Each slot gets either the result or the error message, so the wait
        // ends whether the calls succeed or fail. The checks after it then require success.
        Object[] answers = new Object[2];
        RequestUtils.allCourseTopic(home, new RequestDataObserver<TopicsStudiedResp.DataBean>(main) {
            @Override
            public void onSuccess(TopicsStudiedResp.DataBean o) {
                answers[0] = o;
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                answers[0] = errorMsg;
            }
        });
        RequestUtils.publishTopics(home, new RequestDataObserver<String>(main) {
            @Override
            public void onSuccess(String id) {
                answers[1] = id;
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                answers[1] = errorMsg;
            }
        });
        waitUntil(() -> answers[0] != null && answers[1] != null);
        assertTrue(answers[0] instanceof TopicsStudiedResp.DataBean);
        // The returned id must match the first forum post the server stored, which must also have
        // the fixed title and the logged-in author.
        synchronized (server) {
            JsonObject post = server.db.getAsJsonArray("forumPosts").get(0).getAsJsonObject();
            assertEquals(post.get("id").getAsString(), answers[1]);
            assertEquals("测试app接口", post.get("title").getAsString());
            assertEquals("student01", post.get("author").getAsString());
        }
    }
}
