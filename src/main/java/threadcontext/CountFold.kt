package threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Folds from 0; three elements give 0, then the element, then 2, then 3. A non-Int result means
 * one element was seen, so it counts as 1.
 */
internal object CountFold : Function2<Any?, CoroutineContext.Element, Any?> {
    override fun invoke(countOrElement: Any?, element: CoroutineContext.Element): Any? = when (element) {
        is ThreadContextElement<*> -> {
            when (val count = countOrElement as? Int ?: 1) {
                0 -> element // there were no elements before -- use this one directly
                else -> count + 1
            }
        }
        else -> countOrElement // not a thread context element, keep the result so far
    }
}
