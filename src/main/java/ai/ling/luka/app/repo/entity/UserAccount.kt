package ai.ling.luka.app.repo.entity

/**
 * The account last used to sign in and its country.
 */
data class UserAccount(
    val account: String,
    val countryCode: CountryCodeEntity
)
