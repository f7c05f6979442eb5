/*
 * Fold step that keeps the first ThreadContextElement met in a context; once one is found, every
 * later element is passed over.
 */
package threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

internal object FindFold : Function2<ThreadContextElement<*>?, CoroutineContext.Element, ThreadContextElement<*>?> {
    override fun invoke(one: ThreadContextElement<*>?, two: CoroutineContext.Element): ThreadContextElement<*>? =
        if (one != null) one else two as? ThreadContextElement<*>
}
