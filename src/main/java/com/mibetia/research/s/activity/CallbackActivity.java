/*
 * Collects a contact (a phone number or an email) and feedback text, then posts them with the user
 * id to the server. The submit button's click listener checks the input locally, then disables the
 * button and shows a busy label until either callback restores it. Success thanks the user and
 * closes the screen. Failure keeps the screen open and shows the server's message if it has one.
 */
package com.mibetia.research.s.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.mibetia.research.s.R;
import com.mibetia.research.s.base.BaseActivity;
import com.mibetia.research.s.bean.FeedBackResp;
import com.mibetia.research.s.retrofit.RequestObserver;
import com.mibetia.research.s.retrofit.api.RequestUtils;
import com.mibetia.research.s.util.SoftKeyboardUtil;
import com.mibetia.research.s.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class CallbackActivity extends BaseActivity {
    private EditText etContact, etContent;
    Button btnCommit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback_phone);
        initView();
    }

    protected void initView() {
        etContact = findViewById(R.id.callback_contact);
        etContent = findViewById(R.id.callback_content);
        btnCommit = findViewById(R.id.callback_commit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("建议反馈");
        setSupportActionBar(toolbar);
        //获取应用程序的主要ActionBar
        ActionBar actionBar = getSupportActionBar();
        //让ActionBar支持返回键功能, 是否在ActionBar中显示一个可以点击的控件来代表Activity
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Checks run in order and stop at the first failure: a contact is present, the contact is
        // a mobile number or an email, then content is present.
        btnCommit.setOnClickListener(v -> {
            String contact = etContact.getText().toString().trim();
            String content = etContent.getText().toString().trim();
            if (StringUtils.isNullOrEmpty(contact)) {
                toast("请填写您的联系方式！");
                return;
            }
            if (!StringUtils.isMobile(contact) && !StringUtils.isEmail(contact)) {
                toast("请检查邮箱或手机号是否正确填写！");
                return;
            }
            if (StringUtils.isNullOrEmpty(content)) {
                toast("请输入您想反馈的建议！");
                return;
            }
            SoftKeyboardUtil.hideSoftKeyboard(this);
            // Disabling the button while the request is in flight stops repeated taps from sending
            // duplicate feedback.
            btnCommit.setEnabled(false);
            btnCommit.setText("提交中……");
            btnCommit.setBackgroundResource(R.drawable.bg_gray_oval_6);

            Map<String, Object> params = new HashMap<>();
            params.put("userId", prefs.getUserId());
            params.put("content", content);
            params.put("contact", contact);
            RequestUtils.feedBack(this, params, new RequestObserver<FeedBackResp.ResultBean>(this) {
                @Override
                public void onSuccess(FeedBackResp.ResultBean s) {
                    // The button is restored before finish, so its state is consistent even though
                    // the screen closes right after.
                    btnCommit.setEnabled(true);
                    btnCommit.setText("提交");
                    btnCommit.setBackgroundResource(R.drawable.bg_blue_oval_6);
                    toast("感谢您的意见反馈");
                    finish();
                }

                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    btnCommit.setEnabled(true);
                    btnCommit.setText("提交");
                    btnCommit.setBackgroundResource(R.drawable.bg_blue_oval_6);
                    // An empty error message shows nothing, leaving only the re-enabled button as
                    // a sign that the request ended.
                    if (!StringUtils.isNullOrEmpty(errorMsg)) {
                        toast(errorMsg);
                    }

                }
            });

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the keyboard each time the screen returns to the foreground.
        SoftKeyboardUtil.hideSoftKeyboard(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the keyboard after the back navigation has started.
        SoftKeyboardUtil.hideSoftKeyboard(this);
    }
}
