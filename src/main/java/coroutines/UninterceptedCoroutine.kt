// The standard library's internal coroutine classes are used directly here.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

/**
 * Wrapper for a completion whose context is EmptyCoroutineContext, which
 * RestrictedContinuationImpl requires, so there is no interceptor to apply.
 */
internal class UninterceptedCoroutine(
    completion: kotlin.coroutines.Continuation<*>?,
    private val block: Function2<*, *, *>,
    private val receiver: Any?
) : kotlin.coroutines.jvm.internal.RestrictedContinuationImpl(completion as kotlin.coroutines.Continuation<Any?>) {

    private var label: Int = 0

    /**
     * Label 0 returns whatever the block returns, including the suspension marker. Label 1 unwraps
     * the value the block resumed with.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (this.label) {
            0 -> {
                this.label = 1
                result.throwOnFailure()
                (block as Function2<Any?, kotlin.coroutines.Continuation<Any?>, Any?>).invoke(
                    receiver,
                    this
                )
            }

            1 -> {
                this.label = 2
                result.throwOnFailure()
                // Any failure was rethrown on the line above, so this only unwraps a success
                // value.
                result.getOrThrow()
            }

            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
