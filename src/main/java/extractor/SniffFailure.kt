package extractor

/**
 * Why an input was not taken for the format it was sniffed for.
 */
interface SniffFailure
