package ai.ling.luka.app.unit.countrycode.list.widget

/**
 * A list whose items fall into sections by their index letter.
 */
interface SectionedItems {
    fun getSectionItem(position: Int): IndexableItem
}
