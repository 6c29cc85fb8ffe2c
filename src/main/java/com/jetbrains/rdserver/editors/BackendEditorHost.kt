/*
 * Tracks the editors opened for each client and builds a patch holding the initial text and caret
 * state of a set of text controls. getEditorStates opens an accumulating session on the client's
 * patch engine and has each document synchronizer and each BackendEditorHost.EditorSynchronizer
 * add its state. It then builds the patch, closes any session left open, and schedules markup
 * recovery on the application thread. BackendEditorHost keeps an editor-to-synchronizer map that
 * bind() reconciles with the client's open editors on every lookup. Log messages come from
 * decryptString, which reads a table that readSegments fills at class load and caches each result
 * by index.
 */
package com.jetbrains.rdserver.editors

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.rd.ide.document.PatchEngineDocumentSynchronizer
import com.jetbrains.rd.ide.model.RdCaretState
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.requests.PatchEngine
import com.jetbrains.rdserver.daemon.BackendMarkupHost
import com.jetbrains.rdserver.document.toRdDocumentId
import com.jetbrains.rdserver.document.toSynchronizerOrNull
import com.jetbrains.rdserver.requests.getEngine

import java.lang.reflect.InvocationTargetException

/**
 * The editors the host opens for a client session: each gets a text control id the client knows it by, and a
 * synchronizer that sends its state through the session's patch engine.
 */
class BackendEditorHost(private val session: ClientAppSession) {
    /**
     * LinkedHashMap keeps insertion order, so the map bind returns, and the scan in
     * tryGetSynchronizer, visit editors in the order they were first bound. Every access goes
     * through bind's synchronized block.
     */
    private val synchronizers = LinkedHashMap<Editor, EditorSynchronizer>()
    /**
     * Shared by all editors of this session and pre-incremented for each new binding, so numbering
     * starts at 1 and a number is not handed out again after its editor is dropped.
     */
    private var lastEditorId = 0

    // Binds the editors opened for the client since the last call and drops those closed since.
    private fun bind(): Map<Editor, EditorSynchronizer> = synchronized(synchronizers) {
        val editors = ClientEditorManager.getInstance(session).editors
        // Removes entries for editors the manager no longer lists; the set makes each membership
        // check a hash lookup.
        synchronizers.keys.retainAll(editors.toSet())
        for (editor in editors) {
            // getOrPut keeps an existing synchronizer, so an editor keeps the same id across calls
            // and only newly seen editors get a fresh number.
            synchronizers.getOrPut(editor) {
                val id = TextControlId(editor.document.toRdDocumentId(session), ++lastEditorId)
                EditorSynchronizer(editor, id, session.getEngine())
            }
        }
        // Returns a copy, so callers can read it outside the lock while later bind calls change
        // the map.
        synchronizers.toMap()
    }

    /**
     * Rebinds first and then scans linearly; yields null when no currently open editor carries
     * this id, for example after its editor was closed.
     */
    fun tryGetSynchronizer(textControlId: TextControlId): EditorSynchronizer? =
        bind().values.firstOrNull { it.textControlId == textControlId }

    class EditorSynchronizer(val editor: Editor, val textControlId: TextControlId, private val engine: PatchEngine) {
        /** Adds the editor's caret to the engine's open session. */
        fun sendInitialCaretState() {
            // Throws IllegalStateException when no session is open; getEditorStates calls it only
            // inside openAccumulatingSession.
            val session = checkNotNull(engine.currentSession) { "No patch session is open" }
            session.add(RdCaretState(textControlId, editor.caretModel.offset))
        }
    }

    companion object {
        /**
         * One instance per client app session, obtained as a service of that session.
         */
        fun getInstance(session: ClientAppSession): BackendEditorHost = session.service()

        /** The id of [editor] for [session]'s client, or null if the host didn't open it for that client. */
        fun textControlIdForSession(editor: Editor, session: ClientAppSession): TextControlId? =
            getInstance(session).bind()[editor]?.textControlId
    }
}

// Per-position masks used when unpacking the encrypted string segments.
private val SEGMENT_MASKS = intArrayOf(28, 7, 41, 52, 45, 98, 78)

// Substitution table selected by the first character of an encrypted string.
private val STRING_SHIFTS = intArrayOf(
    221, 245, 1, 160, 27, 116, 59, 102, 117, 211, 192, 207, 174, 13, 126, 85,
    217, 228, 46, 240, 159, 54, 225, 51, 198, 242, 226, 105, 254, 69, 229, 44,
    233, 249, 178, 243, 203, 177, 98, 121, 19, 90, 17, 28, 172, 247, 171, 236,
    191, 48, 190, 143, 11, 15, 47, 21, 184, 150, 139, 73, 252, 99, 146, 149,
    55, 189, 164, 75, 124, 34, 32, 8, 77, 250, 36, 35, 108, 157, 76, 218,
    238, 93, 227, 67, 255, 68, 202, 196, 84, 31, 118, 119, 220, 24, 169, 92,
    95, 9, 78, 214, 81, 156, 3, 239, 130, 82, 58, 61, 43, 148, 71, 208,
    123, 197, 10, 230, 4, 161, 64, 41, 137, 107, 181, 182, 57, 128, 222, 213,
    248, 183, 110, 74, 127, 20, 83, 234, 173, 56, 162, 29, 133, 39, 53, 125,
    26, 62, 154, 60, 101, 129, 138, 224, 132, 104, 113, 100, 153, 18, 147, 163,
    7, 241, 219, 206, 253, 200, 251, 80, 111, 216, 112, 135, 2, 201, 79, 14,
    63, 106, 94, 144, 194, 237, 188, 88, 212, 52, 89, 23, 72, 70, 246, 131,
    45, 122, 141, 185, 30, 186, 49, 86, 204, 199, 210, 195, 42, 223, 231, 179,
    155, 5, 165, 114, 96, 37, 215, 140, 151, 115, 244, 103, 33, 16, 0, 158,
    205, 235, 187, 120, 145, 136, 97, 50, 40, 209, 193, 25, 109, 91, 65, 167,
    152, 180, 134, 12, 22, 6, 142, 170, 38, 176, 87, 166, 175, 66, 168, 232
)

/**
 * Two readSegments passes fill the 17 slots; the second starts at the index the first returns, so
 * both write one array in sequence.
 */
private val encryptedStrings: Array<String?> = arrayOfNulls<String>(17).also { strings ->
    val count = readSegments("", 27, 42, strings, 0)
    readSegments("", 13, 55, strings, count)
}

/**
 * Parallel to encryptedStrings; a slot stays null until decryptString first computes it.
 */
private val decryptedStrings = arrayOfNulls<String>(17)

internal val LOG = logger<BackendEditorHost>()

internal suspend fun getEditorStates(clientSession: ClientAppSession, textControlIds: List<TextControlId>): RdPatch {
    val key = 97324960830553L
    // assert only runs when JVM assertions are enabled; otherwise an empty list yields a patch
    // with nothing added.
    assert(textControlIds.isNotEmpty()) { decryptString(-1001899080 - -6987, 1001899080 - 3964, key.toInt()) }
    val clientId = clientSession.clientId
    LOG.warn(decryptString(-1001899080 - -6986, -1001899080 - -16896, key.toInt()) + clientId +
             decryptString(-1001899080 - -6985, 1001899080 + 13931, key.toInt()) + textControlIds)

    // Any failure below is logged as a warning here and rethrown to the caller.
    val patch = try {
        val backendEditorHost = BackendEditorHost.getInstance(clientSession)
        val patchEngine = clientSession.getEngine()
        val description = decryptString(-1001899080 - -6984, -1001899080 - -10931, key.toInt())
        patchEngine.softAssertThereIsNoActivePatch(decryptString(-1001899080 - -6991, -1001899080 - 4122, key.toInt()))
        // Recorded right after the check so the cleanup below can tell that a session was already
        // open before this call.
        val oldPatchOpen = patchEngine.hasActivePatch
        val editorStatesPatch = try {
            // use closes the session when the block ends, whether it ends normally or by an
            // exception.
            patchEngine.openAccumulatingSession(false, description).use {
                // The logger class is resolved through reflective calls.
                val target = try {
                    ReflectiveCalls.resolveMethod(-2891241910819626222L, key)
                        .invoke(null, *ReflectiveCalls.callArguments())
                }
                catch (e: InvocationTargetException) {
                    // Unwraps the reflection wrapper so the exception thrown by the invoked method
                    // itself propagates.
                    throw e.targetException
                }
                val loggerClass = try {
                    ReflectiveCalls.resolveMethod(-2910212249197592262L, key)
                        .invoke(target, *ReflectiveCalls.callArguments()) as Class<*>
                }
                catch (e: InvocationTargetException) {
                    throw e.targetException
                }
                val logger = Logger.getInstance(loggerClass)
                // With getOrLogException, a failure on one control stops the loop but is only
                // logged, and the patch is still built from whatever was added before it.
                runCatching {
                    it.session.changeScope
                    for (textControlId in textControlIds) {
                        val documentId = textControlId.documentId
                        // Controls whose document has no synchronizer for this client are skipped
                        // entirely, caret included.
                        val synchronizer = documentId.toSynchronizerOrNull(clientSession) ?: continue
                        // Only a PatchEngineDocumentSynchronizer sends initial text; other
                        // synchronizer types add nothing here but still go on to the caret step.
                        when (synchronizer) {
                            is PatchEngineDocumentSynchronizer -> synchronizer.sendInitialTextChange()
                        }
                        val editorSynchronizer =
                            backendEditorHost.tryGetSynchronizer(textControlId) ?: continue
                        editorSynchronizer.sendInitialCaretState()
                    }
                }.getOrLogException(logger)
                // The patch is built and the session cleared before use closes it.
                it.session.buildPatchAndClear()
            }
        }
        catch (e: Throwable) {
            // On failure, if a session was open before or is still open, logs an error, closes
            // sessions until none is active, then rethrows.
            if (oldPatchOpen || patchEngine.hasActivePatch) {
                logger<PatchEngine>().error(decryptString(-1001899080 - -6994, -1001899080 - 15176, key.toInt()))
                while (patchEngine.hasActivePatch) {
                    patchEngine.closeCurrentSession(decryptString(-1001899080 - -6993, 1001899080 - 665, key.toInt()) + description)
                }
            }
            throw e
        }
        // The same cleanup after success: leftover sessions, including one opened before this
        // call, are closed with the description appended to the reason.
        if (oldPatchOpen || patchEngine.hasActivePatch) {
            logger<PatchEngine>().error(decryptString(-1001899080 - -6988, -1001899080 - 11585, key.toInt()))
            while (patchEngine.hasActivePatch) {
                patchEngine.closeCurrentSession(decryptString(-1001899080 - -6995, 1001899080 - 8811, key.toInt()) + description)
            }
        }

        // Runs later on the application thread, after the patch has been returned, so it rechecks
        // disposal because the session may have ended in between.
        application.invokeLater {
            if (clientSession.isDisposed) return@invokeLater
            // Sets remove duplicates, so a document shown in several controls is recovered once.
            val documents = HashSet<Document>()
            val editors = HashSet<Editor>()
            textControlIds.forEach { id ->
                val synchronizer = id.documentId.toSynchronizerOrNull(clientSession) ?: return@forEach
                documents.add(synchronizer.document)
                val editor = backendEditorHost.tryGetSynchronizer(id)?.editor ?: return@forEach
                editors.add(editor)
            }
            val backendMarkupHost = BackendMarkupHost.getInstance(clientSession)
            // Document contributors are asked once per project session of the client; editor
            // contributors follow below.
            documents.forEach { doc ->
                clientSession.projectSessions.forEach { session ->
                    backendMarkupHost.getContributor(doc, session.project)
                        ?.recoverMarkupState()
                }
            }
            editors.forEach { editor ->
                backendMarkupHost.getContributor(editor)?.recoverMarkupState()
            }
        }
        editorStatesPatch
    }
    catch (e: Throwable) {
        LOG.warn(decryptString(-1001899080 - -6999, 1001899080 + 8001, key.toInt()))
        throw e
    }

    LOG.warn(decryptString(-1001899080 - -6992, -1001899080 - -7480, key.toInt()))
    return patch
}

// Unpacks length-prefixed segments of the packed string data into the target array.
private fun readSegments(data: String, firstLength: Int, seed: Int, into: Array<String?>, start: Int): Int {
    // Every segment after the first is preceded by one char whose code gives its length; the loop
    // ends once offset reaches the end of data, and the next free index is returned.
    var count = start
    var offset = 0
    var length = firstLength
    while (true) {
        val chars = data.substring(offset, offset + length).toCharArray()
        for (i in chars.indices) {
            // The mask repeats every 7 positions, so the char at position 8 uses the same mask as
            // position 1, combined with seed.
            chars[i] = (chars[i].code xor (seed xor SEGMENT_MASKS[i % 7])).toChar()
        }
        into[count++] = String(chars).intern()
        offset += length
        if (offset >= data.length) return count
        length = data[offset].code
        offset++
    }
}

// Decrypts a packed string once and caches the result.
private fun decryptString(id: Int, seed: Int, key: Int): String {
    // The low 16 bits of id xor key xor the constant select the table slot shared by both arrays.
    val index = (id xor key xor 0xffff835a.toInt()) and 0xffff
    decryptedStrings[index]?.let { return it }
    val chars = encryptedStrings[index]!!.toCharArray()
    // The low byte of the first char selects the shift from the substitution table.
    val shift = STRING_SHIFTS[chars[0].code and 0xff]
    val mixed = seed xor key
    // The even mask comes from the low byte of seed xor key and the odd mask from the next byte,
    // each minus shift and wrapped into 0..255; a low byte of 10 with a shift of 30 gives -20,
    // then 236.
    var evenMask = (mixed and 0xff) - shift
    if (evenMask < 0) {
        evenMask += 256
    }
    var oddMask = ((mixed and 0xffff) ushr 8) - shift
    if (oddMask < 0) {
        oddMask += 256
    }
    for (i in chars.indices) {
        if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenMask).toChar()
            // The mask is rotated right by 3 within 8 bits and then xored with the char just
            // produced, so each char depends on every earlier char of the same parity.
            evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[i].code) and 0xff
        }
        else {
            chars[i] = (chars[i].code xor oddMask).toChar()
            oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[i].code) and 0xff
        }
    }
    // Interned and cached, so later calls for the same slot return this string without recomputing
    // it.
    return String(chars).intern().also { decryptedStrings[index] = it }
}
