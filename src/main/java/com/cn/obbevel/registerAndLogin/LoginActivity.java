/*
 * Lets a user sign in with a phone number and password. A tap on the login button first asks the
 * server through checkPhoneIsExist whether the number is known. A successful answer there means
 * the number is not registered, so only a toast is shown; any other answer goes on to login(). A
 * successful login saves the entered username in the "data" preferences, removes any stored
 * password, records the user id and login status in GlobalVariable and closes the screen. The
 * register and forgot-password links open RegisterActivity and VerifyActivity.
 */
package com.cn.obbevel.registerAndLogin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obbevel.R;
import com.cn.obbevel.annotation.LoginStatus;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.global.GlobalVariable;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.HttpService;
import com.cn.obbevel.model.Result;
import com.cn.obbevel.model.UserInfo;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private Button btn_login;
    private TextView mRegisterTextView;
    private TextView mForgetPwdTextView;
    private TextView mCancleTextView;
    private SharedPreferences sharedPreferences;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView(){
        //获取用户名输入框
        mUserNameEditText = (EditText) findViewById(R.id.login_username);
        mUserNameEditText.setOnClickListener(this);
        //获取密码输入框
        mPasswordEditText = (EditText) findViewById(R.id.login_pwd);
        mPasswordEditText.setOnClickListener(this);
        //获取登录按钮
        btn_login = (Button) findViewById(R.id.btn_login);

        btn_login.setOnClickListener(this);
        //获取注册按钮
        mRegisterTextView = (TextView) findViewById(R.id.tv_register);
        mRegisterTextView.setOnClickListener(this);

        mForgetPwdTextView = (TextView) findViewById(R.id.tv_forget_pwd);
        mForgetPwdTextView.setOnClickListener(this);

        //获取取消按钮
        mCancleTextView = (TextView) findViewById(R.id.cancle);
        mCancleTextView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //登录按钮
            case R.id.btn_login:
                String username = mUserNameEditText.getText().toString();
                String pwd = mPasswordEditText.getText().toString();
                // Only the exact text of one space in both fields takes this branch. An empty
                // field or any other text goes on to check(). After this branch the login button
                // stays unclickable, since nothing in this screen sets it clickable again.
                if(username.equals(" ") && pwd.equals(" ")){
                    Toast.makeText(LoginActivity.this, "用户名或密码为空", Toast.LENGTH_SHORT).show();
                    btn_login.setClickable(false);
                }else{
                    check();                }
                break;
            //取消按钮
            case R.id.cancle:
                finish();
                break;
            //忘记密码按钮
            case R.id.tv_forget_pwd:
                forgetPwd();
                break;
            //注册按钮
            case R.id.tv_register:
                signUp();
                break;
            default:
                break;
        }
    }

    private void signUp() {
        Intent in = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(in);
    }

    /**
     * Sends the untrimmed field text as the phone number, while login() later sends the trimmed
     * text, so " 138..." is checked with its space but logged in without it.
     */
    private void check(){
        String telephone = mUserNameEditText.getText().toString();
        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();
        HttpService httpService = retrofit.create(HttpService.class);
        // Success from checkPhoneIsExist means the number is still free, the same sense
        // RegisterActivity relies on when it only requests a code on success. Here that means "not
        // registered", and a failed check means the account exists and login can go ahead.
        Call<Result> call = httpService.checkPhoneIsExist(telephone);
        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                Gson gson = new Gson();
                Result result = response.body();
                // The body is null when the server answers with an HTTP error or a body that
                // cannot be read, so the toast shows the status code instead, e.g. "服务器异常：500".
                if (result == null) {
                    Toast.makeText(LoginActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Boolean isSuccess = result.getHead().getSuccess();
                if(isSuccess){
                    //手机号还没注册
                    Toast.makeText(LoginActivity.this, "该手机号还未注册",Toast.LENGTH_SHORT).show();
                }else{
                    login();
                }
            }
            @Override
            public void onFailure(Call<Result> call, Throwable t) {

            }
        });
    }
    //登录接口
    private void login(){
        SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
        String telephone = preferences.getString("new_telephone_number", "");
        // Trimmed and final so the callback can use the same values; username is both sent as the
        // account and saved after a successful login.
        final String username = mUserNameEditText.getText().toString().trim();
        final String pwd = mPasswordEditText.getText().toString().trim();
        // The progress indicator is shown before the call is queued, and each callback path hides
        // it as its first step.
        showHud();

        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();
        HttpService httpService = retrofit.create(HttpService.class);
        Call<Result<UserInfo>> call = httpService.login(username,pwd);
        call.enqueue(new Callback<Result<UserInfo>>() {
            @Override
            public void onResponse(Call<Result<UserInfo>> call, Response<Result<UserInfo>> response) {
                // Hidden before the null check so the indicator also closes when the body is
                // missing.
                hideHud();
                Gson gson = new Gson();
                Result result = response.body();
                if (result == null) {
                    Toast.makeText(LoginActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("登录用户信息",result + "");
                Boolean isSuccess = result.getHead().getSuccess();
                // The cast is needed because result is held as the raw Result type, so getBody()
                // is not typed as UserInfo.
                UserInfo userInfo = (UserInfo)result.getBody();
                if(isSuccess){
                    String id = userInfo.getId();
                    Log.d("用户id",id);
                    String integral = userInfo.getIntegral();
                    Log.d("积分",integral);
                    //保存用户名；密码不留在本机，以前存下的也删去
                    SharedPreferences.Editor editor = getSharedPreferences("data",MODE_PRIVATE).edit();
                    editor.putString("telephone",username);
                    editor.remove("password");
                    // commit() writes to disk synchronously, so the saved username and the removed
                    // password are in place before finish() closes this screen.
                    editor.commit();
                    // GlobalVariable is updated only after the preferences are written; other
                    // screens read the login state from there.
                    GlobalVariable.setUserID(id);
                    GlobalVariable.setLoginStatus(LoginStatus.STATUS_LOGIN);
                    finish();

                }else{
                    // A refused login marks the session as logged out and shows the server's own
                    // message from the response head.
                    GlobalVariable.setLoginStatus(LoginStatus.STATUS_LOGOUT);
                    Toast.makeText(LoginActivity.this,result.getHead().getMsg(),Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<Result<UserInfo>> call, Throwable t) {
                hideHud();
                // Network or parsing failures end up here; the user sees the throwable's localized
                // message.
                Toast.makeText(LoginActivity.this,t.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void forgetPwd(){
        Intent in = new Intent(LoginActivity.this,VerifyActivity.class);
        startActivity(in);
    }


}
