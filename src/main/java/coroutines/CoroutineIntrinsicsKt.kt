// The standard library's internal coroutine classes are used directly here.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlin.coroutines.EmptyCoroutineContext

/**
 * Builds an unstarted coroutine for this two-argument suspend block after passing completion
 * through probeCoroutineCreated. A compiled suspend lambda makes its own fresh instance through
 * create. Any other function object is wrapped, and the restricted wrapper is used only when the
 * context is EmptyCoroutineContext. No interceptor is applied here.
 */
fun <R, T> Function2<R, kotlin.coroutines.Continuation<T?>, Any?>.createCoroutine(receiver: R, completion: kotlin.coroutines.Continuation<T?>): kotlin.coroutines.Continuation<kotlin.Unit> {
    val actualCompletion = kotlin.coroutines.jvm.internal.probeCoroutineCreated(completion)
    if (this is kotlin.coroutines.jvm.internal.BaseContinuationImpl) {
        return this.create(receiver, actualCompletion)
    }
    val context = actualCompletion.context
    if (context === EmptyCoroutineContext) {
        return UninterceptedCoroutine(completion = actualCompletion, block = this, receiver = receiver)
    }
    return InterceptedCoroutine(completion = actualCompletion, context = context, block = this, receiver = receiver)
}

/**
 * Only a ContinuationImpl can ask its context's interceptor for a wrapped continuation; any other
 * continuation comes back unchanged.
 */
fun <T> kotlin.coroutines.Continuation<T?>.intercepted(): kotlin.coroutines.Continuation<T?> {
    if (this is kotlin.coroutines.jvm.internal.ContinuationImpl) {
        return this.intercepted() as kotlin.coroutines.Continuation<T?>
    }
    return this
}
