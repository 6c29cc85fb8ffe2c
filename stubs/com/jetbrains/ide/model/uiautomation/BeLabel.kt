// Stand-in for the protocol's generated Be UI model: a label (multi-line or not).
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property

class BeLabel(val isMultiline: Boolean) : BeAbstractText() {
  val text = Property("")

  override fun toString() = "BeLabel(${text.value})"
}
