/*
 * The one MetricsCalculator; the constructor is private, so INSTANCE is the only instance.
 */
package windowmetrics

class MetricsCalculatorImpl private constructor() : MetricsCalculator {

    companion object {
        @JvmField
        val INSTANCE = MetricsCalculatorImpl()
    }
}
