/*
 * Drives sign-in and sign-out through the real screens and checks what each leaves in the session
 * preferences and on the server stub. Robolectric only records the services the app starts, so
 * runPushService takes the recorded intent and runs MyPushService with it. Only after that does
 * the server see a device bound or a session ended.
 */
package com.mall.wine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.mall.wine.preference.SessionPreference.SessionPreferenceType;
import com.mall.wine.service.MyPushService;
import com.mall.wine.ui.activity.LoginActivity;
import com.mall.wine.ui.activity.MainFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

    /** Plays the push service's part: runs MyPushService with the intent the app started it with. */
    private void runPushService() throws InterruptedException {
        // Takes the oldest service start recorded since the last clear; a null here means the app
        // started no service.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyPushService.class.getName(), intent.getComponent().getClassName());
        // Flags 0 and start id 1 are what a first start of the service receives.
        Robolectric.buildService(MyPushService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void loginStoresSessionBindsPushAndOpensMain() throws Exception {
        Intent registration = new Intent(JPushInterface.ACTION_REGISTRATION_ID);
        registration.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-1");
        RuntimeEnvironment.getApplication().sendBroadcast(registration);
        // The registration broadcast is handled before login, so the id that is later bound on the
        // server is already stored.
        idleUntil(() -> "reg-1".equals(pref(SessionPreferenceType.PUSH_REGISTER_ID)));

        LoginActivity login = login("zhangsan", "123456");
        String key = pref(SessionPreferenceType.LOGIN_PREFERENCE_KEY);
        assertTrue(server.isLoggedIn(key));
        assertEquals("张三", pref(SessionPreferenceType.LOGIN_PREFERENCE_USER_NAME));
        assertEquals("http://www.shop.example/mobile/", pref(SessionPreferenceType.WINE_SERVER_URL));
        assertEquals(MainFragmentActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        runPushService();
        // The device is recorded only after the push service has run, so this waits on the stub's
        // devices map.
        idleUntil(() -> "reg-1".equals(server.devices.get("zhangsan")));
    }

    @Test
    public void emptyFieldsAndWrongPasswordShowMessages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
        // Both clicks raise the same message, so clearing the toast record makes sure the second
        // assertion sees a new toast and not the old one.
        ShadowToast.reset();
        type(login, R.id.et_login_account, "zhangsan");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_login_pwd, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A failed login leaves the key unset (null), whereas logout below stores empty strings.
        assertNull(pref(SessionPreferenceType.LOGIN_PREFERENCE_KEY));
    }

    @Test
    public void logoutUnbindsClearsSessionAndReturnsToLogin() throws Exception {
        ActivityController<MainFragmentActivity> main = openMain();
        // Drops the service start left by login, so that runPushService picks up the one logout
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        String key = pref(SessionPreferenceType.LOGIN_PREFERENCE_KEY);
        main.get().findViewById(R.id.setting_tag).performClick();
        main.get().findViewById(R.id.btn_logout).performClick();

        assertEquals(LoginActivity.class.getName(), nextStarted(main.get()).getComponent().getClassName());
        assertEquals("", pref(SessionPreferenceType.LOGIN_PREFERENCE_KEY));
        assertEquals("", pref(SessionPreferenceType.LOGIN_PREFERENCE_PASSWORD));
        idleUntil(main.get()::isFinishing);
        runPushService();
        idleUntil(() -> !server.isLoggedIn(key));
        // The logout request goes to the host of the stored server URL, not to the host the login
        // form was posted to.
        assertEquals("www.shop.example", server.hosts.get("logout"));
    }
}
