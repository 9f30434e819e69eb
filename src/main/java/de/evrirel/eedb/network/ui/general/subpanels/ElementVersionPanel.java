package de.evrirel.eedb.network.ui.general.subpanels;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.swing.JXDateTimePicker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXDatePicker;

/**
 * This class is a Panel, which gives information about the version of a {@link Element}.
 */
public class ElementVersionPanel extends JPanel {

    private static ResourceBundle resGUI = GUIResources.getBundle();
    protected JTextField versionField;
    protected JLabel versionLabel;

    private Version element;

    private JLabel dateModifiedLabel;
    private JLabel datumLabel;
    private JXDateTimePicker creationDatePicker;
    private JXDateTimePicker modificationDatePicker;
    private JTextField companyField;
    private JTextField authorField;
    private JLabel companyLabel;
    private JLabel authorLabel;
    private JComponent versionSeparator;

    /**
     * Constructor of this class. The width of the leading text labels in dlu needs to be specified to align the
     * {@link ElementVersionPanel} correctly with surrounding components.
     * However, this is only relevant if the {@link ElementVersionPanel} is displayed next to other {@link JComponent}s.
     * @param leadingColumnSizeDlu width of the leading text labels in dlu
     */
    public ElementVersionPanel(final int leadingColumnSizeDlu) {
        super();
        initialize(leadingColumnSizeDlu);
    }

    /**
     * Initializes this panel, if the layout has changed, adapt the method.
     * @param leadingColumnSizeDlu width of the leading text labels in dlu
     */
    protected void initialize(final int leadingColumnSizeDlu) {
        // Seven columns: label, gap, field, gap, label, gap, field. The CellConstraints in this
        // method use these indices (1, 3, 5, 7), so adding a column means renumbering every add
        // call below.
        FormLayout layout = new FormLayout(new ColumnSpec[] { ColumnSpec.decode("right:" + leadingColumnSizeDlu + "dlu"), //$NON-NLS-1$ //$NON-NLS-2$
                FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"), //$NON-NLS-1$
                FormFactory.UNRELATED_GAP_COLSPEC, ColumnSpec.decode("right:default"), //$NON-NLS-1$
                FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)") },  //$NON-NLS-1$
                new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC });

        // Columns 3 and 7 share one group, so both field columns always get the same width even
        // when their content differs.
        layout.setColumnGroups(new int[][] { { 3, 7 } });
        setLayout(layout);
        // The separator spans all seven columns of row 1. Rows 3, 5 and 7 hold the content and the
        // even rows are gaps.
        add(getVersionSeparator(), new CellConstraints(1, 1, 7, 1));
        add(getVersionLabel(), new CellConstraints(1, 3));
        add(getVersionField(), new CellConstraints(3, 3));
        add(getDatumLabel(), new CellConstraints(1, 5));

        add(getDateModifiedLabel(), new CellConstraints(5, 5));
        add(getModificationDateChooser(), new CellConstraints(7, 5));
        add(getCreationDateChooser(), new CellConstraints(3, 5));

        add(getAuthorLabel(), new CellConstraints(1, 7));
        add(getCompanyLabel(), new CellConstraints(5, 7));
        add(getAuthorField(), new CellConstraints(3, 7));
        add(getCompanyField(), new CellConstraints(7, 7));
    }

    /**
     * The {@link Version} for which the Identification should be created.
     * @param _element
     *            {@link Version}
     */
    public void setElement(final Version _element) {
        // The identity check means passing the same Version again does not re-read the fields, so
        // edits made elsewhere on that object only show after contextConfigChanged or a switch to
        // another Version.
        if (element != _element) {
            this.element = _element;
            readVersionFromElement();
            // This line and the ones after it dereference getElement() without a check, so a null
            // Version must not be passed once a Version is set.
            getCreationDateChooser().setDate(getElement().getDate());
            getModificationDateChooser().setDate(getElement().getTimeStamp());
            getAuthorField().setText(getElement().getAuthor());
            getCompanyField().setText(getElement().getCompany());
            // In the MOST editor only the creation date can be edited, and the modification date
            // is taken out of the layout. Removing a component that is already gone does nothing,
            // so repeated calls are harmless.
            if (ApplicationContext.isMOSTEditor()) {
                getCreationDateChooser().setEnabled(true);
                remove(getDateModifiedLabel());
                remove(getModificationDateChooser());
            }
        }
    }

    /**
     * The {@link Version} on which this panel works.
     * @return a {@link Version}
     */
    protected Version getElement() {
        return element;
    }

    protected JLabel getDatumLabel() {
        if (datumLabel == null) {
            datumLabel = new JLabel();
            datumLabel.setText(resGUI.getString("ElementVersionUIIdent.label.date")); //$NON-NLS-1$
            datumLabel.setName("datumLabel");
        }
        return datumLabel;
    }

    protected JLabel getDateModifiedLabel() {
        if (dateModifiedLabel == null) {
            dateModifiedLabel = new JLabel();
            dateModifiedLabel.setText(resGUI.getString("ElementVersionUIIdent.label.dateModified")); //$NON-NLS-1$
            dateModifiedLabel.setName("dateModifiedLabel");
        }
        return dateModifiedLabel;
    }

    protected JLabel getVersionLabel() {
        if (versionLabel == null) {
            versionLabel = new JLabel();
            versionLabel.setText("Version"); //$NON-NLS-1$
            versionLabel.setName("versionLabel");
        }
        return versionLabel;
    }

    /**
     * Geht das Feld für die Versionsnummer zurück.
     * @return
     *         {@link JTextField} für die Versionsnummer
     */
    public JTextField getVersionField() {
        if (versionField == null) {
            versionField = new JTextField();
            versionField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(final KeyEvent e) {
                    // Writes to the Version on every key release, so the model stays in step with
                    // each keystroke and no separate commit is needed.
                    writeVersiontoElement();
                }
            });

            versionField.addMouseListener(new MouseListener() {
                public void mouseReleased(final MouseEvent e) {
                    // not implemented
                }

                public void mousePressed(final MouseEvent e) {
                    // not implemented
                }

                public void mouseExited(final MouseEvent e) {
                    // not implemented
                }

                public void mouseEntered(final MouseEvent e) {
                    // not implemented
                }

                public void mouseClicked(final MouseEvent e) {
                    // A click opens the relation dialog only when the field is editable and the
                    // version is inherited. Otherwise a click does nothing.
                    if (versionField.isEditable()) {
                        if (useInheritedVersion()) {
                            // The cast assumes every Version that supports an inherited version is
                            // also a Configurable. A Version that is not would throw
                            // ClassCastException here.
                            ConfigurableRelationDialog d = new ConfigurableRelationDialog((Configurable) getElement(),
                                    new ConfigurableAttributeRef[] { Element.VERSION_NUMBER_REF });
                            d.open();
                            // Reads the field again after the dialog returns, because the dialog
                            // may have changed the inherited number on the element.
                            readVersionFromElement();
                        }
                    }
                }
            });
            versionField.setName("versionField");
        }
        return versionField;
    }

    /**
     * Write the field content for version to {@link Version}.
     */
    protected void writeVersiontoElement() {
        if (getElement() != null) {
            getElement().setNumber(versionField.getText());
        }
    }

    /**
     * Read the version content from {@link Version}.
     */
    protected void readVersionFromElement() {
        if (getElement() != null) {
            // An inherited number depends on the registered configuration and cannot be typed in,
            // so the field is disabled. Nothing in this method enables it again when a later
            // Version does not inherit.
            if (useInheritedVersion()) {
                getVersionField().setEnabled(false);
                // The number is resolved against UIController.getConfigurationRegistered(), which
                // is why contextConfigChanged calls this method again.
                getVersionField().setText(getElement().getNumber(UIController.getConfigurationRegistered()));
            } else {
                getVersionField().setText(getElement().getNumber());
            }
        }
    }

    /**
     * Returns true, if not in the MOST editor and the attached {@link Version} supports an inherited version.
     * @return Boolean
     */
    private boolean useInheritedVersion() {
        // Returns false for a null element, so the callers may skip their own null check.
        return (!ApplicationContext.isMOSTEditor()) && getElement() != null
            && getElement().supportsInheritedVersion();
    }

    /**
     * Geht das Feld für das Modifikationsdatum zurück.
     * @return
     *         {@link JXDatePicker} für das Modifkationsdatum
     */
    public JXDatePicker getModificationDateChooser() {
        if (modificationDatePicker == null) {
            modificationDatePicker = new JXDateTimePicker();
            // Only the editor text is read-only. While the picker is enabled, a date can still be
            // chosen from the popup.
            modificationDatePicker.getEditor().setEditable(false);
            // The pattern is a short date followed by medium time, in the default locale.
            modificationDatePicker.setFormats(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM));
            modificationDatePicker.setTimeFormat(DateFormat.getTimeInstance(DateFormat.MEDIUM));
            modificationDatePicker.setEnabled(false);
            modificationDatePicker.setName("modificationDateChooser");
        }
        return modificationDatePicker;
    }

    /**
     * Geht das Feld für das Erstellungsdatum zurück.
     * @return
     *         {@link JXDatePicker} für das Erstellungsdatum
     */
    public JXDateTimePicker getCreationDateChooser() {
        if (creationDatePicker == null) {
            creationDatePicker = new JXDateTimePicker();
            creationDatePicker.getEditor().setEditable(false);
            creationDatePicker.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent pActionEvent) {
                    // Ignores action events whose source is not this picker, so only the picker's
                    // own events write the creation date.
                    if (!creationDatePicker.equals(pActionEvent.getSource())) {
                        return;
                    }
                    if (getElement() != null) {
                        // Writes the date straight into the Version. The setDate call in
                        // setElement may also fire this listener and write back the value it just
                        // read.
                        getElement().setDate(creationDatePicker.getDate());
                    }
                }
            });
            // Disabled by default, and only setElement enables it, in the MOST editor.
            creationDatePicker.setEnabled(false);
            creationDatePicker.setName("creationDateChooser");
        }
        return creationDatePicker;
    }

    protected JLabel getAuthorLabel() {
        if (authorLabel == null) {
            authorLabel = new JLabel();
            authorLabel.setText(resGUI.getString("ElementVersionUIIdent.label.author")); //$NON-NLS-1$
            authorLabel.setName("authorLabel");
        }
        return authorLabel;
    }

    protected JLabel getCompanyLabel() {

        if (companyLabel == null) {
            companyLabel = new JLabel();
            companyLabel.setText(resGUI.getString("ElementVersionUIIdent.label.company")); //$NON-NLS-1$
            companyLabel.setName("companyLabel");
        }
        return companyLabel;
    }

    /**
     * Geht das Feld für den Authornamen zurück.
     * @return
     *         {@link JTextField} für den Authornamen
     */
    public JTextField getAuthorField() {
        if (authorField == null) {
            authorField = new JTextField();
            authorField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(final KeyEvent e) {
                    // As with the version field, the author is copied to the Version on every key
                    // release. With no Version set, typing is kept only in the field.
                    if (getElement() != null) {
                        getElement().setAuthor(authorField.getText());
                    }
                }
            });
            authorField.setName("authorField");
        }
        return authorField;
    }

    /**
     * Geht das Feld für den Companynamen zurück.
     * @return
     *         {@link JTextField} für den Companynamen
     */
    public JTextField getCompanyField() {
        if (companyField == null) {
            companyField = new JTextField();
            companyField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(final KeyEvent e) {
                    if (getElement() != null) {
                        getElement().setCompany(companyField.getText());
                    }
                }
            });
            companyField.setName("companyField");
        }
        return companyField;
    }

    protected JComponent getVersionSeparator() {
        if (versionSeparator == null) {
            versionSeparator =
                DefaultComponentFactory.getInstance().createSeparator(
                        resGUI.getString("ElementVersionUIIdent.separator.versioning"));
            versionSeparator.setName("versionSeparator");
        }
        return versionSeparator;
    }

    /**
     * This Method reacts on a change of the current Configuration.
     */
    public void contextConfigChanged() {
        // Only the version number depends on the configuration, so the dates, author and company
        // are not read again.
        readVersionFromElement();
    }
}
