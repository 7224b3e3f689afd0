/*
 * Handles the final step of a password reset. The reset key and the account come in through intent
 * extras, and the user types the new password twice. resetCommit checks the two entries and then
 * sends the key, account and password to the server. On success it shows the server's message and
 * opens LoginActivity.
 */
package com.mibetia.research.s.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.mibetia.research.s.R;
import com.mibetia.research.s.base.BaseActivity;
import com.mibetia.research.s.retrofit.RequestObserver;
import com.mibetia.research.s.retrofit.api.RequestUtils;
import com.mibetia.research.s.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ResetPwdActivity extends BaseActivity {

    /**
     * These are the extra names a caller must use to pass the reset key and the phone or email
     * account.
     */
    public static final String KEY_DATA = "KEY_DATA";
    public static final String KEY_ACCOUNT = "KEY_ACCOUNT";
    private EditText etOne,etTwo;
    private String key,account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        key = getIntent().getStringExtra(KEY_DATA);
        account = getIntent().getStringExtra(KEY_ACCOUNT);
        setContentView(R.layout.activity_reset_pwd_phone);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("重置密码");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        etOne = findViewById(R.id.reset_pwd_one);
        etTwo = findViewById(R.id.reset_pwd_two);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The checks run in order: empty, too short, mismatch. For example, "abc12" twice fails on
     * length, while "abc123" and "abc124" pass the length check but fail the match.
     */
    public void resetCommit(View view) {
        // Both entries are trimmed, so surrounding spaces neither count toward the six-character
        // minimum nor get sent.
        String pwdOne = etOne.getText().toString().trim();
        String pwdTwo = etTwo.getText().toString().trim();
        if(StringUtils.isNullOrEmpty(pwdOne) || StringUtils.isNullOrEmpty(pwdTwo)){
            toast("请填写您要设置的密码！");
            return;
        }
        if(pwdOne.length()<6 || pwdTwo.length()<6){
            toast("密码长度不能少于6位！");
            return;
        }
        if(!pwdOne.equals(pwdTwo)){
            toast("两次输入的密码不一致！");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The server expects the fields "key", "phoneEmail" and "password"; only the first entry
        // is sent, since the two are equal by this point.
        params.put("key",key);
        params.put("phoneEmail",account);
        params.put("password",pwdOne);
        RequestUtils.userResetPassword(this, params, new RequestObserver<String>(this) {
            @Override
            public void onSuccess(String message) {
                toast(message);
                // On success LoginActivity is started, but this activity is not finished, so it
                // remains on the back stack.
                startActivity(new Intent(ResetPwdActivity.this, LoginActivity.class));
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                toast(errorMsg);
            }
        });
    }

}
