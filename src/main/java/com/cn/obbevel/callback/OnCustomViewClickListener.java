/*
 * Single no-argument click callback for a custom view's listeners.
 */
package com.cn.obbevel.callback;

public  interface OnCustomViewClickListener {
    public void onClick ();
}
