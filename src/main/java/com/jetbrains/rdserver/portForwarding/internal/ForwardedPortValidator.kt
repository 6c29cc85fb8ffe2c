/*
 * Checks whether a requested forwarded port can be added next to the ports already forwarded. A
 * result of null means the port is accepted; otherwise a PortForwardingResult describes the
 * problem. validatePort chooses a checker by the configuration kind, and every checker tests the
 * valid range first. The direct and reverse checkers then look for a port that is already
 * forwarded and for a direct/reverse pair that loops back on itself. Error and log texts come from
 * decryptString, which shares a lazily built table and a cache of eight slots.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult.CyclicForwardingError
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult.PortAlreadyForwarded
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult.PortOutOfValidRange
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientDirectForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration

/**
 * Stateless apart from the string tables, so callers supply the full current port list on every
 * call.
 */
internal object ForwardedPortValidator {
  // Per-position masks used when unpacking the packed string blobs
  private val BLOB_MASKS = intArrayOf(63, 18, 102, 117, 103, 24, 38)

  // Maps the first char of an encrypted entry to the key offset used to decrypt it
  private val KEY_OFFSETS = intArrayOf(
    198, 59, 106, 122, 213, 178, 206, 135, 241, 58,
    14, 187, 1, 56, 181, 211, 96, 5, 253, 92,
    133, 45, 191, 143, 47, 152, 223, 167, 153, 240,
    42, 245, 81, 185, 74, 43, 41, 171, 145, 104,
    4, 220, 69, 147, 46, 207, 131, 66, 169, 205,
    49, 162, 229, 231, 83, 6, 139, 199, 144, 109,
    118, 18, 238, 98, 222, 77, 114, 17, 175, 174,
    63, 121, 173, 134, 10, 184, 249, 68, 61, 123,
    233, 0, 160, 254, 217, 146, 192, 90, 30, 35,
    124, 236, 193, 239, 159, 188, 105, 150, 252, 226,
    94, 138, 166, 234, 186, 73, 39, 179, 119, 9,
    64, 86, 29, 251, 107, 180, 161, 158, 44, 142,
    248, 129, 72, 51, 100, 209, 182, 242, 50, 113,
    227, 246, 23, 37, 91, 243, 172, 197, 210, 79,
    38, 235, 196, 165, 255, 200, 157, 88, 3, 33,
    11, 12, 87, 25, 19, 148, 140, 110, 218, 84,
    212, 216, 111, 154, 247, 26, 127, 31, 250, 102,
    65, 93, 194, 95, 76, 156, 176, 215, 28, 132,
    170, 112, 24, 53, 128, 62, 36, 208, 151, 70,
    16, 67, 117, 71, 115, 125, 190, 214, 130, 101,
    7, 97, 78, 141, 183, 8, 230, 136, 34, 116,
    32, 225, 201, 219, 89, 54, 163, 155, 103, 48,
    224, 168, 232, 75, 195, 85, 244, 120, 27, 80,
    203, 177, 189, 221, 126, 20, 137, 2, 99, 202,
    40, 55, 164, 52, 82, 108, 237, 13, 204, 15,
    21, 22, 149, 228, 60, 57
  )

  /**
   * Built on first access, so the unpacking cost is paid only when a message is actually needed.
   */
  private val encryptedStrings: Array<String?> by lazy { unpackStrings() }
  /**
   * Cache indexed by the same slot as encryptedStrings; a slot is filled once and reused
   * afterwards.
   */
  private val decryptedStrings = arrayOfNulls<String>(8)

  private val logger = Logger.getInstance(ForwardedPortValidator::class.java)

  /**
   * The when branches are tested in order, so a configuration that is both global and per-client
   * direct still goes through the direct checker once. Any kind that none of the predicates
   * recognize fails via error() with an IllegalStateException, instead of returning a result.
   */
  fun validatePort(ports: List<ForwardedPort>, port: ForwardedPort): PortForwardingResult? {
    // Only the low 32 bits of this Long are used, through toInt(), as the seed for decryptString.
    val key = 98326123368897L
    val configuration = port.configuration
    val result = when {
      configuration.isGlobalForwardedPort || configuration.isPerClientDirectForwardedPort -> validateDirectPort(ports, port)
      configuration.isPerClientReversedForwardedPort -> validateReversePort(ports, port)
      configuration.isExposedPort -> validateExposedPort(port)
      else -> error(decryptString(1437051480 + 7535, -1437051480 - 1157, key.toInt()) + configuration::class.simpleName)
    }
    // The lambda form of debug builds the message only when debug logging is enabled, which also
    // skips the string lookup otherwise.
    logger.debug { decryptString(1437051480 + 7534, -1437051480 - 11668, key.toInt()) + result }
    return result
  }

  /**
   * Shared by all three checkers as their first step, and public for callers that have only a
   * number.
   */
  fun validatePortInRange(portNumber: Int): PortForwardingResult? {
    if (portNumber !in PortForwardingConfiguration.validPortsRange) {
      return PortOutOfValidRange(portNumber, PortForwardingConfiguration.validPortsRange)
    }
    return null
  }

  private fun validateDirectPort(ports: List<ForwardedPort>, forwardedPort: ForwardedPort): PortForwardingResult? {
    val key = 134121776752936L
    val configuration = forwardedPort.configuration
    // Guards against misrouting: a configuration of the wrong kind throws IllegalArgumentException
    // with the class name attached.
    require(configuration.isGlobalForwardedPort || configuration.isPerClientDirectForwardedPort) {
      decryptString(-1461954780 - 6140, -1461954780 - 5326, key.toInt()) + configuration::class.java.simpleName
    }

    val portNumber = forwardedPort.targetPortNumber

    // A number out of range returns at once, so the list filters below never see it.
    validatePortInRange(portNumber)?.let { return it }

    // Any backend-side port already using this number makes the request a duplicate.
    val backendForwardedPorts = with(ForwardedPortsFilter) { ports.filterBackendForwardedPorts(portNumber) }

    if (backendForwardedPorts.isNotEmpty()) {
      return PortAlreadyForwarded(portNumber)
    }

    // Runs only after the duplicate check has passed.
    if (isBackendCyclicForwarding(ports, portNumber)) {
      return CyclicForwardingError(portNumber)
    }
    return null
  }

  /**
   * Mirrors validateDirectPort, but checks the frontend side of the list because reversed ports
   * are matched there.
   */
  private fun validateReversePort(ports: List<ForwardedPort>, forwardedPort: ForwardedPort): PortForwardingResult? {
    val key = 134818417387422L
    val configuration = forwardedPort.configuration
    require(configuration.isPerClientReversedForwardedPort) {
      decryptString(-606031457, -606026657, key.toInt()) + configuration::class.java.simpleName
    }

    val portNumber = forwardedPort.targetPortNumber

    validatePortInRange(portNumber)?.let {
      return it
    }

    val frontendForwardedPorts = with(ForwardedPortsFilter) { ports.filterFrontendForwardedPorts(portNumber) }

    if (frontendForwardedPorts.isNotEmpty()) {
      return PortAlreadyForwarded(portNumber)
    }

    if (isFrontendCyclicForwarding(ports, portNumber)) {
      return CyclicForwardingError(portNumber)
    }
    return null
  }

  /**
   * Exposed ports have no counterpart in the list, so only the range is checked and duplicates are
   * allowed here.
   */
  private fun validateExposedPort(forwardedPort: ForwardedPort): PortForwardingResult? {
    val key = 80409799409113L
    val configuration = forwardedPort.configuration
    require(configuration.isExposedPort) {
      decryptString(-578280840 - 30365, -578280840 - 23365, key.toInt()) + configuration::class.simpleName
    }

    val portNumber = forwardedPort.targetPortNumber

    return validatePortInRange(portNumber)
  }

  private fun isCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    return isBackendCyclicForwarding(ports, portNumber) || isFrontendCyclicForwarding(ports, portNumber)
  }

  /**
   * Pairs direct ports targeting portNumber with reversed ports whose counterpart is portNumber.
   * The early returns avoid the nested loop when either side is empty. The loop is quadratic in
   * the two filtered lists and stops at the first cyclic pair.
   */
  private fun isBackendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    val directForwardedPorts = with(ForwardedPortsFilter) { ports.filterForwardedPortsByTargetPortNumber(PortDirectionType.DIRECT, portNumber) }
    if (directForwardedPorts.isEmpty()) return false
    val reverseForwardedPorts = with(ForwardedPortsFilter) { ports.filterForwardedPortsByCounterpartPortNumber(PortDirectionType.REVERSED, portNumber) }
    if (reverseForwardedPorts.isEmpty()) return false

    directForwardedPorts.forEach { directPort ->
      reverseForwardedPorts.forEach { reversePort ->
        if (isPortsCauseCyclicForwarding(directPort, reversePort)) return true
      }
    }
    return false
  }

  /**
   * Same as the backend check with the roles swapped: direct ports are filtered by counterpart and
   * reversed ports by target.
   */
  private fun isFrontendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    val directForwardedPorts = with(ForwardedPortsFilter) { ports.filterForwardedPortsByCounterpartPortNumber(PortDirectionType.DIRECT, portNumber) }
    if (directForwardedPorts.isEmpty()) return false
    val reverseForwardedPorts = with(ForwardedPortsFilter) { ports.filterForwardedPortsByTargetPortNumber(PortDirectionType.REVERSED, portNumber) }
    if (reverseForwardedPorts.isEmpty()) return false

    directForwardedPorts.forEach { directPort ->
      reverseForwardedPorts.forEach { reversePort ->
        if (isPortsCauseCyclicForwarding(directPort, reversePort)) return true
      }
    }
    return false
  }

  /**
   * A pair loops when each port's target is the other's counterpart. For example, a direct port
   * with target 8080 and counterpart 3000 matched with a reversed port with target 3000 and
   * counterpart 8080 forms a cycle.
   */
  private fun isPortsCauseCyclicForwarding(directPort: ForwardedPort, reversePort: ForwardedPort): Boolean =
    directPort.targetPortNumber == reversePort.counterpartPortNumber && directPort.counterpartPortNumber == reversePort.targetPortNumber

  // Splits the two packed blobs into length-prefixed entries and unmasks each of them
  private fun unpackStrings(): Array<String?> {
    val strings = arrayOfNulls<String>(8)
    var count = 0
    // Each pair holds a blob and the length of its first entry; later entries are prefixed by
    // their own length character.
    val blobs = arrayOf("" to '\u0005', "" to 'C')
    val blobKeys = intArrayOf(96, 27)
    for (blobIndex in blobs.indices) {
      val (blob, firstLength) = blobs[blobIndex]
      var length = firstLength.code
      var offset = 0
      while (true) {
        // Fails with StringIndexOutOfBoundsException when a length prefix runs past the end of the
        // blob.
        val chars = blob.substring(offset, offset + length).toCharArray()
        for (j in chars.indices) {
          // The mask index j restarts at each entry, so position 7 of an entry reuses
          // BLOB_MASKS[0].
          chars[j] = (chars[j].code xor (blobKeys[blobIndex] xor BLOB_MASKS[j % 7])).toChar()
        }
        strings[count++] = String(chars).intern()
        offset += length
        if (offset >= blob.length) break
        // Reads the next length prefix and steps past it before slicing the next entry.
        length = blob[offset].code
        offset++
      }
    }
    return strings
  }

  // Decrypts and caches the entry selected by index and seed
  private fun decryptString(index: Int, key: Int, seed: Int): String {
    // Only the low 16 bits are kept, but callers must pick index and seed so the slot falls in
    // 0..7; otherwise the array access throws.
    val slot = (index xor seed xor 0x1604) and 0xffff
    if (decryptedStrings[slot] == null) {
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The first character's low byte selects an offset that is subtracted from both starting
      // keys.
      val keyOffset = KEY_OFFSETS[chars[0].code and 0xff]
      val mixedKey = key xor seed
      // Wraps into 0..255; for example, a low byte of 10 minus an offset of 30 gives -20, then
      // 236.
      var evenKey = (mixedKey and 0xff) - keyOffset
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixedKey and 0xffff) ushr 8) - keyOffset
      if (oddKey < 0) {
        oddKey += 256
      }
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // The keys rotate right by 3 within 8 bits and are then mixed with the just-decoded
          // character, so each output depends on all earlier characters at the same parity. Even
          // and odd positions use separate running keys.
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      // Interned and cached, so later calls for the same slot skip the loop.
      decryptedStrings[slot] = String(chars).intern()
    }
    return decryptedStrings[slot]!!
  }
}
