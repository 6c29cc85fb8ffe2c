package com.jetbrains.rdserver.session

import com.intellij.openapi.diagnostic.Logger

/** The log of client connections. */
object ConnectionLog {
  private val logger = Logger.getInstance(ConnectionLog::class.java)

  fun logger(): Logger = logger
}
