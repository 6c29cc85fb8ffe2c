package com.jetbrains.rdserver.completion

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.codeWithMe.asContextElement
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The preview of the item selected in [lookup]: [editor]'s text with the item in place of the part of it typed
 * before [offset]; null with nothing selected or once [lifetime] has ended. Computed off the EDT for [session]'s
 * client; in continuation-passing form, it returns the preview or COROUTINE_SUSPENDED and then resumes [continuation].
 */
internal fun getCustomPreview(lifetime: Lifetime, session: ClientProjectSession, editor: Editor, lookup: LookupImpl, offset: Int,
                              continuation: Continuation<IntentionPreviewInfo?>): Any? =
  suspend { computeCustomPreview(lifetime, session, editor, lookup, offset) }.startCoroutineUninterceptedOrReturn(continuation)

private suspend fun computeCustomPreview(lifetime: Lifetime, session: ClientProjectSession, editor: Editor, lookup: LookupImpl,
                                         offset: Int): IntentionPreviewInfo? {
  val item = lookup.currentItem ?: return null
  val typed = lookup.itemPattern(item)
  return withContext(Dispatchers.Default + session.clientId.asContextElement()) {
    if (lifetime.isNotAlive) return@withContext null
    val text = editor.document.text
    IntentionPreviewInfo.CustomDiff(text, text.substring(0, offset - typed.length) + item.lookupString + text.substring(offset))
  }
}
