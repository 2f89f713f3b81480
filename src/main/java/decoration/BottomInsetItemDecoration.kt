/*
 * Pads the end of a RecyclerView list so the last item can scroll clear of the bottom edge.
 */
package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds [bottom] pixels of space below the last item.
 */
class BottomInsetItemDecoration(private val bottom: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the adapter position equal to itemCount - 1 gets the offset. With 3 items that is
        // position 2; the other items keep a bottom offset of zero.
        if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
            outRect.bottom = bottom
        }
    }
}
