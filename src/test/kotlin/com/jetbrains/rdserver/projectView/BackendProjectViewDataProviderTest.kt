/*
 * Tests that the backend's project view data providers answer a client's data requests for nodes
 * selected in the host's project view tree. Each test makes real files and directories under a
 * temporary folder and wraps their PSI in project view nodes. It then calls dataFor, which
 * installs the nodes under a fresh root in the host's tree model and waits until the session's
 * pane binding has given each node an id. dataFor then lets every registered
 * BackendActionDataProvider fill one UiDataContext from that selection. The assertions read
 * standard data keys from the context, so the order of the selected nodes decides what
 * single-value keys such as VIRTUAL_FILE and PSI_ELEMENT return.
 */
package com.jetbrains.rdserver.projectView

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.impl.UiDataContext
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.components.service
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ui.configuration.actions.ModuleDeleteProvider
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl
import com.jetbrains.rdserver.projectView.providers.BackendProjectViewDeleteElementProvider
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.tree.DefaultMutableTreeNode
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class BackendProjectViewDataProviderTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Owns the protocols of all sessions made here and is terminated last in tearDown.
   */
  private val lifetime = LifetimeDefinition()
  private val project = Project("test")
  /**
   * Every app session made by session(), kept so tearDown can dispose them and their project
   * sessions.
   */
  private val sessions = ArrayList<RemoteAppSessionImpl>()

  @AfterEach
  fun tearDown() {
    // Each app session's project sessions are disposed before the app session that holds them.
    sessions.forEach { app -> app.projectSessions.forEach { it.dispose() }; app.dispose() }
    lifetime.terminate()
  }

  private fun session(type: ClientType = ClientType.CONTROLLER): ClientProjectSession {
    // The client id comes from the list size, so successive calls give distinct clients, for
    // example client-0 and then client-1, all on the shared lifetime.
    val app = RemoteAppSessionImpl(ClientId("client-${sessions.size}"), type, Protocol("client", lifetime)).also { sessions.add(it) }
    return RemoteProjectSessionImpl(app, project)
  }

  private fun file(path: String): VirtualFile {
    val file = dir.resolve(path)
    Files.createDirectories(file.parent)
    // A trailing slash makes a directory and any other path a file holding "text"; "app/res/"
    // yields a directory, while "app/src/Main.kt" yields a file whose parent directories were made
    // on the line above.
    return VirtualFile(if (path.endsWith("/")) Files.createDirectories(file) else Files.writeString(file, "text"))
  }

  /**
   * An anonymous ProjectViewNode that can wrap any value, so PSI elements, plain files, module
   * groups and the project itself can all become tree nodes.
   */
  private fun node(value: Any) = object : ProjectViewNode<Any>(project, value) {}

  /**
   * The !! fails the test with a NullPointerException if no PSI file or directory is found for the
   * file.
   */
  private fun psi(file: VirtualFile) = PsiUtilCore.findFileSystemItem(project, file)!!

  /** The data the registered providers give for [nodes] in the host's tree, selected in [session]'s pane. */
  private fun dataFor(session: ClientProjectSession, vararg nodes: Any): UiDataContext = runBlocking {
    val treeNodes = nodes.map(::DefaultMutableTreeNode)
    ProjectView.getInstance(project).treeModel.setRoot(DefaultMutableTreeNode(node(project)).apply { treeNodes.forEach(::add) })
    val binding = session.service<BackendProjectViewPaneBinding>()
    // The binding learns of tree changes asynchronously, so this polls every 10 ms until each node
    // has an id and fails the test after 5 seconds.
    withTimeout(5000) { while (treeNodes.any { binding.idOf(it) == null }) delay(10) }
    UiDataContext().also { context ->
      context[BackendDataKeys.PROJECT_SESSION] = session
      // The selection is sent as binding ids in the order the nodes were passed, which is the
      // order the array keys come back in.
      context[BackendDataKeys.PROJECT_VIEW_SELECTION] = BackendProjectViewSelection(treeNodes.map { binding.idOf(it)!! })
      // The context is passed as both source and sink, so each provider can read the session and
      // selection set above as well as what earlier providers stored.
      BackendActionDataProvider.EP_NAME.extensionList.forEach { it.dataSnapshot(context, context) }
    }
  }

  @Test
  fun `gives the data of several selected nodes`() {
    val module = ModuleManager.getInstance(project).newModule("$dir/app/app.iml", file("app/"))
    val main = psi(file("app/src/Main.kt")) as PsiFile
    val res = psi(file("app/res/"))
    val data = dataFor(session(), node(main), node(res))

    // The file contributes its containing directory and the directory contributes itself, in
    // selection order.
    assertEquals(listOf(main.containingDirectory, res), data.getData(LangDataKeys.IDE_VIEW)!!.directories.toList())
    assertNotNull(data.getData(PlatformDataKeys.COPY_PROVIDER))
    assertNotNull(data.getData(PlatformDataKeys.CUT_PROVIDER))
    assertNotNull(data.getData(PlatformDataKeys.PASTE_PROVIDER))
    assertSame(BackendProjectViewDeleteElementProvider, data.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER))
    // SELECTED_ITEM stays empty when more than one node is selected; the single selection in the
    // module test fills it.
    assertNull(data.getData(PlatformCoreDataKeys.SELECTED_ITEM))
    assertEquals(2, data.getData(PlatformCoreDataKeys.SELECTED_ITEMS)!!.size)
    assertEquals(2, data.getData(CommonDataKeys.NAVIGATABLE_ARRAY)!!.size)
    assertEquals(listOf(main.virtualFile, res.virtualFile), data.getData(PlatformDataKeys.VIRTUAL_FILE_ARRAY)!!.toList())
    // Single-value keys take the first selected node, here Main.kt.
    assertEquals(main.virtualFile, data.getData(CommonDataKeys.VIRTUAL_FILE))
    assertEquals(listOf(main, res), data.getData(LangDataKeys.PSI_ELEMENT_ARRAY)!!.toList())
    assertEquals(main, data.getData(LangDataKeys.PSI_ELEMENT))
    // Because a directory is selected, it becomes the paste target rather than Main.kt's
    // directory.
    assertEquals(res, data.getData(LangDataKeys.PASTE_TARGET_PSI_ELEMENT))
    // Main.kt lies under app/, the module's content root, so the module is found even though no
    // module node is selected.
    assertEquals(module, data.getData(PlatformCoreDataKeys.MODULE))
    // No module or group node is selected, so the module context is null and the context and group
    // arrays are present but empty.
    assertNull(data.getData(LangDataKeys.MODULE_CONTEXT))
    assertEquals(0, data.getData(LangDataKeys.MODULE_CONTEXT_ARRAY)!!.size)
    assertEquals(0, data.getData(ModuleGroup.ARRAY_DATA_KEY)!!.size)
  }

  @Test
  fun `a client without write access gets no editing providers`() {
    // A guest session stands for a client without write access.
    val data = dataFor(session(ClientType.GUEST), node(psi(file("a.txt"))))
    listOf(PlatformDataKeys.COPY_PROVIDER, PlatformDataKeys.CUT_PROVIDER, PlatformDataKeys.PASTE_PROVIDER,
           PlatformDataKeys.DELETE_ELEMENT_PROVIDER).forEach { assertNull(data.getData(it), it.name) }
    // The guest still gets data that does not edit anything.
    assertEquals(1, data.getData(PlatformDataKeys.VIRTUAL_FILE_ARRAY)!!.size)
  }

  @Test
  fun `modules selected are deleted through the module provider and give the module context, groups their groups`() {
    val modules = ModuleManager.getInstance(project)
    val app = modules.newModule("$dir/app/app.iml", file("app/"))
    // The node holds the module's content root directory, which the providers treat as a module
    // node.
    val appNode = node(psi(file("app/")))
    val data = dataFor(session(), appNode)
    assertSame(ModuleDeleteProvider.getInstance(), data.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER))
    assertEquals(app, data.getData(LangDataKeys.MODULE_CONTEXT))
    assertEquals(appNode, data.getData(PlatformCoreDataKeys.SELECTED_ITEM))
    val group = ModuleGroup(listOf("libs"))
    // With a group node and a module node selected, only the group is reported in the group array.
    assertArrayEquals(arrayOf(group), dataFor(session(), node(group), appNode).getData(ModuleGroup.ARRAY_DATA_KEY))

    // After the module is unloaded, the same node is still deleted through the module provider.
    modules.unloadModule(app)
    assertSame(ModuleDeleteProvider.getInstance(), dataFor(session(), appNode).getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER))
  }

  @Test
  fun `the paste target is a selected directory, else the first file's directory`() {
    val a = psi(file("one/a.txt")) as PsiFile
    val b = psi(file("two/b.txt")) as PsiFile
    val three = psi(file("three/"))
    // The directory three is chosen even though it is selected second.
    assertEquals(three, dataFor(session(), node(a), node(three)).getData(LangDataKeys.PASTE_TARGET_PSI_ELEMENT))
    // With only files selected, the first file's directory wins, here one/ rather than two/.
    assertEquals(a.containingDirectory, dataFor(session(), node(a), node(b)).getData(LangDataKeys.PASTE_TARGET_PSI_ELEMENT))
  }

  @Test
  fun `nodes of PSI elements and of plain files resolve to their files`() {
    val file = psi(file("Main.kt")) as PsiFile
    // A bare PsiElement that is not a file but knows its containing file, so its node resolves to
    // Main.kt.
    val element = object : PsiElement {
      override fun getProject() = this@BackendProjectViewDataProviderTest.project
      override fun getContainingFile() = file
    }
    val other = file("other.txt")
    val data = dataFor(session(), node(element), node(other))
    assertEquals(listOf(file.virtualFile, other), data.getData(PlatformDataKeys.VIRTUAL_FILE_ARRAY)!!.toList())
    // The plain VirtualFile node gives a file but no PSI element, so the PSI array is one shorter
    // than the file array.
    assertEquals(listOf(element), data.getData(LangDataKeys.PSI_ELEMENT_ARRAY)!!.toList())
  }
}
