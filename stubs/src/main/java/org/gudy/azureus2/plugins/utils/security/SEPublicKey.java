/* Stand-in for the host client (not the real host): this installation's public key. */
package org.gudy.azureus2.plugins.utils.security;

public class SEPublicKey
{
	private final byte[] encoded;

	SEPublicKey(byte[] encoded) {
		this.encoded = encoded;
	}

	public byte[] encodeRawPublicKey() {
		return encoded.clone();
	}
}
