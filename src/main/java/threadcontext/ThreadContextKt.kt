package threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

// marks a context without thread context elements
@JvmField
internal val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS")

/**
 * Stateless fold operations, shared by every save and restore below.
 */
private val countFold = CountFold
private val findFold = FindFold
private val updateFold = UpdateFold

/**
 * Global functions that save and restore the thread context elements of a coroutine context.
 */
internal fun CoroutineContext.restoreThreadContext(oldState: Any?) {
    // restore to prior state
    when {
        oldState === NO_THREAD_ELEMENTS -> {
            // fast path: no thread elements were saved
        }
        oldState is ThreadState -> {
            // several elements were saved: each one restores its own state
            oldState.restore(this)
        }
        else -> {
            // a single element was saved: restore it directly
            val elements = fold(null, findFold)
            // Exactly one element existed at save time, and findFold returns the first one in fold
            // order. oldState is the value that element's updateThreadContext returned.
            @Suppress("UNCHECKED_CAST")
            (elements as ThreadContextElement<Any?>).restoreThreadContext(this, oldState)
        }
    }
}

/**
 * oldState is null, a single element, or a count from countThreadElements. Pass the result
 * unchanged to restoreThreadContext on the same context.
 */
internal fun CoroutineContext.saveThreadContext(oldState: Any?): Any? {
    // count all elements unless a count or an element was passed in
    val countOrElement = oldState ?: countThreadElements()
    // do nothing if there are no thread elements
    if (countOrElement === 0) return NO_THREAD_ELEMENTS
    // several elements: save the state of each one
    if (countOrElement is Int) return fold(ThreadState(this, countOrElement), updateFold)
    // a single element: update it directly
    @Suppress("UNCHECKED_CAST")
    return (countOrElement as ThreadContextElement<Any?>).updateThreadContext(this)
}

/**
 * Gives 0 for none, the element itself for exactly one, and an Int of at least 2 for more.
 */
internal fun CoroutineContext.countThreadElements(): Any =
    fold(0, countFold)!!
