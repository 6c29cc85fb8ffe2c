// Stand-in for the protocol's model of the client's request to expand an item's submenu; the backend answers by
// setting the submenu.
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.util.reactive.Property

class RdPopupSubmenuRequest(val expandedItem: Int) {
  val submenu = Property<RdPopupSubmenuModel?>(null)
}
