/*
 * Shows the current user's coupons (privileges) in a vertical list. onCreate builds the list and
 * adapter over the shared mPrivilegeList, then getPrivileges requests the user's privileges
 * asynchronously. The response is reordered so still-usable privileges come before used or expired
 * ones, and the adapter is refreshed. Validity comes from a start date, a day count and a status
 * code. isPrivilegeValid applies that rule for the ordering, and CustomViewHolder.bindData repeats
 * the same calculation to pick each row's artwork and record a status on the item.
 */
package com.cn.obbevel.personal.privilege;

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

public class PrivilegeListActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private CustomAdapter mAdapter;

    /**
     * Backing list for the adapter; it is filled only in the response callback, so the list shows
     * nothing until the request returns.
     */
    private List<Privilege> mPrivilegeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privilege_list);
        getTitleTextView().setText("优惠券");

        // initData must run first, because getPrivileges clears mPrivilegeList and its callback
        // notifies mAdapter, and both are created there.
        initData();

        getPrivileges();
    }

    private void initData() {

        mPrivilegeList = new ArrayList<Privilege>();

        mRecyclerView = (RecyclerView)findViewById(R.id.privilege_recyclerView);
        mRecyclerView.setBackgroundColor(getResources().getColor(R.color.privilegeBgColor));
        mAdapter = new CustomAdapter();
        // The adapter reads mPrivilegeList directly, so any later change to the list only shows up
        // after a notify call.
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void getPrivileges() {
        // Clearing first keeps a repeated call from appending a second copy of the results.
        mPrivilegeList.clear();
        // The progress indicator is hidden on every path that ends the request: the response
        // callback and onFailure.
        showHud();
        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();
        HttpService service = retrofit.create(HttpService.class);
        Call<ListResultII<Privilege>> call = service.getPrivileges(GlobalVariable.getUserID());
        // enqueue runs the request off the main thread; Retrofit on Android delivers these
        // callbacks on the main thread, so they can touch views directly.
        call.enqueue(new Callback<ListResultII<Privilege>>() {
            @Override
            public void onResponse(Call<ListResultII<Privilege>> call, Response<ListResultII<Privilege>> response) {
                hideHud();
                ListResultII<Privilege> result = response.body();
                // A null body means no successful parsed body came back (for example a non-2xx
                // code), so the HTTP code is shown and the list stays empty.
                if (result == null) {
                    Toast.makeText(PrivilegeListActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.getHead().getSuccess()) {

                    // valid privileges first, used or expired ones after them
                    List<Privilege> tempList = result.getData();
                    // The split pass keeps server order within each group: [expired A, valid B,
                    // used C, valid D] becomes [B, D, A, C].
                    List<Privilege> invalidList = new ArrayList();
                    for (Privilege privilege : tempList) {
                        if (isPrivilegeValid(privilege)) {
                            mPrivilegeList.add(privilege);
                        } else {
                            invalidList.add(privilege);
                        }
                    }
                    mPrivilegeList.addAll(invalidList);

                    /*
                    * 刷新列表
                    * */
                    mAdapter.notifyDataSetChanged();

                    // Reached only when the server reports success but returns no privileges.
                    if (mPrivilegeList.size() == 0) {
                        /*
                        * 设置列表无数据时要显示的view
                        * */
                        initEmptyView(R.id.coupon_recyclerView);
                    }
                } else {
                    // The server reported failure, so the message from the response head is shown
                    // and the list is left empty.
                    Toast.makeText(PrivilegeListActivity.this, result.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ListResultII<Privilege>> call, Throwable t) {
                hideHud();
                // Network and conversion errors arrive here instead of in onResponse.
                Toast.makeText(PrivilegeListActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only when the status is 0 and the end moment has not passed. The start date is
     * parsed as local midnight and getValidDays days are added: 30 valid days give an end at
     * midnight thirty days after the start day. The comparison is strictly less-than, so a
     * privilege still counts as valid at that exact instant.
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
        // Calendar.add rolls over month and year boundaries, so the day count may cross month
        // ends.
        c.add(Calendar.DATE, privilege.getValidDays());
        Date endDate = c.getTime();

        Date currentDate = Calendar.getInstance().getTime();

        // Any non-zero status counts as invalid, whatever the dates.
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
     * Binds one privilege_recycler_item row to each entry of the activity's mPrivilegeList, by
     * position.
     */
    private class CustomAdapter extends RecyclerView.Adapter<CustomViewHolder> {

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(PrivilegeListActivity.this);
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
     * Looks up the row's views once, so each bind only sets images and text.
     */
    private class CustomViewHolder extends RecyclerView.ViewHolder {

        private ImageView mLogoImgView;
        private ImageView mStatusImgView;
        private ImageView mBgImgView;
        private TextView mDiscountTV;
        private TextView mDescTV;
        private TextView mTimeTV;

        public CustomViewHolder(View itemView) {
            super(itemView);

            mLogoImgView = (ImageView)itemView.findViewById(R.id.privilege_recycler_item_logo_imageView);
            mStatusImgView = (ImageView)itemView.findViewById(R.id.privilege_recycler_item_status_imageView);
            mBgImgView = (ImageView)itemView.findViewById(R.id.privilege_recycler_item_bg_imageView);

            mDiscountTV = (TextView)itemView.findViewById(R.id.privilege_recycler_item_discount_textView);
            mDescTV = (TextView)itemView.findViewById(R.id.privilege_recycler_item_desc_textView);
            mTimeTV = (TextView)itemView.findViewById(R.id.privilege_recycler_item_time_textView);

        }

        public void bindData(final Privilege privilege) {

            // Converts the discount ratio into the tenths shown before 折, truncating to one
            // decimal: 0.75 becomes 7.5, and any digits after the first decimal are dropped rather
            // than rounded.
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
            // Uses the same end-date calculation as isPrivilegeValid, so a row's artwork agrees
            // with the ordering done in getPrivileges.
            c.setTime(date);
            c.add(Calendar.DATE, privilege.getValidDays());
            Date endDate = c.getTime();

            // The end is formatted with the same yyyy-MM-dd pattern, so the row reads start--end.
            String dateStr = sdf.format(endDate);

            mTimeTV.setText("使用时间：" + privilege.getStartDate() + "--" + dateStr);

            Date currentDate = Calendar.getInstance().getTime();

            // There are three outcomes. Status 0 with the end passed is marked expired, status 0
            // within the period is unused, and any other status is used. Each bind writes this
            // status into the list item itself.
            if (privilege.getStatus() == 0) {
                if (endDate.getTime() < currentDate.getTime()) {
                    privilege.setPrivilegeStatus(PrivilegeStatus.PRIVILEGE_STATUS_EXPIRE);

                    mBgImgView.setImageResource(R.mipmap.ticket_use_background);
                    mLogoImgView.setImageResource(R.mipmap.ticket_use_logo);
                    mStatusImgView.setImageResource(R.mipmap.privilege_status_invalid);
                    // Every branch sets the status image's visibility explicitly, because a
                    // recycled row keeps whatever the previous item set.
                    mStatusImgView.setVisibility(View.VISIBLE);
                } else {
                    privilege.setPrivilegeStatus(PrivilegeStatus.PRIVILEGE_STATUS_UNUSE);

                    mBgImgView.setImageResource(R.mipmap.ticket_unuse_background);
                    mLogoImgView.setImageResource(R.mipmap.ticket_unuse_logo);
                    mStatusImgView.setVisibility(View.INVISIBLE);
                }
            } else {
                privilege.setPrivilegeStatus(PrivilegeStatus.PRIVILEGE_STATUS_USE);

                mBgImgView.setImageResource(R.mipmap.ticket_use_background);
                mLogoImgView.setImageResource(R.mipmap.ticket_use_logo);
                mStatusImgView.setImageResource(R.mipmap.privilege_status_use);
                mStatusImgView.setVisibility(View.VISIBLE);
            }
        }
    }
}
