/*
 * Runs the IDE's console and stack-trace filters on the backend over text sent through the filter
 * provider protocol model, and answers with highlight and hyperlink models. At start-up the
 * service binds two handlers on the UI thread. The applyFilter handler computes models in a
 * non-blocking read action and returns them through an RdTask. The navigate handler recomputes the
 * same items and opens the hyperlink whose model equals the requested one. Both handlers go
 * through calculateItems, and every model takes its id from the shared idCounter.
 */
package com.jetbrains.rdserver.filters

import com.intellij.execution.filters.CompositeFilter
import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.execution.impl.EditorHyperlinkSupport
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.unscramble.AnalyzeStacktraceUtil
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.FilterHighlighterModel
import com.jetbrains.rd.ide.model.FilterHighlighterModelBase
import com.jetbrains.rd.ide.model.FilterHyperlinkModel
import com.jetbrains.rd.ide.model.FilterKind
import com.jetbrains.rd.ide.model.filterProviderModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdserver.core.getProtocolModel
import com.jetbrains.rdserver.daemon.BackendHighlighterRegistrationsHost
import com.jetbrains.rdserver.daemon.toModel

class BackendConsoleFilterHost(private val session: ClientProjectSession) : LifetimedService() {

  init {
    serviceLifetime.launchOnUi {
      bindWithModel()
    }
  }

  private fun bindWithModel() {
    session.getProtocolModel().filterProviderModel.run {
      // The model is rebuilt with the requested hyperlink's own id, so a match depends on
      // calculateItems yielding the same item for the same text and filter kind.
      navigate.advise(serviceLifetime) { context ->
        ReadAction.nonBlocking<Filter.ResultItem?> {
          // Recompute the items and pick the one whose model matches the requested hyperlink
          calculateItems(context.text, context.filterKind).find { it.createModel(context.hyperlink.id) == context.hyperlink }
        }
          .expireWhen { serviceLifetime.isNotAlive }
          .withDocumentsCommitted(session.project)
          .finishOnUiThread(ModalityState.any()) {
            // If no item matched, the result is null and nothing is opened.
            it?.hyperlinkInfo?.navigate(session.project)
          }
          .submit(AppExecutorUtil.getAppExecutorService())
      }

      // The handler returns the task at once, and the background read action completes it later.
      applyFilter.set { _, context ->
        val resultTask = RdTask<List<FilterHighlighterModelBase>>()
        ReadAction.nonBlocking<Unit> {
          // A failing filter is logged, and the client then receives an empty list instead of a
          // failed task.
          val models = runCatching {
            // The counter is incremented before createModel runs, so items that turn out to have
            // no model still use up an id.
            calculateItems(context.text, context.filterKind).mapNotNull { it.createModel(idCounter++) }
          }.getOrLogException(LOG) ?: emptyList()
          resultTask.set(models)
        }
          .expireWhen { serviceLifetime.isNotAlive }
          .withDocumentsCommitted(session.project)
          .submit(AppExecutorUtil.getAppExecutorService())
        resultTask
      }
    }
  }

  private var idCounter: Long = 0

  /**
   * The text is wrapped in a read-only document so that filters can work with line offsets.
   */
  private fun calculateItems(text: String, filterKind: FilterKind): List<Filter.ResultItem> {
    val document = DocumentImpl(text, true)
    document.setReadOnly(true)
    val filter = createFilter(filterKind)

    val resultItems = mutableListOf<Filter.ResultItem>()
    for (i in 0 until document.lineCount) {
      val lineStartOffset = document.getLineStartOffset(i)
      val lineText = EditorHyperlinkSupport.getLineText(document, i, true)
      // Passing true includes the line break, so the offset is the line's end in the document. For
      // example, the first line "abc\n" gives 0 + 4 = 4.
      val result = filter.applyFilter(lineText, lineStartOffset + lineText.length)
      result?.resultItems?.also { resultItems.addAll(it) }
    }

    if (filter.shouldRunHeavy()) {
      filter.applyHeavyFilter(document, 0, 0) {
        resultItems.addAll(it.resultItems)
      }
    }
    return resultItems
  }

  private fun createFilter(filterKind: FilterKind): CompositeFilter {
    val project = session.project
    val stacktraceFilters =
      if (filterKind == FilterKind.StackTrace || filterKind == FilterKind.All)
        AnalyzeStacktraceUtil.EP_NAME.getExtensions(project)
      else emptyList()

    val consoleFilters =
      if (filterKind == FilterKind.Console || filterKind == FilterKind.All)
        ConsoleFilterProvider.FILTER_PROVIDERS.extensionList.flatMap { it.getDefaultFilters(project).toList() }
      else emptyList()

    val allFilters = stacktraceFilters + consoleFilters
    return CompositeFilter(project, allFilters)
  }

  private fun Filter.ResultItem.createModel(id: Long): FilterHighlighterModelBase? {
    val colorsScheme = EditorColorsManager.getInstance().globalScheme
    // A followed hyperlink always uses the followed-hyperlink key. Otherwise the key is recovered
    // from the scheme, which may give null.
    val key =
      if (null != followedHyperlinkAttributes)
        CodeInsightColors.FOLLOWED_HYPERLINK_ATTRIBUTES
      else colorsScheme.tryRecoverKey(highlightAttributes)

    val hyperlinkInfo = hyperlinkInfo
    if (null == hyperlinkInfo) {
      // A plain highlight with no recoverable key cannot be sent, so it is logged and dropped.
      if (null == key) {
        LOG.warn("$highlightAttributes")
        return null
      }
      return FilterHighlighterModel(key.toModel(), id, BackendHighlighterRegistrationsHost.createDefaultProperties(key), highlightStartOffset, highlightEndOffset)
    }

    val navigationTransparent = hyperlinkInfo.includeInOccurenceNavigation()
    // A hyperlink without a recovered key falls back to the default hyperlink attributes.
    val textAttributesKey = key ?: CodeInsightColors.HYPERLINK_ATTRIBUTES
    return FilterHyperlinkModel(
      navigationTransparent,
      textAttributesKey.toModel(),
      id,
      BackendHighlighterRegistrationsHost.createDefaultProperties(textAttributesKey),
      highlightStartOffset,
      highlightEndOffset
    )
  }

  companion object {
    private val LOG = logger<BackendConsoleFilterHost>()
  }

}
