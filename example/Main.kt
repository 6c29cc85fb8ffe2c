// The start: does the host's part (the application, one remote client's app session with its protocol, one project
// session), answers for the client where the backend asks it, and sets the plug-in's joined services going.
package example

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

fun main() {
  val application = ApplicationManager.getApplication()
  val lifetime = LifetimeDefinition()
  val protocol = Protocol("client", lifetime)
  val appSession = RemoteAppSessionImpl(ClientId("client-1"), ClientType.CONTROLLER, protocol)
  val projectSession = RemoteProjectSessionImpl(appSession, Project("example"))
  runBlocking(Dispatchers.EDT) {
    step("port forwarding") { forwardPorts(application, protocol) }
    step("project view") { showProjectView(projectSession) }
    step("connection side") { connectClient(appSession, projectSession, lifetime) }
    step("diagnostics, account info, console filters, browser router") { filterRouteAndDiagnose(projectSession, lifetime) }
    step("editors, highlighting, completion, actions") { showEditors(appSession, projectSession, lifetime) }
    step("tool windows") { toolWindows(projectSession) }
    step("intentions and popups") { showIntentionsAndPopups(application, appSession, projectSession) }
    luxWindowsAndSettings(appSession, projectSession, lifetime)
  }
  projectSession.dispose()
  appSession.dispose()
  lifetime.terminate()
  application.dispose()
  exitProcess(0)
}

/** Runs one job; a job that reaches a hidden string stops there with the decoder's exception, which is shown. */
internal inline fun step(name: String, job: () -> Unit) {
  try {
    job()
  }
  catch (t: Throwable) {
    println("$name: stopped: $t")
  }
}
