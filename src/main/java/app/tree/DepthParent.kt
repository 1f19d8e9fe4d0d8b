package app.tree

/** A model with child models; [DepthNode.applyDepth] gives its children the next depth. */
interface DepthParent {
    fun children(): List<*>?
}
