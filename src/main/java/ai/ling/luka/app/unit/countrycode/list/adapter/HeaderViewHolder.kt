/*
 * Holds the inflated section-header view for CountryCodeAdapter's sticky letter headers.
 */
package ai.ling.luka.app.unit.countrycode.list.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

class HeaderViewHolder(private val headerView: View, view: View) : RecyclerView.ViewHolder(view) {
}
