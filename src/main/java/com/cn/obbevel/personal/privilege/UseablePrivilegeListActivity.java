/*
 * Lets the user pick at most one still-usable privilege and returns it to the calling screen. The
 * caller passes the currently chosen id as "id" and the ids to leave out as "ids". getPrivileges
 * fetches the user's privileges, keeps the valid ones that are not excluded, and pre-marks the one
 * matching "id". Tapping a row's radio image toggles the choose flag on the shared list items. The
 * confirm menu action returns the first chosen privilege as the "data" result extra.
 */
package com.cn.obbevel.personal.privilege;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obbevel.R;
import com.cn.obbevel.annotation.PrivilegeStatus;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.global.GlobalVariable;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.HttpService;
import com.cn.obbevel.model.ListResultII;
import com.cn.obbevel.model.Privilege;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UseablePrivilegeListActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private CustomAdapter mAdapter;

    private List<Privilege> mPrivilegeList;
    /**
     * Ids to leave out of the list; initData replaces this default with the "ids" extra.
     */
    private List<String> mPrivilegeIDList = new ArrayList<>();

    /**
     * Id of the privilege to show as already chosen when the list loads, read from the "id" extra.
     */
    private String mSinglePrivilegeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useable_privilege_list);
        getTitleTextView().setText("优惠券");
        // Confirm button in the title bar; a tap on it arrives in onMenu1Click.
        showMenu1("确认", 0);

        // initData reads the intent extras that the response filter in getPrivileges relies on, so
        // it must run first.
        initData();
        getPrivileges();
    }

    private void initData() {

        Intent intent = getIntent();

        mSinglePrivilegeID = intent.getStringExtra("id");
        // The extra is cast as a raw list; its entries are compared with getId() in the response
        // filter.
        mPrivilegeIDList = (ArrayList)intent.getSerializableExtra("ids");

        mPrivilegeList = new ArrayList<Privilege>();

        mRecyclerView = (RecyclerView)findViewById(R.id.useablePrivilegeList_recyclerView);
        mRecyclerView.setBackgroundColor(getResources().getColor(R.color.privilegeBgColor));
        mAdapter = new CustomAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void getPrivileges() {
        showHud();
        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();
        HttpService service = retrofit.create(HttpService.class);
        Call<ListResultII<Privilege>> call = service.getPrivileges(GlobalVariable.getUserID());
        call.enqueue(new Callback<ListResultII<Privilege>>() {
            @Override
            public void onResponse(Call<ListResultII<Privilege>> call, Response<ListResultII<Privilege>> response) {
                hideHud();
                ListResultII<Privilege> result = response.body();
                // A null body means no successful parsed body came back, so the HTTP code is shown
                // and nothing is listed.
                if (result == null) {
                    Toast.makeText(UseablePrivilegeListActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.getHead().getSuccess()) {
                    // only valid privileges that are not already taken by other ids
                    List<Privilege> list = result.getData();
                    for (Privilege privilege : list) {
                        // A privilege is listed only if it is valid by status and date and its id
                        // is not excluded: with ids [2] and valid privileges 1, 2 and 3, the list
                        // shows 1 and 3.
                        if (isPrivilegeValid(privilege) && !mPrivilegeIDList.contains(privilege.getId())) {
                            // Pre-selects the entry matching the incoming id, so the current
                            // choice already shows as selected.
                            if (mSinglePrivilegeID.equals(privilege.getId())) {
                                privilege.setChoose(true);
                            }
                            mPrivilegeList.add(privilege);
                        }
                    }
                    // Invalid and excluded privileges are dropped here rather than placed at the
                    // end of the list.
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(UseablePrivilegeListActivity.this, result.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ListResultII<Privilege>> call, Throwable t) {
                hideHud();
                Toast.makeText(UseablePrivilegeListActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only for status 0 when the end moment, start-day midnight plus getValidDays
     * days, has not passed yet; an equal time still counts as valid.
     */
    private Boolean isPrivilegeValid(Privilege privilege) {

        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        Calendar c = Calendar.getInstance();
        try {
            date = sdf.parse(privilege.getStartDate());
        } catch (ParseException e) {

        }
        c.setTime(date);
        c.add(Calendar.DATE, privilege.getValidDays());
        Date endDate = c.getTime();

        Date currentDate = Calendar.getInstance().getTime();

        if (privilege.getStatus() == 0) {
            if (endDate.getTime() < currentDate.getTime()) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Picks the first privilege whose choose flag is set; if none is set, a new empty Privilege is
     * sent. Either way the caller gets a "data" extra with RESULT_OK. Reusing getIntent() returns
     * the original extras along with it.
     */
    @Override
    public void onMenu1Click() {
        super.onMenu1Click();
        Privilege privilege = new Privilege();
        for (Privilege p : mPrivilegeList) {
            if (p.getChoose() == true) {
                privilege = p;
                break;
            }
        }

        Intent intent = getIntent();
        intent.putExtra("data", privilege);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Binds one privilege_recycler_item row to each entry of mPrivilegeList, by position.
     */
    private class CustomAdapter extends RecyclerView.Adapter<CustomViewHolder> {

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(UseablePrivilegeListActivity.this);
            View view = inflater.inflate(R.layout.privilege_recycler_item, parent, false);
            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, int position) {
            holder.bindData(mPrivilegeList.get(position));
        }

        @Override
        public int getItemCount() {
            return mPrivilegeList.size();
        }
    }

    /**
     * The click listener is attached once in the constructor and reads mPrivilege at click time,
     * so it acts on whichever item the row currently shows after recycling.
     */
    private class CustomViewHolder extends RecyclerView.ViewHolder {

        private ImageView mLogoImgView;
        private ImageView mStatusImgView;
        private ImageView mBgImgView;
        private TextView mDiscountTV;
        private TextView mDescTV;
        private TextView mTimeTV;
        private ImageView mRadioImgView;

        /**
         * Set by every bindData call; the radio click toggles this item.
         */
        private Privilege mPrivilege;

        public CustomViewHolder(View itemView) {
            super(itemView);

            mLogoImgView = (ImageView)itemView.findViewById(R.id.privilege_recycler_item_logo_imageView);
            mStatusImgView = (ImageView)itemView.findViewById(R.id.privilege_recycler_item_status_imageView);
            mBgImgView = (ImageView)itemView.findViewById(R.id.privilege_recycler_item_bg_imageView);

            mRadioImgView = (ImageView)itemView.findViewById(R.id.privilege_recycler_item_radio_imageView);

            mDiscountTV = (TextView)itemView.findViewById(R.id.privilege_recycler_item_discount_textView);
            mDescTV = (TextView)itemView.findViewById(R.id.privilege_recycler_item_desc_textView);
            mTimeTV = (TextView)itemView.findViewById(R.id.privilege_recycler_item_time_textView);

            mRadioImgView.setVisibility(View.VISIBLE);
            mRadioImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // single choice: clear every other selection
                    for (Privilege p : mPrivilegeList) {
                        // Items are compared by id, so every other item is cleared while this
                        // row's own flag is kept for the toggle below.
                        if (!(p.getId().equals(mPrivilege.getId()))) {
                            p.setChoose(false);
                        }
                    }

                    // Tapping a chosen row unselects it, so zero selections is possible; tapping
                    // another row moves the selection to it.
                    if (mPrivilege.getChoose()) {
                        mPrivilege.setChoose(false);
                        mRadioImgView.setImageResource(R.mipmap.insurance_normal);
                    } else {
                        mPrivilege.setChoose(true);
                        mRadioImgView.setImageResource(R.mipmap.insurance_select);
                    }
                    // Redraws every row, so a previously selected row switches back to the normal
                    // radio image.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        public void bindData(Privilege privilege) {

            mPrivilege = privilege;

            // Every listed item already passed isPrivilegeValid, so each row is drawn as unused
            // without checking the status again.
            privilege.setPrivilegeStatus(PrivilegeStatus.PRIVILEGE_STATUS_UNUSE);

            mBgImgView.setImageResource(R.mipmap.ticket_unuse_background);
            mLogoImgView.setImageResource(R.mipmap.ticket_unuse_logo);
            mStatusImgView.setVisibility(View.INVISIBLE);

            // Converts the discount ratio into the tenths shown before 折, truncating to one
            // decimal: 0.75 becomes 7.5.
            BigDecimal discount = new BigDecimal(privilege.getDiscount());
            discount = discount.multiply(new BigDecimal("10")).setScale(1, BigDecimal.ROUND_DOWN);
            mDiscountTV.setText(discount.toString() + " 折");

            mDescTV.setText("使用范围：");

            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            Calendar c = Calendar.getInstance();
            try {
                date = sdf.parse(privilege.getStartDate());
            } catch (ParseException e) {

            }
            // Here the end date is computed only to display the period as start--end.
            c.setTime(date);
            c.add(Calendar.DATE, privilege.getValidDays());
            Date endDate = c.getTime();

            String dateStr = sdf.format(endDate);

            mTimeTV.setText("使用时间：" + privilege.getStartDate() + "--" + dateStr);

            // The radio image is set on every bind, so a recycled row does not keep another item's
            // selection.
            if (privilege.getChoose()) {
                mRadioImgView.setImageResource(R.mipmap.insurance_select);
            } else {
                mRadioImgView.setImageResource(R.mipmap.insurance_normal);
            }
        }
    }
}
