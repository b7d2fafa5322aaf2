/*
 * Builds the account page from the "data" preferences file, fills in the phone number and the
 * cached points, and sends each row tap to its screen. On every resume the number is reread from
 * preferences and a points request is sent. The reply overwrites the cached text only when the
 * server reports success. Logging out marks the global status as logged out and overwrites the
 * stored number. It then calls the listener set through setOnCustomViewClickListener, so a host
 * must register one before the exit button is used.
 */
package com.cn.obbevel.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obbevel.R;
import com.cn.obbevel.annotation.LoginStatus;
import com.cn.obbevel.base.BaseFragment;
import com.cn.obbevel.callback.OnCustomViewClickListener;
import com.cn.obbevel.contacter.ContacterListActivity;
import com.cn.obbevel.global.GlobalVariable;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.HttpService;
import com.cn.obbevel.model.Integration;
import com.cn.obbevel.model.Result;
import com.cn.obbevel.personal.AboutActivity;
import com.cn.obbevel.personal.AlterPasswordActivity;
import com.cn.obbevel.personal.AlterTelephoneNumberActivity;
import com.cn.obbevel.personal.HelpActivity;
import com.cn.obbevel.personal.privilege.PrivilegeListActivity;
import com.cn.obbevel.ui.MyOrderActivity;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The account page. It shows the saved phone number and points, rereads the number and refreshes
 * the points from the server on each resume, and routes each row to its own screen.
 */
public class UserFragment extends BaseFragment implements View.OnClickListener{
    private Button btn_logout;
    private RelativeLayout order,passenger,coupons,select_pwd,help,select_teiephone_number,about_us;
    private TextView musernameTextView;
    private TextView mIntegrationTextView;
    /**
     * Points text saved under the "integration" key. It is shown at creation and stays until a
     * successful reply replaces it.
     */
    private String mIntegertionString;
    /**
     * Supplied by the host. logout calls its onClick, so it must be set before the exit button is
     * pressed or a NullPointerException follows.
     */
    private OnCustomViewClickListener mOnCustomViewClickListener;
    /**
     * The public no-argument constructor lets the framework re-create the fragment after process
     * death or a configuration change.
     */
    public UserFragment(){

    }

    @Override
    public void onResume() {
        super.onResume();
        // A number changed on its own screen shows when the page comes back
        musernameTextView.setText(getActivity().getSharedPreferences("data",getActivity().MODE_PRIVATE).getString("telephone",""));
        // Runs after onCreateView has created the text views that the callback writes to.
        getIntegrations();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_user,null);
        // The same private "data" file is read in onResume and written in logout, so all three
        // share the stored phone number.
        SharedPreferences preferences = getActivity().getSharedPreferences("data",getActivity().MODE_PRIVATE);
        String uname = preferences.getString("telephone","");
        // An empty string is shown when no points have been cached.
        mIntegertionString = preferences.getString("integration","");
        musernameTextView = (TextView) view.findViewById(R.id.username);
        musernameTextView.setText(uname);
        mIntegrationTextView = (TextView) view.findViewById(R.id.integration_details);
        mIntegrationTextView.setText(mIntegertionString);

        order = (RelativeLayout) view.findViewById(R.id.myorder);
        order.setOnClickListener(this);
        passenger = (RelativeLayout) view.findViewById(R.id.passenger);
        passenger.setOnClickListener(this);

        coupons = (RelativeLayout) view.findViewById(R.id.coupons);
        coupons.setOnClickListener(this);
        select_pwd = (RelativeLayout) view.findViewById(R.id.select_pwd);
        select_pwd.setOnClickListener(this);
        help = (RelativeLayout) view.findViewById(R.id.help);
        help.setOnClickListener(this);
        select_teiephone_number = (RelativeLayout) view.findViewById(R.id.select_telephone_number);
        select_teiephone_number.setOnClickListener(this);
        about_us = (RelativeLayout) view.findViewById(R.id.about);
        about_us.setOnClickListener(this);
        btn_logout = (Button) view.findViewById(R.id.btn_exit);
        btn_logout.setOnClickListener(this);

        return view;
    }

    @Override

    public void onClick(View view) {
        // Each row id opens one screen. Help and phone number go through small helpers that only
        // start their activities.
        switch (view.getId()){
            case R.id.myorder:
                Intent intent = new Intent(getActivity(),MyOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.passenger:
                startActivity(new Intent(getActivity(), ContacterListActivity.class));
                break;
            case R.id.coupons:
                startActivity(new Intent(getActivity(), PrivilegeListActivity.class));
                break;
            case R.id.select_pwd:
                startActivity(new Intent(getActivity(), AlterPasswordActivity.class));
                break;
            case R.id.help:
                helpMessage();
                break;
            case R.id.select_telephone_number:
                select_telephoneNo();
                break;
            case R.id.about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.btn_exit:
                logout();
                break;
        }
    }

    private void select_telephoneNo() {
        Intent intent = new Intent(getActivity(), AlterTelephoneNumberActivity.class);
        startActivity(intent);
    }


    private void helpMessage() {
        Intent in=new Intent(getActivity(), HelpActivity.class);
        startActivity(in);
    }

    private void logout() {
        // The global status changes before the stored data does, so any later read of it sees the
        // logged-out state.
        GlobalVariable.setLoginStatus(LoginStatus.STATUS_LOGOUT);
        SharedPreferences preferences = getActivity().getSharedPreferences("data", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A single space, not an empty string, replaces the number, and onResume shows this value
        // if the page resumes later.
        editor.putString("telephone", " ");
        // apply writes to disk in the background, but the in-memory preferences update at once, so
        // the next read already sees the space.
        editor.apply();
        // What follows logout is left to the host's listener; the fragment does nothing further
        // itself.
        mOnCustomViewClickListener.onClick();
    }

    public OnCustomViewClickListener getOnCustomViewClickListener() {
        return mOnCustomViewClickListener;
    }

    public void setOnCustomViewClickListener(OnCustomViewClickListener onCustomViewClickListener) {
        mOnCustomViewClickListener = onCustomViewClickListener;
    }

    /**
     * Runs on every resume. On success the points text is replaced; a failed head, an error status
     * or a failed network call leaves the previous text on screen.
     */
    private void getIntegrations(){
        // A new Retrofit client is built for each request, and the request carries only the
        // current user ID.
        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();
        HttpService request = retrofit.create(HttpService.class);
        Call<Result<Integration>> call = request.getIntegration(GlobalVariable.getUserID());
        // The hud is shown before enqueueing and hidden first in both callbacks, so it closes on
        // every outcome.
        showHud();
        call.enqueue(new Callback<Result<Integration>>() {
            @Override
            public void onResponse(Call<Result<Integration>> call, Response<Result<Integration>> response) {
                hideHud();
                Gson gson = new Gson();
                // response.body() is null for non-2xx replies; those leave the points text as it was.
                Result<Integration> result = response.body();
                // The toast is skipped once the fragment is detached, since getActivity would then
                // be null.
                if (result == null) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // getHead and getBody are both read before the check; only a true success flag
                // copies the integral value into the text view.
                Boolean isSuccess = result.getHead().getSuccess();
                Integration integration = result.getBody();
                if (isSuccess){
                    mIntegrationTextView.setText(integration.getIntegral());
                }
            }

            @Override
            public void onFailure(Call<Result<Integration>> call, Throwable t) {
                // Network failures only close the hud, with no toast, so the cached points stay on
                // screen unchanged.
                hideHud();

            }
        });
    }

}
