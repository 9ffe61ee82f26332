/*
 * Fetches an operation by id, either normal or preview, through OperationRepository. It turns the
 * response body into OperationData and hands the result to the view. The JSON components are read
 * in array order, and each is wrapped with its type string and a typed item object. Parse failures
 * are caught and printed, and the view then gets null. Fetch errors go to showError instead. The
 * presenter registers itself with the view when it is constructed, and the view is its only state.
 */
package ai.ling.luka.app.unit.operation

import ai.ling.luka.app.repo.OperationRepository
import ai.ling.luka.app.repo.entity.operation.OperationData
import ai.ling.luka.app.repo.entity.operation.article.ArticleAuthorOperationItem
import ai.ling.luka.app.repo.entity.operation.article.ArticleBlankOperationItem
import ai.ling.luka.app.repo.entity.operation.article.ArticleCenterContentOperationItem
import ai.ling.luka.app.repo.entity.operation.article.ArticleContentOperationItem
import ai.ling.luka.app.repo.entity.operation.article.ArticleLinkOperationItem
import ai.ling.luka.app.repo.entity.operation.article.ArticleParagraphTitleOperationItem
import ai.ling.luka.app.repo.entity.operation.article.ArticleTitleOperationItem
import ai.ling.luka.app.repo.entity.operation.base.BaseOperationItem
import ai.ling.luka.app.repo.entity.operation.base.OperationWrapper
import ai.ling.luka.app.repo.entity.operation.media.AudioOperationItem
import ai.ling.luka.app.repo.entity.operation.media.BannerOperationItem
import ai.ling.luka.app.repo.entity.operation.media.ContentCardOperationItem
import ai.ling.luka.app.repo.entity.operation.media.ImageOperationItem
import ai.ling.luka.app.repo.entity.operation.media.ImageTitleOperationItem
import ai.ling.luka.app.repo.entity.operation.media.TagsOperationItem
import ai.ling.luka.app.repo.entity.operation.media.VideoOperationItem

import com.google.gson.Gson
import com.google.gson.JsonParser

/**
 * Holds the view for its whole life and reports every load result back to it.
 */
class OperationPresenterImpl(val view: OperationContract.OperationView): OperationContract.OperationPresenter {
    init {
        // Registration happens in the constructor, so creating this object is enough to link it to
        // the view.
        view.setPresenter(this)
    }

    /**
     * The first subscribe lambda handles a delivered response and the second handles a failed
     * fetch. Both end in exactly one view callback.
     */
    override fun loadOperation(id: String) {
        OperationRepository
                .getOperation(id)
                .subscribe( { response ->
                    val json = String(response.bytes())
                    var data: OperationData? = null
                    // Any exception from parsing is swallowed here after printing, so malformed
                    // JSON reaches the view as null rather than as an error.
                    try {
                        data = parseOperation(json)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    // Receives null for a blank body or a parse failure, and an OperationData
                    // otherwise.
                    view.showOperation(data)
                }, { ex: Throwable ->
                    run {
                        // Only errors from the repository stream arrive here. Parsing errors never
                        // do.
                        view.showError(ex)
                    }
                })
    }

    override fun loadOperationPreview(id: String) {
        // Preview fetches through getOperationPreview but shares the same parsing and view
        // callbacks as loadOperation.
        OperationRepository
                .getOperationPreview(id)
                .subscribe( { response ->
                    val json = String(response.bytes())
                    var data: OperationData? = null
                    try {
                        // Same failure handling as loadOperation: a parse exception leaves data
                        // null.
                        data = parseOperation(json)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    view.showOperation(data)
                }, { ex: Throwable ->
                    run {
                        view.showError(ex)
                    }
                })
    }

    /**
     * Returns null for null or blank input. Otherwise it expects {"data":{"components":[...]}},
     * where each element has a string "type" and an object "attributes". A missing key or a wrong
     * JSON kind throws, and the callers catch that.
     */
    private fun parseOperation(json: String?): OperationData? {
        json?.let {
            if (json.isBlank())
                return null

            // Malformed JSON throws here. A root that is not an object throws on asJsonObject.
            val rootJsonElement = JsonParser().parse(json)
            val rootJsonObject = rootJsonElement.asJsonObject

            val operationData = OperationData()
            // A single Gson instance is reused for every component in this parse.
            val gson = Gson()
            // The list starts empty, so an empty components array yields an OperationData with
            // zero components rather than null.
            operationData.components = arrayListOf()
            val components = rootJsonObject["data"].asJsonObject["components"]
            val jsons = components.asJsonArray
            // Components are appended in the same order as the JSON array.
            jsons.forEach {
                val jsonObject = it.asJsonObject
                // The type is compared by string equality against each enum entry's type value.
                // The first match wins.
                val type = jsonObject["type"].asString
                if (type == BaseOperationItem.TYPE.ARTICLE_TITLE.type) {
                    val attributes = jsonObject["attributes"].asJsonObject
                    // Attributes are serialized back to a string and deserialized into the item
                    // class. For example, an element whose type equals ARTICLE_TITLE.type becomes
                    // an ArticleTitleOperationItem wrapped with that same type string.
                    val component = gson.fromJson(attributes.toString(), ArticleTitleOperationItem::class.java)
                    operationData.components.add(OperationWrapper(BaseOperationItem.TYPE.ARTICLE_TITLE.type, component))
                } else if (type == BaseOperationItem.TYPE.ARTICLE_CONTENT.type) {
                    val attributes = jsonObject["attributes"].asJsonObject
                    val component = gson.fromJson(attributes.toString(), ArticleContentOperationItem::class.java)
                    operationData.components.add(OperationWrapper(BaseOperationItem.TYPE.ARTICLE_CONTENT.type, component))
                } else if (type == BaseOperationItem.TYPE.ARTICLE_AUTHOR.type) {
                    val attributes = jsonObject["attributes"].asJsonObject
                    val component = gson.fromJson(attributes.toString(), ArticleAuthorOperationItem::class.java)
                    operationData.components.add(OperationWrapper(BaseOperationItem.TYPE.ARTICLE_AUTHOR.type, component))
                } else if (type == BaseOperationItem.TYPE.ARTICLE_PARAGRAPH_TITLE.type) {
                    val attributes = jsonObject["attributes"].asJsonObject
                    val component = gson.fromJson(attributes.toString(), ArticleParagraphTitleOperationItem::class.java)
                    operationData.components.add(OperationWrapper(BaseOperationItem.TYPE.ARTICLE_PARAGRAPH_TITLE.type, component))
                } else if (type == BaseOperationItem.TYPE.ARTICLE_LINK.type) {
                    val attributes = jsonObject["attributes"].asJsonObject
                    val component = gson.fromJson(attributes.toString(), ArticleLinkOperationItem::class.java)
                    operationData.components.add(OperationWrapper(BaseOperationItem.TYPE.ARTICLE_LINK.type, component))
                } else if (type == BaseOperationItem.TYPE.ARTICLE_CENTER_CONTENT.type) {
                    val attributes = jsonObject["attributes"].asJsonObject
                    val component = gson.fromJson(attributes.toString(), ArticleCenterContentOperationItem::class.java)
                    operationData.components.add(OperationWrapper(BaseOperationItem.TYPE.ARTICLE_CENTER_CONTENT.type, component))
                } else if (type == BaseOperationItem.TYPE.VIDEO.type) {
                    val attributes = jsonObject["attributes"].asJsonObject
                    val component = gson.fromJson(attributes.toString(), VideoOperationItem::class.java)
                    operationData.components.add(OperationWrapper(BaseOperationItem.TYPE.VIDEO.type, component))
                } else if (type == BaseOperationItem.TYPE.AUDIO.type) {
                    val attributes = jsonObject["attributes"].asJsonObject
                    val component = gson.fromJson(attributes.toString(), AudioOperationItem::class.java)
                    operationData.components.add(OperationWrapper(BaseOperationItem.TYPE.AUDIO.type, component))
                } else if (type == BaseOperationItem.TYPE.IMAGE.type) {
                    val attributes = jsonObject["attributes"].asJsonObject
                    val component = gson.fromJson(attributes.toString(), ImageOperationItem::class.java)
                    operationData.components.add(OperationWrapper(BaseOperationItem.TYPE.IMAGE.type, component))
                } else if (type == BaseOperationItem.TYPE.CONTENT_CARD.type) {
                    val attributes = jsonObject["attributes"].asJsonObject
                    val component = gson.fromJson(attributes.toString(), ContentCardOperationItem::class.java)
                    operationData.components.add(OperationWrapper(BaseOperationItem.TYPE.CONTENT_CARD.type, component))
                } else if (type == BaseOperationItem.TYPE.TAGS.type) {
                    val attributes = jsonObject["attributes"].asJsonObject
                    val component = gson.fromJson(attributes.toString(), TagsOperationItem::class.java)
                    operationData.components.add(OperationWrapper(BaseOperationItem.TYPE.TAGS.type, component))
                } else if (type == BaseOperationItem.TYPE.IMAGE_TITLE.type) {
                    val attributes = jsonObject["attributes"].asJsonObject
                    val component = gson.fromJson(attributes.toString(), ImageTitleOperationItem::class.java)
                    operationData.components.add(OperationWrapper(BaseOperationItem.TYPE.IMAGE_TITLE.type, component))
                } else if (type == BaseOperationItem.TYPE.BANNER.type) {
                    val attributes = jsonObject["attributes"].asJsonObject
                    val component = gson.fromJson(attributes.toString(), BannerOperationItem::class.java)
                    operationData.components.add(OperationWrapper(BaseOperationItem.TYPE.BANNER.type, component))
                } else if (type == BaseOperationItem.TYPE.BLANK.type) {
                    val attributes = jsonObject["attributes"].asJsonObject
                    val component = gson.fromJson(attributes.toString(), ArticleBlankOperationItem::class.java)
                    operationData.components.add(OperationWrapper(BaseOperationItem.TYPE.BLANK.type, component))
                } else {
                    // 未知类型统一作为 Content 处理
                    val attributes = jsonObject["attributes"].asJsonObject
                    val component = gson.fromJson(attributes.toString(), ArticleContentOperationItem::class.java)
                    // The wrapper gets the ARTICLE_CONTENT type, not the incoming string, so the
                    // original type value is not kept for unknown components.
                    operationData.components.add(OperationWrapper(BaseOperationItem.TYPE.ARTICLE_CONTENT.type, component))
                }
            }
            // Returned even if no component matched a known type, because unknown types still add
            // a content item.
            return operationData
        }
        // Reached only when json is null.
        return null
    }

    /**
     * Both ActionHandler callbacks have empty bodies, so calling them has no effect.
     */
    override fun onPrimaryAction() {
    }

    override fun onSecondaryAction() {
    }
}
