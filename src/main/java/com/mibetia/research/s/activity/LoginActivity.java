/*
 * Login screen with two modes, account and password or phone and SMS code. Two tabs set
 * checkedPath and show one of two input panels, and the shared login button acts on checkedPath.
 * Each mode checks its input and the stored privacy consent before sending anything. Phone login
 * returns a username and password that go through the same token request as account login. A saved
 * token leads to a profile fetch, and only user type 4 is stored and sent on to MainActivity. The
 * code button starts a 60-second countdown, and tapping the background eight times opens an editor
 * for the stored server addresses.
 */
package com.mibetia.research.s.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mibetia.research.s.R;
import com.mibetia.research.s.base.App;
import com.mibetia.research.s.base.BaseActivity;
import com.mibetia.research.s.bean.GetTokenResp;
import com.mibetia.research.s.bean.LoginPhoneResp;
import com.mibetia.research.s.bean.UserInfoResp;
import com.mibetia.research.s.retrofit.RequestDataObserver;
import com.mibetia.research.s.retrofit.RequestObserver;
import com.mibetia.research.s.retrofit.api.RequestUtils;
import com.mibetia.research.s.util.DialogUtils;
import com.mibetia.research.s.util.ImageUtil;
import com.mibetia.research.s.util.SoftKeyboardUtil;
import com.mibetia.research.s.util.StringUtils;
import com.mibetia.research.s.util.TimeCountHelper;
import com.mibetia.research.s.view.HrefTextView;
import com.mibetia.research.s.web.WebThemeActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the background image and also counts taps for changeUrl; onCreate registers this
     * activity as its click listener.
     */
    private ImageView imgBg;
    //登录方式选择按钮
    private TextView tvByAcc, tvByPhone;
    private LinearLayout llAcc, llPhone;
    //账户名登录内容
    private EditText etUser, etPwd;
    private Button btnLogin;
    //手机号登录内容
    private EditText etPhone, etCode;
    private Button btnCode;
    //登录方式-账户密码
    private final static int CHECKED_PATH_ACC = 1;
    //登录方式-手机验证码
    private final static int CHECKED_PATH_PHONE = 2;

    /**
     * Mirrors the stored privacy flag; its listener writes every later toggle back to prefs.
     */
    private CheckBox cbPrivacy;
    /**
     * Stays 0 until onCreate calls setCheckLoginPath(CHECKED_PATH_ACC); while it is 0 the login
     * button matches no case in onClick and does nothing.
     */
    private int checkedPath = 0;
    /**
     * Counts background taps for changeUrl; only the three dialog buttons reset it to 0.
     */
    private int times;
    /**
     * Created anew by each successful code request and cancelled in onDestroy; it stays null if no
     * code was ever requested.
     */
    private TimeCountHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        imgBg = findViewById(R.id.login_bg);
        etUser = findViewById(R.id.login_username);
        etPwd = findViewById(R.id.login_nickname);
        btnLogin = findViewById(R.id.login);
        tvByAcc = findViewById(R.id.login_by_acc);
        tvByPhone = findViewById(R.id.login_by_phone);
        llAcc = findViewById(R.id.login_path_acc_ll);
        llPhone = findViewById(R.id.login_path_phone_ll);
        etPhone = findViewById(R.id.login_phone);
        etCode = findViewById(R.id.login_code);
        btnCode = findViewById(R.id.btn_code);
        cbPrivacy = findViewById(R.id.login_checkbox);
        TextView tvRegister = findViewById(R.id.login_register);
        TextView tvFindPwd = findViewById(R.id.login_find_pwd);
        imgBg.setImageBitmap(ImageUtil.readBitMap(LoginActivity.this, R.drawable.bg));

        btnLogin.setOnClickListener(LoginActivity.this);
        tvByAcc.setOnClickListener(LoginActivity.this);
        tvByPhone.setOnClickListener(LoginActivity.this);
        btnCode.setOnClickListener(LoginActivity.this);
        imgBg.setOnClickListener(LoginActivity.this);
        tvRegister.setOnClickListener(this);
        tvFindPwd.setOnClickListener(this);
        // The checkbox is set from prefs before its listener is attached, so this first setChecked
        // does not trigger a write back to prefs.
        if (prefs.isPrivacy()) {
            cbPrivacy.setChecked(true);
        } else {
            cbPrivacy.setChecked(false);
        }
        // showPrivacyDialog also calls setChecked(true), which fires this listener and stores true
        // a second time.
        cbPrivacy.setOnCheckedChangeListener((buttonView, isChecked) -> prefs.setIsPrivacy(isChecked));

        // Prefills the last saved user name so only the password needs typing.
        if (!StringUtils.isNullOrEmpty(prefs.getUserName())) {
            etUser.setText(prefs.getUserName());
        }
        // Account login is the default mode, which also moves checkedPath off 0 so the login
        // button works.
        setCheckLoginPath(CHECKED_PATH_ACC);
    }

    /**
     * 使用账户登录
     */
    public void loginByAcc() {
        // Unlike the phone fields, these values are not trimmed, so spaces count toward the
        // password length.
        String username = etUser.getText().toString();
        String password = etPwd.getText().toString();
        // The checks run in order and only the first failure is shown; for example, a 5-character
        // password skips the first two checks and gets the 6~20 length dialog.
        if (StringUtils.isNullOrEmpty(username)) {
            AlertDialog alertDialog = DialogUtils.createAlertDialog(this, "提示", "请输入手机号或账号!", 0);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
            alertDialog.show();
        } else if (StringUtils.isNullOrEmpty(password)) {
            AlertDialog alertDialog = DialogUtils.createAlertDialog(this, "提示", "请输入密码!", 0);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
            alertDialog.show();
        } else if (password.length() < 6 || password.length() > 20) {
            AlertDialog alertDialog = DialogUtils.createAlertDialog(this, "提示", "密码长度6~20位!", 0);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
            alertDialog.show();
        } else {
            //隐私政策协议
            if (!prefs.isPrivacy()) {
                showPrivacyDialog();
                return;
            }
            // Disabled so a second tap cannot send a duplicate request; both checkLogin callbacks
            // turn it back on.
            btnLogin.setEnabled(false);
            checkLogin(username, password);
        }
    }

    /**
     * 登录
     *
     * @param username 用户名
     * @param password 密码
     */
    private void checkLogin(String username, String password) {
        // Also called from loginByPhone with the credentials that the phone-code response returns,
        // so both modes end in the same token request.
        Map<String, Object> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        RequestUtils.getToken(LoginActivity.this, map, new RequestObserver<GetTokenResp.ResultBean>(LoginActivity.this) {
            @Override
            public void onSuccess(GetTokenResp.ResultBean data) {
                //拉取用户信息
                App.checkedPosition = 0;
                if (data != null) {
                    // The token must be saved before getUserInfo, which runs as a separate request
                    // after this one.
                    prefs.saveToken(data);
                    //token不为空，拉取用户身份信息
                    getUserInfo();
                } else {
                    toast("获取token信息为空！");
                }
                // Re-enabled right away, even while the getUserInfo request started above is still
                // pending.
                btnLogin.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable e, String message) {
                // Shows the server's message if there is one; otherwise a generic retry message.
                if (!StringUtils.isNullOrEmpty(message)) {
                    AlertDialog alertDialog = DialogUtils.createAlertDialog(LoginActivity.this, "提示", message, 0);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
                    alertDialog.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("抱歉，登录失败，请稍后重试！");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.create();
                    builder.show();
                }
                btnLogin.setEnabled(true);
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        RequestUtils.getUserInfoForActivity(LoginActivity.this, new RequestDataObserver<UserInfoResp.DataBean>(LoginActivity.this) {
            @Override
            public void onSuccess(UserInfoResp.DataBean data) {
                // When the response has no user bean, nothing happens and no dialog is shown.
                if (data.getUserBean() != null) { //教师不让登录
                    // Only user type 4 may continue; any other type gets a notice, and its profile
                    // is not saved, although the token saved in checkLogin stays in prefs.
                    if (data.getUserBean().getUserType() != 4) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage("目前仅支持学生账号登录！");
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.create();
                        builder.show();
                        return;
                    }
                    // The profile is saved before MainActivity starts, and finish() removes this
                    // screen so Back does not return to it.
                    prefs.saveUserInfo(data.getUserBean());
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable e, String message) {
                // An empty failure message shows nothing at all.
                if (!StringUtils.isNullOrEmpty(message)) {
                    AlertDialog alertDialog = DialogUtils.createAlertDialog(LoginActivity.this, "提示", message, 0);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * 手机验证码登录
     */
    private void loginByPhone() {
        // Both fields are trimmed, so stray spaces do not fail the mobile-number check.
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        // The number is validated with StringUtils.isMobile here, while getVerCode uses its own
        // length and prefix test.
        if (!StringUtils.isMobile(phone)) {
            AlertDialog alertDialog = DialogUtils.createAlertDialog(this, "提示", "请检查手机号填写是否正确!", 0);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
            alertDialog.show();
        } else if (StringUtils.isNullOrEmpty(code)) {
            AlertDialog alertDialog = DialogUtils.createAlertDialog(this, "提示", "请填写验证码！", 0);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
            alertDialog.show();
        } else {
            //隐私政策协议
            if (!prefs.isPrivacy()) {
                showPrivacyDialog();
                return;
            }
            btnLogin.setEnabled(false);
            Map<String, Object> map = new HashMap<>();
            map.put("phoneNumber", phone);
            map.put("smsCode", code);
            RequestUtils.loginByPhoneCode(LoginActivity.this, map, new RequestObserver<LoginPhoneResp.ResultBean>(LoginActivity.this) {
                @Override
                public void onSuccess(LoginPhoneResp.ResultBean data) {
                    // Re-enabled before the chained checkLogin call, which does not disable it
                    // again, so the button stays usable during the token request.
                    btnLogin.setEnabled(true);
                    if (null != data) {
                        // The response supplies the account credentials, which are passed to
                        // checkLogin; a null response ends the flow without any message.
                        String username = data.getUsername();
                        String password = data.getPassword();
                        checkLogin(username, password);
                    }
                }

                @Override
                public void onFailure(Throwable e, String message) {
                    btnLogin.setEnabled(true);
                    if (!StringUtils.isNullOrEmpty(message)) {
                        AlertDialog alertDialog = DialogUtils.createAlertDialog(LoginActivity.this, "提示", message, 0);
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
                        alertDialog.show();
                    }
                }
            });
        }
    }

    /**
     * 设置登录路径类型
     *
     * @param checkedPath 路径类型
     */
    private void setCheckLoginPath(int checkedPath) {
        // Every tab and panel is reset first, so exactly one stays highlighted and visible; a
        // value other than the two constants is still stored but leaves both panels hidden.
        setAllLoginPathNormal();
        this.checkedPath = checkedPath;
        switch (checkedPath) {
            case CHECKED_PATH_ACC:
                tvByAcc.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.c_4077d4));
                llAcc.setVisibility(View.VISIBLE);
                break;
            case CHECKED_PATH_PHONE:
                tvByPhone.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.c_4077d4));
                llPhone.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 将各登录路径类型颜色还原
     */
    private void setAllLoginPathNormal() {
        tvByAcc.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.tv_3e));
        tvByPhone.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.tv_3e));
        llAcc.setVisibility(View.GONE);
        llPhone.setVisibility(View.GONE);
    }

    /**
     * 获取验证码
     */
    private void getVerCode() {
        String phone = etPhone.getText().toString().trim();
        // The number passes only if it has exactly 11 characters and starts with "1"; for example,
        // "13800000000" passes, while a 10-digit number or one starting with "2" gets the error
        // dialog.
        if (phone.length() != 11 || !phone.startsWith("1")) {
            AlertDialog alertDialog = DialogUtils.createAlertDialog(this, "提示", "请检查手机号填写是否正确!", 0);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
            return;
        }

        RequestUtils.sendPhoneVerCode(this, phone, 1, new RequestObserver<Boolean>(this) {
            @Override
            public void onSuccess(Boolean data) {
                // The notice appears only when the server returns true, but the countdown below
                // starts on every successful response.
                if (data) {
                    AlertDialog alertDialog = DialogUtils.createAlertDialog(LoginActivity.this, "提示", "验证码将发送至您的手机，稍后请注意查看", 0);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
                    alertDialog.show();
                }

                // The countdown runs 60000 ms in 1000 ms ticks. Each tick shows the whole seconds
                // left, for example 59000 / 1000 gives "59 秒", and keeps the button unclickable.
                // onFinish restores its text, colour and background.
                helper = new TimeCountHelper(60000, 1000, new TimeCountHelper.OnTimeCountHelperListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        btnCode.setClickable(false);
                        btnCode.setText(String.format("%s 秒", millisUntilFinished / 1000));
                        btnCode.setBackgroundResource(R.drawable.uenable_gray);
                    }

                    @Override
                    public void onFinish() {
                        btnCode.setText("获取验证码");
                        btnCode.setClickable(true);
                        btnCode.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.c_fff));
                        btnCode.setBackgroundResource(R.drawable.bg_blue_oval_6);
                    }
                });
                helper.start();
            }

            @Override
            public void onFailure(Throwable e, String message) {
                // The failure dialog is shown even when the message is empty.
                AlertDialog alertDialog = DialogUtils.createAlertDialog(LoginActivity.this, "提示", message, 0);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
                alertDialog.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden first, then finish() runs before the default Back handling.
        SoftKeyboardUtil.hideSoftKeyboard(LoginActivity.this);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a countdown that is still running so its ticks cannot update the button after the
        // activity is gone.
        if (helper != null) {
            helper.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // The register view is registered as a click source in onCreate but has no case here, so
        // its taps fall through.
        switch (v.getId()) {
            case R.id.login_bg:
                changeUrl();
                break;
            case R.id.login_by_acc:
                setCheckLoginPath(CHECKED_PATH_ACC);
                break;
            case R.id.login_by_phone:
                setCheckLoginPath(CHECKED_PATH_PHONE);
                break;
            case R.id.login:
                // The login button runs whichever flow matches the tab selected last.
                switch (checkedPath) {
                    case CHECKED_PATH_ACC:
                        loginByAcc();
                        break;
                    case CHECKED_PATH_PHONE:
                        loginByPhone();
                        break;
                    default:
                        break;
                }
                break;
            case R.id.btn_code:
                getVerCode();
                break;
            case R.id.login_find_pwd:
                //去找回密码
                Intent intentForget = new Intent(LoginActivity.this, FindPwdActivity.class);
                startActivity(intentForget);
                break;
        }
    }

    private void changeUrl() {
        // Each background tap increments the counter. Taps 1 to 7 do nothing and the eighth opens
        // the dialog. Closing it with Back leaves times at 8 or more, so the next single tap opens
        // it again.
        times++;
        if (times >= 8) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            final AlertDialog alertDialog = builder.create();
            alertDialog.setTitle("默认地址修改");
            //输入地址布局
            LinearLayout layoutDialog = new LinearLayout(LoginActivity.this);
            layoutDialog.setOrientation(LinearLayout.VERTICAL);
            //输入基础地址
            TextView tvApiTitle = new TextView(LoginActivity.this);
            tvApiTitle.setText("研究性api地址");
            final EditText inputApi = new EditText(LoginActivity.this);
            // The three fields start with the addresses stored now, so the neutral button can save
            // changes to some fields and leave the others as they are.
            inputApi.setText(prefs.getServerUrl());
            inputApi.setSingleLine();
            layoutDialog.addView(tvApiTitle);
            layoutDialog.addView(inputApi);
            //输入web地址
            TextView tvWebTitle = new TextView(LoginActivity.this);
            tvWebTitle.setText("web地址");
            final EditText inputWeb = new EditText(LoginActivity.this);
            inputWeb.setText(prefs.getWebServerUrl());
            inputWeb.setSingleLine();
            layoutDialog.addView(tvWebTitle);
            layoutDialog.addView(inputWeb);
            //测评系统地址定制
            TextView tvTitle = new TextView(LoginActivity.this);
            tvTitle.setText("综评地址");
            final EditText inputEval = new EditText(LoginActivity.this);
            inputEval.setText(prefs.getEvaluationUrl());
            inputEval.setSingleLine();
            layoutDialog.addView(tvTitle);
            layoutDialog.addView(inputEval);
            alertDialog.setView(layoutDialog);

            // The positive and negative buttons ignore the fields and write a fixed set of all
            // three addresses.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "生产", (dialog, which) -> {
                prefs.setServerUrl("https://api.campus.example:8080");
                prefs.setWebServerUrl("https://web.campus.example");
                prefs.setEvaluationUrl("https://campus.example:8070");
                times = 0;
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "测试", (dialog, which) -> {
                prefs.setServerUrl("http://192.168.11.14");
                prefs.setWebServerUrl("http://192.168.11.8:8090");
                prefs.setEvaluationUrl("http://192.168.11.8:8070");
                times = 0;
            });
            // Applies the field contents. Any field left empty is skipped, so that address keeps
            // its stored value.
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), (dialog, which) -> {
                times = 0;
                //评测系统地址
                String evalUrl = inputEval.getText().toString();
                if (!StringUtils.isNullOrEmpty(evalUrl)) {
                    prefs.setEvaluationUrl(evalUrl);
                }
                //web地址
                String webUrl = inputWeb.getText().toString();
                if (!StringUtils.isNullOrEmpty(webUrl)) {
                    prefs.setWebServerUrl(webUrl);
                }
                //请求url
                String apiUrl = inputApi.getText().toString();
                if (!StringUtils.isNullOrEmpty(apiUrl)) {
                    prefs.setServerUrl(apiUrl);
                }
            });
            // Hides the keyboard whichever way the dialog closes, since the fields may have opened
            // it.
            alertDialog.setOnDismissListener(dialog -> SoftKeyboardUtil.hideSoftKeyboard(LoginActivity.this));
            alertDialog.show();
        }
    }

    /**
     * 《用户协议》
     */
    public void userProtocol(View view) {
        // Opens a bundled asset page in WebThemeActivity with a toolbar and a title, passed as
        // intent extras.
        Intent intent = new Intent(LoginActivity.this, WebThemeActivity.class);
        intent.putExtra("KEY_URL", "file:///android_asset/user_protocol.html");
        intent.putExtra("KEY_TOOLBAR", true);
        intent.putExtra("KEY_TITLE", "用户协议");
        startActivity(intent);
    }

    /**
     * 《隐私政策》
     */
    public void privacyStatement(View view) {
        // Same as userProtocol, but loads the privacy-statement asset under its own title.
        Intent intent = new Intent(LoginActivity.this, WebThemeActivity.class);
        intent.putExtra("KEY_URL", "file:///android_asset/privacy_statement.html");
        intent.putExtra("KEY_TOOLBAR", true);
        intent.putExtra("KEY_TITLE", "隐私政策");
        startActivity(intent);
    }

    private void showPrivacyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        LayoutInflater inflater = LayoutInflater.from(LoginActivity.this);
        View privacyLayout = inflater.inflate(R.layout.view_privacy_content, null);
        HrefTextView contentText = privacyLayout.findViewById(R.id.content);
        // The notice is an HTML string with leading non-breaking spaces and one anchor, so it must
        // go through Html.fromHtml before it is displayed.
        String tips = "&nbsp;&nbsp;&nbsp;&nbsp;请你务必审慎阅读、充分理解“用户协议”和“隐私政策”各条款，包括但不限于：您的使用的语言、访问日期和时间、软硬件特征信息及您需求的网页记录等数据，你可以阅读<a href=\"http://web.campus.example/privacy_user_protocol_stu.html\">《用户协议》和《隐私政策》</a>了解详细信息。如您同意，请点击“同意”开始接受我们的服务";
        // The fromHtml overload that takes a flag exists only from API 24 (N); older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentText.setText(Html.fromHtml(tips, Html.FROM_HTML_MODE_COMPACT));
        } else {
            contentText.setText(Html.fromHtml(tips));
        }
        // LinkMovementMethod makes the anchor span respond to taps;
        // HrefTextView.interceptHyperLink is then applied to the same view.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.interceptHyperLink(contentText);
        // 设置超链接文本可点击
        Linkify.addLinks(contentText, Linkify.WEB_URLS);
        // Not cancelable, so only a button can close it. "退出" only closes the dialog and leaves
        // consent false, so login stays blocked. "同意" stores consent and checks the box but does
        // not restart login.
        builder.setTitle("用户协议和隐私政策")
                .setView(privacyLayout)
                //取消按钮
                .setNegativeButton("退出", (dialog, which) -> {
                })
                //确定按钮
                .setPositiveButton("同意", (dialog, i) -> {
                    prefs.setIsPrivacy(true);
                    cbPrivacy.setChecked(true);
                })
                .setCancelable(false)
                .show();
    }
}
