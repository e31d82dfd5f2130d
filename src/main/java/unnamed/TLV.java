package unnamed;

/**
 * One TLV of EAP-TLV (type 33) as PEAPv0 carries it: a flags-and-type word (M bit 0x8000, R bit
 * 0x4000, 14-bit type), a two-byte length, then the value.
 */
public class TLV {
    /**
     * The Result TLV and its status values.
     */
    static final int RESULT = 3;
    static final int SUCCESS = 1;
    static final int FAILURE = 2;

    private int type;
    private boolean mandatory;
    private byte[] value = new byte[0];

    public TLV() {
    }

    TLV(final int flagsAndType, final byte[] value) {
        this.type = flagsAndType & 0x3FFF;
        this.mandatory = (flagsAndType & 0x8000) != 0;
        this.value = value;
    }

    public final int getType() {
        return type;
    }

    public final boolean isMandatory() {
        return mandatory;
    }

    /**
     * The status a Result TLV carries: 1 success, 2 failure.
     */
    public final int getStatus() {
        return value.length < 2 ? 0 : ((value[0] & 0xff) << 8) | (value[1] & 0xff);
    }
}
