package ai.ling.luka.app.unit.countrycode.list.widget

/**
 * An item listed under the index letter getIndex returns.
 */
interface IndexableItem {
    fun getIndex(): String
}
