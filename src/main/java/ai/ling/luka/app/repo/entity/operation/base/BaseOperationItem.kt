package ai.ling.luka.app.repo.entity.operation.base

/**
 * The attributes of an operation page component. Items are read with a plain Gson, so their field
 * names are the JSON keys.
 */
abstract class BaseOperationItem {
    enum class TYPE(val type: String) {
        ARTICLE_TITLE("article_title"),
        ARTICLE_CONTENT("article_content"),
        ARTICLE_AUTHOR("article_author"),
        ARTICLE_PARAGRAPH_TITLE("article_paragraph_title"),
        ARTICLE_LINK("article_link"),
        ARTICLE_CENTER_CONTENT("article_center_content"),
        VIDEO("video"),
        AUDIO("audio"),
        IMAGE("image"),
        CONTENT_CARD("content_card"),
        TAGS("tags"),
        IMAGE_TITLE("image_title"),
        BANNER("banner"),
        BLANK("blank")
    }
}
