// Stand-in for the protocol's generated Be UI model: a panel of controls.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.ViewableList

class BePanel : BeControl() {
  val children = ViewableList<BeControl>()

  override fun toString() = "BePanel($children)"
}
