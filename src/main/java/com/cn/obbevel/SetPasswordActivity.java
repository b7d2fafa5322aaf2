/*
 * Final registration step: it takes the phone number from the "entry.telephone" extra and checks
 * the two password fields. It then sends a register request through HttpHelper's Retrofit, with
 * BaseActivity supplying the title view and the loading HUD. On success it opens LoginActivity and
 * closes; otherwise it shows a toast.
 */
package com.cn.obbevel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.HttpService;
import com.cn.obbevel.model.Result;
import com.cn.obbevel.model.UserInfo;
import com.cn.obbevel.registerAndLogin.LoginActivity;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText mPasswordEditText = null;

    private EditText mSurePasswordEditText = null;

    private String mUsername;

    private Button btn_register;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settingpws);
        getTitleTextView().setText("设置密码");
        // getStringExtra yields null when the extra is absent, and that value is passed to
        // register unchanged.
        mUsername = getIntent().getStringExtra("entry.telephone");
        initview();
    }

    private void initview() {

        mPasswordEditText = (EditText) findViewById(R.id.register_set_pwd);
        mSurePasswordEditText = (EditText) findViewById(R.id.register_sure_pwd);
        btn_register = (Button) findViewById(R.id.register_btn_register);
        btn_register.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn_register:
                register();
                break;
        }
    }

    /**
     * Checks run in order: either field empty, then mismatch, then trimmed length from 6 to 18
     * inclusive. Example: "abc12" (5) is rejected and an 18-character password passes; only then
     * is the request sent.
     */
    private void register() {
        String pwd = mPasswordEditText.getText().toString().trim();
        String sure_pwd = mSurePasswordEditText.getText().toString().trim();
        //判断密码是否符合要求
        if (pwd.isEmpty() || sure_pwd.isEmpty()) {
            Toast.makeText(SetPasswordActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!pwd.equals(sure_pwd)) {
            Toast.makeText(SetPasswordActivity.this, "输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
        } else if (pwd.length() < 6 || pwd.length() > 18) {
            Toast.makeText(SetPasswordActivity.this, "设置的密码长度必须在6到18位之间", Toast.LENGTH_LONG).show();
        } else {
            getResponseData();
        }

    }

    //获取服务器返回数据
    private void getResponseData() {
        // Re-reads the field with the same trim, so the value sent matches the one just validated.
        String pwd = mPasswordEditText.getText().toString().trim();
        // The HUD is shown before the request and hidden first in both callbacks.
        showHud();
        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();
        HttpService httpService = retrofit.create(HttpService.class);
        Call<Result<UserInfo>> call = httpService.register(mUsername, pwd);
        call.enqueue(new Callback<Result<UserInfo>>() {
            @Override
            public void onResponse(Call<Result<UserInfo>> call, Response<Result<UserInfo>> response) {
                hideHud();
                Gson gson = new Gson();
                Result<UserInfo> result = response.body();
                // A missing body, such as from an error status, shows a failure toast and keeps
                // the screen open for another try.
                if (result == null) {
                    Toast.makeText(SetPasswordActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Boolean isSuccess = result.getHead().getSuccess();
                UserInfo userInfo = result.getBody();
                if (isSuccess) {
                    Toast.makeText(SetPasswordActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(SetPasswordActivity.this, LoginActivity.class));
                    finish();
                } else {
                    Toast.makeText(SetPasswordActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                    // When the server rejects the registration, this screen closes and the user
                    // returns to the previous one.
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Result<UserInfo>> call, Throwable t) {
                hideHud();
                // On a network failure the throwable's message is shown and the screen stays open.
                Toast.makeText(SetPasswordActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a titled alert whose single button only closes it.
     */
    public void showMsg(String msg) {
        AlertDialog.Builder bd = new AlertDialog.Builder(this);
        bd.setTitle("提示");
        bd.setMessage(msg);
        bd.setNegativeButton("确定", null);
        bd.show();
    }


}
