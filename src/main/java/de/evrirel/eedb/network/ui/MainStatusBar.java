/*
 * Shows a one-row status strip with these parts, left to right: what is open (a database login or
 * a file), the active configuration, a short-lived action message, an editability indicator, an
 * info button and a memory bar. The getters create each component lazily, and initialize places
 * them into an eleven-column FormLayout. showStatus chooses between the file display and the login
 * display from the factory type. showAction sets a message and starts an UpdateStatusBar thread,
 * which clears the message five seconds later unless a newer call interrupts it first.
 * colorStatusNormal holds the label's default foreground, which is restored whenever a non-login
 * status replaces the red or blue login color.
 */
package de.evrirel.eedb.network.ui;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.uif_lite.application.ResourceUtils;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.IXMLFactory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.util.MemoryUsageBar;
import de.tellevo.util.LOG;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.SoftBevelBorder;

public class MainStatusBar extends JPanel {
	public static final String ELEMENT_COPIED = "elementCopied";
	public static final String ELEMENT_INSERTED = "elementInserted";
	public static final String ELEMENT_DELETED = "elementDeleted";
	public static final String ELEMENT_OPENED = "elementOpened";
	public static final String ELEMENT_CLOSED = "elementClosed";
	public static final String ELEMENT_ADDED_PRIVILEGE = "elementAddedPrivilege";
	public static final String ELEMENT_REMOVED_PRIVILEGE = "elementRemovedPrivilege";
	public static final String USER_ADDED_PRIVILEGE = "userAddedPrivilege";
	public static final String USER_REMOVED_PRIVILEGE = "userRemovedPrivilege";
	public static final String FILE_NEW = "fileNew";
	public static final String FILE_OPENED = "fileOpened";
	public static final String FILE_IMPORTED = "fileImported";
	public static final String FILE_EXPORTED = "fileExported";
	public static final String FILE_SAVED = "fileSaved";
	public static final String FILE_CLOSED = "fileClosed";
	public static final String DB_LOGGED_IN = "dbLoggedIn";
	public static final String DB_LOGGED_OUT = "dbLoggedOut";
	public static final String FIBEX_COMPATIBILITY = "fibexCompatibility";
	private static final String ICON_EDIT_DISABLED = "/images/eclipse/methpri_obj.gif";
	private static final ImageIcon INFO_ICON = SwingResourceManager.getIcon(MainStatusBar.class, "/Icons/info.png");
	private static final String ICON_EDIT_ENABLED = "/images/eclipse/methpub_obj.gif";
	private static final String STATUS = "status";
	private static final String LABEL = "label";
	private static final String ICON = "icon";
	private static final String LOGIN = "login";
	private static final String FILE = "file";
	private static final String EMPTY = "empty";
	private static final String ACTION = "action";
	private static final Icon LOGIN_ICON = ResourceUtils.getIcon(STATUS + "." + LOGIN + "." + ICON);
	private static final Icon FILE_ICON = ResourceUtils.getIcon(STATUS + "." + FILE + "." + ICON);
	private static final Icon EMPTY_ICON = ResourceUtils.getIcon(STATUS + "." + EMPTY + "." + ICON);
	private static final Icon ACTION_ICON = ResourceUtils.getIcon(STATUS + "." + ACTION + "." + ICON);
	/**
	 * Static, yet initialize fills it from the instance's own status label; the clear and file
	 * displays reset the foreground to this value after a login display has recolored it.
	 */
	private static Color colorStatusNormal;
	private static final Color COLOR_STATUS_DB_ADMIN = Color.RED.darker();
	private static final Color COLOR_STATUS_DB_USER = Color.BLUE.darker();
	private static ResourceBundle resGUI = GUIResources.getBundle();
	private JLabel editableLabel;
	private JLabel statusLabel = null;
	private JLabel configurationLabel = null;
	private JLabel actionLabel = null;
	private JPanel separatorPanel1 = null;
	private JPanel separatorPanel2 = null;
	private JPanel separatorPanel3 = null;
	private MemoryUsageBar memoryBar;
	private JButton infoButton;

	public MainStatusBar() {
		initialize();
	}

	/**
	 * The text is set to a single space rather than left empty, so the label still holds a line of
	 * text after the icon is removed.
	 */
	public void clearAction() {
		getActionLabel().setIcon(null);
		getActionLabel().setText(" ");
	}

	public void clearStatus() {
		clearEditableDisplay();
		clearStatusFactory();
		showStatusConfiguration(null);
	}

	/**
	 * Shows the empty icon with a "nothing opened" tooltip, and resets the foreground because an
	 * earlier login display may have left it red or blue.
	 */
	private void clearStatusFactory() {
		clearEditableDisplay();
		getStatusLabel().setIcon(EMPTY_ICON);
		getStatusLabel().setText(null);
		getStatusLabel().setToolTipText(resGUI.getString("MainStatusBar.openStatus.noDbOrFileOpened"));
		getStatusLabel().setForeground(colorStatusNormal);
	}

	/**
	 * The placeholder text "Action" never stays visible, because initialize calls clearAction
	 * right after adding the label.
	 */
	private JLabel getActionLabel() {
		if (actionLabel == null) {
			actionLabel = new JLabel();
			actionLabel.setName("ActionLabel");
			actionLabel.setText("Action");
		}
		return actionLabel;
	}

	private JLabel getConfigurationLabel() {
		if (configurationLabel == null) {
			configurationLabel = new JLabel();
			configurationLabel.setName("ConfigurationLabel");
			configurationLabel.setText("Configuration");
		}
		return configurationLabel;
	}

	private JLabel getStatusLabel() {
		if (statusLabel == null) {
			statusLabel = new JLabel();
			statusLabel.setName("StatusLabel");
			statusLabel.setText("Status");
		}
		return statusLabel;
	}

	/**
	 * Columns: 1 takes the status label as glue; 2, 4 and 6 take the bevelled separator panels; 3
	 * and 5 take the configuration and action labels, which grow with weight 2; 7 takes the
	 * editable label; 9 takes the 20px info button; 11 takes the memory bar, right-aligned at
	 * preferred width. Columns 8 and 10 are empty 2px gaps.
	 */
	private void initialize() {
		FormLayout layout = new FormLayout(new ColumnSpec[]{FormFactory.GLUE_COLSPEC, ColumnSpec.decode("2px"),
				ColumnSpec.decode("0px:grow(2)"), ColumnSpec.decode("2px"), ColumnSpec.decode("0px:grow(2)"),
				ColumnSpec.decode("2px"), ColumnSpec.decode("0dlu:grow(2)"), ColumnSpec.decode("2px"),
				ColumnSpec.decode("20px"), ColumnSpec.decode("2px"), ColumnSpec.decode("right:pref")},
				new RowSpec[]{FormFactory.PREF_ROWSPEC});
		setLayout(layout);
		CellConstraints cc = new CellConstraints();
		add(getStatusLabel(), cc.xy(1, 1));
		add(getSeparatorPanel1(), cc.xy(2, 1));
		add(getConfigurationLabel(), cc.xy(3, 1));
		add(getSeparatorPanel2(), cc.xy(4, 1));
		add(getActionLabel(), cc.xy(5, 1));
		add(getSeparatorPanel3(), cc.xy(6, 1));
		getStatusLabel().setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 4));
		getConfigurationLabel().setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		getActionLabel().setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 2));

		// This must run before clearStatus, because clearStatusFactory sets the foreground to this
		// value; calling clearStatus earlier would set a null foreground on the first run.
		colorStatusNormal = getStatusLabel().getForeground();

		// Replaces the getters' placeholder texts "Status", "Configuration" and "Action" with the
		// empty displays.
		clearStatus();
		clearAction();
		add(getEditableLabel(), new CellConstraints(7, 1));
		add(getInfoButton(), new CellConstraints(9, 1));
		add(getMemoryBar(), new CellConstraints(11, 1));
	}

	/**
	 * The button starts hidden with an empty tooltip and no painted border or fill, so only the
	 * icon shows once it is made visible; clicking it opens the export dialog through the
	 * MainController singleton.
	 */
	public JButton getInfoButton() {
		if (infoButton == null) {
			infoButton = new JButton(INFO_ICON);
			infoButton.setName("infoButton");
			infoButton.setToolTipText("");
			infoButton.setBorderPainted(false);
			infoButton.setOpaque(false);
			infoButton.setContentAreaFilled(false);
			infoButton.setVisible(false);
			infoButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					MainController.getInstance().cmdOpenExportDialog();
				}
			});
		}
		return infoButton;
	}

	private MemoryUsageBar getMemoryBar() {
		if (memoryBar == null) {
			memoryBar = new MemoryUsageBar();
			memoryBar.setName("memoryBar");
		}
		return memoryBar;
	}

	/**
	 * Each call starts a new UpdateStatusBar thread. After its delay that thread clears the label
	 * on the event thread, unless a later call's thread interrupts it first, so a quick second
	 * message keeps its full five seconds.
	 */
	public void showAction(String pActionText) {
		getActionLabel().setIcon(ACTION_ICON);
		getActionLabel().setText(pActionText);
		UpdateStatusBar statusThread = new UpdateStatusBar(this);

		statusThread.start();
	}

	/**
	 * Builds the key "status.<key>.label"; for example, FILE_SAVED looks up
	 * "status.fileSaved.label". A missing or empty text is only logged, and the current action
	 * message stays as it is.
	 */
	public void showActionKey(String pActionKey) {
		String actionText = ResourceUtils.getString(STATUS + "." + pActionKey + "." + LABEL);
		if ((actionText != null) && actionText.length() > 0) {
			showAction(actionText);
		} else {
			LOG.logger().info("Text not found for " + pActionKey);
		}
	}

	/**
	 * A file-based factory in MOST editor mode shows its XML file and leaves the configuration
	 * label unchanged. A file-based factory in any other mode shows the fixed name "Lokale
	 * Datenbank" plus its configuration. Every other factory is cast to DBFactoryClient and shows
	 * the login. The casts assume those types, so a different implementation throws
	 * ClassCastException.
	 */
	public void showStatus(Factory factory) {

		if (factory.isFileBased()) {
			if (ApplicationContext.isMOSTEditor()) {
				final IXMLFactory xmlFactory = (IXMLFactory) factory;
				showStatusFile(xmlFactory.getFile());
			} else {
				showStatusFile(new File("Lokale Datenbank"));
				showStatusConfiguration(factory.getConfiguration());
			}
		} else {
			final DBFactoryClient dbFactory = (DBFactoryClient) factory;
			showStatusLogin(dbFactory);
			showStatusConfiguration(factory.getConfiguration());

		}
	}

	/**
	 * A null config blanks all three properties; the single-space text keeps the label holding a
	 * line of text, as in clearAction.
	 */
	private void showStatusConfiguration(Configuration config) {
		if (config != null) {
			getConfigurationLabel().setText(config.getNameAndNumber());
			getConfigurationLabel().setIcon(ElementResources.getIcon(Configuration.class));
			getConfigurationLabel().setToolTipText(
					resGUI.getString("MainStatusBar.status.configuration.tooltip") + config.getNameAndNumber());
		} else {
			getConfigurationLabel().setText(" ");
			getConfigurationLabel().setIcon(null);
			getConfigurationLabel().setToolTipText(null);
		}
	}

	/**
	 * The file icon is set in both branches. A null file shows the bundle's "unnamed" text and
	 * tooltip; otherwise the label shows the bare file name and the tooltip carries the absolute
	 * path.
	 */
	private void showStatusFile(File file) {
		final String text;
		final String toolTipText;

		getStatusLabel().setIcon(FILE_ICON);
		if (file != null) {
			text = file.getName();
			toolTipText = resGUI.getString("MainStatusBar.fileStatus.file.tooltip") + " " + file.getAbsolutePath();
		} else {
			text = resGUI.getString("MainStatusBar.fileStatus.fileUnnamed.text");
			toolTipText = resGUI.getString("MainStatusBar.fileStatus.fileUnnamed.tooltip");
		}
		getStatusLabel().setText(text);
		getStatusLabel().setToolTipText(toolTipText);
		getStatusLabel().setForeground(colorStatusNormal);

	}

	/**
	 * The tooltip joins the user, schema and connection string, separated by three spaces. The
	 * text color marks the role: darker red for administrators, darker blue for everyone else.
	 */
	private void showStatusLogin(DBFactoryClient factory) {

		final String dbURLString = factory.getDBConnectionString();
		final String userString = factory.getUser().getCompleteName();
		final String dbSchema = factory.getDBApplicationUser();
		getStatusLabel().setIcon(LOGIN_ICON);
		getStatusLabel().setText(userString);
		getStatusLabel().setToolTipText(
				resGUI.getString("MainStatusBar.status.user.tooltip") + " " + userString + "   "
						+ resGUI.getString("MainStatusBar.status.schema.tooltip") + " " + dbSchema + "   "
						+ resGUI.getString("MainStatusBar.status.db.tooltip") + " " + dbURLString);
		final Color statusColor;
		if (factory.getUser().isAdministrator()) {
			statusColor = COLOR_STATUS_DB_ADMIN;
		} else {
			statusColor = COLOR_STATUS_DB_USER;
		}

		getStatusLabel().setForeground(statusColor);
	}

	private JPanel getSeparatorPanel1() {
		if (separatorPanel1 == null) {
			separatorPanel1 = new JPanel();
			separatorPanel1.setName("separatorPanel1");
			separatorPanel1.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		}
		return separatorPanel1;
	}

	private JPanel getSeparatorPanel2() {
		if (separatorPanel2 == null) {
			separatorPanel2 = new JPanel();
			separatorPanel2.setName("separatorPanel2");
			separatorPanel2.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		}
		return separatorPanel2;
	}

	private JPanel getSeparatorPanel3() {
		if (separatorPanel3 == null) {
			separatorPanel3 = new JPanel();
			separatorPanel3.setName("separatorPanel3");
			separatorPanel3.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		}
		return separatorPanel3;
	}

	/**
	 * Background timer that clears the action label of the status bar given to its constructor.
	 */
	private static class UpdateStatusBar extends Thread {
		private final static int DELAY = 5000;
		/**
		 * This field is static, so it is shared by every status bar; each run stores itself here
		 * after interrupting the thread stored before it.
		 */
		private static Thread previousThread = null;
		private MainStatusBar statusBar;

		public UpdateStatusBar() {
		}

		public UpdateStatusBar(MainStatusBar pStatusBar) {
			statusBar = pStatusBar;
		}

		@Override
		public void run() {
			// Interrupting the previous thread makes its sleep throw, so it returns without
			// clearing the message that this newer thread now owns.
			if (previousThread != null) {
				previousThread.interrupt();
			}
			previousThread = this;
			try {
				Thread.sleep(DELAY);
			} catch (InterruptedException e) {
				return;
			}
			// clearAction changes Swing components, so it is posted to the event dispatch thread
			// instead of running on this worker thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					statusBar.clearAction();
				}
			});
		}

	}

	protected JLabel getEditableLabel() {
		if (editableLabel == null) {
			editableLabel = new JLabel();
		}
		return editableLabel;
	}

	/**
	 * Clears the text and icon, and sets the tooltip to an empty string rather than null.
	 */
	public void clearEditableDisplay() {
		getEditableLabel().setText(null);
		getEditableLabel().setIcon(null);
		getEditableLabel().setToolTipText("");
	}

	/**
	 * An editable element gets the enabled icon and a plain tooltip. A read-only one gets the
	 * disabled icon, and its HTML tooltip repeats pEditableText on a second line after a br.
	 */
	public void showEditable(String pEditableText, boolean pEditable) {
		getEditableLabel().setText(pEditableText);
		if (pEditable) {
			getEditableLabel().setIcon(SwingResourceManager.getIcon(getClass(), ICON_EDIT_ENABLED));
			getEditableLabel().setToolTipText(
					"<html>" + resGUI.getString("MainStatusBar.editStatus.editable.tooltip") + "</html>");
		} else {
			getEditableLabel().setIcon(SwingResourceManager.getIcon(getClass(), ICON_EDIT_DISABLED));
			getEditableLabel().setToolTipText(
					"<html>" + resGUI.getString("MainStatusBar.editStatus.notEditable.tooltip") + "<br>"
							+ pEditableText + "</html>");
		}
	}

}
