/*
 * Tests the Unix domain socket IPC used to serve an SSH agent. A key is a socket path: open binds
 * it, accept returns the streams of one connected client, and close followed by cleanup frees the
 * key. The first test plays both sides: a client thread writes 11 and expects 12 back, while the
 * test reads and answers through accept. The second test checks that keys are unique and can be
 * reused.
 */
package com.jetbrains.rdserver.sshAgentProxy

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.channels.Channels
import java.nio.channels.ClosedChannelException
import java.nio.channels.SocketChannel
import java.nio.file.Files
import java.nio.file.Path
import kotlin.concurrent.thread
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class UnixDomainSocketAgentIpcTest {
  private val factory = UnixDomainSocketAgentIpcFactory()

  @Test
  fun `an SSH client reaches the agent socket and is served until the socket closes`() {
    val ipc = factory.create(factory.generateKey())
    ipc.open()
    assertTrue(ipc.isOpen)
    // accept blocks, so the client runs on its own thread.
    val client = thread {
      SocketChannel.open(UnixDomainSocketAddress.of(ipc.getKey())).use { channel ->
        DataOutputStream(Channels.newOutputStream(channel)).writeInt(11)
        assertEquals(12, DataInputStream(Channels.newInputStream(channel)).readInt())
      }
    }
    ipc.accept().use { streams ->
      assertEquals(11, DataInputStream(streams.getInputStream()).readInt())
      // Information about the connecting process is available once a client has been accepted.
      assertNotNull(ipc.getRequesterProcessInfo())
      DataOutputStream(streams.getOutputStream()).writeInt(12)
      client.join(5000)
    }

    // Closing from another thread after 200 ms unblocks the pending accept, which must fail with
    // ClosedChannelException.
    val closer = thread { Thread.sleep(200); ipc.close() }
    assertThrows<ClosedChannelException> { ipc.accept() }
    closer.join()
    assertFalse(ipc.isOpen)
    ipc.cleanup()
    assertFalse(factory.exists(ipc.getKey()))
  }

  @Test
  fun `a key is new when generated, exists while its socket is open, and can be reused once cleaned up`() {
    val key = factory.generateKey()
    assertNotEquals(key, factory.generateKey())
    assertFalse(factory.exists(key))

    val first = factory.create(key).apply { open() }
    assertTrue(factory.exists(key))
    // A second open on a key that is still bound fails.
    assertThrows<IOException> { factory.create(key).open() }
    first.close()
    first.cleanup()
    assertFalse(factory.exists(key))

    // Files.delete removes only an empty directory, so this also shows that cleanup removed the
    // socket file.
    Files.delete(Path.of(key).parent)
    val reused = factory.create(key).apply { open() }
    assertTrue(factory.exists(key))
    reused.close()
    reused.cleanup()
    Files.delete(Path.of(key).parent)
  }
}
