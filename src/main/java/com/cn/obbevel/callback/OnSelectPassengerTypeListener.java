/*
 * Callback receiving the list position whose passenger type label was tapped.
 */
package com.cn.obbevel.callback;

public  interface OnSelectPassengerTypeListener {
    public void onClickType (int position);
}
