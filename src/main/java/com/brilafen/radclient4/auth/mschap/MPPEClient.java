package com.brilafen.radclient4.auth.mschap;

import com.brilafen.radclient4.attributes.Attribute;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.attributes.Microsoft;
import com.brilafen.radclient4.attributes.VendorSpecific;
import com.brilafen.radclient4.radutil.RADIUSEncode;
import com.brilafen.radclient4.radutil.Rand;

/**
 * Decodes and makes MPPE keys for a client.
 */
public class MPPEClient {
	/**
	 * Set once by extract and never reset, so after repeated calls they still reflect any earlier
	 * response that carried keys.
	 */
	private boolean v2KeysPresent = false;
	private boolean v1KeysPresent = false;
	private byte []encryptionPolicy, mppeKeys;
	private byte []sendKey, receiveKey;

	public MPPEClient() {
	}

	/**
	 * Reads the vendor 311 attributes. If type 12 is present, types 16 and 17 are not read. A
	 * type-12 value that is not exactly 32 bytes ends decoding with no keys set.
	 */
	public void extract(final AttributeList response, final byte[] authenticator, final byte[] secret) {
		Attribute []attr;

		//Microsoft vendor id
		if (response.getVendorSpecific(Microsoft.VENDORID).length == 0)
			return;

		//Decode encryption policy, if any
		if ((attr = response.getVendorSpecific(Microsoft.VENDORID, 8)).length > 0) {
			// A type-8 value of any other length leaves the policy as it was, which is null on the
			// first call.
			if (attr[0].getDataLength() == 4)
				encryptionPolicy = attr[0].getData();
		} else {
			// Default when type 8 is absent: four bytes with BOTH_FLAG (0x60) in the last byte.
			encryptionPolicy = new byte[4];
			encryptionPolicy[3] = MS_MPPE_Encryption.BOTH_FLAG;
		}

		//Decode encryption type. Not needed.
		if ((attr = response.getVendorSpecific(Microsoft.VENDORID, 7)).length > 0
		&& attr[0].getDataLength() > 0) {
			if (attr[0].getDataLength() == 4)
				attr[0].getData(); //Do nothing for now
		} else {
			//Default encryption types, not stored
			byte[] encryptionTypes = new byte[4];
			encryptionTypes[3] = MS_MPPE_Encryption.BOTH_FLAG;
		}

		//Decode MS-CHAP-MPPE-Keys
		if ((attr = response.getVendorSpecific(Microsoft.VENDORID, 12)).length > 0) {
			byte[] data;
			if ((data = attr[0].getData()) == null || data.length != 32)
				return;
			v1KeysPresent = true;

			this.mppeKeys = RADIUSEncode.decodePAPPassword(data, authenticator, secret);
		}
		else {
			Attribute []vsSendKey, vsReceiveKey;
			vsSendKey = response.getVendorSpecific(Microsoft.VENDORID, 16);
			vsReceiveKey = response.getVendorSpecific(Microsoft.VENDORID, 17);
			if (vsSendKey.length == 0 || vsReceiveKey.length == 0)
				return;
			
			v2KeysPresent = true;
			this.sendKey = vsSendKey[0].getData();
			this.receiveKey = vsReceiveKey[0].getData();
			
			// Both keys are decoded with the same authenticator and secret, and the decoded value
			// replaces the raw attribute data.
			this.sendKey = RADIUSEncode.saltDecode(this.sendKey, authenticator, secret);
			this.receiveKey = RADIUSEncode.saltDecode(this.receiveKey, authenticator, secret);
		}
	}

	public boolean hasV1Keys() {
		return v1KeysPresent;
	}

	public boolean hasV2Keys() {
		return v2KeysPresent;
	}

	public byte []getEncryptionPolicy(){ return null; }

	public byte []getSendKey() { return sendKey; }
	
	public byte []getReceiveKey() { return receiveKey; }

	/**
	 * @return MS-CHAP-MPPE-KEYS value
	 */
	public byte []getMPPEKeys() {
		return mppeKeys;		
	}

	/**
	 * @return 16-byte NT key
	 */
	public byte[] getNTKey() {
		// Copies bytes 8 through 23 of the decoded type-12 block, so it returns a key only after
		// extract has found that attribute.
		if (!hasV1Keys())
			return null;

		final byte []ntKey = new byte[16];
		System.arraycopy(mppeKeys, 8, ntKey, 0, 16);
		return ntKey;
	}

	/**
	 * @param salted set to true to create a new salt
	 */
	public AttributeList createMPPEKeys(final byte []request, final byte []secret, 
		final byte []authenticator, final boolean salted) {
		//MPPE pass, or actually, the encryption keys:
		final AttributeList list = new AttributeList();
		byte []sendRecv = new byte[32];

		// When not salted, the 32-byte block is hidden as a User-Password is (RFC 2548 section 2.4.1).
		if (salted) {
			//Allocate and generate salt
			byte []salt = new byte[2];
			Rand.nextBytes(salt);
			salt[0] |= 0x80;	//the top bit of the first salt byte must be set
			sendRecv = RADIUSEncode.saltEncode(salt, sendRecv, secret, authenticator);
		} else {
			sendRecv = RADIUSEncode.encodePAPPassword(sendRecv, secret, authenticator);
		}

		VendorSpecific keysVsa;
		(keysVsa = new VendorSpecific(Microsoft.VENDORID)).add(12, sendRecv);
		list.add(keysVsa.getAttribute());

		VendorSpecific typesVsa;
		(typesVsa = new VendorSpecific(Microsoft.VENDORID)).add(7, new byte[]{0, 0, 0, 1});
		list.add(typesVsa.getAttribute());

		VendorSpecific policyVsa;
		(policyVsa = new VendorSpecific(Microsoft.VENDORID)).add(8, new byte[]{0, 0, 0, 0x02|0x04});
		list.add(policyVsa.getAttribute());

		return list;
	}
}
