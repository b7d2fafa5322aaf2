/*
 * Main screen with two tabs, home (IndexFragment) and user (UserFragment), which share
 * content_frame and are switched by hiding and showing the same instances. mCurIndex tracks the
 * visible tab. The user tab opens only when the global login status is logged in; otherwise
 * LoginActivity is started. On creation the screen requests missing runtime permissions and asks
 * the server whether a newer version exists. If one does, a dialog offers to download the APK on a
 * background thread with a progress bar. The file is installed only when its package name and
 * signature set match this app. The back key must be pressed twice within two seconds to finish.
 */
package com.cn.obbevel;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obbevel.annotation.LoginStatus;
import com.cn.obbevel.callback.OnCustomViewClickListener;
import com.cn.obbevel.fragment.IndexFragment;
import com.cn.obbevel.fragment.UserFragment;
import com.cn.obbevel.global.GlobalVariable;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.HttpService;
import com.cn.obbevel.model.Result;
import com.cn.obbevel.model.Version;
import com.cn.obbevel.registerAndLogin.LoginActivity;
import com.cn.obbevel.util.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 主界面Activity
 */

public class MainActivity extends FragmentActivity implements View.OnClickListener, OnCustomViewClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    // 记录首页、我的界面 Fragment 位置
    private int mCurIndex = 0;
    /**
     * Request code sent with the batch request from getPersimmions; onRequestPermissionsResult
     * does not branch on it.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    private String permissionInfo;
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    private RelativeLayout layout_main_homepage, layout_main_myself;
    private TextView text_main_menu, text_main_myself;
    private ImageView image_main_menu, image_main_myself;
    /**
     * Created in initView; mPersonalFragment below stays null until the first tap on the user tab
     * while logged in.
     */
    private Fragment mHomeFragment;
    private UserFragment mPersonalFragment;

    /**
     * Starts at 0, so the first back press always falls outside the two-second window and shows
     * the hint.
     */
    private long mExitTime;// 记录点击退出时间

    private Context mContext;

    private AlertDialog.Builder mDialog;

    /**
     * Reassigned each time downloadFile builds its dialog, and updated only from runnables posted
     * to the UI thread.
     */
    private ProgressBar mProgressBar;

    //当前版本号
    private String mCurrentVersionNumString;

    private static final String TAG = MainActivity.class.getSimpleName();

    //获取权限回调函数
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 7:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_READ_EXTERNAL_STORAGE", Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_WRITE_EXTERNAL_STORAGE", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView builds the tabs anew; fragments restored from a saved state would stand beside them.
        super.onCreate(null);
        // Kept for FileProvider.getUriForFile in installApk.
        mContext = this;
        setContentView(R.layout.activity_main);
        // Must follow setContentView because initView looks up views in activity_main; the
        // permission request and the version check both return at once and finish asynchronously.
        initView();
        getPersimmions();
        updateVersion();
    }


    /**
     * On API 23 and above, puts each listed permission that is not yet granted into one list and
     * requests them together with code 127; below 23 nothing runs, since permissions are granted
     * at install.
     */
    private void getPersimmions() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<String>();
            // 定位精确位置
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.INTERNET);
            }
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }


            // addPermission returns true when the permission is already granted or a rationale
            // should be shown, and only then is a note appended; otherwise it puts the permission
            // into the list itself.
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }

            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
                permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
            }


            // The request dialog appears only when at least one permission is missing, so a fully
            // granted app sees nothing.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }


    /**
     * Returns false only after adding the missing permission to the list, that is, when it is not
     * granted and no rationale is due; both other cases return true without touching the list.
     */
    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }
        } else {
            return true;
        }
    }


    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only delegates to the superclass; the grant results are not examined here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void initView() {
        layout_main_homepage = (RelativeLayout) findViewById(R.id.layout_main_homepage);
        layout_main_myself = (RelativeLayout) findViewById(R.id.layout_main_myself);
        text_main_menu = (TextView) findViewById(R.id.text_main_menu);
        text_main_myself = (TextView) findViewById(R.id.text_main_myself);
        image_main_menu = (ImageView) findViewById(R.id.image_main_menu);
        image_main_myself = (ImageView) findViewById(R.id.image_main_myself);
        layout_main_homepage.setOnClickListener(this);
        layout_main_myself.setOnClickListener(this);
        if (mHomeFragment == null) {
            mHomeFragment = new IndexFragment();
        }
        // Only the home fragment is added at start; later tab switches use hide and show on the
        // same instances rather than replace, so each tab keeps its state.
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mHomeFragment).commit();
    }


    @Override
    public void onClick(View v) {
        // A fresh transaction is begun on every click but committed only in the branches that
        // actually switch tab.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.layout_main_homepage://点击首页按钮

                // Tapping the tab that is already shown does nothing.
                if (mCurIndex != 0) {//如果当前处于其他界面
                    if (mHomeFragment == null) { //首页不存在则创建
                        mHomeFragment = new IndexFragment();
                    } else {
                        if (!mHomeFragment.isAdded()) {
                            fragmentTransaction.add(R.id.content_frame, mHomeFragment);
                        }

                        // Reached only when mCurIndex is 1, which is set only after
                        // mPersonalFragment has been created, so the fragment hidden here is not
                        // null.
                        fragmentTransaction.hide(mPersonalFragment);
                        fragmentTransaction.show(mHomeFragment)
                                .commit();
                    }

                    // 0 means home is shown, 1 means the user tab is shown.
                    mCurIndex = 0;// 记录当前界面位置
                    // Resets both tabs to their normal look, then the two lines below highlight
                    // the selected one.
                    InitMenu();
                    image_main_menu.setImageDrawable(getResources().getDrawable(R.mipmap.index_select));
                    text_main_menu.setTextColor(getResources().getColor(R.color.themeColor));
                }
                break;
            case R.id.layout_main_myself:
                //判断是否登录，登录则进入我的界面则跳入个人界面，否则跳入登陆界面
                if (mCurIndex != 1) {
                    if (GlobalVariable.getLoginStatus() == LoginStatus.STATUS_LOGIN) {
                        if (mPersonalFragment == null) {
                            mPersonalFragment = new UserFragment();
                            // Lets UserFragment call back into onClick() to return to the home
                            // tab.
                            mPersonalFragment.setOnCustomViewClickListener(this);
                        }
                        if (!mPersonalFragment.isAdded()) {
                            fragmentTransaction.add(R.id.content_frame, mPersonalFragment);
                        }
                        fragmentTransaction.hide(mHomeFragment);
                        fragmentTransaction.show(mPersonalFragment)
                                .commit();
                        mCurIndex = 1;
                        InitMenu();
                        image_main_myself.setImageDrawable(getResources().getDrawable(R.mipmap.us_select));
                        text_main_myself.setTextColor(getResources().getColor(R.color.themeColor));
                    } else {
                        // 未登录状态则跳转到登陆页面
                        Intent intent = new Intent(this, LoginActivity.class);
                        // mCurIndex is left unchanged, so home stays selected and the next tap
                        // checks the login status again.
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * Sets both tab icons to their normal images and both labels to text_color; callers highlight
     * the chosen tab afterwards.
     */
    public void InitMenu() {
        image_main_menu.setImageDrawable(getResources().getDrawable(R.mipmap.index_normal));
        image_main_myself.setImageDrawable(getResources().getDrawable(R.mipmap.us_normal));
        text_main_myself.setTextColor(getResources().getColor(R.color.text_color));
        text_main_menu.setTextColor(getResources().getColor(R.color.text_color));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//监听用户退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: the first press at time t is more than 2000 ms after mExitTime, so the hint
            // shows and t is stored. A press at t+1500 gives 1500, not over 2000, so the activity
            // finishes. A press at t+2500 shows the hint again and restarts the window.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // The back key is consumed in both cases, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //UserFragment 回调：切回首页
    @Override
    public void onClick() {
        // Mirrors the home branch of onClick(View) but has no mCurIndex check, so it also runs
        // when home is already shown.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (mHomeFragment == null) {
            mHomeFragment = new IndexFragment();
        } else {
            if (!mHomeFragment.isAdded()) {
                fragmentTransaction.add(R.id.content_frame, mHomeFragment);
            }

            fragmentTransaction.hide(mPersonalFragment);
            fragmentTransaction.show(mHomeFragment)
                    .commit();
        }

        mCurIndex = 0;// 记录当前界面位置
        InitMenu();
        image_main_menu.setImageDrawable(getResources().getDrawable(R.mipmap.index_select));
        text_main_menu.setTextColor(getResources().getColor(R.color.themeColor));
    }

    //检查读取外部存储权限
    public void readExternalStorage (View view) {
        // Code 7 matches the READ case in mPermissionGrant.
        PermissionUtils.requestPermission(this, 7, mPermissionGrant);

    }

    //检查写入外部存储权限
    public void writeExternalStorage (View view) {
            // Code 8 matches the WRITE case in mPermissionGrant.
            PermissionUtils.requestPermission(this, 8, mPermissionGrant);
    }

    //更新版本
    private void updateVersion() {
        PackageManager packageManager = getPackageManager();
        try {
            // Reads the installed versionCode, which is sent to the server so that it can judge
            // whether a newer build exists.
            final PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // Builds its own Retrofit against BuildConfig.SERVER_URL with callbacks delivered on
            // HttpHelper.MAIN_THREAD_EXECUTOR, so onResponse can build the dialog directly.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(HttpHelper.MAIN_THREAD_EXECUTOR)
                    .build();
            HttpService httpService = retrofit.create(HttpService.class);
            Call<Result<Version>> call = httpService.getVersionInfo(packageInfo.versionCode);
            call.enqueue(new retrofit2.Callback<Result<Version>>() {
                @Override
                public void onResponse(Call<Result<Version>> call, Response<Result<Version>> response) {
                    Result<Version> result = response.body();
                    // A missing body or an unsuccessful head shows nothing; a successful head is
                    // taken to mean an update is available.
                    if (result != null && result.getHead().getSuccess()) {
                        final Version version = result.getBody();
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
                        StringBuilder strHint = new StringBuilder("有新版本，是否更新?");
                        // The change notes are added to the prompt only when the remark is not
                        // empty.
                        if (version.getRemark().length() > 0) {
                            strHint.append("本次更新内容如下:\n");
                            strHint.append(version.getRemark());
                        }
                        dialogBuilder.setMessage(strHint);
                        dialogBuilder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The server's APK path is appended to SERVER_URL as is to form
                                // the download address.
                                downloadFile(BuildConfig.SERVER_URL + version.getAPKPath());
                            }
                        });
                        dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        Dialog dialog = dialogBuilder.show();
                        // Touching outside the dialog does not close it; the user has to choose a
                        // button.
                        dialog.setCanceledOnTouchOutside(false);
                    }
                }

                @Override
                public void onFailure(Call<Result<Version>> call, Throwable t) {
                }
            });
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    //下载APK文件
    private void downloadFile(final String fileURL) {
        // Shows a progress dialog, then streams the file on a new thread, because OkHttp's
        // execute() blocks.
        Log.d("路径", fileURL);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
        View view = View.inflate(MainActivity.this, R.layout.download_file_progress, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // A maximum of 100 lets the progress bar take the percentage directly.
        mProgressBar.setMax(100);

        final TextView percentTextView = (TextView) view.findViewById(R.id.textView_hint);

        dialogBuilder.setView(view);
        Dialog dialog = dialogBuilder.show();
        dialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {

            // Running byte count for the whole download; as an int it counts up to about 2 GB.
            private int writeDataSize = 0; //已取值数

            @Override
            public void run() {

                try {
                    long fileSize;
                    OkHttpClient httpClient = new OkHttpClient();
                    Request request = new Request.Builder().url(fileURL).build();

                    okhttp3.Response response = httpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        // OkHttp reports -1 when the length is unknown, and the fileSize > 0 check
                        // below then skips progress updates.
                        fileSize = response.body().contentLength();
                        // Saves under the sdbusstation folder at the external storage root, which
                        // relies on the storage permissions requested at start.
                        String savePath = Environment.getExternalStorageDirectory() + "/sdbusstation/";
                        Log.d("存储", savePath);

                        File file = new File(savePath + "sdbusstation.apk");
                        // Creates the folder and file only when missing; FileOutputStream
                        // truncates an existing file, so an earlier download is overwritten.
                        if (!file.exists()) {
                            File fileDir = new File(savePath);
                            fileDir.mkdir();
                            file.createNewFile();

                        }

                        //获取InputStream
                        InputStream inputStream = response.body().byteStream();

                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        // Copies the download in 10 KB chunks.
                        byte[] buff = new byte[1024 * 10];
                        int len;
                        while ((len = inputStream.read(buff)) != -1) {
                            fileOutputStream.write(buff, 0, len);
                            fileOutputStream.flush();
                            writeDataSize += len;
                            // Copied into a final local because the runnable runs later on the UI
                            // thread while writeDataSize keeps growing.
                            final long downloadedSize = writeDataSize;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //设置progressBar的进度
                                    if (fileSize > 0) {
                                        // Float division comes before scaling, so integer division
                                        // cannot truncate the result to 0. Example: 5,120,000 of
                                        // 10,240,000 bytes gives 0.5 × 100 = 50, shown as
                                        // "正在下载:50% / 100%".
                                        int percent = (int) ((float) downloadedSize / (float) fileSize * 100);
                                        mProgressBar.setProgress(percent);
                                        percentTextView.setText("正在下载:" + percent + "% / 100%");
                                    }
                                }
                            });
                        }
                        // Closed before verification so that the whole file is on disk when
                        // PackageManager reads the archive.
                        fileOutputStream.close();
                        //隐藏progressDialog
                        dialog.dismiss();

                        // Installs only when the package name and signature set match this app;
                        // otherwise the downloaded file is deleted.
                        if (isSignedLikeThisApp(file)) {
                            installApk(file);
                        } else {
                            file.delete();
                        }

                    } else {
                        // On a non-success HTTP status the body is closed and the dialog
                        // dismissed, without any message to the user.
                        response.close();
                        dialog.dismiss();
                    }
                } catch (IOException e) {
                    // The message is captured so the toast posted to the UI thread can show why
                    // the download failed.
                    final String msg = e.getMessage();
                    Log.i(TAG, "");
                    //隐藏progressDialog
                    dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "下载失败：" + msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        thread.start();

    }

    //校验APK包名及签名与当前应用一致
    private boolean isSignedLikeThisApp(File file) {
        // Reads the archive's package info with signatures and returns false if it cannot be read,
        // names another package, or has no signatures. It then compares against the installed
        // app's signatures.
        PackageManager packageManager = getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)
                || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so order is ignored but every signature must match. Example:
            // installed {A} and archive {A} gives true; {A, B} against {A} gives false.
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //检查权限
    public static boolean isGrantExternalRW(Activity activity) {
        // Returns true below API 23 or when write access is granted. Otherwise it fires a request
        // with code 1 and returns false at once, without waiting for the answer.
        if (Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            return false;
        }

        return true;
    }

    //安装APK 根据Android版本
    private void installApk(File file) {
        // Without write access, installation is skipped and the downloaded file stays on disk.
        if (MainActivity.isGrantExternalRW(this)) {
            Intent intent;
            intent = new Intent(Intent.ACTION_VIEW);
            // Below API 24 a plain file URI works. From 24 on, file URIs cannot be passed to other
            // apps, so a content URI comes from FileProvider under the
            // "com.cn.obbevel.fileProvider" authority, which must match the provider declared for
            // the app, and read permission is granted to the installer.
            if (Build.VERSION.SDK_INT < 24) {
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                // NEW_TASK lets the installer screen start in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                Uri uri = FileProvider.getUriForFile(mContext, "com.cn.obbevel.fileProvider",
                        file);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }


            startActivity(intent);

        }
    }
}
