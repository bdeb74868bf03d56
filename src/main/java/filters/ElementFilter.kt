/*
 * A single-method predicate that accepts or rejects one element of type T.
 */
package filters

fun interface ElementFilter<T> {

    fun apply(element: T): Boolean
}
