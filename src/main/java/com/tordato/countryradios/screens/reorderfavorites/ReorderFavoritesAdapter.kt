/*
 * Lists the user's favourites so they can be reordered and deleted. updateItems replaces the whole
 * list, while moveItem and removeItemAt change it in place and send per-row notifications so the
 * rows animate. Each bound row loads its icon through Picasso and forwards delete taps and
 * drag-handle presses to UserActions. The host uses these calls to start a drag and to remove
 * items. The location for subtitles is read once, when the adapter is built.
 */
package com.tordato.countryradios.screens.reorderfavorites

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.tordato.countryradios.databinding.CrItemReorderFavoritesAlternativeBinding
import com.tordato.radios.tr.R
import com.squareup.picasso.Picasso

class ReorderFavoritesAdapter(
    context: Context,
    private val listener: UserActions
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val getLocation: GetLastLocationAny = GetLastLocationAny

    private val layoutInflater = LayoutInflater.from(context)
    private val itemPlaceholder: Drawable? = AppCompatResources.getDrawable(context, R.drawable.mytuner_vec_placeholder_stations)

    private var mutableItems = ArrayList<UserSelectedEntity>()
    /**
     * Read only at construction, so a later change of location does not reach the subtitles of
     * this adapter.
     */
    private var location = getLocation.invoke()
    val items: List<UserSelectedEntity> get() = mutableItems

    /** Shows these favourites, in this order. */
    fun updateItems(newItems: List<UserSelectedEntity>) {
        // Copying the list means later changes by the caller leave this list alone, and the
        // reverse is also true.
        mutableItems = ArrayList(newItems)
        notifyDataSetChanged()
    }

    /** Moves a row while it is dragged. */
    fun moveItem(from: Int, to: Int) {
        // For example, [A,B,C,D] with from 1 and to 3 becomes [A,C,D] after the removal and
        // [A,C,D,B] after the insertion.
        mutableItems.add(to, mutableItems.removeAt(from))
        notifyItemMoved(from, to)
    }

    fun removeItemAt(index: Int) {
        mutableItems.removeAt(index)
        notifyItemRemoved(index)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            CrItemReorderFavoritesAlternativeBinding.inflate(layoutInflater, parent, false),
            userActions = listener
        )
    }

    override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = genericHolder as ViewHolder
        val item = items[position]
        val station = item.selectable
        holder.binding.title.text = station.title
        holder.binding.subtitle.text = station.getSubTitle(location)

        val picasso = Picasso.get()
        // A recycled view may still have an earlier load in progress, and cancelling it keeps
        // another row's image from appearing here.
        picasso.cancelRequest(holder.binding.icon)
        holder.binding.icon.setImageDrawable(itemPlaceholder)
        if (!station.imageURL.isNullOrEmpty()) {
            picasso.load(station.imageURL).placeholder(itemPlaceholder!!).into(holder.binding.icon)
        }
        holder.binding.delete.setOnClickListener {
            // The position is read at tap time, because moves and removals shift rows after
            // binding.
            holder.userActions.onDelete(holder.bindingAdapterPosition, station.objectId)
        }

        holder.binding.dragHandle.setOnTouchListener { _, motionEvent ->
            if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
                holder.userActions.onDragStart(holder)
            }
            // Returning false leaves the touch unconsumed, so the handle still gets its normal
            // handling after the drag starts.
            false
        }
    }
    interface UserActions {
        fun onDelete(index: Int, itemId: Long)
        fun onDragStart(holder: ViewHolder)
    }

    class ViewHolder(
        val binding: CrItemReorderFavoritesAlternativeBinding,
        val userActions: UserActions
    ) : RecyclerView.ViewHolder(binding.rootView) {

    }

}
