/*
 * Valid ports run from 1 through 65535; port 0 is excluded.
 */
package com.jetbrains.rdserver.portForwarding

object PortForwardingConfiguration {
  val validPortsRange: IntRange = 1..65535
}
