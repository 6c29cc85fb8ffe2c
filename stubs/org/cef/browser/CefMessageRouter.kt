// Stand-in for the embedded browser API's message router: it routes the queries that a page's JavaScript sends to
// the handlers added to it; its configuration (which names the page's query functions) is not read here.
package org.cef.browser

import org.cef.handler.CefMessageRouterHandler

abstract class CefMessageRouter(config: CefMessageRouterConfig?) {
  class CefMessageRouterConfig

  abstract fun dispose()

  abstract fun addHandler(handler: CefMessageRouterHandler, first: Boolean): Boolean

  abstract fun removeHandler(handler: CefMessageRouterHandler): Boolean

  abstract fun cancelPending(browser: CefBrowser?, handler: CefMessageRouterHandler?)
}
