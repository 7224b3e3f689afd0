/*
 * Drives the find, reset and change password screens under Robolectric and checks each refusal
 * message in the order the forms test their fields. Success is confirmed both by the dialog or
 * toast and by reading the stored password from the server's user data under its lock.
 * findPwdWithCodeSent is the shared opening for tests that need a code already requested for
 * 13800000001.
 */
package com.mibetia.research.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.mibetia.research.s.activity.ChangePwdActivity;
import com.mibetia.research.s.activity.FindPwdActivity;
import com.mibetia.research.s.activity.LoginActivity;
import com.mibetia.research.s.activity.MainActivity;
import com.mibetia.research.s.activity.ResetPwdActivity;

import org.junit.Test;

/**
 * Jobs 6, 7 and 17: find, reset and change the password.
 */
public class PasswordTest extends ScreenTest {

    /**
     * Locks the server while reading, because the app's requests may change the same user data.
     */
    private String password(String name) {
        synchronized (server) {
            return user(name).get("password").getAsString();
        }
    }

    /**
     * Opens FindPwdActivity from the login link, requests a code for the phone and waits for the
     * countdown label, so the code exists on the server before the test reads it.
     */
    private FindPwdActivity findPwdWithCodeSent() {
        LoginActivity login = start(LoginActivity.class, null);
        tap(login.findViewById(R.id.login_find_pwd));
        FindPwdActivity find = (FindPwdActivity) follow(login);
        type(find, R.id.find_account_et, "13800000001");
        Button code = find.findViewById(R.id.find_refresh_btn);
        tap(code);
        waitUntil(() -> code.getText().toString().endsWith(" 秒"));
        assertEquals("验证码将发送至您的手机，稍后请注意查看", closeDialog());
        return find;
    }

    @Test
    public void findPasswordWithSmsCode() {
        FindPwdActivity find = findPwdWithCodeSent();
        // The form checks the code before the new password, so an empty code is reported first.
        tapText(find, "确定");
        assertEquals("请填写收到的验证码!", closeDialog());
        type(find, R.id.find_vercode_et, server.smsCode("13800000001", 3));
        tapText(find, "确定");
        assertEquals("请填写您的新密码!", closeDialog());
        type(find, R.id.find_password_et, "newpass88");
        tapText(find, "确定");
        waitUntil(() -> "密码修改成功，请点击确定去登录".equals(dialogText()));
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
        assertEquals("newpass88", password("student01"));
        // Idling 121 seconds runs the countdown out and restores the button label, even after
        // LoginActivity was started.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(121));
        assertEquals("获取验证码", ((Button) find.findViewById(R.id.find_refresh_btn)).getText().toString());
    }

    @Test
    public void findPasswordRefusesEmptyAccountAndWrongCode() {
        LoginActivity login = start(LoginActivity.class, null);
        tap(login.findViewById(R.id.login_find_pwd));
        FindPwdActivity find = (FindPwdActivity) follow(login);
        // With no account, the code button and the confirm button each refuse with their own
        // message.
        tap(find.findViewById(R.id.find_refresh_btn));
        assertEquals("请检查是否填写手机号或邮箱或用户名！", closeDialog());
        tapText(find, "确定");
        assertEquals("请填写绑定手机号!", closeDialog());
        type(find, R.id.find_account_et, "13800000001");
        type(find, R.id.find_vercode_et, "000000");
        type(find, R.id.find_password_et, "newpass88");
        tapText(find, "确定");
        waitUntil(() -> "验证码错误".equals(dialogText()));
        // A wrong code leaves the stored password unchanged.
        assertEquals("abc123456", password("student01"));
    }

    @Test
    public void resetPasswordChecksThenSendsTheKey() {
        findPwdWithCodeSent();
        // The code the server issued is passed as KEY_DATA, the key the reset screen sends with
        // the new password.
        String key = server.smsCode("13800000001", 3);
        Intent intent = new Intent().putExtra(ResetPwdActivity.KEY_DATA, key).putExtra(ResetPwdActivity.KEY_ACCOUNT, "13800000001");
        ResetPwdActivity reset = start(ResetPwdActivity.class, intent);
        // Reset checks for an empty field, then a minimum of 6 characters, then that both fields
        // match, and reports each by toast.
        tapText(reset, "确定");
        assertEquals("请填写您要设置的密码！", toast());
        type(reset, R.id.reset_pwd_one, "abc");
        type(reset, R.id.reset_pwd_two, "abc");
        tapText(reset, "确定");
        assertEquals("密码长度不能少于6位！", toast());
        type(reset, R.id.reset_pwd_two, "abcdef");
        type(reset, R.id.reset_pwd_one, "abcdeg");
        tapText(reset, "确定");
        assertEquals("两次输入的密码不一致！", toast());
        type(reset, R.id.reset_pwd_one, "abcdef");
        tapText(reset, "确定");
        waitUntil(() -> "密码重置成功".equals(toast()));
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        assertEquals("abcdef", password("student01"));
    }

    @Test
    public void changePasswordChecksOldPasswordThenLogsOut() {
        MainActivity main = login("student01", "abc123456");
        tab(main, R.id.main_me_ll, "me");
        tap(main.findViewById(R.id.me_password));
        ChangePwdActivity change = (ChangePwdActivity) follow(main);
        // Change checks completeness, then matching entries, then a 6 to 16 length, all before
        // asking the server, so a wrong old password is only reported after the request returns.
        tapText(change, "保存");
        assertEquals("请检查信息是否填写完整", toast());
        type(change, R.id.change_pwd_old, "wrongold");
        type(change, R.id.change_pwd_new, "abc");
        type(change, R.id.change_pwd_again, "abd");
        tapText(change, "保存");
        assertEquals("请确认两次输入密码相同！", toast());
        type(change, R.id.change_pwd_again, "abc");
        tapText(change, "保存");
        assertEquals("密码长度为6-16位！", toast());
        type(change, R.id.change_pwd_new, "newpass88");
        type(change, R.id.change_pwd_again, "newpass88");
        tapText(change, "保存");
        waitUntil(() -> "原密码错误".equals(dialogText()));
        closeDialog();

        type(change, R.id.change_pwd_old, "abc123456");
        tapText(change, "保存");
        waitUntil(() -> "密码修改成功，你需要使用新密码重新登录!".equals(dialogText()));
        // Confirming success clears the token and sends the user back to LoginActivity, with the
        // new password stored.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getAccessToken().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertEquals("newpass88", password("student01"));
    }
}
