// Stand-in for the protocol's model of the items of a popup menu, with the selected and the first visible one.
package com.jetbrains.ide.model.popups

data class RdPopupMenuModelItems(val items: List<RdPopupMenuModelItem>, val selectedIndex: Int, val firstVisibleIndex: Int)
