/*
 * Tests how the backend message router hands a client's browser query to the registered handlers
 * and turns their answer into a success or a failure. A Handler takes requests by prefix. It can
 * answer at once, or keep the callback so the query is answered later, and it records the ids of
 * queries cancelled in it. The tests cover the order handlers are asked in, the result when no
 * handler takes a query, and what happens when a pending query is cancelled from either side.
 */
package com.jetbrains.rdserver.cef

import com.jetbrains.rd.ide.model.RdCefFrame
import com.jetbrains.rd.ide.model.RdCefQuery
import com.jetbrains.rd.ide.model.RdCefQueryFailure
import com.jetbrains.rd.ide.model.RdCefQuerySuccess
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.browser.CefMessageRouter
import org.cef.callback.CefQueryCallback
import org.cef.handler.CefMessageRouterHandler
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BackendCefMessageRouterTest {
  private val router = BackendCefMessageRouter(CefMessageRouter.CefMessageRouterConfig())
  /**
   * The browser only needs to supply an identifier here.
   */
  private val browser = object : CefBrowser { override val identifier = 7 }
  /**
   * Every query comes from the same main frame, whose url the ping handler puts into its answer.
   */
  private fun query(id: Long, request: String) = RdCefQuery(id, request, false, RdCefFrame("f", "main", "file:///page.html"))

  /** Takes the requests starting with [prefix] and answers them with [answer], or keeps them when it is null. */
  private class Handler(val prefix: String, val answer: ((CefFrame, String, CefQueryCallback) -> Unit)?) : CefMessageRouterHandler {
    val cancelled = mutableListOf<Long>()
    // The last callback this handler was given, kept so a test can complete or cancel a pending
    // query.
    var callback: CefQueryCallback? = null

    override fun onQuery(browser: CefBrowser, frame: CefFrame, queryId: Long, request: String, persistent: Boolean,
                         callback: CefQueryCallback): Boolean {
      // Returning false lets the router try the next handler.
      if (!request.startsWith(prefix)) return false
      this.callback = callback
      answer?.invoke(frame, request, callback)
      return true
    }

    override fun onQueryCanceled(browser: CefBrowser, frame: CefFrame, queryId: Long) {
      cancelled.add(queryId)
    }
  }

  @Test
  fun `a handler answers a query`() = runBlocking {
    router.addHandler(Handler("ping") { frame, request, callback -> callback.success("$request from ${frame.url}") }, false)
    assertEquals(RdCefQuerySuccess("ping from file:///page.html"), router.handleQuery(browser, query(1, "ping")))
  }

  @Test
  fun `the first handler taking the query answers it, a failure comes back as is, and none gives a failure`() = runBlocking {
    // Three handlers are added: one with an empty prefix that takes everything, added with false,
    // then "a" and "ab", both added with true. "abc" reaches "ab" and "ax" reaches "a", so the
    // test expects handlers added with true to be asked before the first one, the last added
    // first.
    router.addHandler(Handler("") { _, _, callback -> callback.success("last") }, false)
    router.addHandler(Handler("a") { _, _, callback -> callback.failure(404, "no such thing") }, true)
    router.addHandler(Handler("ab") { _, _, callback -> callback.success("first") }, true)
    assertEquals(RdCefQuerySuccess("first"), router.handleQuery(browser, query(1, "abc")))
    assertEquals(RdCefQueryFailure(404, "no such thing"), router.handleQuery(browser, query(2, "ax")))
    assertEquals(RdCefQuerySuccess("last"), router.handleQuery(browser, query(3, "x")))
    // A router built with no config and no handlers answers with a failure of code -1 and no
    // message.
    assertEquals(RdCefQueryFailure(-1, null), BackendCefMessageRouter(null).handleQuery(browser, query(4, "x")))
  }

  @Test
  fun `a cancelled query fails and is cancelled in its handler, and no longer pends`() = runBlocking {
    val handler = Handler("wait", null)
    router.addHandler(handler, false)
    // The query runs in a coroutine of its own. yield lets it reach the handler, which keeps the
    // callback without answering.
    val response = async { router.handleQuery(browser, query(1, "wait")) }
    yield()
    (handler.callback as CompletableCefQueryCallback).cancel("gone")
    assertEquals(RdCefQueryFailure(-1, "gone"), response.await())

    val abandoned = async { router.handleQuery(browser, query(2, "wait")) }
    yield()
    // This time the waiting coroutine itself is cancelled, and the router must cancel the query in
    // the handler.
    abandoned.cancelAndJoin()
    // Both ids end up cancelled in the handler: the one cancelled through its callback and the
    // abandoned one.
    assertEquals(listOf(1L, 2L), handler.cancelled)
    // Removal reports whether the handler was registered, so the second removal returns false.
    assertTrue(router.removeHandler(handler))
    assertFalse(router.removeHandler(handler))
  }
}
