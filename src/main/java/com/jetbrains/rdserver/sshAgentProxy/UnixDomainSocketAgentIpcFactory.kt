/*
 * Serves the forwarded agent on a Unix-domain socket whose path is the key: open() binds a server
 * socket there, inside an owner-only directory, and accept() hands out each client's channel as
 * streams while remembering the latest one, whose peer credentials name the requester. close()
 * shuts the server and that latest client; cleanup() deletes the socket file.
 */
package com.jetbrains.rdserver.sshAgentProxy

import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.channels.Channels
import java.nio.channels.ClosedChannelException
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.PosixFilePermissions
import jdk.net.ExtendedSocketOptions

/** The agent's local ends on Unix: sockets whose keys are their paths, each in a directory only this user may enter. */
class UnixDomainSocketAgentIpcFactory : SshAgentIpcFactory {
  override fun create(key: String): SshAgentIpc = UnixDomainSocketAgentIpc(Path.of(key))

  /**
   * Each call makes a new temporary directory, so keys differ even though the file is always
   * agent.sock; the socket itself appears only with open().
   */
  override fun generateKey(): String = Files.createTempDirectory("ssh-agent").resolve("agent.sock").toString()

  override fun exists(key: String): Boolean = Files.exists(Path.of(key))
}

private class UnixDomainSocketAgentIpc(private val path: Path) : SshAgentIpc {
  @Volatile
  private var server: ServerSocketChannel? = null

  @Volatile
  private var client: SocketChannel? = null

  override fun open() {
    // A reused key's directory may be gone with the session that made it
    Files.createDirectories(path.parent, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------")))
    server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(path))
  }

  override val isOpen: Boolean
    get() = server?.isOpen == true

  override fun accept(): SshAgentIpc.Streams {
    // Before open() there is no server, so this throws ClosedChannelException too, just as for a
    // closed end.
    val channel = (server ?: throw ClosedChannelException()).accept()
    client = channel
    return object : SshAgentIpc.Streams {
      override fun getInputStream() = Channels.newInputStream(channel)

      override fun getOutputStream() = Channels.newOutputStream(channel)

      override fun close() = channel.close()
    }
  }

  override fun getKey(): String = path.toString()

  /**
   * Having no client yet, or credentials that can't be read, gives null; a peer running as user
   * dev gives "user dev".
   */
  override fun getRequesterProcessInfo(): String? =
    runCatching { client?.getOption(ExtendedSocketOptions.SO_PEERCRED)?.user()?.name }.getOrNull()?.let { "user $it" }

  override fun close() {
    server?.close()
    client?.close()
  }

  override fun cleanup() {
    Files.deleteIfExists(path)
  }
}
