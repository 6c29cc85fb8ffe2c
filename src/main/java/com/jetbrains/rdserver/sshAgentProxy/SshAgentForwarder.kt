/*
 * Relays SSH agent protocol messages from local clients to a remote agent reached through
 * SshAgentConnection. A daemon thread opens a platform-specific IPC endpoint and accepts clients
 * one at a time. For each client it reads length-prefixed messages and answers identity and sign
 * requests by calling the remote connection. start() launches that thread and suspends on
 * agentStarted until the endpoint is open or has failed to open. Lifetime termination or close()
 * closes the IPC, and the thread then closes and cleans up the endpoint before it exits.
 */
package com.jetbrains.rdserver.sshAgentProxy

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.SystemInfoRt
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SshKeyIdentity
import com.jetbrains.codeWithMe.model.SuccessSignRequestResult
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import kotlin.concurrent.thread
import kotlinx.coroutines.CompletableDeferred
import org.jetbrains.annotations.TestOnly
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.nio.channels.ClosedChannelException

/**
 * Serves one IPC endpoint for its whole life. A null ipcKeyToReuse means a fresh key is always
 * generated.
 */
internal class SshAgentForwarder(
  val lifetime: Lifetime,
  private val sshRemoteAgentProxy: SshAgentConnection,
  private val ipcKeyToReuse: String?
) {

  init {
    // close() failures are logged rather than thrown into lifetime teardown. close() touches the
    // lazy agentIpc, so terminating before start() still creates the IPC object.
    lifetime.onTermination {
      runCatching { close() }.getOrLogException(logger)
    }
  }

  /**
   * The thread is created unstarted and only start() launches it. It is a daemon, so a blocked
   * accept does not keep the JVM alive. A java Thread cannot be restarted, so each instance can
   * forward only once.
   */
  private val forwardingThread = thread(start = false, isDaemon = true,
                                        name = decryptString(1790547270 + 25786, 1790547270 + 2380, 92163912637950L.toInt())) {
    // startForwarding handles its own failures. Only an exception escaping its finally block, such
    // as a non-IO exception from close(), reaches this catch.
    try {
      startForwarding()
    } catch (e: Throwable) {
      logger.error(decryptString(-1999603920 - -(-3457).toChar().code, -1999603920 - -(-13665).toChar().code,
                                 44515040595532L.toInt()), e)
    }
  }

  /**
   * Built on first access from whichever of the forwarding thread, close() or the test accessor
   * comes first, so every caller shares one IPC for ipcKey.
   */
  private val agentIpc by lazy { ipcFactory.create(this.ipcKey) }
  /**
   * Signals the outcome of opening the IPC to start(). It completes normally once the IPC is open,
   * or exceptionally if opening throws.
   */
  private val agentStarted = CompletableDeferred<Unit>()

  /**
   * Computed once. Later reads return the same key even if the IPC behind it has since been
   * created.
   */
  val ipcKey: String by lazy {
    val reusedKey = ipcKeyToReuse ?: return@lazy ipcFactory.generateKey()

    // A key whose IPC already exists is not reused; a new one is generated instead
    if (ipcFactory.exists(ipcKeyToReuse)) {
      return@lazy ipcFactory.generateKey()
    }

    return@lazy reusedKey
  }

  /**
   * Reading this forces creation of the IPC if it does not exist yet.
   */
  @get:TestOnly
  val sshAgentIpc: SshAgentIpc
    get() = agentIpc

  /**
   * Runs on the forwarding thread. It opens the endpoint, serves clients until the lifetime ends,
   * the IPC closes or a ClosedChannelException arrives, and then always closes and cleans up the
   * IPC.
   */
  private fun startForwarding() {
    val stringKey = 37820367276511L.toInt()

    try {
      agentIpc.open()
      // Completing right after open() means start() returns only once clients can connect.
      agentStarted.complete(Unit)

      logger.info(decryptString(1114750350 - 20334, 1114750350 - (-28696).toChar().code, stringKey))
      // Both conditions are rechecked between clients, so close() or lifetime termination takes
      // effect after the current client finishes.
      while (lifetime.isAlive && agentIpc.isOpen) {
        try {
          // Clients are served sequentially: the next accept happens only after this client's
          // streams are closed by use.
          agentIpc.accept().use { acceptedIpc ->
            logger.info(decryptString(1114750350 - 20327, 1114750350 - 29117, stringKey))
            try {
              processAcceptedIPC(acceptedIpc)
            }
            catch (e: ClosedChannelException) {
              // Rethrown so the outer catch ends the accept loop instead of moving on to another
              // client.
              throw e
            }
            catch (e: Throwable) {
              // Any other failure affects only this client, and the loop goes back to accept.
              logger.error(decryptString(1114750350 - 20328, -1114750350 - -(-27538).toChar().code, stringKey), e)
            }
          }
        }
        catch (e: ClosedChannelException) {
          logger.info(decryptString(1114750350 - 20329, -1114750350 - -(-27552).toChar().code, stringKey) +
                      agentIpc.getKey() +
                      decryptString(1114750350 - 20330, -1114750350 - -27097, stringKey) +
                      e.message)
          // Leaves the loop, and the finally block then closes and cleans up the IPC.
          break
        }
      }
    }
    catch (e: IOException) {
      // If open() already succeeded, agentStarted is already complete and this call has no effect.
      // Otherwise start() rethrows e from await().
      agentStarted.completeExceptionally(e)
      logger.error(decryptString(1114750350 - 20326, 1114750350 - 23214, stringKey), e)
    }
    catch (e: Throwable) {
      agentStarted.completeExceptionally(e)
      logger.error(decryptString(1114750350 - 20322, 1114750350 - (-25235).toChar().code, stringKey), e)
    }
    finally {
      // Runs on every exit path. A close failure is logged so that cleanup still happens.
      try {
        agentIpc.close()
      }
      catch (e: IOException) {
        logger.error(decryptString(1114750350 - 20319, 1114750350 - 28656, stringKey), e)
      }
      logger.trace(decryptString(1114750350 - 20320, -1114750350 - -22741, stringKey) + agentIpc.getKey())
      try {
        // Cleanup runs after close. Its failures are only warned about, because the thread is
        // exiting anyway.
        agentIpc.cleanup()
      }
      catch (e: Throwable) {
        logger.warn(decryptString(1114750350 - 20321, 1114750350 - (-24183).toChar().code, stringKey) + e.message)
      }
    }
  }

  /**
   * Reads messages from one client until the stream ends. Each message is a big-endian uint32
   * length followed by that many bytes, and each gets exactly one length-prefixed reply.
   */
  private fun processAcceptedIPC(streams: SshAgentIpc.Streams) {
    val stringKey = 32232164765516L.toInt()

    DataInputStream(streams.getInputStream()).use { fromClientStream ->
      DataOutputStream(streams.getOutputStream()).use { toClientStream ->
        try {
          while (true) {
            // readInt reads four bytes big-endian. When the client disconnects between messages,
            // it throws EOFException here.
            val messageLength = fromClientStream.readInt()
            if (logger.isTraceEnabled) {
              logger.trace(decryptString(1564844730 - (-9702).toChar().code, 1564844730 - (-2826).toChar().code,
                                         stringKey) + messageLength)
            }
            // A negative length makes readNBytes throw IllegalArgumentException, which the generic
            // catch logs before the client is dropped.
            val buffer = fromClientStream.readNBytes(messageLength)

            // Parsing from a buffer bounded to this message keeps a handler from reading into the
            // next message.
            DataInputStream(ByteArrayInputStream(buffer)).use { incomingMessageStream ->
              processIncomingMessage(incomingMessageStream, toClientStream)
            }
          }
        }
        catch (e: EOFException) {
          // A normal client disconnect. The method returns and the accept loop continues.
          logger.info(decryptString(1564844730 - (-9703).toChar().code, 1564844730 - (-13950).toChar().code, stringKey))
        }
        catch (e: ClosedChannelException) {
          logger.info(decryptString(1564844730 - (-9704).toChar().code, 1564844730 - (-5417).toChar().code, stringKey))
          // Propagates so startForwarding stops accepting.
          throw e
        }
        catch (e: Throwable) {
          // Any other error, including exceptions from the remote calls, ends only this client's
          // connection.
          logger.error(decryptString(1564844730 - (-9705).toChar().code, -1564844730 - -(-22277).toChar().code,
                                     stringKey), e)
        }
      }
    }
  }

  /**
   * Builds the whole reply body in memory: a type byte, then fields. Buffering lets the body
   * length be written as a prefix before the body itself.
   */
  private fun processIncomingMessage(incomingMessageStream: DataInputStream,
                                     dataOutputStream: DataOutputStream) {
    val stringKey = 40425879047818L.toInt()
    val messageBufferStream = ByteArrayOutputStream()
    val toIPCStream = DataOutputStream(messageBufferStream)

    // The first byte of the body selects the handler. It is compared against the SSH_AGENT_COMMAND
    // byte values.
    when (val type = incomingMessageStream.readByte()) {
      SSH_AGENT_COMMAND.SSH_AGENTC_EXTENSION.value -> {
        // Extension requests are answered with SSH_AGENT_FAILURE.
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(-1646894550 - -(-30920).toChar().code, 1646894550 - 14610, stringKey))
        }
        // The extension name is consumed only for tracing. The reply is a failure for every name.
        val requestedName = incomingMessageStream.readUTF()
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(-1646894550 - -(-30919).toChar().code, -1646894550 - -(-30503).toChar().code,
                                     stringKey) + requestedName)
        }
        toIPCStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
      }

      SSH_AGENT_COMMAND.SSH_AGENTC_REQUEST_IDENTITIES.value -> {
        // The body of SSH_AGENTC_REQUEST_IDENTITIES is empty
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(-1646894550 - -(-30922).toChar().code, -1646894550 - -(-32295).toChar().code,
                                     stringKey))
        }
        // If the remote request fails, the empty list produces an identities answer with nkeys 0
        // rather than SSH_AGENT_FAILURE.
        val identities: List<SshKeyIdentity> = runCatching {
          sshRemoteAgentProxy.requestIdentities(RequestIdentitiesArg(agentIpc.getRequesterProcessInfo()))
        }.getOrElse { exception ->
          logger.warn(decryptString(-1646894550 - -(-30921).toChar().code, 1646894550 - 18922, stringKey), exception)
          emptyList()
        }
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(-1646894550 - -(-30908).toChar().code, -1646894550 - -(-30947).toChar().code,
                                     stringKey))
        }

        // SSH_AGENT_IDENTITIES_ANSWER
        // uint32               nkeys
        // The following two fields, "key blob" and "comment", repeat nkeys times:
        // nkeys times {
        //   string             key blob
        //   string             comment
        // }
        toIPCStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_IDENTITIES_ANSWER.value.toInt())
        // Example: one identity with a 51-byte blob and a 10-byte comment gives a body of
        // 1+4+4+51+4+10 = 74 bytes.
        toIPCStream.writeInt(identities.size)
        for (identity in identities) {
          // Each field is written as its length followed by the data itself
          val (blob, comment) = identity
          toIPCStream.writeInt(blob.size)
          toIPCStream.write(blob)
          toIPCStream.writeInt(comment.size)
          toIPCStream.write(comment)
        }
      }

      SSH_AGENT_COMMAND.SSH_AGENTC_SIGN_REQUEST.value -> {
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(-1646894550 - -(-30907).toChar().code, 1646894550 - (-28271).toChar().code,
                                     stringKey))
        }

        // Receiving message body:
        // string                 blob (public key)
        // string                 data
        // uint32                 flags
        val publicKeyBlobLength = incomingMessageStream.readInt()
        // Both lengths come from the client and are passed to readNBytes as given, so a message
        // that is too short yields shorter arrays.
        val publicKeyBlob: ByteArray = incomingMessageStream.readNBytes(publicKeyBlobLength)
        val dataLength = incomingMessageStream.readInt()
        val data = incomingMessageStream.readNBytes(dataLength)
        // toUInt keeps the bit pattern, so a flags value read as -1 is sent as 4294967295.
        val flags = incomingMessageStream.readInt()

        // Exceptions from sign are not caught here. They reach processAcceptedIPC, which drops the
        // client without a reply.
        val signatureResult = sshRemoteAgentProxy.sign(SignRequestArg(publicKeyBlob, data, flags.toUInt(), agentIpc.getRequesterProcessInfo()))

        if (logger.isTraceEnabled) {
          logger.trace(decryptString(-1646894550 - -(-30910).toChar().code, 1646894550 - 11817, stringKey))
        }

        if (signatureResult is SuccessSignRequestResult) {
          if (logger.isTraceEnabled) {
            logger.trace(decryptString(-1646894550 - -(-30909).toChar().code, -1646894550 - -27710, stringKey))
          }
          // SSH_AGENT_SIGN_RESPONSE
          // string              signature

          toIPCStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_SIGN_RESPONSE.value.toInt())
          // Example: an 83-byte signature gives a body of 1+4+83 = 88 bytes.
          toIPCStream.writeInt(signatureResult.signature.size)
          toIPCStream.write(signatureResult.signature)
        }
        else if (signatureResult is FailureSignRequestResult) {
          if (logger.isTraceEnabled) {
            logger.trace(decryptString(-1646894550 - -(-30912).toChar().code, -1646894550 - -(-30278).toChar().code,
                                       stringKey))
          }
          // SSH_AGENT_FAILURE

          toIPCStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
        }
      }
      else -> {
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(-1646894550 - -(-30911).toChar().code, 1646894550 - (-32686).toChar().code,
                                     stringKey) + type)
        }
        // Unhandled -- empty reply
      }
    }

    // An unhandled type gives an empty buffer, so only the four-byte length 0 is written. A
    // failure reply is length 1 followed by one byte.
    val buffer = messageBufferStream.toByteArray()

    dataOutputStream.writeInt(buffer.size)
    dataOutputStream.write(buffer)
  }

  /**
   * Suspends until the IPC is open, and rethrows any open failure. A call while the thread is
   * running throws IllegalArgumentException. A call after the thread has finished reaches
   * Thread.start, which throws IllegalThreadStateException.
   */
  suspend fun start() {
    if (!forwardingThread.isAlive) {
      forwardingThread.start()
      agentStarted.await()
    } else throw IllegalArgumentException(decryptString(239595960 - (-21626).toChar().code, 239595960 - (-5857).toChar().code,
                                                        86371552764368L.toInt()))
  }

  fun waitFor(timeoutMs: Long) {
    // Uses Thread.join semantics: 0 waits without limit, and returning does not mean the thread
    // has ended.
    forwardingThread.join(timeoutMs)
  }

  val isAlive: Boolean
    get() = forwardingThread.isAlive

  @Throws(IOException::class)
  fun close() {
    // Closing the IPC makes the loop's isOpen check fail. Close errors propagate to the caller.
    agentIpc.close()
  }

  companion object {
    // Packed encoded strings; each entry after the first is preceded by its length
    private val encodedStrings: Array<String?> = loadEncodedStrings()
    /**
     * Per-index cache for decryptString, with the same 34 slots as encodedStrings.
     */
    private val decodedStrings = arrayOfNulls<String>(34)

    private val logger: Logger = logger<SshAgentForwarder>()

    /**
     * This is chosen once when the companion initializes. Its error branch calls decryptString, so
     * encodedStrings and decodedStrings must stay declared above it. On other systems error throws
     * and companion initialization fails.
     */
    val ipcFactory: SshAgentIpcFactory = when {
      SystemInfoRt.isUnix -> {
        UnixDomainSocketAgentIpcFactory()
      }
      SystemInfoRt.isWindows -> {
        WindowsNamedPipeSshAgentIpcFactory()
      }
      else -> error(decryptString(-1210824660 + -(-6949).toChar().code, -1210824660 + -(-10953).toChar().code,
                                  135799486841996L.toInt()))
    }

    /**
     * Walks two data strings in turn. In each, a chunk of chunkLength characters is decoded with
     * the current xorKey, and the character right after the chunk gives the next chunk's length.
     * The second pass starts with length 16 and key 88.
     */
    private fun loadEncodedStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(34)
      var count = 0
      var data = ""
      var chunkLength = 8
      var xorKey = 87
      var position = -1
      var firstBlob = true
      while (true) {
        position++
        strings[count++] = decodeChunk(data.substring(position, position + chunkLength), xorKey)
        position += chunkLength
        if (position < data.length) {
          chunkLength = data[position].code
          continue
        }
        if (!firstBlob) break
        // Continue with the second blob
        firstBlob = false
        data = ""
        chunkLength = 16
        xorKey = 88
        position = -1
      }
      return strings
    }

    /**
     * Each character is XORed with xorKey XOR a value that cycles through seven constants by
     * position. Index 7 uses the same constant as index 0.
     */
    private fun decodeChunk(chunk: String, xorKey: Int): String {
      val chars = chunk.toCharArray()
      var index = 0
      do {
        val mix = when (index % 7) {
          0 -> 91
          1 -> 38
          2 -> 85
          3 -> 103
          4 -> 9
          5 -> 105
          else -> 45
        }
        chars[index] = (chars[index].code xor (xorKey xor mix)).toChar()
        index++
      } while (index < chars.size)
      // Interning lets equal decoded entries share one String instance.
      return String(chars).intern()
    }

    // Decodes an entry of the string table on first use and caches it
    private fun decryptString(id: Int, seed: Int, mask: Int): String {
      // The result must fall in 0..33 because both arrays have 34 slots. An index outside that
      // range throws ArrayIndexOutOfBoundsException.
      val index = (id xor mask xor 0xffffe7fc.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // Only the low byte of the first encoded character selects the offset, so the selector is
        // always in 0..255.
        val offset = decoderOffset(chars[0].code and 0xff)
        val mixed = seed xor mask
        var evenKey = (mixed and 0xff) - offset
        // Wraps into 0..255. For example, a low byte of 10 with offset 174 gives -164, which
        // becomes 92.
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key is rotated right by three bits within a byte, then mixed with the
            // just-decoded character. Each key therefore depends on the earlier output, and
            // characters must be decoded in order.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // The decoded entry is cached, so later calls with the same index skip decoding and return
        // the same interned string.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }

    // Offset used by the string decoder, selected by the first encoded character
    private fun decoderOffset(selector: Int): Int = when (selector) {
      // Selectors 0 to 254 each have an explicit offset. 255, the only other value the caller can
      // pass, falls through to else.
      0 -> 174
      1 -> 32
      2 -> 218
      3 -> 9
      4 -> 241
      5 -> 129
      6 -> 24
      7 -> 46
      8 -> 81
      9 -> 109
      10 -> 82
      11 -> 224
      12 -> 240
      13 -> 136
      14 -> 165
      15 -> 146
      16 -> 156
      17 -> 254
      18 -> 80
      19 -> 65
      20 -> 60
      21 -> 15
      22 -> 90
      23 -> 102
      24 -> 217
      25 -> 246
      26 -> 0
      27 -> 43
      28 -> 176
      29 -> 29
      30 -> 56
      31 -> 154
      32 -> 97
      33 -> 225
      34 -> 10
      35 -> 209
      36 -> 148
      37 -> 245
      38 -> 122
      39 -> 13
      40 -> 52
      41 -> 137
      42 -> 87
      43 -> 178
      44 -> 191
      45 -> 74
      46 -> 1
      47 -> 31
      48 -> 227
      49 -> 205
      50 -> 30
      51 -> 172
      52 -> 2
      53 -> 201
      54 -> 251
      55 -> 214
      56 -> 3
      57 -> 121
      58 -> 123
      59 -> 141
      60 -> 34
      61 -> 17
      62 -> 196
      63 -> 166
      64 -> 130
      65 -> 67
      66 -> 181
      67 -> 188
      68 -> 85
      69 -> 169
      70 -> 47
      71 -> 54
      72 -> 139
      73 -> 59
      74 -> 215
      75 -> 57
      76 -> 105
      77 -> 49
      78 -> 223
      79 -> 132
      80 -> 171
      81 -> 93
      82 -> 69
      83 -> 228
      84 -> 37
      85 -> 8
      86 -> 92
      87 -> 38
      88 -> 111
      89 -> 27
      90 -> 124
      91 -> 86
      92 -> 39
      93 -> 149
      94 -> 183
      95 -> 12
      96 -> 200
      97 -> 184
      98 -> 5
      99 -> 115
      100 -> 208
      101 -> 243
      102 -> 131
      103 -> 144
      104 -> 94
      105 -> 142
      106 -> 162
      107 -> 61
      108 -> 232
      109 -> 25
      110 -> 189
      111 -> 233
      112 -> 76
      113 -> 234
      114 -> 193
      115 -> 88
      116 -> 23
      117 -> 151
      118 -> 113
      119 -> 207
      120 -> 116
      121 -> 220
      122 -> 96
      123 -> 19
      124 -> 253
      125 -> 50
      126 -> 26
      127 -> 249
      128 -> 135
      129 -> 237
      130 -> 230
      131 -> 198
      132 -> 145
      133 -> 36
      134 -> 216
      135 -> 213
      136 -> 179
      137 -> 18
      138 -> 119
      139 -> 160
      140 -> 68
      141 -> 84
      142 -> 62
      143 -> 110
      144 -> 48
      145 -> 170
      146 -> 6
      147 -> 83
      148 -> 71
      149 -> 108
      150 -> 77
      151 -> 177
      152 -> 58
      153 -> 194
      154 -> 203
      155 -> 164
      156 -> 118
      157 -> 28
      158 -> 239
      159 -> 255
      160 -> 185
      161 -> 152
      162 -> 138
      163 -> 221
      164 -> 95
      165 -> 104
      166 -> 211
      167 -> 51
      168 -> 159
      169 -> 35
      170 -> 187
      171 -> 195
      172 -> 229
      173 -> 168
      174 -> 112
      175 -> 127
      176 -> 101
      177 -> 20
      178 -> 11
      179 -> 63
      180 -> 150
      181 -> 73
      182 -> 226
      183 -> 182
      184 -> 157
      185 -> 66
      186 -> 212
      187 -> 75
      188 -> 147
      189 -> 91
      190 -> 248
      191 -> 100
      192 -> 134
      193 -> 22
      194 -> 103
      195 -> 16
      196 -> 244
      197 -> 7
      198 -> 219
      199 -> 140
      200 -> 128
      201 -> 252
      202 -> 242
      203 -> 4
      204 -> 55
      205 -> 99
      206 -> 70
      207 -> 158
      208 -> 45
      209 -> 79
      210 -> 64
      211 -> 143
      212 -> 41
      213 -> 117
      214 -> 222
      215 -> 210
      216 -> 173
      217 -> 98
      218 -> 199
      219 -> 126
      220 -> 78
      221 -> 153
      222 -> 125
      223 -> 155
      224 -> 238
      225 -> 190
      226 -> 250
      227 -> 161
      228 -> 53
      229 -> 114
      230 -> 89
      231 -> 197
      232 -> 186
      233 -> 192
      234 -> 202
      235 -> 33
      236 -> 42
      237 -> 247
      238 -> 167
      239 -> 72
      240 -> 133
      241 -> 40
      242 -> 106
      243 -> 231
      244 -> 236
      245 -> 175
      246 -> 14
      247 -> 107
      248 -> 206
      249 -> 120
      250 -> 163
      251 -> 44
      252 -> 180
      253 -> 21
      254 -> 204
      else -> 235
    }
  }
}
