/*
 * Contract pairing a view-setup hook with its layout resource ID.
 */
package com.evbevan.lightapp.view.home;

public interface BaseLayoutInterface {
    void initView();
    int getLayoutResID();
}
