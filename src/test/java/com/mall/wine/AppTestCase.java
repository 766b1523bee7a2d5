package com.mall.wine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mall.wine.preference.SessionPreference;
import com.mall.wine.preference.SessionPreference.SessionPreferenceType;
import com.mall.wine.ui.activity.LoginActivity;
import com.mall.wine.ui.activity.MainFragmentActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import shopserver.ShopServer;

/** Starts the shop server stub with fresh seed data; helpers that act as the user would. */
@RunWith(ShopTestRunner.class)
public abstract class AppTestCase {
    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start();
        server.reset();
        // the main screen remembers its tab in a static field, across tests too
        java.lang.reflect.Field tag = MainFragmentActivity.class.getDeclaredField("currentTag");
        tag.setAccessible(true);
        tag.set(null, "");
    }

    /** Runs the main thread until the condition holds, as background requests finish. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    /** Pulls the list down past its header and lets go, as a user asks for a refresh. */
    protected static void pullToRefresh(View list) {
        touch(list, MotionEvent.ACTION_DOWN, 20);
        touch(list, MotionEvent.ACTION_MOVE, 60);
        touch(list, MotionEvent.ACTION_MOVE, 300);
        touch(list, MotionEvent.ACTION_UP, 300);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static SessionPreference prefs() {
        return new SessionPreference(RuntimeEnvironment.getApplication());
    }

    protected static String pref(SessionPreferenceType type) {
        return prefs().getString(type);
    }

    /** Signs in through the login screen and returns it, finished. */
    protected LoginActivity login(String account, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_account, account);
        type(login, R.id.et_login_pwd, password);
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(login::isFinishing);
        return login;
    }

    /** Signs in as zhangsan and opens the main screen with its orders loaded. */
    protected ActivityController<MainFragmentActivity> openMain() throws InterruptedException {
        nextStarted(login("zhangsan", "123456"));
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        View screen = main.get().getWindow().getDecorView();
        idleUntil(() -> text(screen, R.id.new_order_count).length() > 0 && text(screen, R.id.handle_order_count).length() > 0
                && text(screen, R.id.finish_order_count).length() > 0 && text(screen, R.id.cancel_order_count).length() > 0);
        return main;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the next screen (or other app) that the app starts. */
    protected static Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = nextStarted(activity)) != null);
        return started[0];
    }
}
