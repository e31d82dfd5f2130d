package unnamed;

import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * Raw key bytes handed to a MAC; clear() wipes them after use.
 */
final class KeyMaterial implements SecretKey {

	private final byte[] key;

	KeyMaterial(byte[] key) {
		this.key = key.clone();
	}

	@Override
	public String getAlgorithm() {
		return "RAW";
	}

	@Override
	public String getFormat() {
		return "RAW";
	}

	@Override
	public byte[] getEncoded() {
		return key.clone();
	}

	final void clear() {
		Arrays.fill(key, (byte) 0);
	}
}
