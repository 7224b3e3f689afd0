/*
 * Changes the signed-in user's password: save checks the three fields, then updatePwd sends the
 * old and new password to the server. The response code decides the outcome. A code of 200 logs
 * the user out and sends them to LoginActivity, and any other code shows the server's message in a
 * dialog. Transport failures only show a toast when an error message is present.
 */
package com.mibetia.research.s.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mibetia.research.s.R;
import com.mibetia.research.s.base.BaseActivity;
import com.mibetia.research.s.bean.UpdatePwdResp;
import com.mibetia.research.s.retrofit.RequestObserver;
import com.mibetia.research.s.retrofit.api.RequestUtils;
import com.mibetia.research.s.util.SoftKeyboardUtil;
import com.mibetia.research.s.util.StringUtils;

public class ChangePwdActivity extends BaseActivity {
    private EditText etPwdOld, etPwdNew, etPwdAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd_phone);
        initView();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("修改密码");
        setSupportActionBar(toolbar);
        //获取应用程序的主要ActionBar
        ActionBar actionBar = getSupportActionBar();
        //让ActionBar支持返回键功能, 是否在ActionBar中显示一个可以点击的控件来代表Activity
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        etPwdOld = findViewById(R.id.change_pwd_old);
        etPwdNew = findViewById(R.id.change_pwd_new);
        etPwdAgain = findViewById(R.id.change_pwd_again);
    }

    /**
     * Called from the layout's click binding, and the fields are trimmed, so leading or trailing
     * spaces are not part of the password sent.
     */
    public void save(View view) {
        String oldPwd = etPwdOld.getText().toString().trim();
        String pwd = etPwdNew.getText().toString().trim();
        String pwdAgain = etPwdAgain.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(oldPwd) || StringUtils.isNullOrEmpty(pwd) || StringUtils.isNullOrEmpty(pwdAgain)) {
            toast("请检查信息是否填写完整");
            return;
        }
        // The match is checked before the length, so mismatched entries are reported even when
        // both are too short.
        if (!pwd.equals(pwdAgain)) {
            toast("请确认两次输入密码相同！");
            return;
        }
        // Only the new password is length checked: 5 characters is rejected, 6 and 16 pass, and 17
        // is rejected.
        if (pwd.length() < 6 || pwd.length() > 16) {
            toast("密码长度为6-16位！");
            return;
        }
        updatePwd(oldPwd, pwd);
        // The request is asynchronous, so the keyboard is hidden right after it is sent rather
        // than after the reply.
        SoftKeyboardUtil.hideSoftKeyboard(this);
    }

    private void updatePwd(String oldPwd, String newPwd) {
        RequestUtils.updatePwd(this, oldPwd, newPwd, new RequestObserver<UpdatePwdResp>(this) {
            @Override
            public void onSuccess(UpdatePwdResp updatePwdResp) {
                // A reply can reach onSuccess and still be a refusal, so the code inside the body
                // is checked here.
                if (updatePwdResp.getCode() == 200) {
                    new AlertDialog.Builder(ChangePwdActivity.this)
                            .setTitle("提示")
                            .setMessage("密码修改成功，你需要使用新密码重新登录!")
                            .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                                // The local login state is cleared before LoginActivity starts, so
                                // the user must sign in again with the new password, and finish
                                // removes this screen from the back stack.
                                prefs.setUserStateLogout();
                                startActivity(new Intent(ChangePwdActivity.this, LoginActivity.class));
                                finish();
                            }).show();
                } else {
                    new AlertDialog.Builder(ChangePwdActivity.this)
                            .setTitle("提示")
                            .setMessage(updatePwdResp.getMessage())
                            .setPositiveButton(R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss()).show();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                if (!StringUtils.isNullOrEmpty(errorMsg)) {
                    toast(errorMsg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
