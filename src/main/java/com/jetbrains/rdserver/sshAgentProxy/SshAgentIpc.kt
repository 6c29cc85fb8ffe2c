package com.jetbrains.rdserver.sshAgentProxy

import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream

/** The local end where SSH clients reach the forwarded agent (a Unix-domain socket or a Windows named pipe), named by its key. */
interface SshAgentIpc {
  /** The connection of one client that was accepted. */
  interface Streams : Closeable {
    fun getInputStream(): InputStream

    fun getOutputStream(): OutputStream
  }

  fun open()

  val isOpen: Boolean

  /** Waits for the next client; throws a ClosedChannelException once this end is closed. */
  fun accept(): Streams

  fun getKey(): String

  /** Who the client being served is, as far as the system tells, or null. */
  fun getRequesterProcessInfo(): String?

  fun close()

  /** Removes what the open end left in the system. */
  fun cleanup()
}
