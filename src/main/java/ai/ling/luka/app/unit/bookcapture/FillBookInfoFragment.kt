/*
 * Edits a captured book's name, press, ISBN and single tag, and sends them as a create or update
 * request. The host sets the presenter, the edit mode and the book uuid before initViews.
 * initViews then activates the presenter and asks it for the book and the tags. showBook keeps a
 * detached Realm copy, which save fills from the inputs. After a create, showRecordBookId stores
 * the new id locally and offers recording; after an update, onBookUpdated closes the activity.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.R
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.db.BookCaptureDb
import ai.ling.luka.app.db.entity.StringWrapper
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.BookCaptureTagEntity
import ai.ling.luka.app.repo.entity.BookDetailEntity
import ai.ling.luka.app.repo.entity.BookEntity
import ai.ling.luka.app.repo.entity.BookPageEntity
import ai.ling.luka.app.repo.entity.RecordBookIdEntity
import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.view.dialog.CenterCommonDialog
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.padding
import org.jetbrains.anko.verticalLayout

/**
 * Name, publisher, ISBN and tag of a captured book; saving creates its record book on the server,
 * or updates it when editing.
 */
class FillBookInfoFragment : BaseFragment(), FillBookInfoContract.BookCaptureView {

    companion object {
        /** The captured book as the record screen shows it: its pages are the cropped pictures. */
        fun createBookInfo(book: BookCaptureBook): BookDetailEntity {
            val cover = BookCacheFiles.getCoverFile(book.bookUuid)
            // The page count is the number of pictures as a string. Pages are numbered from 1 in
            // picture order, e.g. the third picture becomes page 3 with its cropped image.
            return BookDetailEntity(
                BookEntity(book.bookId.orEmpty(), book.bookName.orEmpty(), book.isbn, book.pictures.size.toString(),
                    if (cover.exists()) cover.absolutePath else book.coverUrl.orEmpty(), emptyList(), false,
                    book.pressName.orEmpty(), book.captureStatus, null, 0),
                book.pictures.mapIndexed { index, picture ->
                    BookPageEntity(picture.uuid, index + 1, 0, "", "", picture.cropImageUri.orEmpty())
                })
        }
    }

    /**
     * The presenter is nullable, so every call uses ?. and calls are dropped while none is set.
     */
    private var presenter: FillBookInfoContract.BookCapturePresenter? = null
    private var editMode = false
    private var bookUuid = ""
    /**
     * The book stays null until showBook receives one; while it is null, save and showRecordBookId
     * do nothing.
     */
    private var book: BookCaptureBook? = null

    /**
     * The input views are assigned only when viewGenerator runs. Touching them earlier throws.
     */
    private lateinit var nameInput: EditText
    private lateinit var pressInput: EditText
    private lateinit var isbnInput: EditText
    private lateinit var tagGroup: RadioGroup

    init {
        viewGenerator = {
            verticalLayout {
                padding = dip(20)
                nameInput = editText { hint = str(R.string.fill_book_info_name_hint) }
                pressInput = editText { hint = str(R.string.fill_book_info_press_hint) }
                isbnInput = editText { hint = str(R.string.fill_book_info_isbn_hint) }
                // The RadioGroup is built directly and then added, so it is kept for showTags and
                // save.
                tagGroup = RadioGroup(context).also { addView(it) }
                button(str(R.string.global_common_complete)) {
                    setOnClickListener { save() }
                }
            }
        }
    }

    override fun setPresenter(presenter: FillBookInfoContract.BookCapturePresenter) {
        this.presenter = presenter
    }

    fun setEditMode(edit: Boolean) {
        editMode = edit
    }

    fun setBookIdentifier(uuid: String) {
        bookUuid = uuid
    }

    override fun initViews() {
        super.initViews()
        // Activation comes first here, and its counterpart onSecondaryAction runs in onDestroy.
        presenter?.onPrimaryAction()
        // setBookIdentifier must have run before this call, or the lookup uses an empty uuid.
        presenter?.loadBook(bookUuid)
        presenter?.loadTags()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onSecondaryAction()
    }

    override fun showBook(book: BookCaptureBook?) {
        // A missing book leaves the fields empty and the book null, so save does nothing.
        val found = book ?: return
        // copyFromRealm returns an unmanaged copy, so save can change its fields outside a Realm
        // transaction.
        this.book = BookCaptureDb.getRealm().copyFromRealm(found)
        nameInput.setText(found.bookName)
        pressInput.setText(found.pressName)
        isbnInput.setText(found.isbn)
    }

    override fun showTags(tags: List<BookCaptureTagEntity>) {
        tagGroup.removeAllViews()
        // Only the first stored tag is preselected, matched by its name.
        val chosen = book?.bookTags?.firstOrNull()?.string
        tags.forEach { tag ->
            tagGroup.addView(RadioButton(activity).apply {
                text = tag.name
                // Each button gets a generated id so that checkedRadioButtonId can find it again
                // in save.
                id = android.view.View.generateViewId()
                isChecked = tag.name == chosen
            })
        }
    }

    private fun save() {
        val edited = book ?: return
        edited.bookName = nameInput.text.toString()
        edited.pressName = pressInput.text.toString()
        edited.isbn = isbnInput.text.toString()
        // With no tag checked, the lookup yields null and the existing tags are kept. With a tag
        // checked, it replaces all tags.
        tagGroup.findViewById<RadioButton>(tagGroup.checkedRadioButtonId)?.let {
            edited.bookTags.clear()
            edited.bookTags.add(StringWrapper(it.text.toString()))
        }
        // Edit mode alone is not enough: with editMode true but a blank bookId, a new record book
        // is created.
        if (editMode && !edited.bookId.isNullOrBlank()) presenter?.updateRecordBook(edited) else presenter?.createRecordBook(edited)
    }

    /** The record book was created: its id is kept with the book, which can be recorded now. */
    override fun showRecordBookId(recordBookId: RecordBookIdEntity) {
        hideLoadingIndicator()
        val created = book ?: return
        // The server id is written to the local copy, which is then saved. The save's result is
        // not observed.
        created.bookId = recordBookId.id
        BookCaptureDb.saveBook(created).subscribe()
        BookCaptureFragment.currentBookUuid = created.bookUuid
        val dialog = CenterCommonDialog()
        dialog.content = str(R.string.fill_book_info_start_recording)
        dialog.confirmText = str(R.string.audio_record_button_start_record)
        dialog.cancelText = str(R.string.global_common_cancel)
        dialog.onConfirmClick = BookCaptureFragmentStartRecordingLambda(dialog)
        // Cancelling closes the dialog and the whole activity.
        dialog.onCancelClick = {
            dialog.dismiss()
            activity?.finish()
        }
        dialog.showSafely(fragmentManager)
    }

    fun showQuitDialog(recordOrEdit: Int) {
        val dialog = CenterCommonDialog()
        dialog.content = str(R.string.fill_book_info_quit)
        dialog.confirmText = str(R.string.global_common_confirm)
        dialog.cancelText = str(R.string.global_common_cancel)
        // Confirming leaves the screen without saving the inputs.
        dialog.onConfirmClick = {
            dialog.dismiss()
            activity?.finish()
        }
        dialog.onCancelClick = { dialog.dismiss() }
        dialog.showSafely(fragmentManager)
    }

    override fun showTagsError(error: ErrorEntity) = ToastHelper.show(error.message)

    /**
     * Create and update failures both clear the loading indicator through showError. A tag failure
     * only shows a toast.
     */
    override fun showCreateError(error: ErrorEntity) = showError(error)

    override fun showUpdateError(error: ErrorEntity) = showError(error)

    private fun showError(error: ErrorEntity) {
        hideLoadingIndicator()
        ToastHelper.show(error.message)
    }

    override fun showLoading() = showLoadingIndicator()

    override fun hideLoading() = hideLoadingIndicator()

    /** The record book's info was updated. */
    override fun onBookUpdated() {
        // A successful update closes the activity.
        hideLoadingIndicator()
        activity?.finish()
    }
}
