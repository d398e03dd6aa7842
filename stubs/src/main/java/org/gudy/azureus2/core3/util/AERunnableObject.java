/* Stand-in for the host client (not the real host): work that gives back a value. */
package org.gudy.azureus2.core3.util;

public abstract class AERunnableObject
{
	public abstract Object runSupport();
}
