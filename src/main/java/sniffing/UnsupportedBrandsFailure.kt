package sniffing

import extractor.SniffFailure
import primitives.ImmutableInts

/** No brand that the file names is supported: its major brand and the compatible ones read. */
class UnsupportedBrandsFailure : SniffFailure {
    /**
     * Both fields start unset: 0 and the shared empty list.
     */
    var majorBrand: Int = 0
    var compatibleBrands: ImmutableInts = ImmutableInts.EMPTY
}
