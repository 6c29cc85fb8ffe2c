package com.jetbrains.rdserver.sshAgentProxy

/** Makes the local ends of the agent for one kind of system; a key names one (a socket path, a pipe name). */
interface SshAgentIpcFactory {
  fun create(key: String): SshAgentIpc

  /** A new key that no open end uses. */
  fun generateKey(): String

  /** Whether an end with this key exists in the system now. */
  fun exists(key: String): Boolean
}
