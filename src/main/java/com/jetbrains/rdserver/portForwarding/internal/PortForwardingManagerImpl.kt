/*
 * Keeps the host's list of forwarded ports and is the only code in this file that changes it.
 * Direct ports are validated and appended straight away. Reverse ports are also confirmed by the
 * controlling client over the protocol before being added. Removal marks a port invalid and drops
 * it, and the queries return copies or filtered lists. Every creation path needs the enabled flag
 * set, and log and error texts come from a cached decoder in the companion.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.getPortForwardingModel
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortAlreadyForwardedException
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpForwardingConfigurationImpl
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpReversedForwardingConfigurationImpl
import com.jetbrains.rdserver.unattendedHost.getControllerSessionOrNull

internal abstract class PortForwardingManagerImpl : LifetimedService(), PortForwardingManager {

  /**
   * Shared by all instances: the encoded text table, its lazily filled decode cache and the
   * logger.
   */
  companion object {
    /**
     * Filled once on first access: each decodeRun call appends its chunks to consecutive slots
     * starting at count.
     */
    private val encodedStrings: Array<String?> by lazy {
      val strings = arrayOfNulls<String>(36)
      var count = 0

      // Each run is a sequence of chunks; every chunk after the first is prefixed by its length
      fun decodeRun(source: String, firstChunkLength: Int, key: Int) {
        // Only the first chunk's length comes from the caller; each later length is the code of
        // the character just before that chunk.
        var chunkLength = firstChunkLength
        var offset = 0
        while (true) {
          val chars = source.substring(offset, offset + chunkLength).toCharArray()
          for (i in chars.indices) {
            // The mask cycles with the position modulo 7 and is XORed with the run key, so equal
            // characters at different positions decode differently.
            val mask = when (i % 7) {
              0 -> 1
              1 -> 79
              2 -> 6
              3 -> 93
              4 -> 93
              5 -> 42
              else -> 54
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
          }
          // count is shared across runs, so a second run continues where the first stopped; more
          // than 36 chunks in total would overflow the array.
          strings[count++] = String(chars).intern()
          offset += chunkLength
          // The loop stops only when offset reaches the end exactly or passes it; a length prefix
          // that points past the end makes substring throw.
          if (offset >= source.length) break
          // The length prefix is one character and is skipped by the following increment, so it
          // never becomes part of a string.
          chunkLength = source[offset].code
          offset++
        }
      }

      decodeRun("", 6, 98)
      decodeRun("", 47, 58)
      strings
    }
    /**
     * Parallel to encodedStrings; a slot stays null until decodeString first asks for that index.
     */
    private val decodedStrings: Array<String?> = arrayOfNulls(36)

    private val logger = Logger.getInstance(PortForwardingManagerImpl::class.java)

    /**
     * Decodes (and caches) one of the encoded message texts.
     */
    private fun decodeString(indexCode: Int, keyCode: Int, seed: Int): String {
      // The slot index is recovered by XORing the caller's code with the per-method seed and a
      // constant, then keeping 16 bits; the result must fall in 0..35 or the array access throws.
      val index = (indexCode xor seed xor 0x1c4e) and 0xffff
      // Decoding runs only on the first request for an index; later calls return the cached
      // interned string.
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The low byte of the first stored character selects a shift from a fixed table, and any
        // value the table does not list falls to the else branch.
        val shift = when (chars[0].code and 0xff) {
          0 -> 95; 1 -> 88; 2 -> 186; 3 -> 90; 4 -> 142; 5 -> 120; 6 -> 40; 7 -> 125; 8 -> 64; 9 -> 53
          10 -> 100; 11 -> 152; 12 -> 129; 13 -> 197; 14 -> 203; 15 -> 25; 16 -> 57; 17 -> 205; 18 -> 216; 19 -> 255
          20 -> 236; 21 -> 173; 22 -> 167; 23 -> 69; 24 -> 135; 25 -> 188; 26 -> 86; 27 -> 82; 28 -> 34; 29 -> 65
          30 -> 238; 31 -> 160; 32 -> 204; 33 -> 250; 34 -> 55; 35 -> 21; 36 -> 99; 37 -> 174; 38 -> 35; 39 -> 252
          40 -> 244; 41 -> 149; 42 -> 5; 43 -> 179; 44 -> 219; 45 -> 70; 46 -> 143; 47 -> 202; 48 -> 114; 49 -> 172
          50 -> 44; 51 -> 137; 52 -> 168; 53 -> 226; 54 -> 158; 55 -> 145; 56 -> 23; 57 -> 164; 58 -> 212; 59 -> 46
          60 -> 61; 61 -> 163; 62 -> 200; 63 -> 27; 64 -> 71; 65 -> 229; 66 -> 154; 67 -> 220; 68 -> 180; 69 -> 182
          70 -> 185; 71 -> 94; 72 -> 101; 73 -> 187; 74 -> 176; 75 -> 213; 76 -> 84; 77 -> 184; 78 -> 151; 79 -> 47
          80 -> 68; 81 -> 52; 82 -> 193; 83 -> 231; 84 -> 235; 85 -> 13; 86 -> 221; 87 -> 63; 88 -> 16; 89 -> 150
          90 -> 29; 91 -> 72; 92 -> 8; 93 -> 183; 94 -> 253; 95 -> 42; 96 -> 17; 97 -> 237; 98 -> 112; 99 -> 98
          100 -> 175; 101 -> 194; 102 -> 243; 103 -> 117; 104 -> 225; 105 -> 132; 106 -> 198; 107 -> 245; 108 -> 116; 109 -> 77
          110 -> 196; 111 -> 171; 112 -> 67; 113 -> 240; 114 -> 12; 115 -> 249; 116 -> 190; 117 -> 1; 118 -> 74; 119 -> 133
          120 -> 127; 121 -> 162; 122 -> 115; 123 -> 139; 124 -> 106; 125 -> 3; 126 -> 169; 127 -> 207; 128 -> 181; 129 -> 45
          130 -> 140; 131 -> 208; 132 -> 18; 133 -> 22; 134 -> 131; 135 -> 109; 136 -> 246; 137 -> 230; 138 -> 104; 139 -> 232
          140 -> 170; 141 -> 26; 142 -> 206; 143 -> 123; 144 -> 80; 145 -> 102; 146 -> 211; 147 -> 78; 148 -> 2; 149 -> 19
          150 -> 233; 151 -> 210; 152 -> 38; 153 -> 66; 154 -> 73; 155 -> 242; 156 -> 224; 157 -> 178; 158 -> 195; 159 -> 248
          160 -> 60; 161 -> 32; 162 -> 58; 163 -> 146; 164 -> 201; 165 -> 87; 166 -> 85; 167 -> 130; 168 -> 20; 169 -> 11
          170 -> 128; 171 -> 234; 172 -> 4; 173 -> 92; 174 -> 31; 175 -> 9; 176 -> 39; 177 -> 41; 178 -> 121; 179 -> 239
          180 -> 113; 181 -> 108; 182 -> 241; 183 -> 199; 184 -> 165; 185 -> 96; 186 -> 189; 187 -> 48; 188 -> 191; 189 -> 103
          190 -> 54; 191 -> 50; 192 -> 155; 193 -> 222; 194 -> 118; 195 -> 14; 196 -> 161; 197 -> 147; 198 -> 36; 199 -> 251
          200 -> 62; 201 -> 141; 202 -> 227; 203 -> 111; 204 -> 59; 205 -> 56; 206 -> 215; 207 -> 24; 208 -> 6; 209 -> 134
          210 -> 254; 211 -> 218; 212 -> 159; 213 -> 97; 214 -> 30; 215 -> 177; 216 -> 138; 217 -> 105; 218 -> 49; 219 -> 166
          220 -> 33; 221 -> 107; 222 -> 0; 223 -> 209; 224 -> 91; 225 -> 223; 226 -> 75; 227 -> 10; 228 -> 76; 229 -> 214
          230 -> 110; 231 -> 136; 232 -> 7; 233 -> 156; 234 -> 81; 235 -> 124; 236 -> 153; 237 -> 37; 238 -> 148; 239 -> 83
          240 -> 122; 241 -> 79; 242 -> 43; 243 -> 89; 244 -> 93; 245 -> 126; 246 -> 15; 247 -> 247; 248 -> 217; 249 -> 51
          250 -> 144; 251 -> 28; 252 -> 119; 253 -> 192; 254 -> 157
          else -> 228
        }
        // The low byte of the combined key drives even positions and the next byte drives odd
        // positions, each reduced by the shift.
        val keyBits = keyCode xor seed
        var evenKey = (keyBits and 0xff) - shift
        // Wraps a negative difference back into 0..255 so the key stays one byte.
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((keyBits and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Each key is rotated right by 3 within a byte and mixed with the character just decoded,
        // so characters must be processed in order, with each parity forming its own chain.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // chars[i] already holds the decoded character here, so the next even key depends on
            // plain text rather than on the stored value.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }

  /**
   * Backs isPortForwardingEnabled; both creation methods reject calls while it is false.
   */
  val portForwardingEnabled = Property(false)

  /**
   * Private so that only the create and remove methods change it; outside code sees it through the
   * read-only forwardedPorts view.
   */
  private val mutableForwardedPortsList = ViewableList<ForwardedPortImpl>()
  internal val forwardedPorts: IViewableList<ForwardedPortImpl>
    get() = mutableForwardedPortsList

  /**
   * Checks the thread and the flag, builds the port, lets the validator reject it as an Error
   * result rather than an exception, logs, then appends and returns Success.
   */
  protected fun createDirectPort(
    portNumber: Int,
    configuration: PortConfiguration,
    presentation: PortPresentation,
    labels: Set<String> = emptySet(),
  ): PortForwardingResult {
    // The long literal is truncated to Int, and every decodeString call in this method must use
    // this same seed.
    val seed = 117961167889217L.toInt()
    ThreadingAssertions.assertEventDispatchThread()
    assertPortForwardingEnabled()
    val port = ForwardedPortImpl.create(portNumber, labels, configuration, presentation)
    // A non-null validation result is returned unchanged and the port is never added.
    ForwardedPortValidator.validatePort(forwardedPorts.toList(), port)?.let { return it }
    val configurationName = port.configuration.javaClass.simpleName
    // getMoniker throws for configurations that are neither URL exposures nor TCP forwarding; this
    // happens before the append, so such a port is never listed.
    val moniker = getMoniker(configuration)
    logger.info(decodeString(-108919170 - -30858, 108919170 + 1126, seed) + portNumber +
                decodeString(-108919170 - -30857, 108919170 - 13947, seed) + configurationName +
                decodeString(-108919170 - -30856, 108919170 - 14695, seed) + moniker +
                decodeString(-108919170 - -30855, -108919170 - -26842, seed) + labels)
    // Appending to the ViewableList notifies any subscribers of the list.
    mutableForwardedPortsList += port
    logger.info(decodeString(-108919170 - -30854, -108919170 - -9475, seed) + portNumber)
    return PortForwardingResult.Success(port)
  }

  @Deprecated(message = "Please use tryCreatePort() method instead.")
  protected fun createPort(portNumber: Int,
                           labels: Set<String>,
                           configuration: PortConfiguration,
                           presentation: PortPresentation
  ): ForwardedPort {
    // Wraps createDirectPort and turns its result into either the port or a thrown exception.
    val backendPortResult = createDirectPort(portNumber, configuration, presentation, labels)
    if (backendPortResult is PortForwardingResult.Success) {
      return backendPortResult.port
    }
    // Every result that is not Success is treated as an Error; any other result type would fail
    // this cast.
    backendPortResult as PortForwardingResult.Error
    if (backendPortResult is PortForwardingResult.PortAlreadyForwarded) {
      // The conflicting port is looked up among frontend ports for per-client reversed
      // configurations and among backend ports otherwise; single() throws unless exactly one port
      // matches.
      val alreadyForwardedPorts = if (configuration.isPerClientReversedForwardedPort) {
        with(ForwardedPortsFilter) { forwardedPorts.filterFrontendForwardedPorts(portNumber) }
      } else {
        with(ForwardedPortsFilter) { forwardedPorts.filterBackendForwardedPorts(portNumber) }
      }
      throw PortAlreadyForwardedException(backendPortResult.message, alreadyForwardedPorts.single())
    }
    else {
      // Any other error becomes an IllegalStateException carrying the result's message.
      error(backendPortResult.message)
    }
  }

  /**
   * Same steps as createDirectPort, plus a confirmation round trip to the client; it returns
   * DeclinedByUsers when the user refuses.
   */
  protected suspend fun createReversePort(
    portNumber: Int,
    configuration: PortConfiguration,
    presentation: PortPresentation,
    labels: Set<String> = emptySet(),
  ): PortForwardingResult {
    val seed = 4051768216710L.toInt()
    ThreadingAssertions.assertEventDispatchThread()
    assertPortForwardingEnabled()
    val port = ForwardedPortImpl.create(portNumber, labels, configuration, presentation)
    ForwardedPortValidator.validatePort(forwardedPorts.toList(), port)?.let { return it }
    // Suspends while the client is asked, so the list can change before the call resumes.
    if (!isForwardingConfirmed(portNumber)) {
      return PortForwardingResult.DeclinedByUsers(portNumber)
    }
    // Validates again against the list as it is now, so a port added during the wait is still
    // caught as a conflict.
    ForwardedPortValidator.validatePort(forwardedPorts.toList(), port)?.let { return it }
    mutableForwardedPortsList += port
    logger.info(decodeString(1613995980 + (-3847).toChar().code, -1614127050 + (-20975).toChar().code, seed) + portNumber)
    return PortForwardingResult.Success(port)
  }

  override val isPortForwardingEnabled: Boolean
    get() = portForwardingEnabled.value

  @RequiresEdt
  override fun removePort(port: ForwardedPort): Boolean {
    // Seed shared by the decodeString calls in this method.
    val seed = 103993956389035L.toInt()
    val hostPortNumber = port.targetPortNumber
    logger.info(decodeString(-86768340 - -18376, -86768340 - -28588, seed) + hostPortNumber)
    // Removing a port that is not in the list is not an error; it only returns false.
    if (port !in forwardedPorts) {
      if (logger.isDebugEnabled) {
        logger.debug(decodeString(-86768340 - -18379, 86768340 - 4762, seed) + hostPortNumber +
                     decodeString(-86768340 - -18378, -86768340 - -20409, seed), null)
      }
      return false
    }
    (port as ForwardedPortImpl).valid = false
    return mutableForwardedPortsList.remove(port)
  }

  @RequiresEdt
  override fun getPorts(label: String): List<ForwardedPort> {
    // Collects into a new list, so the caller gets a snapshot that later adds and removals do not
    // change.
    return forwardedPorts.filterTo(mutableListOf(), { label in it.labels })
  }

  @RequiresEdt
  override fun getPorts(): List<ForwardedPort> {
    // A copy, not the live list.
    return forwardedPorts.toList()
  }

  @Deprecated("Please use getPorts() method instead or consider using methods from one of the dedicated interfaces: [GlobalPortForwardingManager] or [PerClientPortForwardingManager].")
  @RequiresEdt
  override fun getPorts(hostPortNumber: Int): List<ForwardedPort> {
    // Returns only DIRECT ports whose target number matches; ports in other directions on the same
    // number are left out.
    return with(ForwardedPortsFilter) { forwardedPorts.filterForwardedPortsByTargetPortNumber(PortDirectionType.DIRECT, hostPortNumber) }
  }

  private fun assertPortForwardingEnabled() {
    // require throws IllegalArgumentException, not IllegalStateException, when forwarding is
    // disabled.
    require(isPortForwardingEnabled) { decodeString(-846318990 - 10663, 846318990 - 13627, 79340084532368L.toInt()) }
  }

  /**
   * Gives the exposed URL for exposures and the forwarding type's text for TCP forwarding; any
   * other configuration throws.
   */
  private fun getMoniker(configuration: PortConfiguration): String {
    return when (configuration) {
      is PortConfiguration.UrlExposure -> configuration.exposedUrl
      is PortConfiguration.TcpForwarding -> configuration.type.toString()
      else -> error(decodeString(1448061360 - (-14305).toChar().code, -1448061360 + (-10486).toChar().code,
                                 5855488441801L.toInt()) + configuration.javaClass)
    }
  }

  /**
   * Validates the port's number and whether its configuration may be forwarded in the given mode.
   */
  private fun checkPort(port: ForwardedPort, isPerClient: Boolean) {
    // Seed shared by the decodeString calls in this method.
    val seed = 30585643415066L.toInt()
    // The target number is checked first, so an out-of-range port fails before its configuration
    // is looked at.
    PortForwardingConfiguration.validPortsRange.let { portRange ->
      val portNumber = port.targetPortNumber
      check(portNumber in portRange) {
        decodeString(1181333910 - (-28845).toChar().code, -1181333910 - -20317, seed) + port.targetPortNumber +
        decodeString(1181333910 - (-28854).toChar().code, 1181333910 - 25170, seed)
      }
    }
    val configuration = port.configuration
    // The first matching branch wins: global ports are checked only outside per-client mode, the
    // two per-client TCP configurations only inside it, and exposures pass without checks.
    when {
      configuration.isGlobalForwardedPort && !isPerClient -> { assertPortNotForwarded(port.targetPortNumber) }

      configuration is PerClientTcpForwardingConfigurationImpl && isPerClient -> {
        // The preferred number in the per-client attributes must also be in the valid range, as
        // well as the target number.
        assertPortNumber(configuration.attributes.preferredPortNumber)
        assertPortNotForwarded(port.targetPortNumber)
      }

      configuration is PerClientTcpReversedForwardingConfigurationImpl && isPerClient -> {
        assertPortNumber(configuration.attributes.preferredPortNumber)
        assertPortNotForwarded(port.targetPortNumber)
      }

      configuration.isExposedPort -> {}

      else -> {
        // Any configuration that matches no branch, including a global one checked in per-client
        // mode, ends here with an IllegalStateException naming its class.
        error(decodeString(1181333910 - (-28855).toChar().code, -1181333910 - -14921, seed) + configuration.javaClass.name)
      }
    }
  }

  private fun assertPortNumber(portNumber: Int) {
    // check throws IllegalStateException whose message ends with the rejected number.
    check(portNumber in PortForwardingConfiguration.validPortsRange) {
      decodeString(-275902350 - -20348, -275902350 - -9536, 65416370996154L.toInt()) + portNumber
    }
  }

  private fun assertPortNumberInRange(portNumber: Int) {
    val seed = 61980669990965L.toInt()
    // Same range test as assertPortNumber, but the message also includes the allowed range.
    check(portNumber in PortForwardingConfiguration.validPortsRange) {
      decodeString(-3014610 - (-17458).toChar().code, 3014610 + (-5907).toChar().code, seed) +
      PortForwardingConfiguration.validPortsRange +
      decodeString(-3014610 - (-17465).toChar().code, 3014610 + (-2121).toChar().code, seed) + portNumber
    }
  }

  /**
   * Checks if port is already forwarded.
   * **Please note**, that this does not perform port availability check on the system level.
   * This is **NOT** a guarantee port will be forwarded successfully.
   */
  private fun assertPortNotForwarded(portNumber: Int) {
    val seed = 102038358596530L.toInt()
    // Only backend-side ports count, and the first match is attached to the exception.
    val portForwards = with(ForwardedPortsFilter) { forwardedPorts.filterBackendForwardedPorts(portNumber) }
    if (portForwards.isNotEmpty()) {
      throw PortAlreadyForwardedException(decodeString(-1474406430 - 20481, -1474406430 - 18899, seed) + portNumber +
                                          decodeString(-1474406430 - 20480, -1474406430 - -2984, seed),
                                          portForwards.first())
    }
  }

  /**
   * Asks the connected controlling client to confirm a reverse forward and returns its answer.
   */
  private suspend fun isForwardingConfirmed(portNumber: Int): Boolean {
    val seed = 40772981633559L.toInt()
    // Without a controller session there is nobody to ask, so checkNotNull throws
    // IllegalStateException instead of returning false.
    val clientAppSession = checkNotNull(application.getControllerSessionOrNull()) {
      decodeString(857066730 + 24924, -857066730 - 17148, seed) + portNumber
    }
    val portForwardingModel = clientAppSession.protocol.getPortForwardingModel()
    // Suspends the caller until the client replies with a Boolean.
    val result = portForwardingModel.askReverseForwardingConfirmation.startSuspending(portNumber)
    logger.info(decodeString(857066730 + 24975, 857066730 + 32455, seed) + portNumber +
                decodeString(857066730 + 24974, 857066730 + 13755, seed) + result)
    return result
  }
}
