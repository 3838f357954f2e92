/*
 * Gives every RecyclerView item the normal margin on the left, top and right and none at the
 * bottom. Consecutive items end up one margin apart, because each top margin supplies the gap.
 */
package com.garvovex.nextgen.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvovex.nextgen.R;

public class DefaultItemDecorator extends RecyclerView.ItemDecoration {

    private int margin;

    public DefaultItemDecorator(Context context) {
        // Resolved once to whole pixels; later resource changes are not picked up.
        this.margin = context.getResources().getDimensionPixelSize(R.dimen.dimen_margin_normal);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(margin, margin, margin, 0);
    }
}
