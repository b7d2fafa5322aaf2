/*
 * Lets the user pick which saved contacts ride on an order, set each one's passenger type, and
 * return the picks to the calling screen. Picks made earlier arrive as a Serializable list in the
 * data extra. Every resume reloads the user's common contacts over Retrofit and copies the choose,
 * type and insurance flags from those earlier picks, or from the rows as they stood before the
 * reload, onto loaded contacts with matching ids. The
 * adapter reports type taps through onClickType, which records the row in mPosition before a
 * bottom popup writes the chosen type to that row. Pressing sure collects the contacts whose
 * choose flag is set and returns them with RESULT_OK under the key contacter.
 */
package com.cn.obbevel.contacter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obbevel.R;
import com.cn.obbevel.adapter.SelectPassengersAdapter;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.callback.OnCustomViewClickListener;
import com.cn.obbevel.callback.OnSelectPassengerTypeListener;
import com.cn.obbevel.global.GlobalVariable;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.HttpService;
import com.cn.obbevel.model.Contacter;
import com.cn.obbevel.model.ListResult;
import com.cn.obbevel.order.ConfirmOrderActivity;
import com.cn.obbevel.view.SelectPassengersListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 选择乘车人
 */
public class PassengerListActivity extends BaseActivity implements OnSelectPassengerTypeListener, View.OnClickListener, AdapterView.OnItemClickListener, OnCustomViewClickListener {
    private SelectPassengersListView mSelectPassengersListView;
    private LinearLayout mAddPassengersLinearLayout;
    private RelativeLayout mRelativeLayout;
    private ScrollView mScrollView;
    private SelectPassengersAdapter mAdapter;
    private ArrayList<Contacter> mContacterList = new ArrayList();
    /**
     * Selection handed in by the caller, then the rows as they were before a reload; it only
     * supplies choose, type and insurance state to freshly loaded contacts, matched by id.
     */
    private ArrayList<Contacter> mPreChooseContacterList = new ArrayList();

    private Boolean mStateBoolean;
    private Button btn_sure;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_passengers);

        getTitleTextView().setText("选择乘车人");

        // The cast requires the caller to have put an ArrayList of Contacter under the key data.
        mPreChooseContacterList = (ArrayList<Contacter>) getIntent().getSerializableExtra("data");

        initView();
    }

    private void initView() {
        mAddPassengersLinearLayout = (LinearLayout) findViewById(R.id.add_new_passengers);
        mAddPassengersLinearLayout.setOnClickListener(this);
        btn_sure = (Button) findViewById(R.id.sure);
        btn_sure.setOnClickListener(this);
        mSelectPassengersListView = (SelectPassengersListView) findViewById(R.id.list_select_pessengers);
        // The adapter starts on the empty list; getPassengers later hands it the parsed list
        // through setDataSourceList.
        mAdapter = new SelectPassengersAdapter(this, mContacterList);
        mSelectPassengersListView.setAdapter(mAdapter);
        // This activity receives both the insurance-link click, as onClick(), and the type-row
        // click, as onClickType, from the adapter.
        mAdapter.setOnCustomViewClickListener(this);
        mAdapter.setOnSelectPassengerTypeListener(this);

        // Multiple-choice mode lets several passengers be ticked at once.
        mSelectPassengersListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mSelectPassengersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping anywhere on a row flips the checkbox kept in that row's ViewHolder tag
                // and records the new checked state in the adapter's isSelected map at that
                // position.
                SelectPassengersAdapter.ViewHolder holder = (SelectPassengersAdapter.ViewHolder) view.getTag();
                holder.mCheckbox.toggle();
                mStateBoolean = SelectPassengersAdapter.isSelected.put(i, holder.mCheckbox.isChecked());
            }
        });
        mSelectPassengersListView.setAdapter(mAdapter);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.child_layout);

        getPassengers();
    }

    private void getPassengers() {
        // A reload keeps the picks and types made on this screen, which are reapplied below.
        if (mContacterList.size() > 0) {
            mPreChooseContacterList = new ArrayList<>(mContacterList);
        }
        mContacterList.clear();
        mAdapter.notifyDataSetChanged();
        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();
        HttpService httpService = retrofit.create(HttpService.class);
        Call<ListResult<Contacter>> call = httpService.getCommonContacts(GlobalVariable.getUserID());
        // The HUD is hidden in both onResponse and onFailure, so it never stays up after the call
        // ends.
        showHud();
        call.enqueue(new Callback<ListResult<Contacter>>() {

            @Override
            public void onResponse(Call<ListResult<Contacter>> call, Response<ListResult<Contacter>> response) {
                hideHud();  //隐藏进度条
                ListResult<Contacter> result = response.body();
                if (result == null || result.getBody() == null || result.getBody().getData() == null) {
                    Toast.makeText(PassengerListActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }

                Gson gson = new Gson();
                // Same JSON round trip as the contact list screen: the data payload is written
                // back to JSON and parsed with a List<Contacter> type token.
                String strbody = gson.toJson(result.getBody().getData());

                Log.d("乘车人员", strbody);


                Type listtype = new TypeToken<List<Contacter>>() {
                }.getType();//此步得到所期望的集合类型
                mContacterList = gson.fromJson(strbody, listtype);

                // Every loaded contact is compared with every earlier pick; a contact with no
                // matching id keeps the values the server sent. Example: contacts A and B load,
                // and the caller passed one pick whose id equals B's with choose true and type 2,
                // so only B gets choose true, type 2 and that pick's insurance flag.
                if (mPreChooseContacterList.size() > 0) {
                    for (Contacter contacter : mContacterList) {
                        for (int i = 0; i < mPreChooseContacterList.size(); i++) {
                            Contacter tempContacter = mPreChooseContacterList.get(i);
                            if (contacter.getId().equals(tempContacter.getId())) {
                                contacter.setChoose(tempContacter.getChoose());
                                contacter.setType(tempContacter.getType());
                                contacter.setPayInsurance(tempContacter.getPayInsurance());
                            }
                        }
                    }
                }

                // The adapter must be given the new list, because mContacterList now points to a
                // different object than the one the adapter was built with.
                mAdapter.setDataSourceList(mContacterList);
                mAdapter.notifyDataSetChanged();

                // An empty list shows the child_layout placeholder and hides the scroll view; a
                // non-empty list does the reverse.
                if (mContacterList.size() == 0) {
                    mRelativeLayout.setVisibility(View.VISIBLE);
                    mScrollView.setVisibility(View.GONE);
                } else {
                    mRelativeLayout.setVisibility(View.GONE);
                    mScrollView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ListResult<Contacter>> call, Throwable t) {
                hideHud();
                Toast.makeText(PassengerListActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 展示乘车人类型选择窗口
     *
     * @param type
     */
    private void showPassengerType(int type) {
        // A new popup with four type options is built on every call; the row it edits comes from
        // mPosition, which onClickType sets just before calling.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_linkman_type, null);

        final TextView tv_adult = (TextView) view.findViewById(R.id.tv_adult);
        final TextView tv_child = (TextView) view.findViewById(R.id.tv_child);
        final TextView tv_student = (TextView) view.findViewById(R.id.tv_student);
        final TextView tv_soldier = (TextView) view.findViewById(R.id.tv_soldier);

        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击外部消失
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that a tap outside the
        // popup closes it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        View parent = LayoutInflater.from(PassengerListActivity.this).inflate(R.layout.activity_add_new_passengers, null);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        //设置背景半透明
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        //0.0-1.0
        params.alpha = 0.5f;
        // Dims the whole activity window to half opacity while the popup is open; the dismiss
        // listener sets it back.
        getWindow().setAttributes(params);
        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restoring alpha here covers every way the popup closes: a type pick, cancel, or
                // a tap outside.
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });

        tv_adult.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The codes set by the four options are 0 for adult, 1 for child, 2 for student
                // and 3 for soldier, following the view each handler is attached to. mPosition is
                // read when the option is tapped.
                mContacterList.get(mPosition).setType(0);
                // Redraws the rows so the new type shows at once.
                mAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });

        tv_child.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mContacterList.get(mPosition).setType(1);
                mAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });

        tv_student.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Student option: sets type code 2 on the row in mPosition.
                mContacterList.get(mPosition).setType(2);
                mAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });

        tv_soldier.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Soldier option: sets type code 3 on the row in mPosition.
                mContacterList.get(mPosition).setType(3);
                mAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });

        /**
         * 取消
         */
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_new_passengers:
                // The new contact appears when this screen resumes and reloads.
                Intent in = new Intent(this, AddNewPassengersActivity.class);
                startActivity(in);
                break;

            case R.id.sure:
                Intent intent = new Intent(this, ConfirmOrderActivity.class);

                // Only contacts whose choose flag is true are returned; if none are chosen, the
                // caller gets an empty list.
                List<Contacter> contacterList = new ArrayList<>();
                for (int i = 0; i<mContacterList.size(); i++){
                    Contacter contacter = mContacterList.get(i);
                    if (contacter.getChoose()){
                        contacterList.add(contacter);
                    }
                }

                // The intent only carries the result back through setResult; nothing calls
                // startActivity with it, so ConfirmOrderActivity is never started from here.
                intent.putExtra("contacter", (Serializable) contacterList);

                setResult(RESULT_OK, intent);
                finish();

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume rebuilds the list from the server and applies the picks in
        // mPreChooseContacterList: the caller's, or the ones made here before the reload.
        getPassengers();
    }

    @Override
    public void onClick() {
        // Reached from the adapter's custom-view click; opens the insurance description page.
        Intent intent = new Intent(this, InsuranceDescActivity.class);
        startActivity(intent);
    }

    /**
     * Row index of the passenger whose type popup is open; the option handlers read it when
     * tapped, not when the popup is built.
     */
    private int mPosition;

    @Override
    public void onClickType(int position) {
        Contacter contacter = mContacterList.get(position);
        // Stored before the popup opens so the option handlers know which contact to update.
        mPosition = position;
        showPassengerType(contacter.getType());
    }
}
