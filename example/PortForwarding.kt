/*
 * Exercises the global and per-client port forwarding managers. Any reverse-forwarding
 * confirmation on the client's model is refused. Ports are created, counted by manager and by
 * label, then removed one by one. Each request runs in step except the out-of-range global port
 * and the counts, so a throw from those ends the function.
 */
package example

import com.intellij.openapi.application.Application
import com.intellij.openapi.components.service
import com.jetbrains.codeWithMe.model.getPortForwardingModel
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.platform.codeWithMe.portForwarding.GlobalPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation

/** Forwards, lists and removes ports through the managers the host finds, the client declining reversed ports. */
internal suspend fun forwardPorts(application: Application, protocol: IProtocol) {
  // Every reverse-forwarding confirmation this client is asked for answers false.
  protocol.getPortForwardingModel().askReverseForwardingConfirmation.set { _, port -> println("client asked to confirm reversing $port: no"); false }
  val global = application.service<GlobalPortForwardingManager>()
  val perClient = application.service<PerClientPortForwardingManager>()
  // 70000 is above 65535, the highest TCP port.
  println("global port 70000: " + global.tryCreatePort(70000, PortPresentation("out of range")))
  // The label set lets getPorts("web") find this port below.
  step("global port 8080") { println(global.tryCreatePort(8080, PortPresentation("web"), setOf("web"))) }
  step("per-client port 3000 to client 3001") { println(perClient.forwardPort(3000, 3001, PortPresentation("app"))) }
  step("reversed client port 5432 to backend 15432") { println(perClient.reversePort(5432, 15432, PortPresentation("db"))) }
  println("ports: ${global.getPorts().size} global, ${perClient.getPorts().size} per client; labelled web: ${global.getPorts("web").size}")
  // Each removal runs in its own step, so one failure does not stop the rest.
  global.getPorts().forEach { step("remove port ${it.targetPortNumber}") { println("removed: " + global.removePort(it)) } }
}
