/*
 * Serializable wrapper that pairs a list of country code entries with a default region.
 */
package ai.ling.luka.app.repo.entity

import java.io.Serializable

data class CountryListEntity(
        val country_list: List<CountryCodeEntity>,
        val default_region: String
) : Serializable
