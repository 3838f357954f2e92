/*
 * Adds 86 dp of bottom spacing under the adapter's last item only, so it can scroll clear of
 * whatever overlaps the list end. Other items keep their existing offsets.
 */
package com.garvovex.nextgen.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mikepenz.actionitembadge.library.utils.UIUtil;

public class FABItemDecorator extends RecyclerView.ItemDecoration {
    private RecyclerView.Adapter adapter;
    private Context context;

    public FABItemDecorator(RecyclerView.Adapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For a view with no adapter position this gives RecyclerView.NO_POSITION (-1). The target
        // is itemCount − 1, for example 4 for five items.
        int itemPosition = parent.getChildAdapterPosition(view);
        if (itemPosition == adapter.getItemCount() - 1) {
            // Converted on each call through UIUtil.convertDpToPx using the stored context.
            outRect.bottom = UIUtil.convertDpToPx(context, 86);
        }
    }
}
