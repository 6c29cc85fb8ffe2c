// Stand-in for the protocol's generated Be UI model: a control the client shows: visibility, enabled, focusable,
// tooltip, its control and data ids, and the border, margin and size constraints set on it.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property

abstract class BeControl {
  val visible = Property(ControlVisibility.Visible)
  val enabled = Property(true)
  val focusable = Property(false)
  val tooltip = Property<String?>(null)
  val controlId = Property("")
  val dataId = OptProperty<Int>()
  val border = OptProperty<BeBorder>()
  val margin = OptProperty<BeMargin>()
  val preferredSize = OptProperty<BeSize>()
  val minSize = OptProperty<BeSize>()
  val maxSize = OptProperty<BeSize>()
}
