/*
 * Watches a Swing window driven by a LuxComponentAdapter and reacts when painting stalls. Each
 * flush is recorded through notifyFlush, and a self-rescheduling inspect task compares the time
 * since that flush with the configured interval. When the adapter is bound, has collected draw
 * operations and the flush is older than the interval, inspect reads repaint-manager,
 * buffer-strategy, vsync and double-buffering state by reflection. It then optionally logs that
 * state, applies recovery steps and forces a flush, each step gated by its own flag. Settings are
 * read once into companion fields, and every text and member name used in inspect is produced at
 * runtime by encoded, which caches each result by slot.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")
package com.jetbrains.rdserver.lux.util

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.Alarm
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.rd.platform.codeWithMe.lux.util.setField
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.sun.java.swing.SwingUtilities3
import java.lang.reflect.InvocationTargetException
import java.time.Instant
import javax.swing.RepaintManager
import javax.swing.RootPaneContainer
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible
import kotlin.text.split
import kotlin.text.toIntOrNull
import kotlin.text.trimIndent

/**
 * Detects whether a guest window is stuck (no [notifyFlush] call for longer than [flushAwareIntervalMs]
 * while the adapter has collected draw operations) by tracking the timestamp of the last flush.
 * An [Alarm]-based polling loop checks every [flushAwareIntervalMs] ms until the alarm is disposed.
 * When the window is detected as stuck, Swing buffer/repaint diagnostics may be logged as a
 * warning, simple recovery steps may be applied and [LuxComponentAdapter.flush] may be called.
 */
internal class LuxFlushAwareAlarm(
    private val adapter: LuxComponentAdapter,
) : Alarm(adapter.disposable) {

    /**
     * Initialised to the construction time, so before any flush the staleness is measured from
     * creation; with the default 2000 ms first delay and 100 ms interval, the first inspection
     * already sees about 2000 ms elapsed.
     */
    private var lastFlushTime: Instant = Instant.now()

    init {
        // Scheduling starts only here, and inspect reschedules itself, so with the flag off
        // inspect never runs for this instance.
        if (flushAwareEnabled) {
            schedule(flushAwareFirstFlushDelayMs)
        }
    }

    /** Records the time of the latest flush. */
    fun notifyFlush() {
        // Only moves the timestamp; it neither cancels nor restarts the pending inspection.
        lastFlushTime = Instant.now()
    }

    /**
     * Runs as an Alarm request. It measures staleness and, if the window looks stuck, gathers
     * state, then logs, recovers and flushes according to the flags. In every case that completes
     * it re-queues itself, which turns the one-shot Alarm request into a polling loop.
     */
    private fun inspect() {
        // Milliseconds since the last notifyFlush; a last flush at t=1000 ms and now at t=1250 ms
        // gives 250, which exceeds the default 100 ms threshold.
        val msSinceLastFlush = Instant.now().toEpochMilli() - lastFlushTime.toEpochMilli()
        val drawsCollected = adapter.drawOperationsCollected()

        // All three conditions are needed: an unbound adapter, or one with nothing collected, is
        // not treated as stuck however old the last flush is.
        if (adapter.isBound && drawsCollected > 0 && msSinceLastFlush > flushAwareIntervalMs) {
            val window = adapter.window
            // The window must be a RootPaneContainer; a failed cast throws here, and the
            // reschedule at the end of inspect is then not reached.
            val rootPane = (window as RootPaneContainer).rootPane
            val repaintManager = RepaintManager.currentManager(window)!!
            // Finds a member property of the repaint manager by a runtime-produced name through
            // Kotlin reflection and makes it accessible so its value can be read regardless of
            // visibility.
            val paintManagerBufferField =
                findProperty(repaintManager, encoded(-536846049, 536839824, INSPECT_KEY))
                    ?.apply { isAccessible = true }
            // The !! means a missing property or a null value throws here; the resulting short
            // class name is both logged and compared in the recovery step.
            val paintManagerBuffer = paintManagerBufferField?.get(repaintManager)!!::class.java.name.split(
                ""
            ).last()

            // Captured before any recovery step, so both the log and the later null check reflect
            // the state as found.
            val strategy = window.bufferStrategy
            // Also a pre-recovery snapshot; recovery requests vsync only when this was false.
            val vsyncRequestedInitially = SwingUtilities3.isVsyncRequested(window)
            // Null when the root pane is null, the property is missing or its value is not a
            // Boolean; recovery acts only on an explicit false, so null leaves double buffering
            // untouched.
            val doubleBuffered =
                rootPane?.let { pane ->
                    findProperty(pane, encoded(-536846055, -536846930, INSPECT_KEY))
                        ?.apply { isAccessible = true }
                        ?.get(pane) as? Boolean
                }

            if (flushAwareInformEnabled) {
                // Empty when force flush is off, so that part of the message adds no text.
                val force = if (flushAwareForceFlush) encoded(-536846056, 536861885, INSPECT_KEY) else ""

                val alarmInstance = encoded(-536846053, -536865991, INSPECT_KEY)
                val drawCollected = encoded(-536846054, -536838180, INSPECT_KEY)
                val performForceFlush = encoded(-536846059, -536861125, INSPECT_KEY)

                val bufferManager = encoded(-536846060, 536868252, INSPECT_KEY)
                val bufferStrategy = encoded(-536846057, 536870827, INSPECT_KEY)

                val vsync = encoded(-536846058, 536845167, INSPECT_KEY)
                val edbl = encoded(-536846063, -536841334, INSPECT_KEY)
                val closing = encoded(-536846064, 536859677, INSPECT_KEY)

                // Labels and measured values alternate in a fixed order, each label followed by
                // the value it introduces.
                val swingInfoBuilder = StringBuilder()
                    .append(alarmInstance).append(msSinceLastFlush)
                    .append(drawCollected).append(drawsCollected)
                    .append(performForceFlush).append(force)
                    .append(bufferManager).append(paintManagerBuffer)
                    .append(bufferStrategy).append(strategy)
                    .append(vsync).append(vsyncRequestedInitially)
                    .append(edbl).append(doubleBuffered)
                    .append(closing)

                // trimIndent removes the common leading indentation and blank first and last lines
                // from the assembled text.
                logger.warn(swingInfoBuilder.toString().trimIndent())
            }

            // Every recovery step tests the snapshot taken above rather than re-reading state, so
            // each condition reflects the window as it was when found stuck.
            if (flushAwareAutoRecovery) {
                logger.info(encoded(-536846061, 536861252, INSPECT_KEY))

                // Replace the repaint manager's buffer with a fresh instance unless it is already the expected one.
                logger.info(encoded(-536846062, 536849002, INSPECT_KEY))
                // Only a mismatch with the expected short class name installs a fresh buffer.
                if (paintManagerBuffer != encoded(-536846067, -536867868, INSPECT_KEY)) {
                    logger.info(encoded(-536846068, 536860105, INSPECT_KEY))
                    // Instantiates the class by name through its no-argument declared constructor,
                    // made accessible first; a missing class or constructor throws and ends this
                    // inspection before rescheduling.
                    val freshPaintManagerBuffer =
                        Class.forName(encoded(-536846065, -536864489, INSPECT_KEY))
                            .getDeclaredConstructor()
                            .apply { isAccessible = true }
                            .newInstance()

                    // Passes the repaint manager, a runtime-produced field name and the new
                    // instance to setField.
                    setField(
                        repaintManager,
                        encoded(-536846066, -536845504, INSPECT_KEY),
                        freshPaintManagerBuffer
                    )
                }

                // Create a buffer strategy if the window has none.
                logger.info(encoded(-536846071, 536857729, INSPECT_KEY))
                if (strategy == null) {
                    logger.info(encoded(-536846072, 536869506, INSPECT_KEY))
                    // Two buffers give the window double buffering when it had no strategy at all.
                    window.createBufferStrategy(2)
                }

                // Request vsync if it wasn't requested.
                logger.info(encoded(-536846069, -536860788, INSPECT_KEY))
                if (!vsyncRequestedInitially) {
                    logger.info(encoded(-536846070, 536870080, INSPECT_KEY))
                    SwingUtilities3.setVsyncRequested(window, true)
                }

                // Enable the root pane double buffering if it is off.
                logger.info(encoded(-536846075, -536838421, INSPECT_KEY))
                // Compared with false explicitly because the snapshot is nullable.
                if (doubleBuffered == false) {
                    logger.info(encoded(-536846076, 536860634, INSPECT_KEY))
                    setField(rootPane, encoded(-536846073, 536847358, INSPECT_KEY), true)
                }
            }

            // Independent of the inform and recovery flags, and placed after the recovery steps so
            // the flush runs on the adjusted state.
            if (flushAwareForceFlush) {
                adapter.flush()
            }
        }

        // Reached whether or not the window was stale; skipping it once the alarm is disposed is
        // what ends the loop.
        if (!isDisposed) {
            schedule(flushAwareIntervalMs)
        }
    }

    private fun schedule(delayMs: Int) {
        // ModalityState.any() lets the request run even while a modal dialog is showing.
        addRequest({ inspect() }, delayMs, ModalityState.any())
    }

    /**
     * Returns the first member property with the given name, or null; the unchecked cast lets
     * callers read values typed as Any?.
     */
    @Suppress("UNCHECKED_CAST")
    private fun findProperty(obj: Any, name: String): KProperty1<Any, Any?>? =
        obj::class.memberProperties
            .firstOrNull { it.name == name } as? KProperty1<Any, Any?>

    companion object {
        private val logger = Logger.getInstance(LuxFlushAwareAlarm::class.java)

        // Both values are seeds for encoded: STATIC_KEY serves the settings and the property
        // getter, INSPECT_KEY the strings inside inspect.
        private const val STATIC_KEY = 108327868240426L
        private const val INSPECT_KEY = 14997488945160L

        // Must be declared before every field that calls encoded, because companion properties
        // initialise in declaration order.
        private val encodedStrings: Array<String?> = loadEncodedStrings()
        // Per-slot cache of decoded results, sized like encodedStrings so every slot index fits
        // both arrays.
        private val decodedStrings: Array<String?> = arrayOfNulls(40)

        /**
         * Enables the flush-aware Alarm; when it is off, no inspection is scheduled.
         */
        private val FLUSH_AWARE_ENABLED_KEY: String = encoded(203111197, 203116199, STATIC_KEY)

        /**
         * Logs a warning with the Swing state when a stale flush is detected.
         */
        private val FLUSH_AWARE_INFORM_KEY: String = encoded(203111196, -203113943, STATIC_KEY)

        /**
         * Try to recover the Swing buffer state with simple steps like enabling vsync or double-buffering.
         */
        private val FLUSH_AWARE_AUTO_RECOVERY_KEY: String = encoded(203111192, 203126527, STATIC_KEY)

        /**
         * Interval between inspections, which is also the flush staleness threshold, in ms.
         */
        private val FLUSH_AWARE_INTERVAL_KEY: String = encoded(203111195, -203102304, STATIC_KEY)

        /**
         * Delay before the first inspection in ms.
         */
        private val FLUSH_AWARE_FIRST_FLUSH_DELAY_KEY: String = encoded(203111194, -203126400, STATIC_KEY)

        /**
         * Calls [LuxComponentAdapter.flush] when a stale flush is detected.
         */
        private val FLUSH_AWARE_FORCE_FLUSH_KEY: String = encoded(203111193, 203114096, STATIC_KEY)

        private fun readFlag(key: String): Boolean {
            val value = property(key)
            // An unset value keeps the flag on; otherwise only "true" (ignoring case) does.
            return value == null || java.lang.Boolean.parseBoolean(value)
        }

        // A missing or non-numeric value, such as one with a unit suffix, falls back to default;
        // negative numbers pass through unchanged.
        private fun readInt(key: String, default: Int): Int =
            property(key)?.toIntOrNull() ?: default

        // Resolves a getter through ReflectiveCalls and invokes it statically with the key packed
        // as its arguments; an InvocationTargetException is unwrapped so callers see the getter's
        // own exception.
        private fun property(key: String): String? {
            val arguments = ReflectiveCalls.arguments(key)
            val getter = ReflectiveCalls.method(1433117924658867409L, STATIC_KEY)
            return try {
                getter.invoke(null, *arguments) as String?
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }

        // Read once when the companion initialises, so later changes to the underlying values
        // affect neither existing nor new alarms.
        private val flushAwareEnabled: Boolean = readFlag(FLUSH_AWARE_ENABLED_KEY)

        /**
         * Logs a warning with the Swing state when a stale flush is detected.
         */
        private val flushAwareInformEnabled: Boolean = readFlag(FLUSH_AWARE_INFORM_KEY)

        /**
         * Interval between inspections, which is also the flush staleness threshold, in ms.
         */
        private val flushAwareIntervalMs: Int =
            readInt(FLUSH_AWARE_INTERVAL_KEY, default = 100)

        /**
         * Delay before the first inspection in ms.
         */
        private val flushAwareFirstFlushDelayMs: Int =
            readInt(FLUSH_AWARE_FIRST_FLUSH_DELAY_KEY, default = 2000)

        /**
         * Calls [LuxComponentAdapter.flush] when a stale flush is detected.
         */
        private val flushAwareForceFlush: Boolean = readFlag(FLUSH_AWARE_FORCE_FLUSH_KEY)

        // Gates the recovery steps in inspect; like the other flags it is on when unset.
        private val flushAwareAutoRecovery: Boolean = readFlag(FLUSH_AWARE_AUTO_RECOVERY_KEY)

        // The strings are stored as length-prefixed chunks of two masked blobs.
        private fun loadEncodedStrings(): Array<String?> {
            // Forty slots, matching the decode cache; a blob with more chunks than that would
            // overflow the array.
            val strings = arrayOfNulls<String>(40)
            var count = 0
            var blob = ""
            var length = blob.length
            var chunk = 7
            var position = -1
            var mask = 84
            var lastBlob = false
            // Each pass reads one chunk starting after its length character. When a blob runs out,
            // the loop switches once to the second blob with its own first chunk length and mask,
            // and stops when that one also runs out.
            while (true) {
                position++
                strings[count++] = unmask(blob.substring(position, position + chunk), mask)
                position += chunk
                if (position < length) {
                    // The character right after a chunk holds the next chunk's length.
                    chunk = blob[position].code
                    continue
                }
                if (lastBlob) {
                    break
                }
                blob = ""
                length = blob.length
                chunk = 25
                position = -1
                mask = 92
                lastBlob = true
            }
            return strings
        }

        // XORs each character with the mask combined with a salt that cycles through seven values
        // by index, so applying the same mask again restores the input.
        private fun unmask(text: String, mask: Int): String {
            val chars = text.toCharArray()
            for (index in chars.indices) {
                val salt = when (index % 7) {
                    0 -> 23
                    1 -> 69
                    2 -> 76
                    3 -> 41
                    4 -> 36
                    5 -> 9
                    else -> 45
                }
                chars[index] = (chars[index].code xor (mask xor salt)).toChar()
            }
            // Interning lets equal strings share one instance.
            return String(chars).intern()
        }

        // Maps index and seed to a cache slot and returns a cached result if present. Otherwise it
        // derives two byte keys from key, seed and a shift chosen by the first character, and XORs
        // even and odd positions with separate rolling keys.
        private fun encoded(index: Int, key: Int, seed: Long): String {
            val salt = seed.toInt()
            // Only the low 16 bits of the combination form the slot, which must land inside the
            // 40-entry arrays.
            val slot = (index xor salt xor 0x2915) and 0xffff
            decodedStrings[slot]?.let { return it }
            val chars = encodedStrings[slot]!!.toCharArray()
            val shift = shiftFor(chars[0].code and 0xff)
            val mixed = key xor salt
            // Subtracting the shift and wrapping by 256 keeps the key in 0..255; a low byte of 10
            // with shift 20 gives -10, then 246.
            var even = (mixed and 0xff) - shift
            if (even < 0) {
                even += 256
            }
            // Bits 8 to 15 of mixed become the odd-position key, wrapped the same way.
            var odd = ((mixed and 0xffff) ushr 8) - shift
            if (odd < 0) {
                odd += 256
            }
            for (position in chars.indices) {
                if (position % 2 == 0) {
                    chars[position] = (chars[position].code xor even).toChar()
                    // Rotates the key right by 3 within a byte and mixes in the decoded character,
                    // so each character depends on every earlier one of the same parity.
                    even = (((even ushr 3) or (even shl 5)) xor chars[position].code) and 0xff
                } else {
                    chars[position] = (chars[position].code xor odd).toChar()
                    odd = (((odd ushr 3) or (odd shl 5)) xor chars[position].code) and 0xff
                }
            }
            val result = String(chars).intern()
            // Caching means each slot is decoded at most once; later calls return the stored
            // instance.
            decodedStrings[slot] = result
            return result
        }

        // Maps every byte value to a shift; any code above 254 takes the else branch.
        private fun shiftFor(code: Int): Int = when (code) {
            0 -> 240
            1 -> 175
            2 -> 246
            3 -> 147
            4 -> 58
            5 -> 244
            6 -> 104
            7 -> 3
            8 -> 38
            9 -> 1
            10 -> 129
            11 -> 107
            12 -> 171
            13 -> 20
            14 -> 216
            15 -> 50
            16 -> 122
            17 -> 92
            18 -> 98
            19 -> 233
            20 -> 199
            21 -> 52
            22 -> 134
            23 -> 237
            24 -> 36
            25 -> 85
            26 -> 249
            27 -> 151
            28 -> 239
            29 -> 152
            30 -> 211
            31 -> 135
            32 -> 124
            33 -> 69
            34 -> 48
            35 -> 150
            36 -> 160
            37 -> 53
            38 -> 60
            39 -> 201
            40 -> 73
            41 -> 200
            42 -> 133
            43 -> 217
            44 -> 188
            45 -> 59
            46 -> 43
            47 -> 89
            48 -> 26
            49 -> 32
            50 -> 8
            51 -> 224
            52 -> 2
            53 -> 44
            54 -> 245
            55 -> 29
            56 -> 37
            57 -> 170
            58 -> 157
            59 -> 95
            60 -> 207
            61 -> 231
            62 -> 241
            63 -> 203
            64 -> 110
            65 -> 164
            66 -> 254
            67 -> 100
            68 -> 190
            69 -> 131
            70 -> 218
            71 -> 153
            72 -> 91
            73 -> 234
            74 -> 169
            75 -> 184
            76 -> 140
            77 -> 74
            78 -> 128
            79 -> 55
            80 -> 40
            81 -> 183
            82 -> 57
            83 -> 235
            84 -> 225
            85 -> 108
            86 -> 109
            87 -> 78
            88 -> 51
            89 -> 138
            90 -> 23
            91 -> 229
            92 -> 119
            93 -> 179
            94 -> 208
            95 -> 206
            96 -> 66
            97 -> 106
            98 -> 166
            99 -> 67
            100 -> 221
            101 -> 13
            102 -> 195
            103 -> 130
            104 -> 6
            105 -> 156
            106 -> 137
            107 -> 12
            108 -> 76
            109 -> 159
            110 -> 189
            111 -> 155
            112 -> 149
            113 -> 111
            114 -> 82
            115 -> 192
            116 -> 112
            117 -> 61
            118 -> 252
            119 -> 19
            120 -> 136
            121 -> 242
            122 -> 126
            123 -> 71
            124 -> 154
            125 -> 70
            126 -> 118
            127 -> 238
            128 -> 83
            129 -> 209
            130 -> 80
            131 -> 212
            132 -> 228
            133 -> 47
            134 -> 7
            135 -> 176
            136 -> 141
            137 -> 158
            138 -> 65
            139 -> 68
            140 -> 213
            141 -> 142
            142 -> 93
            143 -> 197
            144 -> 17
            145 -> 178
            146 -> 18
            147 -> 205
            148 -> 146
            149 -> 30
            150 -> 168
            151 -> 220
            152 -> 15
            153 -> 219
            154 -> 204
            155 -> 163
            156 -> 114
            157 -> 120
            158 -> 174
            159 -> 49
            160 -> 10
            161 -> 143
            162 -> 42
            163 -> 28
            164 -> 243
            165 -> 5
            166 -> 144
            167 -> 181
            168 -> 253
            169 -> 4
            170 -> 247
            171 -> 117
            172 -> 31
            173 -> 72
            174 -> 250
            175 -> 115
            176 -> 86
            177 -> 251
            178 -> 87
            179 -> 103
            180 -> 210
            181 -> 81
            182 -> 88
            183 -> 161
            184 -> 193
            185 -> 196
            186 -> 121
            187 -> 236
            188 -> 182
            189 -> 139
            190 -> 186
            191 -> 214
            192 -> 25
            193 -> 9
            194 -> 173
            195 -> 125
            196 -> 45
            197 -> 215
            198 -> 127
            199 -> 102
            200 -> 223
            201 -> 222
            202 -> 22
            203 -> 24
            204 -> 34
            205 -> 191
            206 -> 39
            207 -> 94
            208 -> 63
            209 -> 97
            210 -> 64
            211 -> 202
            212 -> 180
            213 -> 177
            214 -> 56
            215 -> 226
            216 -> 96
            217 -> 248
            218 -> 99
            219 -> 185
            220 -> 232
            221 -> 77
            222 -> 84
            223 -> 101
            224 -> 75
            225 -> 105
            226 -> 113
            227 -> 145
            228 -> 187
            229 -> 116
            230 -> 227
            231 -> 41
            232 -> 16
            233 -> 79
            234 -> 194
            235 -> 123
            236 -> 255
            237 -> 198
            238 -> 11
            239 -> 14
            240 -> 165
            241 -> 167
            242 -> 132
            243 -> 90
            244 -> 162
            245 -> 172
            246 -> 27
            247 -> 230
            248 -> 62
            249 -> 21
            250 -> 46
            251 -> 35
            252 -> 54
            253 -> 0
            254 -> 148
            else -> 33
        }
    }
}
