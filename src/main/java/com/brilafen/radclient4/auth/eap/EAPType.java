/*
 * Models an EAP method as a vendor id plus a type number, where vendor 0 means an IETF-assigned
 * type, and gives it value equality so instances work as map keys. The nested TYPE enum gives each
 * known IETF method one shared instance. toString names IETF types through EAPPacket and vendor
 * types as vendor:type.
 */
package com.brilafen.radclient4.auth.eap;

public class EAPType {
    /**
     * Constants that share a number hold equal EAPType values: EXPANDED and EXPANDED_NAK at 254,
     * and the three PEAP constants at 25.
     */
    public enum TYPE {
        AKA(23),
        AKAPrime(50),
        GTC(6),
        EXPANDED(254),
        EXPANDED_NAK(254),
        EXPERIMENTAL(255),
        IDENTITY(1),
        LEAP(17),
        MD5(4),
        MSCHAPV2(26),
        NAK(3),
        MS_AUTHENTICATION_TLV(33),
        NOTIFICATION(2),
        OTP(5),
        PEAP(25),
        PEAPV1(25),
        PEAPV2(25),
        SIM(18),
        TLS(13),
        PSK(47),
        TTLS(21),
        IKEv2(49),
        FAST(43),
        UNDEFINED(0);

        private final EAPType eapType;

        TYPE(int type) {
            eapType = new EAPType(type);
        }

        public final EAPType getType() {
            return eapType;
        }

        /**
         * Prints, for example, EAP-MSCHAPV2 for MSCHAPV2.
         */
        @Override
        public final String toString() {
            return "EAP-" + name();
        }
    }

    private int vendorId = 0;
    private int type = 0;
    private int hashCode;

    public EAPType(EAPType eapType) {
        this.type = eapType.getType();
        vendorId = eapType.getVendorId();
    }

    public EAPType(int vendor, int type) {
        this.type = type;
        this.vendorId = vendor;
    }

    public EAPType(int type) {
        this.type = type;
        vendorId = 0;
    }

    public int getType() {
        return type;
    }

    public int getVendorId() {
        return vendorId;
    }

    public boolean isVendor() {
        return vendorId != 0 ? true : false;
    }

    public boolean isIETF() {
        return vendorId == 0 ? true : false;
    }

    /**
     * True for IETF types 0 through 3, which are the TYPE numbers of UNDEFINED, IDENTITY,
     * NOTIFICATION and NAK.
     */
    public boolean isControl() {
        return isIETF() && type < 4 ? true : false;
    }

    @Override
    public int hashCode() {
        // Packs the low 24 bits of the vendor with the type shifted into the top byte, so vendor 0
        // with type 26 gives 0x1A000000. A result of 0, as for vendor 0 with type 0, is recomputed
        // on every call.
        if (hashCode == 0) {
            int hash = vendorId & 0xffffff;
            hash |= (type << 24);
            hashCode = hash;
        }
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        if (obj.hashCode() == hashCode()) {
            EAPType compare = (EAPType) obj;
            if (compare.getVendorId() == getVendorId() && compare.getType() == getType()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        if (vendorId == 0) {
            return EAPPacket.getTypeName(type);
        }
        return vendorId + ":" + type;
    }
}
