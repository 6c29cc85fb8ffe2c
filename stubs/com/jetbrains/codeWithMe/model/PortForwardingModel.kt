// Stand-in for the protocol's generated port-forwarding model: the backend asks the client to confirm a reversed
// forwarding; the client side sets the handler that answers.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall

class PortForwardingModel {
  val askReverseForwardingConfirmation = RdCall<Int, Boolean>()
}

fun IProtocol.getPortForwardingModel(): PortForwardingModel = getOrCreateExtension(PortForwardingModel::class) { PortForwardingModel() }
