/* Stand-in for the host client (not the real host): a download's torrent, known by its hash. */
package org.gudy.azureus2.plugins.torrent;

public class Torrent
{
	private final byte[] hash;

	public Torrent(byte[] hash) {
		this.hash = hash;
	}

	public byte[] getHash() {
		return hash.clone();
	}
}
