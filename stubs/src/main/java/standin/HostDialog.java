/* Stand-in for the host client (not the real host): the dialog behind MessageBoxShell and VuzeMessageBox. */
package standin;

import com.aelitis.azureus.ui.UserPrompterResultListener;
import com.aelitis.azureus.ui.swt.UIFunctionsManagerSWT;
import com.aelitis.azureus.ui.swt.skin.SWTSkinFactory;
import com.aelitis.azureus.ui.swt.skin.SWTSkinObjectContainer;
import com.aelitis.azureus.ui.swt.views.skin.VuzeMessageBoxListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.gudy.azureus2.core3.util.AESemaphore;
import org.gudy.azureus2.ui.swt.Utils;

/**
 * Title (the window's), icon and subtitle, text, an extra area for skin objects, and a button per
 * label that is not null; a button gives its value from setButtonVals, else its place among the
 * buttons. Closing the window gives -1. Every method may be called from any thread.
 */
public class HostDialog
{
	private final String title;

	private final String text;

	private final List<String> labels = new ArrayList<String>();

	private final int defaultOption;

	private Integer[] buttonVals;

	private VuzeMessageBoxListener listener;

	private final List<UserPrompterResultListener> resultListeners = new CopyOnWriteArrayList<UserPrompterResultListener>();

	private final AESemaphore closedSem = new AESemaphore("dialog");

	private volatile boolean closed;

	private volatile int result = -1;

	private String subTitle;

	private String iconID;

	private Shell shell;

	private Label icon;

	private Label subTitleLabel;

	public HostDialog(String title, String text, String[] buttons, int defaultOption) {
		this.title = title;
		this.text = text;
		for (String label : buttons) {
			if (label != null) {
				labels.add(label);
			}
		}
		this.defaultOption = defaultOption;
	}

	public void setButtonVals(Integer[] values) {
		buttonVals = values;
	}

	public void setListener(VuzeMessageBoxListener l) {
		listener = l;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
		Utils.execSWTThread(this::update);
	}

	public void setIconResource(String imageID) {
		iconID = imageID;
		Utils.execSWTThread(this::update);
	}

	public void addListener(UserPrompterResultListener l) {
		resultListeners.add(l);
	}

	/**
	 * Shows the dialog; l (when not null) hears how it closed.
	 */
	public void open(UserPrompterResultListener l) {
		if (l != null) {
			addListener(l);
		}
		Utils.execSWTThread(this::build);
	}

	private void build() {
		if (closed || shell != null) {
			return;
		}
		Shell main = UIFunctionsManagerSWT.getUIFunctionsSWT() == null ? null
				: UIFunctionsManagerSWT.getUIFunctionsSWT().getMainShell();
		shell = main == null || main.isDisposed() ? new Shell(Utils.getDisplay(), SWT.DIALOG_TRIM)
				: new Shell(main, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(title);
		shell.setLayout(new GridLayout(2, false));
		icon = new Label(shell, SWT.NONE);
		subTitleLabel = new Label(shell, SWT.WRAP);
		subTitleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Label textLabel = new Label(shell, SWT.WRAP);
		textLabel.setText(text);
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		data.widthHint = 420;
		textLabel.setLayoutData(data);
		Composite extra = new Composite(shell, SWT.NONE);
		extra.setLayout(new GridLayout());
		extra.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayout(new RowLayout());
		buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
		for (int i = 0; i < labels.size(); i++) {
			Button button = new Button(buttons, SWT.PUSH);
			button.setText(labels.get(i));
			button.setData("ButtonNo", i);
			final int value = buttonVals != null && i < buttonVals.length ? buttonVals[i] : i;
			button.addListener(SWT.Selection, e -> close(value));
			if (i == defaultOption) {
				shell.setDefaultButton(button);
			}
		}
		shell.addListener(SWT.Close, e -> close(-1));
		update();
		if (listener != null) {
			listener.shellReady(shell, new SWTSkinObjectContainer(SWTSkinFactory.getInstance(),
					"dialog.extra", extra, null));
		}
		shell.pack();
		if (main != null && !main.isDisposed()) {
			shell.setLocation(main.getLocation().x + (main.getSize().x - shell.getSize().x) / 2,
					main.getLocation().y + (main.getSize().y - shell.getSize().y) / 2);
		}
		shell.open();
	}

	private void update() {
		if (shell != null && !shell.isDisposed()) {
			icon.setImage(SWTSkinFactory.getInstance().getImageLoader(null).getImage(iconID));
			subTitleLabel.setText(subTitle == null ? "" : subTitle);
			shell.layout(true, true);
		}
	}

	/**
	 * Waits until the dialog closed and gives its value; the SWT thread keeps handling events
	 * meanwhile.
	 */
	public int waitUntilClosed() {
		if (Utils.isThisThreadSWT()) {
			Display display = Utils.getDisplay();
			while (!closed && !display.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} else {
			closedSem.reserve();
		}
		return result;
	}

	public void close(int buttonVal) {
		synchronized (this) {
			if (closed) {
				return;
			}
			result = buttonVal;
			closed = true;
		}
		Utils.execSWTThread(() -> {
			if (shell != null && !shell.isDisposed()) {
				shell.dispose();
			}
		});
		closedSem.releaseForever();
		for (UserPrompterResultListener l : resultListeners) {
			l.prompterClosed(buttonVal);
		}
	}

	public void closeWithButtonVal(int buttonVal) {
		close(buttonVal);
	}
}
