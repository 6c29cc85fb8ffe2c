// Stand-in for the protocol's model of a label.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property

class BeLabel(val isMultiline: Boolean) : BeControl() {
  val text = Property("")
}
