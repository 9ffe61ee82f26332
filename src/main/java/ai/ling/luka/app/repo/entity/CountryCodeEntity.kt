/*
 * Country code entry for an indexed list; items group under sortLetters, which defaults to "#".
 */
package ai.ling.luka.app.repo.entity

import ai.ling.luka.app.unit.countrycode.list.widget.IndexableItem

import java.io.Serializable

data class CountryCodeEntity(
        val country_code: String,
        val country: String,
        val region: String,
        var sortLetters: String = "#",
        var countryWeight: Int = 0
): IndexableItem, Serializable {
    /**
     * The index letter comes straight from the mutable sortLetters.
     */
    override fun getIndex(): String = sortLetters
}
