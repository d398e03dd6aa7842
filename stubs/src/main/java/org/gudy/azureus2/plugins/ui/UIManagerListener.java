/* Stand-in for the host client (not the real host): hears a user interface attach or detach. */
package org.gudy.azureus2.plugins.ui;

public interface UIManagerListener
{
	public void UIAttached(UIInstance instance);

	public void UIDetached(UIInstance instance);
}
