package media;

/**
 * A big-endian reader over a byte array, from position up to limit.
 */
public class ByteReader {

    public byte[] data;
    public int position;
    private int limit;

    /** Reads the given bytes; null reads as no bytes. */
    public ByteReader(byte[] data) {
        this.data = data == null ? new byte[0] : data;
        // The limit starts at the full array length.
        this.limit = this.data.length;
    }

    public ByteReader(int size) {
        this(new byte[size]);
    }

    /** Starts again at position 0 with a new limit, growing the array where it is too small. */
    public void reset(int limit) {
        if (data.length < limit) {
            // The new array is zero-filled; old bytes are not carried over.
            data = new byte[limit];
        }
        position = 0;
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int bytesLeft() {
        // Negative once position has passed limit.
        return limit - position;
    }

    public void skipBytes(int count) {
        position += count;
    }

    public int readInt() {
        // Big-endian: 01 02 03 04 reads as 0x01020304; the 0xFF mask stops a byte like 0x80 from
        // sign-extending.
        return (data[position++] & 0xFF) << 24 | (data[position++] & 0xFF) << 16
                | (data[position++] & 0xFF) << 8 | (data[position++] & 0xFF);
    }

    public long readLong() {
        // Java evaluates the left operand first, so the first four bytes become the high word; FF
        // FF FF FF 00 00 00 01 gives -4294967295.
        return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
    }

    public long readUnsignedInt() {
        // FF FF FF FF gives 4294967295, not -1.
        return readInt() & 0xFFFFFFFFL;
    }

    /** Throws where the value does not fit an int. */
    public int readUnsignedIntToInt() {
        int value = readInt();
        // Any value of 0x80000000 or more reads as a negative int.
        if (value < 0) {
            throw new IllegalStateException("Top bit not zero: " + value);
        }
        return value;
    }

    public void readBytes(byte[] target, int offset, int length) {
        // arraycopy throws before position moves where the range falls outside either array.
        System.arraycopy(data, position, target, offset, length);
        position += length;
    }
}
