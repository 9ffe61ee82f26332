/*
 * Serializable holder for one purchase link, listed inside a book record.
 */
package ai.ling.luka.app.repo.entity

import java.io.Serializable

class BookPurchaseAddressEntity(
    val url: String
) : Serializable
