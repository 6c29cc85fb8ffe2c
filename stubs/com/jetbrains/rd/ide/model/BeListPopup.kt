// Stand-in for the protocol's model of a list popup: the items' texts and how to choose among them; the client
// tells the items it selects and chooses by index.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.Signal

class BeListPopup(val items: List<String>, val selectedIndex: Int, val scrollToSelected: Boolean, val isFilterable: Boolean,
                  val filterAlwaysVisible: Boolean, val autoSelectIfEmpty: Boolean, val closeOnEnter: Boolean,
                  val autoSelectOnMouseMove: Boolean, val fontSize: Int?) : BeAbstractPopup() {
  val selected = Signal<Int>()
  val chosen = Signal<List<Int>>()
}
