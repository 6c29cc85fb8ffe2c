// Stand-in for the embedded browser API's browser: here only its identifier is asked for.
package org.cef.browser

interface CefBrowser {
  val identifier: Int
}
