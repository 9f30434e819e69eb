/*
 * Shows the general properties of a PDUConstant in a captioned form: ID, Kennung value,
 * responsible person, static and used flags, assignment date, platforms and description, each with
 * a label on the left. The constructor installs a FormLayout before initialize adds the components
 * by cell. Each field component is created on first use by its getter, so initialize and
 * setElement share the same instances. setModel casts the object to PDUConstant, and setElement
 * copies its values into the fields in one direction only; the class itself attaches no listeners
 * that write edits back.
 */
package de.evrirel.eedb.network.ui.global.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.PDUConstant;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class PDUConstantUIIdent extends CaptionPanel {

    private JLabel nameLabel;
    private JLabel valueLabel;
    private JLabel descLabel;
    private JLabel respLabel;

    /**
     * The element currently shown; setElement compares against it so that the same instance is not
     * loaded twice.
     */
    private PDUConstant element;

    private JTextField nameField;
    private JTextField valueField;
    private JTextField responsibleTestArea;
    private JTextArea  descriptionTextArea;


    private JCheckBox staticCheckbox;
    private JCheckBox usedCheckbox;
    private JTextField assignmentDateField;
    private JTextArea platformField;

    public PDUConstantUIIdent() {
        super();
        setCaption("Allgemein");
        setBorder(Borders.DIALOG_BORDER);
        // Column 1 holds right-aligned labels and column 3 grows with the fields. Odd rows 1 to 15
        // carry content and even rows are paragraph gaps, except row 16: a 100dlu row with half
        // growth weight that the description area spans.
        FormLayout layout =
                new FormLayout(new ColumnSpec[] { ColumnSpec.decode("right:default"),
                        FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"), },
                        new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                                FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.PARAGRAPH_GAP_ROWSPEC,
                                FormFactory.DEFAULT_ROWSPEC, FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                                FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.PARAGRAPH_GAP_ROWSPEC,
                                FormFactory.DEFAULT_ROWSPEC, FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                                RowSpec.decode("fill:100dlu:grow(0.5)"),
                                FormFactory.PARAGRAPH_GAP_ROWSPEC });
        // The layout must be in place before initialize, because the CellConstraints passed to add
        // are only understood by a FormLayout.
        setLayout(layout);
        initialize();
        setName("PDUConstantUIIdent");
    }

    private void initialize() {
        add(this.getNameLabel(), new CellConstraints(1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        add(this.getNameField(), new CellConstraints(3, 1, 1, 1));

        add(this.getValueLabel(), new CellConstraints(1, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        add(this.getValueField(), new CellConstraints(3, 3, 1, 1));

        add(this.getResponsibleLabel(), new CellConstraints(1, 5, CellConstraints.RIGHT, CellConstraints.TOP));
        add(this.getResponsibleField(), new CellConstraints(3, 5, 1, 1));

        // These four labels are not kept in fields; they are built inline and never changed
        // afterwards.
        add(new JLabel("Statisch"), new CellConstraints(1, 7, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        add(this.getStaticCheckbox(), new CellConstraints(3, 7, 1, 1));

        add(new JLabel("Verwendet"), new CellConstraints(1, 9, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        add(this.getUsedCheckbox(), new CellConstraints(3, 9, 1, 1));

        add(new JLabel("Vergabedatum"), new CellConstraints(1, 11, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        add(this.getAssignmentDateField(), new CellConstraints(3, 11, 1, 1));

        // Top alignment keeps this label level with the first line of the multi-row platform area.
        add(new JLabel("Platformen"), new CellConstraints(1, 13, CellConstraints.RIGHT, CellConstraints.TOP));
        add(this.getPlatformField(), new CellConstraints(3, 13, 1, 1));


        add(this.getDescriptionLabel(), new CellConstraints(1, 15, CellConstraints.RIGHT, CellConstraints.TOP));
        // Spanning rows 15 and 16 puts the description in the only vertically growing row, so
        // extra height goes to it.
        add(this.getDescriptionTextArea(), new CellConstraints(3, 15, 1, 2));
    }

    private JCheckBox getStaticCheckbox() {
        if (this.staticCheckbox == null) {
            this.staticCheckbox = new JCheckBox();
            this.staticCheckbox.setName("staticCheckbox");
        }
        return this.staticCheckbox;
    }

    private JCheckBox getUsedCheckbox() {
        if (this.usedCheckbox == null) {
            this.usedCheckbox = new JCheckBox();
            this.usedCheckbox.setName("usedCheckbox");
        }
        return this.usedCheckbox;
    }

    @Override
    public void setModel(Object pModel) {
        // The cast throws ClassCastException for anything that is not a PDUConstant; null passes
        // through to setElement.
        this.setElement((PDUConstant) pModel);
    }

    protected void setElement(PDUConstant pElement) {
        // Passing the same instance again does nothing, so a repeated call does not overwrite text
        // edited on screen. Passing null clears the reference but leaves the previous text in
        // every field.
        if (this.element != pElement) {
            this.element = pElement;
            if (this.element != null) {
                getNameField().setText(this.element.getName());
                getValueField().setText(this.element.getValue());
                getResponsibleField().setText(this.element.getResponsible());
                getDescriptionTextArea().setText(this.element.getDescription());
                // The static checkbox is fed from isStaticKennfolge, and the used checkbox from
                // isUsed.
                getStaticCheckbox().setSelected(this.element.isStaticKennfolge());
                getUsedCheckbox().setSelected(this.element.isUsed());
                // The date arrives already formatted as a string, so this panel does no date
                // parsing or formatting.
                getAssignmentDateField().setText(this.element.getAssignmentDateString());
                getPlatformField().setText(this.element.getPlatform());
            }
        }
    }

    protected JTextArea getDescriptionTextArea() {
        if (null == this.descriptionTextArea) {
            this.descriptionTextArea = new JTextArea();
            // Ten rows set the preferred height; with word wrapping on, long text breaks at word
            // boundaries instead of running sideways.
            this.descriptionTextArea.setRows(10);
            this.descriptionTextArea.setWrapStyleWord(true);
            this.descriptionTextArea.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            this.descriptionTextArea.setLineWrap(true);
            this.descriptionTextArea.setName("descriptionTextArea");
        }
        return this.descriptionTextArea;
    }

    protected JLabel getNameLabel() {
        if (null == this.nameLabel) {
            this.nameLabel = new JLabel();
            // The label reads ID, and the field next to it is filled from getName.
            this.nameLabel.setText("ID");
            this.nameLabel.setName("ID");
        }
        return this.nameLabel;
    }

    protected JTextField getNameField() {
        if (null == this.nameField) {
            this.nameField = new JTextField();
            this.nameField.setName("nameField");
        }
        return this.nameField;
    }

    protected JTextField getValueField() {
        if (null == this.valueField) {
            this.valueField = new JTextField();
            this.valueField.setName("valueField");
        }
        return this.valueField;
    }

    protected JLabel getValueLabel() {
        if (null == this.valueLabel) {
            this.valueLabel = new JLabel();
            this.valueLabel.setText("Kennung");
        }
        return this.valueLabel;
    }

    protected JTextField getResponsibleField() {
        if (null == this.responsibleTestArea) {
            this.responsibleTestArea = new JTextField();
            this.responsibleTestArea.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            this.responsibleTestArea.setName("responsibleField");
        }
        return this.responsibleTestArea;
    }

    protected JTextField getAssignmentDateField() {
        if (null == this.assignmentDateField) {
            this.assignmentDateField = new JTextField();
            this.assignmentDateField.setName("assignmentDateField");
        }
        return this.assignmentDateField;
    }

    protected JTextArea getPlatformField() {
        if (null == this.platformField) {
            this.platformField = new JTextArea();
            // Like the description area, it uses ten rows with word wrapping to set its preferred
            // height.
            this.platformField.setRows(10);
            this.platformField.setWrapStyleWord(true);
            this.platformField.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            this.platformField.setLineWrap(true);
            this.platformField.setName("descriptionTextArea");
        }
        return this.platformField;
    }


    protected JLabel getResponsibleLabel() {
        if (null == this.respLabel) {
            this.respLabel = new JLabel();
            // Top vertical alignment keeps the text at the top of the label's cell.
            this.respLabel.setVerticalAlignment(SwingConstants.TOP);
            this.respLabel.setText("Verantwortlich");
        }
        return this.respLabel;
    }

    protected JLabel getDescriptionLabel() {
        if (null == this.descLabel) {
            this.descLabel = new JLabel();
            this.descLabel.setVerticalAlignment(SwingConstants.TOP);
            this.descLabel.setText("Beschreibung");
        }
        return this.descLabel;
    }

}
