// Stand-in for the host IDE's UI helpers: marks kept as client properties of the component.
package com.intellij.util.ui

import java.awt.Component
import javax.swing.JComponent

object UIUtil {
  @JvmStatic
  fun markAsShowing(component: JComponent, value: Boolean) = component.putClientProperty("UIUtil.markAsShowing", if (value) true else null)

  @JvmStatic
  fun setFosterParent(component: JComponent, parent: Component?) = component.putClientProperty("UIUtil.fosterParent", parent)
}
