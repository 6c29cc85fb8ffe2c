/*
 * Checks how BackendBeAbstractPopup derives persistence from its settings. It also checks what
 * placement context each show call writes into its BePopupSettings. A listener added at
 * construction records every beforeShown, so a test can tell showing began even when the call
 * throws. The owner panel is registered in ConverterStorage so a placement can name it by its UI
 * element id. A component that is not registered gets no placement.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.UIElementId
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.BeComponentAnchor
import com.jetbrains.rd.ide.model.BePopupPositionComponentContext
import com.jetbrains.rd.ide.model.BePopupPositionDataContextContext
import com.jetbrains.rd.ide.model.BePopupPositionScreenPointContext
import com.jetbrains.rd.ide.model.BePopupRelativePoint
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.ui.popup.settings.BeListPopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings
import java.awt.Component
import java.awt.Point
import javax.swing.JList
import javax.swing.JPanel
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class BackendBeAbstractPopupTest {
  private val lifetime = LifetimeDefinition()
  /**
   * One controller session serves every popup; tearDown disposes it before terminating the
   * lifetime that owns its protocol.
   */
  private val session = RemoteAppSessionImpl(ClientId("client"), ClientType.CONTROLLER, Protocol("client", lifetime))
  private val shown = mutableListOf<JBPopupListener>()
  /**
   * Every popup here shows a one-item list.
   */
  private val popup = BackendBeAbstractPopup(BePopupSettings(session), BeListPopupContentProvider(JList(arrayOf("a"))))

  init {
    popup.addListener(object : JBPopupListener {
      override fun beforeShown(event: LightweightWindowEvent) {
        // Adds the listener itself, so the list's size counts the beforeShown calls.
        shown += this
      }
    })
  }

  @AfterEach
  fun tearDown() {
    session.dispose()
    lifetime.terminate()
  }

  @Test
  fun `a popup is persistent unless a click outside or another window cancels it`() {
    // Persistent only while neither cancel-on-click-outside nor cancel-on-other-window-open is
    // set. It is false by default, true once click-outside is off, and false again once
    // other-window is on.
    assertFalse(popup.isPersistent)
    popup.settings.setCancelOnClickOutside(false)
    assertTrue(popup.isPersistent)
    popup.settings.setCancelOnOtherWindowOpen(true)
    assertFalse(popup.isPersistent)
  }

  @Test
  fun `showing sets where the client places the popup, then stops at a hidden client property`() {
    // Registering the panel against a BeLabel gives it an id the client knows.
    val owner = JPanel().also { ConverterStorage.getInstance(session).storeComponent(it, BeLabel(false), lifetime) }
    val id = ConverterStorage.getComponentId(owner, session).toString()
    // The context is set and beforeShown fires before the exception, and the popup is left not
    // visible.
    assertThrows<StringIndexOutOfBoundsException> { popup.showUnderneathOf(owner, true) }
    // Underneath means the owner's bottom-left anchor against the popup's top-left.
    assertEquals(BePopupPositionComponentContext(BePopupRelativePoint(UIElementId(id), BeComponentAnchor.BOTTOM_LEFT, BeComponentAnchor.TOP_LEFT)),
                 popup.settings.context)
    assertEquals(1, shown.size)
    assertFalse(popup.isVisible)

    // A fresh popup for each placement, so each context assertion reads only that call's value.
    val other = BackendBeAbstractPopup(BePopupSettings(session), BeListPopupContentProvider(JList(arrayOf("a"))))
    assertThrows<StringIndexOutOfBoundsException> { other.showInScreenCoordinates(owner, Point(3, 4)) }
    assertEquals(BePopupPositionScreenPointContext(3, 4), other.settings.context)
    val third = BackendBeAbstractPopup(BePopupSettings(session), BeListPopupContentProvider(JList(arrayOf("a"))))
    assertThrows<StringIndexOutOfBoundsException> {
      // A data context that holds nothing still yields a data-context placement.
      third.showInBestPositionFor(object : DataContext {
        override fun <T : Any> getData(key: DataKey<T>): T? = null
      })
    }
    assertTrue(third.settings.context is BePopupPositionDataContextContext)
    val centered = BackendBeAbstractPopup(BePopupSettings(session), BeListPopupContentProvider(JList(arrayOf("a"))))
    assertThrows<StringIndexOutOfBoundsException> { centered.showInCenterOf(owner) }
    // Centering uses the owner's center anchor instead of bottom-left.
    assertEquals(BePopupPositionComponentContext(BePopupRelativePoint(UIElementId(id), BeComponentAnchor.CENTER, BeComponentAnchor.TOP_LEFT)),
                 centered.settings.context)
  }

  @Test
  fun `a component the client doesn't know is shown under locally`() {
    // The cast picks the Component overload. An unregistered panel shows without throwing, fires
    // beforeShown once and leaves the context null.
    popup.showInCenterOf(JPanel() as Component)
    assertEquals(1, shown.size)
    assertEquals(null, popup.settings.context)
  }
}
