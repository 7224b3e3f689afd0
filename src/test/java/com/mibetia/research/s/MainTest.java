/*
 * Exercises MainActivity's tab bar, version check, home page and forum tab under Robolectric,
 * editing the server's JSON data under the server lock before login so the app's requests see the
 * change. Tab state lives partly in the static App.checkedPosition, which tests read and set
 * directly, and fragments are found by the tags home, learn, forum and me. Server-dependent
 * results are awaited with waitUntil, and started activities and dialogs are read through
 * Robolectric shadows.
 */
package com.mibetia.research.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mibetia.research.s.activity.MainActivity;
import com.mibetia.research.s.base.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Jobs 8, 9, 10 and 15: tabs, update check and download, home, forum.
 */
public class MainTest extends ScreenTest {

    /**
     * First entry of the server's versions array, the release the update check answers with.
     */
    private JsonObject version() {
        return server.db.getAsJsonArray("versions").get(0).getAsJsonObject();
    }

    /**
     * Reads the resource the tab icon's drawable was created from; the selected tab shows the _p
     * drawable and the others the _n one.
     */
    private int tabIcon(MainActivity main, int tabId) {
        ImageView icon = ((LinearLayout) main.findViewById(tabId)).findViewById(R.id.main_home_img);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchFragmentsAndRestoreTheLastOne() {
        login("student01", "abc123456");
        // A second MainActivity is built through a controller so it can be paused, resumed and
        // recreated.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        assertTrue(home.isVisible());
        assertEquals(R.drawable.ic_home_p, tabIcon(main, R.id.main_home_ll));
        Fragment learn = tab(main, R.id.main_learn_ll, "learn");
        assertTrue(learn.isVisible());
        assertTrue(home.isHidden());
        assertEquals(R.drawable.ic_home_n, tabIcon(main, R.id.main_home_ll));
        assertEquals(R.drawable.ic_learn_p, tabIcon(main, R.id.main_learn_ll));
        // Learn is index 1 in App.checkedPosition.
        assertEquals(1, App.checkedPosition);

        // Setting the static to 3 and pausing and resuming makes the screen switch to the me
        // fragment and hide learn.
        App.checkedPosition = 3;
        controller.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("me").isVisible());
        assertTrue(learn.isHidden());

        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After recreation exactly one restored fragment is visible, so tabs do not stack on each
        // other.
        long visible = controller.get().getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).count();
        assertEquals(1, visible);
    }

    @Test
    public void newerVersionIsOfferedAndDownloadedForTheInstaller() throws Exception {
        MainActivity main = login("student01", "abc123456");
        waitUntil(() -> "版本更新提示".equals(dialogTitle()));
        assertEquals("修复已知问题", dialogText());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // A one-slot array lets the lambda keep the install intent; each poll takes the next
        // started activity until an ACTION_VIEW appears.
        Intent[] install = new Intent[1];
        waitUntil(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install[0] = next;
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded file must hold exactly the server's download body.
        File file = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "research-student-1.0.11.apk");
        assertEquals(server.db.get("download").getAsString(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void forcedUpdateCanOnlyExitAndMeSaysLatestWhenNotNewer() {
        synchronized (server) {
            version().addProperty("force", true);
        }
        MainActivity main = login("student01", "abc123456");
        waitUntil(() -> "版本更新提示".equals(dialogTitle()));
        // On a forced update the negative button ends MainActivity rather than only closing the
        // dialog.
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());

        synchronized (server) {
            // With version number 10, the Me tab's manual check reports the installed build as the
            // latest.
            version().addProperty("number", 10);
        }
        main = start(MainActivity.class, null);
        tab(main, R.id.main_me_ll, "me");
        tap(main.findViewById(R.id.me_update));
        waitUntil(() -> "当前已是最新版!".equals(toast()));
    }

    @Test
    public void homeShowsBannersAndUpToFourTopicsPerSubjectType() {
        synchronized (server) {
            // Four copies of the second topic, ids 20 to 23, push one subject type past four
            // topics, while the first module still shows only four.
            JsonObject topic = server.db.getAsJsonArray("topics").get(1).getAsJsonObject();
            for (int id = 20; id < 24; id++) {
                JsonObject copy = topic.deepCopy();
                copy.addProperty("id", id);
                server.db.getAsJsonArray("topics").add(copy);
            }
        }
        MainActivity main = login("student01", "abc123456");
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        LinearLayout modules = home.getView().findViewById(R.id.home_all_subject_container);
        waitUntil(() -> modules.getChildCount() > 0);
        // Five subject modules come back, and the banner list is saved to prefs and feeds two
        // pages.
        assertEquals(5, modules.getChildCount());
        LinearLayout topics = modules.getChildAt(0).findViewById(R.id.home_subject_container);
        assertEquals(4, topics.getChildCount());
        assertTrue(prefs.getBannerInfo().contains("banner1.png"));
        ViewPager banner = home.getView().findViewById(R.id.home_viewpager);
        assertEquals(2, banner.getAdapter().getCount());
        ImageView picture = topics.getChildAt(0).findViewById(R.id.item_subject_img);
        // Pictures load asynchronously, so the swipe waits until the first topic picture and the
        // first banner page have drawables.
        waitUntil(() -> picture.getDrawable() != null && ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        View frame = (View) banner.getParent();
        // Eleven events 50 ms apart drag from 90% to 10% of the frame's width, right to left (0.9
        // - 10 * 0.08 = 0.1), which moves the pager to page 1.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, frame.getWidth() * (0.9f - i * 0.08f), frame.getHeight() / 2f, 0));
        }
        waitUntil(() -> banner.getCurrentItem() == 1);

        tap(modules.getChildAt(0));
        // A module, a topic and the message icon each start the web screen with a route under
        // /web/#/.
        assertTrue(startedUrl(main).endsWith("/web/#/topic-select?subjectType=1"));
        tap(topics.getChildAt(0));
        assertTrue(startedUrl(main).endsWith("/web/#/topic-detail-view?topicId=2"));
        tap(home.getView().findViewById(R.id.home_msg_img));
        assertTrue(startedUrl(main).endsWith("/web/#/HomeMessage"));
    }

    @Test
    public void homeDropsSavedBannersWhenTheServerSendsNone() {
        // A banner saved beforehand must be dropped when the server returns an empty banners
        // array.
        prefs.saveBannerInfo("[{\"imgUrl\":\"" + server.url() + "/files/banner1.png\"}]");
        synchronized (server) {
            server.db.add("banners", new JsonArray());
        }
        MainActivity main = login("student01", "abc123456");
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        LinearLayout modules = home.getView().findViewById(R.id.home_all_subject_container);
        waitUntil(() -> modules.getChildCount() > 0);
        ViewPager banner = home.getView().findViewById(R.id.home_viewpager);
        // measure makes the ViewPager build its pages, so a child count of zero shows that no
        // saved banner came back.
        banner.measure(0, 0);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void forumTabLoadsTheDiscussionPageAndEachTapReloadsIt() {
        MainActivity main = login("student01", "abc123456");
        Fragment forum = tab(main, R.id.main_forum_ll, "forum");
        ShadowWebView page = web(forum.getView());
        assertEquals(server.url() + "/web/#/DiscussionHome", page.getLastLoadedUrl());
        // A second tap on the selected forum tab reloads the page through JavaScript instead of
        // loading the URL again.
        tap(main.findViewById(R.id.main_forum_ll));
        assertEquals("javascript:window.location.reload();", page.getLastLoadedUrl());
        assertFalse(main.isFinishing());
    }
}
