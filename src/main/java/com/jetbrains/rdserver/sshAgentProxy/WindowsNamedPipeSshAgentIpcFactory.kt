/*
 * Serves the forwarded agent on a Windows named pipe whose name is the key: open() creates a
 * single local-only instance, and accept() blocks until a client connects, then wraps that same
 * handle in byte streams. Closing those streams flushes and disconnects the instance so that the
 * next accept() can connect another client. close() on the end disconnects, wakes a waiting
 * accept() and releases the handle. The closed flag turns failures caused by close() into
 * ClosedChannelException.
 */
package com.jetbrains.rdserver.sshAgentProxy

import com.sun.jna.Native
import com.sun.jna.platform.win32.Kernel32
import com.sun.jna.platform.win32.WinBase
import com.sun.jna.platform.win32.WinDef
import com.sun.jna.platform.win32.WinError
import com.sun.jna.platform.win32.WinNT
import com.sun.jna.ptr.IntByReference
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.ClosedChannelException
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/** The agent's local ends on Windows: named pipes whose keys are their names. */
class WindowsNamedPipeSshAgentIpcFactory : SshAgentIpcFactory {
  override fun create(key: String): SshAgentIpc = WindowsNamedPipeSshAgentIpc(key)

  override fun generateKey(): String = "\\\\.\\pipe\\ssh-agent-" + UUID.randomUUID()

  // A pipe whose every instance is busy still exists: only "file not found" tells there is none
  override fun exists(key: String): Boolean =
    Kernel32.INSTANCE.WaitNamedPipe(key, 1) || Native.getLastError() != WinError.ERROR_FILE_NOT_FOUND
}

/**
 * Makes CreateNamedPipe fail when a pipe of this name already exists, instead of adding an
 * instance to that pipe.
 */
private const val FILE_FLAG_FIRST_PIPE_INSTANCE = 0x00080000
private const val BUFFER_SIZE = 64 * 1024

/** One pipe instance serving one client at a time: disconnected when its client is done, then connected to the next. */
private class WindowsNamedPipeSshAgentIpc(private val name: String) : SshAgentIpc {
  private val kernel = Kernel32.INSTANCE

  @Volatile
  private var pipe: WinNT.HANDLE? = null

  @Volatile
  private var closed = false

  override fun open() {
    // Byte mode with blocking calls; remote clients are rejected, and the instance limit of 1
    // means one client at a time.
    val handle = kernel.CreateNamedPipe(name, WinBase.PIPE_ACCESS_DUPLEX or FILE_FLAG_FIRST_PIPE_INSTANCE,
                                        WinBase.PIPE_TYPE_BYTE or WinBase.PIPE_READMODE_BYTE or WinBase.PIPE_WAIT or
                                          WinBase.PIPE_REJECT_REMOTE_CLIENTS,
                                        1, BUFFER_SIZE, BUFFER_SIZE, 0, null)
    if (handle == WinBase.INVALID_HANDLE_VALUE) throw IOException("Cannot create pipe $name: error ${Native.getLastError()}")
    pipe = handle
  }

  override val isOpen: Boolean
    get() = pipe != null && !closed

  override fun accept(): SshAgentIpc.Streams {
    val handle = pipe ?: throw ClosedChannelException()
    // ERROR_PIPE_CONNECTED means a client connected before this call began, which still counts as
    // a connection.
    val connected = kernel.ConnectNamedPipe(handle, null) || Native.getLastError() == WinError.ERROR_PIPE_CONNECTED
    // Checked before the result: close() wakes this call by connecting to the pipe itself, and
    // that connection must not be handed out as a client.
    if (closed) throw ClosedChannelException()
    if (!connected) throw IOException("Cannot connect pipe $name: error ${Native.getLastError()}")
    return PipeStreams(handle)
  }

  override fun getKey(): String = name

  /**
   * For example, client pid 4242 gives "process 4242 (" followed by its command path and ")" when
   * the command is known, else "process 4242".
   */
  override fun getRequesterProcessInfo(): String? {
    val handle = pipe ?: return null
    val processId = WinDef.ULONGByReference()
    if (!kernel.GetNamedPipeClientProcessId(handle, processId)) return null
    val pid = processId.value.toLong()
    val command = ProcessHandle.of(pid).flatMap { it.info().command() }.orElse(null)
    return if (command == null) "process $pid" else "process $pid ($command)"
  }

  override fun close() {
    val handle = pipe ?: return
    // Cleared first, so isOpen turns false and a later accept() throws ClosedChannelException
    // instead of using the released handle.
    pipe = null
    closed = true
    // Ends a client's pending read, then wakes an accept() waiting for a client by connecting to the pipe
    kernel.DisconnectNamedPipe(handle)
    val wakeUp = kernel.CreateFile(name, WinNT.GENERIC_READ or WinNT.GENERIC_WRITE, 0, null, WinNT.OPEN_EXISTING, 0, null)
    if (wakeUp != WinBase.INVALID_HANDLE_VALUE) kernel.CloseHandle(wakeUp)
    kernel.CloseHandle(handle)
  }

  override fun cleanup() {
    // A pipe is gone with its last handle
  }

  private inner class PipeStreams(private val handle: WinNT.HANDLE) : SshAgentIpc.Streams {
    private val disconnected = AtomicBoolean()

    private val input = object : InputStream() {
      override fun read(): Int {
        val one = ByteArray(1)
        // The byte is masked to 0..255, so a 0xFF byte isn't taken for -1, the end of stream.
        return if (read(one, 0, 1) == -1) -1 else one[0].toInt() and 0xff
      }

      override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (len == 0) return 0
        val buffer = ByteArray(len)
        val read = IntByReference()
        if (!kernel.ReadFile(handle, buffer, len, read, null)) {
          // A failure after close() counts as a closed channel; a client that hung up or
          // disconnected ends the stream instead.
          if (closed) throw ClosedChannelException()
          val error = Native.getLastError()
          if (error == WinError.ERROR_BROKEN_PIPE || error == WinError.ERROR_PIPE_NOT_CONNECTED) return -1
          throw IOException("Cannot read pipe $name: error $error")
        }
        if (read.value == 0) return -1
        System.arraycopy(buffer, 0, b, off, read.value)
        return read.value
      }
    }

    private val output = object : OutputStream() {
      override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)

      // Loops because WriteFile may write fewer bytes than asked: with off 2 and len 10, writing 4
      // moves position to 6, and the next pass copies bytes 6 to 12.
      override fun write(b: ByteArray, off: Int, len: Int) {
        var position = off
        while (position < off + len) {
          val chunk = b.copyOfRange(position, off + len)
          val written = IntByReference()
          if (!kernel.WriteFile(handle, chunk, chunk.size, written, null)) {
            if (closed) throw ClosedChannelException()
            throw IOException("Cannot write pipe $name: error ${Native.getLastError()}")
          }
          position += written.value
        }
      }
    }

    override fun getInputStream(): InputStream = input

    override fun getOutputStream(): OutputStream = output

    // The pipe instance stays; disconnecting it lets the next client connect
    override fun close() {
      // Only the first close disconnects, and none does after close(); the flush waits for the
      // client to read what was written, so disconnecting doesn't drop it.
      if (closed || !disconnected.compareAndSet(false, true)) return
      kernel.FlushFileBuffers(handle)
      kernel.DisconnectNamedPipe(handle)
    }
  }
}
