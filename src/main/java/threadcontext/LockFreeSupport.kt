/*
 * Holds a unique marker for a false condition, and unwraps a NodeHolder to its node when it holds
 * one, otherwise casts the argument to ListNode.
 */
package threadcontext

public object LockFreeSupport {
    private val CONDITION_FALSE: Any = Symbol("CONDITION_FALSE")

    @JvmStatic
    fun conditionFalse(): Any = CONDITION_FALSE

    @JvmStatic
    fun asListNode(op: Any?): ListNode {
        op.let {
            if (it is NodeHolder) {
                it.node?.let { node -> return node }
            }
        }

        return op as ListNode
    }
}
