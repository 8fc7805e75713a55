/*
 * Shows track headers in a RecyclerView and keeps a list of picked track ids that the adapter and
 * all of its view holders share. ListAdapter compares rows with TRACKS_COMPARATOR: rows are
 * matched by id and redrawn when their contents change. A long press toggles a row's pick,
 * recolours the row and updates isPickedListEmpty. A tap adds the row to the picks and passes the
 * whole list to showTracks. removeItem deletes a track through the view model, which keeps a
 * backup, and shows a Snackbar whose undo action restores the track.
 */
package su.selralia.trackmenow.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import java.util.Locale
import su.selralia.trackmenow.R
import su.selralia.trackmenow.model.TrackHeader
import su.selralia.trackmenow.room.RoomTrackViewModel

class TrackListAdapter(val context: Context,
                       private val trackViewModel: RoomTrackViewModel,
                       val pickedItemIds: ArrayList<String>,
                       private val showTracks: (ArrayList<String>) -> Unit) : ListAdapter<TrackHeader, TrackListAdapter.TrackViewHolder>(TRACKS_COMPARATOR) {

    /**
     * Hold the row most recently removed by removeItem and its position; each call overwrites
     * both.
     */
    private var removedItem: TrackHeader? = null
    private var removedPosition: Int = 0
    /**
     * True when no id is picked; it is set at construction, in removeItem and in onLongClick.
     */
    var isPickedListEmpty = MutableLiveData<Boolean>()

    init {
        // Gives the value a starting state from the ids passed in, so observers have a state
        // before any pick changes.
        isPickedListEmpty.value = pickedItemIds.isEmpty()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        // Each holder gets the same list and LiveData objects, so a pick made from any row is
        // visible here when rows are bound.
        return TrackViewHolder.create(context, parent, pickedItemIds, isPickedListEmpty, showTracks)
    }

    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        val current = getItem(position)
        // The picked state is read from the shared list at bind time, so a recycled view gets the
        // colours of its new track.
        val picked = pickedItemIds.contains(current.id)
        holder.bind(current, picked)
    }

    companion object {
        private val TRACKS_COMPARATOR = object : DiffUtil.ItemCallback<TrackHeader>() {

            override fun areItemsTheSame(oldItem: TrackHeader, newItem: TrackHeader): Boolean {
                // Rows with the same id count as the same item, so an edited track updates its row
                // in place instead of being removed and reinserted.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: TrackHeader, newItem: TrackHeader): Boolean {
                // Uses TrackHeader's equals; any change it detects makes DiffUtil rebind the row.
                return oldItem == newItem
            }
        }
    }

    fun removeItem(viewHolder: RecyclerView.ViewHolder) {
        removedPosition = viewHolder.adapterPosition
        removedItem = getItem(removedPosition)
        // The id is dropped from the picks so a deleted track is not handed on with them, and
        // observers learn whether any pick is left.
        if (pickedItemIds.contains(removedItem!!.id)) {pickedItemIds.remove(removedItem!!.id); isPickedListEmpty.value = pickedItemIds.isEmpty()}
        // The view model keeps a backup of the removed track, and restoreTrackFromBackup in the
        // undo action brings it back.
        trackViewModel.removeTrackWithBackup(removedItem!!)
        val layout = viewHolder.itemView
        // The format string takes the track name first and then its start time.
        val textOnSnackBar = String.format(Locale.getDefault(), context.getString(R.string.name_time_deleted), removedItem!!.name, removedItem!!.startDateTimeString)
        val remSnackbar = Snackbar.make(layout, textOnSnackBar, Snackbar.LENGTH_LONG)
        remSnackbar.setAction(context.getString(R.string.undo)) {
            trackViewModel.restoreTrackFromBackup()
        }
        remSnackbar.show()
    }

    /**
     * Registers itself as the row's click and long-click listener, and reads and changes the picks
     * list it shares with the adapter.
     */
    class TrackViewHolder(val context: Context, itemView: View,
                          private val pickedIds: ArrayList<String>,
                          private val isPickedListEmpty: MutableLiveData<Boolean>,
                          val showTracks: (ArrayList<String>) -> Unit) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {
        private val nameTextView: TextView = itemView.findViewById(R.id.tv_name)
        private val startTimeTextView: TextView = itemView.findViewById(R.id.tv_start_time)
        private val finishTimeTextView: TextView = itemView.findViewById(R.id.tv_finish_time)
        private val itemLayout : LinearLayout = itemView.findViewById(R.id.layout_item)
        /**
         * Null until the first bind; the click handlers use it to identify the row's track.
         */
        var trackId: String? = null

        companion object {
            fun create(context: Context, parent: ViewGroup, pickedIds: ArrayList<String>,
                       isPickedListEmpty: MutableLiveData<Boolean>,
                       showTracks: (ArrayList<String>) -> Unit): TrackViewHolder {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_item, parent, false)
                return TrackViewHolder(
                    context,
                    view,
                    pickedIds,
                    isPickedListEmpty,
                    showTracks
                )
            }
        }

        fun bind(trackHeader: TrackHeader, picked: Boolean) {
            // The listeners are set again on every bind, but they always point at this holder,
            // which reads the current trackId.
            itemView.setOnLongClickListener(this)
            itemView.setOnClickListener(this)
            trackId = trackHeader.id
            // An empty name is shown as the fixed text "NO NAME".
            nameTextView.text = if(trackHeader.name=="") "NO NAME" else trackHeader.name
            startTimeTextView.text = trackHeader.startDateTimeString
            finishTimeTextView.text = trackHeader.latestTimeString
            // Picked rows use colorPrimary with light text and other rows use colorGreen50 with
            // secondary text; onLongClick applies the same two schemes.
            if (picked) {
                itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                nameTextView.setTextColor(ContextCompat.getColor(context, R.color.secondaryLightColor))
                startTimeTextView.setTextColor(ContextCompat.getColor(context, R.color.secondaryLightColor))
                finishTimeTextView.setTextColor(ContextCompat.getColor(context, R.color.secondaryLightColor))
            } else {
                itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen50))
                nameTextView.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor))
                startTimeTextView.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor))
                finishTimeTextView.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor))
            }
        }

        /**
         * A tap adds this track to the picks, unless it is picked already, and passes the whole
         * list to showTracks. If the row has no position or id, the existing picks are still passed
         * on when there are any.
         */
        override fun onClick(v: View?) {
            if ((adapterPosition != RecyclerView.NO_POSITION) && (trackId != null) && !pickedIds.contains(trackId!!)) {
                pickedIds.add(trackId!!)
            }
            if (pickedIds.isNotEmpty()) {
                showTracks(pickedIds)
            }
        }

        override fun onLongClick(v: View?): Boolean {
            val position = adapterPosition
            // Returns true even when nothing happens, so the long press is consumed and does not
            // also trigger onClick.
            if (trackId == null || position == RecyclerView.NO_POSITION) return true
            // Toggles the pick: with picks [a], a long press on a gives [] and on b gives [a, b].
            if (pickedIds.contains(trackId!!)) {
                pickedIds.remove(trackId!!)
                itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen50))
                nameTextView.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor))
                startTimeTextView.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor))
                finishTimeTextView.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor))
            } else {
                pickedIds.add(trackId!!)
                itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                nameTextView.setTextColor(ContextCompat.getColor(context, R.color.secondaryLightColor))
                startTimeTextView.setTextColor(ContextCompat.getColor(context, R.color.secondaryLightColor))
                finishTimeTextView.setTextColor(ContextCompat.getColor(context, R.color.secondaryLightColor))
            }
            // Observers are told after every toggle whether any pick is left, for example true
            // once [a] becomes [].
            isPickedListEmpty.value = pickedIds.isEmpty()
            return true
        }
    }
}
