/*
 * Decides which Swing components in a Lux window are replaced by a backend control model, and
 * binds them. The Lux layer calls accept for each component, and on ACCEPT_SKIP_SUBTREE skips that
 * component's children. It later calls bind, which converts the component with toBeModel and
 * pauses its local editor painting until the binding lifetime ends. The companion object holds a
 * logger and the helpers that produce log message text from cached tables.
 */
package com.jetbrains.rdserver.lux.local

import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.ui.RemoteTransferUIManager
import com.intellij.ui.jcef.JBCefBrowser
import com.jetbrains.rd.ide.model.LxLocalBeControl
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel

import java.awt.Component
import java.awt.Dialog
import java.awt.Window

import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.RootPaneContainer

internal class LuxBackendLocalBeControlBinder : LuxBackendLocalBinder {

  /**
   * An editor is accepted only if every check passes: it is not forbidden, not a diff editor, not
   * in a settings host window, not under a modal dialog, and its component has no JScrollPane
   * ancestor.
   */
  private fun shouldAcceptEditor(component: EditorComponentImpl, adapter: LuxComponentAdapter): Boolean {
    fun isInsideScrollPane(component: Component): Boolean {
      // Walks the parent chain up to the root, so a scroll pane at any level above the component
      // counts.
      return TreeTraverse.pathToRoot(component) { it.parent }.any {
        it is JScrollPane
      }
    }

    val editor = component.editor

    if (RemoteTransferUIManager.isBeControlizationForbiddenInLux(editor)) return false

    // skip diff editors
    if (editor.editorKind == EditorKind.DIFF) return false

    // The window must be a RootPaneContainer whose root pane has the settings host property set to
    // true; a missing window or a null value does not reject the editor.
    if ((adapter.window as? RootPaneContainer)?.rootPane?.getClientProperty(BackendRemoteSettingsHost.SETTINGS_HOST_WINDOW_KEY) == true) return false

    if (isWindowOrItsAncestorModal(adapter.window)) return false

    return !isInsideScrollPane(component.editor.component)
  }

  private fun shouldAcceptComponent(component: JComponent): Boolean {
    return !RemoteTransferUIManager.isBeControlizationForbiddenInLux(component)
  }

  /**
   * Checks run in order, and the first match wins. Well-controlizable components are accepted
   * before any type check, so the forbid checks only affect consoles and editors.
   */
  override fun accept(component: JComponent, adapter: LuxComponentAdapter): LuxBackendLocalBinder.AcceptBehavior {
    if (RemoteTransferUIManager.isWellBeControlizable(component)) {
      return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
    }

    if (component is ConsoleViewImpl && shouldAcceptComponent(component)) {
      return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
    }

    if (component is EditorComponentImpl && shouldAcceptEditor(component, adapter)) {
      return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
    }

    // JCEF browser panels are accepted with no further checks.
    if (component is JBCefBrowser.MyPanel) return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
    return LuxBackendLocalBinder.AcceptBehavior.DO_NOT_ACCEPT
  }

  /**
   * Returns null when the adapter has no session, so callers must handle an unbound component.
   */
  override fun bind(lifetime: Lifetime, component: JComponent, adapter: LuxComponentAdapter): LuxBackendLocalBinder.BindingInfo? {
    val session = adapter.session
    if (session == null) {
      logger.error(decodeString(-1872672902, -1872668973, -1872682914) + adapter)
      return null
    }
    // The converted model is tied to the given lifetime, so its tracking ends when the binding
    // ends.
    val beControl = toBeModel(
      component,
      TrackOptions(session, conversionContext = BeConversionContext.LUX),
      lifetime
    )
    suppressPainting(component, lifetime)
    // For editors this is the scroll pane, not the editor component itself.
    val hostComponent = getHostComponent(component)
    return LuxBackendLocalBinder.BindingInfo(
      LxLocalBeControl(beControl),
      hostComponent
    )
  }

  /**
   * Only the editor branches actually pause painting. A browser panel is left as is, and any other
   * component only causes a warning, and only when it is not painted quickly.
   */
  private fun suppressPainting(component: JComponent, lifetime: Lifetime) {
    when {
      component is EditorComponentImpl -> {
        suppressEditorPainting(component.editor as EditorImpl, lifetime)
      }
      // This branch comes before ConsoleViewImpl, so a language console has both its output editor
      // and its input editor paused.
      component is LanguageConsoleImpl -> {
        suppressEditorPainting(component.editor as EditorImpl, lifetime)
        suppressEditorPainting(component.consoleEditor as EditorImpl, lifetime)
      }
      component is ConsoleViewImpl -> {
        suppressEditorPainting(component.editor as EditorImpl, lifetime)
      }
      component is JBCefBrowser.MyPanel -> {
      }
      !RemoteTransferUIManager.isPaintedQuickly(component) -> {
        logger.warn(decodeString(-1683605154, -1683608143, -1683595658) + component)
      }
    }
  }

  /**
   * bracketIfAlive turns painting off only if the lifetime is still alive, and turns it back on
   * when the lifetime terminates.
   */
  private fun suppressEditorPainting(editor: EditorImpl, lifetime: Lifetime) {
    lifetime.bracketIfAlive({ editor.suppressPainting(true) }, { editor.suppressPainting(false) })
  }

  @Suppress("USELESS_CAST")
  private fun getHostComponent(component: JComponent): JComponent {
    @Suppress("IfThenToElvis")
    return when {
      component is EditorComponentImpl -> component.editor.scrollPane as JComponent
      else -> component
    }
  }

  /**
   * Follows the owner chain upward and stops at the first modal dialog or at a window with no
   * owner.
   */
  private fun isWindowOrItsAncestorModal(window: Window): Boolean {
    if (window is Dialog && window.isModal) return true
    val owner = window.owner ?: return false
    return isWindowOrItsAncestorModal(owner)
  }

  companion object {
    private val logger = Logger.getInstance(LuxBackendLocalBeControlBinder::class.java)

    // per-position keys used when unpacking the encoded string table
    private val SEGMENT_KEYS = intArrayOf(75, 123, 92, 43, 3, 124, 70)

    // key lookup by the first char of an encoded string
    private val CHAR_KEYS = intArrayOf(
      206, 74, 43, 180, 51, 123, 167, 193, 162, 151, 212, 150, 143, 142, 71, 70,
      136, 221, 235, 52, 129, 82, 233, 231, 77, 239, 175, 92, 207, 91, 26, 127,
      100, 220, 64, 149, 121, 54, 161, 242, 3, 107, 190, 148, 19, 229, 11, 61,
      189, 253, 146, 25, 153, 32, 152, 248, 76, 112, 111, 166, 48, 39, 227, 223,
      8, 132, 246, 15, 104, 22, 228, 243, 135, 81, 2, 219, 7, 210, 169, 126,
      14, 147, 83, 131, 205, 68, 191, 201, 72, 192, 218, 115, 247, 34, 199, 50,
      0, 108, 13, 244, 114, 240, 94, 23, 65, 38, 78, 184, 85, 102, 31, 17,
      36, 198, 16, 110, 9, 145, 158, 200, 177, 37, 215, 124, 241, 10, 90, 97,
      155, 87, 66, 204, 238, 156, 179, 24, 35, 95, 113, 139, 174, 89, 249, 18,
      46, 27, 88, 178, 29, 134, 163, 141, 254, 6, 109, 96, 137, 125, 209, 197,
      44, 128, 63, 20, 217, 216, 208, 173, 251, 103, 234, 211, 195, 21, 232, 176,
      106, 117, 183, 172, 170, 236, 159, 245, 73, 116, 30, 75, 5, 222, 224, 79,
      59, 168, 56, 55, 181, 86, 203, 99, 4, 165, 67, 230, 69, 164, 154, 118,
      188, 187, 196, 57, 144, 60, 119, 12, 140, 53, 138, 255, 130, 41, 160, 49,
      185, 202, 62, 80, 101, 84, 237, 133, 33, 226, 157, 93, 45, 250, 120, 252,
      194, 105, 171, 47, 122, 1, 214, 225, 58, 40, 28, 213, 98, 186, 42, 182
    )

    /**
     * Built lazily on first use. The order of the two unpack calls fixes the list positions that
     * decodeString indexes into.
     */
    private val encodedStrings: List<String> by lazy {
      val strings = ArrayList<String>()
      unpackStrings("", 14, 22, strings)
      unpackStrings("", 2, 61, strings)
      strings
    }

    /**
     * Cache of results, one slot per decoded index; a filled slot is returned without decoding
     * again.
     */
    private val decodedStrings = arrayOfNulls<String>(15)

    // splits a packed literal into length-prefixed segments and unmasks each one
    private fun unpackStrings(packed: String, firstLength: Int, key: Int, out: MutableList<String>) {
      // Only the first segment's length is passed in. Each later length is read from the char just
      // before that segment.
      var length = firstLength
      var position = 0
      while (true) {
        val chars = packed.substring(position, position + length).toCharArray()
        for (j in chars.indices) {
          // Each char is unmasked with the call's key xored with a per-position key, which repeats
          // every 7 chars.
          chars[j] = (chars[j].code xor (key xor SEGMENT_KEYS[j % 7])).toChar()
        }
        out.add(String(chars).intern())
        position += length
        // Parsing stops when the position reaches the end of the packed text, so no trailing
        // length char is read.
        if (position >= packed.length) break
        length = packed[position].code
        position++
      }
    }

    private fun decodeString(key: Int, seed: Int, salt: Int): String {
      // The list index comes only from key and salt; seed only affects the char keys.
      val index = (key xor salt xor 0x6723) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = encodedStrings[index].toCharArray()
      // The first encoded char, reduced to a byte, selects a shift from the 256-entry table.
      val shift = CHAR_KEYS[chars[0].code and 0xff]
      val mixed = seed xor salt
      // The low byte of seed xor salt gives the key for even positions, and the next byte gives
      // the key for odd positions. Each has the shift subtracted and wraps into 0 to 255. For
      // example, a low byte of 16 with a shift of 20 gives -4, which becomes 252.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // After each char, its key is rotated right by 3 within a byte and xored with the
          // decoded char, so each char depends on the ones before it at the same parity.
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val result = String(chars).intern()
      // The decoded value is stored so later calls with the same index return it without decoding.
      decodedStrings[index] = result
      return result
    }
  }
}
