/*
 * Provides a suspendable function of a lifetime and an offset that yields no preview: any call
 * that does not throw completes with null without suspending. Each invoke makes a fresh instance
 * and runs invokeSuspend once, which checks its label and the incoming result only when the
 * listener's marker is absent.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.jetbrains.rdserver.completion

import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function3

internal class CreateCustomLookupModel(
    completion: Continuation<*>?,
) : SuspendLambda(3, completion as Continuation<Any?>?), Function3<Any?, Any?, Any?, Any?> {

    /**
     * Only 0 is accepted, and any other value reaches the error branch when no marker is set.
     */
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val marker = BackendClientLookupManagerListener.getMarker();
        if ((marker == null)) {
            do {
                when (label) {
                    // Rethrows a failure passed in at the start, and a success value is discarded.
                    0 -> result.getOrThrow()
                    else -> throw IllegalStateException(errorMessage)
                }
            } while (false);

        }

        // Reached with or without a marker, so every call that does not throw returns null.
        return null;
    }

    public operator fun invoke(lifetime: Lifetime, offset: Int, completion: Continuation<RdIntentionPreviewInfo?>?): Any? {
        // The lifetime and offset are not used, and only the continuation is passed on.
        return CreateCustomLookupModel(completion).invokeSuspend(Result.success(Unit));
    }

    public override operator fun invoke(lifetime: Any?, offset: Any?, completion: Any?): Any? {
        return invoke(lifetime as Lifetime, (offset as Number).toInt(), completion as Continuation<RdIntentionPreviewInfo?>?);
    }

    companion object {
        private val errorMessage: String by lazy {
            // Decodes the error message; the first character is always decoded
            val chars = "".toCharArray()
            var i = 0
            do {
                val mask = when (i % 7) {
                    0 -> 98
                    1 -> 38
                    2 -> 110
                    3 -> 62
                    4 -> 19
                    5 -> 95
                    else -> 31
                }

                // Each character is XORed with 113 xor one of seven keys picked by i % 7.
                val result = chars[i].code xor (113 xor mask)

                chars[i] = result.toChar()
                i++
            } while (i < chars.size)
            String(chars).intern()
        }
    }
}
