/* Stand-in for the host client's licence server (not the real host): it holds no licences and refuses every request. */
package org.gudy.azureus2.plugins.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gudy.azureus2.plugins.PluginException;

public class FeatureManager
{
	public interface FeatureDetails
	{
		public String getID();

		public Object getProperty(String name);

		public void setProperty(String name, Object value);

		public byte[] getEncodedProperties();

		public byte[] getSignature();
	}

	public interface Licence
	{
		public static final int LS_REVOKED = 4;

		public static final int LS_CANCELLED = 6;

		public static final int LS_ACTIVATION_DENIED = 7;

		public int getState();

		public FeatureDetails[] getFeatures();
	}

	public interface FeatureManagerListener
	{
		public void licenceAdded(Licence licence);

		public void licenceChanged(Licence licence);

		public void licenceRemoved(Licence licence);
	}

	private final List<FeatureManagerListener> listeners = new CopyOnWriteArrayList<FeatureManagerListener>();

	public FeatureDetails[] getFeatureDetails(String featureID) {
		return new FeatureDetails[0];
	}

	public Licence[] getLicences() {
		return new Licence[0];
	}

	public Licence[] createLicences(String[] featureIDs) throws PluginException {
		throw new PluginException("The licence server refused the request");
	}

	public void addListener(FeatureManagerListener l) {
		listeners.add(l);
	}

	public void removeListener(FeatureManagerListener l) {
		listeners.remove(l);
	}

	/**
	 * Tells the listeners that a licence changed, as the server does when it pushes a change.
	 */
	public void fireLicenceChanged(Licence licence) {
		for (FeatureManagerListener l : listeners) {
			l.licenceChanged(licence);
		}
	}
}
