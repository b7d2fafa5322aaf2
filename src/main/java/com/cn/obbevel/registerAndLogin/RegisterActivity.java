/*
 * Runs the first registration step. The user enters a phone number, the server confirms it is not
 * yet registered, the SMSSDK sends a verification code, and a correct code opens
 * SetPasswordActivity with that number. SMSSDK results arrive in an EventHandler that repackages
 * them as Messages for the handler field. The same handler also receives the countdown ticks that
 * startCountDown posts from a background thread. mCountDown is shared by that thread and the
 * handler and drives the resend label.
 */
package com.cn.obbevel.registerAndLogin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.utils.SMSLog;

import com.cn.obbevel.R;
import com.cn.obbevel.SetPasswordActivity;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.HttpService;
import com.cn.obbevel.model.Result;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText mPhoneEditText;
    private EditText mVerifyCodeEditText;
    private Button btn_next;
    private TextView get_verification;
    /**
     * Seconds left before a new code can be requested. It is reset to 60 when a countdown starts
     * and again when it ends.
     */
    int mCountDown = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getTitleTextView().setText("注册");
        initview();
    }

    private void initview() {
        mPhoneEditText = (EditText) findViewById(R.id.register_et_phone_number);
        mVerifyCodeEditText = (EditText) findViewById(R.id.register_et_verification);
        get_verification = (TextView) findViewById(R.id.register_btn_get_verification_code);
        get_verification.setOnClickListener(this);

        btn_next = (Button) findViewById(R.id.register_btn_next);
        btn_next.setOnClickListener(this);

        //构建EventHandler，SMSSDK的回调结果在afterEvent中转发给handler
        SMSSDK.initSDK(RegisterActivity.this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        // Each SDK callback is packed into a Message with event in arg1, result in arg2 and data
        // in obj. what stays 0, so the handler treats it as an SDK result and never as a -9 or -8
        // countdown tick.
        EventHandler eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;

                // Routing through the handler means the UI work runs on the main thread. The
                // handler is created with the no-argument constructor while the activity is being
                // constructed, so it is bound to the main looper.
                handler.sendMessage(msg);
            }
        };
        //注册事件监听器
        SMSSDK.registerEventHandler(eventHandler);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_btn_get_verification_code://获取验证码
                String phone = mPhoneEditText.getText().toString();
                // The empty check comes first so a blank field gets its own message instead of
                // "invalid number".
                if (phone.length() == 0) {
                    Toast.makeText(RegisterActivity.this, "请先填写手机号", Toast.LENGTH_SHORT).show();
                } else {
                    if (this.isMobileNO(phone)) {
                        //先判断手机号码是否已经被注册，再调用SMSSDK.getVerificationCode("86",phonenum)来获取验证码！
                        checkPhoneNumber();
                    } else {
                        Toast.makeText(RegisterActivity.this, "无效的手机号", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.register_btn_next://下一步
                next();
                break;
            default:
                break;

        }
    }

    //Handler 接收返回值
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == -9) {
                // mCountDown is read when the message is handled, not when it was sent, so the
                // label shows the background thread's current value.
                get_verification.setText("重新发送(" + mCountDown + ")");
            } else if (msg.what == -8) {
                get_verification.setText("获取验证码");
                get_verification.setClickable(true);
                // Reset here so the label set by the next startCountDown call starts again from
                // 60.
                mCountDown = 60;
            } else {
                int event = msg.arg1;
                int result = msg.arg2;
                Object data = msg.obj;
                System.out.println("SMSSDK.RESULT_COMPLETE=" + SMSSDK.RESULT_COMPLETE);
                if (result == SMSSDK.RESULT_COMPLETE) {
                    //验证码校验通过后，跳转到设置密码页面
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
                        // The number is read from the field again when the SDK confirms the code.
                        // It is passed under "entry.telephone", and finish() keeps Back from
                        // returning to this step.
                        String username = mPhoneEditText.getText().toString().trim();
                        Intent in = new Intent(RegisterActivity.this, SetPasswordActivity.class);
                        in.putExtra("entry.telephone", username);
                        startActivity(in);
                        finish();
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码成功
                        // The countdown starts only after the SDK confirms the code was sent, so a
                        // failed request leaves the button usable.
                        startCountDown();
                        Toast.makeText(getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // On failure, data is expected to be a Throwable whose message is JSON with
                    // "detail" and "status" keys. A non-empty detail is shown as a toast. Any cast
                    // or JSON parse error is caught and logged through SMSLog, so nothing is shown
                    // to the user.
                    try {
                        ((Throwable) data).printStackTrace();
                        Throwable throwable = (Throwable) data;
                        JSONObject object = new JSONObject(throwable.getMessage());
                        String des = object.optString("detail");
                        int status = object.optInt("status");//错误代码
                        if (!TextUtils.isEmpty(des)) {
                            Toast.makeText(RegisterActivity.this, des, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        SMSLog.getInstance().w(e);
                    }
                }
            }
        }
    };

    /**
     * Success from checkPhoneIsExist means the number is not registered yet, so only then is a
     * code requested. A refusal tells the user the number is already taken.
     */
    private void checkPhoneNumber() {
        showHud();
        String phonenum = mPhoneEditText.getText().toString();
        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();
        HttpService service = retrofit.create(HttpService.class);
        Call<Result> call = service.checkPhoneIsExist(phonenum);
        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                hideHud();
                Result result = response.body();
                if (result == null) {
                    Toast.makeText(RegisterActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Boolean isSuccess = result.getHead().getSuccess();
                if (isSuccess) {
                    getVerifyCode();
                } else {
                    Toast.makeText(RegisterActivity.this, "该手机号已注册,请重新输入", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                hideHud();
                Toast.makeText(RegisterActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The result of this request does not come back here. It arrives through the registered event
     * handler as EVENT_GET_VERIFICATION_CODE.
     */
    public void getVerifyCode() {
        String phonenum = mPhoneEditText.getText().toString();
        SMSSDK.getVerificationCode("86", phonenum);
    }

    /**
     * Disables the resend control at once. The thread then sets mCountDown to 60 and posts a -9
     * tick before each one-second sleep, giving 60 ticks (60 down to 1) and about a minute of
     * waiting. After the loop it posts -8 to restore the control.
     */
    private void startCountDown() {
        get_verification.setClickable(false);
        get_verification.setText("重新发送(" + mCountDown + ")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCountDown = 60;
                for (; mCountDown > 0; mCountDown--) {
                    handler.sendEmptyMessage(-9);
                    if (mCountDown <= 0) {
                        break;
                    }
                    try {
                        // An interrupt only prints the stack trace; the loop goes on counting
                        // down.
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                handler.sendEmptyMessage(-8);
            }
        }).start();
    }

    /**
     * Both fields are trimmed and must be non-empty. The submit result comes back through the
     * handler as EVENT_SUBMIT_VERIFICATION_CODE, which opens the password screen.
     */
    private void next() {
        String strPhone = mPhoneEditText.getText().toString().trim();
        String strVerifyCode = mVerifyCodeEditText.getText().toString().trim();
        if (strPhone.equals("") || strVerifyCode.equals("")) {
            Toast.makeText(RegisterActivity.this, "请填写手机号和验证码", Toast.LENGTH_SHORT).show();
        } else {
            SMSSDK.submitVerificationCode("86", strPhone, strVerifyCode);
        }

    }

    /**
     * The pattern accepts exactly 11 digits starting with 1 and then 3, 5, 7 or 8. For example,
     * "13912345678" matches, "12912345678" fails on the second digit, and "1391234567" fails with
     * only 10 digits.
     */
    public static boolean isMobileNO(String mobileNums) {
        String telRegex = "^1[3578]\\d{9}";
        return mobileNums.matches(telRegex);
    }


    @Override
    protected void onDestroy() {
        //解除事件监听
        SMSSDK.unregisterAllEventHandler();
        super.onDestroy();
    }

}
