/*
 * Opens the notice tab after signing in and checks its three lists of all, unread and read
 * notices. openNotices fills the main and screen fields that the other helper and the tests read,
 * so it must run first. openUnread taps an unread row and builds the detail screen from the intent
 * that the tap started.
 */
package com.mall.wine;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.mall.wine.bean.NoticeBean;
import com.mall.wine.ui.activity.MainFragmentActivity;
import com.mall.wine.ui.activity.NoticeDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NoticeTest extends AppTestCase {
    private MainFragmentActivity main;
    private View screen;

    private void openNotices() throws Exception {
        main = openMain().get();
        screen = main.getWindow().getDecorView();
        main.findViewById(R.id.message_tag).performClick();
        // The counts get text once the notice data arrives, so waiting on the all-notices count
        // covers the first load.
        idleUntil(() -> text(screen, R.id.all_notice_count).length() > 0);
    }

    /** Taps a row of the unread list and opens the screen that the tap starts. */
    private NoticeDetailActivity openUnread(int position) {
        ((ListView) screen.findViewById(R.id.unread_notice_list)).performItemClick(null, position, 0);
        // Robolectric only records the start, so the detail screen is built by hand from the
        // recorded intent.
        Intent intent = nextStarted(main);
        assertEquals(NoticeDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NoticeDetailActivity.class, intent).setup().get();
    }

    @Test
    public void listsSplitByReadStateWithCountsAndBadge() throws Exception {
        openNotices();
        // The four notices split into two unread and two read, and the new badge shows while any
        // notice is unread.
        assertEquals("4", text(screen, R.id.all_notice_count));
        assertEquals("2", text(screen, R.id.unread_notices_count));
        assertEquals("2", text(screen, R.id.read_notices_count));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.all_notice_new_badge).getVisibility());
        // an error reply (the session is gone) stops the refresh and keeps the lists
        server.reset();
        ListView all = (ListView) screen.findViewById(R.id.wine_notice_list);
        pullToRefresh(all);
        // The header hint goes back to its idle text once the failed refresh ends, and the counts
        // keep their values.
        idleUntil(() -> "下拉刷新".equals(text(all, R.id.xlistview_header_hint_textview)));
        assertEquals("4", text(screen, R.id.all_notice_count));
        main.findViewById(R.id.read_notices).performClick();
        // The read page is pager index 2, after the all and unread pages.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.notice_vPager)).getCurrentItem());
        ListView read = (ListView) screen.findViewById(R.id.read_notice_list);
        assertEquals("春节配送安排", ((NoticeBean) read.getItemAtPosition(1)).title);

        NoticeDetailActivity detail = openUnread(1);
        assertEquals("配送规范", text(detail.getWindow().getDecorView(), R.id.wine_dec));
        assertEquals("2014-04-15", text(detail.getWindow().getDecorView(), R.id.notice_date));
    }

    @Test
    public void openingUnreadNoticesMarksThemReadAndListsFollow() throws Exception {
        openNotices();
        openUnread(1);
        // Opening a notice marks it read on the server (isRead "1") and moves it between the
        // lists, so two unread and two read become one and three. The badge stays while one notice
        // is still unread.
        idleUntil(() -> "1".equals(text(screen, R.id.unread_notices_count)));
        assertEquals("1", server.find("notices", "notice_id", "3").get("isRead").getAsString());
        assertEquals("3", text(screen, R.id.read_notices_count));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.all_notice_new_badge).getVisibility());

        // The opened row has left the unread list, so position 1 now holds the other unread
        // notice; once none is left, the badge hides.
        openUnread(1);
        idleUntil(() -> "0".equals(text(screen, R.id.unread_notices_count)));
        assertEquals(View.GONE, screen.findViewById(R.id.all_notice_new_badge).getVisibility());
    }
}
