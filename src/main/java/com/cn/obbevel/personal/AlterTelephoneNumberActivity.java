/*
 * Changes the account's mobile number. onClick checks the trimmed input with
 * RegisterActivity.isMobileNO, and editMobilePhone sends the stored old number and the new one
 * through HttpService.editMobilePhone. The "data" preferences supply the old number and, on a
 * success head, receive the new one, so later reads of "telephone" see the change.
 */
package com.cn.obbevel.personal;

import android.content.SharedPreferences;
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
import com.cn.obbevel.registerAndLogin.RegisterActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AlterTelephoneNumberActivity extends BaseActivity implements View.OnClickListener {
    private EditText mTelephoneEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_telephone);
        getTitleTextView().setText("修改手机号");
        initView();
    }

    private void initView() {
        mTelephoneEditText = (EditText) findViewById(R.id.new_telephone);
        Button confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String telephone = mTelephoneEditText.getText().toString().trim();
        // Only input that isMobileNO accepts reaches the network; anything else gets the
        // invalid-number toast.
        if (RegisterActivity.isMobileNO(telephone)) {
            editMobilePhone(telephone);
        } else {
            Toast.makeText(this, "无效的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    private void editMobilePhone(final String newTelephone) {
        // Declared final so the callback can later write the new number into the same preferences
        // object.
        final SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
        showHud();
        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();
        HttpService httpService = retrofit.create(HttpService.class);
        // The old number is read when the request is built; if none is stored, the default empty
        // string is sent.
        Call<Result> call = httpService.editMobilePhone(preferences.getString("telephone", ""), newTelephone);
        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                hideHud();
                Result result = response.body();
                // body() is null for an unsuccessful HTTP status, so the code is shown and the
                // stored number stays unchanged.
                if (result == null) {
                    Toast.makeText(AlterTelephoneNumberActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.getHead().getSuccess()) {
                    // commit writes synchronously in the main-thread callback, before finish, so
                    // the new number is stored by the time the previous screen resumes.
                    preferences.edit().putString("telephone", newTelephone).commit();
                    Toast.makeText(AlterTelephoneNumberActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(AlterTelephoneNumberActivity.this, result.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                hideHud();
                Toast.makeText(AlterTelephoneNumberActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
