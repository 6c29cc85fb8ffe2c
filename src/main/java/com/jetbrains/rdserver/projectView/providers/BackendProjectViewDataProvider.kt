/*
 * Publishes action data for a client session's project view selection, answering editing,
 * navigation and data keys from the selected nodes. dataSnapshot returns without publishing
 * anything when the snapshot lacks the session or the selection. The selection is narrowed to
 * ProjectViewNode instances, and findPsiFileSystemItem maps each node to a file or directory.
 * Copy, cut, paste and delete providers are gated by the client's file write access, while the
 * navigation and data keys are read from the same captured node list, most of them lazily.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.CopyPasteDelegator
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.ide.projectView.impl.ProjectRootsUtil
import com.intellij.ide.projectView.impl.moduleContext
import com.intellij.ide.projectView.impl.moduleContexts
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.module.UnloadedModuleDescription
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ui.configuration.actions.ModuleDeleteProvider
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.projectView.BackendIdeView
import javax.swing.JPanel

class BackendProjectViewDataProvider : BackendActionDataProvider {
  override fun dataSnapshot(sink: DataSink, snapshot: DataSnapshot) {
    val session = snapshot[BackendDataKeys.PROJECT_SESSION] ?: return
    val selection = snapshot[BackendDataKeys.PROJECT_VIEW_SELECTION] ?: return
    // takeIf turns an empty selection into null, so every key below sees null instead of an empty
    // list.
    val nodes = selection.getNodes(session).filterIsInstance<ProjectViewNode<*>>().takeIf { it.isNotEmpty() }
    val project = session.project

    // Nodes that map to no file or directory are dropped, and if none remain the result is null;
    // for example, two selected nodes with no backing file give null rather than an empty list.
    fun psiItems(nodes: List<ProjectViewNode<*>>?): List<PsiFileSystemItem>? =
      nodes?.mapNotNull { findPsiFileSystemItem(it) }?.takeIf { it.isNotEmpty() }

    // The delegator only needs a component to be attached to, so a bare JPanel is used;
    // the selected elements are taken from the selected project view nodes.
    val delegator = object : CopyPasteDelegator(project, JPanel()) {
      override fun getSelectedElements(dataContext: DataContext): Array<PsiFileSystemItem> {
        return psiItems(nodes)?.toTypedArray() ?: emptyArray()
      }
    }

    // The IDE view gets a lambda, so the file items are computed each time it asks rather than
    // once here.
    sink[LangDataKeys.IDE_VIEW] = BackendIdeView { psiItems(nodes) }

    // === Part 1. Editing ops
    sink[PlatformDataKeys.COPY_PROVIDER] = withCheckingPermissions(session) { delegator.copyProvider }
    sink[PlatformDataKeys.CUT_PROVIDER] = withCheckingPermissions(session) { delegator.cutProvider }
    sink[PlatformDataKeys.PASTE_PROVIDER] = withCheckingPermissions(session) { delegator.pasteProvider }
    // Deleting a selection that touches a module, or the content root of an unloaded module, goes
    // to module deletion; any other selection uses the element delete provider.
    sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] = withCheckingPermissions(session) {
      val psiItems = psiItems(nodes) ?: emptyList()
      val modules = moduleContexts(session.project, psiItems.toTypedArray())
      val unloadedModules = getUnloadedModules(session.project, psiItems)

      if (modules.isNotEmpty() || unloadedModules.isNotEmpty()) ModuleDeleteProvider.getInstance()
      else BackendProjectViewDeleteElementProvider
    }

    // === Part 2. Navigation
    val node = nodes?.singleOrNull()
    // Set only for a single selection: with two nodes selected, SELECTED_ITEM is null while
    // SELECTED_ITEMS holds both.
    sink[PlatformCoreDataKeys.SELECTED_ITEM] = node
    sink[PlatformCoreDataKeys.SELECTED_ITEMS] = nodes?.toTypedArray()

    // === Part 3. Data
    sink.lazy(CommonDataKeys.NAVIGATABLE_ARRAY) { nodes?.toTypedArray() }
    sink.lazy(PlatformDataKeys.VIRTUAL_FILE_ARRAY) { psiItems(nodes)?.map { it.virtualFile }?.toTypedArray() }
    sink.lazy(CommonDataKeys.VIRTUAL_FILE) { psiItems(nodes)?.firstOrNull()?.virtualFile }
    sink.lazy(LangDataKeys.PSI_ELEMENT_ARRAY) {
      nodes?.mapNotNull { it.value as? PsiElement }?.toTypedArray()
    }
    sink.lazy(LangDataKeys.PSI_ELEMENT) { nodes?.firstNotNullOfOrNull { it.value as? PsiElement } }
    sink.lazy(LangDataKeys.PASTE_TARGET_PSI_ELEMENT) {
      // A selected directory is preferred; otherwise the directory of the first selected file is used.
      psiItems(nodes)?.filterIsInstance<PsiDirectory>()?.firstOrNull()
      ?: psiItems(nodes)?.firstNotNullOfOrNull { (it as? PsiFile)?.containingDirectory }
    }
    sink.lazy(PlatformCoreDataKeys.MODULE) {
      val items = psiItems(nodes) ?: return@lazy null
      // distinct collapses items in the same module, so three files in one module give that
      // module, while files from two modules give null.
      val modules = items.mapNotNull { ModuleUtilCore.findModuleForPsiElement(it) }.distinct()
      modules.singleOrNull()
    }

    sink.lazy(LangDataKeys.MODULE_CONTEXT) {
      // A module context is given only when exactly one node is selected.
      val selectedNode = nodes?.singleOrNull() ?: return@lazy null
      moduleContext(session.project, selectedNode.value)
    }
    sink.lazy(LangDataKeys.MODULE_CONTEXT_ARRAY) {
      // Nodes with a null value are skipped, and an empty selection passes an empty array.
      val values = nodes?.mapNotNull { it.value }?.toTypedArray() ?: emptyArray()
      moduleContexts(session.project, values).toTypedArray()
    }

    sink.lazy(ModuleGroup.ARRAY_DATA_KEY) {
      nodes?.mapNotNull { it.value as? ModuleGroup }?.toTypedArray()
    }
  }

  /**
   * When the client lacks file write access, the getter is never called and null is stored for the
   * key.
   */
  private fun <T> withCheckingPermissions(session: ClientProjectSession, getter: () -> T?): T? {
    if (!ClientPermissionManager.getInstance(session).hasFileWriteAccess()) return null
    return getter()
  }


  private fun getUnloadedModules(
    project: Project,
    psiItems: List<PsiFileSystemItem>
  ): List<UnloadedModuleDescription> {
    // Only directories are checked; each one that is the content root of an unloaded module adds
    // that module's description, and a name with no description is dropped.
    return psiItems
      .filterIsInstance<PsiDirectory>()
      .mapNotNull { directory ->
        val moduleName = ProjectRootsUtil.findUnloadedModuleByContentRoot(directory.virtualFile, project)
        if (moduleName == null) {
          return@mapNotNull null
        }

        ModuleManager.getInstance(project).getUnloadedModuleDescription(moduleName)
      }
  }

  /**
   * Tries, in order, the node value as a file or directory, then the file containing a PSI element
   * value, then the item for the node's virtual file; a non-ProjectViewNode without such a value
   * gives null.
   */
  private fun findPsiFileSystemItem(node: AbstractTreeNode<*>): PsiFileSystemItem? {
    (node.value as? PsiFileSystemItem)?.let { return it }
    (node.value as? PsiElement)?.let { return it.containingFile }
    val projectViewNode = node as? ProjectViewNode<*>
    val file = projectViewNode?.virtualFile ?: return null
    return PsiUtilCore.findFileSystemItem(projectViewNode.project, file)
  }
}
