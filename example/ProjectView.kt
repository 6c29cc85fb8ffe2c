/*
 * Builds a project-view tree on the host from a temporary module directory, edits it, and waits
 * until the client's pane binding shows the result. It then fills a data context with the session
 * and the pane selection. Every action-data provider adds its snapshot to that context. The output
 * shows what they give for new files, copy, delete, the selected files and the module. The
 * temporary directory is deleted at the end.
 */
package example

import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.impl.UiDataContext
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.projectView.BackendProjectViewPaneBinding
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.tree.DefaultMutableTreeNode
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/** The host's project-view tree gets a module's directory and files, renames one and removes another; the client's
 *  pane follows. Then gives the data of the directory and the renamed file, selected in the pane. */
internal suspend fun showProjectView(session: ClientProjectSession) {
  val project = session.project
  val dir = Files.createTempDirectory("project-view")
  val appDir = Files.createDirectories(dir.resolve("app"))
  ModuleManager.getInstance(project).newModule("$appDir/app.iml", VirtualFile(appDir))
  // Wraps any value in an anonymous project-view node inside a Swing tree node. The pane binding
  // is queried with these tree nodes.
  fun node(value: Any) = DefaultMutableTreeNode(object : ProjectViewNode<Any>(project, value) {})
  // Looks up the file-system item for a path, and !! throws if none is found.
  fun psiNode(path: Path) = node(PsiUtilCore.findFileSystemItem(project, VirtualFile(path))!!)

  val binding = session.service<BackendProjectViewPaneBinding>()
  val tree = ProjectView.getInstance(project).treeModel
  val root = node(project)
  tree.setRoot(root)
  val appNode = psiNode(appDir)
  val mainNode = psiNode(Files.writeString(appDir.resolve("Main.kt"), "fun main() {}\n"))
  val utilNode = psiNode(Files.writeString(appDir.resolve("Util.kt"), "\n"))
  tree.insertNodeInto(appNode, root, 0)
  tree.insertNodeInto(mainNode, appNode, 0)
  tree.insertNodeInto(utilNode, appNode, 1)
  // Rename: the file moves on disk to App.kt, and the existing tree node takes the new item's user
  // object, so the node itself stays in the tree.
  mainNode.userObject = psiNode(Files.move(appDir.resolve("Main.kt"), appDir.resolve("App.kt"))).userObject
  tree.nodeChanged(mainNode)
  // Afterwards appNode holds only mainNode, which the wait below checks for.
  tree.removeNodeFromParent(utilNode)
  // Polls every 10 ms until the binding lists mainNode as the app node's only child. After 5000 ms
  // withTimeout throws.
  withTimeout(5000) { while (binding.childrenOf(appNode) != listOf(mainNode)) delay(10) }
  println("client's pane: ${binding.childrenOf(root)}, under app: ${binding.childrenOf(appNode)}")
  val nodes = listOf(appNode, mainNode)

  val context = UiDataContext()
  context[BackendDataKeys.PROJECT_SESSION] = session
  // Nodes the binding has no id for are left out of the selection.
  context[BackendDataKeys.PROJECT_VIEW_SELECTION] = BackendProjectViewSelection(nodes.mapNotNull { binding.idOf(it) })
  // Each provider reads from and writes to the same context.
  BackendActionDataProvider.EP_NAME.extensionList.forEach { it.dataSnapshot(context, context) }
  println("new files go to: ${context.getData(LangDataKeys.IDE_VIEW)?.directories?.toList()}")
  println("copy: ${context.getData(PlatformDataKeys.COPY_PROVIDER) != null}, delete: ${context.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER)?.javaClass?.simpleName}")
  println("files: ${context.getData(PlatformDataKeys.VIRTUAL_FILE_ARRAY)?.map { it.name }}, module: ${context.getData(PlatformCoreDataKeys.MODULE)}")
  dir.toFile().deleteRecursively()
}
