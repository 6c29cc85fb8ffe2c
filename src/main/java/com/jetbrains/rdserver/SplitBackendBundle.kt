/*
 * Looks up the plug-in's messages by key, loading the bundle on first use and filling placeholders
 * through MessageFormat.
 */
package com.jetbrains.rdserver

import java.text.MessageFormat
import java.util.ResourceBundle

/** The plug-in's messages, read from messages/SplitBackendBundle.properties. */
object SplitBackendBundle {
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle("messages.SplitBackendBundle") }

  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
