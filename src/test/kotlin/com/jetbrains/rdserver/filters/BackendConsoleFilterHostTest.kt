/*
 * Exercises BackendConsoleFilterHost through filterProviderModel. The client sends text with a
 * FilterKind, gets back highlighter and hyperlink models, and can fire navigation on a returned
 * link. register installs a stack-trace filter that links names like B.kt:7 and a console filter
 * that marks ERROR, both registered for the test lifetime that tearDown terminates. register also
 * maps ERROR_OUTPUT to the same errorAttributes that the console filter returns. A link's navigate
 * completes followed with the project name and the matched text, so a test can wait for navigation
 * that runs elsewhere.
 */
package com.jetbrains.rdserver.filters

import com.intellij.codeWithMe.ClientId
import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.project.Project
import com.intellij.unscramble.AnalyzeStacktraceUtil
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.FilterContext
import com.jetbrains.rd.ide.model.FilterHighlighterModel
import com.jetbrains.rd.ide.model.FilterHighlighterModelBase
import com.jetbrains.rd.ide.model.FilterHyperlinkModel
import com.jetbrains.rd.ide.model.FilterKind
import com.jetbrains.rd.ide.model.FilterNavigationContext
import com.jetbrains.rd.ide.model.filterProviderModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl
import com.jetbrains.rdserver.core.getProtocolModel
import java.awt.Color
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class BackendConsoleFilterHostTest {
  private val lifetime = LifetimeDefinition()
  private val appSession = RemoteAppSessionImpl(ClientId("filters"), ClientType.CONTROLLER, Protocol("filters", lifetime))
  private val session = RemoteProjectSessionImpl(appSession, Project("filters"))
  private val errorAttributes = TextAttributes(Color.RED)
  private val followed = CompletableDeferred<String>()

  /** Links "File.kt:N" in stack traces; highlights "ERROR" in consoles; [extra] goes with the console filters. */
  private fun register(extra: Filter? = null) {
    // Console attributes come back as a key. ERROR_OUTPUT is given exactly errorAttributes here.
    // Attributes that match no key give no model, as the last test shows.
    EditorColorsManager.getInstance().globalScheme.setAttributes(TextAttributesKey.createTextAttributesKey("ERROR_OUTPUT"), errorAttributes)
    AnalyzeStacktraceUtil.EP_NAME.point.registerExtension(PatternFilter(Regex("\\w+\\.kt:\\d+"), link = true), lifetime)
    val console = listOfNotNull(PatternFilter(Regex("ERROR"), errorAttributes), extra).toTypedArray()
    ConsoleFilterProvider.FILTER_PROVIDERS.point.registerExtension(ConsoleFilterProvider { console }, lifetime)
  }

  private inner class PatternFilter(val pattern: Regex, val attributes: TextAttributes? = null, val link: Boolean = false,
                                    val followedAttributes: TextAttributes? = null) : Filter {
    override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
      // entireLength counts the text up to the end of this line, so start is the line's offset in
      // the whole text. For the first line, "ERROR: failed\n", entireLength equals the line
      // length, start is 0 and ERROR yields 0..5.
      val start = entireLength - line.length
      val items = pattern.findAll(line).map { match ->
        val info = if (!link) null else object : HyperlinkInfo {
          override fun navigate(project: Project) {
            followed.complete("${project.name}: ${match.value}")
          }
        }
        // Regex ranges are inclusive, so last + 1 gives the exclusive end offset. The match
        // "ERROR" at 0..4 becomes the item 0..5.
        Filter.ResultItem(start + match.range.first, start + match.range.last + 1, info, attributes, followedAttributes)
      }.toList()
      // A line with no match returns null instead of an empty result.
      return if (items.isEmpty()) null else Filter.Result(items)
    }
  }

  /**
   * Getting the service creates the host on the EDT. yield gives queued EDT work a turn before
   * applyFilter is sent.
   */
  private fun filter(text: String, kind: FilterKind): List<FilterHighlighterModelBase> = runBlocking(Dispatchers.EDT) {
    session.service<BackendConsoleFilterHost>()
    yield()
    session.getProtocolModel().filterProviderModel.applyFilter.startSuspending(FilterContext(text, kind))
  }

  @AfterEach
  fun tearDown() {
    session.dispose()
    appSession.dispose()
    lifetime.terminate()
  }

  @Test
  fun `highlights and links console text of several lines and follows a link`() {
    register()
    val text = "ERROR: failed\n\tat a.B.c(B.kt:7)\r\n\tat a.D.e(D.kt:12)\n"
    val models = filter(text, FilterKind.All)
    // The expected ranges come from the text itself, so the \r\n break is counted. The models are
    // sorted by start so the check does not depend on the order the host returns them in.
    val ranges = listOf("ERROR", "B.kt:7", "D.kt:12").map { text.indexOf(it) to text.indexOf(it) + it.length }
    assertEquals(ranges, models.map { it.start to it.end }.sortedBy { it.first })
    val error = models.filterIsInstance<FilterHighlighterModel>().single()
    assertEquals("ERROR_OUTPUT", error.textAttributesKey.externalName)
    val links = models.filterIsInstance<FilterHyperlinkModel>()
    // The links carry the CTRL_CLICKABLE key even though the link filter passes no attributes.
    assertEquals(listOf("CTRL_CLICKABLE", "CTRL_CLICKABLE"), links.map { it.textAttributesKey.externalName })
    // The link at the D.kt:12 range is chosen. navigate is fired without a result, so the test
    // waits on followed with a five-second timeout.
    session.getProtocolModel().filterProviderModel.navigate.fire(FilterNavigationContext(text, FilterKind.All, links.single { it.start == ranges[2].first }))
    assertEquals("filters: D.kt:12", runBlocking { withTimeout(5000) { followed.await() } })
  }

  @Test
  fun `the kind chooses the filters`() {
    register()
    val text = "ERROR at a.B.c(B.kt:7)"
    // Console applies only the console filters and StackTrace only the stack-trace filters. The
    // same line therefore gives only a highlighter or only a link.
    assertEquals(listOf(FilterHighlighterModel::class), filter(text, FilterKind.Console).map { it::class })
    assertEquals(listOf(FilterHyperlinkModel::class), filter(text, FilterKind.StackTrace).map { it::class })
  }

  @Test
  fun `attributes of no known key give no model, and followed links use their key`() {
    register(PatternFilter(Regex("WARN"), TextAttributes(Color.ORANGE)))
    // Orange matches no key in the scheme, so WARN produces no model at all.
    assertEquals(emptyList<FilterHighlighterModelBase>(), filter("WARN: slow", FilterKind.Console))
    // This call registers a second console provider. A link that has only followed attributes
    // reports the FOLLOWED_HYPERLINK_ATTRIBUTES key.
    register(PatternFilter(Regex("seen"), link = true, followedAttributes = TextAttributes(Color.GRAY)))
    val model = filter("link seen", FilterKind.Console).single() as FilterHyperlinkModel
    assertEquals(CodeInsightColors.FOLLOWED_HYPERLINK_ATTRIBUTES.externalName, model.textAttributesKey.externalName)
  }
}
