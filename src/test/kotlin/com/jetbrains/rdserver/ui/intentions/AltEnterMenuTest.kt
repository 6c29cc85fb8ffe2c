/*
 * Drives AltEnterMenu against in-memory sessions, editors and cached intentions, then checks the
 * RdPopupMenuModel it returns. The checks cover the items built from each intention kind, and the
 * execute, preview and submenu calls a client makes by item id. Tests make sessions through
 * session(), which records each session and its project so tearDown can dispose them. They make
 * editors through editorOf, whose document always reads "val x = 1". The small intention classes
 * below let each test set what an action reports: its text, priority, icon, customization and
 * delegate. Fix also records the helper marker under which it was invoked.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.intention.CustomizableIntentionAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.impl.CachedIntentions
import com.intellij.codeInsight.intention.impl.IntentionActionWithTextCaching
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.actions.RunInspectionIntention
import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiFile
import com.jetbrains.ide.model.popups.RdCustomizableIntentionActionProperties
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.ide.model.popups.RdPopupMenuItemKind
import com.jetbrains.ide.model.popups.RdPopupMenuItemPriority
import com.jetbrains.ide.model.popups.RdPopupMenuModel
import com.jetbrains.ide.model.popups.RdPopupSubmenuRequest
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.Icon
import java.awt.image.BufferedImage
import javax.swing.ImageIcon
import javax.swing.KeyStroke
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class AltEnterMenuTest {
  /**
   * An intention that is also an AnAction and a PriorityAction, so one object can carry a
   * shortcut, an action id and a priority. Its isAvailable always returns true, so only the menu's
   * own checks can stop a run.
   */
  private open class Fix(private val text: String, private val priority: PriorityAction.Priority = PriorityAction.Priority.NORMAL)
    : AnAction(), IntentionAction, PriorityAction {
    /**
     * Gets one entry per invoke: the helper's current marker, or null when helper is unset. An
     * empty list therefore proves invoke never ran.
     */
    val invokedUnder = mutableListOf<Any?>()
    var helper: BackendFeelLuckyUiHelper? = null
    override fun getText() = text
    override fun actionPerformed(e: AnActionEvent) {}
    override fun getPriority() = priority
    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?) = true
    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
      invokedUnder += helper?.currentMarker
    }
    /**
     * The preview pairs the editor's whole text with the fix text plus "!", e.g. "val x = 1" and
     * "Fix!". The editor must be non-null here.
     */
    override fun generatePreview(project: Project, editor: Editor?, file: PsiFile?): IntentionPreviewInfo =
      IntentionPreviewInfo.CustomDiff(editor!!.document.text, "$text!")
  }

  /**
   * Being Iconable lets CachedIntentions.getIcon find this icon, which it asks for with flags 0.
   */
  private class IconFix(text: String, private val icon: Icon) : Fix(text), Iconable {
    override fun getIcon(flags: Int) = icon
  }

  /**
   * Its four answers are expected back in this order as
   * RdCustomizableIntentionActionProperties(false, true, true, "tip").
   */
  private class Customized(text: String) : Fix(text), CustomizableIntentionAction {
    override fun isShowIcon() = false
    override fun isSelectable() = true
    override fun isShowSubmenu() = true
    override fun getTooltipText() = "tip"
  }

  /**
   * Is neither an AnAction nor a PriorityAction itself. The menu can reach the wrapped fix's
   * priority only by unwrapping through getDelegate.
   */
  private class Wrapper(private val delegate: IntentionAction) : IntentionAction by delegate, IntentionActionDelegate {
    override fun getDelegate() = delegate
  }

  private val lifetime = LifetimeDefinition()
  private val projects = mutableListOf<Project>()
  private val sessions = mutableListOf<ClientProjectSession>()

  /**
   * Default arguments are evaluated on each call, so every call gets a new project. The client id
   * is numbered by the sessions made so far: client-0, client-1 and so on.
   */
  private fun session(type: ClientType = ClientType.CONTROLLER, project: Project = Project("p").also { projects += it }) =
    RemoteProjectSessionImpl(RemoteAppSessionImpl(ClientId("client-${sessions.size}"), type, Protocol("p", lifetime)), project).also { sessions += it }

  private fun editorOf(session: ClientProjectSession) = ClientEditorManager.getInstance(session.appSession).createEditor(DocumentImpl("val x = 1"))

  /**
   * Puts every fix into the intentions kind only, and uses a fresh editor unless one is passed.
   */
  private fun menu(session: ClientProjectSession, vararg fixes: IntentionAction, editor: Editor = editorOf(session)): RdPopupMenuModel =
    AltEnterMenu(session, editor).createModel(lifetime, CachedIntentions().apply { fixes.forEach { intentions += IntentionActionWithTextCaching(it) } })

  /**
   * Assumes the items are already set when createModel returns.
   */
  private val RdPopupMenuModel.ids get() = items.value!!.items.map { it.id }

  @AfterEach
  fun tearDown() {
    // Sessions are disposed before their app sessions and projects. The shared lifetime, which
    // also owns each Protocol, is terminated last.
    sessions.forEach { it.dispose(); it.appSession.dispose() }
    projects.forEach { it.dispose() }
    lifetime.terminate()
  }

  @Test
  fun `builds the menu from the cached intentions`() {
    val icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
    val withIcon = IconFix("With icon", icon).also { it.shortcutSet = ShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK)) }
    ActionManager.getInstance().registerAction("Test.WithIcon", withIcon)
    val customized = Customized("Customized")
    val cached = CachedIntentions().apply {
      errorFixes += IntentionActionWithTextCaching(withIcon)
      intentions += IntentionActionWithTextCaching(customized, listOf(Fix("Option")))
    }
    val model = AltEnterMenu(session(), editorOf(sessions[0])).createModel(lifetime, cached)
    // Takes the first two items; the error fix is expected ahead of the intention.
    val (first, second) = model.items.value!!.items
    assertTrue(model.isPrepared.value)
    assertEquals(listOf("With icon", "Customized"), listOf(first.text.text, second.text.text))
    // The width of the 16x16 icon must survive the conversion to the model's icon.
    assertEquals(icon.iconWidth, first.icon!!.width)
    assertEquals("Test.WithIcon", first.actionId)
    // The Ctrl+F keystroke set on the registered action is expected back as the text "Ctrl+F".
    assertEquals("Ctrl+F", first.shortcut!!.text)
    assertEquals(RdCustomizableIntentionActionProperties(false, true, true, "tip"), second.customizableProperties)
    assertTrue(second.hasSubmenu)
    // The option attached to the customized intention becomes its only child, of kind Other.
    assertEquals(listOf("Option" to RdPopupMenuItemKind.Other), second.children.map { it.text.text to it.kind })
  }

  @Test
  fun `runs the chosen item as the intention's interaction`() = runBlocking {
    val session = session()
    val fix = Fix("Fix").also { it.helper = BackendFeelLuckyUiHelper.getInstance(session.appSession) }
    val model = menu(session, fix)
    // startSuspending needs a coroutine, hence runBlocking. The marker check shows invoke ran
    // while the helper held an IntentionActionFeelLuckyUiMarker.
    assertTrue(model.executeItem.startSuspending(model.ids.single()))
    assertTrue(fix.invokedUnder.single() is IntentionActionFeelLuckyUiMarker)
  }

  @Test
  fun `previews an item`() = runBlocking {
    val model = menu(session(), Fix("Fix"))
    // Matches Fix.generatePreview: the editor document paired with "Fix!".
    assertEquals(RdIntentionPreviewInfo("val x = 1", "Fix!"), model.previewItem.startSuspending(model.ids.single()))
  }

  @Test
  fun `expanding a submenu stops at its hidden debug line`() {
    val model = menu(session(), Fix("Fix"))
    assertThrows<StringIndexOutOfBoundsException> { model.expandSubmenu.set(RdPopupSubmenuRequest(model.ids.single())) }
  }

  @Test
  fun `maps the kinds and the priorities`() {
    // Makes one fix per priority, in enum order TOP, HIGH, NORMAL, LOW, BOTTOM. fixes[index] then
    // pairs each kind with one priority: the error fix is TOP and the notification is BOTTOM.
    val fixes = PriorityAction.Priority.entries.map { Fix(it.name, it) }
    val cached = CachedIntentions()
    listOf(cached.errorFixes, cached.inspectionFixes, cached.intentions, cached.gutters, cached.notifications)
      .forEachIndexed { index, set -> set += IntentionActionWithTextCaching(Wrapper(fixes[index])) }
    val items = AltEnterMenu(session(), editorOf(sessions[0])).createModel(lifetime, cached).items.value!!.items
    assertEquals(listOf(RdPopupMenuItemKind.ErrorFix, RdPopupMenuItemKind.InspectionFix, RdPopupMenuItemKind.Intention,
                        RdPopupMenuItemKind.Gutter, RdPopupMenuItemKind.Notification), items.map { it.kind })
    // Each wrapped priority maps to the RdPopupMenuItemPriority entry at the same position.
    assertEquals(RdPopupMenuItemPriority.entries.toList(), items.map { it.priority })
    // Delegates IntentionAction only, so it is neither a PriorityAction nor a delegate, and its
    // item gets no priority.
    val plain = object : IntentionAction by fixes[0] {}
    assertNull(menu(session(), plain).items.value!!.items.single().priority)
  }

  @Test
  fun `guests lose the intention that runs an inspection`() {
    val cached = CachedIntentions().apply {
      // The inspection-running intention appears both as an option and as a top-level inspection
      // fix.
      intentions += IntentionActionWithTextCaching(Fix("Fix"), listOf(RunInspectionIntention("unused"), Fix("Option")))
      inspectionFixes += IntentionActionWithTextCaching(RunInspectionIntention("unused"))
    }
    // sessions[0] is this guest session, because the first argument is evaluated first.
    val guest = AltEnterMenu(session(ClientType.GUEST), editorOf(sessions[0])).createModel(lifetime, cached).items.value!!.items
    assertEquals(listOf("Fix"), guest.map { it.text.text })
    assertEquals(listOf("Option"), guest.single().children.map { it.text.text })
    // sessions[1] is the controller. It keeps both items even though
    // RunInspectionIntention.isAvailable returns false, so building the menu does not filter on
    // availability.
    val controller = AltEnterMenu(session(), editorOf(sessions[1])).createModel(lifetime, cached).items.value!!.items
    assertEquals(2, controller.size)
    assertEquals(2, controller.single { it.text.text == "Fix" }.children.size)
  }

  @Test
  fun `a disposed editor or project, an unknown item or a dumb project ends a run`() = runBlocking {
    val fix = Fix("Fix")
    val session = session()
    // Delegates everything to a real editor but reports itself disposed.
    val disposedEditor = object : Editor by editorOf(session) {
      override fun isDisposed() = true
    }
    val byDisposedEditor = menu(session, fix, editor = disposedEditor)
    // A run that ends early still returns true, and its preview is null.
    assertTrue(byDisposedEditor.executeItem.startSuspending(byDisposedEditor.ids.single()))
    assertNull(byDisposedEditor.previewItem.startSuspending(byDisposedEditor.ids.single()))

    // The closed project is disposed before the session uses it and is never added to projects.
    val byDisposedProject = menu(session(project = Project("closed").also { it.dispose() }), fix)
    assertTrue(byDisposedProject.executeItem.startSuspending(byDisposedProject.ids.single()))
    assertNull(byDisposedProject.previewItem.startSuspending(byDisposedProject.ids.single()))

    val model = menu(session, fix)
    // -1 matches no item id.
    assertTrue(model.executeItem.startSuspending(-1))
    assertNull(model.previewItem.startSuspending(-1))
    // Dumb mode is the only case here where execute returns false.
    DumbService.getInstance(session.project).isDumb = true
    assertFalse(model.executeItem.startSuspending(model.ids.single()))
    // If any run above had reached invoke, this list would hold a null marker, since fix has no
    // helper.
    assertTrue(fix.invokedUnder.isEmpty())
  }
}
