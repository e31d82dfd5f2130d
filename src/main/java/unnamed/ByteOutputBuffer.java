package unnamed;

import com.brilafen.radclient4.radutil.ByteOutputStream;

/**
 * An in-memory output for the record streams; reset() wipes what it holds.
 */
final class ByteOutputBuffer extends ByteOutputStream {
}
