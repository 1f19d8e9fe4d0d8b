/*
 * Assigns tree depth to nested models: each DepthNode gets its level, and DepthParent children are
 * visited one level deeper.
 */
package app.tree

interface DepthNode {

    var depth: Int

    companion object DepthUtils {
        /**
         * Mutates the elements and returns the same list; e.g. roots get 0, their children 1 and
         * grandchildren 2.
         */
        fun <T> applyDepth(models: List<T>, depth: Int = 0): List<T> {
            models.forEach {
                if (it is DepthNode) {
                    it.depth = depth
                }
                if (it is DepthParent) {
                    it.children()?.let {
                        applyDepth(it, depth + 1)
                    }
                }
            }
            return models
        }
    }
}
