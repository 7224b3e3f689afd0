/*
 * Drives the topic screens through the UI, logged in as student01, against the server that
 * ScreenTest starts. The tests cover keyword search, the five lists of "my topics" and their
 * refresh, joining a group by invitation code, and the two add buttons. Requests run on other
 * threads, so each test waits with waitUntil. Rows are read by laying the RecyclerView out at a
 * fixed size so its child views exist, and server.db is read or changed while holding the server's
 * lock.
 */
package com.mibetia.research.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mibetia.research.s.activity.MainActivity;
import com.mibetia.research.s.activity.SubjectSearchActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Jobs 11 to 14: search, my topics, join a group, choose a topic or write a note.
 */
public class TopicsTest extends ScreenTest {

    /**
     * Measures and lays out the list at 480 by 4000 pixels so the RecyclerView creates child views
     * for its rows. Without a layout, getChildAt has no children to return. The height is large
     * enough for every row in these lists.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * A child index equals its adapter position only while the list is unscrolled, which holds
     * here because nothing scrolls it.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) laidOut(list).getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsTopicsByNameAndOpensTheChosenOne() {
        MainActivity main = login("student01", "abc123456");
        tap(main.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.home_search_ll));
        SubjectSearchActivity search = (SubjectSearchActivity) follow(main);
        SearchView searchView = search.findViewById(R.id.subject_search);
        RecyclerView list = search.findViewById(R.id.recycle_subject_search);
        // Passing true submits the query, which starts the search request.
        searchView.setQuery("噪声", true);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("城市噪声研究", text(list, 0, R.id.item_mine_title));
        // A query with no match shows a toast and leaves the previous single result in the list
        // instead of emptying it.
        searchView.setQuery("没有这个课题", true);
        waitUntil(() -> "暂无数据，请重新输入关键字查询.".equals(toast()));
        assertEquals(1, list.getAdapter().getItemCount());
        tap(laidOut(list).getChildAt(0));
        assertTrue(startedUrl(search).endsWith("/web/#/topic-detail-view?topicId=2"));
    }

    @Test
    public void myTopicsFillTheFiveTabsAndRefresh() {
        MainActivity main = login("student01", "abc123456");
        Fragment learn = tab(main, R.id.main_learn_ll, "learn");
        RecyclerView[] lists = new RecyclerView[5];
        // Each page fragment carries its list index, 0 to 4, in the "type" argument. That makes
        // lists ordered by that index rather than by fragment order.
        for (Fragment page : learn.getChildFragmentManager().getFragments()) {
            lists[page.getArguments().getInt("type")] = page.getView().findViewById(R.id.recycle_subject_list);
        }
        waitUntil(() -> lists[0].getAdapter().getItemCount() == 5);
        // These are the row counts per type expected for student01 in the server's data.
        int[] counts = {5, 1, 1, 2, 1};
        for (int type = 0; type < 5; type++) {
            assertEquals(counts[type], lists[type].getAdapter().getItemCount());
        }
        ViewPager pager = learn.getView().findViewById(R.id.learn_viewpager);
        ArrayList<View> tabs = new ArrayList<>();
        learn.getView().findViewsWithText(tabs, "自选课题", View.FIND_VIEWS_WITH_TEXT);
        // Tapping the tab labelled "自选课题" selects pager page 3. Moving the pager to page 1 in code
        // must then clear that tab's selection.
        tap(tabs.get(0));
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertFalse(tabs.get(0).isSelected());
        assertEquals("城市噪声研究", text(lists[2], 0, R.id.item_mine_title));
        assertEquals("审核中", text(lists[2], 0, R.id.item_mine_status));
        assertEquals("已中断", text(lists[0], 4, R.id.item_mine_status));

        // db is changed under the server's lock, as every read of it here is, because the server
        // answers on its own threads. The counts below show that removing team 4's first member
        // takes student01 out of one topic: list 0 falls from 5 rows to 4 and list 3 from 2 to 1.
        synchronized (server) {
            server.db.getAsJsonArray("teams").get(4).getAsJsonObject().getAsJsonArray("members").remove(0);
        }
        SmartRefreshLayout refresh = (SmartRefreshLayout) lists[0].getParent();
        refresh.autoRefresh();
        // Advancing the looper two seconds lets the refresh's delayed work run before waiting for
        // the new count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> lists[0].getAdapter().getItemCount() == 4);
        assertEquals(1, lists[3].getAdapter().getItemCount());

        tap(laidOut(lists[0]).getChildAt(0));
        assertTrue(startedUrl(main).endsWith("/web/#/topic-detail?topicTeamId=101"));
    }

    @Test
    public void joinGroupKeepsTheDialogUntilTheCodeIsAccepted() {
        MainActivity main = login("student01", "abc123456");
        Fragment learn = tab(main, R.id.main_learn_ll, "learn");
        tap(learn.getView().findViewById(R.id.learn_join_group));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = find(dialog.getWindow().getDecorView(), EditText.class);
        // Confirming with an empty code gives a toast. An invalid code gets the server's error
        // toast, and the dialog stays open so the user can try again.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("邀请码不能为空！", toast());
        code.setText("NOPE");
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "邀请码无效".equals(toast()));
        assertTrue(dialog.isShowing());

        // Only an accepted code closes the dialog, opens the new team's page (team 106) and puts
        // student01 first in the members of teams[5].
        code.setText("JOIN2024");
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "加入小组成功".equals(toast()));
        assertFalse(dialog.isShowing());
        assertTrue(startedUrl(main).endsWith("/web/#/topic-detail?topicTeamId=106"));
        synchronized (server) {
            assertEquals("student01", server.db.getAsJsonArray("teams").get(5).getAsJsonObject()
                    .getAsJsonArray("members").get(0).getAsString());
        }
    }

    @Test
    public void chooseTopicAndNewNoteOpenTheirPages() {
        MainActivity main = login("student01", "abc123456");
        Fragment learn = tab(main, R.id.main_learn_ll, "learn");
        tap(learn.getView().findViewById(R.id.learn_add));
        // Both buttons open web pages at fixed paths under the /web address that ScreenTest sets,
        // so the whole URL is compared.
        assertEquals(server.url() + "/web/#/topic-select", startedUrl(main));
        tap(learn.getView().findViewById(R.id.learn_add_note));
        assertEquals(server.url() + "/web/#/note-create?fromPage=myTopic", startedUrl(main));
    }
}
