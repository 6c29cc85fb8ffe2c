/*
 * Collects the setup a popup builder would be given and turns it into the client's popup model.
 * The setters only store values. getBeModel asks the content provider for its model, copies the
 * stored values onto it, and listens to the model's result to record whether the client closed
 * with OK and to notify popupListeners. Values are copied once, so the settings must be complete
 * before getBeModel runs.
 */
package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Computable
import com.intellij.ui.ActiveComponent
import com.intellij.util.Processor
import com.jetbrains.ide.model.uiautomation.BeControlSizeCustom
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ide.model.BePopupPositionContext
import com.jetbrains.rd.ui.bedsl.dsl.getText
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import java.awt.Dimension
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.Icon
import javax.swing.JComponent

/** How a popup shown to a client is set up: kept as the popup and its builder are told, for [getBeModel]. */
class BePopupSettings(val session: ClientAppSession) {
  /** The title's icons of the active and of the inactive popup. */
  class TitleIcon(val regular: Icon?, val inactive: Icon?)

  /**
   * A copy-on-write list, so listeners may be added or removed while onClosed is being delivered
   * without disturbing the loop.
   */
  val popupListeners: MutableList<JBPopupListener?> = CopyOnWriteArrayList()
  var title: BeLabel? = null
    private set
  var titleIcon = TitleIcon(null, null)
  var context: BePopupPositionContext? = null
  var size: Dimension? = null
  /** Whether the client closed the popup with OK. */
  var ok = false
    private set

  /**
   * Backing fields behind the read-only views below, so only the setters change them.
   */
  private var _modal = false
  private var _requestFocus = true
  private var _cancelOnClickOutside = true
  private var _cancelOnOtherWindowOpen = false
  val isModal: Boolean get() = _modal
  val focusable: Boolean get() = _requestFocus
  val cancelOnClickOutside: Boolean get() = _cancelOnClickOutside
  val cancelOnOtherWindowOpen: Boolean get() = _cancelOnOtherWindowOpen

  private var adText: String? = null
  private var resizable = false
  private var movable = false
  private var minimumSize: Dimension? = null
  private var dimensionServiceKey: String? = null
  private var useKeyForXYLocation = false
  private var cancelKeyEnabled = true
  private var cancelOnWindowDeactivation = true
  private var speedSearchAlwaysShown = false
  private var speedSearchEmptyText: String? = null
  private var pinCallback: Processor<in JBPopup>? = null

  /**
   * The popup title is kept as a label; getBeModel reads its text back with getText.
   */
  fun setTitle(title: String) {
    this.title = BeLabel(false).apply { text.set(title) }
  }

  fun setModal(modal: Boolean) { _modal = modal }
  fun setRequestFocus(requestFocus: Boolean) { _requestFocus = requestFocus }
  fun setCancelOnClickOutside(cancel: Boolean) { _cancelOnClickOutside = cancel }
  fun setCancelOnOtherWindowOpen(cancel: Boolean) { _cancelOnOtherWindowOpen = cancel }
  fun setAdText(adText: String?) { this.adText = adText }
  fun setResizable(resizable: Boolean) { this.resizable = resizable }
  fun setMovable(movable: Boolean) { this.movable = movable }
  fun setMinimumSize(size: Dimension?) { minimumSize = size }
  fun setDimensionServiceKey(key: String?) { dimensionServiceKey = key }
  fun setUseKeyForXYLocation(use: Boolean) { useKeyForXYLocation = use }
  fun setCancelKeyEnabled(enabled: Boolean) { cancelKeyEnabled = enabled }
  fun setCancelOnWindowDeactivation(cancel: Boolean) { cancelOnWindowDeactivation = cancel }
  fun setSpeedSearchAlwaysShown(shown: Boolean) { speedSearchAlwaysShown = shown }
  fun setSpeedSearchEmptyText(text: String?) { speedSearchEmptyText = text }
  fun setPinCallback(callback: Processor<in JBPopup>?) { pinCallback = callback }

  // The client shows none of these: they are told and left
  @Suppress("UNUSED_PARAMETER") fun setCancelCallback(callback: Computable<Boolean>?) {}
  @Suppress("UNUSED_PARAMETER") fun setFooter(footer: JComponent?) {}
  @Suppress("UNUSED_PARAMETER") fun setLeftToolbarComponent(component: Component?) {}
  @Suppress("UNUSED_PARAMETER") fun setRightToolbarComponent(component: ActiveComponent?) {}
  @Suppress("UNUSED_PARAMETER") fun setOwner(owner: Component?) {}

  /**
   * The model the client shows [popup] from: the provider's content with these settings. When the client ends it,
   * the result says whether it was OK, and the popup's listeners are told once that it closed.
   */
  fun getBeModel(lifetime: Lifetime, popup: JBPopup, provider: BePopupContentProvider): BeAbstractPopup {
    val model = provider.createBeModel(lifetime)
    // A null title leaves the model's title null.
    model.title = title?.getText()
    model.adText = adText
    model.context = context
    model.isModal = isModal
    model.isFocusable = focusable
    model.isResizable = resizable
    model.isMovable = movable
    // The popup counts as pinnable exactly when a pin callback is set; the callback itself is not
    // put on the model.
    model.isPinnable = pinCallback != null
    model.cancelOnClickOutside = cancelOnClickOutside
    model.cancelOnOtherWindowOpen = cancelOnOtherWindowOpen
    model.cancelOnWindowDeactivation = cancelOnWindowDeactivation
    model.cancelKeyEnabled = cancelKeyEnabled
    model.speedSearchAlwaysShown = speedSearchAlwaysShown
    model.speedSearchEmptyText = speedSearchEmptyText
    model.dimensionServiceKey = dimensionServiceKey
    model.useDimensionKeyForLocation = useKeyForXYLocation
    // The minimum size becomes a custom size with the same width and height; when none is set, it
    // stays null.
    model.minimumSize = minimumSize?.let { BeControlSizeCustom(it.width, it.height) }
    // Lets the popup listeners hear onClosed only once for this model, even if a later non-null
    // result arrives.
    var closed = false
    model.result.advise(lifetime) { result ->
      if (result == null || closed) return@advise
      closed = true
      // Any result other than OK, such as a cancel, counts as not OK; the value stays readable
      // through ok after the close.
      ok = result == DialogResult.OK
      // Each listener gets an event carrying the JBPopup and whether it closed with OK; null
      // entries are skipped.
      popupListeners.forEach { it?.onClosed(LightweightWindowEvent(popup, ok)) }
    }
    return model
  }
}
