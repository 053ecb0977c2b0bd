/*
 * Lets a view bind its own data from the whole map. renderView calls the two-argument form with a
 * null listener and still walks such a view's children.
 */
package com.cylezo.view;

import java.util.HashMap;

/**
 * A view of the library that binds server data itself; WsViewTools.renderView hands it the data.
 */
public interface IWsView {
    void bindData(HashMap<String, String> datas);

    void bindData(HashMap<String, String> datas, WsVIewClickListener wsViewClickListener);

    /**
     * The view's ws_click values, resolved against the last data bound.
     */
    String[] getClick();

    String getClassName();
}
