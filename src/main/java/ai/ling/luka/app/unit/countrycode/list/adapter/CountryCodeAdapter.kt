/*
 * Feeds a RecyclerView list of country names and dialing codes, grouped under sticky single-letter
 * headers. The constructor and updateLists copy the entity list into the base adapter. mLists
 * keeps the same list for letter lookup and click callbacks, so the two must stay in the same
 * order. Header ids and header text both come from each entity's first sort letter. A tap does
 * nothing until setOnItemClickListener provides a callback.
 */
package ai.ling.luka.app.unit.countrycode.list.adapter

import ai.ling.luka.app.R
import ai.ling.luka.app.repo.entity.CountryCodeEntity
import ai.ling.luka.app.unit.countrycode.list.widget.IndexableItem
import ai.ling.luka.app.unit.countrycode.list.widget.SectionedItems
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jiang.android.lib.adapter.BaseAdapter
import com.jiang.android.lib.adapter.expand.StickyRecyclerHeadersAdapter
import com.jiang.android.lib.widget.SwipeItemLayout

class CountryCodeAdapter(
    private val mContext: Context,
    private var mLists: List<CountryCodeEntity>,
    private val mCanSwipe: Boolean?
) : BaseAdapter<CountryCodeEntity, RecyclerView.ViewHolder>(), SectionedItems, StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Null until setOnItemClickListener is called, and row taps are ignored while it is null.
     */
    private var mListener: ((country: CountryCodeEntity) -> Unit)? = null

    private val openLayouts = arrayListOf<SwipeItemLayout>()

    init {
        // Seeds the base adapter with the constructor list so rows exist before any updateLists
        // call.
        addAll(mLists)
    }

    inner class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.item_contact_title)
        val codeView: TextView = itemView.findViewById(R.id.item_right)
        val swipeLayout: SwipeItemLayout = itemView.findViewById(R.id.item_contact_swipe_root)
        private val deleteView: TextView = itemView.findViewById(R.id.item_contact_delete)
    }

    override fun getSectionItem(position: Int): IndexableItem {
        // The item at position must be an IndexableItem, or the cast throws ClassCastException.
        return getItem(position) as IndexableItem
    }

    fun setOnItemClickListener(listener: (country: CountryCodeEntity) -> Unit) {
        mListener = listener
    }

    fun updateLists(allLists: List<CountryCodeEntity>) {
        // Replacing mLists keeps letter lookup and click callbacks in step with the new rows, and
        // clear() before addAll() stops the old items from staying alongside the new ones.
        this.mLists = allLists
        clear()
        addAll(allLists)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from createContactViewHolder, so this cast holds for data rows.
        val contactViewHolder = holder as ContactViewHolder
        bindContactViewHolder(contactViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val contactViewHolder = CountryCodeAdapter@ createContactViewHolder(parent, viewType)
        return contactViewHolder
    }

    fun createContactViewHolder(parent: ViewGroup, i: Int): ContactViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_contact, parent, false)
        return ContactViewHolder(view)
    }

    fun bindContactViewHolder(holder: ContactViewHolder, position: Int) {
        val swipeLayout = holder.swipeLayout
        // mCanSwipe must be non-null here, or the !! throws.
        swipeLayout.setSwipeAble(mCanSwipe!!)

        holder.nameView.text = (getItem(position) as CountryCodeEntity).country

        val codeView = holder.codeView
        val country = (getItem(position) as CountryCodeEntity).country_code
        // A code of "86" shows as "+86", while an empty or null code clears the text so a recycled
        // row doesn't keep a previous country's code.
        if (!TextUtils.isEmpty(country)) {
            codeView.text = "+$country"
        } else {
            codeView.text = ""
        }

        // The position is captured at bind time and looked up in mLists, not through getItem.
        swipeLayout.setOnClickListener {
            if (mLists != null && mListener != null) {
                mListener?.invoke(mLists!![position])
            }
        }
    }

    // create a new ViewHolder for the section
    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val headerView = LayoutInflater.from(parent.context).inflate(R.layout.contact_header, parent, false)
        val viewHolder = HeaderViewHolder(headerView, headerView)
        return viewHolder
    }

    /**
     * Shows the first sort letter as-is, and the cast needs the header layout's root to be a
     * TextView.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = (getItem(position) as CountryCodeEntity).sortLetters[0].toString()
    }

    // declare the first letter of the items that
    // will be used to form the sections
    override fun getHeaderId(position: Int): Long {
        // Rows sharing a first character share a header: 'B' gives id 66, and case matters, so 'b'
        // (98) forms a separate section.
        return (getItem(position) as CountryCodeEntity).sortLetters[0].code.toLong()
    }

    fun findPositionByLetter(letter: Char): Int {
        val size = itemCount
        for (i in 0 until size) {
            val contact = mLists[i]
            // Upper-casing lets sort letters "china" match 'C'. The first match wins, -1 means no
            // row starts with that letter, and each sortLetters must be non-empty.
            val sortLetters = contact.sortLetters.uppercase()
            val firstLetter = sortLetters[0]
            if (firstLetter == letter) {
                return i
            }
        }
        return -1
    }

    fun closeAllLayouts() {
        // Closes every layout recorded in openLayouts, then empties the list so later calls start
        // fresh.
        openLayouts.forEach {
            it.close()
        }
        openLayouts.clear()
    }

}
