/*
 * Names a Pair whose two members may be of any type.
 */
package tuples

typealias ValuePair = Pair<*, *>
