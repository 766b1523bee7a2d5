/*
 * Covers the main screen in four areas. Tab clicks swap which fragment is shown, and a wait dialog
 * closes when its screen is destroyed mid-load. With nobody signed in the screen sends the user
 * back to the start, and push broadcasts light order badges or reopen the screen on the page they
 * name. Tests that need a session get it from openMain, which signs in and waits until all four
 * order counts have text.
 */
package com.mall.wine;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.mall.wine.ui.activity.AutoLoginActivity;
import com.mall.wine.ui.activity.MainFragmentActivity;
import com.mall.wine.ui.activity.MoreFragment;
import com.mall.wine.ui.activity.NoticeFragment;
import com.mall.wine.ui.activity.OrderFragment;
import com.mall.wine.ui.activity.SettingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class MainTest extends AppTestCase {

    /**
     * Fragments are looked up with their class name as tag; a fragment that is missing and one
     * that is hidden both give null.
     */
    private static Fragment shown(MainFragmentActivity main, Class<?> fragment) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(fragment.getName());
        return f != null && !f.isHidden() ? f : null;
    }

    @Test
    public void tabsSwitchFragments() throws Exception {
        MainFragmentActivity main = openMain().get();
        assertNotNull(shown(main, OrderFragment.class));
        assertTrue(main.findViewById(R.id.order_tag).isSelected());
        // The three arrays line up by index. Ending on the order tab checks the way back to the
        // first fragment, after which the notice fragment must be hidden again.
        int[] tabs = { R.id.message_tag, R.id.setting_tag, R.id.more_tag, R.id.order_tag };
        Class<?>[] fragments = { NoticeFragment.class, SettingFragment.class, MoreFragment.class, OrderFragment.class };
        String[] titles = { "公告", "设置", "更多", "订单" };
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            Fragment fragment = shown(main, fragments[i]);
            assertNotNull(fragment);
            assertTrue(main.findViewById(tabs[i]).isSelected());
            assertEquals(titles[i], text(fragment.getView(), R.id.title_txt));
        }
        assertNull(shown(main, NoticeFragment.class));
    }

    /** A tab destroyed while its data still loads closes its wait dialog. */
    @Test
    public void destroyedWhileLoadingClosesTheWaitDialog() throws Exception {
        ActivityController<MainFragmentActivity> main = openMain();
        // the loads below never finish
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        main.get().findViewById(R.id.message_tag).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        // The screen goes through pause and stop before destroy, as the platform orders them; the
        // dialog must be closed once destroy returns, even though its load never ends.
        main.pause().stop().destroy();
        assertFalse(wait.isShowing());
    }

    @Test
    public void withoutLoginGoesBackToStart() {
        // With no session stored, setting up the screen starts AutoLoginActivity and finishes the
        // main screen at once.
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        assertEquals(AutoLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    private static Intent push(String action, String type) {
        Intent intent = new Intent(action);
        // The push payload is a JSON extra with a single "type" field.
        intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\"}");
        return intent;
    }

    @Test
    public void orderMessagesLightBadgesAndOpenedNotificationShowsThePage() throws Exception {
        ActivityController<MainFragmentActivity> controller = openMain();
        MainFragmentActivity main = controller.get();
        RuntimeEnvironment.getApplication().sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED, "cancel"));
        // A cancel message lights the cancel page flag and the order tab flag but leaves the other
        // page flags, such as the finished one, off.
        idleUntil(() -> main.findViewById(R.id.cancel_order_flag).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.order_flag).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.finish_order_flag).getVisibility());

        // a delivered order moves to finished while the list shows the old count
        server.find("orders", "order_id", "5014").addProperty("order_state", "40");
        RuntimeEnvironment.getApplication().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "success"));
        Intent opened = awaitStarted(main);
        assertEquals(MainFragmentActivity.class.getName(), opened.getComponent().getClassName());
        // Opening the notification starts MainFragmentActivity again; newIntent hands that intent
        // to the running screen instead of building a new one.
        controller.newIntent(opened);
        ViewPager pager = (ViewPager) main.findViewById(R.id.order_vPager);
        // After the reload the finished count goes from 2 to 3 and the pager sits on index 2, the
        // third of the new, handling, finished and cancelled pages.
        idleUntil(() -> "3".equals(text(main.getWindow().getDecorView(), R.id.finish_order_count)));
        assertEquals(2, pager.getCurrentItem());
    }
}
