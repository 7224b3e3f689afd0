/*
 * Shows the app's four main screens as tab fragments inside R.id.content, switched by a bottom
 * menu of four rows. Each row's click goes to setMenuChecked, which in one transaction hides every
 * existing fragment and resets every icon and label. It then adds the chosen fragment the first
 * time it is needed, or shows it if it already exists, and highlights its menu row. The chosen
 * position is kept in the static App.checkedPosition, so onResume can reapply it. On creation the
 * activity also asks the server for the latest version and may offer an update dialog.
 */
package com.mibetia.research.s.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibetia.research.s.R;
import com.mibetia.research.s.base.App;
import com.mibetia.research.s.base.BaseActivity;
import com.mibetia.research.s.bean.CheckVersionResp;
import com.mibetia.research.s.bean.event.ForumRefreshEvent;
import com.mibetia.research.s.fragment.ForumFragment;
import com.mibetia.research.s.fragment.HomeFragment;
import com.mibetia.research.s.fragment.LearnFragment;
import com.mibetia.research.s.fragment.MeFragment;
import com.mibetia.research.s.retrofit.RequestObserver;
import com.mibetia.research.s.retrofit.api.RequestUtils;
import com.mibetia.research.s.util.AppInfoUtils;
import com.mibetia.research.s.util.PermissionCheckUtil;
import com.mibetia.research.s.util.StringUtils;
import com.mibetia.research.s.util.UpdateManager;
import com.hwangjr.rxbus.RxBus;

public class MainActivity extends BaseActivity implements View.OnClickListener{

    /**
     * These tags let onCreate find fragments the manager restored after recreation; without the
     * lookups, setMenuChecked would see null fields and add a second copy beside the restored one.
     */
    private static final String TAG_HOME = "home";
    private static final String TAG_LEARN = "learn";
    private static final String TAG_FORUM = "forum";
    private static final String TAG_ME = "me";

    /**
     * Each field stays null until its tab is first selected or its fragment is restored;
     * setMenuChecked uses null to choose between add and show.
     */
    private HomeFragment homeFragment;
    private LearnFragment learnFragment;
    private ForumFragment forumFragment;
    private MeFragment meFragment;
    private FragmentManager fragmentManager;

    private ImageView imgHome;
    private ImageView imgLearn;
    private ImageView imgForum;
    private ImageView imgMe;

    private TextView tvHome;
    private TextView tvLearn;
    private TextView tvForum;
    private TextView tvMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        // After a recreation the manager has restored the tab fragments under their tags.
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag(TAG_HOME);
        learnFragment = (LearnFragment) fragmentManager.findFragmentByTag(TAG_LEARN);
        forumFragment = (ForumFragment) fragmentManager.findFragmentByTag(TAG_FORUM);
        meFragment = (MeFragment) fragmentManager.findFragmentByTag(TAG_ME);
        setContentView(R.layout.main_activity);
        initView();
    }

    private void initView() {
        LinearLayout llHome = findViewById(R.id.main_home_ll);
        LinearLayout llLearn = findViewById(R.id.main_learn_ll);
        LinearLayout llForum = findViewById(R.id.main_forum_ll);
        LinearLayout llMe = findViewById(R.id.main_me_ll);

        llHome.setOnClickListener(this);
        llLearn.setOnClickListener(this);
        llForum.setOnClickListener(this);
        llMe.setOnClickListener(this);

        // Every menu row has child views with the same ids, so each lookup is made on its own row
        // rather than on the activity, which would return only the first match.
        imgHome = llHome.findViewById(R.id.main_home_img);
        imgLearn = llLearn.findViewById(R.id.main_home_img);
        imgForum = llForum.findViewById(R.id.main_home_img);
        imgMe = llMe.findViewById(R.id.main_home_img);
        tvHome = llHome.findViewById(R.id.main_menu_tv);
        tvLearn = llLearn.findViewById(R.id.main_menu_tv);
        tvForum = llForum.findViewById(R.id.main_menu_tv);
        tvMe = llMe.findViewById(R.id.main_menu_tv);

        tvHome.setText("首页");
        tvLearn.setText("学习");
        tvForum.setText("讨论区");
        tvMe.setText("我的");

        // The version check runs once per onCreate, and its result arrives later in the observer
        // callbacks.
        getLastVersion();
    }

    private void getLastVersion() {
        RequestUtils.getLastVersion(this, 5, new RequestObserver<CheckVersionResp.ResultBean>(this) {
            @Override
            public void onSuccess(CheckVersionResp.ResultBean result) {
                if (result != null) {
                    // An update is offered only when the installed version code is lower than the
                    // server's number: installed 12 with server 13 shows the dialog, while 13 with
                    // 13 does nothing.
                    if(AppInfoUtils.getVersionCode(MainActivity.this) < result.getNumber()){
                        // The URL and force flag are copied into PermissionCheckUtil's static
                        // fields before the empty-URL check, so they are written even when no
                        // dialog is shown.
                        PermissionCheckUtil.downloadUrl = result.getUrl();
                        PermissionCheckUtil.isForce = result.isForce();
                        final String downLoadUrl = result.getUrl();
                        final boolean isForce = result.isForce();
                        if(StringUtils.isNullOrEmpty(downLoadUrl)){
                            return;
                        }
                        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                        dialog.setTitle("版本更新提示");
                        dialog.setMessage(result.getContent());
                        // A forced update makes the dialog impossible to dismiss, and its only
                        // other button exits the app through App.getCtx().exit(); otherwise the
                        // dialog can be cancelled.
                        if(result.isForce()){
                            dialog.setCancelable(false);
                            dialog.setNegativeButton("退出", (dialogInterface, which) -> App.getCtx().exit());
                        }else{
                            dialog.setCancelable(true);
                            dialog.setNegativeButton(R.string.cancel,null);
                        }
                        // Confirming first asks for storage permission, then hands the URL and
                        // force flag to a new UpdateManager that shows the download dialog.
                        dialog.setPositiveButton("立刻更新",(dialogInterface, which) -> {
                            PermissionCheckUtil.verifyStoragePermissions(MainActivity.this);
                            UpdateManager manager = new UpdateManager(MainActivity.this, downLoadUrl);
                            manager.showDownloadDialog(isForce);
                        }).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // A failure shows a toast only when a message is supplied; otherwise it passes
                // silently.
                if (errorMsg != null) {
                    MainActivity.this.toast(errorMsg);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate never selects a tab itself, so this call is what shows the first screen on
        // launch, and it restores the last tab whenever the activity comes back.
        setMenuChecked(App.checkedPosition);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_home_ll:
                setMenuChecked(0);
                break;
            case R.id.main_learn_ll:
                setMenuChecked(1);
                break;
            case R.id.main_forum_ll:
                // The forum row posts a ForumRefreshEvent on RxBus under the tag
                // "ForumRefreshEvent" before switching, so subscribers get it on every tap,
                // including taps while the forum tab is already selected.
                RxBus.get().post("ForumRefreshEvent", new ForumRefreshEvent());
                setMenuChecked(2);
                break;
            case R.id.main_me_ll:
                setMenuChecked(3);
            default:
                break;
        }
    }

    /**
     * Only fragments that exist are hidden; a null field means that fragment was never added to
     * this transaction's manager.
     */
    private void setAllFragmentHide(FragmentTransaction fragmentTransaction) {
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment);
        }
        if (learnFragment != null) {
            fragmentTransaction.hide(learnFragment);
        }
        if (forumFragment != null) {
            fragmentTransaction.hide(forumFragment);
        }
        if (meFragment != null) {
            fragmentTransaction.hide(meFragment);
        }
    }

    /**
     * Sets every label to the tv_85 colour and every icon to its _n drawable, so that
     * setMenuChecked only has to highlight the chosen row afterwards.
     */
    private void setAllMenuNormal() {
        tvHome.setTextColor(ContextCompat.getColor(this, R.color.tv_85));
        tvLearn.setTextColor(ContextCompat.getColor(this, R.color.tv_85));
        tvForum.setTextColor(ContextCompat.getColor(this, R.color.tv_85));
        tvMe.setTextColor(ContextCompat.getColor(this, R.color.tv_85));
        imgHome.setImageResource(R.drawable.ic_home_n);
        imgLearn.setImageResource(R.drawable.ic_learn_n);
        imgForum.setImageResource(R.drawable.ic_forum_n);
        imgMe.setImageResource(R.drawable.ic_me_n);
    }

    /**
     * @param position checked menu position
     */
    public void setMenuChecked(int position) {
        try {
            // Hiding all fragments and adding or showing the chosen one share a single
            // transaction, so the switch takes effect all at once at commit.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            setAllMenuNormal();
            setAllFragmentHide(fragmentTransaction);
            // The position is stored before the switch, so a value outside 0 to 3 is still saved
            // and leaves every fragment hidden and no row highlighted.
            App.checkedPosition = position;
            switch (position) {
                case 0://home
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                        // On first selection the fragment is added under its tag, which also makes
                        // it visible, so no separate show call is needed.
                        fragmentTransaction.add(R.id.content, homeFragment, TAG_HOME);
                    } else {
                        fragmentTransaction.show(homeFragment);
                    }
                    imgHome.setImageResource(R.drawable.ic_home_p);
                    tvHome.setTextColor(ContextCompat.getColor(this, R.color.bg_level));
                    break;
                case 1://learn
                    if(learnFragment == null){
                        learnFragment = new LearnFragment();
                        fragmentTransaction.add(R.id.content,learnFragment, TAG_LEARN);
                    }else{
                        fragmentTransaction.show(learnFragment);
                    }
                    imgLearn.setImageResource(R.drawable.ic_learn_p);
                    tvLearn.setTextColor(ContextCompat.getColor(this,R.color.bg_level));
                    break;
                case 2://forum
                    if(forumFragment == null){
                        forumFragment = new ForumFragment();
                        fragmentTransaction.add(R.id.content,forumFragment, TAG_FORUM);
                    }else{
                        fragmentTransaction.show(forumFragment);
                    }
                    imgForum.setImageResource(R.drawable.ic_forum_p);
                    tvForum.setTextColor(ContextCompat.getColor(this,R.color.bg_level));
                    break;
                case 3://me
                    if(meFragment == null){
                        meFragment = new MeFragment();
                        fragmentTransaction.add(R.id.content,meFragment, TAG_ME);
                    }else{
                        fragmentTransaction.show(meFragment);
                        // onMeFragmentShow runs only when an existing MeFragment is shown again,
                        // not when it is first added.
                        meFragment.onMeFragmentShow();
                    }
                    imgMe.setImageResource(R.drawable.ic_me_p);
                    tvMe.setTextColor(ContextCompat.getColor(this,R.color.bg_level));
                    break;
                default:
                    break;
            }
            // Any exception, such as a commit attempted after the state is saved, is printed and
            // swallowed; by then the menu icons and App.checkedPosition may already have changed.
            fragmentTransaction.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
