/*
 * Sets up a RecyclerView for tables. It reads divider color and size from XML attributes, falls
 * back to app defaults, and installs a table divider decoration; refreshTable rebuilds the layout
 * only when a TableLayoutManager is attached.
 */
package io.github.quatara.recyclertableview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import styleable.ResourceIds;

import common.AppLogger;
import common.ColorResources;
import common.LogLevel;

import decorations.TableDividerDecoration;

public final class RecyclerTableView extends RecyclerView {

    public RecyclerTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.RECYCLER_TABLE_VIEW_STYLEABLE);
        final ColorResources defaults = ColorResources.INSTANCE;
        final int dividerColor = a.getColor(ResourceIds.DIVIDER_COLOR_INDEX,
                ContextCompat.getColor(context, defaults.dividerColorRes()));
        final int cellSpacing = a.getDimensionPixelSize(ResourceIds.DIVIDER_SIZE_INDEX,
                getResources().getDimensionPixelSize(defaults.dividerSizeRes()));
        // Recycled only after both values are read, since the TypedArray cannot be read
        // afterwards.
        a.recycle();
        addItemDecoration(new TableDividerDecoration(cellSpacing, dividerColor));
    }

    public final void refreshTable() {
        LayoutManager manager = this.getLayoutManager();
        // Any other layout manager, or none, only logs an error and leaves the table unchanged.
        if (!(manager instanceof TableLayoutManager)) {
            AppLogger.INSTANCE.log(LogLevel.ERROR, "layoutManager должен быть TableLayoutManager");
        } else {
            // Child views are dropped without requesting a layout, then the manager is reset
            // before a redraw is requested.
            removeAllViewsInLayout();
            final TableLayoutManager tableLayoutManager = (TableLayoutManager) manager;
            tableLayoutManager.reset();
            invalidate();
        }
    }

}
