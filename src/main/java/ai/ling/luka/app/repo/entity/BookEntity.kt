/*
 * Serializable book record with a bookshelf flag, purchase links and a numeric algorithm book id.
 */
package ai.ling.luka.app.repo.entity

import java.io.Serializable

/**
 * analysisBookId never returns its stored value; for example, an algBookId of 42 reads back as
 * "42".
 */
data class BookEntity(
    val id: String,
    val name: String,
    val isbn: String,
    var totalPages: String,
    val coverUrl: String,
    val purchaseAddress: List<BookPurchaseAddressEntity>,
    val isInBookshelf: Boolean,     // 書是否存在Bookshelf中
    val brand: String,
    val status: Int,
    val categoryId: String?,
    val algBookId: Int,
    val uri: String? = ""
) : Serializable {

    // 讀取時總是由 algBookId 得出
    var analysisBookId: String = ""
        get() = algBookId.toString()
}
