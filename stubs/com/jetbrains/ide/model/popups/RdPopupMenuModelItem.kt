// Stand-in for the protocol's model of an item of a popup menu.
package com.jetbrains.ide.model.popups

import com.jetbrains.ide.model.uiautomation.IconModel

data class RdPopupMenuModelItem(
  val id: Int, val icon: IconModel?, val selectedIcon: IconModel?, val text: RdRichAttributedText, val shortcut: RdRichAttributedText?,
  val actionId: String?, val description: String?, val tooltip: String?, val isSeparator: Boolean, val isEnabled: Boolean,
  val hasSubmenu: Boolean, val isToggled: Boolean, val children: List<RdPopupMenuModelItem>, val kind: RdPopupMenuItemKind,
  val priority: RdPopupMenuItemPriority?, val customizableProperties: RdCustomizableIntentionActionProperties?,
)
