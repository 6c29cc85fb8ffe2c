// Stand-in for the embedded browser API's query callback: a handler answers a query through it.
package org.cef.callback

interface CefQueryCallback {
  fun success(response: String)

  fun failure(errorCode: Int, errorMessage: String)
}
