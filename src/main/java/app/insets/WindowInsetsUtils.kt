package app.insets

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.descendants
import androidx.recyclerview.widget.RecyclerView
import decoration.BottomInsetItemDecoration

/**
 * Add automatic system bar and IME bottom inset handling to a view group.
 *
 * If a descendant view is a RecyclerView, the bottom inset is applied to it as an item decoration.
 *
 * If not, nothing is changed.
 */
fun ViewGroup.addSystemWindowInsetBottomAsLastItemDecoration() {
    // Only the first RecyclerView among the descendants gets the decoration; any others are left
    // as they are.
    val recyclerView = descendants.filterIsInstance<RecyclerView>().firstOrNull()
    if (recyclerView != null) {
        // The listener sits on the group, not the RecyclerView, and replaces any listener set
        // earlier on this group.
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, windowInsets ->
            val insets = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars() or
                    WindowInsetsCompat.Type.ime()
            )
            // Replace the decoration added for the previous insets, kept in the tag.
            (recyclerView.tag as? BottomInsetItemDecoration)?.let { recyclerView.removeItemDecoration(it) }
            val itemDecoration = BottomInsetItemDecoration(insets.bottom)
            recyclerView.addItemDecoration(itemDecoration)
            // This overwrites any other value kept in the RecyclerView's tag.
            recyclerView.tag = itemDecoration
            // Insets are returned unconsumed, so child views still receive them.
            windowInsets
        }
        requestInsetsWhenAttached()
    }
}

/**
 * Adds the system bar and IME insets of the chosen sides to the view's initial padding.
 */
fun View.addSystemWindowInsetToPadding(
    left: Boolean = false,
    top: Boolean = false,
    right: Boolean = false,
    bottom: Boolean = false
) {
    // Captured once at call time, so each pass adds insets to the original padding instead of
    // stacking. For example, a bottom padding of 16 with an inset of 48 gives 64 on every pass,
    // never 112.
    val initialPadding = listOf(paddingLeft, paddingTop, paddingRight, paddingBottom)
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val insets = windowInsets.getInsets(
            WindowInsetsCompat.Type.systemBars() or
                WindowInsetsCompat.Type.ime()
        )
        view
            .setPadding(
                initialPadding[0] + if (left) insets.left else 0,
                initialPadding[1] + if (top) insets.top else 0,
                initialPadding[2] + if (right) insets.right else 0,
                initialPadding[3] + if (bottom) insets.bottom else 0
            )
        // Returned unconsumed so child views still get the insets.
        windowInsets
    }
    requestInsetsWhenAttached()
}

/**
 * Lets the window draw behind the system bars.
 *
 * So we only change when in portrait orientation
 */
fun Window.goEdgeToEdge() {
    val orientation = context.resources.configuration.orientation
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        // Windows in landscape keep fitting the system windows and are not drawn behind the bars.
        WindowCompat.setDecorFitsSystemWindows(this, false)
    }
}

/**
 * Requests insets now if the view is attached to a window.
 *
 * Otherwise requests them once the view is attached.
 */
private fun View.requestInsetsWhenAttached() {
    // A detached view has no window to dispatch insets from, so the request waits for the first
    // attach.
    if (isAttachedToWindow) requestApplyInsets() else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Removed first so insets are requested only on the first attach, not on every
                // re-attach.
                v.removeOnAttachStateChangeListener(this)
                v.requestApplyInsets()
            }

            override fun onViewDetachedFromWindow(v: View) {
            }
        })
    }
}
