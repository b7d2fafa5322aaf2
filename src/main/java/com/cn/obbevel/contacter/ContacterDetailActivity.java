/*
 * Edits or deletes one saved contacter passed in by the caller. initView fills the name, card
 * number and type label from the "contacter" extra, using PassengerType to turn the stored type
 * into its desc text. The type popup sets both the label and mTypeFlag; saving sends editContacter
 * with the contacter's id and mTypeFlag, and the delete menu action sends deleteContacter with the
 * same id. Each request shows the progress overlay, hides it in its callback, and finishes on
 * success.
 */
package com.cn.obbevel.contacter;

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
import com.cn.obbevel.enumxx.PassengerType;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.HttpService;
import com.cn.obbevel.model.Contacter;
import com.cn.obbevel.model.Result;
import com.cn.obbevel.util.RegularCheckUtil;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ContacterDetailActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_conservation;
    private EditText mNameEditText;
    private EditText mCardNoEditText;
    private EditText mTypeEditText;

    /**
     * The contacter being edited, taken from the intent; its id keys both the edit and the delete
     * requests.
     */
    private Contacter mContacter;
    /**
     * Type code sent by the edit request: the stored type until a popup row, "0" for tv_adult
     * through "3" for tv_soldier, is tapped.
     */
    private String mTypeFlag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_linkman);
        getTitleTextView().setText("修改联系人");
        // Adds a menu action with a delete icon and no title, paired with the onMenu1Click
        // override below.
        showMenu1("", R.mipmap.ic_menu_delete);

        initView();
    }

    private void initView() {
        // The caller must put a Contacter under "contacter"; it is used right away, so without it
        // the setText below fails.
        mContacter = (Contacter) getIntent().getSerializableExtra("contacter");

        mNameEditText = (EditText)findViewById(R.id.name_of_linkman);
        mNameEditText.setText(mContacter.getName());

        mCardNoEditText = (EditText)findViewById(R.id.idcard_numbers_of_linkman);
        mCardNoEditText.setText(mContacter.getCardNo());

        // The stored type is shown as its desc and kept in mTypeFlag, so a save without the popup
        // sends it unchanged.
        PassengerType passengerType = PassengerType.getPassengerType(mContacter.getType());
        mTypeFlag = String.valueOf(mContacter.getType());
        mTypeEditText = (EditText)findViewById(R.id.type_of_linkman);
        mTypeEditText.setText(passengerType.desc);
        mTypeEditText.setOnClickListener(this);

        btn_conservation = (Button) findViewById(R.id.edit_conservation);
        btn_conservation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the type field and the save button have cases here.
        switch (v.getId()) {
            // 类型
            case R.id.type_of_linkman:
                showPop();
                break;

            case R.id.edit_conservation:
                edit_conservation();
                break;
        }
    }

    /**
     * Same popup as the add screen: a new one per call, with the window dimmed to half opacity
     * until it is dismissed, and each row setting the label and the code.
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
        popupWindow.setOutsideTouchable(true);
        View parent = LayoutInflater.from(this).inflate(R.layout.activity_add_new_passengers, null);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        //设置popupwindow隐藏时activity背景变亮
        final WindowManager.LayoutParams params = getWindow().getAttributes();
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
                // The label gets the row's text and mTypeFlag gets its code, which is what the
                // edit request sends.
                mTypeEditText.setText(tv_adult.getText().toString());
                mTypeFlag = "0";
                popupWindow.dismiss();
            }
        });
        tv_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTypeEditText.setText(tv_child.getText().toString());
                mTypeFlag = "1";
                popupWindow.dismiss();
            }
        });
        tv_student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTypeEditText.setText(tv_student.getText().toString());
                mTypeFlag = "2";
                popupWindow.dismiss();
            }
        });
        tv_soldier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTypeEditText.setText(tv_soldier.getText().toString());
                mTypeFlag = "3";
                popupWindow.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    private void edit_conservation() {
        String strName = mNameEditText.getText().toString().trim();
        String strCardNo = mCardNoEditText.getText().toString().trim();
        // The type check reads the label, which initView prefilled, while the value sent is
        // mTypeFlag.
        String strType = mTypeEditText.getText().toString().trim();

        if (strName.equals("") || strCardNo.equals("") || strType.equals("")) {
            Toast.makeText(this, "姓名、身份证号和人员类型不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Card format is checked after the empty check; a failure shows a toast and sends no
        // request.
        if (!RegularCheckUtil.checkCardNo(strCardNo)) {
            Toast.makeText(this, "请填写有效的证件号码", Toast.LENGTH_SHORT).show();
            return;
        }

        showHud();

        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();

        HttpService httpService = retrofit.create(HttpService.class);

        // The record is chosen by the id of the passed contacter; name and card number are sent
        // trimmed.
        Call<Result> call = httpService.editContacter(mContacter.getId(), strName, strCardNo, mTypeFlag);
        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                hideHud();

                Gson gson = new Gson();
                Result result = response.body();
                if (result == null) {
                    Toast.makeText(ContacterDetailActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Boolean isSuccess = result.getHead().getSuccess();
                if (isSuccess) {
                    Toast.makeText(ContacterDetailActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Unlike the add screen, a failed head shows a fixed message instead of the
                    // server's text, and the screen stays open.
                    Toast.makeText(ContacterDetailActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                hideHud();

                // A failed call shows the throwable's localized message.
                Toast.makeText(ContacterDetailActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onMenu1Click() {
        super.onMenu1Click();

        delete_linkman();
    }

    /**
     * Sends only the contacter's id; on success the screen finishes, otherwise a fixed failure
     * toast is shown and the screen stays open.
     */
    private void delete_linkman() {
        showHud();

        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();

        HttpService httpService = retrofit.create(HttpService.class);

        Call<Result> call = httpService.deleteContacter(mContacter.getId());
        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                hideHud();

                Gson gson = new Gson();
                Result result = response.body();
                if (result == null) {
                    Toast.makeText(ContacterDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Boolean isSuccess = result.getHead().getSuccess();
                if (isSuccess) {
                    Toast.makeText(ContacterDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(ContacterDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                hideHud();

                Toast.makeText(ContacterDetailActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
