/*
 * Copies Swing component state onto BeControl models for a remote UI: visibility, enabled, focus
 * and tooltip, borders as margins or titled borders, size constraints, and label or rich text with
 * mnemonic handling. The border and size helpers first ask the BeConversionContext whether to
 * convert at all, and each returns either the same control or the result of a with… call, so they
 * can be chained. Other helpers post a synthetic left click through the IDE event queue and test
 * whether a component sits in a modal or modal-like window. Some string constants are produced on
 * first use from packed tables kept in private arrays of this object.
 */
package com.jetbrains.rdserver.ui.converters.utils

import com.intellij.codeInsight.codeVision.ui.popup.layouter.getCenter
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.ui.ClickListener
import com.intellij.ui.border.IdeaTitledBorder
import com.intellij.ui.border.NamedBorder
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTitledBorder
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder.Companion.margin
import com.jetbrains.rd.ui.bedsl.dsl.withBorder
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withMaxSize
import com.jetbrains.rd.ui.bedsl.dsl.withMinSize
import com.jetbrains.rd.ui.bedsl.dsl.withPreferredSize
import com.jetbrains.rd.ui.bedsl.util.BeUtil.Companion.descale
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import java.awt.Color
import java.awt.Component
import java.awt.Dialog
import java.awt.Dimension
import java.awt.Insets
import java.awt.Point
import java.awt.Rectangle
import java.awt.Window
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.RootPaneContainer
import javax.swing.SwingUtilities
import javax.swing.plaf.UIResource
import kotlin.text.startsWith

object ComponentConverterUtil {
  /**
   * Copies four basic Swing properties onto the control; a hidden component maps to
   * invisibleState, so a caller can pick a ControlVisibility other than Hidden.
   */
  fun BeControl.initDefaultProperties(
    component: JComponent,
    invisibleState: ControlVisibility = ControlVisibility.Hidden
  ) {
    visible.set(component.getControlVisibility(invisibleState))
    enabled.set(component.isEnabled)
    focusable.set(component.isFocusable)
    tooltip.set(component.toolTipText)
  }

  fun Component.getControlVisibility(
    invisibleState: ControlVisibility = ControlVisibility.Hidden
  ) = if (!isVisible) {
    invisibleState
  } else {
    ControlVisibility.Visible
  }

  /**
   * Counts as empty only when all four sides are exactly zero, so negative insets still produce a
   * margin.
   */
  val Insets.isEmpty: Boolean get() =
    left == 0 && top == 0 && right == 0 && bottom == 0

  /**
   * Returns the control unchanged for all-zero insets. JBInsets values are passed through descale
   * before building the margin, while plain Insets are copied as they are.
   */
  fun BeControl.withMargin(insets: Insets): BeControl {
    if (insets.isEmpty) {
      return this
    }

    val beMargin = if (insets is JBInsets) {
      margin(insets.left.descale(), insets.top.descale(), insets.right.descale(), insets.bottom.descale())
    } else {
      margin(insets.left, insets.top, insets.right, insets.bottom)
    }

    return withMargin(beMargin)
  }

  /**
   * Unlike withMargin, this copies the raw values with no descaling and no empty check.
   */
  fun Insets.toBeMargin(): BeMargin = margin(left, top, right, bottom)

  fun String.toBeLabel(): BeLabel = BeLabel(false).apply {
    text.set(this@toBeLabel)
  }

  /**
   * Lists the components whose border stays off the model: action toolbars and editor components
   * in every context, trees only inside a scroll pane, and any invisible component only in a tree
   * grid.
   */
  private fun Component.doNotConvertBorder(conversionContext: BeConversionContext): Boolean = when {
    (this is ActionToolbar) -> true
    (this is EditorComponentImpl) -> true
    (this is JTree) -> conversionContext == BeConversionContext.SCROLL_PANE
    !isVisible && conversionContext == BeConversionContext.TREE_GRID -> true
    else -> false
  }

  // E.g., ScrollPane should not convert its tree's border, or the border of an invisible component in tree grid
  @Suppress("DialogTitleCapitalization")
  fun BeControl.withBorder(component: JComponent, conversionContext: BeConversionContext): BeControl {
    if (component.doNotConvertBorder(conversionContext)) {
      return this
    }
    // A component without a border leaves the control unchanged.
    val border = component.border ?: return this

    if (border is IdeaTitledBorder) {
      // A titled border keeps its title, its left inside inset and its outside insets, the latter
      // converted raw by toBeMargin.
      return withBorder(BeTitledBorder(border.title, border.insideInsets.left, border.outsideInsets.toBeMargin()))
    }

    if (border is NamedBorder) {
      // Status bar widget borders, both the plain and the icon variant, are dropped entirely
      // instead of becoming margins.
      if (border.name == JBUI.CurrentTheme.StatusBar.Widget.borderName()) return this
      if (border.name == JBUI.CurrentTheme.StatusBar.Widget.iconBorderName()) return this
    }

    // Any other border contributes only its insets, as a margin; its painting is not carried over.
    return withMargin(border.getBorderInsets(component))
  }

  /**
   * Only popups and tree grids carry size constraints; every other context skips them.
   */
  private fun BeConversionContext.shouldConvertSizeConstraints() = when (this) {
    BeConversionContext.POPUP, BeConversionContext.TREE_GRID -> true
    else -> false
  }

  @Suppress("DialogTitleCapitalization")
  fun BeControl.withSizeConstraints(component: JComponent, conversionContext: BeConversionContext): BeControl {
    // Both sides must be positive, so a size of 200x0 is not forwarded.
    fun Dimension.isNotEmpty(): Boolean = width > 0 && height > 0

    if (!conversionContext.shouldConvertSizeConstraints()) {
      return this
    }

    // Applies preferred, then maximum, then minimum size, each only when it was explicitly set on
    // the component and is non-empty; values are passed without descaling.
    @Suppress("UnstableApiUsage")
    return this
      .let { control ->
        if (component.isPreferredSizeSet && component.preferredSize.isNotEmpty()) {
          control.withPreferredSize(component.preferredSize.width, component.preferredSize.height)
        } else {
          control
        }
      }
      .let { control ->
        if (component.isMaximumSizeSet && component.maximumSize.isNotEmpty()) {
          control.withMaxSize(component.maximumSize.width, component.maximumSize.height)
        } else {
          control
        }
      }
      .let { control ->
        if (component.isMinimumSizeSet && component.minimumSize.isNotEmpty()) {
          control.withMinSize(component.minimumSize.width, component.minimumSize.height)
        } else {
          control
        }
      }
  }

  @Suppress("DialogTitleCapitalization")
  internal fun BeAbstractText.setTextFrom(
    text: String?,
    currentForeground: Color? = null,
    mnemonicIndex: Int = -1,
  ) {
    // Mnemonic processing runs first and may set shortcutIndex on the control. Rich text then gets
    // the foreground only if it is not a look-and-feel default; subtypes other than BeRichText and
    // BeLabel receive no text.
    val newText = processMnemonic(text, mnemonicIndex)
    @Suppress("DialogTitleCapitalization")
    when (this) {
      is BeRichText -> this.text.set(newText.toRichText(currentForeground.getCustomForeground()))
      is BeLabel -> this.text.set(newText)
    }
  }

  @Suppress("DialogTitleCapitalization")
  private fun BeAbstractText.processMnemonic(
    text: String?,
    mnemonicIndex: Int,
  ): String {
    // Null text is treated as empty. Text starting with the decoded prefix, compared
    // case-insensitively, skips mnemonic handling: it is returned verbatim and shortcutIndex is
    // left as it was.
    var newText = text ?: ""
    if (!newText.startsWith(decodeString(-1361424090 - 63238, -1361424090 - 58168, 38930945071483L.toInt()), ignoreCase = true)) {
      // An explicit mnemonicIndex wins and the text is kept verbatim; for example, index 2 with
      // text Open yields Open and shortcutIndex 2. With a negative index, the index is derived
      // from the mnemonic marker in the text and the marker is then removed.
      val shortcutIndex = if (mnemonicIndex >= 0) {
        mnemonicIndex
      } else {
        UIUtil.getDisplayMnemonicIndex(newText)
      }

      if (mnemonicIndex < 0) {
        newText = UIUtil.removeMnemonic(newText)
      }

      this.shortcutIndex.set(shortcutIndex)
    }

    return newText
  }

  internal fun Color?.getCustomForeground(): Color? {
    // UIResource colors come from the look-and-feel defaults, so returning null forwards only
    // colors set explicitly on the component.
    if (this is UIResource) return null
    return this
  }

  /**
   * Returns the control id, or the data id when the control id is empty.
   */
  internal fun BeControl.getControlOrDataId(): String {
    val id = controlId.value
    if (id.isNotEmpty()) return id

    // A missing data id yields an empty string; otherwise the value's toString is used.
    val dataId = this.dataId.valueOrNull
    if (dataId == null) {
      return ""
    } else {
      return dataId.toString()
    }
  }

  /**
   * Imitates a regular user click on this component,
   * at the center of [bounds] if given, else at its origin
   */
  @Suppress("SameParameterValue")
  internal fun JComponent.sendSyntheticClick(
    clickCount: Int,
    bounds: Rectangle?,
  ) {
    // Without bounds the click lands at (0, 0) in the component's own coordinates.
    val clickPoint = bounds?.getCenter() ?: Point()
    // The left button is named both in the modifier mask and as the pressed button, and the
    // caller's click count is passed through.
    val event = ClickListener.SyntheticClickEvent(
      this,
      System.currentTimeMillis(),
      InputEvent.BUTTON1_DOWN_MASK,
      clickPoint.x,
      clickPoint.y,
      clickCount,
      false,
      MouseEvent.BUTTON1
    )

    // Goes through IdeEventQueue's dispatch path rather than straight to the component's
    // listeners.
    IdeEventQueue.getInstance().dispatchEvent(event)
  }

  /**
   * True if the component's window (or an owner) is modal, or its root pane is marked by a client property.
   */
  internal fun isComponentInModalWindowLikeContext(component: Component?): Boolean {
    // A null component or one not yet placed in a window is never treated as modal.
    if (component == null) return false
    val window = SwingUtilities.getWindowAncestor(component) ?: return false
    if (isWindowOrItsAncestorModal(window)) return true

    // The settings host marker counts only when set to exactly true.
    val isModalityPropagated = (window as? RootPaneContainer)
      ?.rootPane
      ?.getClientProperty(BackendRemoteSettingsHost.SETTINGS_HOST_WINDOW_KEY) == true
    if (isModalityPropagated) return true

    // For this second root pane property any non-null value counts, whatever its type.
    val rootPaneHasProperty = (window as? RootPaneContainer)
      ?.rootPane
      ?.getClientProperty(decodeString(533323830 - 6306, -533323830 - 6897, 10788424533197L.toInt())) != null
    if (rootPaneHasProperty) return true

    return false
  }

  /**
   * Walks the owner chain recursively and stops with false at a window that has no owner; a
   * non-modal window owned by a modal dialog therefore yields true.
   */
  internal fun isWindowOrItsAncestorModal(window: Window): Boolean {
    if (window is Dialog && window.isModal) return true
    return isWindowOrItsAncestorModal(window.owner ?: return false)
  }

  // Strings are kept XOR-packed in the blobs below and decoded on first use
  private val UNPACK_KEYS = intArrayOf(82, 77, 119, 15, 43, 86, 69)

  private val DECODE_KEYS = intArrayOf(
    232, 75, 58, 186, 15, 10, 96, 61, 62, 43,
    52, 181, 244, 194, 132, 173, 29, 225, 105, 231,
    205, 187, 139, 211, 167, 246, 94, 114, 146, 237,
    202, 164, 172, 156, 51, 207, 242, 100, 154, 226,
    216, 255, 227, 97, 101, 56, 25, 87, 184, 149,
    74, 204, 78, 224, 113, 12, 40, 233, 212, 112,
    144, 121, 72, 0, 4, 19, 69, 176, 37, 82,
    148, 38, 76, 171, 140, 252, 151, 153, 26, 143,
    234, 115, 13, 89, 247, 47, 125, 200, 102, 138,
    145, 248, 98, 49, 135, 208, 71, 137, 179, 183,
    168, 177, 178, 238, 41, 39, 155, 222, 241, 104,
    180, 64, 215, 65, 90, 175, 66, 22, 130, 251,
    129, 79, 119, 133, 124, 218, 55, 33, 193, 128,
    5, 67, 7, 53, 45, 230, 20, 118, 243, 203,
    30, 117, 199, 214, 103, 21, 35, 107, 254, 50,
    147, 31, 163, 213, 23, 6, 1, 239, 11, 195,
    162, 159, 217, 85, 83, 59, 32, 36, 220, 209,
    70, 190, 18, 77, 236, 91, 136, 189, 182, 221,
    229, 197, 249, 206, 95, 196, 111, 14, 185, 150,
    152, 142, 116, 54, 192, 3, 198, 28, 123, 250,
    81, 210, 240, 219, 2, 122, 160, 34, 84, 48,
    126, 106, 9, 110, 161, 63, 131, 201, 235, 191,
    188, 73, 170, 88, 57, 253, 166, 42, 44, 174,
    228, 169, 80, 17, 92, 134, 141, 108, 109, 68,
    165, 60, 99, 158, 46, 245, 27, 8, 120, 24,
    93, 127, 223, 86, 16, 157
  )

  /**
   * Both tables have 20 slots; decodedStrings caches each result by index so a string is decoded
   * at most once.
   */
  private val packedStrings: Array<String?> = arrayOfNulls(20)
  private val decodedStrings: Array<String?> = arrayOfNulls(20)

  /**
   * The lazy block unpacks once on first access, and the second call appends after the entries the
   * first one stored; the array it hands out is packedStrings itself.
   */
  private val unpackedStrings: Array<String?> by lazy {
    val count = unpackStrings("", '\u0006', 3, 0)
    unpackStrings("", '!', 45, count)
    packedStrings
  }

  // Each blob holds entries prefixed by their length; the first entry's length is passed in
  private fun unpackStrings(blob: String, firstLength: Char, key: Int, start: Int): Int {
    // Each entry is XORed character by character with key combined with UNPACK_KEYS cycled by
    // position modulo 7, then interned into consecutive slots from start. After each entry the
    // next blob character gives the following length, and the returned count is the next free
    // slot.
    var count = start
    var length = firstLength.code
    var position = 0
    while (true) {
      val chars = blob.substring(position, position + length).toCharArray()
      for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor UNPACK_KEYS[i % 7])).toChar()
      }
      packedStrings[count++] = String(chars).intern()
      position += length
      if (position >= blob.length) return count
      length = blob[position].code
      position++
    }
  }

  private fun decodeString(id: Int, seed: Int, salt: Int): String {
    // The slot comes from the low 16 bits of id, salt and a fixed mask XORed together and must
    // fall within the 20 table slots.
    val index = (id xor salt xor 0xffff834b.toInt()) and 0xffff
    if (decodedStrings[index] == null) {
      val chars = unpackedStrings[index]!!.toCharArray()
      // The low byte of the first packed character selects a shift from DECODE_KEYS, which is
      // subtracted from both keys.
      val shift = DECODE_KEYS[chars[0].code and 0xff]
      val mixed = seed xor salt
      // Even positions take their key from the low byte of seed xor salt and odd positions from
      // the second byte; a negative result wraps into 0..255, so 10 minus a shift of 30 gives 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          // After each character the key is rotated right by 3 within 8 bits and XORed with the
          // decoded character, so every output depends on the ones before it at the same parity.
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[position].code) and 0xff
        } else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      decodedStrings[index] = String(chars).intern()
    }
    return decodedStrings[index]!!
  }
}
