/*
 * Shows the app's about screen: a toolbar whose navigation button goes back, a version label
 * filled from the installed app info, and three click handlers wired from the layout. One handler
 * opens the phone dialer with a fixed number. The other two open WebThemeActivity on bundled HTML
 * pages, passing the page address, a toolbar flag and a title as extras.
 */
package com.mibetia.research.s.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.mibetia.research.s.R;
import com.mibetia.research.s.base.BaseActivity;
import com.mibetia.research.s.util.AppInfoUtils;
import com.mibetia.research.s.web.WebThemeActivity;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //获取应用程序的主要ActionBar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);//让ActionBar支持返回键功能
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        ImageView iconAbout = findViewById(R.id.about_icon);

        TextView tvVersion = findViewById(R.id.about_version);
        // The version name goes after a fixed label, so a version name of "1.2.0" shows as
        // "版本号：1.2.0".
        String version = String.format("版本号：%s", AppInfoUtils.getVersionName(this));
        tvVersion.setText(version);

    }

    //点击拨打电话
    public void callPhone(View view) {
        Intent intent = new Intent();
        // ACTION_DIAL only fills in the dialer and the user must still press call, so no call
        // permission is needed.
        intent.setAction(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + "000-00000000");
        intent.setData(data);
        startActivity(intent);
    }

    //跳到用户协议页
    public void jumpUserProtocol(View view) {
        Intent intent = new Intent(AboutUsActivity.this, WebThemeActivity.class);
        // The three extras use the keys WebThemeActivity reads, and the URL points into the APK's
        // assets folder.
        intent.putExtra("KEY_URL", "file:///android_asset/user_protocol.html");
        intent.putExtra("KEY_TOOLBAR", true);
        intent.putExtra("KEY_TITLE", "用户协议");
        startActivity(intent);
    }

    //跳到隐私政策页
    public void jumpPrivacyStatement(View view) {
        Intent intent = new Intent(AboutUsActivity.this, WebThemeActivity.class);
        intent.putExtra("KEY_URL", "file:///android_asset/privacy_statement.html");
        intent.putExtra("KEY_TOOLBAR", true);
        intent.putExtra("KEY_TITLE", "隐私政策");
        startActivity(intent);
    }
}
