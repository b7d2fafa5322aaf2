/*
 * Collects a new contacter's name, card number and passenger type and sends them to the server
 * under the logged-in user. showPop shows a bottom popup whose rows set both the visible type
 * label and the type field, which holds the code that is actually sent. toSave checks the inputs,
 * shows the progress overlay and enqueues addContacter; the callback hides the overlay, and on
 * success stores the chosen type in preferences and finishes, otherwise it shows the server's
 * message.
 */
package com.cn.obbevel.contacter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.global.GlobalVariable;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.HttpService;
import com.cn.obbevel.model.Result;
import com.cn.obbevel.util.RegularCheckUtil;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AddNewPassengersActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_conservation;
    private EditText mNameEditText;
    private EditText mCardNoEditText;
    private TextView mTypeTextView;

    /**
     * Type code sent to the server: "0" for the tv_adult row, "1" tv_child, "2" tv_student, "3"
     * tv_soldier; it stays null until a row is tapped.
     */
    private String type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_passengers);
        getTitleTextView().setText("新增联系人");

        initView();
    }

    private void initView() {
        mNameEditText = (EditText)findViewById(R.id.name_of_passengers);
        // The name and card fields are registered with this listener, but onClick has no case for
        // their ids, so taps on them only do the normal editing.
        mNameEditText.setOnClickListener(this);;
        mCardNoEditText = (EditText)findViewById(R.id.idcard_numbers);
        mCardNoEditText.setOnClickListener(this);;
        mTypeTextView = (TextView) findViewById(R.id.select_linkman_type);
        mTypeTextView.setOnClickListener(this);
        btn_conservation = (Button) findViewById(R.id.conservation);
        btn_conservation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_linkman_type:
                showPop();
                break;
            case R.id.conservation:
                toSave();
                break;
        }
    }

    /**
     * Builds a new popup on each call, so picking again replaces type with the latest row tapped.
     */
    private void showPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_linkman_type, null);

        TextView tv_adult = view.findViewById(R.id.tv_adult);
        TextView tv_child = view.findViewById(R.id.tv_child);
        TextView tv_student = view.findViewById(R.id.tv_student);
        TextView tv_soldier = view.findViewById(R.id.tv_soldier);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);

        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        // With the transparent background set, a tap outside closes the popup, and every way of
        // closing it runs the dismiss listener below.
        popupWindow.setOutsideTouchable(true);
        View parent = LayoutInflater.from(this).inflate(R.layout.activity_add_new_passengers, null);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        //设置popupwindow隐藏时activity背景变亮
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity to half opacity while the popup is up; the same params object is set
        // back to 1 on dismiss, so the screen is undimmed after a row tap, Cancel or an outside
        // tap.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;//LayoutParam = 1f代表背景完全显示.0f代表背景完全透明
                getWindow().setAttributes(params);
            }
        });

        tv_adult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row copies its own label into the on-screen type field and records its code
                // before closing.
                mTypeTextView.setText(tv_adult.getText().toString());
                type = "0";
                popupWindow.dismiss();
            }
        });
        tv_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTypeTextView.setText(tv_child.getText().toString());
                type = "1";
                popupWindow.dismiss();
            }
        });
        tv_student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTypeTextView.setText(tv_student.getText().toString());
                type = "2";
                popupWindow.dismiss();
            }
        });
        tv_soldier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTypeTextView.setText(tv_soldier.getText().toString());
                type = "3";
                popupWindow.dismiss();
            }
        });

        // Cancel closes without touching type or the label.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    private void toSave() {
        // Name and card number are trimmed, so whitespace-only input counts as empty; the type
        // label is read as is.
        String strName = mNameEditText.getText().toString().trim();
        String strCardNo = mCardNoEditText.getText().toString().trim();
        String strType = mTypeTextView.getText().toString();

        if (strName.equals("") || strCardNo.equals("") || strType.equals("")) {
            Toast.makeText(this, "姓名、身份证号和人员类型不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only after the empty check does RegularCheckUtil.checkCardNo judge the card number;
        // either failure shows a toast and sends nothing.
        if (!RegularCheckUtil.checkCardNo(strCardNo)) {
            Toast.makeText(this, "请输入有效的证件号码", Toast.LENGTH_SHORT).show();
            return;
        }

        // The overlay shown here is hidden first thing in both callbacks.
        showHud();

        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();

        HttpService service = retrofit.create(HttpService.class);

        // Sends the code in type, not the label text, together with the id from
        // GlobalVariable.getUserID().
        Call<Result> call = service.addContacter(strName, strCardNo, type, GlobalVariable.getUserID());
        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                hideHud();

                Gson gson = new Gson();
                Result result = response.body();
                if (result == null) {
                    Toast.makeText(AddNewPassengersActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }

                Boolean isSuccess = result.getHead().getSuccess();
                if (isSuccess) {
                    Toast.makeText(AddNewPassengersActivity.this, "新增联系人成功", Toast.LENGTH_SHORT).show();
                    // On success the chosen code is kept under "select_passenger_type" in the
                    // private "data" preferences; apply writes it without blocking this thread,
                    // and finish closes the form.
                    SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                    editor.putString("select_passenger_type", type);
                    editor.apply();
                    finish();
                } else {
                    // A failed head shows the server's own message and keeps the form open for
                    // another try.
                    Toast.makeText(AddNewPassengersActivity.this, result.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                hideHud();

                // Network or conversion failures show the throwable's localized message.
                Toast.makeText(AddNewPassengersActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
