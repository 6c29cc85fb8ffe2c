package com.jetbrains.rdserver.ui.popup.settings

import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ide.model.BeLuxPopup
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.util.DIRECT_TRANSFER_ROOT_KEY
import javax.swing.JComponent

/** The content of a popup transferred to the client directly, as a window: the client follows its size. */
class BeLuxPopupContentProvider(private val content: JComponent) : BePopupContentProvider() {
  init {
    content.putClientProperty(DIRECT_TRANSFER_ROOT_KEY, true)
  }

  override fun modifySettings(settings: BePopupSettings) {
    settings.setResizable(true)
  }

  override fun getInitialContent(): JComponent = content

  override fun createBeModel(lifetime: Lifetime): BeAbstractPopup = BeLuxPopup()
}
