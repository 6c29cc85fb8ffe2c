// Stand-in for the Be UI DSL: a combo box of items shown as controls, [selected] selected; when the client selects an
// item, [onSelected] gets it.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime

fun <T> combobox(lifetime: Lifetime, items: List<T>, selected: T, placeholder: String, onSelected: (T) -> Unit,
                 toControl: (T) -> BeControl): BeComboBox {
  val comboBox = BeComboBox(placeholder)
  comboBox.values.addAll(items.map(toControl))
  comboBox.selectedIndex.set(items.indexOf(selected))
  comboBox.selectedIndex.change.advise(lifetime) { index -> items.getOrNull(index)?.let(onSelected) }
  return comboBox
}
