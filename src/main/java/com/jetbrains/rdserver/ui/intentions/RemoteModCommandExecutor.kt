/*
 * Makes guest clients of a remote session unable to run mod commands that are not allowed for
 * them, while passing every other command unchanged to the inherited executor. Both the
 * interactive and the batch entry point first ask whether the calling session is a guest. If it
 * is, they walk the command tree against their own permission table and replace a rejected command
 * with one prebuilt error command. The error message key and a registry key are read through a
 * string cache in the companion. That cache is filled once when the class initializes and is
 * decoded lazily, one slot at a time.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeWithMe.ClientId
import com.intellij.lang.impl.modcommand.ModCommandExecutorImpl
import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModChooseAction
import com.intellij.modcommand.ModCommand
import com.intellij.modcommand.ModCommandExecutor
import com.intellij.modcommand.ModCompositeCommand
import com.intellij.modcommand.ModCopyToClipboard
import com.intellij.modcommand.ModCreateFile
import com.intellij.modcommand.ModDeleteFile
import com.intellij.modcommand.ModDisplayMessage
import com.intellij.modcommand.ModEditOptions
import com.intellij.modcommand.ModHighlight
import com.intellij.modcommand.ModMoveFile
import com.intellij.modcommand.ModNavigate
import com.intellij.modcommand.ModNothing
import com.intellij.modcommand.ModOpenUrl
import com.intellij.modcommand.ModShowConflicts
import com.intellij.modcommand.ModStartRename
import com.intellij.modcommand.ModStartTemplate
import com.intellij.modcommand.ModUpdateFileText
import com.intellij.modcommand.ModUpdateReferences
import com.intellij.modcommand.ModUpdateSystemOptions
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rdserver.SplitBackendBundle

public class RemoteModCommandExecutor : ModCommandExecutorImpl() {
  /**
   * Built once per executor and reused for every rejection, so all refused commands report the
   * same error text.
   */
  private val commandIsNotAvailable = ModCommand.error(SplitBackendBundle.message(decryptString(924108916, -924090470, 924093858)))
  /**
   * This is a getter, not a stored value, so the registry flag is read again on each check and a
   * change takes effect without recreating the executor.
   */
  private val canShowDialog get() = Registry.`is`(decryptString(111894824, 111900604, 111879420))

  /**
   * When an editor is given, its owning client decides guest status. Host sessions, and sessions
   * that cannot be resolved, always run the original command.
   */
  override fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?) {
    super.executeInteractively(
      context,
      if (isGuest(editor) && !isAvailableForInteractive(command))
        commandIsNotAvailable
      else
        command,
      editor)
  }

  private fun isAvailableForInteractive(command: ModCommand): Boolean {
    // This `when` has no else branch, so Kotlin requires it to cover every command subtype. A new
    // command kind must be added here and in isAvailableForBatch. Dialog-showing kinds depend on
    // the registry flag, and system option updates are refused outright.
    return when (command) {
      is ModCompositeCommand -> {
        // A composite passes only if every child passes, and nested composites are checked
        // recursively. For example, a composite of ModNavigate and ModUpdateSystemOptions fails,
        // so the whole command is replaced, not just the offending child. An empty composite
        // passes because `all` is true on no elements.
        command.commands().all {
          isAvailableForInteractive(it)
        }
      }

      is ModUpdateSystemOptions -> false
      is ModShowConflicts, is ModEditOptions -> canShowDialog

      is ModChooseAction, is ModCopyToClipboard, is ModOpenUrl, is ModCreateFile, is ModDeleteFile, is ModMoveFile,
      is ModDisplayMessage, is ModHighlight, is ModNavigate, is ModNothing,
      is ModStartRename, is ModStartTemplate, is ModUpdateFileText, is ModUpdateReferences -> true
    }
  }

  /**
   * Batch execution has no editor, so guest status comes from the current client id.
   */
  override fun executeInBatch(context: ActionContext, command: ModCommand): ModCommandExecutor.BatchExecutionResult {
    return super.executeInBatch(
      context,
      if (isGuest() && !isAvailableForBatch(command))
        commandIsNotAvailable
      else
        command)
  }

  private fun isAvailableForBatch(command: ModCommand): Boolean {
    // Unlike the interactive table, conflicts and option editing are allowed here regardless of
    // the registry flag. Only system option updates are refused.
    return when (command) {
      is ModCompositeCommand -> {
        command.commands().all {
          isAvailableForBatch(it)
        }
      }

      is ModUpdateSystemOptions -> false

      is ModShowConflicts, is ModChooseAction, is ModCopyToClipboard, is ModOpenUrl, is ModCreateFile, is ModDeleteFile, is ModMoveFile,
      is ModDisplayMessage, is ModHighlight, is ModNavigate, is ModNothing,
      is ModStartRename, is ModStartTemplate, is ModUpdateFileText,
      is ModEditOptions,
      is ModUpdateReferences -> true
    }
  }

  private fun isGuest(editor: Editor? = null): Boolean {
    // The client that owns the editor takes precedence, and ClientId.current is used only when
    // there is no editor.
    val clientId = editor?.let { ClientEditorManager.getClientId(it) }
    // A missing session counts as not a guest.
    return ClientSessionsManager.getAppSession(clientId ?: ClientId.current)?.isGuest ?: false
  }

  private companion object {
    /**
     * Parallel 11-slot arrays: packed source strings, and their decoded forms filled on demand by
     * decryptString.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    init {
      val strings = arrayOfNulls<String>(11)
      var count = 0
      // The second unpack call starts at the slot count returned by the first, so the two batches
      // fill consecutive slots.
      count = unpackStrings("", '\u001a', 87, strings, count)
      unpackStrings("", '\u0013', 28, strings, count)
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(11)
    }

    // Splits length-prefixed chunks out of the packed data and unmasks each one.
    private fun unpackStrings(data: String, firstLength: Char, seed: Int, target: Array<String?>, start: Int): Int {
      // The first chunk's length comes from the parameter, and each later length is the char just
      // before its chunk. The return value is the next free slot.
      var count = start
      var length = firstLength.code
      var position = 0
      while (true) {
        val chars = data.substring(position, position + length).toCharArray()
        for (j in chars.indices) {
          // Each char is XORed with the seed combined with a mask that cycles every seven
          // positions, so chars at positions 0 and 7 share a mask.
          chars[j] = (chars[j].code xor (seed xor chunkMask(j % 7))).toChar()
        }
        target[count++] = String(chars).intern()
        position += length
        // The loop ends once the read position reaches the end of the data, so the final chunk
        // needs no trailing length char.
        if (position >= data.length) {
          return count
        }
        length = data[position].code
        // This skips past the length char so the next substring starts at the chunk body.
        position++
      }
    }

    private fun chunkMask(slot: Int): Int {
      // Positions 0 to 5 have explicit masks, and position 6 falls through to else because the
      // caller passes j % 7.
      return when (slot) {
        0 -> 56
        1 -> 52
        2 -> 5
        3 -> 62
        4 -> 112
        5 -> 15
        else -> 87
      }
    }

    // Decrypts a stored string on first use and caches the result.
    private fun decryptString(selector: Int, keyBits: Int, salt: Int): String {
      // Only the low 16 bits of the three combined arguments are kept. The result must fall in
      // 0..10, or the array access throws.
      val index = (selector xor salt xor 0x45d6) and 0xffff
      // A null slot means not yet decoded. There is no locking, so concurrent first calls may each
      // decode, and each stores the same deterministic result.
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The first char's low byte, passed through substitute, gives an offset that is subtracted
        // from both keys.
        val offset = substitute(chars[0].code and 0xff)
        val key = keyBits xor salt
        // The low byte of key seeds even positions, and the second byte seeds odd positions. Each
        // is wrapped back into 0..255, so for example 10 minus 30 gives -20 and then 236.
        var evenKey = (key and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((key and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // This rotates the key right by 3 within 8 bits and mixes in the char just decoded.
            // For example, key 1 becomes 32 before the XOR. Because the decoded char feeds the
            // next key, the two lines must stay in this order.
            evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        // Interning lets later callers share one instance of each decoded string.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }

    private fun substitute(value: Int): Int {
      // The caller masks the input to 0..255, so the else branch serves only the value 255.
      return when (value) {
        0 -> 118
        1 -> 143
        2 -> 193
        3 -> 106
        4 -> 115
        5 -> 199
        6 -> 98
        7 -> 197
        8 -> 251
        9 -> 133
        10 -> 47
        11 -> 159
        12 -> 16
        13 -> 104
        14 -> 40
        15 -> 59
        16 -> 20
        17 -> 144
        18 -> 132
        19 -> 29
        20 -> 147
        21 -> 211
        22 -> 71
        23 -> 167
        24 -> 96
        25 -> 53
        26 -> 233
        27 -> 56
        28 -> 31
        29 -> 18
        30 -> 24
        31 -> 38
        32 -> 70
        33 -> 6
        34 -> 25
        35 -> 138
        36 -> 216
        37 -> 123
        38 -> 92
        39 -> 137
        40 -> 75
        41 -> 240
        42 -> 68
        43 -> 152
        44 -> 236
        45 -> 252
        46 -> 246
        47 -> 21
        48 -> 142
        49 -> 15
        50 -> 82
        51 -> 247
        52 -> 190
        53 -> 50
        54 -> 222
        55 -> 254
        56 -> 49
        57 -> 69
        58 -> 14
        59 -> 105
        60 -> 83
        61 -> 28
        62 -> 153
        63 -> 227
        64 -> 48
        65 -> 182
        66 -> 221
        67 -> 78
        68 -> 17
        69 -> 239
        70 -> 151
        71 -> 10
        72 -> 57
        73 -> 97
        74 -> 173
        75 -> 206
        76 -> 79
        77 -> 220
        78 -> 225
        79 -> 51
        80 -> 163
        81 -> 191
        82 -> 85
        83 -> 80
        84 -> 145
        85 -> 194
        86 -> 242
        87 -> 230
        88 -> 141
        89 -> 229
        90 -> 202
        91 -> 100
        92 -> 238
        93 -> 198
        94 -> 129
        95 -> 76
        96 -> 119
        97 -> 223
        98 -> 101
        99 -> 241
        100 -> 180
        101 -> 102
        102 -> 32
        103 -> 108
        104 -> 174
        105 -> 42
        106 -> 67
        107 -> 19
        108 -> 90
        109 -> 11
        110 -> 161
        111 -> 99
        112 -> 146
        113 -> 214
        114 -> 22
        115 -> 88
        116 -> 244
        117 -> 81
        118 -> 250
        119 -> 164
        120 -> 46
        121 -> 107
        122 -> 114
        123 -> 224
        124 -> 160
        125 -> 189
        126 -> 165
        127 -> 207
        128 -> 65
        129 -> 1
        130 -> 77
        131 -> 4
        132 -> 30
        133 -> 54
        134 -> 34
        135 -> 166
        136 -> 72
        137 -> 7
        138 -> 36
        139 -> 26
        140 -> 125
        141 -> 208
        142 -> 60
        143 -> 128
        144 -> 64
        145 -> 73
        146 -> 196
        147 -> 84
        148 -> 23
        149 -> 135
        150 -> 131
        151 -> 139
        152 -> 201
        153 -> 172
        154 -> 127
        155 -> 117
        156 -> 0
        157 -> 52
        158 -> 130
        159 -> 121
        160 -> 155
        161 -> 168
        162 -> 74
        163 -> 37
        164 -> 95
        165 -> 44
        166 -> 109
        167 -> 61
        168 -> 122
        169 -> 243
        170 -> 248
        171 -> 179
        172 -> 203
        173 -> 156
        174 -> 215
        175 -> 134
        176 -> 113
        177 -> 253
        178 -> 195
        179 -> 2
        180 -> 149
        181 -> 9
        182 -> 235
        183 -> 192
        184 -> 237
        185 -> 205
        186 -> 150
        187 -> 183
        188 -> 249
        189 -> 231
        190 -> 175
        191 -> 176
        192 -> 116
        193 -> 43
        194 -> 200
        195 -> 111
        196 -> 55
        197 -> 41
        198 -> 120
        199 -> 228
        200 -> 45
        201 -> 3
        202 -> 66
        203 -> 232
        204 -> 234
        205 -> 184
        206 -> 178
        207 -> 177
        208 -> 91
        209 -> 185
        210 -> 212
        211 -> 217
        212 -> 158
        213 -> 171
        214 -> 170
        215 -> 140
        216 -> 124
        217 -> 213
        218 -> 226
        219 -> 58
        220 -> 63
        221 -> 162
        222 -> 126
        223 -> 35
        224 -> 13
        225 -> 86
        226 -> 89
        227 -> 62
        228 -> 136
        229 -> 255
        230 -> 245
        231 -> 169
        232 -> 218
        233 -> 219
        234 -> 27
        235 -> 103
        236 -> 181
        237 -> 188
        238 -> 210
        239 -> 110
        240 -> 112
        241 -> 209
        242 -> 148
        243 -> 94
        244 -> 154
        245 -> 204
        246 -> 12
        247 -> 33
        248 -> 186
        249 -> 39
        250 -> 87
        251 -> 187
        252 -> 8
        253 -> 5
        254 -> 157
        else -> 93
      }
    }
  }
}
