// Stand-in for the protocol's generated Be UI model: a combo box: its items as controls and the selected index, which
// the client sets.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList

class BeComboBox(val placeholder: String) : BeControlWithValidationOnProperty() {
  val values = ViewableList<BeControl>()
  val selectedIndex = Property(-1)

  override fun toString() = "BeComboBox(${values.size} items, selected ${selectedIndex.value})"
}
