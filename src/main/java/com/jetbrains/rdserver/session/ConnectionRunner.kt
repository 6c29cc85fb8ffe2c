/*
 * Opens one traced connection for a transport. execute starts an OpenTelemetry span from the RDCT
 * tracer. It then builds a ConnectionAttempt under a timeout, using a lifetime nested in
 * parentLifetime. The result either produces a warning that names the transport type and
 * connection name, or goes to connectionFactory together with EdtScheduler and the scheduleOnEdt
 * flag. Span names and log text come from decodeString, which reads strings that the companion's
 * init unmasks and caches each slot after its first decode.
 */
package com.jetbrains.rdserver.session

import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.platform.split.connection.F.F.F.f
import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.Y.f.F.V
import com.intellij.remoteDev.tracing.RDCT
import com.jetbrains.rd.platform.protocol.EdtScheduler
import com.jetbrains.rd.util.lifetime.Lifetime
import io.opentelemetry.api.trace.StatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Holds the inputs for one connection run; parentLifetime is the parent of the attempt's nested
 * lifetime and is also passed directly to the factory.
 */
internal class ConnectionRunner(
    private val parentLifetime: Lifetime,
    private val transportType: TransportType,
    private val connectionName: String,
    private val connectionFactory: ConnectionFactory,
    private val scheduleOnEdt: Boolean,
    private val settings: V
) {
    /**
     * Suspends while the attempt is prepared and either returns after the factory call or after
     * logging a timeout; any other failure propagates to the caller.
     */
    suspend fun execute() {
        val tracer = TelemetryManager.getTracer(RDCT)
        // The decoded span name is used twice: once with a decoded suffix for the marker span
        // below, and once as-is for the main span.
        val spanName = decodeString(-306048450 - -(-14056).toChar().code, 306048450 - (-12314).toChar().code, 95408709509019L.toInt())
        // This span is started and ended immediately, so it records only the moment the run began
        // and never has children.
        tracer.spanBuilder(spanName + decodeString(-306048450 - -(-14055).toChar().code, 306048450 - (-18269).toChar().code, 95408709509019L.toInt())).startSpan().end()
        // Started before the try so that the finally block can end it on every path.
        val span = tracer.spanBuilder(spanName).startSpan()
        try {
            // makeCurrent installs the span as the current context until the scope closes, so
            // spans created during the attempt and the connect call become its children.
            span.makeCurrent().use {
                // Nested under parentLifetime, so terminating the parent also terminates this
                // lifetime.
                val lifetime = parentLifetime.createNested()
                // withTimeoutOrNull returns null instead of throwing when the time runs out, so a
                // slow attempt takes the warning branch below rather than raising an exception.
                val attempt = withTimeoutOrNull(f.f().f()) {
                    ConnectionAttempt(settings, lifetime)
                }

                // On timeout nothing is connected and the span keeps its default status, because
                // no exception reaches the catch blocks.
                if (attempt == null) {
                    // The message is built from three decoded fragments, placed around
                    // transportType and connectionName.
                    ConnectionLog.logger().warn(decodeString(-306048450 - -(-14060).toChar().code, 306048450 - (-18549).toChar().code, 95408709509019L.toInt()) + transportType + decodeString(-306048450 - -(-14059).toChar().code, 306048450 - 30425, 95408709509019L.toInt()) + connectionName + decodeString(-306048450 - -(-14062).toChar().code, -306048450 - -(-16794).toChar().code, 95408709509019L.toInt()))
                } else {
                    // Passes parentLifetime here, not the nested lifetime that was given to the
                    // attempt.
                    connectionFactory.connect(parentLifetime, attempt, EdtScheduler, scheduleOnEdt)
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown without marking the span, so a cancelled run is not
            // recorded as an error.
            throw e
        } catch (e: Throwable) {
            // Any other failure flags the span as an error and then propagates unchanged.
            span.setStatus(StatusCode.ERROR)
            throw e
        } finally {
            // Runs on success, timeout, cancellation and failure alike, so the main span is always
            // ended.
            span.end()
        }
    }

    companion object {
        /**
         * Masked strings produced by init, indexed by slot; decodeString reads from it.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Per-slot cache of decoded results; a null entry means that slot has not been decoded
         * yet.
         */
        private val decodedStrings: Array<String?>

        /**
         * Seven-entry mask, cycled by character position (index % 7) while unmasking each chunk.
         */
        private val chunkMask = intArrayOf(55, 75, 64, 6, 126, 42, 46)

        // Splits the packed data into length-prefixed chunks and unmasks each of them.
        init {
            // Holds up to eight strings across both passes; count gives the next free slot.
            val strings = arrayOfNulls<String>(8)
            var count = 0
            var data = ""
            var dataLength = data.length
            // Length of the first chunk; each later length is read from the character that follows
            // the previous chunk.
            var chunkLength = '!'.code
            // Starts at -1 because every iteration increments it first, which skips the length
            // character.
            var position = -1
            // XOR base for the first pass; the second pass switches to its own base.
            var xorBase = 28
            var secondPass = false
            while (true) {
                // Moves past the length prefix, or from -1 to 0 on the first chunk.
                position++
                val chunk = data.substring(position, position + chunkLength).toCharArray()
                var index = 0
                do {
                    // Each character is XORed with the pass base combined with the mask entry for
                    // its position modulo 7.
                    chunk[index] = (chunk[index].code xor (xorBase xor chunkMask[index % 7])).toChar()
                    index++
                } while (index < chunk.size)
                // Strings are stored in the order the chunks appear, across the first pass and
                // then the second.
                strings[count++] = String(chunk).intern()
                // After this step, position points at the character holding the next chunk's
                // length.
                position += chunkLength
                if (position < dataLength) {
                    chunkLength = data[position].code
                    continue
                }
                // The loop ends only when the second pass runs out of data.
                if (secondPass) {
                    break
                }
                // Resets every cursor and switches to the second block, with its own chunk length
                // and XOR base.
                data = ""
                dataLength = data.length
                chunkLength = 20
                position = -1
                xorBase = 37
                secondPass = true
            }
            // The decoded cache has the same size as the masked array, so slot indices line up
            // between the two.
            encryptedStrings = strings
            decodedStrings = arrayOfNulls(8)
        }

        // Decodes the string in the slot selected by index and key, caching the result.
        private fun decodeString(index: Int, seed: Int, key: Int): String {
            // The slot is derived from index and key with a fixed mask and kept to 16 bits.
            // Callers must pass values that give 0 to 7, or the array access throws.
            val slot = (index xor key xor 0xFFFFC4CD.toInt()) and 0xFFFF
            // Each slot is decoded at most once per cache fill; later calls return the cached
            // string.
            if (decodedStrings[slot] == null) {
                val chars = encryptedStrings[slot]!!.toCharArray()
                // The low byte of the first character selects an offset from a fixed 256-entry
                // table. That offset is then subtracted from both stream keys.
                val offset = when (chars[0].code and 0xff) {
                    0 -> 43
                    1 -> 22
                    2 -> 157
                    3 -> 121
                    4 -> 6
                    5 -> 24
                    6 -> 186
                    7 -> 168
                    8 -> 244
                    9 -> 216
                    10 -> 190
                    11 -> 231
                    12 -> 120
                    13 -> 77
                    14 -> 73
                    15 -> 14
                    16 -> 218
                    17 -> 248
                    18 -> 140
                    19 -> 26
                    20 -> 175
                    21 -> 82
                    22 -> 104
                    23 -> 240
                    24 -> 35
                    25 -> 129
                    26 -> 234
                    27 -> 220
                    28 -> 221
                    29 -> 155
                    30 -> 164
                    31 -> 250
                    32 -> 103
                    33 -> 84
                    34 -> 145
                    35 -> 188
                    36 -> 99
                    37 -> 215
                    38 -> 32
                    39 -> 166
                    40 -> 222
                    41 -> 254
                    42 -> 116
                    43 -> 63
                    44 -> 49
                    45 -> 137
                    46 -> 177
                    47 -> 109
                    48 -> 70
                    49 -> 192
                    50 -> 79
                    51 -> 228
                    52 -> 210
                    53 -> 17
                    54 -> 193
                    55 -> 40
                    56 -> 202
                    57 -> 62
                    58 -> 219
                    59 -> 91
                    60 -> 236
                    61 -> 29
                    62 -> 41
                    63 -> 92
                    64 -> 242
                    65 -> 80
                    66 -> 105
                    67 -> 3
                    68 -> 167
                    69 -> 180
                    70 -> 139
                    71 -> 224
                    72 -> 229
                    73 -> 133
                    74 -> 195
                    75 -> 19
                    76 -> 161
                    77 -> 11
                    78 -> 136
                    79 -> 141
                    80 -> 106
                    81 -> 198
                    82 -> 102
                    83 -> 126
                    84 -> 27
                    85 -> 204
                    86 -> 114
                    87 -> 150
                    88 -> 160
                    89 -> 172
                    90 -> 235
                    91 -> 2
                    92 -> 31
                    93 -> 203
                    94 -> 94
                    95 -> 65
                    96 -> 15
                    97 -> 21
                    98 -> 123
                    99 -> 67
                    100 -> 159
                    101 -> 90
                    102 -> 76
                    103 -> 115
                    104 -> 42
                    105 -> 9
                    106 -> 246
                    107 -> 47
                    108 -> 241
                    109 -> 7
                    110 -> 165
                    111 -> 81
                    112 -> 85
                    113 -> 163
                    114 -> 194
                    115 -> 226
                    116 -> 209
                    117 -> 245
                    118 -> 170
                    119 -> 12
                    120 -> 8
                    121 -> 185
                    122 -> 249
                    123 -> 89
                    124 -> 39
                    125 -> 191
                    126 -> 54
                    127 -> 13
                    128 -> 197
                    129 -> 113
                    130 -> 151
                    131 -> 53
                    132 -> 158
                    133 -> 72
                    134 -> 83
                    135 -> 187
                    136 -> 66
                    137 -> 134
                    138 -> 69
                    139 -> 205
                    140 -> 255
                    141 -> 239
                    142 -> 206
                    143 -> 112
                    144 -> 64
                    145 -> 211
                    146 -> 251
                    147 -> 171
                    148 -> 153
                    149 -> 214
                    150 -> 207
                    151 -> 138
                    152 -> 86
                    153 -> 61
                    154 -> 184
                    155 -> 10
                    156 -> 111
                    157 -> 117
                    158 -> 143
                    159 -> 30
                    160 -> 135
                    161 -> 96
                    162 -> 156
                    163 -> 128
                    164 -> 243
                    165 -> 57
                    166 -> 108
                    167 -> 5
                    168 -> 148
                    169 -> 36
                    170 -> 20
                    171 -> 144
                    172 -> 212
                    173 -> 238
                    174 -> 75
                    175 -> 154
                    176 -> 100
                    177 -> 176
                    178 -> 1
                    179 -> 95
                    180 -> 59
                    181 -> 223
                    182 -> 179
                    183 -> 162
                    184 -> 199
                    185 -> 98
                    186 -> 16
                    187 -> 196
                    188 -> 4
                    189 -> 173
                    190 -> 45
                    191 -> 149
                    192 -> 23
                    193 -> 132
                    194 -> 38
                    195 -> 68
                    196 -> 97
                    197 -> 56
                    198 -> 131
                    199 -> 74
                    200 -> 217
                    201 -> 237
                    202 -> 25
                    203 -> 37
                    204 -> 208
                    205 -> 119
                    206 -> 169
                    207 -> 225
                    208 -> 253
                    209 -> 233
                    210 -> 181
                    211 -> 232
                    212 -> 125
                    213 -> 110
                    214 -> 101
                    215 -> 178
                    216 -> 230
                    217 -> 87
                    218 -> 200
                    219 -> 71
                    220 -> 122
                    221 -> 213
                    222 -> 52
                    223 -> 33
                    224 -> 44
                    225 -> 60
                    226 -> 34
                    227 -> 78
                    228 -> 152
                    229 -> 46
                    230 -> 124
                    231 -> 51
                    232 -> 88
                    233 -> 93
                    234 -> 118
                    235 -> 146
                    236 -> 0
                    237 -> 227
                    238 -> 107
                    239 -> 18
                    240 -> 182
                    241 -> 130
                    242 -> 58
                    243 -> 189
                    244 -> 201
                    245 -> 174
                    246 -> 50
                    247 -> 28
                    248 -> 127
                    249 -> 142
                    250 -> 252
                    251 -> 147
                    252 -> 247
                    253 -> 183
                    254 -> 55
                    else -> 48
                }
                // Mixes seed and key. The low byte starts the key for even positions, and the next
                // byte starts the key for odd positions.
                val mixed = seed xor key
                var evenKey = (mixed and 0xFF) - offset
                // Wraps a negative difference back into 0..255; for example, a low byte of 10 with
                // offset 43 gives -33, which becomes 223.
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xFFFF) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use independent keys. After each character, its key is
                // rotated right by 3 within 8 bits and XORed with the decoded character, so every
                // result depends on the earlier decoded characters of the same parity. For
                // example, a key of 1 rotates to 32 before that XOR.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xFF
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xFF
                    }
                }
                // Interned before caching, so repeated decodes of the same text share one
                // instance.
                decodedStrings[slot] = String(chars).intern()
            }
            // The cache entry was filled above if it was missing, so the non-null assertion holds.
            return decodedStrings[slot]!!
        }
    }
}
