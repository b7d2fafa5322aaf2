/*
 * Lets the user choose a new password for the phone number passed in the "phone" intent extra. The
 * completion button checks that both fields are filled and equal, then sends the number and new
 * password to resetPassword. A successful answer closes the screen with a prompt to log in again;
 * any other outcome shows a toast and leaves the screen open.
 */
package com.cn.obbevel.registerAndLogin;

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

public class ResettingPasswordActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_reset_accomplish;
    private EditText mPasswordEditText;
    private EditText mSurePwdEditText;
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resettingpwd);
        getTitleTextView().setText("重置密码");
        // Read once when the screen is created; it is null if the launching intent carries no
        // "phone" extra.
        mPhone = getIntent().getStringExtra("phone");
        initview();
    }

    private void initview() {
        mPasswordEditText = (EditText) findViewById(R.id.reset_pwd);
        mPasswordEditText.setOnClickListener(this);
        mSurePwdEditText = (EditText) findViewById(R.id.reset_sure_pwd);
        btn_reset_accomplish = (Button) findViewById(R.id.reset_btn_pwd);
        btn_reset_accomplish.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reset_btn_pwd:
                accomplish();
                break;
            default:
                break;

        }
    }

    private void accomplish() {
        String password = mPasswordEditText.getText().toString().trim();
        String sure_pwd = mSurePwdEditText.getText().toString().trim();
        // Both values are trimmed first, so a field holding only spaces counts as empty.
        if (password.equals("") || sure_pwd.equals("")) {
            Toast.makeText(ResettingPasswordActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The comparison uses the trimmed text, so "abc123 " and "abc123" count as equal.
        if (!password.equals(sure_pwd)) {
            Toast.makeText(ResettingPasswordActivity.this, "您输入的密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
        } else {
            reSettingPassword();
        }

    }

    //重置接口
    private void reSettingPassword() {
        showHud();
        // The password is read from the field again rather than passed in. It is the same trimmed
        // text that accomplish() just compared.
        String strPassword = mPasswordEditText.getText().toString().trim();

        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();
        HttpService httpService = retrofit.create(HttpService.class);
        Call<Result> call = httpService.resetPassword(mPhone, strPassword);
        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                hideHud();
                Result result = response.body();
                // A missing body, as after an HTTP error, is reported the same way as a refusal
                // from the server.
                if (result == null) {
                    Toast.makeText(ResettingPasswordActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Boolean isSuccess = result.getHead().getSuccess();
                if (isSuccess) {
                    Toast.makeText(ResettingPasswordActivity.this, "密码修改成功,请重新登陆", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(ResettingPasswordActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                hideHud();
                Toast.makeText(ResettingPasswordActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
