/*
 * Computes a custom preview for one editor's completion lookup and returns it as an
 * RdIntentionPreviewInfo, as a suspendable function of a lifetime and an offset. Each invoke
 * builds a fresh instance, stores the lifetime and offset in it and runs invokeSuspend, which
 * steps through label. In state 0 it calls getCustomPreview with the instance as continuation, and
 * in state 1 it takes the preview when resumed. The listener's marker is read before any step, and
 * it is set after the result whenever ActionTimestamp's flag is present.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.jetbrains.rdserver.completion

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.Editor
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.actions.ActionTimestamp
import com.jetbrains.rdserver.ui.intentions.toRd
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function3

internal class BindLookupModel(
    private val session: ClientProjectSession,
    private val editor: Editor,
    private val lookup: LookupImpl,
    completion: Continuation<*>?,
) : SuspendLambda(3, completion as Continuation<Any?>?), Function3<Any?, Any?, Any?, Any?> {

    /**
     * 0 means getCustomPreview has not been called yet, 1 means the call was issued and the next
     * invokeSuspend carries its result, and any other value reaches the error branch.
     */
    var label: Int = 0

    var lifetime: Lifetime? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Read before state 0 clears the field, so getCustomPreview still receives the lifetime
        // that invoke stored.
        val spilledLifetime = lifetime;
        val marker = BackendClientLookupManagerListener.getMarker();
        val savedOffset = offset;
        // With the marker set, the lambda object itself is returned
        if (marker != null) {
            return this;
        }
        val preview: Any?;
        when (label) {
            0 -> {
                result.getOrThrow();
                lifetime = null;
                offset = savedOffset;
                // Set before the call so that a resumption after COROUTINE_SUSPENDED enters branch
                // 1 instead of calling getCustomPreview again.
                label = 1;
                // The cast requires invoke to have set lifetime, and a null here throws.
                preview = getCustomPreview(spilledLifetime as Lifetime, session, editor, lookup, savedOffset, this);
                if (preview == COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED;
                }
            }
            1 -> {
                // On the resumed path the preview arrives in result, and a failed call is rethrown
                // here.
                preview = result.getOrThrow();
            }
            else -> throw IllegalStateException(errorMessage)
        }

        val previewInfo = preview as IntentionPreviewInfo?;
        // A null preview stays null instead of being converted.
        val info: RdIntentionPreviewInfo? = if (previewInfo != null) {
            previewInfo.toRd()
        } else {
            null
        };
        if (ActionTimestamp.getFlag() != null) {
            BackendClientLookupManagerListener.setMarker("");
        }

        return info;
    }

    public operator fun invoke(lifetime: Lifetime, offset: Int, completion: Continuation<RdIntentionPreviewInfo?>?): Any? {
        // A new instance per call keeps each call's lifetime, offset and label separate, and
        // starting with a successful Unit result enters state 0.
        return BindLookupModel(session, editor, lookup, completion).also { block -> block.lifetime = lifetime; block.offset = offset }.invokeSuspend(Result.success(Unit));
    }

    public override operator fun invoke(lifetime: Any?, offset: Any?, completion: Any?): Any? {
        // Untyped entry point, where the offset may arrive as any Number and is narrowed with
        // toInt.
        return invoke(lifetime as Lifetime, (offset as Number).toInt(), completion as Continuation<RdIntentionPreviewInfo?>?);
    }

    companion object {
        private val errorMessage: String by lazy {
            // Decodes the error message; the first character is always decoded
            val chars = "".toCharArray()
            var i = 0
            do {
                val mask = when (i % 7) {
                    0 -> 101
                    1 -> 113
                    2 -> 78
                    3 -> 116
                    4 -> 60
                    5 -> 42
                    else -> 122
                }

                // Each character is XORed with 124 xor a key picked by i % 7, so index 8 reuses
                // the key of index 1.
                val result = chars[i].code xor (124 xor mask)

                chars[i] = result.toChar()
                i++
            } while (i < chars.size)
            String(chars).intern()
        }
    }

    /**
     * Set by invoke and passed unchanged to getCustomPreview.
     */
    private var offset: Int = 0
}
