/*
 * Holds an optional Selection; neither it nor its index is settable from outside.
 */
package ai.ling.luka.app.unit.weichat

class SelectionHolder {
  var selection: Selection? = null
    private set
  class Selection {
    var index = 0
      private set
  }
}
