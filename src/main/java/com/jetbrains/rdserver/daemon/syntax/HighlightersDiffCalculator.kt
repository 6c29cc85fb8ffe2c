/*
 * Works out which highlighters were removed and added between two highlighter iterators by walking
 * both in one merge pass, and offers a helper that drains an iterator into a list and then
 * disposes it. It also attaches an array of text attribute keys to each RangeHighlighter through
 * user data. The rest is a lazily built string table and a cached decoder, which supplies the
 * message of the final assertion in calculateDiff.
 */
package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rd.platform.util.userData

/**
 * Returns the old items to drop and the new items to add. The pairing only lines up when both
 * iterators yield highlighters ordered by start. Example: old [0,5) with keys A and new [0,5) with
 * keys B skip both inner loops, fail the key check, and land in both lists. Old [2,4) and new
 * [0,3): new is added because 4 > 3, then old is removed once new is exhausted.
 */
fun <TOld, TNew> calculateDiff(old: THighlighterIterator<TOld>, new: THighlighterIterator<TNew>): Pair<List<TOld>, List<TNew>> {
    val removed = mutableListOf<TOld>()
    val added = mutableListOf<TNew>()

    // The loop runs until both sides are exhausted, so a leftover tail on either side is drained
    // by the matching inner loop.
    while (!(old.atEnd() && new.atEnd())) {
        // Old highlighters that start before the current new one are gone
        while (!old.atEnd() && (new.atEnd() || old.start < new.start)) {
            removed.add(old.current)
            old.advance()
        }
        // New highlighters that end before the current old one are new
        while (!new.atEnd() && (old.atEnd() || old.end > new.end)) {
            added.add(new.current)
            new.advance()
        }
        // With one side empty, no pair can be compared, so control returns to the top, where the
        // inner loops drain the other side.
        if (old.atEnd() || new.atEnd()) continue

        // A pair counts as unchanged only if start, end and every key match element by element.
        // Otherwise it is replaced by a remove plus an add.
        if (old.start != new.start ||
            old.end != new.end ||
            !old.textAttributesKeys.contentEquals(new.textAttributesKeys)) {
            removed.add(old.current)
            added.add(new.current)
        }
        // Both sides advance whether or not the pair matched, so identical pairs end up in neither
        // list.
        new.advance()
        old.advance()
    }

    // The outer loop exits only when both sides are at end. The message lambda, and with it
    // decodeString, runs only if assertions are enabled and the check fails.
    assert(old.atEnd() && new.atEnd()) { decodeString(47054130 - (-6787 and 0xFFFF), 47054130 - (-6310 and 0xFFFF), 1855378851100L.toInt()) }

    return Pair(removed, added)
}

/**
 * Collects from the iterator's current position to its end. The finally block disposes the
 * iterator even if current or advance throws, so callers must not use it after this call.
 */
fun <T> THighlighterIterator<T>.toList(): List<T> {
    val result = mutableListOf<T>()
    try {
        while (!atEnd()) {
            result.add(this.current)
            advance()
        }
    } finally {
        dispose()
    }
    return result
}

/**
 * The value type is nullable, so a highlighter with no keys set reads back null.
 */
private val textAttributesKeysDelegate = userData<RangeHighlighter, Array<TextAttributesKey>?>()

var RangeHighlighter.textAttributesKeys by textAttributesKeysDelegate

// Encrypted string table: length-prefixed pieces of two blobs, each char XORed with the blob key and a 7-entry mask
private val encryptedStrings: Array<String?> by lazy {
    val strings = arrayOfNulls<String>(7)
    var count = 0
    for ((blob, firstLength, blobKey) in listOf(Triple("", 3, 21), Triple("", 18, 109))) {
        var pieceLength = firstLength
        var pos = -1
        while (true) {
            // After the first piece, the char at pos holds the next piece's length, and this
            // increment steps past it. A first piece of length 3 spans 0..2, the char at 3 gives
            // length L, and the next piece spans 4..3+L.
            pos++
            val chars = blob.substring(pos, pos + pieceLength).toCharArray()
            var ndx = 0
            // The do-while touches chars[0] before checking the size, so each piece must be at
            // least one char long.
            do {
                // The mask repeats every seven chars and is combined with the blob key before the
                // XOR.
                val mask = when (ndx % 7) {
                    0 -> 110
                    1 -> 40
                    2 -> 53
                    3 -> 52
                    4 -> 2
                    5 -> 24
                    else -> 18
                }
                chars[ndx] = (chars[ndx].code xor (blobKey xor mask)).toChar()
                ndx++
            } while (ndx < chars.size)
            // The count runs across both blobs into a seven-slot array, so together the blobs may
            // hold at most seven pieces.
            strings[count++] = chars.concatToString().intern()
            pos += pieceLength
            // The loop stops when the position passes the blob's end.
            if (pos >= blob.length) break
            pieceLength = blob[pos].code
        }
    }
    strings
}
/**
 * Holds the results of decodeString, using the same indexes as the table, so each entry is decoded
 * at most once.
 */
private val decodedStrings = arrayOfNulls<String>(7)

// Decodes and caches an entry of the encrypted string table
private fun decodeString(indexKey: Int, seedKey: Int, mask: Int): String {
    // The index is the low 16 bits of the combined keys and must fall in 0..6 to address the
    // table.
    val i = (indexKey xor mask xor 0xFFFF92AB.toInt()) and 0xFFFF
    if (decodedStrings[i] == null) {
        val charArray = encryptedStrings[i]!!.toCharArray()
        // The low byte of the first stored char picks a value from a 256-entry table, and else
        // covers 255.
        val tableScore = when (charArray[0].code and 0xFF) {
            0 -> 252
            1 -> 123
            2 -> 136
            3 -> 186
            4 -> 141
            5 -> 164
            6 -> 229
            7 -> 101
            8 -> 194
            9 -> 21
            10 -> 249
            11 -> 30
            12 -> 3
            13 -> 80
            14 -> 95
            15 -> 45
            16 -> 216
            17 -> 83
            18 -> 41
            19 -> 205
            20 -> 104
            21 -> 163
            22 -> 138
            23 -> 150
            24 -> 129
            25 -> 204
            26 -> 238
            27 -> 70
            28 -> 118
            29 -> 156
            30 -> 27
            31 -> 222
            32 -> 75
            33 -> 159
            34 -> 198
            35 -> 108
            36 -> 196
            37 -> 43
            38 -> 175
            39 -> 185
            40 -> 73
            41 -> 173
            42 -> 140
            43 -> 76
            44 -> 116
            45 -> 212
            46 -> 55
            47 -> 203
            48 -> 47
            49 -> 152
            50 -> 226
            51 -> 121
            52 -> 235
            53 -> 8
            54 -> 139
            55 -> 170
            56 -> 20
            57 -> 112
            58 -> 51
            59 -> 188
            60 -> 69
            61 -> 29
            62 -> 119
            63 -> 125
            64 -> 105
            65 -> 72
            66 -> 17
            67 -> 155
            68 -> 86
            69 -> 81
            70 -> 26
            71 -> 97
            72 -> 201
            73 -> 217
            74 -> 66
            75 -> 247
            76 -> 242
            77 -> 215
            78 -> 177
            79 -> 182
            80 -> 131
            81 -> 210
            82 -> 16
            83 -> 165
            84 -> 199
            85 -> 5
            86 -> 195
            87 -> 48
            88 -> 33
            89 -> 233
            90 -> 179
            91 -> 122
            92 -> 23
            93 -> 190
            94 -> 134
            95 -> 32
            96 -> 224
            97 -> 54
            98 -> 115
            99 -> 241
            100 -> 74
            101 -> 0
            102 -> 144
            103 -> 63
            104 -> 246
            105 -> 34
            106 -> 110
            107 -> 124
            108 -> 218
            109 -> 127
            110 -> 117
            111 -> 147
            112 -> 89
            113 -> 227
            114 -> 84
            115 -> 192
            116 -> 253
            117 -> 14
            118 -> 149
            119 -> 142
            120 -> 46
            121 -> 132
            122 -> 236
            123 -> 56
            124 -> 22
            125 -> 213
            126 -> 245
            127 -> 88
            128 -> 92
            129 -> 96
            130 -> 248
            131 -> 209
            132 -> 64
            133 -> 6
            134 -> 221
            135 -> 77
            136 -> 234
            137 -> 176
            138 -> 85
            139 -> 232
            140 -> 174
            141 -> 39
            142 -> 130
            143 -> 12
            144 -> 87
            145 -> 240
            146 -> 151
            147 -> 71
            148 -> 58
            149 -> 167
            150 -> 161
            151 -> 200
            152 -> 251
            153 -> 15
            154 -> 93
            155 -> 166
            156 -> 183
            157 -> 219
            158 -> 44
            159 -> 178
            160 -> 102
            161 -> 2
            162 -> 146
            163 -> 133
            164 -> 90
            165 -> 37
            166 -> 171
            167 -> 237
            168 -> 31
            169 -> 154
            170 -> 230
            171 -> 114
            172 -> 191
            173 -> 120
            174 -> 135
            175 -> 225
            176 -> 168
            177 -> 189
            178 -> 197
            179 -> 162
            180 -> 206
            181 -> 211
            182 -> 193
            183 -> 220
            184 -> 158
            185 -> 7
            186 -> 11
            187 -> 35
            188 -> 99
            189 -> 107
            190 -> 28
            191 -> 172
            192 -> 40
            193 -> 128
            194 -> 57
            195 -> 214
            196 -> 137
            197 -> 24
            198 -> 50
            199 -> 228
            200 -> 59
            201 -> 25
            202 -> 91
            203 -> 223
            204 -> 67
            205 -> 38
            206 -> 9
            207 -> 98
            208 -> 180
            209 -> 145
            210 -> 169
            211 -> 4
            212 -> 243
            213 -> 103
            214 -> 68
            215 -> 19
            216 -> 143
            217 -> 208
            218 -> 79
            219 -> 239
            220 -> 244
            221 -> 126
            222 -> 1
            223 -> 255
            224 -> 78
            225 -> 49
            226 -> 207
            227 -> 113
            228 -> 153
            229 -> 13
            230 -> 148
            231 -> 111
            232 -> 109
            233 -> 202
            234 -> 61
            235 -> 160
            236 -> 52
            237 -> 100
            238 -> 18
            239 -> 187
            240 -> 184
            241 -> 36
            242 -> 42
            243 -> 254
            244 -> 65
            245 -> 10
            246 -> 82
            247 -> 60
            248 -> 181
            249 -> 62
            250 -> 231
            251 -> 94
            252 -> 53
            253 -> 157
            254 -> 250
            else -> 106
        }
        val tableSkip = tableScore
        // The low and high bytes of seedKey xor mask seed two 8-bit keys, each reduced by the
        // table value modulo 256.
        val xor = seedKey xor mask
        var v1 = ((xor and 255) - tableSkip) and 255
        var v2 = (((xor and 65535) ushr 8) - tableSkip) and 255
        // Even indexes use v1 and odd indexes use v2. Each key is updated only by the chars it
        // decodes.
        for (ndx in charArray.indices) {
            if ((ndx % 2) == 0) {
                charArray[ndx] = (charArray[ndx].code xor v1).toChar()
                // The key is rotated within 8 bits and mixed with the char just decoded, not the
                // stored one. For example, v1 = 1 with decoded code 65 gives (32 or 0) xor 65 =
                // 97.
                v1 = (v1 shl 5 or (v1 ushr 3)) xor charArray[ndx].code and 255
            } else {
                charArray[ndx] = (charArray[ndx].code xor v2).toChar()
                v2 = (v2 shl 5 or (v2 ushr 3)) xor charArray[ndx].code and 255
            }
        }

        // The decoded text is interned before caching, so repeated calls return the same instance.
        decodedStrings[i] = charArray.concatToString().intern()
    }
    return decodedStrings[i]!!
}
