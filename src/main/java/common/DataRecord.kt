/*
 * A mutable record with a nullable value and label, and kind and code starting at zero.
 */
package common

class DataRecord {
    var value: String? = null
    var kind: Int = 0
    var code: Int = 0
    var label: String? = null
}
