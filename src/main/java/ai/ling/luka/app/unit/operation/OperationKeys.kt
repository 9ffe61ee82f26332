/*
 * Declares four top-level string keys for the operation package.
 */
package ai.ling.luka.app.unit.operation

val opIdKey = "op_id"
val displayTitleKey = "display_title"
val backgroundColorKey = "background_color"
val isTestKey = "is_test"
