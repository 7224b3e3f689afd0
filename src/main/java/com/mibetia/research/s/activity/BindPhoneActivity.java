/*
 * Binds a mobile number to the signed-in user in two steps: sendVerCode asks the server to send a
 * verification code to the entered number, and commit sends the user id, the number and the code
 * typed back. Both steps first check the number locally and stop with a warning dialog if it
 * fails, so no request is made for bad input. After a code request succeeds, a countdown helper
 * locks the send button and shows the seconds left until it unlocks. The helper is kept in a field
 * so onDestroy can cancel it. A successful bind returns to MainActivity.
 */
package com.mibetia.research.s.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mibetia.research.s.R;
import com.mibetia.research.s.base.App;
import com.mibetia.research.s.base.BaseActivity;
import com.mibetia.research.s.retrofit.RequestObserver;
import com.mibetia.research.s.retrofit.api.RequestUtils;
import com.mibetia.research.s.util.DialogUtils;
import com.mibetia.research.s.util.StringUtils;
import com.mibetia.research.s.util.TimeCountHelper;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneActivity extends BaseActivity {

    /**
     * Cooldown between code requests in milliseconds: 60 * 2 * 1000 = 120000, that is two minutes.
     */
    private static final int REGISTER_TIME = 60 * 2 * 1000;
    private EditText etAccount, etVerCode;
    private Button btnCode;
    /**
     * Null until the first successful code request, and each later success replaces it with a new
     * running helper.
     */
    private TimeCountHelper timeCountHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("绑定手机号");
        setSupportActionBar(toolbar);

        //获取应用程序的主要ActionBar
        ActionBar actionBar = getSupportActionBar();
        //让ActionBar支持返回键功能, 是否在ActionBar中显示一个可以点击的控件来代表Activity
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        etAccount = findViewById(R.id.bind_account_et);
        etVerCode = findViewById(R.id.bind_vercode_et);
        btnCode = findViewById(R.id.bind_refresh_btn);
    }


    /**
     * Called from the layout's click binding on the send button, and the trimmed phone text is
     * validated before anything goes to the server.
     */
    public void sendVerCode(View v) {
        final String phone = etAccount.getText().toString().trim();
        // Empty input is rejected before the format check, so isMobile is only reached with
        // non-empty text.
        if (StringUtils.isNullOrEmpty(phone) || !StringUtils.isMobile(phone)) {
            AlertDialog warnDialog = DialogUtils.createAlertDialog(BindPhoneActivity.this,
                    "提示", "请检查是否正确填写手机号！",
                    R.drawable.ic_warning);
            warnDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            warnDialog.show();
            return;
        }
        // The countdown starts only inside onSuccess, so a failed request leaves the button usable
        // for an immediate retry.
        RequestUtils.sendPhoneVerCode(this, phone, 6, new RequestObserver<Boolean>(this) {
            @Override
            public void onSuccess(Boolean isSuccess) {
                AlertDialog tipDialog = DialogUtils.createAlertDialog(BindPhoneActivity.this,
                        "提示", "验证码将发送至您的手机，稍后请注意查看",
                        0);
                tipDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                        (dialog, which) -> dialog.dismiss());
                tipDialog.show();
                //开始计时
                timeCountHelper = new TimeCountHelper(REGISTER_TIME, 1000, new TimeCountHelper.OnTimeCountHelperListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Clickability and background are set again on every tick, so the button
                        // stays locked for the whole countdown.
                        btnCode.setClickable(false);
                        btnCode.setText(String.format("%s 秒", millisUntilFinished / 1000));
                        btnCode.setBackgroundResource(R.drawable.uenable_gray);
                    }

                    @Override
                    public void onFinish() {
                        // When the countdown ends, the button's text, click state and blue
                        // background are restored.
                        btnCode.setText("获取验证码");
                        btnCode.setClickable(true);
                        btnCode.setBackgroundResource(R.drawable.bg_blue_oval_6);
                    }
                });
                timeCountHelper.start();
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                AlertDialog errorDialog = DialogUtils.createAlertDialog(BindPhoneActivity.this,
                        "提示", errorMsg,
                        0);
                errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                        (dialog, which) -> dialog.dismiss());
                errorDialog.show();
            }

        });
    }

    /**
     * Validation order matters: the phone number is checked first, then the code is only checked
     * for being non-empty, and whether it is correct is left to the server.
     */
    public void commit(View view) {
        final String phone = etAccount.getText().toString().trim();
        String code = etVerCode.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(phone) || !StringUtils.isMobile(phone)) {
            AlertDialog warnDialog = DialogUtils.createAlertDialog(BindPhoneActivity.this,
                    "提示", "请检查是否正确填写手机号！",
                    R.drawable.ic_warning);
            warnDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            warnDialog.show();
            return;
        }
        if (StringUtils.isNullOrEmpty(code)) {
            AlertDialog warnDialog = DialogUtils.createAlertDialog(BindPhoneActivity.this,
                    "提示", "请填写收到的验证码!",
                    R.drawable.ic_warning);
            warnDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            warnDialog.show();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // prefs comes from BaseActivity and supplies the id of the user the number is bound to.
        params.put("userId", prefs.getUserId());
        params.put("phoneNumber", phone);
        params.put("authCode", code);
        RequestUtils.bindPhoneByCode(BindPhoneActivity.this, params, new RequestObserver<String>(BindPhoneActivity.this) {
            @Override
            public void onSuccess(String s) {
                AlertDialog successDialog = DialogUtils.createAlertDialog(BindPhoneActivity.this,
                        "提示", "手机绑定成功！", R.drawable.ic_warning);
                successDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), (dialog, which) -> {
                    startActivity(new Intent(BindPhoneActivity.this, MainActivity.class));
                    // Static field on App, set to 3 as MainActivity is started, so the value is
                    // shared app-wide instead of being passed in the Intent.
                    App.checkedPosition = 3;
                    dialog.dismiss();
                });
                successDialog.show();
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                AlertDialog errorDialog = DialogUtils.createAlertDialog(BindPhoneActivity.this,
                        "提示", errorMsg, R.drawable.ic_warning);
                errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
                errorDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running countdown so its callbacks stop updating the button after the activity
        // is gone, and the null check covers the case where no code was ever requested.
        if (timeCountHelper != null) {
            timeCountHelper.cancel();
        }
    }
}
