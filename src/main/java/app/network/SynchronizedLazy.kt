/*
 * The value comes from the first resolve's argument and later arguments are ignored: resolve(1)
 * with { it * 2 } gives 2, and a later resolve(5) still gives 2.
 */
package app.network

/**
 * 带参数的懒加载值：首次调用时用参数计算结果并缓存，之后直接返回该结果（线程安全）。
 */
class SynchronizedLazy<P, T>(
    initializer: (P) -> T,
) {
    @JvmField
    var initializer: ((P) -> T)? = initializer

    @Volatile
    @JvmField
    var value: Any? = UNINITIALIZED

    fun resolve(param: P): T {
        val v = value
        if (v !== UNINITIALIZED) return v as T
        // The value is checked again under the lock so racing callers run the initializer only
        // once. If the initializer throws, value stays unset and the next call retries.
        return synchronized(this) {
            val vv = value
            if (vv !== UNINITIALIZED) vv as T
            else {
                val result = initializer!!.invoke(param)
                value = result
                initializer = null
                result
            }
        }
    }
}

/** Marks a value not computed yet. */
private object UNINITIALIZED
