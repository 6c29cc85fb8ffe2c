// Stand-in for the host IDE's UI-DSL list row: the value of a list cell and what its rendering lambda puts in it
// (texts and icons, in order).
package com.intellij.ui.dsl.listCellRenderer

import javax.swing.Icon

interface LcrRow<T> {
  val value: T
  val index: Int
  val selected: Boolean

  fun icon(icon: Icon)

  fun text(text: String)
}
