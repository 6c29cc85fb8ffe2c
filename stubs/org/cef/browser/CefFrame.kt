// Stand-in for the embedded browser API's frame of a browser: its identifier, name and address.
package org.cef.browser

interface CefFrame {
  val identifier: String
  val name: String
  val url: String
}
