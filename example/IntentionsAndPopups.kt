/*
 * Drives the client's Alt+Enter menu model over a cached set of intentions, then a chooser popup
 * built on the backend. One error fix and one intention with an option are cached, and the menu
 * model is made from them. The client's run and preview requests go to the first item and its
 * submenu request to the second. The chooser gets two branch names, its Be model is read, and the
 * client picks a row. The popup is then shown under a panel registered as a client component. One
 * lifetime owns both models and is terminated at the end.
 */
package example

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.impl.CachedIntentions
import com.intellij.codeInsight.intention.impl.IntentionActionWithTextCaching
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.modcommand.ModCommandExecutor
import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.ide.model.popups.RdPopupSubmenuRequest
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.rd.ide.model.BeListPopup
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.ui.intentions.AltEnterMenu
import com.jetbrains.rdserver.ui.popup.BackendBeAbstractPopup
import com.jetbrains.rdserver.ui.popup.BackendBePopupChooserBuilder
import com.intellij.util.Consumer
import javax.swing.JList
import javax.swing.JPanel

/**
 * Always available and prints instead of editing. Its preview is a diff of the text against a copy
 * with every 'val' turned into 'var'.
 */
private class ExampleIntention(private val text: String, private val priority: PriorityAction.Priority) : IntentionAction, PriorityAction {
  override fun getText() = text
  override fun getPriority() = priority
  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?) = true
  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) = println("  the backend runs '$text' on '${editor?.document?.text}'")
  /**
   * Needs an editor, since the !! throws without one. For 'val x = 1' the diff is against 'var x =
   * 1'.
   */
  override fun generatePreview(project: Project, editor: Editor?, file: PsiFile?) =
    IntentionPreviewInfo.CustomDiff(editor!!.document.text, editor.document.text.replace("val", "var"))
}

/**
 * A client's Alt+Enter menu in an editor the host opened for it (the client runs, previews and expands its items),
 * the mod-command executor, and a chooser popup built and shown to the client.
 */
internal suspend fun showIntentionsAndPopups(application: Application, appSession: ClientAppSession, projectSession: ClientProjectSession) {
  val lifetime = LifetimeDefinition()
  val editor = ClientEditorManager.getInstance(appSession).createEditor(DocumentImpl("val x = 1"))
  val intentions = CachedIntentions().apply {
    // Cached as an error fix, apart from the plain intentions.
    errorFixes.add(IntentionActionWithTextCaching(ExampleIntention("Make 'x' mutable", PriorityAction.Priority.HIGH)))
    // The list in the second argument holds this intention's options, which is why the second
    // item's submenu flag is printed.
    intentions.add(IntentionActionWithTextCaching(ExampleIntention("Add type", PriorityAction.Priority.NORMAL),
                                                  listOf(ExampleIntention("Add type everywhere", PriorityAction.Priority.LOW))))
  }
  val menu = AltEnterMenu(projectSession, editor).createModel(lifetime, intentions)
  // items.value is null until the model has items, and !! turns that into an exception.
  val items = menu.items.value!!.items
  items.forEach { println("menu item ${it.id}: ${it.text.text} (${it.kind}, ${it.priority}, submenu: ${it.hasSubmenu})") }
  // Items are addressed by id. Item 0 is the first one the model listed.
  println("client runs item ${items[0].id}: " + menu.executeItem.startSuspending(items[0].id))
  println("client previews item ${items[0].id}: " + menu.previewItem.startSuspending(items[0].id))
  // The client asks by setting the request property, not by a call.
  step("client expands item ${items[1].id}") { menu.expandSubmenu.set(RdPopupSubmenuRequest(items[1].id)) }
  step("mod-command executor") { println(application.service<ModCommandExecutor>()) }

  val builder = BackendBePopupChooserBuilder<String>(appSession, JList(arrayOf("main", "release")))
  builder.setTitle("Checkout").setItemChosenCallback(Consumer { println("  the backend checks out $it") })
  // Filtering sees rows as 'branch main' and 'branch release', not as the plain strings.
  builder.setNamerForFiltering { "branch $it" }
  // The cast expects a BackendBeAbstractPopup. Its settings give the Be model the client receives.
  val popup = builder.createPopup() as BackendBeAbstractPopup
  val model = popup.settings.getBeModel(lifetime, popup, popup.popupContentProvider) as BeListPopup
  println("chooser popup '${model.title}': ${model.items}, persistent: ${popup.isPersistent}")
  // Row index 1 is 'release' in the list given to the builder.
  model.chosen.fire(listOf(1))
  step("show the chooser under a component shown to the client") {
    // The panel is stored with a Be label for the lifetime, giving the popup a client-side
    // component to show under.
    val owner = JPanel().also { ConverterStorage.getInstance(appSession).storeComponent(it, BeLabel(false), lifetime) }
    popup.showUnderneathOf(owner, true)
  }
  // Ends the menu model, the popup model and the stored component together.
  lifetime.terminate()
}
