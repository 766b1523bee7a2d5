/*
 * Tests the settings tab and the screens it opens: the account display and name editing, and a new
 * head picture taken by camera and crop or picked from the album. It also covers the password
 * change, the version update screen and the about screen. Activities started for a result are not
 * run, so answer and nextForResult play the other app's side by writing the picture and delivering
 * RESULT_OK. openSettings sets the main and screen fields the helpers read, so every test that
 * uses them calls it first.
 */
package com.mall.wine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mall.wine.preference.SessionPreference.SessionPreferenceType;
import com.mall.wine.ui.activity.AboutAppActivity;
import com.mall.wine.ui.activity.AutoLoginActivity;
import com.mall.wine.ui.activity.MainFragmentActivity;
import com.mall.wine.ui.activity.ModifyPwdActivity;
import com.mall.wine.ui.activity.VersionUpdateActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends AppTestCase {
    /**
     * Set by openSettings and read by the helpers below.
     */
    private MainFragmentActivity main;
    private View screen;

    private void openSettings() throws Exception {
        main = openMain().get();
        screen = main.getWindow().getDecorView();
        main.findViewById(R.id.setting_tag).performClick();
    }

    /** Opens the name dialog, enters the text and confirms. */
    private void editName(String name) {
        main.findViewById(R.id.iv_set_account_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.common_edit_dialog_edittext)).setText(name);
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The dialog closes on confirm whatever the input, so a rejected entry shows up only as a
        // toast.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showsAccountAndEditsTheName() throws Exception {
        openSettings();
        assertEquals("张三", text(screen, R.id.tv_account_name));
        assertEquals("13800000001", text(screen, R.id.tv_contact_way_content));
        ImageView head = (ImageView) screen.findViewById(R.id.iv_user_head_icon);
        idleUntil(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 32);

        // An empty name and an unchanged name are each refused with their own toast. A new name,
        // once the server accepts it, is stored both on the server and in the preferences.
        editName("");
        assertEquals("输入内容为空", ShadowToast.getTextOfLatestToast());
        editName("张三");
        assertEquals("信息没有变更", ShadowToast.getTextOfLatestToast());
        editName("张三丰");
        idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("张三丰", server.find("users", "account", "zhangsan").get("name").getAsString());
        assertEquals("张三丰", pref(SessionPreferenceType.LOGIN_PREFERENCE_USER_NAME));

        // a rejected edit stays on screen until cancel restores the stored name
        server.reset();
        editName("张小三");
        idleUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("张小三", text(screen, R.id.tv_account_name));
        main.findViewById(R.id.btn_cancel).performClick();
        assertEquals("张三丰", text(screen, R.id.tv_account_name));
    }

    /** Plays the other app's part: writes a picture where the intent asks and answers OK. */
    private void answer(Intent request, byte[] picture) throws Exception {
        // The requesting screen names its output file in EXTRA_OUTPUT; the bytes are written there
        // before the result arrives, so the app finds the file when it handles RESULT_OK.
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(Paths.get(output.getPath()), picture);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent());
    }

    private Intent nextForResult() {
        // Pops the oldest startActivityForResult request that has not been read yet.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** The phone's media scanner, which the platform asks for a camera's file output: the file stays a file. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Hands the path back unchanged as a file Uri under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        /**
         * The remaining ContentProvider methods do nothing and give empty results.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraCropUploadStoresPictureUrls() throws Exception {
        // The camera option is tried with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaScanner under the media store authority, so calls made to that authority
        // reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        openSettings();
        byte[] picture = Files.readAllBytes(Paths.get("stubs/files/head.png"));
        main.findViewById(R.id.iv_set_user_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        Intent camera = nextForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Both steps get the same bytes, first as the camera output and then as the cropped
        // picture that the app uploads.
        answer(camera, picture);
        Intent crop = nextForResult();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        answer(crop, picture);

        idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        String url = pref(SessionPreferenceType.LOGIN_PREFERENCE_PIC_URL);
        // The stub names the upload after the account; reading the URL back must give exactly the
        // bytes that were cropped.
        assertEquals("http://www.wineshop.example/files/upload-zhangsan-1.jpg", url);
        try (InputStream stored = new URL(url).openStream()) {
            assertArrayEquals(picture, stored.readAllBytes());
        }
    }

    @Test
    public void albumPickGoesToCrop() throws Exception {
        openSettings();
        // One byte is enough, since only the file's Uri is checked on its way to the crop request.
        File picked = new File(main.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), new byte[] { 1 });
        main.findViewById(R.id.iv_set_user_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_picture).performClick();
        Intent gallery = nextForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked image's Uri becomes the data of the crop request started next.
        assertEquals(Uri.fromFile(picked), nextForResult().getData());
    }

    @Test
    public void modifyPasswordChecksEntriesThenTheServer() throws Exception {
        // Signs in first, so a session is stored before the screen opens.
        login("zhangsan", "123456");
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        // Each entry gives the old, new and repeated password with the toast it must raise: an
        // empty old password is reported first, then an empty new one, then a mismatch.
        String[][] entries = { { "", "", "", "旧密码不能为空" }, { "123456", "", "", "新密码不能为空" },
                { "123456", "abc", "abd", "两次输入的新密码不一致" } };
        for (String[] e : entries) {
            type(modify, R.id.et_input_old_pwd, e[0]);
            type(modify, R.id.et_input_new_pwd, e[1]);
            type(modify, R.id.et_input_new_pwd_again, e[2]);
            modify.findViewById(R.id.btn_confirm).performClick();
            assertEquals(e[3], ShadowToast.getTextOfLatestToast());
        }
        // The new fields still hold "abc" and "abd" from the last entry. Setting the repeat to
        // "abc" passes the local checks, so the wrong old password reaches the server and is
        // refused.
        type(modify, R.id.et_input_old_pwd, "000000");
        type(modify, R.id.et_input_new_pwd_again, "abc");
        modify.findViewById(R.id.btn_confirm).performClick();
        idleUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));

        type(modify, R.id.et_input_old_pwd, "123456");
        modify.findViewById(R.id.btn_confirm).performClick();
        // With the right old password the screen finishes and the stored password becomes the new
        // one. Signing in with it then proves the server took the change, because login waits
        // until its screen finishes.
        idleUntil(modify::isFinishing);
        assertEquals("abc", pref(SessionPreferenceType.LOGIN_PREFERENCE_PASSWORD));
        login("zhangsan", "abc");
    }

    @Test
    public void versionScreenShowsTheNewVersionAndDownloads() throws Exception {
        VersionUpdateActivity latest = Robolectric.buildActivity(VersionUpdateActivity.class).setup().get();
        // Before any version check has stored an update flag, the screen reports the latest
        // version.
        assertEquals(View.VISIBLE, latest.findViewById(R.id.tv_is_latest_version).getVisibility());
        assertEquals(View.GONE, latest.findViewById(R.id.rl_has_update).getVisibility());

        // The start screen asks the server for the version, and the server's reply makes it store
        // has_update "1".
        Robolectric.buildActivity(AutoLoginActivity.class).setup();
        idleUntil(() -> "1".equals(pref(SessionPreferenceType.VERSION_PREFERENCE_HAS_UPDATE)));
        openSettings();
        main.findViewById(R.id.setting_version_update).performClick();
        VersionUpdateActivity update = Robolectric.buildActivity(VersionUpdateActivity.class, nextStarted(main)).setup().get();
        // The header shows the new version and its size.
        assertEquals("发现新版本 1.1(2.4MB)", text(update.getWindow().getDecorView(), R.id.tv_has_new_version));
        update.findViewById(R.id.btn_confirm).performClick();
        // Confirming downloads the package, then starts the installer with the APK MIME type on
        // the downloaded file.
        Intent installer = awaitStarted(update);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(new File(installer.getData().getPath()).exists());
    }

    @Test
    public void aboutRowOpensTheAboutScreen() throws Exception {
        openSettings();
        main.findViewById(R.id.setting_about_app).performClick();
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class, nextStarted(main)).setup().get();
        View screen = about.getWindow().getDecorView();
        assertEquals("关于应用", text(screen, R.id.title_txt));
        assertTrue(text(screen, R.id.tv_about_app_content).startsWith("酒业商城配送"));
        about.findViewById(R.id.back_btn).performClick();
        // The back button finishes the about screen.
        assertTrue(about.isFinishing());
    }
}
