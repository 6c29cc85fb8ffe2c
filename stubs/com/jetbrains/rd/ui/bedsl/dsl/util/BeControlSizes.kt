// Stand-in for the host platform's control sizes.
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.BeControlSize

object BeControlSizes {
  val defaultSize = BeControlSize()
}
