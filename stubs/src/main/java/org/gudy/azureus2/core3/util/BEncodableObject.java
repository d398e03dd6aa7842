/* Stand-in for the host client (not the real host): an object that gives its bencodable form. */
package org.gudy.azureus2.core3.util;

public interface BEncodableObject
{
	public Object toBencodeObject();
}
