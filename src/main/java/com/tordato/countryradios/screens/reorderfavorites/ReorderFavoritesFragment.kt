package com.tordato.countryradios.screens.reorderfavorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordato.radios.tr.R

/**
 * Reorder favourites (`action_global_to_reorder_favorites`): rows are dragged by their handle (or
 * a long press) and deleted with their button; each drop and each deletion is stored at once.
 */
class ReorderFavoritesFragment : Fragment(), ReorderFavoritesAdapter.UserActions {

    private lateinit var viewModel: ReorderFavoritesViewModel
    lateinit var adapter: ReorderFavoritesAdapter
    /**
     * The callback is created with the fragment, but it reads adapter and viewModel only during a
     * drag, after onViewCreated has set them.
     */
    val dragCallback = DragCallback()
    private val itemTouchHelper = ItemTouchHelper(dragCallback)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.cr_fragment_reorder_favorites, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(ReorderFavoritesViewModel::class.java)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.TRANS_HOME_HEADER_FAVORITES)
        toolbar.setNavigationIcon(R.drawable.cr_grid_action_back)
        toolbar.setNavigationOnClickListener { it.findNavController().navigateUp() }

        adapter = ReorderFavoritesAdapter(requireContext(), this)
        // Each new view reloads the favourites, so the list shows the stored order.
        adapter.updateItems(viewModel.loadFavorites())
        val list = view.findViewById<RecyclerView>(R.id.reorderFavoritesList)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        itemTouchHelper.attachToRecyclerView(list)
    }

    override fun onDelete(index: Int, itemId: Long) {
        // A row already on its way out has no position.
        if (index == RecyclerView.NO_POSITION) return
        // The row leaves the list before the deletion is stored.
        adapter.removeItemAt(index)
        viewModel.deleteFavorite(itemId)
    }

    /**
     * Called by a row's handle or long press.
     */
    override fun onDragStart(holder: ReorderFavoritesAdapter.ViewHolder) = itemTouchHelper.startDrag(holder)

    /** Rows move while dragged; the order is stored when the dragged row is dropped. */
    inner class DragCallback : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        // Set by a move, so a row picked up and dropped in place stores nothing.
        private var moved = false

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            adapter.moveItem(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
            moved = true
            return true
        }

        // The swipe directions are 0, so this is never called.
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        // Runs when the drag ends, so the whole order is stored once per drop rather than at every
        // step.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            if (moved) viewModel.saveOrder(adapter.items)
            moved = false
        }
    }
}
