/*
 * Runs the startup sequence for a client's project session and records it as one OpenTelemetry
 * span. SessionStartJob.start steps through attaching the client session, starting protocol
 * message delivery, preparing the solution, preloading services and finishing the session,
 * switching to the EDT for the UI-bound steps. Each step relies on the ones before it, and span
 * events mark the points between them. SessionStartStrings supplies the span and event names: get
 * unmasks stored strings on first request and caches them by slot.
 */
package com.jetbrains.rdserver.session

import com.intellij.codeWithMe.asContextElement
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.remoteDev.tracing.RDCT
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl
import com.jetbrains.rdserver.protocol.PerClientProtocolExtListenerManager
import io.opentelemetry.api.trace.StatusCode
import java.util.concurrent.CancellationException
import kotlin.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Attaches the client session, starts message delivery and preloads services inside a tracing span
internal class SessionStartJob(
  private val appSession: RemoteAppSessionImpl,
  private val protocolManager: PerClientProtocolExtListenerManager,
  private val projectSession: RemoteProjectSessionImpl,
  private val solution: Solution,
  private val listener: RemoteClientSessionListener,
  private val lifetime: LifetimeDefinition,
) {
  /**
   * Steps run strictly in sequence, so delivery begins only after attach returns and finishSession
   * runs only after services are preloaded; a failure at any step skips the rest.
   */
  suspend fun start(scope: CoroutineScope) {
    val tracer = TelemetryManager.getTracer(RDCT)
    val span = tracer.spanBuilder(
      SessionStartStrings.get(2091615060 + 2021, 2091615060 + 27015, SessionStartStrings.STRING_KEY.toInt())
    ).startSpan()
    // Cancellation is rethrown without marking the span, so only real failures get ERROR status;
    // finally ends the span on success, failure and cancellation alike.
    try {
      // use closes the context scope on exit, so the span is current only while these steps run.
      span.makeCurrent().use {
        // ModalityState.any lets this EDT block run even while a modal dialog is open; the client
        // id element ties the work to this client.
        withContext(Dispatchers.EDT + appSession.clientId.asContextElement() + ModalityState.any().asContextElement()) {
          attachClientSession(listener, lifetime, projectSession)
        }

        span.addEvent(
          SessionStartStrings.get(2091615060 + 2025, 2091615060 + 14776, SessionStartStrings.STRING_KEY.toInt())
        )

        // Runs on the caller's dispatcher, between the two EDT blocks.
        protocolManager.startDeliveringMessages(projectSession, solution)

        // Unlike the other two EDT blocks, no client id element is added here.
        withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
          prepareSolution(solution)
        }

        span.addEvent(
          SessionStartStrings.get(2091615060 + 2027, -2091615060 - 5771, SessionStartStrings.STRING_KEY.toInt())
        )

        // Preloading is handed the caller's scope.
        projectSession.preloadServices(scope)

        withContext(Dispatchers.EDT + appSession.clientId.asContextElement() + ModalityState.any().asContextElement()) {
          finishSession(listener, lifetime, projectSession, solution)
        }
      }
    }
    catch (ce: CancellationException) {
      throw ce
    }
    catch (t: Throwable) {
      span.setStatus(StatusCode.ERROR)
      throw t
    }
    finally {
      span.end()
    }
  }
}

// Encoded string constants of this file, decoded once on first use
private object SessionStartStrings {
  /**
   * Passed to get after toInt, which keeps only the low 32 bits.
   */
  const val STRING_KEY = 106766500385529L

  /**
   * Cycled by character position as i % 7 while unpacking.
   */
  private val CHUNK_KEYS = intArrayOf(39, 121, 25, 16, 45, 62, 44)

  /**
   * Indexed by the low byte of a string's first character; the 256 entries cover every byte value.
   */
  private val SEED_TABLE = intArrayOf(
    43, 149, 240, 122, 18, 247, 103, 55, 2, 236,
    216, 56, 172, 79, 110, 107, 196, 243, 30, 143,
    238, 12, 193, 155, 162, 35, 233, 3, 85, 211,
    213, 34, 65, 252, 120, 13, 239, 62, 41, 175,
    167, 50, 23, 92, 21, 118, 156, 241, 152, 47,
    218, 69, 251, 227, 14, 67, 90, 52, 157, 25,
    104, 201, 58, 171, 130, 87, 93, 220, 204, 229,
    124, 161, 45, 255, 77, 205, 126, 96, 22, 11,
    208, 80, 139, 125, 1, 74, 197, 97, 217, 148,
    160, 198, 111, 75, 73, 95, 16, 136, 150, 200,
    170, 141, 137, 184, 199, 131, 15, 26, 121, 232,
    112, 203, 140, 215, 84, 37, 219, 86, 100, 138,
    190, 176, 33, 145, 40, 57, 142, 46, 36, 116,
    164, 64, 44, 159, 68, 81, 179, 166, 224, 17,
    24, 151, 134, 38, 89, 105, 114, 248, 242, 195,
    48, 99, 133, 127, 6, 158, 183, 53, 0, 32,
    234, 61, 192, 31, 182, 72, 49, 206, 187, 29,
    60, 163, 253, 230, 10, 147, 91, 54, 19, 173,
    63, 188, 42, 98, 226, 254, 144, 5, 132, 186,
    51, 165, 212, 106, 66, 115, 59, 113, 4, 109,
    235, 178, 225, 169, 185, 222, 119, 94, 101, 189,
    244, 70, 83, 221, 245, 39, 174, 8, 82, 7,
    191, 108, 28, 135, 180, 78, 71, 249, 27, 209,
    223, 128, 129, 214, 76, 207, 177, 231, 210, 250,
    228, 20, 181, 9, 237, 202, 117, 246, 88, 123,
    102, 168, 153, 154, 146, 194,
  )

  /**
   * Slots filled in order by unpack; decoded caches get results by the same slot.
   */
  private val encoded = arrayOfNulls<String>(8)
  private val decoded = arrayOfNulls<String>(8)

  init {
    val next = unpack("", 31, 110, 0)
    unpack("", 37, 41, next)
  }

  // Splits a blob into length-prefixed chunks (the first length is given) and unmasks each chunk
  private fun unpack(blob: String, firstLength: Int, key: Int, start: Int): Int {
    // Each chunk is XORed with key xor CHUNK_KEYS[i % 7]; the character after a chunk gives the
    // next chunk's length, and the returned index lets a later call continue filling slots.
    var index = start
    var length = firstLength
    var offset = 0
    while (true) {
      val chars = blob.substring(offset, offset + length).toCharArray()
      for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor CHUNK_KEYS[i % 7])).toChar()
      }
      encoded[index++] = String(chars).intern()
      offset += length
      if (offset >= blob.length) {
        return index
      }
      length = blob[offset].code
      offset++
    }
  }

  fun get(id: Int, salt: Int, key: Int): String {
    // The slot comes from id, key and a constant, masked to 16 bits.
    val slot = (id xor key xor 0xffffd9c0.toInt()) and 0xffff
    // A cached result is returned without decoding again.
    decoded[slot]?.let { return it }
    val chars = encoded[slot]!!.toCharArray()
    val seed = SEED_TABLE[chars[0].code and 0xff]
    val mixed = salt xor key
    // Wraps into 0..255, for example a low byte of 10 with seed 200 gives -190, then 66.
    var even = (mixed and 0xff) - seed
    if (even < 0) {
      even += 256
    }
    // The odd-position key uses bits 8 to 15 of mixed.
    var odd = ((mixed and 0xffff) ushr 8) - seed
    if (odd < 0) {
      odd += 256
    }
    for (i in chars.indices) {
      if (i % 2 == 0) {
        chars[i] = (chars[i].code xor even).toChar()
        // Rotates the key right by 3 within 8 bits and mixes in the just-decoded character, so
        // each key depends on earlier output.
        even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
      }
      else {
        chars[i] = (chars[i].code xor odd).toChar()
        odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
      }
    }
    // Stored so later calls with the same slot hit the cache.
    val result = String(chars).intern()
    decoded[slot] = result
    return result
  }
}
