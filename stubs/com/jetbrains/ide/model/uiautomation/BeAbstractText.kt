// Stand-in for the protocol's generated Be UI model: a control showing text, with the index of its mnemonic character
// (-1 for none).
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property

abstract class BeAbstractText : BeControl() {
  val shortcutIndex = Property(-1)
}
