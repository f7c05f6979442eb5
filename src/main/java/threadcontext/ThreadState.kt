package threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

/**
 * The values saved from the thread context elements of [context], restored in reverse order.
 */
internal class ThreadState(
    @JvmField val context: CoroutineContext,
    size: Int
) {
    /**
     * The arrays are sized by the element count, so push runs once per element, in fold order.
     */
    private var index = 0
    private val values: Array<Any?> = arrayOfNulls<Any?>(size)
    private val elements: Array<ThreadContextElement<Any?>?> = arrayOfNulls(size)

    fun push(element: ThreadContextElement<*>, oldValue: Any?) {
        values[index] = oldValue
        @Suppress("UNCHECKED_CAST")
        elements[index++] = element as ThreadContextElement<Any?>
    }

    /**
     * Reverse order undoes the updates last-in first-out, so the first element updated is restored
     * last.
     */
    fun restore(context: CoroutineContext) {
        // walk the elements in reverse order to restore their saved values
        for (i in elements.indices.reversed()) {
            val element = elements[i]
            element!!
            element.restoreThreadContext(context, values[i])
        }
    }
}
