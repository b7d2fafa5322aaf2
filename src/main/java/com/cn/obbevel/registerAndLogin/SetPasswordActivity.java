/*
 * Completes registration by setting a password for the phone number received in the
 * "entry.telephone" extra. register() checks, in order, that both fields are filled, that they
 * match and that the password passes checkPassword. Only then does it post the number and password
 * to the register endpoint. After a server answer the screen closes whether registration succeeded
 * or not, while a missing body or a network failure leaves it open.
 */
package com.cn.obbevel.registerAndLogin;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.HttpService;
import com.cn.obbevel.model.Result;
import com.cn.obbevel.model.UserInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText mPasswordEditText = null;
    private EditText mSurePwdEditText = null;
    private Button btn_register;
    private String mUsername;
    private String error_msg = "";
    private Message msg;

    final int SUCCESS_REGIRSTER = 1;

    final int FAIL_REGIRSTER = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingpws);
        getTitleTextView().setText("设置密码");
        // Null if the launching intent lacks "entry.telephone"; the value is sent unchanged as the
        // account name.
        mUsername = getIntent().getStringExtra("entry.telephone");
        initview();
    }

    private void initview() {
        mPasswordEditText = (EditText) findViewById(R.id.register_set_pwd);
        mSurePwdEditText = (EditText) findViewById(R.id.register_sure_pwd);
        btn_register = (Button) findViewById(R.id.register_btn_register);
        btn_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_btn_register:
                register();
                break;
            default:
                break;

        }
    }

    //注册接口。
    private void register() {
        // Trimmed before all checks, so leading or trailing spaces are neither validated nor sent.
        String strPassword = mPasswordEditText.getText().toString().trim();
        String strSecondPassword = mSurePwdEditText.getText().toString().trim();
        if (strPassword.isEmpty() || strSecondPassword.isEmpty()) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!strPassword.equals(strSecondPassword)) {
            Toast.makeText(this, "两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
        } else if (checkPassword(strPassword)) {
            //提交注册
            showHud();
            Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();
            HttpService httpService = retrofit.create(HttpService.class);
            Call<Result<UserInfo>> call = httpService.register(mUsername, strPassword);
            call.enqueue(new Callback<Result<UserInfo>>() {
                @Override
                public void onResponse(Call<Result<UserInfo>> call, Response<Result<UserInfo>> response) {
                    hideHud();
                    Result<UserInfo> result = response.body();
                    if (result == null) {
                        Toast.makeText(SetPasswordActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Boolean isSuccess = result.getHead().getSuccess();
                    UserInfo body = result.getBody();
                    // Both outcomes finish the screen, so a refused registration returns the user
                    // to whatever screen is below rather than letting them retry here.
                    if (isSuccess) {
                        Toast.makeText(SetPasswordActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(SetPasswordActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<Result<UserInfo>> call, Throwable t) {
                    hideHud();
                    // A network failure keeps the screen open with both fields filled, so the user
                    // can tap register again.
                    Toast.makeText(SetPasswordActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, "设置的密码长度必须在6到18位之间", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Builds a simple alert with a title, the given text and one button. The button has no
     * listener, so tapping it only closes the dialog.
     */
    public void showMsg(String msg) {
        AlertDialog.Builder bd = new AlertDialog.Builder(this);
        bd.setTitle("提示");
        bd.setMessage(msg);
        bd.setNegativeButton("确定", null);
        bd.show();
    }

    //密码格式验证
    private Boolean checkPassword(String content) {
        // The pattern allows 6 to 16 ASCII letters or digits. For example, "abc123" passes with 6
        // characters, while "abc12" (5), "abc_123" (underscore) and any 17-character string fail.
        String pwdRegex = "^[a-zA-Z0-9]{6,16}$";
        return content.matches(pwdRegex);
    }
}
