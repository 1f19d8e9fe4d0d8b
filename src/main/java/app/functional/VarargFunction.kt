/*
 * Declares a function whose invoke takes any number of arguments as one array.
 */
package app.functional

import kotlin.jvm.internal.FunctionBase

/**
 * 以数组形式接收任意数量参数的函数。
 */
@SinceKotlin(version = "1.3")
interface VarargFunction<out R> : Function<R>, FunctionBase<R> {
    override val arity: Int

    operator fun invoke(vararg args: Any?): R
}
