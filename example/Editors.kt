/*
 * Runs several editor pieces of the backend against hand-made data. Two markup models that differ
 * in one key and one range end are diffed. A completion lookup is turned into preview functions. A
 * registered action is converted into a client button and clicked. Finally, editor states and
 * update-session caches are dumped. The editor made by the client's editor manager is shared by
 * the completion preview and the editor-state request.
 */
package example

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSessionInternal
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.colors.TextAttributesKey.Companion.createTextAttributesKey
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.MarkupModelImpl
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.rd.ide.model.ActionComponentRequest
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdserver.actions.BackendActionConverter
import com.jetbrains.rdserver.actions.BackendAsyncActionHost
import com.jetbrains.rdserver.actions.ActionComponentRequestHandler
import com.jetbrains.rdserver.actions.dumpUpdateSessionCaches
import com.jetbrains.rdserver.completion.BindLookupModel
import com.jetbrains.rdserver.completion.CreateCustomLookupModel
import com.jetbrains.rdserver.daemon.syntax.RangeHighlighterIterator
import com.jetbrains.rdserver.daemon.syntax.calculateDiff
import com.jetbrains.rdserver.daemon.syntax.textAttributesKeys
import com.jetbrains.rdserver.daemon.syntax.toList
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.editors.getEditorStates

/** Diffs syntax highlighters, previews a completion item, builds an action's control and sends editor states. */
internal suspend fun showEditors(appSession: ClientAppSession, projectSession: ClientProjectSession, lifetime: Lifetime) {
  val (keyword, name) = createTextAttributesKey("KEYWORD") to createTextAttributesKey("IDENTIFIER")
  val (old, new) = MarkupModelImpl() to MarkupModelImpl()
  // Both models get three ranges: the first is keyed KEYWORD and the rest IDENTIFIER. They differ
  // only in the last range, 8..11 against 8..15.
  listOf(old to listOf(0 to 3, 4 to 5, 8 to 11), new to listOf(0 to 3, 4 to 5, 8 to 15)).forEach { (markup, ranges) ->
    ranges.forEachIndexed { i, (start, end) -> markup.addRangeHighlighter(start, end).textAttributesKeys = arrayOf(if (i == 0) keyword else name) }
  }
  // Rekeys the new model's 4..5 to KEYWORD. The models now differ at two ranges: 4..5 by key and
  // the last range by its end.
  new.allHighlighters[1].textAttributesKeys = arrayOf(keyword)
  // The pair holds what the diff reports as removed and added. The count printed after it comes
  // from a fresh iterator over the new model.
  val (removed, added) = calculateDiff(RangeHighlighterIterator(old.allHighlighters), RangeHighlighterIterator(new.allHighlighters))
  println("highlighters: removed $removed, added $added; new ones: ${RangeHighlighterIterator(new.allHighlighters).toList().size}")

  val editor = ClientEditorManager.getInstance(appSession).createEditor(DocumentImpl("val x = pri"))
  // Both items start with the typed prefix 'pri', which is also the end of the document text.
  val lookup = LookupImpl(listOf(LookupElement("println"), LookupElement("print")), "pri")
  step("completion preview") {
    // The model is cast to a suspend function of lifetime and offset. Offset 11 is the length of
    // 'val x = pri', the caret after 'pri'.
    @Suppress("UNCHECKED_CAST")
    val preview = BindLookupModel(projectSession, editor, lookup, null) as suspend (Lifetime, Int) -> RdIntentionPreviewInfo?
    println("completion preview: ${preview(lifetime, 11)}")
  }
  step("no custom preview") {
    // Same call shape and offset, but with null given to the custom-preview factory.
    @Suppress("UNCHECKED_CAST")
    val preview = CreateCustomLookupModel(null) as suspend (Lifetime, Int) -> RdIntentionPreviewInfo?
    println("no custom preview: ${preview(lifetime, 11)}")
  }

  ActionManager.getInstance().registerAction("Example.Greet", object : AnAction("Greet") {
    override fun actionPerformed(e: AnActionEvent) = println("action performed in ${e.place}")
  })
  // Builds the client control for the action id at place 'toolbar'. The cast throws if the control
  // is not a button, and since this is outside any step, that ends the whole function.
  val button = ActionComponentRequestHandler(appSession.service<BackendAsyncActionHost>())(lifetime, ActionComponentRequest("Example.Greet", "toolbar")) as BeButton
  println("action control: button '${button.text}', enabled ${button.enabled.value}")
  // Firing click stands for the client's press. The action prints its place when performed.
  button.click.fire()

  // textControlIdForSession may give null, and listOfNotNull then passes an empty list.
  step("editor states") { println(getEditorStates(appSession, listOfNotNull(BackendEditorHost.textControlIdForSession(editor, appSession)))) }
  // An update session whose presentation is the action's template one and whose cache visitor
  // visits nothing.
  val updateSession = object : SuspendingUpdateSessionInternal {
    override suspend fun presentationEx(action: AnAction): Presentation = action.templatePresentation
    override fun visitCaches(visitor: (AnAction, String, Any) -> Unit) {}
  }
  step("update session caches") {
    println(dumpUpdateSessionCaches(updateSession, appSession, BackendActionConverter(appSession), BackendActionConverter.Options(), null))
  }
}
