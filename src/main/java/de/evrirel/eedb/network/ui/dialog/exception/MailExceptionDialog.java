/*
 * Shows an incident's detailed error text read-only, with an optional comment field and send and
 * cancel buttons, as a dialog built on the JGoodies base dialog class. Constructing it stores the
 * incident and copies its detailed text to the system clipboard at once, with this dialog
 * registered as clipboard owner. The overridden buildHeader and buildContent go through lazy
 * getters that each create their component once, so the whole component tree is put together the
 * first time the content panel is requested. Whether the comment label and area are added is fixed
 * by the flag passed to the constructor. A static field keeps the most recently constructed dialog
 * so that isInstanceRunning can ask whether it is showing.
 */
package de.evrirel.eedb.network.ui.dialog.exception;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.layout.Resizer;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.util.StringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MailExceptionDialog extends AbstractDialog implements ClipboardOwner {

    /**
     * Overwritten by every constructor call, so it refers only to the latest dialog;
     * isInstanceRunning reads it.
     */
    private static MailExceptionDialog INSTANCE;

    private final static ResourceBundle resGUI = GUIResources.getBundle();

    /**
     * These three keys are resolved through ResourceUtils in getHeaderPanel, not through the
     * resGUI bundle used for the button and label texts.
     */
    private final static String ICON = "dialog.exception.icon";

    private final static String DIALOG_TITLE = "dialog.exception.title";

    private final static String DESCRIPTION = "dialog.exception.description";

    private JLabel incidentLabel;

    private JTextArea commentTextArea;

    private JScrollPane commentScrollPane;

    private JLabel commentLabel;

    private JTextArea incidentTextarea;

    private JScrollPane incidentScrollPane;

    private JPanel buttonPanel;

    private JPanel contentPanel;

    private IncidentInfo incidentInfo;

    private JPanel panel;

    private HeaderPanel headerPanel;

    /**
     * Read by getPanel on its first call: true adds the comment label and area in row 3, false
     * leaves that row without components.
     */
    private final boolean showComment;

    /**
     * Sets the preferred size to 680 by 640 pixels. The incident is stored before anything reads
     * it, and the constructor also registers this dialog as the latest instance.
     */
    public MailExceptionDialog(Frame owner, IncidentInfo pInfo, boolean _showComment) {
        super(owner);
        // The clipboard copy happens here, during construction, whether or not the dialog is ever
        // opened.
        setIncidentInfo(pInfo);
        setPreferredSize(new Dimension(680, 640));
        setName("MailExceptionDialog");
        showComment = _showComment;
        INSTANCE = this;
    }

    public static boolean isInstanceRunning() {
        // Returns true only when some dialog has been constructed and the latest one is visible;
        // earlier instances are not checked.
        return INSTANCE != null && INSTANCE.isVisible();
    }

    @Override
    public void open() {
        // Creates the incident area if needed and moves its caret to the start, so the view shows
        // the top of the error text when the dialog opens.
        getIncidentTextArea().setCaretPosition(0);
        super.open();
    }

    private void setIncidentInfo(IncidentInfo info) {
        this.incidentInfo = info;
        // Only a non-null incident with non-empty detailed text is copied; otherwise the clipboard
        // is left as it is, but the incident is still stored.
        if (info != null && StringUtilities.notEmpty(info.getDetailedErrorMessage())) {
            // store the message text in the system clipboard
            StringSelection stringSelection = new StringSelection(info.getDetailedErrorMessage());
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // Passing this as owner means lostOwnership is called once other content replaces the
            // copied text.
            clipboard.setContents(stringSelection, this);
        }
    }

    private IncidentInfo getIncidentInfo() {
        return incidentInfo;
    }

    protected javax.swing.JComponent buildHeader() {
        return getHeaderPanel();
    }

    /**
     * build content panel
     */
    protected javax.swing.JComponent buildContent() {
        return getContentPanel();
    }

    protected HeaderPanel getHeaderPanel() {
        // Title, description and icon come from resource keys; the panel is built on first request
        // and reused afterwards.
        if (headerPanel == null) {
            headerPanel = new HeaderPanel();
            headerPanel.setTitle(ResourceUtils.getString(DIALOG_TITLE));
            headerPanel.setDescription(ResourceUtils.getString(DESCRIPTION));
            headerPanel.setIcon(ResourceUtils.getIcon(ICON));
            headerPanel.setName("headerPanel");
        }
        return headerPanel;
    }

    /**
     * This method initializes a new JPanel
     * 
     * @return javax.swing.JPanel
     */
    protected JPanel getPanel() {
        if (panel == null) {
            panel = new JPanel();
            // Columns are a right-aligned label column, a related gap and a growing field column.
            // The rows are the incident row with grow weight 5, a paragraph gap, and the comment
            // row with weight 1. For example, 60 spare pixels of height would give 50 to the
            // incident row and 10 to the comment row.
            panel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC,
                    ColumnSpec.decode("default:grow(1.0)") }, new RowSpec[] { RowSpec.decode("fill:default:grow(5.0)"),
                    FormFactory.PARAGRAPH_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)") }));
            // Column 3, row 1 is the field cell of the first row, so the incident text fills the
            // growing column.
            panel.add(getIncidentScrollPane(), new CellConstraints(3, 1));
            if (showComment) {
                // Top alignment keeps the label beside the first line of the comment area instead
                // of centred in the taller row.
                panel.add(getCommentLabel(), new CellConstraints(1, 3, CellConstraints.DEFAULT, CellConstraints.TOP));
                panel.add(getCommentScrollPane(), new CellConstraints(3, 3));
            }
            panel.add(getIncidentLabel(), new CellConstraints(1, 1, CellConstraints.DEFAULT, CellConstraints.TOP));
            panel.setName("panel");
        }
        return panel;
    }

    /**
     * This method initializes a new JPanel
     * 
     * @return javax.swing.JPanel
     */
    protected JPanel getContentPanel() {
        if (contentPanel == null) {
            contentPanel = new JPanel();
            contentPanel.setLayout(new BorderLayout());
            // With no constraint the form panel goes to the centre of the BorderLayout and takes
            // all space left over by the button bar at the bottom.
            contentPanel.add(getPanel());
            contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
            contentPanel.setName("contentPanel");
        }
        return contentPanel;
    }

    /**
     * This method initializes a new JPanel
     * 
     * @return javax.swing.JPanel
     */
    protected JPanel getButtonPanel() {
        if (buttonPanel == null) {
            // The cast relies on buildButtonBarWithSendClose returning a JPanel; an override that
            // returns another component type would fail here.
            buttonPanel = (JPanel) buildButtonBarWithSendClose();
            buttonPanel.setName("buttonPanel");
        }
        return buttonPanel;
    }

    /**
     * Builds and answers the right aligned button bar.
     * 
     * @return the button bar.
     */
    protected JComponent buildButtonBarWithSendClose() {
        // Send comes first, then the inherited cancel button, both right-aligned in one bar with
        // the standard gap border above.
        JPanel bar = ButtonBarFactory.buildRightAlignedBar(new JButton[] { createSendButton(), createCancelButton() });
        bar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
        return bar;
    }

    /**
     * Creates and answers the send button.
     * 
     * @return the send button
     */
    protected JButton createSendButton() {
        // The label comes from the GUI bundle; the button itself and its action are created by the
        // inherited createAcceptButton.
        return createAcceptButton(resGUI.getString("MailExceptionDialog.JButton.Send"), true);
    }

    /**
     * This method initializes a new JScrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    protected JScrollPane getIncidentScrollPane() {
        if (incidentScrollPane == null) {
            incidentScrollPane = new JScrollPane();
            incidentScrollPane.setAutoscrolls(true);
            incidentScrollPane.setViewportView(getIncidentTextArea());
            incidentScrollPane.setColumnHeaderView(getHeaderPanel());
            incidentScrollPane.setName("incidentScrollPane");
        }
        return incidentScrollPane;
    }

    /**
     * This method initializes a new JTextArea
     * 
     * @return javax.swing.JTextArea
     */
    protected JTextArea getIncidentTextArea() {
        if (incidentTextarea == null) {
            incidentTextarea = new JTextArea();
            incidentTextarea.setEditable(false);
            // Fifteen rows sets the area's preferred height, which the scroll pane uses as its
            // viewport size.
            incidentTextarea.setRows(15);
            // Precondition: an incident must have been set, since its detailed text is read on the
            // first call.
            incidentTextarea.setText(getIncidentInfo().getDetailedErrorMessage());
            incidentTextarea.setName("incidentTextarea");
        }
        return incidentTextarea;
    }

    /**
     * This method initializes a new JLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getCommentLabel() {
        if (commentLabel == null) {
            commentLabel = new JLabel();
            commentLabel.setText(resGUI.getString("MailExceptionDialog.JLabel.Comment"));
            commentLabel.setName("commentLabel");
        }
        return commentLabel;
    }

    /**
     * This method initializes a new JScrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    protected JScrollPane getCommentScrollPane() {
        if (commentScrollPane == null) {
            commentScrollPane = new JScrollPane();
            // The comment area is created lazily through getTextArea1 and is editable, unlike the
            // incident area.
            commentScrollPane.setViewportView(getTextArea1());
            commentScrollPane.setName("commentScrollPane");
        }
        return commentScrollPane;
    }

    /**
     * This method initializes a new JTextArea
     * 
     * @return javax.swing.JTextArea
     */
    protected JTextArea getTextArea1() {
        if (commentTextArea == null) {
            commentTextArea = new JTextArea();
            commentTextArea.setName("commentTextArea");
        }
        return commentTextArea;
    }

    /**
     * This method initializes a new JLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getIncidentLabel() {
        if (incidentLabel == null) {
            incidentLabel = new JLabel();
            incidentLabel.setText(resGUI.getString("MailExceptionDialog.JLabel.Incident"));
            incidentLabel.setName("incidentLabel");
        }
        return incidentLabel;
    }

    /**
     * Returns the comment text.
     * 
     * @return the comment text
     */
    public java.lang.String getCommentText() {
        // If the comment field is hidden, this still creates the area on demand and returns its
        // empty text.
        return getTextArea1().getText();
    }

    protected void resizeHook(JComponent component) {
        // Replaces the base dialog's resize step, resizing the content through a JGoodies Resizer
        // built with a factor of 0.5.
        Resizer resizer = new Resizer(0.5f);
        resizer.resizeDialogContent(component);
    }

    /**
     * Losing clipboard ownership needs no action; the dialog and its stored incident stay as they
     * are.
     */
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
      }
}
