/*
 * Wraps an inflated base layout and finds its parts by resource name rather than by generated ids.
 * setContentView fills the container. renderEmptyView hides the container's children behind an
 * inflated placeholder. emptyView is the shared state: it is non-null exactly while the
 * placeholder shows. A tap on the placeholder restores the children and calls the IReLoadContent
 * given at construction.
 */
package com.cylezo.view.delegate;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylezo.view.WsViewTools;

/**
 * Runs the library's base layout: its header and the content container "neirong", and the
 * no-data view whose tap asks for a reload.
 */
public class WsWiewDelegate {
    public interface IReLoadContent {
        void onReLoadContent();
    }

    private final IReLoadContent reLoadContent;
    private final View root;
    private final ViewGroup content;
    /**
     * Null while no placeholder is shown. setContentView clears it, because removeAllViews also
     * drops the placeholder.
     */
    private View emptyView;
    /**
     * 0 means no image was chosen, and a null emptyText means no text was chosen. In both cases
     * the placeholder layout keeps its own defaults.
     */
    private int emptyImage;
    private String emptyText;

    public WsWiewDelegate(IReLoadContent reLoadContent, View root) {
        this.reLoadContent = reLoadContent;
        this.root = root;
        // The root must contain a ViewGroup named neirong. Otherwise this field is null and every
        // content call fails.
        this.content = (ViewGroup) find("neirong");
    }

    private View find(String id) {
        // Resolves the name on every call, so a misspelt id yields a null view.
        return root.findViewById(WsViewTools.getResource(root.getContext(), id, "id"));
    }

    public void setHeadercenter(String title) {
        ((TextView) find("wsview_header_center")).setText(title);
    }

    /**
     * A null listener finishes the activity.
     */
    public void setHeaderLeft(int icon, String text, View.OnClickListener listener) {
        ((ImageView) find("wsview_header_left_icon")).setImageResource(icon);
        ((TextView) find("wsview_header_left_text")).setText(text);
        // The default listener casts the root's context to Activity, so the root must have been
        // inflated with an activity context.
        find("wsview_header_left").setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) root.getContext()).finish();
            }
        });
    }

    public void setContentView(int layoutResID) {
        // Old content and any placeholder go together, so the new layout starts visible.
        content.removeAllViews();
        emptyView = null;
        LayoutInflater.from(root.getContext()).inflate(layoutResID, content, true);
    }

    /**
     * As setContentView, with the no-data view's image and text.
     */
    public void setContentView(int layoutResID, int end_id, String name) {
        // The content is set first, because it clears emptyView. The placeholder settings are kept
        // for later renderEmptyView calls. The one-argument form alone keeps the earlier settings.
        setContentView(layoutResID);
        emptyImage = end_id;
        emptyText = name;
    }

    /**
     * Hides the content behind the no-data view; a tap on it shows the content again and asks for
     * a reload.
     */
    public void renderEmptyView() {
        // A second call while the placeholder shows does nothing, so placeholders never stack.
        if (emptyView != null) {
            return;
        }
        for (int i = 0; i < content.getChildCount(); i++) {
            // Children are hidden rather than removed, so their state survives until the tap
            // restores them.
            content.getChildAt(i).setVisibility(View.GONE);
        }
        emptyView = LayoutInflater.from(root.getContext()).inflate(
                WsViewTools.getResource(root.getContext(), "wsview_base_no_data", "layout"), content, false);
        if (emptyImage != 0) {
            ((ImageView) emptyView.findViewById(WsViewTools.getResource(root.getContext(), "wsview_no_data_img", "id"))).setImageResource(emptyImage);
        }
        if (emptyText != null) {
            ((TextView) emptyView.findViewById(WsViewTools.getResource(root.getContext(), "wsview_no_data_text", "id"))).setText(emptyText);
        }
        content.addView(emptyView);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder is removed before the loop, so the loop shows only the real
                // content. The reload runs last, against visible views.
                content.removeView(emptyView);
                emptyView = null;
                for (int i = 0; i < content.getChildCount(); i++) {
                    content.getChildAt(i).setVisibility(View.VISIBLE);
                }
                reLoadContent.onReLoadContent();
            }
        });
    }
}
