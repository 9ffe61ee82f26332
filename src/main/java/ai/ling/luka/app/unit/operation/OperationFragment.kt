/*
 * Renders an operation page as a vertical list inside a scroll view. The opener sets opId, preview
 * and backgroundColor before initViews runs. initViews applies the colour, shows the loader and
 * asks the presenter for the preview or the published page. showOperation replaces the list with
 * one view per component, chosen by the component's type in itemView. itemView builds views from
 * the text, image, column and link helpers, and errors show the global error view.
 */
package ai.ling.luka.app.unit.operation

import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.extension.loadImage
import ai.ling.luka.app.manager.AudioMediaManagerSingleton
import ai.ling.luka.app.manager.LukaUriDispatcher
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.AudioEntity
import ai.ling.luka.app.repo.entity.operation.OperationData
import ai.ling.luka.app.repo.entity.operation.article.ArticleAuthorOperationItem
import ai.ling.luka.app.repo.entity.operation.article.ArticleBlankOperationItem
import ai.ling.luka.app.repo.entity.operation.article.ArticleCenterContentOperationItem
import ai.ling.luka.app.repo.entity.operation.article.ArticleContentOperationItem
import ai.ling.luka.app.repo.entity.operation.article.ArticleLinkOperationItem
import ai.ling.luka.app.repo.entity.operation.article.ArticleParagraphTitleOperationItem
import ai.ling.luka.app.repo.entity.operation.article.ArticleTitleOperationItem
import ai.ling.luka.app.repo.entity.operation.base.BaseOperationItem
import ai.ling.luka.app.repo.entity.operation.media.AudioOperationItem
import ai.ling.luka.app.repo.entity.operation.media.BannerOperationItem
import ai.ling.luka.app.repo.entity.operation.media.ContentCardOperationItem
import ai.ling.luka.app.repo.entity.operation.media.ImageOperationItem
import ai.ling.luka.app.repo.entity.operation.media.ImageTitleOperationItem
import ai.ling.luka.app.repo.entity.operation.media.TagsOperationItem
import ai.ling.luka.app.repo.entity.operation.media.VideoOperationItem
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.verticalLayout

/** The components of an operation page, top to bottom, each shown by its type. */
class OperationFragment : BaseFragment(), OperationContract.OperationView {

    var opId = ""
    var preview = false
    var backgroundColor: String? = null

    /**
     * A presenter exists from construction on, and setPresenter can replace it.
     */
    private var presenter: OperationContract.OperationPresenter = OperationPresenterImpl(this)

    /**
     * Assigned when viewGenerator runs; initViews and showOperation need it assigned first.
     */
    private lateinit var content: LinearLayout

    init {
        viewGenerator = {
            scrollView {
                content = verticalLayout { setPadding(dip(16), dip(8), dip(16), dip(16)) }
            }
        }
    }

    override fun setPresenter(presenter: OperationContract.OperationPresenter) {
        this.presenter = presenter
    }

    override fun initViews() {
        // An unparseable colour string makes parseColor throw; runCatching drops the error and
        // leaves the default background.
        backgroundColor?.let { runCatching { content.setBackgroundColor(Color.parseColor(it)) } }
        showLoadingIndicator()
        // opId is passed as is, even when empty.
        if (preview) presenter.loadOperationPreview(opId) else presenter.loadOperation(opId)
    }

    override fun showOperation(data: OperationData?) {
        hideLoadingIndicator()
        // Clearing first means a repeated result replaces the list instead of appending; null data
        // or null components leave an empty page.
        content.removeAllViews()
        data?.components?.forEach { content.addView(itemView(it.item)) }
    }

    override fun showError(throwable: Throwable) {
        hideLoadingIndicator()
        // The error entity uses code -1 and an empty message when the throwable has none.
        showGlobalErrorView(ErrorEntity(-1, throwable.message ?: ""))
    }

    /**
     * Text sizes are 20 for a title, 17 for a paragraph title or card title, 13 for the author and
     * tags, and 15 otherwise. A banner pairs image i with url i: with images [a, b, c] and urls
     * [x], only a links to x, because getOrElse gives "" and link skips empty urls. Unlisted item
     * types get a plain empty View.
     */
    private fun itemView(item: BaseOperationItem): View = when (item) {
        is ArticleTitleOperationItem -> text(item.title, 20f)
        is ArticleParagraphTitleOperationItem -> text(item.title, 17f)
        is ArticleAuthorOperationItem -> text(item.author, 13f)
        is ArticleContentOperationItem -> text(item.content)
        is ArticleCenterContentOperationItem -> text(item.content).apply { gravity = Gravity.CENTER }
        is ArticleLinkOperationItem -> link(text(item.text), item.url)
        is ArticleBlankOperationItem -> View(activity).apply { minimumHeight = dip(item.height) }
        is TagsOperationItem -> text(item.tags.joinToString("  "), 13f)
        is ImageOperationItem -> image(item.url)
        is VideoOperationItem -> link(image(item.cover ?: ""), item.url)
        is ImageTitleOperationItem -> column(image(item.image), text(item.title))
        is ContentCardOperationItem -> link(column(image(item.image ?: ""), text(item.title, 17f), text(item.content)), item.url)
        is BannerOperationItem -> column(*item.images.mapIndexed { i, url -> link(image(url), item.urls.getOrElse(i) { "" }) }.toTypedArray())
        is AudioOperationItem -> text(item.title).apply {
            // The audio entity gets item.url in both constructor arguments.
            setOnClickListener { AudioMediaManagerSingleton.playAudio(AudioEntity(item.url, item.url)) }
        }
        else -> View(activity)
    }

    /**
     * textSize is given in sp, so the 15f default means 15sp.
     */
    private fun text(value: String, size: Float = 15f) = TextView(activity).apply {
        text = value
        textSize = size
        setTextColor(ResourceManager.color(AppColor.MAIN_CONTENT))
        setPadding(0, dip(6), 0, dip(6))
    }

    private fun image(url: String) = ImageView(activity).apply {
        adjustViewBounds = true
        scaleType = ImageView.ScaleType.FIT_CENTER
        // An empty url loads nothing; a null cover or card image reaches here as "".
        if (url.isNotEmpty()) loadImage(url)
    }

    private fun column(vararg views: View) = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        // Children are stacked in argument order, top to bottom.
        views.forEach { addView(it) }
    }

    /**
     * The view comes back with its own type so callers can keep chaining; an empty url leaves it
     * without a click listener.
     */
    private fun <V : View> link(view: V, url: String) = view.apply {
        if (url.isNotEmpty()) setOnClickListener { LukaUriDispatcher.dispatch(activity, url) }
    }
}
