/*
 * Drives the app's launcher activity under Robolectric against the shop server's seed data and
 * checks the start flow. It covers the new-version dialog with its later, update and forced-update
 * paths. When no update is offered, it checks routing to the login or main screen by the stored
 * login key and its expiry. Each test edits the server's version record before launching, so the
 * dialog's contents and the route follow from that record.
 */
package com.mall.wine;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.mall.wine.preference.SessionPreference.SessionPreferenceType;
import com.mall.wine.ui.activity.AutoLoginActivity;
import com.mall.wine.ui.activity.LoginActivity;
import com.mall.wine.ui.component.NewVersionDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestCase {

    /**
     * Asserts that the manifest's launcher entry is AutoLoginActivity before building it, so a
     * changed launcher fails here and not in later assertions. setup() carries the activity
     * through create, start and resume.
     */
    private AutoLoginActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mall.wine");
        assertEquals(AutoLoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(AutoLoginActivity.class, launcher).setup().get();
    }

    /**
     * The dialog is awaited by its type, so another dialog shown first does not end the wait.
     */
    private Dialog versionDialog() throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newVersionDialogThenLaterGoesToLogin() throws Exception {
        AutoLoginActivity start = launch();
        Dialog dialog = versionDialog();
        assertEquals("发现新版本 1.1(2.4MB)", text(dialog.getWindow().getDecorView(), R.id.tv_has_new_version));
        // The stored has-update flag is compared as the string "1", not as a boolean.
        assertEquals("1", pref(SessionPreferenceType.VERSION_PREFERENCE_HAS_UPDATE));
        dialog.findViewById(R.id.btn_update_later).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(start).getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void updateDownloadsAndOpensTheInstaller() throws Exception {
        // the server sends the address escaped, with a trailing space
        server.data().getAsJsonObject("version").addProperty("download_url", "http:\\/\\/www.shop.example\\/files\\/wine-1.1.apk ");
        AutoLoginActivity start = launch();
        versionDialog().findViewById(R.id.btn_update).performClick();
        Intent installer = awaitStarted(start);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File apk = new File(installer.getData().getPath());
        assertEquals("wine-1.1.apk", apk.getName());
        // The downloaded file must match the apk under stubs/files byte for byte, so a truncated
        // or re-encoded download fails.
        assertArrayEquals(Files.readAllBytes(new File("stubs/files/wine-1.1.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void forcedUpdateDisablesLater() throws Exception {
        server.data().getAsJsonObject("version").addProperty("force_update", "1");
        AutoLoginActivity start = launch();
        View later = versionDialog().findViewById(R.id.btn_update_later);
        assertFalse(later.isEnabled());
        // a dialog given no version details is not forced
        NewVersionDialog plain = new NewVersionDialog(start);
        plain.show();
        assertTrue(plain.findViewById(R.id.btn_update_later).isEnabled());
    }

    /** Without a new version the start routes by the stored key and its expiry. */
    @Test
    public void routesByKeyAndExpiry() throws Exception {
        // With 1.0 as the server's version, the test expects no version dialog at all, which the
        // final assertion checks, so each launch goes straight to routing.
        server.data().getAsJsonObject("version").addProperty("new_version", "1.0");
        long now = System.currentTimeMillis() / 1000;
        // Each row is key, expiry in epoch seconds, and expected screen: no key leads to login; a
        // key that expired ten seconds ago also leads to login; a key valid for another hour leads
        // to the main screen.
        String[][] cases = { { null, null, "LoginActivity" }, { "k", Long.toString(now - 10), "LoginActivity" },
                { "k", Long.toString(now + 3600), "MainFragmentActivity" } };
        for (String[] c : cases) {
            // The preferences are written before each launch because the activity reads them while
            // it starts.
            prefs().setString(SessionPreferenceType.LOGIN_PREFERENCE_KEY, c[0]);
            prefs().setString(SessionPreferenceType.LOGIN_PREFERENCE_EXPIRED_TIME, c[1]);
            AutoLoginActivity start = launch();
            idleUntil(start::isFinishing);
            // The regex strips everything up to the last dot, so ".ui.activity.LoginActivity" is
            // compared as "LoginActivity".
            assertEquals(c[2], nextStarted(start).getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
    }
}
