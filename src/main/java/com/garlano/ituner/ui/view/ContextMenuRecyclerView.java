/*
 * Shows context menus for RecyclerView rows and records the adapter position and item id of the
 * row so that menu handlers can read them through getContextMenuInfo. Because RecyclerView gives
 * no such info by default, showContextMenuForChild works out the position before handing on to the
 * base behaviour.
 */
package com.garlano.ituner.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

public class ContextMenuRecyclerView extends RecyclerView {

    /**
     * Replaced on each successful showContextMenuForChild and kept after a failed one.
     */
    public RecyclerViewContextMenuInfo mContextMenuInfo;

    public ContextMenuRecyclerView(Context context) {
        super(context);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Menu handlers cast the returned info to RecyclerViewContextMenuInfo to read position and id.
     */
    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return mContextMenuInfo;
    }

    /**
     * Here, extracting a Position for a context menu triggered on a view,
     * like a long-click on a row.
     */
    @Override
    public boolean showContextMenuForChild(View originalView) {
        ViewParent parentView = originalView.getParent();
        ViewGroup parentGroup = null;
        if (parentView instanceof ViewGroup) {
            parentGroup = (ViewGroup) parentView;
        }

        // RecyclerView.LayoutParams on the view means it is itself a row, so its adapter position
        // is used directly.
        if (originalView.getLayoutParams() instanceof LayoutParams) {
            int position = getChildAdapterPosition(originalView);
            if (position >= 0) {
                long id = getAdapter().getItemId(position);
                mContextMenuInfo = new RecyclerViewContextMenuInfo(position, id);
                return super.showContextMenuForChild(originalView);
            }
        } else if (parentGroup != null && parentGroup.getLayoutParams() instanceof LayoutParams) {
            int position = getChildAdapterPosition(parentGroup);
            int childPosition = parentGroup.indexOfChild(originalView);
            position += childPosition;
            // The check comes after the addition, so a parent with no adapter position (-1) and
            // child index 1 still gives position 0.
            if (position >= 0) {
                long id = getAdapter().getItemId(position);
                mContextMenuInfo = new RecyclerViewContextMenuInfo(position, id);
                return super.showContextMenuForChild(originalView);
            }
        }
        // Returning false shows no menu.
        return false;
    }

    public static class RecyclerViewContextMenuInfo implements ContextMenu.ContextMenuInfo {

        final public int position;
        final public long id;

        public RecyclerViewContextMenuInfo(int position, long id) {
            this.position = position;
            this.id = id;
        }
    }
}
