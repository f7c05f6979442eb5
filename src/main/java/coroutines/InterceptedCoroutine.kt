// The standard library's internal coroutine classes are used directly here.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

/**
 * Wraps a plain function object as a coroutine for a completion with a non-empty context, so that
 * context and its interceptor stay reachable.
 */
internal class InterceptedCoroutine(
    completion: kotlin.coroutines.Continuation<*>?,
    context: kotlin.coroutines.CoroutineContext?,
    private val block: Function2<*, *, *>,
    private val receiver: Any?
) : kotlin.coroutines.jvm.internal.ContinuationImpl(completion as kotlin.coroutines.Continuation<Any?>, context) {

    private var label: Int = 0

    /**
     * The first resume runs the block with this object as its continuation. If the block suspends
     * and later resumes this object, label 1 hands that value on. A third resume throws.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (this.label) {
            0 -> {
                this.label = 1
                // A failure passed in before the block has started is rethrown, and the block
                // never runs.
                result.throwOnFailure()
                (block as Function2<Any?, kotlin.coroutines.Continuation<Any?>, Any?>).invoke(receiver, this)
            }

            1 -> {
                this.label = 2
                result.throwOnFailure()
                result.getOrThrow()
            }

            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
