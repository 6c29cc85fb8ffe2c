// Stand-in for the protocol's model of the priority of an item of an intentions menu.
package com.jetbrains.ide.model.popups

enum class RdPopupMenuItemPriority { TOP, HIGH, NORMAL, LOW, BOTTOM }
