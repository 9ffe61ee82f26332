package config

import ai.ling.luka.app.repo.entity.CountryCodeEntity
import ai.ling.luka.app.repo.entity.defaultCountryEntity

/**
 * The settings this run of the app starts with: the country (and so the region) used until the
 * user's data or choice says otherwise.
 */
object RuntimeConfig {
    fun getConfig(): CountryCodeEntity = defaultCountryEntity
}
