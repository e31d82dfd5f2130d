package unnamed;

import com.brilafen.radclient4.radutil.ByteInputStream;

/**
 * An in-memory input for the record streams; reset() wipes what it holds.
 */
final class ByteInputBuffer extends ByteInputStream {

    ByteInputBuffer(final byte[] data) {
        super(data);
    }
}
