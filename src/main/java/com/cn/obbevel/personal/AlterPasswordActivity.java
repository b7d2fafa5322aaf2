/*
 * Lets the user change the password. The confirm button calls onClick, which trims and validates
 * the three inputs; only valid input reaches editPassword. editPassword sends the phone number
 * stored under "telephone" in the "data" preferences, plus the old and new passwords, through
 * HttpService.editPassword. It shows the loading overlay during the call and closes the screen on
 * success.
 */
package com.cn.obbevel.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.HttpService;
import com.cn.obbevel.model.Result;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AlterPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText mOldPasswordEditText;
    private EditText mNewPasswordEditText;
    private EditText mSurePasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_password);
        getTitleTextView().setText("修改密码");
        initView();
    }

    private void initView() {
        mOldPasswordEditText = (EditText) findViewById(R.id.old_pwd);
        mNewPasswordEditText = (EditText) findViewById(R.id.new_pwd);
        mSurePasswordEditText = (EditText) findViewById(R.id.sure_pwd);
        Button confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimming means leading and trailing spaces are never sent, and a field of only spaces
        // counts as empty.
        String oldPwd = mOldPasswordEditText.getText().toString().trim();
        String pwd = mNewPasswordEditText.getText().toString().trim();
        String surePwd = mSurePasswordEditText.getText().toString().trim();
        // Same checks and messages as com.cn.obbevel.SetPasswordActivity.register
        if (oldPwd.isEmpty() || pwd.isEmpty() || surePwd.isEmpty()) {
            Toast.makeText(this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
        } else if (!pwd.equals(surePwd)) {
            Toast.makeText(this, "输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
        } else if (pwd.length() < 6 || pwd.length() > 18) {
            // Reached only after the empty and match checks pass. For example, "abc" typed into
            // both new fields gets this toast.
            Toast.makeText(this, "设置的密码长度必须在6到18位之间", Toast.LENGTH_LONG).show();
        } else {
            // Only the new password's length is checked; the old one is sent as typed, after
            // trimming.
            editPassword(oldPwd, pwd);
        }
    }

    private void editPassword(String oldPwd, String pwd) {
        String telephone = getSharedPreferences("data", MODE_PRIVATE).getString("telephone", "");
        showHud();
        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();
        HttpService httpService = retrofit.create(HttpService.class);
        Call<Result> call = httpService.editPassword(telephone, oldPwd, pwd);
        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                hideHud();
                // Retrofit's body() is null when the HTTP status is not successful, so the status
                // code is shown instead of the head being read.
                Result result = response.body();
                if (result == null) {
                    Toast.makeText(AlterPasswordActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.getHead().getSuccess()) {
                    Toast.makeText(AlterPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    // finish runs only on a success head, so after any failure the user stays on
                    // the screen with the inputs intact.
                    finish();
                } else {
                    Toast.makeText(AlterPasswordActivity.this, result.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                // Both callbacks hide the overlay first, so it does not stay up after a network or
                // conversion error.
                hideHud();
                Toast.makeText(AlterPasswordActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
