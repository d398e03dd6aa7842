/* Stand-in for the host client (not the real host): an alert for the user. */
package org.gudy.azureus2.core3.logging;

public class LogAlert
{
	public final boolean repeatable;

	public final String text;

	public final Throwable error;

	public LogAlert(boolean repeatable, String text, Throwable error) {
		this.repeatable = repeatable;
		this.text = text;
		this.error = error;
	}
}
