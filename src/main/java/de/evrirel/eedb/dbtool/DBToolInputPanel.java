/*
 * Login form for the database tool that, after a successful connection, replaces itself with a
 * tabbed pane for archiving, consistency checking and migration. Each field and subcomponent is
 * created lazily by its getter and cached, so every call returns the same instance. Document
 * listeners on five of the text fields keep the login button enabled only while none of them is
 * blank, and releasing Enter in the password field clicks it. The login action opens the
 * connection through DBConnectionFactory, saves the inputs via DBToolProperties and swaps the
 * panel's content. The archive and consistency panels receive this panel, and getConnection
 * exposes the stored connection.
 */
package de.evrirel.eedb.dbtool;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.s3.ExportTableModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class represents the inputPanel of BusNet dbtool
 * 
 *
 */

public class DBToolInputPanel extends JPanel {

    private JLabel userLabel;
    private JLabel passwortLabel;
    private JLabel hostLabel;
    private JLabel portLabel;
    private JLabel sidLabel;

    private JTextField userTextField;
    private JPasswordField passwortTextField;
    private JTextField hostTextField;
    private JTextField portTextField;
    private JTextField sidTextField;

    /**
     * Created on the first getBasePane call, which is made by the login action after a successful
     * connection; the three tab panels are built along with it.
     */
    private JTabbedPane basePane;
    private JPanel archivePanel;
    private JPanel consistencyPanel;
    private JPanel migrationPanel;

    /**
     * Fields that must all be non-blank before login is possible; filled once by
     * textFieldsEnableBasePane. The directory field is not in this list, so an empty directory
     * does not block login.
     */
    private final List<JTextField> textFieldList = new ArrayList<JTextField>();
    private JButton loginButton;

    /**
     * Set by setFrame after construction; the login action uses it as the dialog parent and
     * resizes it, so it must be set before the button is clicked.
     */
    private JFrame frame;
    /**
     * Assigned by initConnection and null until a login attempt returns a connection; transient so
     * it is left out if the panel is serialized.
     */
    private transient Connection connection;

    private JLabel directoryLabel;

    private JTextField directoryTextField;

    /**
     * Creates a new DBToolInputPanel
     */
    public DBToolInputPanel(boolean debug) {
	super();

	setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

	// Eight columns and fourteen rows: odd rows 1 to 11 hold label/field pairs in columns 1 and 3,
	// row 12 is a fixed 10dlu spacer, row 13 holds the login button, and the last column and row
	// grow to take up extra space.
	setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("right:30dlu"), FormFactory.RELATED_GAP_COLSPEC,
		FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC,
		FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, ColumnSpec.decode("fill:default:grow(1.0)"), },
		new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
			FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
			FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
			FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, RowSpec.decode("10dlu"),
			FormFactory.DEFAULT_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)"), }));

	add(getUserLabel(), "1, 1");
	add(getUserTextField(), "3, 1");

	add(getPasswortLabel(), "1, 3");
	add(getPasswortTextField(), "3, 3");

	add(getHostLabel(), "1, 5");
	add(getHostTextField(), "3, 5");

	add(getPortLabel(), "1, 7");
	add(getPortTextField(), "3, 7");

	add(getSidLabel(), "1, 9");
	add(getSidTextField(), "3, 9");

	add(getDirectoryLabel(), "1, 11");
	add(getDirectoryTextField(), "3, 11");

	add(getLoginButton(), "3, 13");
	// Must run after the fields are created; it registers the listeners that enable the login
	// button, which starts disabled.
	textFieldsEnableBasePane();

	// Because the listeners are already attached, setting text here reruns the non-blank check, so
	// the button becomes enabled if host, port and service were also prefilled from the
	// properties.
	if (debug) {
	    getUserTextField().setText("busnet_head_control");
	    getPasswortTextField().setText("DB_PASSWORD_PLACEHOLDER");
	}
    }

    public void setFrame(JFrame f) {
	this.frame = f;
    }

    /*
     * Der Login- Button soll nur klickbar sein, wenn alle Textfelder gefüllt sind
     */
    private void textFieldsEnableBasePane() {
	textFieldList.add(getUserTextField());
	textFieldList.add(getPasswortTextField());
	textFieldList.add(getHostTextField());
	textFieldList.add(getPortTextField());
	textFieldList.add(getSidTextField());

	for (JTextField field : textFieldList) {
	    // Every kind of change reruns the check over all listed fields, so the button state
	    // reflects all five fields, not only the one edited.
	    field.getDocument().addDocumentListener(new DocumentListener() {
		@Override
		public void removeUpdate(DocumentEvent e) {
		    checkIfAllTextFieldsNonEmpty();
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
		    checkIfAllTextFieldsNonEmpty();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
		    checkIfAllTextFieldsNonEmpty();
		}
	    });
	}
    }

    /**
     * Enables the login button only if no listed field is null or whitespace-only; e.g. a port of
     * "  " counts as blank and disables it. The loop stops at the first blank field.
     */
    private void checkIfAllTextFieldsNonEmpty() {
	boolean empty = false;
	for (JTextField field : textFieldList) {
	    if (field.getText() == null || field.getText().trim().isEmpty()) {
		empty = true;
		break;
	    }
	}
	getLoginButton().setEnabled(!empty);
    }

    /**
     * Each getter below creates its component once and returns the cached instance, so the
     * constructor, the listeners and the login action all work on the same objects.
     */
    protected JTextField getUserTextField() {
	if (userTextField == null) {
	    userTextField = new JTextField(10);
	}
	return userTextField;
    }

    protected JPasswordField getPasswortTextField() {
	if (passwortTextField == null) {
	    passwortTextField = new JPasswordField(15);

	    passwortTextField.addKeyListener(new KeyListener() {
		@Override
		public void keyTyped(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
		    // Enter triggers login only while the button is enabled, so the keyboard cannot get
		    // around the non-blank rule.
		    if (e.getKeyCode() == KeyEvent.VK_ENTER && getLoginButton().isEnabled()) {
			getLoginButton().doClick();
		    }
		}

		@Override
		public void keyPressed(KeyEvent e) {
		}
	    });
	}
	return passwortTextField;
    }

    protected JTextField getHostTextField() {
	if (hostTextField == null) {
	    hostTextField = new JTextField(15);
	    // Host, port, service and directory start with the values from DBToolProperties, which is
	    // also where the login action saves the inputs.
	    hostTextField.setText(DBToolProperties.getHost());
	}
	return hostTextField;
    }

    protected JLabel getHostLabel() {
	if (hostLabel == null) {
	    hostLabel = new JLabel();
	    hostLabel.setText("Host");
	}
	return hostLabel;
    }

    protected JTextField getPortTextField() {
	if (portTextField == null) {
	    portTextField = new JTextField(15);
	    portTextField.setText(DBToolProperties.getPort());
	}
	return portTextField;
    }

    protected JLabel getDirectoryLabel() {
	if (directoryLabel == null) {
	    directoryLabel = new JLabel();
	    directoryLabel.setText("Directory");
	}
	return directoryLabel;
    }

    protected JTextField getDirectoryTextField() {
	if (directoryTextField == null) {
	    directoryTextField = new JTextField(15);
	    directoryTextField.setText(DBToolProperties.getDirectory());
	}
	return directoryTextField;
    }

    protected JLabel getPortLabel() {
	if (portLabel == null) {
	    portLabel = new JLabel();
	    portLabel.setText("Port");
	}
	return portLabel;
    }

    protected JTextField getSidTextField() {
	if (sidTextField == null) {
	    sidTextField = new JTextField(15);
	    sidTextField.setText(DBToolProperties.getSid());
	}
	return sidTextField;
    }

    protected JLabel getSidLabel() {
	if (sidLabel == null) {
	    sidLabel = new JLabel();
	    sidLabel.setText("Service");
	}
	return sidLabel;
    }

    protected JLabel getUserLabel() {
	if (userLabel == null) {
	    userLabel = new JLabel();
	    userLabel.setText("User");
	}
	return userLabel;
    }

    protected JLabel getPasswortLabel() {
	if (passwortLabel == null) {
	    passwortLabel = new JLabel();
	    passwortLabel.setText("Passwort");
	}
	return passwortLabel;
    }

    /**
     * This method initializes basePane
     * 
     * @return javax.swing.JTabbedPane
     */
    public JTabbedPane getBasePane() {
	// Built once; the tab order is fixed by the explicit indices 0 to 2, and the icons are loaded
	// as resources relative to ExportTableModel.
	if (basePane == null) {
	    basePane = new JTabbedPane();
	    basePane.setName("BaseLinePane");
	    basePane.setTabPlacement(JTabbedPane.TOP);

	    // Archive-Tab hinzufuegen
	    basePane.insertTab("Archivierung", SwingResourceManager.getIcon(ExportTableModel.class, "/Icons/archive_1.png"),
		    getArchivePanel(), "Tab für Archivierung", 0);

	    // Tab für Consistenz-Überprüfung hinzufügen
	    basePane.insertTab("Konsistenzprüfung",
		    SwingResourceManager.getIcon(ExportTableModel.class, "/Icons/check_1.png"),
		    getConsistencyPanel(), "Tab für Konsistenzprüfung", 1);

	    // Migrationsüberprüfung-Tab hinzufügen
	    basePane.insertTab("Migration",
		    SwingResourceManager.getIcon(ExportTableModel.class, "/Icons/arrow-transition.png"), getMigrationPanel(),
		    "Tab für Migration", 2);
	}
	basePane.setSize(500, 500);
	return basePane;
    }

    /**
     * Unlike the archive and consistency panels, the migration panel is given no reference to this
     * panel.
     */
    private Component getMigrationPanel() {
	if (migrationPanel == null) {
	    this.migrationPanel = new DBToolMigrationPanel();
	}
	return migrationPanel;
    }

    private Component getConsistencyPanel() {
	if (consistencyPanel == null) {
	    this.consistencyPanel = new DBToolConsistencyPanel(this);
	}
	return consistencyPanel;
    }

    private JPanel getArchivePanel() {
	if (archivePanel == null) {
	    archivePanel = new DBToolArchivePanel(this);

	}
	return archivePanel;
    }

    protected JButton getLoginButton() {
	if (loginButton == null) {
	    loginButton = new JButton("Login");
	    loginButton.setEnabled(false);
	    loginButton.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
		    // On success the form is discarded: the inputs are saved, all components are removed,
		    // and the tabbed pane is placed at cell 1,1 spanning 8 columns and 14 rows, i.e. the
		    // whole layout; the frame grows to 600x600 to fit it.
		    if (initConnection()) {
			DBToolProperties.saveInput(DBToolInputPanel.this);
			removeAll();
			getBasePane().setVisible(true);
			add(getBasePane(), new CellConstraints(1, 1, 8, 14));
			frame.setSize(new Dimension(600, 600));
		    } else {
			// After a failed attempt the button stays disabled until an edit to one of the listed
			// fields reruns the non-blank check.
			getLoginButton().setEnabled(false);
			JOptionPane.showMessageDialog(frame,
				"Ungültige Vebindungs- oder Benutzerdaten.\nBitte korrigieren Sie die Eingaben und versuchen Sie es erneut.",
				"Fehler", JOptionPane.ERROR_MESSAGE);
		    }
		}
	    });
	}
	return loginButton;
    }

    /**
     * Connection zu DB oeffnen
     * 
     * @return True wenn die Verbindung geoeffnet werden konnte
     */
    protected boolean initConnection() {
	// Shows a wait state, configures the factory with host, port, service and password, then asks
	// it for a connection for the typed user. The method returns true only for a non-null
	// connection; any exception is printed and reported as false, and finally ends the wait state
	// on every path.
	try {
	    UIController.startWaiting(this);
	    DBConnectionFactory.initConnection(getHostTextField().getText(), getPortTextField().getText(),
		    getSidTextField().getText(), new String(getPasswortTextField().getPassword()));
	    connection = DBConnectionFactory.getConnection(getUserTextField().getText());

	    return connection != null;
	} catch (Exception e) {
	    UIController.stopWaiting(this);
	    e.printStackTrace();
	    return false;
	} finally {
	    UIController.stopWaiting(this);
	}
    }

    /**
     * Returns null until a login attempt has returned a connection.
     */
    public final Connection getConnection() {
	return connection;
    }
}
