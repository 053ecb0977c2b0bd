package com.cylezo.view;

/**
 * Handed to IWsView.bindData by the caller that binds it; renderView hands none.
 */
public interface WsVIewClickListener {
}
