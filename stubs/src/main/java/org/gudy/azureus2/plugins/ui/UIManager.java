/* Stand-in for the host client (not the real host): the plug-in's access to settings pages, log views, menus and tables. */
package org.gudy.azureus2.plugins.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gudy.azureus2.plugins.PluginConfig;
import org.gudy.azureus2.plugins.logging.LoggerChannel;
import org.gudy.azureus2.plugins.ui.menus.MenuManager;
import org.gudy.azureus2.plugins.ui.model.BasicPluginConfigModel;
import org.gudy.azureus2.plugins.ui.model.BasicPluginViewModel;
import org.gudy.azureus2.plugins.ui.tables.TableManager;

public class UIManager
{
	private final PluginConfig config;

	private final MenuManager menuManager = new MenuManager();

	private final TableManager tableManager = new TableManager();

	private final List<UIManagerListener> listeners = new CopyOnWriteArrayList<UIManagerListener>();

	private final List<BasicPluginConfigModel> configModels = new CopyOnWriteArrayList<BasicPluginConfigModel>();

	private final List<BasicPluginViewModel> viewModels = new CopyOnWriteArrayList<BasicPluginViewModel>();

	public UIManager(PluginConfig config) {
		this.config = config;
	}

	public BasicPluginConfigModel createBasicPluginConfigModel(String sectionID) {
		BasicPluginConfigModel model = new BasicPluginConfigModel(config, sectionID, configModels);
		configModels.add(model);
		return model;
	}

	/**
	 * The stub ignores useDefaultListener; in the host, passing true makes the view copy each
	 * message of the channel into its log area by itself.
	 */
	public BasicPluginViewModel createLoggingViewModel(LoggerChannel channel, boolean useDefaultListener) {
		BasicPluginViewModel model = new BasicPluginViewModel(channel, viewModels);
		viewModels.add(model);
		return model;
	}

	public List<BasicPluginConfigModel> getConfigModels() {
		return configModels;
	}

	public List<BasicPluginViewModel> getViewModels() {
		return viewModels;
	}

	public MenuManager getMenuManager() {
		return menuManager;
	}

	public TableManager getTableManager() {
		return tableManager;
	}

	public void addUIListener(UIManagerListener l) {
		listeners.add(l);
	}

	/**
	 * The host tells the listeners that its window is attached.
	 */
	public void attachUI(UIInstance instance) {
		for (UIManagerListener l : listeners) {
			l.UIAttached(instance);
		}
	}
}
