/*
 * Turns an incoming Lx protocol event into an AWT event for a target window, applies side effects
 * for its kind, and hands it to the IDE event queue. convertAndDispatchLxEvent is the entry point:
 * it calls convertLxEvent, which picks a fromLx overload by event type and, for window events,
 * resolves the referenced window. Window events update the toolkit's focused window unless a
 * registry flag is set, mouse events update the shared mouse info, and input method events may
 * first select the character before the caret. Log and error texts come from decodeString, which
 * decodes entries of the lazily unpacked table and caches them in decodedStrings.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")
package com.jetbrains.rdserver.lux.util

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.openapi.wm.impl.FocusManagerImpl
import com.intellij.platform.impl.toolkit.IdeMouseInfoPeer
import com.intellij.platform.impl.toolkit.IdeToolkit
import com.intellij.util.application
import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.ide.model.LxIdeFrameRef
import com.jetbrains.rd.ide.model.LxInputMethodEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxLuxWindowRef
import com.jetbrains.rd.ide.model.LxMouseEventBase
import com.jetbrains.rd.ide.model.LxNonLuxWindowRef
import com.jetbrains.rd.ide.model.LxPopupWindowRef
import com.jetbrains.rd.ide.model.LxWindowEvent
import com.jetbrains.rd.platform.codeWithMe.lux.util.fromLx
import com.jetbrains.rdserver.lux.awt.peer.LuxWindowPeer
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.ui.popup.BackendBeAbstractPopup
import com.jetbrains.rdserver.unattendedHost.getControllerSessionOrNull
import java.awt.AWTEvent
import java.awt.Window
import java.awt.event.MouseEvent
import java.awt.event.WindowEvent
import javax.swing.text.JTextComponent
import sun.awt.AWTAccessor

object UnattendedHostEventHelper {
    /**
     * Both arrays share one index per entry: encodedStrings is filled by the unpackedStrings
     * initializer, and decodedStrings caches the decoded result for the same slot.
     */
    private val encodedStrings = Array<String?>(14) { null }
    private val decodedStrings = Array<String?>(14) { null }

    // Per-string start shift, picked by the first char of the encoded string
    private val shiftTable = intArrayOf(
        98, 217, 158, 11, 7, 160, 46, 189, 70, 71, 164, 211, 12, 33, 162, 15,
        117, 91, 226, 127, 244, 103, 219, 195, 183, 180, 200, 209, 75, 168, 97, 249,
        197, 83, 145, 28, 216, 238, 182, 40, 148, 86, 1, 178, 190, 171, 13, 236,
        26, 194, 126, 125, 87, 203, 227, 202, 8, 56, 32, 39, 221, 144, 17, 18,
        156, 248, 181, 19, 80, 121, 93, 176, 237, 214, 115, 136, 95, 114, 229, 240,
        152, 74, 253, 230, 82, 48, 187, 223, 215, 107, 246, 134, 159, 44, 191, 88,
        47, 149, 193, 67, 84, 90, 62, 21, 100, 161, 38, 106, 131, 192, 173, 245,
        105, 170, 66, 172, 22, 153, 243, 231, 137, 102, 151, 128, 198, 10, 118, 247,
        29, 51, 242, 4, 31, 141, 94, 35, 27, 53, 116, 138, 104, 81, 165, 119,
        140, 52, 49, 77, 30, 99, 233, 41, 142, 101, 186, 220, 175, 199, 79, 166,
        122, 76, 43, 201, 204, 167, 36, 109, 55, 111, 124, 205, 146, 155, 213, 157,
        63, 5, 59, 222, 96, 208, 64, 196, 123, 184, 225, 16, 218, 9, 92, 150,
        239, 37, 129, 254, 206, 250, 85, 185, 163, 2, 139, 50, 69, 58, 60, 147,
        143, 135, 252, 130, 68, 251, 78, 14, 112, 89, 232, 255, 72, 177, 120, 54,
        42, 133, 174, 45, 188, 235, 110, 24, 207, 234, 61, 113, 224, 23, 65, 20,
        73, 25, 179, 0, 132, 212, 210, 3, 57, 6, 108, 154, 228, 241, 169, 34
    )

    // Unpacks the two length-prefixed string tables; each entry is decoded again on use by decodeString
    private val unpackedStrings: Array<String?> by lazy {
        // count is the next free slot in encodedStrings. position starts at -1 because the loop
        // increments it before reading, so the first chunk starts at 0 and its length is the
        // preset chunkLength, not a prefix char.
        var count = 0
        var packed = ""
        var packedLength = packed.length
        var chunkLength = 7
        var position = -1
        var mask = 99
        var secondTable = false

        while (true) {
            position++
            val chars = packed.substring(position, position + chunkLength).toCharArray()
            var index = 0
            do {
                // The salt repeats every 7 chars, and each char is XORed with mask xor salt; for
                // index 9 in the first table, 9 % 7 = 2 gives salt 78, and 99 xor 78 = 45.
                val salt = when (index % 7) {
                    0 -> 5
                    1 -> 99
                    2 -> 78
                    3 -> 51
                    4 -> 6
                    5 -> 32
                    else -> 78
                }
                chars[index] = (chars[index].code xor (mask xor salt)).toChar()
                index++
            } while (index < chars.size)

            // Stores the chunk in the next slot, then advances count.
            encodedStrings[count++] = String(chars).intern()
            position += chunkLength

            // If chars remain, the char at position holds the next chunk's length; the position++
            // at the top of the loop then steps past that prefix char.
            if (position < packedLength) {
                chunkLength = packed[position].code
                continue
            }
            // After the second table is used up, the loop ends; after the first, the state is
            // reset for the second table with its own chunk length and mask.
            if (secondTable) {
                break
            }
            packed = ""
            packedLength = packed.length
            chunkLength = 20
            position = -1
            mask = 58
            secondTable = true
        }
        // Returns the encodedStrings array itself, so both names refer to the same entries.
        encodedStrings
    }

    private val logger = Logger.getInstance(UnattendedHostEventHelper::class.java)

    private fun getHostService(): LuxHostService {
        return LuxHostService.getInstance()
    }

    /**
     * refEvent is forwarded only to the mouse conversion. When conversion yields null, nothing is
     * dispatched and null is returned.
     */
    fun convertAndDispatchLxEvent(session: ClientAppSession, lxEvent: LxEvent, target: Window, refEvent: MouseEvent? = null): AWTEvent? {
        val event = convertLxEvent(session.clientId, lxEvent, target, refEvent) ?: return null

        // key.toInt() keeps the low 32 bits, which decodeString mixes with each id to find the
        // table slot.
        val key = 94879792724474L
        // Checking the level first avoids decoding and concatenation when trace logging is off.
        if (logger.isTraceEnabled) {
            logger.trace(UnattendedHostEventHelper.decodeString(-329822625, -329836566, key.toInt()) + lxEvent + UnattendedHostEventHelper.decodeString(
                    -329822632, 329834424, key.toInt()) + event)
        }

        when (event) {
            is WindowEvent -> {
                FocusManagerImpl.FOCUS_REQUESTS_LOG.debug { UnattendedHostEventHelper.decodeString(-329822630, 329838567,
                        key.toInt()) + event }
                when {
                    // When this registry flag is on, the focus peer is left as is, but the event
                    // is still dispatched below.
                    Registry.`is`(UnattendedHostEventHelper.decodeString(-329822629, 329813715, key.toInt())) ->
                        Unit

                    else -> {
                        when (event.id) {
                            // Only gained and lost focus change the peer's focused window; other
                            // window event ids leave it unchanged.
                            WindowEvent.WINDOW_GAINED_FOCUS -> IdeToolkit.getInstance().keyboardFocusManagerPeer.setCurrentFocusedWindow(event.window)
                            WindowEvent.WINDOW_LOST_FOCUS -> IdeToolkit.getInstance().keyboardFocusManagerPeer.setCurrentFocusedWindow(null)
                        }
                    }
                }
            }
            is MouseEvent -> {
                IdeMouseInfoPeer.processMouseEvent(event, target)
                // The cast requires the target's peer to be a LuxWindowPeer; on MOUSE_EXITED the
                // cursor is refreshed at once.
                if (event.id == MouseEvent.MOUSE_EXITED) (AWTAccessor.getComponentAccessor().getPeer(target) as LuxWindowPeer).updateCursorImmediately()
            }
            else -> {
                // The selection is made before dispatchEvent, so it already exists when the input
                // method event is processed.
                if (lxEvent is LxInputMethodEvent && lxEvent.selectPreviousCharacter) {
                    selectPreviousCharacter(event.source)
                }
            }
        }
        // Runs after the side effects above, so focus and mouse state already reflect this event
        // when it is handled.
        IdeEventQueue.getInstance().dispatchEvent(event)
        return event
    }

    /**
     * A caret at offset 5 selects the range 4 to 5. A caret at 0 selects nothing, and component
     * types other than these two are ignored.
     */
    private fun selectPreviousCharacter(editorComponent: Any?) {
        when (editorComponent) {
            is EditorComponentImpl -> {
                val editor = editorComponent.editor
                val caretOffset = editor.caretModel.offset
                if (caretOffset > 0) {
                    editor.selectionModel.setSelection(caretOffset - 1, caretOffset)
                }
            }
            is JTextComponent -> {
                val caretPos = editorComponent.caret.dot
                if (caretPos > 0) {
                    editorComponent.select(caretPos - 1, caretPos)
                }
            }
        }
    }

    /**
     * Any other LxEvent subtype throws an IllegalStateException through error.
     */
    private fun convertLxEvent(clientId: ClientId, e: LxEvent, target: Window, refEvent: MouseEvent?): AWTEvent? {
        val eventKey = 4825612318803L
        return when (e) {
            is LxKeyEvent -> fromLx(e, clientId, target)
            is LxMouseEventBase -> fromLx(e, clientId, target, false, refEvent)
            is LxInputMethodEvent -> fromLx(e, clientId, target)
            is LxWindowEvent -> fromLx(e, clientId, target) {
                val refKey = 61514734293571L
                // Maps the event's window reference to a Window; a null reference gives a null
                // window.
                when (it) {
                    null -> null
                    is LxIdeFrameRef, is LxNonLuxWindowRef -> {
                        // IDE frames and non-Lux windows both resolve to the last focused IDE
                        // window rather than to a specific window.
                        IdeFocusManager.getGlobalInstance().lastFocusedIdeWindow
                    }
                    is LxLuxWindowRef -> {
                        getHostService().getAdapter(it.id)?.window
                    }
                    is LxPopupWindowRef -> {
                        // A missing controller session or popup gives null; a warning with the
                        // popup id is logged and null is still returned.
                        val popupWindow = application.getControllerSessionOrNull()?.let { controllerSession ->
                            BackendBeAbstractPopup.getPopupWindow(it.id, controllerSession)
                        }
                        if (popupWindow == null) {
                            logger.warn(UnattendedHostEventHelper.decodeString(-2082282001, 2082288195,
                                    refKey.toInt()) + it.id + UnattendedHostEventHelper.decodeString(-2082282002, 2082290741,
                                    refKey.toInt()))
                        }
                        popupWindow
                    }
                    else -> error(UnattendedHostEventHelper.decodeString(-2082282007, 2082277435,
                            refKey.toInt()) + it)
                }
            }
            else -> error(UnattendedHostEventHelper.decodeString(-1930932228, 1930921028,
                    eventKey.toInt()) + e)
        }
    }

    private fun decodeString(id: Int, seed: Int, key: Int): String {
        // The slot comes from id xor key xor 0x37a6, cut to 16 bits; it must fall in 0 to 13, or
        // the array access throws.
        val index = (id xor key xor 0x37a6) and 0xffff
        if (decodedStrings[index] == null) {
            // The first access here triggers the lazy unpacking of the whole table.
            val chars = unpackedStrings[index]!!.toCharArray()
            // The first char's low byte selects the shift. Both starting keys are a byte of seed
            // xor key minus that shift, wrapped into 0 to 255.
            val shift = shiftTable[chars[0].code and 0xff]
            val mixed = seed xor key
            var evenKey = (mixed and 0xff) - shift
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            // Even and odd positions use separate keys. After each char the key is rotated right
            // by 3 within one byte and XORed with the decoded char, so the key 1 becomes 32 before
            // that XOR, and each char depends on the earlier chars of the same parity.
            for (position in chars.indices) {
                if (position % 2 == 0) {
                    chars[position] = (chars[position].code xor evenKey).toChar()
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
                } else {
                    chars[position] = (chars[position].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
                }
            }
            // Caching the result means later calls with the same slot skip the decoding.
            decodedStrings[index] = String(chars).intern()
        }
        return decodedStrings[index]!!
    }
}
