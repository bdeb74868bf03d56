package windowmetrics

/**
 * Works out window metrics.
 */
interface MetricsCalculator {

    /**
     * Points at MetricsCalculatorImpl's single instance, so both names give the same object.
     */
    companion object {
        @JvmField
        val INSTANCE: MetricsCalculator = MetricsCalculatorImpl.INSTANCE
    }
}
