// Stand-in for the embedded browser API's message router: it routes the queries that a page's JavaScript sends
// (through the query function its configuration names) to the handlers added to it.
package org.cef.browser

import org.cef.handler.CefMessageRouterHandler

abstract class CefMessageRouter(config: CefMessageRouterConfig?) {
  class CefMessageRouterConfig(val jsQueryFunction: String = "cefQuery", val jsCancelFunction: String = "cefQueryCancel")

  val messageRouterConfig: CefMessageRouterConfig = config ?: CefMessageRouterConfig()

  abstract fun dispose()

  abstract fun addHandler(handler: CefMessageRouterHandler, first: Boolean): Boolean

  abstract fun removeHandler(handler: CefMessageRouterHandler): Boolean

  abstract fun cancelPending(browser: CefBrowser?, handler: CefMessageRouterHandler?)
}
