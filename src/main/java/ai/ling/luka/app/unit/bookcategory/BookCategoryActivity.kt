package ai.ling.luka.app.unit.bookcategory

import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.repo.BookRepository

/** Books of a type of the book tab ("book_category_id"), titled with the type's name. */
class BookCategoryActivity : BaseActivity() {
    override fun initViews() {
        super.initViews()
        val id = intent.getStringExtra("book_category_id") ?: ""
        titleBar.titleText = BookRepository.bookTypes.find { it.categoryId == id }?.title ?: ""
        addFragment(BookCategoryFragment(categoryId = id))
    }
}
