/* Stand-in for the host client (not the real host): makes this installation's key pair once per run. */
package org.gudy.azureus2.plugins.utils.security;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

public class SESecurityManager
{
	private SEPublicKey key;

	public synchronized SEPublicKey getPublicKey(int type, String reason) throws NoSuchAlgorithmException {
		if (key == null) {
			key = new SEPublicKey(KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic().getEncoded());
		}
		return key;
	}
}
