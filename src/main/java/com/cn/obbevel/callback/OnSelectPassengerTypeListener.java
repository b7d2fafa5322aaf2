/*
 * Callback receiving the int passenger type code chosen by a click.
 */
package com.cn.obbevel.callback;

public  interface OnSelectPassengerTypeListener {
    public void onClickType (int type);
}
