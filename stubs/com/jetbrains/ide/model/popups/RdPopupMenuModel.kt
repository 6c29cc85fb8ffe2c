// Stand-in for the protocol's model of a popup menu shown on the client: its items, the calls the client makes to
// run or preview an item, and the submenu it asks the backend to expand.
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Property

class RdPopupMenuModel(val adTexts: List<String>, val context: RdDefaultPopupWindowContext, val title: String?,
                       val isSpeedSearchEnabled: Boolean, val closeOnExecute: Boolean) {
  val items = Property<RdPopupMenuModelItems?>(null)
  val executeItem = RdCall<Int, Boolean>()
  val previewItem = RdCall<Int, RdIntentionPreviewInfo?>()
  val expandSubmenu = Property<RdPopupSubmenuRequest?>(null)
  val isPrepared = Property(false)
}
