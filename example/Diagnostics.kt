/*
 * Exercises four backend services from both sides. Console filters registered on the host are
 * applied and followed through the client's filter model. Account-info calls are made through the
 * host's wrapper and answered by handlers on the client's model. Queries go through a browser
 * message router, and the client's diagnostics requests are sent. Each part runs in its own step,
 * so one failure leaves the others running. The filter part depends on order: the colour and both
 * extensions are set before the host service is fetched, and the yield comes before the model is
 * used.
 */
package example

import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.project.Project
import com.intellij.ui.JBAccountInfoService
import com.intellij.ide.gdpr.Version
import com.intellij.unscramble.AnalyzeStacktraceUtil
import com.jetbrains.codeWithMe.model.diagnosticsModel
import com.jetbrains.rd.ide.model.FilterContext
import com.jetbrains.rd.ide.model.FilterHyperlinkModel
import com.jetbrains.rd.ide.model.FilterKind
import com.jetbrains.rd.ide.model.FilterNavigationContext
import com.jetbrains.rd.ide.model.JbaAuthData
import com.jetbrains.rd.ide.model.RdCefFrame
import com.jetbrains.rd.ide.model.RdCefQuery
import com.jetbrains.rd.ide.model.filterProviderModel
import com.jetbrains.rd.ide.model.jbaInfoModel
import com.jetbrains.rd.platform.codeWithMe.jba.fromModel
import com.jetbrains.rd.platform.codeWithMe.jba.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.cef.BackendCefMessageRouter
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl
import com.jetbrains.rdserver.core.getProtocolModel
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.diagnostics.BackendDiagnosticsHost
import com.jetbrains.rdserver.filters.BackendConsoleFilterHost
import com.jetbrains.rdserver.jba.BackendJbaInfoModelHost
import java.awt.Color
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.browser.CefMessageRouter
import org.cef.callback.CefQueryCallback
import org.cef.handler.CefMessageRouterHandler

/** Console filters, account info, a browser query and diagnostics for the client, reached as the host and client do. */
internal suspend fun filterRouteAndDiagnose(session: RemoteProjectSessionImpl, lifetime: Lifetime) {
  val appSession = session.appSession
  step("console filters") {
    // The host's own filters and colours: file positions in stack traces are links, errors in consoles are red.
    val errorKey = TextAttributesKey.createTextAttributesKey("LOG_ERROR_OUTPUT")
    // Sets red on the global scheme. The highlighters printed below show only the key's external
    // name, not the colour.
    EditorColorsManager.getInstance().globalScheme.setAttributes(errorKey, TextAttributes(Color.RED))
    // Completed by the link filter when a link is followed. The await at the end of this step
    // suspends until then.
    val followed = CompletableDeferred<String>()
    // Matches names such as Main.kt:12 and makes each a link, with no attributes. It is registered
    // for the lifetime, so it is removed when the lifetime ends.
    AnalyzeStacktraceUtil.EP_NAME.point.registerExtension(PatternFilter(Regex("\\w+\\.kt:\\d+"), null) { followed.complete(it) }, lifetime)
    // Highlights each ERROR in red and gives no link.
    val errors = PatternFilter(Regex("ERROR"), TextAttributes(Color.RED), null)
    ConsoleFilterProvider.FILTER_PROVIDERS.point.registerExtension(ConsoleFilterProvider { arrayOf(errors) }, lifetime)
    // The result is not kept: the host service is fetched only so it exists before the model is
    // used.
    session.service<BackendConsoleFilterHost>()
    yield()
    val model = session.getProtocolModel().filterProviderModel
    // Two lines: ERROR sits at 0..5 of the first line, and Main.kt:12 appears in the second line
    // after the first line's 11 characters.
    val text = "ERROR boom\n\tat example.MainKt.main(Main.kt:12)\n"
    // FilterKind.All asks for every kind of filter. The result mixes plain and hyperlink
    // highlighters, which are told apart by class.
    val highlighters = model.applyFilter.startSuspending(FilterContext(text, FilterKind.All))
    highlighters.forEach { println("  ${it.javaClass.simpleName} ${it.start}..${it.end} ${it.textAttributesKey.externalName}") }
    // first() throws if no hyperlink came back, which ends this step before the await.
    model.navigate.fire(FilterNavigationContext(text, FilterKind.All, highlighters.filterIsInstance<FilterHyperlinkModel>().first()))
    println("  followed the link to ${followed.await()}")
  }
  step("account info") {
    // Each handler set below takes the request, calls the local account service and converts the
    // answer with toModel.
    val client = appSession.protocol.jbaInfoModel // the client's side answers from its account service
    val account = JBAccountInfoService.getInstance()
    client.getServiceConfiguration.set { _, _ -> account.getServiceConfiguration().toModel() }
    client.performLogin.set { _, it -> account.performLogin(it.loginMode.fromModel(), it.authProviderId).toModel() }
    client.getAvailableLicenses.set { _, it -> account.getAvailableLicenses(it.productCode).toModel() }
    client.issueTrialLicense.set { _, it -> account.issueTrialLicense(it.productCode, it.consentOptions, false).toModel() }
    // The dry run passes no consent options and true as the last flag, while the real trial call
    // passes the client's options and false.
    client.issueTrialLicenseDryRun.set { _, it -> account.issueTrialLicense(it.productCode, emptyList(), true).toModel() }
    client.recordAgreementAcceptance.set { _, it ->
      account.recordAgreementAcceptance(it.productCode, it.documentName, it.acceptedVersion).toModel()
    }
    // Null when no user is signed in, so no auth data is published. Otherwise the user data goes
    // out with the id token.
    client.jbaAuthData.set(account.userData?.let { JbaAuthData(it.toModel(), account.idToken) })
    // The calls below on the host wrapper are answered by the handlers set above, so those
    // handlers must be set first.
    val host = BackendJbaInfoModelHost.getInstance(appSession)
    // Browser login with a null provider id.
    println("  configuration: ${host.getServiceConfiguration()}; login: ${host.performLogin(JBAccountInfoService.LoginMode.BROWSER, null)}")
    println("  licences: ${host.getAvailableLicenses("EX")}; trial: ${host.issueTrialLicense("EX", listOf("mail"))}; " +
            "dry run: ${host.dryRunIssueTrialLicense("EX")}")
    println("  agreement: ${host.recordAgreementAcceptance("EX", "privacy", Version(1, 0))}; user: ${host.userData.value}, " +
            "id token: ${host.idToken.value}")
  }
  step("browser query") {
    val router = BackendCefMessageRouter(CefMessageRouter.CefMessageRouterConfig())
    val browser = object : CefBrowser { override val identifier = 1 }
    // Answers only 'ping', at once, with the frame's URL. It returns true for 'ping' and 'wait',
    // so 'wait' is taken but never answered. It returns false for anything else, so 'other' goes
    // unhandled.
    val handler = object : CefMessageRouterHandler {
      override fun onQuery(browser: CefBrowser, frame: CefFrame, queryId: Long, request: String, persistent: Boolean,
                           callback: CefQueryCallback): Boolean {
        if (request == "ping") callback.success("pong from ${frame.url}")
        return request == "ping" || request == "wait"
      }

      override fun onQueryCanceled(browser: CefBrowser, frame: CefFrame, queryId: Long) = println("  query $queryId cancelled")
    }
    router.addHandler(handler, true)
    val frame = RdCefFrame("1", "main", "file:///index.html")
    println("  ping: ${router.handleQuery(browser, RdCefQuery(1, "ping", false, frame))}")
    println("  other: ${router.handleQuery(browser, RdCefQuery(2, "other", false, frame))}")
    coroutineScope {
      // The 'wait' query never gets an answer, so it runs in its own coroutine and is still
      // pending when the handler is removed below.
      val pending = launch { router.handleQuery(browser, RdCefQuery(3, "wait", false, frame)) }
      // Lets the launched query start before the removal.
      yield()
      // Wrapped in its own step so that if removal fails, the failure is printed and the pending
      // job is still cancelled.
      step("  removing a handler with a pending query") { router.removeHandler(handler) }
      // Without this cancel, coroutineScope would wait for the pending query forever.
      pending.cancel()
    }
  }
  step("diagnostics") {
    // Fetched only so the host service exists before the client's model is called. The result is
    // not kept.
    BackendDiagnosticsHost.getInstance(appSession)
    val client = appSession.protocol.diagnosticsModel
    println("  fingerprints: ${client.getFingerprints.startSuspending(Unit)}")
    // A null argument. Its own step keeps a failure here from hiding the fingerprints already
    // printed.
    step("  backend logs") { println(client.collectBackendLogs.startSuspending(null)) }
  }
}

/** A filter as the host has them: each match of [pattern] is highlighted with [attributes], or is a link when [follow] is set. */
private class PatternFilter(val pattern: Regex, val attributes: TextAttributes?, val follow: ((String) -> Unit)?) : Filter {
  override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
    // entireLength counts the text up to the end of this line, so subtracting the line's length
    // gives where the line starts. For example, a 36-character line with entireLength 47 starts at
    // 11.
    val lineStart = entireLength - line.length
    // Each match gets its own HyperlinkInfo that passes the matched text to follow. When follow is
    // null the item has no link.
    val items = pattern.findAll(line).map { match ->
      val link = follow?.let { object : HyperlinkInfo { override fun navigate(project: Project) = it(match.value) } }
      // The end offset is exclusive, hence last plus one. Main.kt:12 at 24..33 of a line starting
      // at 11 becomes 35..45.
      Filter.ResultItem(lineStart + match.range.first, lineStart + match.range.last + 1, link, attributes)
    }.toList()
    // Returns null, not an empty result, when nothing matches.
    return if (items.isEmpty()) null else Filter.Result(items)
  }
}
