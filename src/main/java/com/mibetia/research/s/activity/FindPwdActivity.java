/*
 * Lets a user reset a forgotten password by requesting a verification code for an account and then
 * submitting the account, code and new password. sendVerCode checks that the account is filled in,
 * asks RequestUtils to send a code, and on success locks the code button behind a countdown. find
 * validates all three inputs before calling RequestUtils.userFindPassword. Both requests report
 * their outcome in alert dialogs, and the OK button of a successful reset opens LoginActivity. The
 * countdown helper is the one piece of state shared across calls, and onDestroy cancels it if it
 * exists.
 */
package com.mibetia.research.s.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.mibetia.research.s.R;
import com.mibetia.research.s.base.BaseActivity;
import com.mibetia.research.s.bean.UserFindPasswordResp;
import com.mibetia.research.s.retrofit.RequestObserver;
import com.mibetia.research.s.retrofit.api.RequestUtils;
import com.mibetia.research.s.util.DialogUtils;
import com.mibetia.research.s.util.StringUtils;
import com.mibetia.research.s.util.TimeCountHelper;

public class FindPwdActivity extends BaseActivity {

    /**
     * Account-type codes returned by checkIsEmailOrPhoneOrAccount and matched by
     * setVerCodeViewBySendType's switch, so the three values must stay distinct.
     */
    private static final int FIND_TYPE_PHONE = 1;
    private static final int FIND_TYPE_EMAIL = 2;
    private static final int FIND_TYPE_ACC = 3;
    private int findType = 0;
    private EditText etAccount, etVerCode, etPassword;
    private LinearLayout llVerCode;
    private Button btnCode;
    private TextView tvTips;
    /**
     * Null until a code send succeeds. Each later success replaces it with a new countdown, which
     * is why onDestroy checks it for null before cancelling.
     */
    private TimeCountHelper timeCountHelper;
    /**
     * Given in milliseconds. With the 1000 ms tick used in sendVerCode, this is a countdown of
     * about 120 seconds.
     */
    private static final int REGISTER_TIME = 120000;// 获取验证码后的倒计时时长


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd_phone);
        initView();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("找回密码");
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called on the
        // line before. The listener below makes the up arrow do the same thing as the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        etAccount = findViewById(R.id.find_account_et);
        etPassword = findViewById(R.id.find_password_et);
        etVerCode = findViewById(R.id.find_vercode_et);
        llVerCode = findViewById(R.id.find_vercode_ll);
        btnCode = findViewById(R.id.find_refresh_btn);
        tvTips = findViewById(R.id.find_vercode_tips);

        // The code row is shown from the start, so the code field and send button can be used
        // without first working out the account type.
        llVerCode.setVisibility(View.VISIBLE);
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
     * 通过账号找回密码
     */
    public void find(View view) {
        //读取输入
        String account = etAccount.getText().toString().trim();
        String vercode = etVerCode.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        //检测合规性
        if (StringUtils.isNullOrEmpty(account)) {
            AlertDialog alertDialog = DialogUtils.createAlertDialog(this, "提示", "请填写绑定手机号!", 0);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> {
                dialog.dismiss();
            });
            alertDialog.show();
            return;
        }
        if (StringUtils.isNullOrEmpty(vercode)) {
            AlertDialog alertDialog = DialogUtils.createAlertDialog(this, "提示", "请填写收到的验证码!", 0);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> {
                dialog.dismiss();
            });
            alertDialog.show();
            return;
        }
        if (StringUtils.isNullOrEmpty(password)) {
            AlertDialog alertDialog = DialogUtils.createAlertDialog(this, "提示", "请填写您的新密码!", 0);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> {
                dialog.dismiss();
            });
            alertDialog.show();
            return;
        }

        //提交找回密码请求
        RequestUtils.userFindPassword(this, password, account, vercode,
                new RequestObserver<UserFindPasswordResp.ResultBean>(this) {
                    @Override
                    public void onSuccess(UserFindPasswordResp.ResultBean resultBean) {
                        // Only a non-null result with code 200 shows the success dialog. Any other
                        // code, or a null result, shows that the change failed.
                        if (resultBean != null && resultBean.getCode() == 200) {
                            AlertDialog alertDialog = DialogUtils.createAlertDialog(FindPwdActivity.this, "提示", "密码修改成功，请点击确定去登录", 0);
                            // Tapping OK on the success dialog is the only step here that moves
                            // the user on to the login screen.
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> {
                                Intent intent = new Intent(FindPwdActivity.this, LoginActivity.class);
                                startActivity(intent);
                            });
                            alertDialog.show();
                        } else {
                            AlertDialog alertDialog = DialogUtils.createAlertDialog(FindPwdActivity.this, "提示", "抱歉，密码修改失败，请稍后重试！", 0);
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> {
                                dialog.dismiss();
                            });
                            alertDialog.show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String errorMsg) {
                        // The dialog body is whatever errorMsg RequestObserver passes in, so the
                        // wording of the failure depends on that class.
                        AlertDialog alertDialog = DialogUtils.createAlertDialog(FindPwdActivity.this, "提示", errorMsg, 0);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> {
                            dialog.dismiss();
                        });
                        alertDialog.show();
                    }
                });
    }


    /**
     * Sets the code button's label and tip for an account type. For FIND_TYPE_ACC, send_type 2
     * selects email and 1 selects SMS. Any other send_type, or an unknown account type, only makes
     * the code row visible and leaves the button and tip unchanged.
     */
    private void setVerCodeViewBySendType(int account_type, int send_type, String account) {
        llVerCode.setVisibility(View.VISIBLE);
        //注意：1、先确定账号类型 2、再确定发送类型
        switch (account_type) {
            case FIND_TYPE_PHONE: {
                btnCode.setText("发送短信验证码");
                tvTips.setText("短信可能稍有延误，请耐心等待");
            }
            break;
            case FIND_TYPE_EMAIL: {
                btnCode.setText("发送邮箱验证码");
                tvTips.setText("邮箱可能稍有延误，请耐心等待");

            }
            break;
            case FIND_TYPE_ACC: {
                //用户名的时候则是默认绑定的手机号或者邮箱可以选择
                if (send_type == 2) {
                    btnCode.setText("发送邮箱验证码");
                    // The account string is put into the tip as-is through %s, between escaped
                    // quotes.
                    tvTips.setText(String.format("您好，已成功检测到当前用户名绑定的邮箱为\"%s\"点击发送邮箱验证码获取验证码", account));
                } else if (send_type == 1) {
                    btnCode.setText("发送短信验证码");
                    tvTips.setText("短信可能稍有延误，请耐心等待");
                    tvTips.setText(String.format("您好，已成功检测到当前用户名绑定的手机号为\"%s\"点击发送短信验证码获取验证码", account));
                    tvTips.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
                }
            }
            break;
        }
    }

    /**
     * 发送验证码的接口
     */
    public void sendVerCode(View view) {
        //接收当前的账号
        String account = etAccount.getText().toString().trim();

        //检测合规性
        if (StringUtils.isNullOrEmpty(account)) {
            // Only emptiness is checked here. The account is sent as typed, without being
            // classified as a phone number, email or user name.
            AlertDialog alertDialog = DialogUtils.createAlertDialog(this, "提示", "请检查是否填写手机号或邮箱或用户名！", 0);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> {
                dialog.dismiss();
            });
            alertDialog.show();
            return;
        }

        // The countdown starts only in onSuccess, so a failed send leaves the button clickable for
        // an immediate retry.
        RequestUtils.sendPhoneVerCode(this, account, 3, new RequestObserver<Boolean>(this) {
            @Override
            public void onSuccess(Boolean aBoolean) {
                //提示用户验证码已经发送
                AlertDialog alertDialog = DialogUtils.createAlertDialog(FindPwdActivity.this, "提示", "验证码将发送至您的手机，稍后请注意查看", 0);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> {
                    dialog.dismiss();
                });
                alertDialog.show();

                //发送验证码后进行120s的倒计时
                timeCountHelper = new TimeCountHelper(REGISTER_TIME, 1000,
                        new TimeCountHelper.OnTimeCountHelperListener() {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                btnCode.setClickable(false);
                                // Integer division drops the fraction. For example,
                                // millisUntilFinished of 119400 gives 119 and shows "119 秒". The
                                // button is disabled again on each tick while the countdown runs.
                                btnCode.setText(String.format("%s 秒", millisUntilFinished / 1000));
                                btnCode.setBackgroundResource(R.drawable.uenable_gray);
                            }

                            @Override
                            public void onFinish() {
                                // Puts back the label, clickability and blue background that
                                // onTick replaced, so another code can be requested.
                                btnCode.setText("获取验证码");
                                btnCode.setClickable(true);
                                btnCode.setBackgroundResource(R.drawable.bg_blue_oval_6);
                            }
                        });
                timeCountHelper.start();
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                AlertDialog alertDialog = DialogUtils.createAlertDialog(FindPwdActivity.this, "提示", errorMsg, 0);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> {
                    dialog.dismiss();
                });
                alertDialog.show();
            }
        });
    }

    /**
     * 检测当前输入的到底是手机号还是邮箱，以及用户名
     */
    public int checkIsEmailOrPhoneOrAccount(String account) {
        int result;
        // The phone check runs before the email check, so text that passes both counts as a phone
        // number. Anything that passes neither falls through to FIND_TYPE_ACC.
        if (StringUtils.isMobile(account)) {
            result = FIND_TYPE_PHONE;
        } else if (StringUtils.isEmail(account)) {
            result = FIND_TYPE_EMAIL;
        } else {
            result = FIND_TYPE_ACC;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field stays null if no code send succeeded, so this check avoids calling cancel on a
        // countdown that was never created.
        if (timeCountHelper != null) {
            timeCountHelper.cancel();
        }
    }
}
