/*
 * Spaces items in a two-column grid. Every item gets a bottom gap, and left-column items also get
 * a right gap, so a single gap separates the columns.
 */
package cysarel.com.sgbauction.uihelpers;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CellSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spaceSize;

    public CellSpacingItemDecoration(int spaceSize) {
        this.spaceSize = spaceSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: positions 0, 2 and 4 get the right gap. A view no longer in the adapter reports
        // -1, whose remainder is -1, so it gets none.
        if (parent.getChildAdapterPosition(view) % 2 == 0) { // first position in a row for a two-column grid
            outRect.right = spaceSize;
        }

        outRect.bottom = spaceSize;
    }
}
