package com.cn.obbevel.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * Fragment with the same loading overlay as BaseActivity.
 */
public class BaseFragment extends Fragment {
    private KProgressHUD mKProgressHUD;

    public void showHud() {
        if (mKProgressHUD == null) {
            mKProgressHUD = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        }
        if (!mKProgressHUD.isShowing()) {
            mKProgressHUD.show();
        }
    }

    public void hideHud() {
        if (mKProgressHUD != null) {
            mKProgressHUD.dismiss();
        }
    }

    /**
     * No-op, so subclasses that declare AdapterView.OnItemClickListener need not write one.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
