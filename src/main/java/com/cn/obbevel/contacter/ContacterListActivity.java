/*
 * Shows the signed-in user's saved contacts in a list and lets the user open one or add a new one.
 * Each time the screen resumes, getContacter requests the common contacts for
 * GlobalVariable.getUserID() through Retrofit. It converts the response data into a Contacter list
 * with Gson and builds a fresh LinkmanAdapter over it. Tapping a row sends that row's Contacter to
 * ContacterDetailActivity, and the first title-bar menu opens AddNewPassengersActivity. The row
 * click reads mContacterList by position, so that list must be the one the current adapter shows.
 */
package com.cn.obbevel.contacter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cn.obbevel.R;
import com.cn.obbevel.adapter.LinkmanAdapter;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.global.GlobalVariable;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.HttpService;
import com.cn.obbevel.model.Contacter;
import com.cn.obbevel.model.ListResult;
import com.cn.obbevel.view.PassengerListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 联系人
 */
public class ContacterListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private PassengerListView mPassengerListView;
    private LinkmanAdapter mAdapter;
    /**
     * Replaced by a newly parsed list on each successful load rather than refilled, so any
     * reference taken before a load points at the old list.
     */
    private ArrayList<Contacter> mContacterList = new ArrayList();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkman);
        getTitleTextView().setText("联系人");
        // Adds a title-bar menu entry with an add icon and no text; tapping it arrives at
        // onMenu1Click.
        showMenu1("", R.mipmap.ic_menu_add);
        initView();
    }

    private void initView() {
        mPassengerListView = (PassengerListView) findViewById(R.id.list_linkman);
        // 点击联系人进入详情
        mPassengerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ContacterListActivity.this, ContacterDetailActivity.class);
                // The list position maps straight to mContacterList; the Contacter, being
                // Serializable, travels as an intent extra under the key contacter.
                intent.putExtra("contacter", mContacterList.get(position));

                startActivity(intent);
            }
        });
    }

    private void getContacter() {
        // Emptied before the request starts, and the adapter built over it told so; onResponse
        // later swaps in a new list rather than adding to this one.
        mContacterList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        SharedPreferences userInfo = getSharedPreferences("data", MODE_PRIVATE);
        userInfo.getString("id", "");
        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();
        HttpService httpService = retrofit.create(HttpService.class);
        Call<ListResult<Contacter>> call = httpService.getCommonContacts(GlobalVariable.getUserID());
        // The progress HUD shown here is hidden on both the success and the failure path.
        showHud();
        call.enqueue(new Callback<ListResult<Contacter>>() {

            @Override
            public void onResponse(Call<ListResult<Contacter>> call, Response<ListResult<Contacter>> response) {
                hideHud();
                ListResult<Contacter> result = response.body();
                if (result == null || result.getBody() == null || result.getBody().getData() == null) {
                    Toast.makeText(ContacterListActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }

                Gson gson = new Gson();
                // The data payload is written back to JSON and parsed again with an explicit
                // List<Contacter> type token, so the list elements are built as Contacter objects
                // from the token's type.
                String strbody = gson.toJson(result.getBody().getData());

                Log.d("乘车人员", strbody);

                Type type = new TypeToken<List<Contacter>>() {
                }.getType();
                mContacterList = gson.fromJson(strbody, type);

                // A new adapter is built on every load because mContacterList now refers to the
                // freshly parsed list.
                mAdapter = new LinkmanAdapter(ContacterListActivity.this, mContacterList);
                mPassengerListView.setAdapter(mAdapter);

                mAdapter.notifyDataSetChanged();

                // An empty result switches the screen to its empty-state view through
                // initEmptyView.
                if (mContacterList.size() == 0) {
                    initEmptyView(R.id.passengers_list);
                }
            }

            @Override
            public void onFailure(Call<ListResult<Contacter>> call, Throwable t) {
                hideHud();
                Toast.makeText(ContacterListActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private void add_linkman() {
        Intent in = new Intent(this, AddNewPassengersActivity.class);
        startActivity(in);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means a contact added in AddNewPassengersActivity shows up
        // when the user comes back.
        getContacter();
    }

    @Override
    public void onMenu1Click() {
        super.onMenu1Click();
        add_linkman();
    }
}
