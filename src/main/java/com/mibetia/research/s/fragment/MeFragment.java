/*
 * Shows the signed-in user's profile screen and routes each menu tap to another screen, a web
 * page, cache clearing, a version check or logout. On every resume it loads the stored avatar with
 * Glide and re-fetches the user's name, school and class from the server, saving them into prefs
 * and showing or hiding the phone-binding row. Tapping the avatar opens a choice dialog, and
 * PermissionGen then calls the annotated success methods, which start the camera or gallery
 * through the photo selector. The resulting file is compressed with Luban, scaled, Base64-encoded
 * and uploaded, and the image is stored in prefs and shown only after the upload succeeds.
 */
package com.mibetia.research.s.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.mibetia.research.s.R;
import com.mibetia.research.s.activity.AboutUsActivity;
import com.mibetia.research.s.activity.BindPhoneActivity;
import com.mibetia.research.s.activity.CallbackActivity;
import com.mibetia.research.s.activity.ChangePwdActivity;
import com.mibetia.research.s.activity.LoginActivity;
import com.mibetia.research.s.activity.MainActivity;
import com.mibetia.research.s.base.App;
import com.mibetia.research.s.base.BaseFragment;
import com.mibetia.research.s.bean.CheckVersionResp;
import com.mibetia.research.s.bean.UserInfoResp;
import com.mibetia.research.s.retrofit.RequestDataObserver;
import com.mibetia.research.s.retrofit.RequestObserver;
import com.mibetia.research.s.retrofit.api.RequestUtils;
import com.mibetia.research.s.util.AppInfoUtils;
import com.mibetia.research.s.util.Base64Util;
import com.mibetia.research.s.util.DialogUtils;
import com.mibetia.research.s.util.ImageUtil;
import com.mibetia.research.s.util.LQRPhotoSelectUtils;
import com.mibetia.research.s.util.PermissionCheckUtil;
import com.mibetia.research.s.util.StringUtils;
import com.mibetia.research.s.util.UpdateManager;
import com.mibetia.research.s.view.CircleImageView;
import com.mibetia.research.s.web.WebThemeActivity;
import com.mibetia.research.s.web.WebViewSetting;

import java.io.File;
import java.lang.ref.WeakReference;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    private final static String FORMAT_MMDD = "MM.dd";
    private final static String FORMAT_YYYYCMMCDD = "yyyy年MM月dd日";
    /**
     * Set to true when the update row is tapped, so the "already latest" toast in getLastVersion
     * appears only for a check the user started. It is set after the request is started, so the
     * callback sees it only if the response arrives after the click handler returns; each non-null
     * response resets it.
     */
    private boolean isUserChecked = false;
    private LinearLayout llPassword, llBindPhone, llHelp, llUpdate, llCache, llAboutUs;
    private LinearLayout llToClassmates, llNotes, llCallback;
    private TextView tvLoginOut;
    private LQRPhotoSelectUtils photoSelectUtils;
    private CircleImageView cImgPhoto;
    private WeakReference<MainActivity> reference;
    private TextView tvUsername, tvSchoolName, tvClassName;
    private TextView tvVersion;
    private TextView tvCacheSize;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be hosted by MainActivity, because any other host fails this cast.
        reference = new WeakReference<>((MainActivity) getActivity());
        // The selector calls this lambda once it has a captured or picked file. The Luban chain
        // skips files under 20 KB (ignoreBy) and writes its output into getPath(). Its listener
        // then runs onStart, followed by onSuccess or onError, and onSuccess hands the image to
        // uploadPhoto.
        photoSelectUtils = new LQRPhotoSelectUtils(this, (outputFile, outputUri) -> {
            //压缩图片
            Luban.with(getContext())
                    .load(outputFile)                                   //传入要压缩的图片
                    .ignoreBy(20)                                  //忽略不压缩图片的大小
                    .setTargetDir(getPath())                        //设置压缩后文件存储位置
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            // Empty paths and GIFs return false, so Luban leaves them
                            // uncompressed. The check is case-insensitive, so "A.GIF" becomes
                            // "a.gif" and is skipped too.
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    }).setCompressListener(new OnCompressListener() { //设置回调
                        @Override
                        public void onStart() {
                            // This progress dialog stays up for the whole compression and is
                            // closed in onSuccess or onError.
                            DialogUtils.showProgressDialog(getContext(), "压缩中…");
                        }

                        @Override
                        public void onSuccess(File file) {
                            // The "done" text is set and then dismissed on the next line, so it is
                            // visible only for a moment.
                            DialogUtils.showProgressDialog(getContext(), "压缩完成");
                            DialogUtils.dismissProgressDialog();
                            // Decodes the compressed file and passes 300 and 480 to ImageUtil's
                            // matrix scaling, so the uploaded image is a rescaled bitmap, not the
                            // compressed file's bytes.
                            Bitmap bm = ImageUtil.scalingBitmapByMatrix(BitmapFactory.decodeFile(file.getPath()), 300, 480);
                            // Prints the bitmap and file sizes to standard output. The try block
                            // keeps a failure in this size reporting from stopping the upload
                            // below.
                            try {
                                System.out.print(StringUtils.getPrintSize(bm.getByteCount()));
                                System.out.print(StringUtils.getPrintSize(StringUtils.getFileSize(file)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The same Base64 string is sent to the server and, if the upload
                            // succeeds, stored by saveIcon.
                            String base64 = Base64Util.bitmapToBase64(bm);
                            uploadPhoto(base64);
                        }

                        @Override
                        public void onError(Throwable e) {
                            toast("压缩失败");
                            // Closes the dialog opened in onStart, so a failed compression leaves
                            // no spinner behind.
                            DialogUtils.dismissProgressDialog();
                        }
                    }).launch();
        }, false);
    }

    /**
     * Builds the compression target folder "qds/image/" under the external storage root. mkdirs
     * runs on every call and its result is ignored, so a folder that already exists causes no
     * error. Writing here depends on the storage permissions requested in showChooseModelDialog.
     */
    private String getPath() {
        String path = Environment.getExternalStorageDirectory() + "/qds/image/";
        new File(path).mkdirs();
        return path;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated views are cached in fields, which onViewCreated, the click handler and the
        // network callbacks all use later.
        View view = inflater.inflate(R.layout.fragment_me, null);
        cImgPhoto = view.findViewById(R.id.me_head_photo);
        tvUsername = view.findViewById(R.id.me_nick_name);
        tvSchoolName = view.findViewById(R.id.me_school_name);
        tvClassName = view.findViewById(R.id.me_class_name);
        llPassword = view.findViewById(R.id.me_password);
        llBindPhone = view.findViewById(R.id.me_bind_phone);
        llToClassmates = view.findViewById(R.id.me_to_classmates);
        llNotes = view.findViewById(R.id.me_notes);
        llHelp = view.findViewById(R.id.me_help);
        llCallback = view.findViewById(R.id.me_callback);
        llAboutUs = view.findViewById(R.id.me_aboutus);
        llCache = view.findViewById(R.id.me_cache);
        llUpdate = view.findViewById(R.id.me_update);
        tvCacheSize = view.findViewById(R.id.me_cache_size);
        tvVersion = view.findViewById(R.id.me_version);
        tvLoginOut = view.findViewById(R.id.me_login_out);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llPassword.setOnClickListener(this);
        llBindPhone.setOnClickListener(this);
        llHelp.setOnClickListener(this);
        llCallback.setOnClickListener(this);
        llAboutUs.setOnClickListener(this);
        llCache.setOnClickListener(this);
        llUpdate.setOnClickListener(this);
        tvLoginOut.setOnClickListener(this);
        llToClassmates.setOnClickListener(this);
        llNotes.setOnClickListener(this);
        cImgPhoto.setOnClickListener(this);
        // Reads the current web cache size and the app's version name once, when the view is
        // built. onMeFragmentShow and the cache-clear dialog refresh the size later.
        tvCacheSize.setText(WebViewSetting.getCacheSize(getContext()));
        tvVersion.setText(AppInfoUtils.getVersionName(getContext()));
        // Hidden by default; getUserInfo shows the row only when the server reports validPhone ==
        // 1.
        llBindPhone.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored photo can be the data URI written by saveIcon, and Glide loads it like a URL.
        // When no photo is stored, the bundled default drawable is shown instead.
        if (!StringUtils.isNullOrEmpty(prefs.getPhoto())) {
            Glide.with(this).load(prefs.getPhoto()).into(cImgPhoto);
        } else {
            Glide.with(this).load(R.drawable.tx).into(cImgPhoto);
        }
        // The profile is re-fetched on every resume, not only once, so coming back from another
        // screen shows current data.
        getUserInfo();
    }

    /**
     * PermissionGen calls this once code 10001 (camera, read and write storage) is granted. Code
     * 10002, used for the gallery, maps to selectPhoto.
     */
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        photoSelectUtils.takePhoto();
    }

    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        photoSelectUtils.selectPhoto();
    }

    /**
     * Both denial handlers show the same message. They use the application context, so the toast
     * does not depend on this fragment still being attached.
     */
    @PermissionFail(requestCode = 10001)
    private void showTip1() {
        Toast.makeText(App.getCtx(), "您选择了取消，您可以到设置里修改权限", Toast.LENGTH_SHORT).show();
    }

    @PermissionFail(requestCode = 10002)
    private void showTip2() {
        Toast.makeText(App.getCtx(), "您选择了取消，您可以到设置里修改权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A public hook for the host to refresh the cache size when this tab is shown. The null check
     * returns early when the views do not exist yet, and any exception from reading the size is
     * printed and ignored.
     */
    public void onMeFragmentShow() {
        if (tvCacheSize == null) {
            return;
        }
        try {
            tvCacheSize.setText(WebViewSetting.getCacheSize(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The image is saved with a JPEG data-URI prefix so that onResume can load it straight from
     * prefs with Glide. It is also decoded and set on the view at once, so the new avatar appears
     * without waiting for a resume.
     */
    private void saveIcon(final String pImgBase64) {
        prefs.setPhoto("data:image/jpeg;base64," + pImgBase64);
        cImgPhoto.setImageBitmap(Base64Util.base64ToBitmap(pImgBase64));
    }

    /**
     * saveIcon runs only on success, so after a failed upload both prefs and the view keep the old
     * avatar. On failure, a toast appears only when the server message is non-empty.
     */
    final void uploadPhoto(final String pImgBase64) {
        RequestUtils.uploadPhoto(this, pImgBase64, new RequestDataObserver<String>(getContext()) {
            @Override
            public void onSuccess(String result) {
                saveIcon(pImgBase64);
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                if (!StringUtils.isNullOrEmpty(errorMsg)) {
                    MeFragment.this.toast(errorMsg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Each listener set in onViewCreated lands in one of
        // these cases.
        switch (v.getId()) {
            case R.id.me_head_photo:
                showChooseModelDialog(getContext());
                break;
            case R.id.me_password:
                startActivity(new Intent(getActivity(), ChangePwdActivity.class));
                break;
            case R.id.me_bind_phone:
                startActivity(new Intent(getActivity(), BindPhoneActivity.class));
                break;
            case R.id.me_help:
                // The help page is built from the evaluation URL, while the notes and classmates
                // pages below use the web server URL.
                String url = prefs.getEvaluationUrl() + "/mooc/helps/funmathMiddle";
                Intent intentHelp = new Intent(getContext(), WebThemeActivity.class);
                intentHelp.putExtra("KEY_URL", url);
                intentHelp.putExtra("KEY_TOOLBAR", true);
                intentHelp.putExtra("KEY_TITLE", "帮助中心");
                startActivity(intentHelp);
                break;
            case R.id.me_callback:
                startActivity(new Intent(getActivity(), CallbackActivity.class));
                break;
            case R.id.me_aboutus:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.me_cache:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("提示");
                builder.setMessage("确定清理软件缓存吗?");
                builder.setNegativeButton(R.string.cancel, null);
                // After clearing the cache, the size is read again so the row shows the new value
                // right away.
                builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                    WebViewSetting.clearCache(getContext());
                    tvCacheSize.setText(WebViewSetting.getCacheSize(getContext()));
                }).show();
                break;
            case R.id.me_update:
                getLastVersion();
                isUserChecked = true;
                break;
            case R.id.me_notes:
                // Reuses the url and intent variables declared in earlier cases. The whole switch
                // shares one scope, so each case assigns them before use.
                url = prefs.getWebServerUrl() + "/#/note-index";
                Intent intent = new Intent(getContext(), WebThemeActivity.class);
                intent.putExtra("KEY_URL", url);
                startActivity(intent);
                break;
            case R.id.me_to_classmates:
                url = prefs.getWebServerUrl() + "/#/ToStudent";
                intent = new Intent(getContext(), WebThemeActivity.class);
                intent.putExtra("KEY_URL", url);
                intent.putExtra("KEY_TOOLBAR", true);
                intent.putExtra("KEY_TITLE", "致同学");
                startActivity(intent);
                break;
            case R.id.me_login_out:
                // Marks the user as logged out in prefs before opening the login screen, then
                // calls App.getCtx().gotoLoginActivity().
                prefs.setUserStateLogout();
                startActivity(new Intent(getActivity(), LoginActivity.class));
                App.getCtx().gotoLoginActivity();
                break;
            default:
                break;
        }
    }

    /**
     * 获取最新版本
     */
    private void getLastVersion() {
        // Compares the installed version code with resp.getNumber(). For example, installed 12 and
        // server 13 shows the update dialog, while 13 and 13 takes the up-to-date branch. The URL
        // and force flag are written to PermissionCheckUtil's static fields before the empty-URL
        // check.
        RequestUtils.getLastVersion(this, 5, new RequestObserver<CheckVersionResp.ResultBean>(getContext()) {
            @Override
            public void onSuccess(CheckVersionResp.ResultBean resp) {
                if (resp != null) {
                    int apkVersion = AppInfoUtils.getVersionCode(MeFragment.this.getContext());
                    if (apkVersion < resp.getNumber()) {//发现新版本，提示用户更新
                        PermissionCheckUtil.downloadUrl = resp.getUrl();
                        PermissionCheckUtil.isForce = resp.isForce();
                        String url = resp.getUrl();
                        boolean isForce = resp.isForce();
                        if (StringUtils.isNullOrEmpty(url)) {
                            // An empty URL returns before the reset below, so isUserChecked keeps
                            // its value and no dialog appears.
                            return;
                        }
                        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(MeFragment.this.getContext());
                        alert.setTitle("版本更新提示");
                        alert.setMessage(resp.getContent());
                        // A forced update cannot be dismissed. The only choices are exiting the
                        // app through App.getCtx().exit() or updating.
                        if (resp.isForce()) {
                            alert.setCancelable(false);
                            alert.setNegativeButton("退出", (dialog, which) -> App.getCtx().exit());
                        } else {
                            alert.setCancelable(true);
                            alert.setNegativeButton(R.string.cancel, null);
                        }
                        alert.setPositiveButton("立刻更新", (dialog, which) -> {
                            //检查权限
                            PermissionCheckUtil.verifyStoragePermissions(MeFragment.this.getActivity());
                            UpdateManager manager = new UpdateManager(MeFragment.this.getActivity(), url);
                            manager.showDownloadDialog(isForce);
                        }).show();
                    } else {
                        //当前已是最新版
                        if (isUserChecked) {
                            MeFragment.this.toast("当前已是最新版!");
                        }
                    }
                    isUserChecked = false;
                } else {
                    // A null response counts as up to date. This toast appears even when the check
                    // was not started by the user, and the flag is not reset here.
                    MeFragment.this.toast("当前已是最新版!");
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // Shows the error only when a message is given; a null message fails silently.
                if (errorMsg != null) {
                    MeFragment.this.toast(errorMsg);
                }
            }
        });
    }

    /**
     * Fetches the profile and fills the header views. Failures are ignored, so the texts from the
     * last successful call stay on screen.
     */
    private void getUserInfo() {
        RequestUtils.getUserInfo(this, new RequestDataObserver<UserInfoResp.DataBean>(getContext()) {
            @Override
            public void onSuccess(UserInfoResp.DataBean resp) {
                if (resp != null && resp.getUserBean() != null) {
                    UserInfoResp.DataBean.UserBeanBean userBean = resp.getUserBean();
                    tvUsername.setText(userBean.getUserName());
                    tvSchoolName.setText(userBean.getSchoolName());
                    // Shows the grade followed by the class in full-width parentheses. For
                    // example, "Grade 7" and "Class 3" become "Grade 7（Class 3）".
                    tvClassName.setText(String.format("%s（%s）", userBean.getGradeName(), userBean.getClassroomName()));
                    // Caches the user bean in prefs so that other screens can read it.
                    MeFragment.this.prefs.saveUserInfo(userBean);

                    // Only the value 1 shows the bind-phone row; any other value hides it.
                    if (userBean.getValidPhone() == 1) {
                        llBindPhone.setVisibility(View.VISIBLE);
                    } else {
                        llBindPhone.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
            }
        });
    }

    /**
     * 选择头像
     */
    private void showChooseModelDialog(Context context) {
        // Taps are matched by label text, so these strings must stay identical to the ones in the
        // comparisons below.
        final CharSequence[] items = {"拍照", "从相册选一张", "取消"};
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setItems(items, (dialogInterface, which) -> {
            if (items[which].equals("拍照")) {
                // The camera request needs read storage, write storage and camera permissions
                // under code 10001. The result reaches takePhoto or showTip1 through
                // onRequestPermissionsResult.
                PermissionGen.with(this).addRequestCode(10001).permissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                        .request();
            } else if (items[which].equals("从相册选一张")) {
                // The gallery path asks only for the two storage permissions, under code 10002,
                // which maps to selectPhoto or showTip2.
                PermissionGen.needPermission(this, 10002, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                });

            } else if (items[which].equals("取消")) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to PermissionGen is what fires the @PermissionSuccess and
        // @PermissionFail methods; without it, neither photo path would start.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //把拍照/选图的返回结果交给照片选择工具处理
        photoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }
}
