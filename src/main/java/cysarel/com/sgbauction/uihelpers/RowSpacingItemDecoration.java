/*
 * Gives every RecyclerView item the same bottom gap, in pixels, to separate consecutive rows; no
 * other side is offset.
 */
package cysarel.com.sgbauction.uihelpers;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RowSpacingItemDecoration  extends RecyclerView.ItemDecoration {

    private final int spaceSize;

    public RowSpacingItemDecoration(int spaceSize) {
        this.spaceSize = spaceSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.bottom = spaceSize;
    }
}
