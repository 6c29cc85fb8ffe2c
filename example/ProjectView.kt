package example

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

/** Keeps the client's project view in step with a module's directory and file, then gives the data of both selected. */
internal suspend fun showProjectView(session: ClientProjectSession) {
  val project = session.project
  val dir = Files.createTempDirectory("project-view")
  val appDir = Files.createDirectories(dir.resolve("app"))
  val app = VirtualFile(appDir)
  val main = VirtualFile(Files.writeString(appDir.resolve("Main.kt"), "fun main() {}\n"))
  ModuleManager.getInstance(project).newModule("${app.path}/app.iml", app)
  fun node(value: Any) = object : ProjectViewNode<Any>(project, value) {}
  val root = node(project)
  val nodes = listOf(app, main).map { node(PsiUtilCore.findFileSystemItem(project, it)!!) }

  val binding = session.service<BackendProjectViewPaneBinding>()
  binding.startSyncingSuspending(root)
  binding.treeNodesInsertedBackground(root, false, nodes.mapIndexed { i, n -> BackendProjectViewPaneBinding.ChildInfo(i, n, i == 1) })
  println("client's pane: ${binding.childrenOf(root)}")

  val context = UiDataContext()
  context[BackendDataKeys.PROJECT_SESSION] = session
  context[BackendDataKeys.PROJECT_VIEW_SELECTION] = BackendProjectViewSelection(nodes.mapNotNull { binding.idOf(it) })
  BackendActionDataProvider.EP_NAME.extensionList.forEach { it.dataSnapshot(context, context) }
  println("new files go to: ${context.getData(LangDataKeys.IDE_VIEW)?.directories?.toList()}")
  println("copy: ${context.getData(PlatformDataKeys.COPY_PROVIDER) != null}, delete: ${context.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER)?.javaClass?.simpleName}")
  println("files: ${context.getData(PlatformDataKeys.VIRTUAL_FILE_ARRAY)?.map { it.name }}, module: ${context.getData(PlatformCoreDataKeys.MODULE)}")
  dir.toFile().deleteRecursively()
}
