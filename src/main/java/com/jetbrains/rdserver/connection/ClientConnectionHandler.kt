/*
 * Coordinates one client connection attempt for a protocol, where several wires may attach and one
 * of them wins. The first wire that passes canAcceptWire becomes the active wire. The first attach
 * asks the host for confirmation, and the host completes stateFuture. handleState then publishes
 * the chosen wire and state into the single resultFuture. Every attach caller gets its own outcome
 * from that shared pair, and the winning wire's flow is then watched until a decision ends the
 * lifetime, which reports closure to the host.
 */
package com.jetbrains.rdserver.connection

import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.split.connection.Y.O
import com.intellij.platform.split.connection.Y.S
import com.intellij.platform.split.connection.Y.d
import com.intellij.platform.split.connection.Y.g
import com.intellij.platform.split.connection.Y.u
import com.jetbrains.rd.platform.util.delayFuture
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.session.ConnectionFactory
import com.jetbrains.rdserver.session.Protocol
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean

class ClientConnectionHandler(
    val host: ConnectionFactory,
    val protocol: Protocol,
    private val isSecure: Boolean
) {
    /**
     * Terminated by close, by bindWireFlow or by handleDecision; termination runs notifyClosed,
     * which reports this handler to the host.
     */
    private val lifetime = LifetimeDefinition()
    /**
     * Completed by the host, which receives it in askForConfirmationIfNeeded; completion triggers
     * handleState.
     */
    private val stateFuture = CompletableFuture<ConnectionState>()
    /**
     * Completed at most once, and the first completion wins; the wire is null when the user
     * declined or the limit was reached, so the outcome then applies to every attach caller.
     */
    private val resultFuture = CompletableFuture<Pair<g?, ConnectionState>>()
    /**
     * Every attached wire in attach order; publishState falls back to the first one when no wire
     * became active.
     */
    private val wires = ArrayList<g>()
    /**
     * Keeps the confirmation request to one per handler, however many wires attach.
     */
    private val confirmationRequested = AtomicBoolean()
    /**
     * Set only by the first wire that passes canAcceptWire while it is still null; the shown code
     * never clears it.
     */
    private var activeWire: g? = null

    val name = protocol.name
    val version = protocol.version

    init {
        // The listeners are registered in the constructor so that no later completion or
        // termination is missed.
        stateFuture.thenAccept(::handleState)
        lifetime.onTermination(::notifyClosed)
        resultFuture.handle(::bindWireFlow)
    }

    fun close() {
        lifetime.terminate()
    }

    /**
     * Does nothing once a result exists, so the direct path and the delayed path in handleState
     * cannot both complete it.
     */
    private fun publishState(state: ConnectionState) {
        if (resultFuture.isDone) return

        val wire = activeWire ?: wires.first()
        if (LOG.isDebugEnabled) {
            LOG.debug(decodeString(-494179704, 494192094, 50041158153699L.toInt()) + wire.F() +
                decodeString(-494179703, -494205015, 50041158153699L.toInt()) + name)
        }
        resultFuture.complete(wire to state)
    }

    /**
     * Each caller gets a future derived from the shared result. For example, if A is active and B
     * attaches later, the pair (A, SUCCESS) gives A ACCEPTED and gives B DECLINED.
     */
    fun attach(wire: g, acceptor: Protocol): CompletableFuture<S> {
        if (canAcceptWire(wire) && activeWire == null) {
            if (LOG.isDebugEnabled) {
                LOG.debug(decodeString(-948637440, -948641760, 128124118052463L.toInt()) + wire.F() +
                    decodeString(-948637439, 948644095, 128124118052463L.toInt()))
            }
            activeWire = wire
            // If the state arrived before any wire was accepted, for example during the 2-second
            // wait, the result is published at once instead of waiting for the delay.
            if (stateFuture.isDone) {
                if (LOG.isDebugEnabled) {
                    LOG.debug(decodeString(-948637426, 948659523, 128124118052463L.toInt()) + stateFuture.get())
                }
                publishState(stateFuture.get())
            }
        }

        synchronized(wires) { wires.add(wire) }

        if (LOG.isDebugEnabled) {
            LOG.debug(decodeString(-948637428, -948653316, 128124118052463L.toInt()) + wire.F() +
                decodeString(-948637427, -948639066, 128124118052463L.toInt()) + name)
        }

        // Only the first call reaches the host; the acceptor and wire of later calls are ignored
        // here.
        askForConfirmation(acceptor, wire)

        // The exception argument is ignored, so the mapping relies on a completed pair.
        return resultFuture.handle { pair, _ -> decideResult(wire, pair) }
    }

    /**
     * A decline or limit result is final and names no wire. Any other state is published now if a
     * wire is active. Otherwise the state is published after a delay, using whichever wire is
     * active by then or else the first one attached.
     */
    private fun handleState(state: ConnectionState?) {
        when (state) {
            ConnectionState.USER_DECLINED,
            ConnectionState.LIMIT_REACHED -> {
                resultFuture.complete(null to state)
                return
            }
            else -> {}
        }

        if (activeWire != null) {
            publishState(state!!)
        } else {
            // No wire chosen yet: give one a moment to attach before deciding
            delayFuture(Duration.ofSeconds(2))
                .thenAccept { publishState(state!!) }
        }
    }

    /**
     * compareAndSet turns concurrent first calls into exactly one winner.
     */
    private fun askForConfirmation(acceptor: Protocol, wire: g) {
        if (!confirmationRequested.compareAndSet(false, true)) {
            return
        }

        host.askForConfirmationIfNeeded(name, acceptor, wire, stateFuture)
    }

    private fun decideResult(wire: g, pair: Pair<g?, ConnectionState>): S {
        val (actualWire, state) = pair
        if (LOG.isDebugEnabled) {
            LOG.debug(decodeString(1483834609, -1483837417, 61266224634761L.toInt()) + wire.F() +
                decodeString(1483834610, -1483850550, 61266224634761L.toInt()) + actualWire?.F() +
                decodeString(1483834611, -1483833944, 61266224634761L.toInt()) + state)
        }

        // A null wire means the outcome was not tied to one wire, so every caller takes it as its
        // own.
        val isSelf = actualWire == null || actualWire === wire

        if (LOG.isDebugEnabled) {
            LOG.debug(decodeString(1483834612, 1483841230, 61266224634761L.toInt()) + isSelf)
        }

        if (!isSelf) return S.DECLINED

        // The match is exhaustive over the four ConnectionState values, so no else branch is
        // needed.
        return when (state) {
            ConnectionState.USER_DECLINED -> S.USER_DECLINED
            ConnectionState.LIMIT_REACHED -> S.GUEST_LIMIT_REACHED
            ConnectionState.SUCCESS -> S.ACCEPTED
            ConnectionState.WAITING_FRONTEND -> S.PASSWORD_REQUIRED
        }
    }

    /**
     * True only when both chained calls return non-null and Y() yields true; a null anywhere
     * counts as not acceptable.
     */
    private fun canAcceptWire(wire: g): Boolean = wire.F()?.F()?.Y() == true

    /**
     * u.L and d.L leave the connection running; any other decision terminates the lifetime.
     */
    private fun handleDecision(decision: O) {
        if (decision == u.L || decision == d.L) {
            return
        }

        lifetime.terminate()
    }

    /**
     * When the winning wire has a flow, it is observed for the handler's lifetime, so the
     * subscription ends on termination. With no wire or no flow, for example after a decline, the
     * handler closes immediately.
     */
    private fun bindWireFlow(pair: Pair<g?, ConnectionState>, @Suppress("UNUSED_PARAMETER") error: Throwable?) {
        val flow = pair.first?.F()
        flow?.advise(lifetime.lifetime, ::handleDecision) ?: lifetime.terminate()
    }

    private fun notifyClosed() {
        if (LOG.isDebugEnabled) {
            LOG.debug(decodeString(139873246, -139881734, 127229676328121L.toInt()) + name +
                decodeString(139873247, -139854805, 127229676328121L.toInt()))
        }
        host.onHandlerClosed(this)
    }

    companion object {
        /**
         * Lazy, so the table is unpacked only when the first message is decoded.
         */
        private val encodedStrings: Array<String?> by lazy { unpackStrings() }
        /**
         * One slot per table entry, 22 in all, filled as entries are decoded.
         */
        private val stringCache = arrayOfNulls<String>(22)
        private val LOG = Logger.getInstance(ClientConnectionHandler::class.java)

        // The packed table consists of two blobs of length-prefixed entries, each masked with its own key
        private fun unpackStrings(): Array<String?> {
            val strings = arrayOfNulls<String>(22)
            val next = unpackBlob("", 17, 4, strings, 0)
            unpackBlob("", 36, 38, strings, next)
            return strings
        }

        /**
         * The first entry's length is passed in; each later entry is preceded by one char that
         * holds its length. Each char is XORed with key xor blobMask(i % 7), where i counts from
         * the start of the entry. The method returns the next free index.
         */
        private fun unpackBlob(blob: String, firstLength: Int, key: Int, strings: Array<String?>, start: Int): Int {
            var count = start
            var offset = 0
            var length = firstLength
            while (true) {
                val chars = blob.substring(offset, offset + length).toCharArray()
                for (i in chars.indices) {
                    chars[i] = (chars[i].code xor (key xor blobMask(i % 7))).toChar()
                }
                strings[count++] = String(chars).intern()
                offset += length
                // Stops once the offset reaches or passes the end of the blob, so no trailing
                // length char is read.
                if (offset >= blob.length) return count
                length = blob[offset].code
                offset++
            }
        }

        /**
         * Mask values repeat every seven positions inside an entry, starting over at each new
         * entry.
         */
        private fun blobMask(position: Int): Int = when (position) {
            0 -> 68
            1 -> 119
            2 -> 73
            3 -> 84
            4 -> 40
            5 -> 127
            else -> 67
        }

        // Decodes an entry of the packed string table on first use and caches the result
        private fun decodeString(selector: Int, seed: Int, key: Int): String {
            val index = (selector xor key xor 0xffffdf69.toInt()) and 0xffff
            stringCache[index]?.let { return it }
            val chars = encodedStrings[index]!!.toCharArray()
            // The first stored char, reduced to a byte and passed through substitute, is
            // subtracted from both keys.
            val shift = substitute(chars[0].code and 0xff)
            val mixed = seed xor key
            var evenKey = (mixed and 0xff) - shift
            // Wraps a negative key back into 0..255, for example 10 - 30 = -20 becomes 236.
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor evenKey).toChar()
                    // The key rotates right by 3 within 8 bits and is mixed with the decoded char,
                    // so each output depends on the ones before it; for example, a key of 1
                    // rotates to 32.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                } else {
                    chars[i] = (chars[i].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                }
            }
            val result = String(chars).intern()
            stringCache[index] = result
            return result
        }

        /**
         * Maps each byte through a fixed table; the caller masks the input to 0..255, so the else
         * branch covers only 255.
         */
        private fun substitute(value: Int): Int = when (value) {
            0 -> 214; 1 -> 171; 2 -> 6; 3 -> 207; 4 -> 134; 5 -> 166; 6 -> 58; 7 -> 255
            8 -> 253; 9 -> 25; 10 -> 12; 11 -> 116; 12 -> 46; 13 -> 80; 14 -> 146; 15 -> 18
            16 -> 99; 17 -> 231; 18 -> 226; 19 -> 254; 20 -> 24; 21 -> 252; 22 -> 248; 23 -> 120
            24 -> 221; 25 -> 143; 26 -> 201; 27 -> 49; 28 -> 15; 29 -> 0; 30 -> 79; 31 -> 104
            32 -> 194; 33 -> 209; 34 -> 190; 35 -> 204; 36 -> 176; 37 -> 199; 38 -> 113; 39 -> 197
            40 -> 136; 41 -> 9; 42 -> 93; 43 -> 30; 44 -> 157; 45 -> 33; 46 -> 81; 47 -> 239
            48 -> 144; 49 -> 213; 50 -> 23; 51 -> 135; 52 -> 17; 53 -> 72; 54 -> 92; 55 -> 84
            56 -> 142; 57 -> 121; 58 -> 232; 59 -> 227; 60 -> 162; 61 -> 229; 62 -> 44; 63 -> 208
            64 -> 56; 65 -> 3; 66 -> 175; 67 -> 181; 68 -> 218; 69 -> 39; 70 -> 20; 71 -> 138
            72 -> 192; 73 -> 241; 74 -> 206; 75 -> 210; 76 -> 145; 77 -> 174; 78 -> 1; 79 -> 243
            80 -> 42; 81 -> 40; 82 -> 203; 83 -> 54; 84 -> 101; 85 -> 234; 86 -> 185; 87 -> 5
            88 -> 65; 89 -> 61; 90 -> 128; 91 -> 55; 92 -> 187; 93 -> 70; 94 -> 179; 95 -> 150
            96 -> 152; 97 -> 64; 98 -> 212; 99 -> 118; 100 -> 193; 101 -> 182; 102 -> 219; 103 -> 82
            104 -> 200; 105 -> 247; 106 -> 31; 107 -> 172; 108 -> 85; 109 -> 195; 110 -> 38; 111 -> 244
            112 -> 100; 113 -> 95; 114 -> 155; 115 -> 117; 116 -> 66; 117 -> 160; 118 -> 202; 119 -> 233
            120 -> 62; 121 -> 245; 122 -> 86; 123 -> 108; 124 -> 168; 125 -> 87; 126 -> 67; 127 -> 177
            128 -> 184; 129 -> 211; 130 -> 47; 131 -> 103; 132 -> 126; 133 -> 137; 134 -> 198; 135 -> 53
            136 -> 132; 137 -> 235; 138 -> 249; 139 -> 149; 140 -> 133; 141 -> 112; 142 -> 130; 143 -> 191
            144 -> 224; 145 -> 169; 146 -> 71; 147 -> 21; 148 -> 28; 149 -> 148; 150 -> 4; 151 -> 110
            152 -> 34; 153 -> 94; 154 -> 22; 155 -> 2; 156 -> 52; 157 -> 48; 158 -> 215; 159 -> 115
            160 -> 154; 161 -> 89; 162 -> 196; 163 -> 45; 164 -> 14; 165 -> 73; 166 -> 36; 167 -> 57
            168 -> 8; 169 -> 107; 170 -> 96; 171 -> 159; 172 -> 183; 173 -> 167; 174 -> 11; 175 -> 88
            176 -> 7; 177 -> 180; 178 -> 242; 179 -> 173; 180 -> 114; 181 -> 237; 182 -> 220; 183 -> 16
            184 -> 124; 185 -> 156; 186 -> 205; 187 -> 105; 188 -> 158; 189 -> 37; 190 -> 29; 191 -> 13
            192 -> 251; 193 -> 163; 194 -> 165; 195 -> 91; 196 -> 50; 197 -> 75; 198 -> 228; 199 -> 51
            200 -> 119; 201 -> 26; 202 -> 178; 203 -> 106; 204 -> 78; 205 -> 68; 206 -> 164; 207 -> 131
            208 -> 147; 209 -> 216; 210 -> 230; 211 -> 140; 212 -> 35; 213 -> 188; 214 -> 76; 215 -> 250
            216 -> 161; 217 -> 77; 218 -> 43; 219 -> 10; 220 -> 129; 221 -> 123; 222 -> 63; 223 -> 141
            224 -> 217; 225 -> 41; 226 -> 222; 227 -> 90; 228 -> 97; 229 -> 74; 230 -> 122; 231 -> 151
            232 -> 238; 233 -> 240; 234 -> 98; 235 -> 83; 236 -> 69; 237 -> 109; 238 -> 127; 239 -> 59
            240 -> 60; 241 -> 170; 242 -> 189; 243 -> 225; 244 -> 125; 245 -> 223; 246 -> 111; 247 -> 19
            248 -> 32; 249 -> 246; 250 -> 236; 251 -> 27; 252 -> 153; 253 -> 102; 254 -> 139
            else -> 186
        }
    }
}
