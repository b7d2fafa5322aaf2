/*
 * Handles the phone-verification step before a password reset. Tapping the code button validates
 * the number's format, then asks the server via Retrofit whether it is registered. Only if it is
 * does the activity request an SMS code through SMSSDK. The SDK's results are forwarded into the
 * shared Handler, which starts a countdown after a code is sent and opens
 * ResettingPasswordActivity once the code the user entered is accepted. The countdown thread and
 * the Handler share mCountDown and the code button's state.
 */
package com.cn.obbevel.registerAndLogin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.utils.SMSLog;

import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.HttpService;
import com.cn.obbevel.model.Result;
import com.google.gson.Gson;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class VerifyActivity extends BaseActivity implements View.OnClickListener{
    private EditText mPhoneEditText;
    private EditText mVerifyCodeEditText;
    private TextView get_verify_code;
    private Button btn_next;

    private Context ctx;

    /**
     * Seconds left before the code can be re-requested. The countdown thread decrements it, and
     * the Handler resets it to 60 when the countdown ends.
     */
    int mCountDown = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        getTitleTextView().setText("手机号验证");
        ctx = this;
        initview();
    }

    private void initview() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//默认隐藏软键盘
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mPhoneEditText = (EditText) findViewById(R.id.verify_et_phone_num);
        mVerifyCodeEditText = (EditText) findViewById(R.id.verify_et_enter_verificode);

        get_verify_code = (TextView) findViewById(R.id.verify_btn_get_verification_code);
        get_verify_code.setOnClickListener(this);

        btn_next = (Button) findViewById(R.id.verify_next);
        btn_next.setOnClickListener(this);


        //初始化短信验证码SDK
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");

        // SDK results are packed into a Message and posted to handler rather than handled here, so
        // that every view update runs on the handler's thread.
        EventHandler eventHandler = new EventHandler(){
            @Override
            public void afterEvent(int event, int result, Object data) {
                // A new Message has what 0, so these results never collide with the -9 and -8
                // countdown messages and fall into the handler's final branch.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };

        SMSSDK.registerEventHandler(eventHandler); //注册短信回调

    }

    /**
     * One dispatcher for two sources: -9 and -8 come from the countdown thread, and everything
     * else is an SMSSDK event carrying event, result and data in arg1, arg2 and obj.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Redraws the button with the current remaining seconds, e.g. "重新发送(42)".
            if(msg.what == -9){
                get_verify_code.setText("重新发送(" + mCountDown + ")");
            }else if(msg.what == -8){
                get_verify_code.setText("获取验证码");
                get_verify_code.setClickable(true);
                mCountDown = 60;
            }else{
                int event = msg.arg1;
                int result = msg.arg2;
                Object data = msg.obj;

                if(result == SMSSDK.RESULT_COMPLETE){
                    //短信验证
                    if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
                        // The verified number is passed on as the "phone" extra, and finish()
                        // removes this screen from the back stack.
                        Intent intent = new Intent(VerifyActivity.this, ResettingPasswordActivity.class);
                        intent.putExtra("phone",mPhoneEditText.getText().toString());
                        startActivity(intent);
                        finish();
                    }else if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
                        // The countdown starts only once the SDK confirms the SMS was sent, not
                        // when the button is tapped.
                        startCountDown();
                        Toast.makeText(getApplicationContext(),"验证码已经发送",Toast.LENGTH_SHORT).show();
                    }else{
                        ((Throwable)data).printStackTrace();
                    }
                }else{
                    try{
                        ((Throwable)data).printStackTrace();
                        Throwable throwable = (Throwable)data;

                        // The failure's message is parsed as JSON, and its "detail" text is shown
                        // if present. A message that is not JSON, or data that is not a Throwable,
                        // lands in the catch and is only logged.
                        JSONObject object = new JSONObject(throwable.getMessage());
                        String des = object.optString("detail");
                        int status = object.optInt("status");

                        if(!TextUtils.isEmpty(des)){
                            Toast.makeText(VerifyActivity.this, des, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }catch (Exception e){
                        SMSLog.getInstance().w(e);
                    }
                }
            }
        }
    };

    /**检测服务器端手机号是否存在
     *
     */
    private void checkPhoneNumber(){
        //获取输入的值
        String phoneNumber = mPhoneEditText.getText().toString().trim();

        showHud();

        // Each check builds a fresh Retrofit instance and service, and the call runs
        // asynchronously while the progress hud is shown.
        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();

        HttpService httpService = retrofit.create(HttpService.class);

        Call<Result> call = httpService.checkPhoneIsExist(phoneNumber);

        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                hideHud();

                Gson gson = new Gson();

                Result result = response.body();
                // A missing body, such as from an error status, shows the HTTP code instead of
                // reading the head.
                if (result == null) {
                    Toast.makeText(VerifyActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Boolean isSuccess = result.getHead().getSuccess();

                // A successful head means the number is not registered, so the next button is
                // disabled. Otherwise the button is enabled and an SMS code is requested right
                // away.
                if(isSuccess == true){
                    Toast.makeText(VerifyActivity.this, "该手机号还未注册", Toast.LENGTH_SHORT).show();
                    btn_next.setClickable(false);
                } else {
                    btn_next.setClickable(true);
                    getVerifyCode();
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                hideHud();
                Toast.makeText(VerifyActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**发送短信到手机获取验证码
     *
     */
    public void getVerifyCode(){
        String strPhone = mPhoneEditText.getText().toString();

        SMSSDK.getVerificationCode("86", strPhone);
    }

    /**倒计时
     *
     */
    private void startCountDown(){
        // The button is disabled for the whole countdown, so a second thread cannot be started
        // until -8 re-enables it.
        get_verify_code.setClickable(false);
        get_verify_code.setText("重新发送(" + mCountDown + ")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starting from 60, this sends 60 update messages spaced one second apart, showing
                // 60 down to 1. When the counter reaches 0, the loop exits and -8 is sent.
                while (mCountDown > 0){
                    handler.sendEmptyMessage(-9);
                    if(mCountDown <= 0){
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mCountDown --;
                }
                handler.sendEmptyMessage(-8);
            }
        }).start();
    }

    /**匹配手机号是否有效
     *
     * @param mobileNums 输入的手机号
     * @return 手机号格式是否合法
     */
    public static boolean isMobileNO(String mobileNums) {
        //利用正则去检查手机号是否合法
        String telRegex = "^1[3578]\\d{9}";// 以1开头，之后为3、5、7、8中的一位，最后为9位数字
        // matches() requires the whole string to fit, so "13812345678" passes, while "12345678901"
        // (second digit 2) and any number not exactly 11 digits long fail.
        return mobileNums.matches(telRegex);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.verify_btn_get_verification_code: //获取验证码
                // The trimmed text is checked for emptiness first, then for format. Only a
                // well-formed number triggers the server lookup, which in turn triggers the SMS
                // request.
                String strPhone = mPhoneEditText.getText().toString().trim();
                if(TextUtils.isEmpty(strPhone)){
                    Toast.makeText(this,"手机号码或验证码不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    boolean isLegal = isMobileNO(strPhone);
                    if (isLegal == true) {
                        //验证手机号是否存在网络
                        checkPhoneNumber();
                    } else {
                        Toast.makeText(this, "无效的手机号", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.verify_next:
                next();//下一步操作
                break;
        }
    }

    private void next() {
        String strPhone = mPhoneEditText.getText().toString();
        String strVerifyCode = mVerifyCodeEditText.getText().toString();
        // Only the phone number is trimmed for this check, and the untrimmed strings are what get
        // submitted. The outcome arrives later as an EVENT_SUBMIT_VERIFICATION_CODE result in the
        // handler.
        if(TextUtils.isEmpty(strPhone.trim()) || TextUtils.isEmpty(strVerifyCode)){
            Toast.makeText(this,"手机号和验证码不能为空",Toast.LENGTH_SHORT).show();
        }else{
            SMSSDK.submitVerificationCode("86", strPhone, strVerifyCode);
        }
    }

    @Override
    protected void onDestroy() {
        //解除事件监听
        SMSSDK.unregisterAllEventHandler();
        // The SDK handlers are released before the activity is torn down, so later SDK results are
        // not posted to this destroyed screen.
        super.onDestroy();
    }

}
