package ai.ling.luka.app.repo.entity

/**
 * Used when the country list names no default country.
 */
val defaultCountryEntity = CountryCodeEntity("86", "中国", "CN")
