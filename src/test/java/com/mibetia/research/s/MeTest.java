/*
 * Checks the Me tab and the screens it opens under Robolectric: profile, phone binding, feedback,
 * about, web pages, cache, logout and avatar upload. Each test logs in, opens the me fragment with
 * tab, then drives views and reads dialogs, toasts, prefs and the server's JSON data. follow's
 * result is cast to the screen each tap is expected to open. Results that depend on the server are
 * awaited with waitUntil, and server data is read under the server lock where the app may change
 * it.
 */
package com.mibetia.research.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.mibetia.research.s.activity.AboutUsActivity;
import com.mibetia.research.s.activity.BindPhoneActivity;
import com.mibetia.research.s.activity.CallbackActivity;
import com.mibetia.research.s.activity.LoginActivity;
import com.mibetia.research.s.activity.MainActivity;
import com.mibetia.research.s.base.App;
import com.mibetia.research.s.web.WebThemeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Jobs 16 and 18 to 24: the Me tab and the screens it opens.
 */
public class MeTest extends ScreenTest {

    /**
     * Reads a TextView's text from the fragment's view, so the fragment must already have one.
     */
    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheUserFromTheServer() {
        MainActivity main = login("student01", "abc123456");
        Fragment me = tab(main, R.id.main_me_ll, "me");
        // The nickname is filled once the profile arrives; student01's profile hides the
        // bind-phone row.
        waitUntil(() -> text(me, R.id.me_nick_name).equals("student01"));
        assertEquals("实验中学", text(me, R.id.me_school_name));
        assertEquals("高一（3班）", text(me, R.id.me_class_name));
        assertEquals(View.GONE, me.getView().findViewById(R.id.me_bind_phone).getVisibility());
    }

    @Test
    public void bindPhoneWithSmsCodeThenBackToMe() {
        // student02 is used because its profile shows the bind-phone row, which appears only after
        // the profile loads.
        MainActivity main = login("student02", "abc123456");
        Fragment me = tab(main, R.id.main_me_ll, "me");
        View row = me.getView().findViewById(R.id.me_bind_phone);
        waitUntil(() -> row.getVisibility() == View.VISIBLE);
        tap(row);
        BindPhoneActivity bind = (BindPhoneActivity) follow(main);
        // Submit checks the phone first, then the code, before anything is sent.
        tapText(bind, "提交");
        assertEquals("请检查是否正确填写手机号！", closeDialog());
        type(bind, R.id.bind_account_et, "13900000002");
        tapText(bind, "提交");
        assertEquals("请填写收到的验证码!", closeDialog());
        Button code = bind.findViewById(R.id.bind_refresh_btn);
        tap(code);
        waitUntil(() -> code.getText().toString().endsWith(" 秒"));
        assertEquals("验证码将发送至您的手机，稍后请注意查看", closeDialog());
        // The code is taken from the server for that number, so the test needs no fixed value.
        type(bind, R.id.bind_vercode_et, server.smsCode("13900000002", 6));
        tapText(bind, "提交");
        waitUntil(() -> "手机绑定成功！".equals(dialogText()));
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming success reopens MainActivity with App.checkedPosition set to 3, the me tab.
        assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, App.checkedPosition);
        // The server now holds the phone with validPhone 0.
        assertEquals("13900000002", user("student02").get("phone").getAsString());
        assertEquals(0, user("student02").get("validPhone").getAsInt());
    }

    @Test
    public void feedbackChecksContactThenSendsAndCloses() {
        MainActivity main = login("student01", "abc123456");
        tap(tab(main, R.id.main_me_ll, "me").getView().findViewById(R.id.me_callback));
        CallbackActivity callback = (CallbackActivity) follow(main);
        Button commit = callback.findViewById(R.id.callback_commit);
        // Validation runs in order: contact missing, contact neither an email nor a phone number,
        // then content missing; each stops with a toast.
        tap(commit);
        assertEquals("请填写您的联系方式！", toast());
        type(callback, R.id.callback_contact, "abc");
        tap(commit);
        assertEquals("请检查邮箱或手机号是否正确填写！", toast());
        type(callback, R.id.callback_contact, "stu@example.com");
        tap(commit);
        assertEquals("请输入您想反馈的建议！", toast());
        type(callback, R.id.callback_content, "希望增加夜间模式");
        tap(commit);
        waitUntil(callback::isFinishing);
        assertEquals("感谢您的意见反馈", toast());
        // The stored entry carries e1001, the user id saved at login.
        JsonObject feedback = server.db.getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("e1001", feedback.get("userId").getAsString());
        assertEquals("stu@example.com", feedback.get("contact").getAsString());

        CallbackActivity again = start(CallbackActivity.class, null);
        type(again, R.id.callback_contact, "13800000001");
        type(again, R.id.callback_content, "第二条");
        // With the server stopped the send fails: the screen stays open and the commit button gets
        // its label back and is enabled again.
        server.stop();
        Button button = again.findViewById(R.id.callback_commit);
        tap(button);
        waitUntil(() -> "提交".equals(button.getText().toString()));
        assertTrue(button.isEnabled());
        assertFalse(again.isFinishing());
    }

    @Test
    public void aboutShowsVersionDialsAndOpensThePages() {
        AboutUsActivity about = start(AboutUsActivity.class, null);
        // The about screen shows version 1.0.10 and hands the listed number to the dialer with
        // ACTION_DIAL.
        assertEquals("版本号：1.0.10", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        tapText(about, "联系电话");
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-00000000", dial.getDataString());
        tapText(about, "隐私政策");
        // The privacy entry opens the bundled asset page.
        assertEquals("file:///android_asset/privacy_statement.html", startedUrl(about));
    }

    @Test
    public void helpNotesAndClassmatesOpenTheirPages() {
        MainActivity main = login("student01", "abc123456");
        Fragment me = tab(main, R.id.main_me_ll, "me");
        tap(me.getView().findViewById(R.id.me_help));
        // Help starts a web screen with a titled toolbar; notes starts one whose toolbar is gone,
        // as KEY_TOOLBAR is false or absent there.
        WebThemeActivity help = (WebThemeActivity) follow(main);
        assertEquals("帮助中心", help.getSupportActionBar().getTitle());
        assertEquals(server.url() + "/mooc/helps/funmathMiddle", web(help).getLastLoadedUrl());
        tap(me.getView().findViewById(R.id.me_notes));
        WebThemeActivity notes = (WebThemeActivity) follow(main);
        assertEquals(View.GONE, notes.findViewById(R.id.toolbar).getVisibility());
        assertEquals(server.url() + "/web/#/note-index", web(notes).getLastLoadedUrl());
        tap(me.getView().findViewById(R.id.me_to_classmates));
        // Classmates is checked only through its intent extras, the title and URL the web screen
        // reads.
        Intent classmates = shadowOf(main).getNextStartedActivity();
        assertEquals("致同学", classmates.getStringExtra("KEY_TITLE"));
        assertEquals(server.url() + "/web/#/ToStudent", classmates.getStringExtra("KEY_URL"));
    }

    @Test
    public void clearCacheEmptiesItAndShowsTheNewSize() throws Exception {
        MainActivity main = login("student01", "abc123456");
        Fragment me = tab(main, R.id.main_me_ll, "me");
        // The size text is read with an empty cache; then 4096 bytes are written, and switching
        // tabs away and back refreshes the text, which then ends in KB.
        String empty = text(me, R.id.me_cache_size);
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        tab(main, R.id.main_home_ll, "home");
        tab(main, R.id.main_me_ll, "me");
        String before = text(me, R.id.me_cache_size);
        assertNotEquals(empty, before);
        assertTrue(before.endsWith("KB"));
        tap(me.getView().findViewById(R.id.me_cache));
        // Confirming the clear dialog deletes the file, and the shown size changes again.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(cached.exists());
        assertNotEquals(before, text(me, R.id.me_cache_size));
    }

    @Test
    public void logoutClearsTheLoginAndFinishesTheScreens() {
        MainActivity main = login("student01", "abc123456");
        Fragment me = tab(main, R.id.main_me_ll, "me");
        waitUntil(() -> text(me, R.id.me_nick_name).equals("student01"));
        // Logout empties the token and user id, starts LoginActivity and finishes MainActivity.
        tap(me.getView().findViewById(R.id.me_login_out));
        assertTrue(prefs.getAccessToken().isEmpty());
        assertEquals("", prefs.getUserId());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Opens the photo chooser, picks list position 1, then idles the main looper so the permission
     * request or picker launch it triggers has run.
     */
    private void chooseFromGallery(MainActivity main, Fragment me) {
        tap(me.getView().findViewById(R.id.me_head_photo));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void avatarFromGalleryIsCompressedUploadedAndShown() throws Exception {
        MainActivity main = login("student01", "abc123456");
        Fragment me = tab(main, R.id.main_me_ll, "me");
        chooseFromGallery(main, me);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Both storage permissions are denied through the callback, which must show the settings
        // hint toast.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("您选择了取消，您可以到设置里修改权限", toast());

        // After both permissions are granted, the same choice starts ACTION_PICK for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseFromGallery(main, me);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.jpg");
        // An 800 by 600 image of random pixels, seeded with 1 so every run is the same, compresses
        // poorly, so a smaller compressed copy is a real check.
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 800; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ImageIO.write(image, "jpg", photo);
        // Returning the file's URI as the pick result leads to the upload; prefs then hold the
        // photo as a JPEG data URI.
        shadowOf(main).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil(() -> prefs.getPhoto().startsWith("data:image/jpeg;base64,"));
        synchronized (server) {
            assertTrue(user("student01").has("photo"));
        }
        // Exactly one compressed file is left under qds/image in external storage, and it is
        // smaller than the source.
        File[] compressed = new File(Environment.getExternalStorageDirectory(), "qds/image").listFiles();
        assertEquals(1, compressed.length);
        assertTrue(compressed[0].length() < photo.length());
    }
}
