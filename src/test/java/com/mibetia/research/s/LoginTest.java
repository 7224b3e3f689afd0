/*
 * Runs LoginActivity under Robolectric against the server and prefs fields inherited from
 * ScreenTest, and checks the dialogs, saved preferences and started activities that each user step
 * produces. Preferences are set before start() so the screen reads them when it is created. Steps
 * inside a test build on each other, so an assertion can rest on state an earlier step left, such
 * as the privacy flag accepted midway.
 */
package com.mibetia.research.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetia.research.s.activity.LoginActivity;
import com.mibetia.research.s.activity.MainActivity;
import com.mibetia.research.s.web.WebThemeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Jobs 1 to 5: start, account and phone login, server addresses, agreement pages.
 */
public class LoginTest extends ScreenTest {

    @Test
    public void appStartShowsLoginWithSavedNameAndPrivacyBox() {
        // Prefs are filled before start because the screen reads them when it is created; account
        // login is the default path, shown by the highlighted account label and the hidden phone
        // row.
        prefs.setUserName("student01");
        prefs.setIsPrivacy(true);
        LoginActivity login = start(LoginActivity.class, null);
        assertEquals("student01", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.login_checkbox)).isChecked());
        assertEquals(ContextCompat.getColor(login, R.color.c_4077d4), ((TextView) login.findViewById(R.id.login_by_acc)).getCurrentTextColor());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_path_acc_ll).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_path_phone_ll).getVisibility());
    }

    @Test
    public void accountLoginSavesTokenAndStudentThenOpensMain() {
        // login returns a MainActivity; the token, the user id and the school in the user info are
        // what a successful account login saves.
        MainActivity main = login("student01", "abc123456");
        assertFalse(prefs.getAccessToken().isEmpty());
        assertEquals("e1001", prefs.getUserId());
        assertTrue(prefs.getUserInfo().contains("实验中学"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void formDialogAfterRotationShowsOnTheNewScreen() {
        // A controller is used so the same screen can be recreated, as after rotation, and the
        // second tap must show a new dialog on the new instance.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        tap(controller.get().findViewById(R.id.login));
        Dialog first = ShadowDialog.getLatestDialog();
        controller.recreate();
        tap(controller.get().findViewById(R.id.login));
        assertEquals("请输入手机号或账号!", dialogText());
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void accountFormChecksPrivacyAndRefusals() {
        LoginActivity login = start(LoginActivity.class, null);
        View button = login.findViewById(R.id.login);
        tap(button);
        assertEquals("请输入手机号或账号!", closeDialog());
        type(login, R.id.login_username, "student01");
        tap(button);
        assertEquals("请输入密码!", closeDialog());
        type(login, R.id.login_nickname, "abc");
        tap(button);
        assertEquals("密码长度6~20位!", closeDialog());

        // A 14-character password passes the 6 to 20 length rule, so the next check is the
        // unticked privacy box; accepting the agreement dialog stores the flag.
        type(login, R.id.login_nickname, "wrong-password");
        tap(button);
        assertEquals("用户协议和隐私政策", dialogTitle());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.isPrivacy());

        tap(button);
        // Waiting until the button is enabled again lets the server's answer arrive before the
        // dialog is read.
        waitUntil(button::isEnabled);
        assertEquals("用户名或密码错误", closeDialog());

        type(login, R.id.login_username, "teacher01");
        type(login, R.id.login_nickname, "abc123456");
        tap(button);
        // A non-student account is refused and the screen stays open.
        waitUntil(() -> "目前仅支持学生账号登录！".equals(dialogText()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void phoneLoginSendsCodeCountsDownAndLogsIn() {
        prefs.setIsPrivacy(true);
        LoginActivity login = start(LoginActivity.class, null);
        tap(login.findViewById(R.id.login_by_phone));
        Button code = login.findViewById(R.id.btn_code);
        type(login, R.id.login_phone, "12345");
        tap(code);
        assertEquals("请检查手机号填写是否正确!", closeDialog());

        tap(login.findViewById(R.id.login));
        assertEquals("请检查手机号填写是否正确!", closeDialog());
        type(login, R.id.login_phone, "13800000001");
        tap(login.findViewById(R.id.login));
        assertEquals("请填写验证码！", closeDialog());
        tap(code);
        // The code button's label becomes a countdown ending in seconds; idling the main looper 61
        // seconds runs it out and restores the label.
        waitUntil(() -> !code.getText().toString().equals("获取验证码"));
        assertTrue(code.getText().toString().endsWith(" 秒"));
        assertEquals("验证码将发送至您的手机，稍后请注意查看", closeDialog());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertEquals("获取验证码", code.getText().toString());

        // The code is read back from the server for that number.
        type(login, R.id.login_code, server.smsCode("13800000001", 1));
        tap(login.findViewById(R.id.login));
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("student01", prefs.getUserName());
    }

    @Test
    public void eightTapsOnThePictureChangeTheServerAddresses() {
        LoginActivity login = start(LoginActivity.class, null);
        String web = prefs.getWebServerUrl();
        // Eight taps on the background picture open the address dialog.
        for (int i = 0; i < 8; i++) {
            tap(login.findViewById(R.id.login_bg));
        }
        assertEquals("默认地址修改", dialogTitle());
        ArrayList<View> fields = new ArrayList<>();
        // Fields are found by containing the evaluation URL; the first gets a local port, the
        // second is emptied.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(fields, prefs.getEvaluationUrl(), View.FIND_VIEWS_WITH_TEXT);
        ((EditText) fields.get(0)).setText("http://127.0.0.1:1");
        ((EditText) fields.get(1)).setText("");
        tapDialogButton(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button saves the first field as the server URL, while the web server URL
        // keeps its earlier value.
        assertEquals("http://127.0.0.1:1", prefs.getServerUrl());
        assertEquals(web, prefs.getWebServerUrl());
    }

    @Test
    public void agreementPagesOpenInTheWebScreen() {
        LoginActivity login = start(LoginActivity.class, null);
        // The agreement link's intent is started on its own to check the title and the bundled
        // page it loads.
        tapText(login, "《用户协议》");
        Intent intent = shadowOf(login).getNextStartedActivity();
        WebThemeActivity page = start(WebThemeActivity.class, intent);
        assertEquals("用户协议", page.getSupportActionBar().getTitle());
        assertEquals("file:///android_asset/user_protocol.html", web(page).getLastLoadedUrl());

        type(login, R.id.login_username, "student01");
        type(login, R.id.login_nickname, "abc123456");
        tap(login.findViewById(R.id.login));
        // Without the privacy box ticked, login shows the agreement dialog, whose first clickable
        // span also opens the web screen.
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        Spannable text = (Spannable) content.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        assertEquals(WebThemeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
