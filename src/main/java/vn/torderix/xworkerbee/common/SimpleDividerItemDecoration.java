/*
 * Draws a divider strip below every laid-out row of a RecyclerView in onDrawOver, which runs after
 * the rows are drawn, so the strip lies on top of them. The divider drawable is loaded once in the
 * constructor, and only its bounds are moved for each child on every draw pass.
 */
package vn.torderix.xworkerbee.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import vn.torderix.xworkerbee.R;

/**
 * Draws R.drawable.line_divider under each row, between the list's left and right padding.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public SimpleDividerItemDecoration(Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The strip starts just past the child's bottom margin. For example, a child ending at
            // 300 px with a 4 px margin and a 2 px tall divider gets top 304 and bottom 306.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
