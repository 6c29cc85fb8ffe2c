// Stand-in for the protocol's generated Be UI model: a control showing rich text.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property

class BeRichText : BeAbstractText() {
  val text = Property(RichText(emptyList()))
}
