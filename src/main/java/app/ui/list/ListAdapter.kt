package app.ui.list

import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Accesses the currently set adapter of this dialog.
 */
fun MaterialDialog.getListAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>? {
  // Null when the recycler view is absent or has no adapter set.
  return this.view.contentLayout.recyclerView?.adapter
}
