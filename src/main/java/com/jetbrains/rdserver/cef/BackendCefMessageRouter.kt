/*
 * Routes browser queries that arrive through the remote model to registered CEF message router
 * handlers, and turns each handler's answer into a model response. handleQuery offers a query to
 * the handlers in list order. The first one whose onQuery returns true gets a
 * CompletableCefQueryCallback, which is kept in pendingQueries under that handler until its
 * awaited answer arrives or is cancelled. removeHandler and cancelPending reach into that shared
 * map to cancel waiting callbacks, so every access to it is synchronized on the map. The message
 * texts are stored encoded in the companion object and decoded on first use.
 */
package com.jetbrains.rdserver.cef

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.containers.MultiMap
import com.jetbrains.rd.ide.model.RdCefQuery
import com.jetbrains.rd.ide.model.RdCefQueryFailure
import com.jetbrains.rd.ide.model.RdCefQueryResponse
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import org.cef.browser.CefBrowser
import org.cef.browser.CefMessageRouter
import org.cef.handler.CefMessageRouterHandler

private val LOG: Logger = logger<BackendCefMessageRouter>()

class BackendCefMessageRouter(config: CefMessageRouter.CefMessageRouterConfig?) :
  CefMessageRouter(config) {

  // A copy-on-write list lets handleQuery iterate over a snapshot while handlers are added or
  // removed on other threads.
  private val handlers = CopyOnWriteArrayList<CefMessageRouterHandler>()
  // The MultiMap has no locking of its own, so all reads and writes go through
  // synchronized(pendingQueries).
  private val pendingQueries = MultiMap<CefMessageRouterHandler, CompletableCefQueryCallback>()

  override fun dispose() {
  }

  // Duplicates are not rejected, and the result is always true. A handler added with first set to
  // true is consulted before all earlier ones.
  override fun addHandler(handler: CefMessageRouterHandler, first: Boolean): Boolean {
    if (first) {
      handlers.add(0, handler)
    }
    else {
      handlers.add(handler)
    }
    return true
  }

  override fun removeHandler(handler: CefMessageRouterHandler): Boolean {
    val removed = handlers.remove(handler)
    if (removed) {
      synchronized(pendingQueries) {
        // Entries are only cancelled here. Each one leaves the map in handleQuery's finally block
        // once its await ends.
        pendingQueries[handler].forEach {
          it.cancel(decodeString(-1372422281, -1372453305, 1372449498))
        }
      }
    }
    return removed
  }

  // A null browser or a null handler acts as a wildcard. With both null, every pending callback is
  // cancelled.
  override fun cancelPending(browser: CefBrowser?, handler: CefMessageRouterHandler?) {
    synchronized(pendingQueries) {
      for ((messageRouterHandler, callbacks) in pendingQueries.entrySet()) {
        if (handler != null && handler != messageRouterHandler) continue
        for (callback in callbacks) {
          if (browser == null || browser == callback.browser) {
            callback.cancel(decodeString(597948411, 597939721, -597925293))
          }
        }
      }
    }
  }

  suspend fun handleQuery(browser: CefBrowser, query: RdCefQuery): RdCefQueryResponse {
    log(browser, query) {
      "${decodeString(1789791043, 1789816368, -1789813018)}${query.persistent}" +
      "${decodeString(1789791044, 1789792308, -1789813018)}${query.request}"
    }
    val frame = query.frame.fromModel()
    // The return statements inside this lambda exit handleQuery itself. Only the first handler
    // that accepts the query is awaited, and later handlers never see it.
    handlers.forEach { handler ->
      val callback = CompletableCefQueryCallback(browser)
      if (handler.onQuery(browser, frame, query.queryId, query.request, query.persistent, callback)) {
        log(browser, query) { "${decodeString(-1870721123, -1870692655, 1870699070)}$handler" }
        synchronized(pendingQueries) {
          // The callback is registered before awaiting, so removeHandler and cancelPending can
          // reach it while this coroutine is suspended.
          pendingQueries.putValue(handler, callback)
        }
        val response = try {
          callback.await()
        }
        catch (e: CancellationException) {
          handler.onQueryCanceled(browser, frame, query.queryId)
          log(browser, query) { decodeString(-342829155, -342822629, 342835773) }
          throw e
        }
        catch (e: OurCancellationException) {
          handler.onQueryCanceled(browser, frame, query.queryId)
          log(browser, query) { "${decodeString(-1804125326, 1804125167, 1804119763)}${e.message}" }
          // A cancellation that carries a message ends as an ordinary failure response with code
          // -1 and that message, not as an exception.
          return RdCefQueryFailure(-1, e.message)
        }
        finally {
          synchronized(pendingQueries) {
            pendingQueries.remove(handler, callback)
          }
        }
        log(browser, query) { "${decodeString(-1111152087, -1111147498, 1111146391)}$response" }
        return response
      }
    }
    log(browser, query) { decodeString(1153759140, 1153736931, -1153736165) }
    // No handler accepted the query, so a failure with code -1 and no message is returned.
    return RdCefQueryFailure(-1, null)
  }

  // The provider is only invoked when debug logging is on, so message texts are neither built nor
  // decoded otherwise.
  private fun log(browser: CefBrowser, query: RdCefQuery, provider: () -> String) {
    if (LOG.isDebugEnabled) {
      LOG.debug("${decodeString(1425956298, -1425942425, -1425946516)}${browser.identifier}" +
                "${decodeString(1425956299, -1425944414, -1425946516)}${query.queryId}" +
                "${decodeString(1425956296, 1425949082, -1425946516)}${provider.invoke()}")
    }
  }

  private companion object {
    // Per-position masks applied while unpacking the packed string segments
    private val SEGMENT_MASK = intArrayOf(96, 14, 33, 124, 15, 118, 11)

    // Start offsets for the string decoder, selected by the first char of an encoded string
    private val KEY_TABLE = intArrayOf(
      87, 146, 9, 0, 105, 237, 223, 207, 97, 44, 55, 148, 51, 165, 238, 235,
      103, 178, 231, 88, 27, 16, 52, 198, 189, 253, 224, 157, 48, 140, 127, 89,
      13, 38, 168, 191, 150, 68, 95, 222, 17, 128, 133, 174, 218, 107, 213, 187,
      61, 130, 217, 182, 147, 5, 94, 208, 12, 195, 243, 181, 58, 69, 180, 126,
      132, 236, 249, 248, 161, 56, 199, 80, 124, 62, 37, 160, 119, 194, 170, 66,
      86, 219, 26, 202, 8, 254, 84, 83, 49, 144, 226, 240, 70, 162, 164, 41,
      228, 167, 31, 24, 135, 151, 85, 134, 239, 141, 197, 203, 221, 211, 106, 193,
      18, 139, 60, 92, 153, 242, 54, 71, 172, 22, 190, 196, 46, 121, 137, 158,
      159, 201, 155, 34, 65, 173, 185, 171, 74, 246, 212, 78, 200, 19, 14, 1,
      32, 122, 63, 166, 100, 91, 206, 216, 143, 220, 76, 109, 131, 188, 250, 104,
      136, 72, 35, 98, 138, 125, 28, 7, 110, 39, 108, 183, 15, 154, 245, 20,
      25, 227, 129, 114, 6, 192, 40, 3, 42, 233, 75, 30, 82, 204, 209, 163,
      244, 120, 234, 177, 33, 79, 205, 53, 112, 47, 186, 4, 50, 11, 184, 241,
      93, 23, 36, 229, 169, 111, 232, 43, 123, 116, 59, 45, 117, 57, 64, 2,
      214, 99, 21, 101, 90, 255, 230, 73, 215, 252, 81, 176, 152, 29, 102, 156,
      142, 115, 247, 113, 67, 251, 10, 118, 77, 225, 179, 145, 175, 96, 149, 210
    )

    /**
     * The second unpack call starts at the slot count returned by the first, so the two packed
     * literals fill one shared 18-slot array.
     */
    private val encodedStrings: Array<String?> by lazy { arrayOfNulls<String>(18).also {
      val count = unpackStrings("", 7, 16, it, 0)
      unpackStrings("", 17, 12, it, count)
    } }

    private val decodedStrings = arrayOfNulls<String>(18)

    // Splits a packed literal into length-prefixed segments, unmasking each one
    private fun unpackStrings(packed: String, firstLength: Int, key: Int, into: Array<String?>, start: Int): Int {
      var count = start
      // Position starts at -1 so the first increment reaches 0. Later increments skip each length
      // character. With firstLength 7, the first segment is chars 0 to 6, char 7 gives the next
      // length, and the next segment starts at 8.
      var position = -1
      var length = firstLength
      while (true) {
        position++
        val chars = packed.substring(position, position + length).toCharArray()
        for (index in chars.indices) {
          // The mask index restarts at zero for every segment because it uses the segment-local
          // index.
          chars[index] = (chars[index].code xor (key xor SEGMENT_MASK[index % 7])).toChar()
        }
        into[count++] = String(chars).intern()
        position += length
        if (position >= packed.length) return count
        length = packed[position].code
      }
    }

    // Decodes a string on first use and caches the result
    private fun decodeString(id: Int, key: Int, seed: Int): String {
      // The low 16 bits of this mix select the cache slot, and only values below 18 address a
      // stored string.
      val index = (id xor seed xor 0xffff95ae.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        val offset = KEY_TABLE[chars[0].code and 0xff]
        val mixed = key xor seed
        // The low byte of key xor seed feeds even positions and the second byte feeds odd
        // positions. Each is reduced by the table offset and wrapped into 0..255, so 10 minus an
        // offset of 20 becomes 246.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        for (index2 in chars.indices) {
          if (index2 % 2 == 0) {
            chars[index2] = (chars[index2].code xor evenKey).toChar()
            // The key is rotated right by 3 within 8 bits, then mixed with the just-decoded
            // character. Each parity keeps its own rolling chain, so 1 rotates to 32 before the
            // xor.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index2].code) and 0xff
          }
          else {
            chars[index2] = (chars[index2].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index2].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
