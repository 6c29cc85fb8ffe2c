/*
 * Decides how the backend exposes each tool window to a client session, as a
 * ToolWindowExtractorMode. getBackendToolWindowMode tries, in order, a registry override, a
 * view-model extractor, the extractor extension point, the factory type and finally a per-id
 * default that differs for controller and other sessions. It then turns unsupported results into
 * DISABLE for the controller. Every tool window id and registry key compared here comes from
 * decryptString, which reads a lazily unpacked string table and caches each decoded entry in
 * decryptedStrings.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorEP
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorMode
import com.intellij.ui.viewModel.extraction.ViewModelToolWindowFactory
import com.intellij.util.PlatformUtils
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.debugger.BackendDebuggerHost

object BackendToolWindowModeProvider {
  // per-position XOR mask applied to the packed string table
  private val chunkMask = intArrayOf(121, 39, 33, 77, 64, 102, 104)

  // substitution applied to the first char of an entry to derive its decoding keys
  private val keyTable = intArrayOf(
    69, 44, 143, 73, 243, 203, 230, 93, 94, 31,
    231, 106, 183, 227, 208, 102, 130, 114, 214, 205,
    12, 222, 173, 201, 84, 107, 76, 53, 229, 62,
    255, 235, 134, 153, 185, 109, 177, 47, 180, 77,
    8, 194, 123, 218, 206, 190, 67, 252, 115, 36,
    110, 79, 191, 155, 39, 250, 182, 118, 172, 188,
    57, 101, 170, 20, 186, 141, 120, 19, 204, 88,
    240, 239, 50, 213, 225, 137, 37, 161, 209, 122,
    164, 80, 200, 189, 162, 178, 233, 72, 167, 27,
    247, 99, 196, 95, 22, 147, 242, 157, 17, 181,
    156, 124, 127, 144, 246, 117, 29, 168, 174, 74,
    35, 133, 64, 169, 238, 81, 52, 112, 211, 14,
    18, 165, 248, 85, 126, 193, 140, 108, 254, 5,
    217, 34, 149, 150, 98, 82, 75, 1, 234, 221,
    166, 4, 91, 33, 32, 179, 96, 158, 136, 3,
    129, 219, 59, 244, 24, 6, 111, 56, 2, 89,
    152, 116, 0, 132, 41, 146, 220, 138, 195, 175,
    171, 216, 78, 46, 30, 207, 70, 249, 145, 11,
    113, 176, 90, 92, 139, 23, 10, 38, 121, 184,
    241, 9, 215, 228, 25, 86, 55, 202, 28, 154,
    237, 210, 16, 245, 135, 68, 125, 49, 58, 192,
    61, 131, 87, 71, 51, 187, 128, 13, 160, 100,
    212, 83, 42, 224, 119, 60, 66, 142, 48, 151,
    163, 159, 105, 15, 97, 43, 223, 198, 40, 236,
    253, 103, 148, 26, 226, 232, 104, 21, 65, 7,
    63, 197, 199, 54, 251, 45
  )

  /**
   * Lazy, so unpacking runs only once, on the first decryptString call; entries are addressed
   * purely by their position in this array.
   */
  private val encryptedStrings: Array<String?> by lazy { unpackStrings() }
  /**
   * Same size as the unpacked table so both arrays share indexes; a null slot means that entry has
   * not been decoded yet.
   */
  private val decryptedStrings = arrayOfNulls<String>(25)

  /**
   * Walks each block chunk by chunk. The first chunk's length comes from the triple, and each
   * later chunk's length is the char just before it. Chunks go into the table in order across both
   * blocks, so an entry's index is its overall position. The mask index j restarts at 0 for every
   * chunk, so the char at j = 9 uses chunkMask[2].
   */
  private fun unpackStrings(): Array<String?> {
    val table = arrayOfNulls<String>(25)
    var count = 0
    // two packed blocks, each a run of length-prefixed chunks masked with its own seed
    for ((packed, firstLength, seed) in listOf(Triple("", 7, 120), Triple("", 49, 6))) {
      var length = firstLength
      var start = 0
      while (true) {
        val chars = packed.substring(start, start + length).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (seed xor chunkMask[j % 7])).toChar()
        }
        table[count++] = String(chars).intern()
        start += length
        // Stops once the cursor reaches the end of the block; otherwise the char at the cursor is
        // consumed as the next length and skipped.
        if (start >= packed.length) break
        length = packed[start].code
        start++
      }
    }
    return table
  }

  /**
   * Each when branch condition calls decryptString in turn and the first match wins. Branches that
   * have a condition but no return fall out of the when: for the controller they reach
   * PROJECTOR_STEALING, for other sessions they reach UNSUPPORTED.
   */
  private fun getDefaultMode(id: String, clientProjectSession: ClientProjectSession) : ToolWindowExtractorMode {
    // key.toInt() keeps only the low 32 bits of the Long; every call in this method passes that
    // same value, so only the first two arguments vary.
    val key = 1252835494524L
    when (id) {
      decryptString(-1294971600 + 17727, 1294971600 - 13797, key.toInt()) -> return ToolWindowExtractorMode.MIRROR
      decryptString(-1294971600 + 17724, 1294971600 - 37484, key.toInt()) -> return ToolWindowExtractorMode.MIRROR
      decryptString(-1294971600 + 17725, -1294971600 + 37245, key.toInt()) -> return ToolWindowExtractorMode.MIRROR
      decryptString(-1294971600 + 17722, -1294971600 + 40037, key.toInt()) -> return ToolWindowExtractorMode.MIRROR
      decryptString(-1294971600 + 17723, -1294971600 + 36211, key.toInt()) -> return ToolWindowExtractorMode.FALLBACK
      decryptString(-1294971600 + 17720, -1294971600 + 17520, key.toInt()) -> return ToolWindowExtractorMode.DISABLE
    }
    val appSession = clientProjectSession.appSession
    if (appSession.isController) {
      when (id) {
        decryptString(-1294971600 + 17721, -1294971600 + 18215, key.toInt()) -> {
          return if (Registry.`is`(decryptString(-1294971600 + 17718, -1294971600 + 35624, key.toInt()))) {
            ToolWindowExtractorMode.PROJECTOR_INSTANCING
          } else {
            ToolWindowExtractorMode.PER_CLIENT
          }
        }
        // When the registry flag is set, nothing is returned here and the controller gets
        // PROJECTOR_STEALING.
        decryptString(-1294971600 + 17719, 1294971600 - 13199, key.toInt()) -> {
          if (!Registry.`is`(decryptString(-1294971600 + 17716, 1294971600 - 39345, key.toInt())))
            return ToolWindowExtractorMode.MIRROR
        }
        decryptString(-1294971600 + 17717, -1294971600 + 23702, key.toInt()) -> {
          // When the debugger check passes, control also falls through to PROJECTOR_STEALING.
          if (!BackendDebuggerHost.useLuxDebugger(appSession)) return ToolWindowExtractorMode.FALLBACK
        }
        decryptString(-1294971600 + 17714, 1294971600 - 16727, key.toInt()) -> {
          if (!Registry.`is`(decryptString(-1294971600 + 17715, 1294971600 - 43860, key.toInt()))) return ToolWindowExtractorMode.FALLBACK
          return ToolWindowExtractorMode.PROJECTOR_INSTANCING
        }
      }
      return ToolWindowExtractorMode.PROJECTOR_STEALING
    } else {
      when (id) {
        // If the registry flag is off, control falls through to UNSUPPORTED.
        decryptString(-1294971600 + 17712, -1294971600 + 31111, key.toInt()) -> {
          if (Registry.`is`(decryptString(-1294971600 + 17713, -1294971600 + 21602, key.toInt())))
            return ToolWindowExtractorMode.MIRROR
        }
        decryptString(-1294971600 + 17742, 1294971600 - 25644, key.toInt()) -> return ToolWindowExtractorMode.MIRROR
        decryptString(-1294971600 + 17743, -1294971600 + 19148, key.toInt()) -> return ToolWindowExtractorMode.PER_CLIENT
        decryptString(-1294971600 + 17740, 1294971600 - 28179, key.toInt()) -> return ToolWindowExtractorMode.PER_CLIENT
      }
    }

    return ToolWindowExtractorMode.UNSUPPORTED
  }

  /**
   * Returns true only for the two listed table entries; any other id gives false.
   */
  fun isSafeToolWindow(id: String): Boolean {
    val key = 98397070321786L
    return when (id) {
      decryptString(-630446700 + 19173, -630446700 + 20582, key.toInt()),
      decryptString(-630446700 + 19176, 630446700 - 16142, key.toInt()) -> true
      else -> false
    }
  }

  fun getBackendToolWindowMode(id: String?, clientProjectSession: ClientProjectSession): ToolWindowExtractorMode {
    // The return@run labels let each source short-circuit while still passing through the
    // controller check below.
    val mode = run {
      if (id == null) {
        return@run ToolWindowExtractorMode.DISABLE
      }
      val forcedMode = getForcedMode(id)
      if (forcedMode != null) {
        return@run forcedMode
      }
      val extractor = findViewModelExtractor(id, clientProjectSession)
      if (extractor != null) {
        return@run extractor.mode
      }
      val ep = ToolWindowExtractorEP.EP_NAME.findFirstSafe { it.id == id }
      if (ep != null) {
        return@run ep.mode
      }

      // Only ViewModelToolWindowFactory is matched; any other factory, or none, falls through to
      // the default.
      when (findToolWindowFactory(id)) {
        is ViewModelToolWindowFactory -> return@run ToolWindowExtractorMode.PER_CLIENT
      }

      getDefaultMode(id, clientProjectSession)
    }

    // the controller gets unsupported tool windows disabled
    if (clientProjectSession.isController && mode.isUnsupported()) {
      return ToolWindowExtractorMode.DISABLE
    }

    return mode
  }

  // returns null if there is no override
  private fun getForcedMode(id : String): ToolWindowExtractorMode? {
    val key = 82066490691732L
    // Expected format is entries separated by ';', each "id=MODE". For example, "Foo = MIRROR"
    // splits at the first '=' and trims to "Foo" and "MIRROR".
    val modeOverrides = Registry.stringValue(decryptString(-1744410630 + 8345, -1744410630 + 37389, key.toInt()))
    if (modeOverrides.isEmpty()) {
      return null
    }
    val entries = modeOverrides.split(';')
    for (entry in entries) {
      val values = entry.split('=', limit = 2)
      // Entries without '=' are skipped.
      if (values.size != 2) continue
      val toolWindowId = values[0].trim()
      val modeString = values[1].trim()
      if (id == toolWindowId) {
        try {
          // valueOf needs the exact enum constant name. An invalid name is only logged and the
          // loop continues, so a later entry for the same id can still match.
          return ToolWindowExtractorMode.valueOf(modeString)
        } catch (e: IllegalArgumentException) {
          Logger.getInstance(BackendToolWindowModeProvider::class.java).warn(e)
        }
      }
    }
    return null
  }

  fun getSupportedToolWindowsList() : String {
    val key = 67757340975818L
    // The CLion or AppCode check selects which of two bundle keys is shown.
    return if (PlatformUtils.isCLion() || PlatformUtils.isAppCode()) {
      SplitBackendBundle.message(decryptString(-63044670 - 35059, -63044670 - 60401, key.toInt()))
    } else {
      SplitBackendBundle.message(decryptString(-63044670 - 35074, -63044670 - 62691, key.toInt()))
    }
  }

  // decodes an entry of the string table on first use and caches it
  private fun decryptString(i: Int, i1: Int, i2: Int): String {
    // The index is the low 16 bits of i xor i2 xor 0x1812. The cache is keyed by index alone, so
    // the keys from the first call decide the cached text.
    val index = (i xor i2 xor 0x1812) and 0xffff
    if (decryptedStrings[index] == null) {
      val chars = encryptedStrings[index]!!.toCharArray()
      // The shift is looked up with the still-encoded first char.
      val shift = keyTable[chars[0].code and 0xff]
      val mixed = i1 xor i2
      // The low byte of i1 xor i2 keys even positions and the second byte keys odd ones, each
      // reduced by the shift. For example, a low byte of 10 with a shift of 30 gives -20, wrapped
      // to 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (j in chars.indices) {
        if (j % 2 == 0) {
          // chars[j] is decoded before the key update reads it, so each decoded char feeds into
          // the next key of the same parity. The update rotates the 8-bit key right by 3 and XORs
          // in that char.
          chars[j] = (chars[j].code xor evenKey).toChar()
          evenKey = ((evenKey ushr 3) or (evenKey shl 5) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3) or (oddKey shl 5) xor chars[j].code) and 0xff
        }
      }
      // Interned and stored, so later calls return the same instance without decoding again.
      decryptedStrings[index] = String(chars).intern()
    }
    return decryptedStrings[index]!!
  }
}
