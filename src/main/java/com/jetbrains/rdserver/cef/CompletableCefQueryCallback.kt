package com.jetbrains.rdserver.cef

import com.jetbrains.rd.ide.model.RdCefFrame
import com.jetbrains.rd.ide.model.RdCefQueryFailure
import com.jetbrains.rd.ide.model.RdCefQueryResponse
import com.jetbrains.rd.ide.model.RdCefQuerySuccess
import kotlinx.coroutines.CompletableDeferred
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.callback.CefQueryCallback

/** A query's callback whose first answer, a handler's success or failure or a cancellation, [await] gives. */
class CompletableCefQueryCallback(val browser: CefBrowser) : CefQueryCallback {
  private val response = CompletableDeferred<RdCefQueryResponse>()

  override fun success(response: String) {
    this.response.complete(RdCefQuerySuccess(response))
  }

  override fun failure(errorCode: Int, errorMessage: String) {
    response.complete(RdCefQueryFailure(errorCode, errorMessage))
  }

  /** Ends the query unanswered: [await] throws [OurCancellationException] with [message]. */
  fun cancel(message: String) {
    response.completeExceptionally(OurCancellationException(message))
  }

  suspend fun await(): RdCefQueryResponse = response.await()
}

/** A query cancelled by the router (not by its coroutine's cancellation). */
class OurCancellationException(message: String) : Exception(message)

/** The client's frame as the handlers see it. */
fun RdCefFrame.fromModel(): CefFrame = object : CefFrame {
  override val identifier = this@fromModel.identifier
  override val name = this@fromModel.name
  override val url = this@fromModel.url
}
