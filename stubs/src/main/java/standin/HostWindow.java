/* Stand-in for the host client (not the real host): the main window. */
package standin;

import com.aelitis.azureus.core.AzureusCoreFactory;
import com.aelitis.azureus.core.devices.DeviceManagerFactory;
import com.aelitis.azureus.core.devices.TranscodeActionVetoException;
import com.aelitis.azureus.core.devices.TranscodeJob;
import com.aelitis.azureus.core.devices.TranscodeQueue;
import com.aelitis.azureus.core.devices.TranscodeQueueListener;
import com.aelitis.azureus.ui.mdi.MdiEntry;
import com.aelitis.azureus.ui.swt.UIFunctionsManagerSWT;
import com.aelitis.azureus.ui.swt.UIFunctionsSWT;
import com.aelitis.azureus.ui.swt.mdi.MultipleDocumentInterfaceSWT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.gudy.azureus2.core3.global.GlobalManagerDownloadRemovalVetoException;
import org.gudy.azureus2.core3.internat.MessageText;
import org.gudy.azureus2.core3.util.AEDiagnostics;
import org.gudy.azureus2.core3.util.AESemaphore;
import org.gudy.azureus2.core3.util.Debug;
import org.gudy.azureus2.core3.util.DisplayFormatters;
import org.gudy.azureus2.plugins.PluginException;
import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.plugins.disk.DiskManagerFileInfo;
import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.logging.LoggerChannelListener;
import org.gudy.azureus2.plugins.ui.config.BooleanParameter;
import org.gudy.azureus2.plugins.ui.config.InfoParameter;
import org.gudy.azureus2.plugins.ui.config.IntParameter;
import org.gudy.azureus2.plugins.ui.config.Parameter;
import org.gudy.azureus2.plugins.ui.config.StringListParameter;
import org.gudy.azureus2.plugins.ui.config.StringParameter;
import org.gudy.azureus2.plugins.ui.model.BasicPluginConfigModel;
import org.gudy.azureus2.plugins.ui.model.BasicPluginViewModel;
import org.gudy.azureus2.plugins.ui.tables.TableRow;
import org.gudy.azureus2.ui.swt.UIExitUtilsSWT;
import org.gudy.azureus2.ui.swt.Utils;
import org.gudy.azureus2.ui.swt.plugins.UISWTInstance;
import org.gudy.azureus2.ui.swt.shells.MessageBoxShell;

/**
 * A menu bar (exit, unload the plug-in, diagnostics), the sidebar with the host's pages (Library
 * with the tables MyTorrents and Files, Transcodes, ConfigView, Log) and the plug-in's entries,
 * and the content area. Tables carry their table id as data "tableID".
 */
public class HostWindow
{
	private static final AESemaphore closed = new AESemaphore("closed");

	private static final String[] JOB_STATES = { "queued", "running", "paused", "complete", "4", "failed",
		"stopped", "removed" };

	private static volatile boolean done;

	private static PluginInterface pi;

	private static Shell shell;

	private static MultipleDocumentInterfaceSWT mdi;

	private static final StringBuffer log = new StringBuffer();

	private static Text logText;

	private static Table jobTable;

	/**
	 * Starts the SWT thread and its display; an error in an event is reported and the thread goes
	 * on.
	 */
	public static void startDisplay() {
		final AESemaphore ready = new AESemaphore("display");
		Thread t = new Thread("SWT") {
			public void run() {
				Display display = new Display();
				Utils.setDisplay(display);
				ready.release();
				while (!done) {
					try {
						if (!display.readAndDispatch()) {
							display.sleep();
						}
					} catch (Throwable e) {
						Debug.out(e);
					}
				}
				display.dispose();
				closed.releaseForever();
			}
		};
		t.start();
		ready.reserve();
	}

	/**
	 * Builds the window and tells the plug-in that the UI is attached; returns once the plug-in's
	 * entries are built.
	 */
	public static void open(PluginInterface pi) {
		HostWindow.pi = pi;
		Display display = Utils.getDisplay();
		display.syncExec(HostWindow::build);
		pi.getUIManager().attachUI(new UISWTInstance());
		// The first empty run waits for the plug-in's queued attachUI, the second for the entry
		// loaded events that attachUI queues in its turn.
		display.syncExec(() -> {
		});
		display.syncExec(() -> {
		});
	}

	private static void build() {
		shell = new Shell(Utils.getDisplay());
		shell.setText(pi.getPluginName() + " - host stand-in");
		shell.setLayout(new FillLayout());
		shell.setSize(1000, 700);
		shell.addListener(SWT.Close, e -> {
			e.doit = false;
			exit();
		});
		Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		MenuItem file = new MenuItem(bar, SWT.CASCADE);
		file.setText("File");
		Menu menu = new Menu(file);
		file.setMenu(menu);
		HostMenus.add(menu, "Unload plug-in", HostWindow::unload);
		HostMenus.add(menu, "Diagnostics", HostWindow::diagnostics);
		HostMenus.add(menu, "Exit", HostWindow::exit);

		SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
		Tree tree = new Tree(sash, SWT.SINGLE | SWT.BORDER);
		Composite content = new Composite(sash, SWT.NONE);
		sash.setWeights(new int[] { 1, 3 });
		mdi = new MultipleDocumentInterfaceSWT(tree, content);
		UIFunctionsManagerSWT.setUIFunctions(new UIFunctionsSWT(shell, mdi));
		MdiEntry library = mdi.createHostEntry("Library", "Library", HostWindow::library);
		mdi.createHostEntry("Transcodes", "Transcodes", HostWindow::transcodes);
		mdi.createHostEntry("ConfigView", MessageText.getString("ConfigView.title.short"), HostWindow::settings);
		mdi.createHostEntry("Log", "Log", HostWindow::log);
		for (BasicPluginViewModel model : pi.getUIManager().getViewModels()) {
			model.getChannel().addListener(new LoggerChannelListener() {
				public void messageLogged(String line) {
					log.append(line).append('\n');
					Utils.execSWTThread(() -> {
						if (logText != null && !logText.isDisposed()) {
							logText.append(line + "\n");
						}
					});
				}
			});
		}
		mdi.showEntry(library);
		shell.open();
	}

	private static Table table(Composite parent, String tableID, String... columns) {
		Table table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		table.setData("tableID", tableID);
		table.setHeaderVisible(true);
		for (String column : columns) {
			new org.eclipse.swt.widgets.TableColumn(table, SWT.LEFT).setText(column);
		}
		return table;
	}

	private static void row(Table table, Object dataSource, String... texts) {
		TableItem item = new TableItem(table, SWT.NONE);
		item.setData(dataSource);
		item.setText(texts);
	}

	private static void pack(Table table) {
		for (org.eclipse.swt.widgets.TableColumn column : table.getColumns()) {
			column.pack();
		}
	}

	/**
	 * The table's menu shows the plug-in's context menu items for the table id, for the selected
	 * rows.
	 */
	private static Menu tableMenu(final Table table) {
		final Menu menu = new Menu(table);
		table.setMenu(menu);
		menu.addListener(SWT.Show, e -> {
			for (MenuItem item : menu.getItems()) {
				item.dispose();
			}
			TableItem[] selection = table.getSelection();
			TableRow[] rows = new TableRow[selection.length];
			for (int i = 0; i < rows.length; i++) {
				final Object ds = selection[i].getData();
				rows[i] = () -> ds;
			}
			HostMenus.fill(menu, pi.getUIManager().getTableManager().getContextMenuItems(
					(String) table.getData("tableID")), rows.length == 0 ? null : rows[0], rows);
		});
		return menu;
	}

	private static void message(String title, String text) {
		new MessageBoxShell(title, text, new String[] { MessageText.getString("Button.ok") }, 0).open(null);
	}

	private static void library(Composite page) {
		page.setLayout(new FillLayout(SWT.VERTICAL));
		final Table downloads = table(page, "MyTorrents", "Name", "Files");
		final Table files = table(page, "Files", "Name", "Size");
		for (Download download : pi.getDownloadManager().getDownloads()) {
			row(downloads, download, download.getName(), "" + download.getDiskManagerFileInfo().length);
		}
		pack(downloads);
		downloads.addListener(SWT.Selection, e -> {
			files.removeAll();
			for (TableItem item : downloads.getSelection()) {
				for (DiskManagerFileInfo info : ((Download) item.getData()).getDiskManagerFileInfo()) {
					row(files, info, info.getFile(true).getName(),
							DisplayFormatters.formatByteCountToKiBEtc(info.getLength()));
				}
			}
			pack(files);
		});
		final Menu menu = tableMenu(downloads);
		menu.addListener(SWT.Show, e -> HostMenus.add(menu, MessageText.getString("MySharesView.menu.remove"), () -> {
			for (TableItem item : downloads.getSelection()) {
				try {
					AzureusCoreFactory.getSingleton().getGlobalManager().removeDownload((Download) item.getData());
				} catch (GlobalManagerDownloadRemovalVetoException ex) {
					message(MessageText.getString("standin.veto.title"), ex.getMessage());
				}
			}
			mdi.showEntryByID("Library");
		}));
		tableMenu(files);
	}

	private static void transcodes(Composite page) {
		page.setLayout(new FillLayout());
		TranscodeQueue queue = DeviceManagerFactory.getSingleton().getTranscodeManager().getQueue();
		if (jobTable == null) {
			queue.addListener(new TranscodeQueueListener() {
				public void jobAdded(TranscodeJob job) {
					Utils.execSWTThread(HostWindow::fillJobs);
				}

				public void jobChanged(TranscodeJob job) {
					Utils.execSWTThread(HostWindow::fillJobs);
				}

				public void jobRemoved(TranscodeJob job) {
					Utils.execSWTThread(HostWindow::fillJobs);
				}
			});
		}
		jobTable = table(page, "Transcodes", "Name", "State", "ETA");
		fillJobs();
		final Menu menu = new Menu(jobTable);
		jobTable.setMenu(menu);
		menu.addListener(SWT.Show, e -> {
			for (MenuItem item : menu.getItems()) {
				item.dispose();
			}
			HostMenus.add(menu, MessageText.getString("MySharesView.menu.remove"), () -> {
				for (TableItem item : jobTable.getSelection()) {
					try {
						((TranscodeJob) item.getData()).remove();
					} catch (TranscodeActionVetoException ex) {
						message(MessageText.getString("standin.veto.title"), ex.getMessage());
					}
				}
			});
		});
	}

	private static void fillJobs() {
		if (jobTable.isDisposed()) {
			return;
		}
		List<Object> selected = new ArrayList<Object>();
		for (TableItem item : jobTable.getSelection()) {
			selected.add(item.getData());
		}
		jobTable.removeAll();
		for (TranscodeJob job : DeviceManagerFactory.getSingleton().getTranscodeManager().getQueue().getJobs()) {
			int state = job.getState();
			row(jobTable, job, job.getName(), state < JOB_STATES.length ? JOB_STATES[state] : "" + state,
					job.getETA() == null ? "" : job.getETA());
			if (selected.contains(job)) {
				jobTable.select(jobTable.getItemCount() - 1);
			}
		}
		pack(jobTable);
	}

	/**
	 * The parameters of each settings section (only the one the entry's datasource names, when
	 * it names one), bound to the plug-in config; Save writes them and saves the config.
	 */
	private static void settings(Composite page) {
		page.setLayout(new GridLayout(2, false));
		Object section = mdi.getEntry("ConfigView").getDatasource();
		final List<Runnable> savers = new ArrayList<Runnable>();
		final List<BasicPluginConfigModel> models = new ArrayList<BasicPluginConfigModel>();
		for (BasicPluginConfigModel model : pi.getUIManager().getConfigModels()) {
			if (section != null && !section.equals(model.getSection())) {
				continue;
			}
			models.add(model);
			Label header = new Label(page, SWT.NONE);
			header.setText(MessageText.getString(model.getSection()));
			header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			final Map<Parameter, Control[]> controls = new HashMap<Parameter, Control[]>();
			final List<Button> switches = new ArrayList<Button>();
			for (final Parameter p : model.getParameters()) {
				final String key = p.getKey();
				if (p instanceof InfoParameter || p instanceof BooleanParameter) {
					Control c;
					if (p instanceof InfoParameter) {
						Label label = new Label(page, SWT.WRAP);
						label.setText(((InfoParameter) p).getText());
						c = label;
					} else {
						final Button check = new Button(page, SWT.CHECK);
						check.setText(MessageText.getString(p.getLabelKey()));
						check.setSelection(((BooleanParameter) p).getValue());
						check.setData(p);
						switches.add(check);
						savers.add(() -> model.getConfig().setPluginParameter(key, check.getSelection()));
						c = check;
					}
					c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
					controls.put(p, new Control[] { c });
					continue;
				}
				Label label = new Label(page, SWT.NONE);
				label.setText(MessageText.getString(p.getLabelKey()));
				Control c;
				if (p instanceof StringListParameter) {
					final String[] values = ((StringListParameter) p).getValues();
					final Combo combo = new Combo(page, SWT.READ_ONLY);
					combo.setItems(((StringListParameter) p).getLabels());
					combo.select(Arrays.asList(values).indexOf(((StringListParameter) p).getValue()));
					savers.add(() -> model.getConfig().setPluginParameter(key, values[combo.getSelectionIndex()]));
					c = combo;
				} else if (p instanceof IntParameter) {
					final Spinner spinner = new Spinner(page, SWT.BORDER);
					spinner.setMaximum(Integer.MAX_VALUE);
					spinner.setSelection(((IntParameter) p).getValue());
					savers.add(() -> model.getConfig().setPluginParameter(key, spinner.getSelection()));
					c = spinner;
				} else {
					final Text text = new Text(page, SWT.BORDER);
					text.setText(((StringParameter) p).getValue());
					savers.add(() -> model.getConfig().setPluginParameter(key, text.getText()));
					c = text;
				}
				c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				controls.put(p, new Control[] { label, c });
			}
			for (final Button check : switches) {
				Runnable grey = () -> {
					for (Parameter dependant : ((BooleanParameter) check.getData()).getDependants()) {
						dependant.setEnabled(check.getSelection());
						for (Control c : controls.get(dependant)) {
							c.setEnabled(check.getSelection());
						}
					}
				};
				grey.run();
				check.addListener(SWT.Selection, e -> grey.run());
			}
		}
		Button save = new Button(page, SWT.PUSH);
		save.setText("Save");
		save.addListener(SWT.Selection, e -> {
			for (Runnable saver : savers) {
				saver.run();
			}
			for (BasicPluginConfigModel model : models) {
				model.getConfig().save();
			}
		});
	}

	private static void log(Composite page) {
		page.setLayout(new FillLayout());
		logText = new Text(page, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		logText.setText(log.toString());
	}

	private static void diagnostics() {
		Shell dump = new Shell(shell, SWT.SHELL_TRIM);
		dump.setText("Diagnostics");
		dump.setLayout(new FillLayout());
		new Text(dump, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL).setText(AEDiagnostics.dump());
		dump.setSize(700, 500);
		dump.open();
	}

	/**
	 * Unloads off the SWT thread (the plug-in waits for its entries to close); a refusal shows.
	 */
	private static void unload() {
		new Thread("unload") {
			public void run() {
				try {
					if (!Host.unloadPlugin()) {
						message("Unload", MessageText.getString("standin.unload.refused"));
					}
				} catch (PluginException e) {
					message("Unload", Debug.getNestedExceptionMessage(e));
				}
			}
		}.start();
	}

	/**
	 * Closes once every quit check agrees, after the closedown.
	 */
	private static void exit() {
		if (!UIExitUtilsSWT.canClose()) {
			return;
		}
		Host.shutdown();
		shell.dispose();
		done = true;
	}

	public static void waitUntilClosed() {
		closed.reserve();
	}
}
