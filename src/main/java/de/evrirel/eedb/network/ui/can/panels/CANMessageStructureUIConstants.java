/*
 * Shows and edits the E2E and SOK settings of one MessageStructure inside a captioned details
 * panel. setModel stores the structure and calls updateContent. updateContent enables or disables
 * the buttons using the can* rules, then fills every field from the structure and from the
 * configuration returned by UIController.getConfigurationRegistered(). It ends with updateChecks,
 * which sets the OK or error icons. Most button and mouse handlers change the structure directly
 * (PDU constants, target structure, SOK type and signal, data ID) and then call updateContent or
 * updateChecks so the view follows the model. All Swing components are created lazily by their
 * getters, and getContentsPanel is the first caller of most of them.
 */
package de.evrirel.eedb.network.ui.can.panels;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDUConstant;
import de.evrirel.eedb.network.businessobjects.can.PDUConstantType;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ElementList;
import de.evrirel.eedb.network.ui.can.subpanels.SelectPDUConstantDialog;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.ObjectFilter;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.text.JIntegerHexField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Holds a single structure reference that every handler shares. The handlers use it without a null
 * check, so they rely on setModel having supplied a structure before the user can act.
 */
public class CANMessageStructureUIConstants extends CaptionPanel {
    /** The ressources for the GUI. */
    private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

    /**
     * These are the only two states that updateChecks switches the check labels between. Each
     * label starts with ICON_OK until the first updateChecks call replaces it.
     */
    private static final Icon ICON_OK = ResourceUtils.getIcon("quality.ok.icon");
    private static final Icon ICON_ERROR = ResourceUtils.getIcon("quality.error.icon");

    /**
     * Stays null until setModel is called. While it is null, updateContent and updateChecks return
     * at once and leave the components untouched.
     */
    private MessageStructure structure = null;

    private JIntegerHexField genMsgChkConstantIntegerHexField;
    private JLabel genMsgChkConstantLabel;
    private JLabel pduConstantDynamicLabel;
    private JTextField pduConstantDynamicField;
    private JTextField pduConstantStaticField;
    private JLabel pduConstantStaticLabel;
    private JButton generateStaticPDUConstantButton;
    private JButton generateDynamicPDUConstantButton;
    private JButton removeStaticPDUConstantButton;
    private JButton removeDynamicPDUConstantButton;

    private JLabel genMsgPDUConstantTypeLabel;
    private JTextField genMsgPDUConstantTypeField;

    private JLabel vorlageStrukturLabel;
    private JTextField vorlageStrukturTextField;
    private JButton addVorlageStrukturButton;
    private JButton removeVorlageStrukturButton;

    private JComponent structuresSeparator;
    private ElementList referencesList;
    private JScrollPane referencesScrollPane;

    private JButton selectStaticPDUConstantButton;
    private JButton selectDynamicPDUConstantButton;

    /**
     * Upper bound on the declared length, used by canAddTarget and canAddPDUConstant. A declared
     * length of 64 still passes, while 65 disables the generate, select and add-target buttons.
     */
    private final int MAX_STRUCTURE_SIZE_FOR_CONSTANT_ASSIGNMENT = 64;

    // Content panel
    private JPanel contentsPanel;

    private JComponent e2eSeparator;
    private JComponent sokSeparator;
    private JPanel sokSignalPanel;
    private JLabel sokMessageTypeLabel;
    private JTextField sokMessageTypeField;

    private JIntegerHexField dataIdField;
    private JLabel dataIdLabel;

    private JTextField sokSignalField;
    private JButton sokSignalButton;
    private JLabel sokSignalLabel;

    private JPanel checksPanel;
    private JLabel chkLabelKennungsfolgen;
    private JLabel chkLabelSignal;
    private JLabel chkLabelDataId;
    private JLabel chkLabelSOKAttibute;

    /**
     * Default build, without any data.
     */
    public CANMessageStructureUIConstants() {
        // The superclass is set up first because initialize calls its setCaption and
        // setPanelClassification.
        super();
        // Builds the whole component tree. Since no model is set yet, every field stays empty
        // until setModel runs.
        initialize();
    }

    /**
     * Returns a fixed 70dlu width. It is used for the hex fields and to cap the width of the
     * wrapped type fields, and a new ColumnSpec is decoded on each call.
     */
    private ColumnSpec getColSpec() {
        return ColumnSpec.decode("70dlu");
    }

    private JPanel getContentsPanel() {
        // The panel is built only once, and later calls return the same instance.
        if (contentsPanel == null) {
            contentsPanel = new JPanel();
            contentsPanel.setName("contentsPanel");
            // There are fifteen columns. Labels go in column 3, fields start at column 5, and
            // buttons use columns 9, 11 and 13, while column 15 holds the quality icons. Column 7
            // is the only growing column, so any extra width goes to the fields that span it. The
            // 33 rows alternate content rows with gaps, and content sits on the odd rows from 5
            // upward.
            FormLayout layout = new FormLayout(new ColumnSpec[] {
                    FormFactory.UNRELATED_GAP_COLSPEC, FormFactory.UNRELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC,
                    FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC,
                    ColumnSpec.decode("default:grow(1.0)"), FormFactory.RELATED_GAP_COLSPEC,
                    FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC,
                    FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, FormFactory.UNRELATED_GAP_COLSPEC,
                    FormFactory.DEFAULT_COLSPEC
            },
                    new RowSpec[] { FormFactory.PREF_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.MIN_ROWSPEC,
                            FormFactory.UNRELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.RELATED_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC, FormFactory.UNRELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.RELATED_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC, FormFactory.UNRELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.RELATED_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC, FormFactory.UNRELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.UNRELATED_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC, FormFactory.UNRELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.RELATED_GAP_ROWSPEC,
                            RowSpec.decode("fill:pref"), RowSpec.decode("20dlu"), FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.RELATED_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC, RowSpec.decode("15dlu"), RowSpec.decode("fill:pref"),
                            FormFactory.RELATED_GAP_ROWSPEC,
                            FormFactory.PREF_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.PREF_ROWSPEC
            });

            contentsPanel.setLayout(layout);
            // This header sits right-aligned above column 15, where the check icons line up.
            contentsPanel.add(new JLabel("Qualität"), new CellConstraints(15, 1, CellConstraints.RIGHT,
                    CellConstraints.CENTER));
            // The span "2, 2, 14, 1" covers columns 2 through 15, so the E2E separator runs the
            // full width.
            contentsPanel.add(getE2ESeparator(), "2, 2, 14, 1");
            contentsPanel.add(getVorlageStrukturLabel(), "3,5");
            // Spanning columns 5 to 9 keeps this field clear of the add and remove buttons in
            // columns 11 and 13 on the same row.
            contentsPanel.add(getVorlageStrukturTextField(), "5,5,5,1");
            contentsPanel.add(getAddVorlageStrukturButton(), "11,5");
            contentsPanel.add(getRemoveVorlageStrukturButton(), "13,5");
            contentsPanel.add(getPDUConstantDynamicLabel(), "3,9");
            // The dynamic constant field spans columns 5 to 13, so its three buttons move to row
            // 11 beneath it, in columns 9, 11 and 13.
            contentsPanel.add(getPDUConstantDynamicTextField(), "5,9,9,1");
            contentsPanel.add(getAddDynamicPDUConstantButton(), "9,11");
            contentsPanel.add(getSelectDynamicPDUConstantButton(), "11,11");
            contentsPanel.add(getRemoveDynamicPDUConstantButton(), "13,11");
            contentsPanel.add(getPDUConstantStaticLabel(), "3,13");
            // The static constant follows the same pattern as the dynamic one: the field is on row
            // 13 and its buttons are on row 15.
            contentsPanel.add(getPDUConstantStaticTextField(), "5,13,9,1");
            contentsPanel.add(getAddStaticPDUConstantButton(), "9,15");
            contentsPanel.add(getSelectStaticPDUConstantButton(), "11,15");
            contentsPanel.add(getRemoveStaticPDUConstantButton(), "13,15");
            contentsPanel.add(getGenMsgPDUConstantTypeLabel(), "3,17");
            // Wrapping the field at the 70dlu width keeps it narrow even though its cell spans the
            // growing column 7.
            contentsPanel.add(createFixedSizePanel(getGenMsgPDUConstantTypeField(), getColSpec()), "5,17,8,1");

            // This check icon is placed on the type row itself rather than in checksPanel, next to
            // the constants it checks.
            contentsPanel.add(getCheckLabelKennungsfolgen(),
                    new CellConstraints(15, 17, CellConstraints.RIGHT, CellConstraints.CENTER));

            contentsPanel.add(getGenMsgChkConstantLabel(), "3,19");
            // Passing null makes the wrapper use the preferred width of the hex field.
            contentsPanel.add(createFixedSizePanel(getGenMsgChkConstantIntegerHexField(), null), "5,19,10,1");

            contentsPanel.add(getReferencesSeparator(), "3,21,13,1");
            // Row 23 is "fill:pref", so the scroll pane fills its row vertically.
            contentsPanel.add(getReferencesScrollPane(), "3,23,13,1");
            contentsPanel.add(getSOKSeparator(), "2, 25, 14, 1");
            contentsPanel.add(getSOKMessageTypeLabel(), "3,27");
            contentsPanel.add(createFixedSizePanel(getSOKMessageTypeField(), getColSpec()), "5,27,8,1");
            // The bordered SOK panel is left-aligned across columns 3 to 14 on row 29.
            contentsPanel.add(getSOKSignalPanel(), new CellConstraints(3, 29, 12, 1, CellConstraints.LEFT,
                    CellConstraints.CENTER));
            // The checks panel spans rows 27 to 29 in column 15 and is top-aligned. This puts its
            // three icons beside the SOK type row and the SOK signal panel.
            contentsPanel.add(getChecksPanel(), new CellConstraints(15, 27, 1, 3, CellConstraints.RIGHT,
                    CellConstraints.TOP));

        }
        return contentsPanel;
    }

    private JLabel getCheckLabelKennungsfolgen() {
        // The text is placed left of the icon, so right-aligned labels keep their icons in one
        // vertical line. Each check label starts with ICON_OK, and updateChecks changes it.
        if (chkLabelKennungsfolgen == null) {
            chkLabelKennungsfolgen = new JLabel("Kennungsfolgen vergeben");
            chkLabelKennungsfolgen.setName("chkLabelKennungsfolgen");
            chkLabelKennungsfolgen.setIcon(ICON_OK);
            chkLabelKennungsfolgen.setHorizontalTextPosition(SwingConstants.LEFT);
        }
        return chkLabelKennungsfolgen;
    }

    private JLabel getCheckLabelSignal() {
        if (chkLabelSignal == null) {
            chkLabelSignal = new JLabel("Signatursignal vergeben");
            chkLabelSignal.setName("chkLabelSignal");
            chkLabelSignal.setIcon(ICON_OK);
            chkLabelSignal.setHorizontalTextPosition(SwingConstants.LEFT);
        }
        return chkLabelSignal;
    }

    private JLabel getCheckLabelDataId() {
        if (chkLabelDataId == null) {
            chkLabelDataId = new JLabel("Data ID vergeben");
            chkLabelDataId.setName("chkLabelDataId");
            chkLabelDataId.setIcon(ICON_OK);
            chkLabelDataId.setHorizontalTextPosition(SwingConstants.LEFT);
        }
        return chkLabelDataId;
    }

    private JLabel getCheckLabelSOKAttribute() {
        if (chkLabelSOKAttibute == null) {

            chkLabelSOKAttibute = new JLabel("Attribut SOK-Signatur korrekt");
            chkLabelSOKAttibute.setName("chkLabelSOKAttibute");
            chkLabelSOKAttibute.setIcon(ICON_OK);
            chkLabelSOKAttibute.setHorizontalTextPosition(SwingConstants.LEFT);
        }
        return chkLabelSOKAttibute;
    }

    private JPanel getChecksPanel() {
        // Uses one preferred-width column. The three labels sit on rows 2, 4 and 6, separated by
        // related gaps, and row 1 is a minimum-height spacer.
        if (checksPanel == null) {
            checksPanel = new JPanel();
            checksPanel.setName("checksPanel");
            FormLayout layout = new FormLayout(
                    new ColumnSpec[] {
                        FormFactory.PREF_COLSPEC
                    },
                    new RowSpec[] {
                            FormFactory.MIN_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC
                    }
                    );
            checksPanel.setLayout(layout);
            checksPanel.add(getCheckLabelSignal(), new CellConstraints(1, 2, CellConstraints.RIGHT,
                    CellConstraints.CENTER));
            checksPanel.add(getCheckLabelDataId(), new CellConstraints(1, 4, CellConstraints.RIGHT,
                    CellConstraints.CENTER));
            checksPanel.add(getCheckLabelSOKAttribute(), new CellConstraints(1, 6, CellConstraints.RIGHT,
                    CellConstraints.CENTER));

        }
        return checksPanel;
    }

    private JPanel getSOKSignalPanel() {
        if (sokSignalPanel == null) {
            sokSignalPanel = new JPanel();
            sokSignalPanel.getInsets().right = 10;

            String border = "10dlu";
            // The 10dlu first and last columns and rows act as inner padding inside the one-pixel
            // line border.
            sokSignalPanel.setBorder(BorderFactory.createLineBorder(Color.black, 1));
            sokSignalPanel.setName("sokPanel");
            // The signal field spans column 4 and the 250px column 5. The choose button sits in
            // column 7 after a 5px gap, and the data ID wrapper spans columns 4 to 7.
            FormLayout layout = new FormLayout(new ColumnSpec[] {
                    ColumnSpec.decode(border), FormFactory.PREF_COLSPEC, ColumnSpec.decode("95px"),
                    FormFactory.PREF_COLSPEC,
                    ColumnSpec.decode("250px"), ColumnSpec.decode("5px"), FormFactory.PREF_COLSPEC,
                    ColumnSpec.decode(border)
            },
                    new RowSpec[] { RowSpec.decode(border), FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.RELATED_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode(border)
            });

            sokSignalPanel.setLayout(layout);
            sokSignalPanel.add(getSOKSignalLabel(), "2,2");
            sokSignalPanel.add(getSOKSignalField(), "4,2,2,1");
            sokSignalPanel.add(getSOKSignalChooseButton(), "7,2");
            sokSignalPanel.add(getDataIdLabel(), "2,4");
            sokSignalPanel.add(createFixedSizePanel(getDataIdIntegerHexField(), null), "4,4,4,1");

        }
        return sokSignalPanel;
    }

    /**
     * Wraps a component in a single-cell FormLayout so it keeps a fixed width, or its preferred
     * width when colSize is null. The wrapper's name is built from the component's name, so
     * "sokMessageTypeField" gives "sokMessageTypeFieldPanel". The component must therefore be
     * named before it is wrapped, which is why callers pass it through its getter.
     */
    private JPanel createFixedSizePanel(JComponent c, ColumnSpec colSize) {
        JPanel p = new JPanel();
        p.setName(c.getName() + "Panel");
        FormLayout layout = new FormLayout(
                new ColumnSpec[] { colSize != null ? colSize : FormFactory.PREF_COLSPEC },
                new RowSpec[] { RowSpec.decode("fill:pref") });
        p.setLayout(layout);
        p.add(c, new CellConstraints(1, 1));
        return p;
    }

    private MessageStructure getStructure() {
        return this.structure;
    }

    /**
     * This method initializes this.
     */
    private void initialize() {
        // Sets up the panel itself: the contents go in the centre of a BorderLayout, and the
        // caption and DETAILS2 classification come from CaptionPanel.
        this.setName("MessageStructureUI");
        this.setAutoscrolls(true);

        this.setLayout(new BorderLayout());
        this.setCaption("E2E / SOK");
        this.add(getContentsPanel(), BorderLayout.CENTER);
        this.setPanelClassification(DETAILS2);
    }

    /**
     * Only replaces the reference when it changes. setModel refreshes the view either way.
     */
    private void setMessageStructure(MessageStructure newValue) {
        if (structure != newValue) {
            structure = newValue;
        }
    }

    /**
     * Sets the MessageStructure shown by this panel and refreshes the content.
     */
    @Override
    public void setModel(Object object) {

        // The cast throws ClassCastException for any object that is not a MessageStructure. A null
        // model is accepted, but updateContent then returns early and the components keep whatever
        // they showed last.
        setMessageStructure((MessageStructure) object);
        updateContent();
    }

    protected JTextField getPDUConstantDynamicTextField() {
        if (pduConstantDynamicField == null) {
            pduConstantDynamicField = new JTextField();
            // The field is read-only but stays focusable, so the user can still select its text.
            // Its value is written only by updateContent.
            pduConstantDynamicField.setEditable(false);
            pduConstantDynamicField.setFocusable(true);
            pduConstantDynamicField.setName("msgPDUConstantsField");
            pduConstantDynamicField.setColumns(15);
        }
        return pduConstantDynamicField;
    }

    protected JTextField getPDUConstantStaticTextField() {
        if (pduConstantStaticField == null) {
            pduConstantStaticField = new JTextField();
            pduConstantStaticField.setEditable(false);
            pduConstantStaticField.setFocusable(true);
            pduConstantStaticField.setColumns(15);
            pduConstantStaticField.setName("pduConstantStaticField");
        }
        return pduConstantStaticField;
    }

    protected JButton getAddStaticPDUConstantButton() {
        if (generateStaticPDUConstantButton == null) {
            generateStaticPDUConstantButton = new JButton("Generieren...", ResourceUtils.getIcon("dialog.buttonAdd.icon"));
            generateStaticPDUConstantButton.setName("addStaticPDUConstantButton");
            // The handler checks isEditable again at click time, because the enabled state is
            // recomputed only in updateContent. Passing false selects the static slot.
            generateStaticPDUConstantButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (isEditable()) {
                        generateNewPDUConstant(false);
                    }
                }
            });
        }
        return generateStaticPDUConstantButton;
    }

    protected JButton getSelectStaticPDUConstantButton() {
        if (selectStaticPDUConstantButton == null) {
            selectStaticPDUConstantButton = new JButton("Auswählen...", ResourceUtils.getIcon("MOSTParameter.icon"));
            selectStaticPDUConstantButton.setName("selectStaticPDUConstantButton");
            // Passing false makes the selection dialog list only static constants and assign the
            // result to the static slot.
            selectStaticPDUConstantButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (isEditable()) {
                        selectNewPDUConstant(false);
                    }
                }
            });
        }
        return selectStaticPDUConstantButton;
    }

    protected JButton getAddDynamicPDUConstantButton() {
        if (generateDynamicPDUConstantButton == null) {
            generateDynamicPDUConstantButton = new JButton("Generieren...", ResourceUtils.getIcon("dialog.buttonAdd.icon"));
            generateDynamicPDUConstantButton.setName("generateDynamicPDUConstantButton");
            // Passing true generates a constant for the dynamic slot through the same path as the
            // static button.
            generateDynamicPDUConstantButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (isEditable()) {
                        generateNewPDUConstant(true);
                    }
                }
            });
        }
        return generateDynamicPDUConstantButton;
    }

    protected JButton getSelectDynamicPDUConstantButton() {
        if (selectDynamicPDUConstantButton == null) {
            selectDynamicPDUConstantButton = new JButton("Auswählen", ResourceUtils.getIcon("MOSTParameter.icon"));
            selectDynamicPDUConstantButton.setName("selectDynamicPDUConstantButton");
            // Passing true filters for non-static constants and fills the dynamic slot.
            selectDynamicPDUConstantButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (isEditable()) {
                        selectNewPDUConstant(true);
                    }
                }
            });
        }
        return selectDynamicPDUConstantButton;
    }

    protected JButton getRemoveStaticPDUConstantButton() {
        if (removeStaticPDUConstantButton == null) {
            removeStaticPDUConstantButton = new JButton("Entfernen...", ResourceUtils.getIcon("dialog.buttonRemove.icon"));
            removeStaticPDUConstantButton.setName("removeStaticPDUConstantButton");
            // canRemovePDUConstant enables this button only for the constant coordinator when a
            // static constant is present.
            removeStaticPDUConstantButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (isEditable()) {
                        removePDUConstant(false);
                    }
                }
            });
        }
        return removeStaticPDUConstantButton;
    }

    protected JButton getRemoveDynamicPDUConstantButton() {
        if (removeDynamicPDUConstantButton == null) {
            removeDynamicPDUConstantButton = new JButton("Entfernen...", ResourceUtils.getIcon("dialog.buttonRemove.icon"));
            removeDynamicPDUConstantButton.setName("removeDynamicPDUConstantButton");
            removeDynamicPDUConstantButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (isEditable()) {
                        removePDUConstant(true);
                    }
                }
            });
        }
        return removeDynamicPDUConstantButton;
    }

    /**
     * Clears one PDU constant slot, after confirmation. If other structures use this one as their
     * target (its back target structures are not empty), the method only shows an info dialog and
     * removes nothing. Otherwise it asks for confirmation with the structure name as the message
     * argument. On YES it clears just the chosen slot and refreshes, so the buttons for that slot
     * switch back to generate and select.
     */
    protected void removePDUConstant(boolean isDynamic) {
        if (structure.getBackTargetStructures() != null && !structure.getBackTargetStructures().isEmpty()) {
            EEDBOptionPane.showInfoDialog("CONFIRM_REMOVE_KENNUNGSFOLGE_WITH_CHILDS");
        } else if (EEDBOptionPane.showConfirmDialog("CONFIRM_REMOVE_KENNUNGSFOLGE",
                new Object[] { structure.getName() }) == JOptionPane.YES_OPTION) {
            if (isDynamic) {
                structure.setDynamicPDUConstant(null);
            } else {
                structure.setStaticPDUConstant(null);
            }
            updateContent();
        }
    }

    /**
     * Creates and assigns a new constant. The confirmation key depends on the slot, and
     * readNextFreePDUConstant receives !isDynamic as its static flag together with the declared
     * length. When no free constant exists, the method shows NO_FREE_KENNUNGSFOLGE and returns
     * without changing the structure. The constant is registered before it is assigned, so the
     * structure holds the instance that registerObject returns. The responsible name is then set
     * to the current user's complete name.
     */
    protected void generateNewPDUConstant(boolean isDynamic) {

        String s = isDynamic ? "CONFIRM_ADD_DYNAMIC_KENNUNGSFOLGE" : "CONFIRM_ADD_STATIC_KENNUNGSFOLGE";
        if (EEDBOptionPane.showConfirmDialog(s) == JOptionPane.YES_OPTION) {
            PDUConstant pduConstant = getFactory().readNextFreePDUConstant(!isDynamic, structure.getDeclaredLength());
            if (pduConstant == null) {
                EEDBOptionPane.showInfoDialog("NO_FREE_KENNUNGSFOLGE");
                return;
            }
            pduConstant = getFactory().registerObject(pduConstant);
            if (isDynamic) {
                structure.setDynamicPDUConstant(pduConstant);
            } else {
                structure.setStaticPDUConstant(pduConstant);
            }
            pduConstant.setResponsible(getFactory().getUser().getCompleteName());
            updateContent();
        }
    }

    /**
     * Lets the user pick an existing constant. Every PDUConstant is read, and the wait cursor
     * shows only while the list is loaded and filtered; it is restored before the modal dialog
     * opens. Cancelling or closing without a selection leaves both slots unchanged.
     */
    protected void selectNewPDUConstant(boolean _dynamic) {
        if (isEditable()) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            List<PDUConstant> pduConstants = new ArrayList<PDUConstant>(
                    getFactory().readAllObjects(PDUConstant.class));
            // The value is unboxed here. canSelectPDUConstant enables the select buttons only when
            // the declared length is not null.
            int length = structure.getDeclaredLength();
            // Remove not matching and used PDUConstants
            for (Iterator<PDUConstant> iterator = pduConstants.iterator(); iterator.hasNext();) {
                PDUConstant pduConst = iterator.next();
                // For a dynamic slot, static constants are dropped, and the next branch drops
                // non-static ones for a static slot. Any survivor must also be allowed for this
                // length and not already used at it. For example, with length 8 and the dynamic
                // slot, a non-static constant that isUsed(8) is still removed.
                if (pduConst.isStaticKennfolge() && _dynamic) {
                    iterator.remove();
                } else if (!pduConst.isStaticKennfolge() && !_dynamic) {
                    iterator.remove();
                } else if (!pduConst.isUsageAllowedForLength(length) || pduConst.isUsed(length)) {
                    iterator.remove();
                }
            }
            setCursor(Cursor.getDefaultCursor());
            SelectPDUConstantDialog dialog = new SelectPDUConstantDialog(getFactory(), pduConstants);
            dialog.setHideConfigFilter(true);
            dialog.openWithForcedSelection();

            if (dialog.hasBeenCanceled() || dialog.getSelectedObject() == null) {
                return;
            }

            PDUConstant pduConstant = (PDUConstant) getFactory().registerObject(dialog.getSelectedObject());
            pduConstant = getFactory().registerObject(pduConstant);
            // The selected constant goes into the chosen slot. Then, as in generateNewPDUConstant,
            // the current user becomes responsible and the view is refreshed.
            if (_dynamic) {
                structure.setDynamicPDUConstant(pduConstant);
            } else {
                structure.setStaticPDUConstant(pduConstant);
            }
            pduConstant.setResponsible(getFactory().getUser().getCompleteName());
            updateContent();
        }
    }

    /**
     * This method initializes sokMessageTypeLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getSOKMessageTypeLabel() {
        if (sokMessageTypeLabel == null) {
            sokMessageTypeLabel = new JLabel();
            // The trailing spaces widen the label's preferred size, and with it the shared label
            // column 3.
            sokMessageTypeLabel.setText("SOK-Nachrichtentyp                        ");

            sokMessageTypeLabel.setName("sokMessageTypeLabel");
        }
        return sokMessageTypeLabel;
    }

    /**
     * This method initializes sokMessageTypeField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getSOKMessageTypeField() {
        if (sokMessageTypeField == null) {
            sokMessageTypeField = new JTextField();
            // The field is only shown here; only mouseClicked does any work. A click on an
            // editable panel opens the relation dialog for SOK_TYPE_PRIM_REF. The refresh that
            // follows re-runs enableSOK, so choosing type None disables the signal chooser and the
            // data ID.
            sokMessageTypeField.setEnabled(false);
            sokMessageTypeField.setName("sokMessageTypeField");
            sokMessageTypeField.addMouseListener(new java.awt.event.MouseListener() {

                @Override
                public void mouseReleased(java.awt.event.MouseEvent e) {
                }

                @Override
                public void mousePressed(java.awt.event.MouseEvent e) {
                }

                @Override
                public void mouseExited(java.awt.event.MouseEvent e) {
                }

                @Override
                public void mouseEntered(java.awt.event.MouseEvent e) {
                }

                @Override
                public void mouseClicked(java.awt.event.MouseEvent e) {
                    if (isEditable()) {
                        ConfigurableRelationDialog d = new ConfigurableRelationDialog(getStructure(),
                                new ConfigurableAttributeRef[] {
                            MessageStructure.SOK_TYPE_PRIM_REF
                        });
                        d.open();
                        updateContent();
                    }
                }
            });
        }
        return sokMessageTypeField;
    }

    private JLabel getSOKSignalLabel() {
        if (sokSignalLabel == null) {
            sokSignalLabel = new JLabel("Signatursignal");

            sokSignalLabel.setName("sokSignalLabel");
        }

        return sokSignalLabel;
    }

    private JTextField getSOKSignalField() {
        if (sokSignalField == null) {
            sokSignalField = new JTextField();
            sokSignalField.setName("sokSignalField");
            sokSignalField.setEditable(false);
            sokSignalField.setEnabled(true);
            sokSignalField.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // Only a double click navigates. Both the structure and its SOK signal in the
                    // registered configuration must exist, and the signal is looked up again for
                    // the jump.
                    if (e.getClickCount() == 2 && getStructure() != null
                            && getStructure().getSOKSignal(UIController.getConfigurationRegistered()) != null) {
                        UIController.getUIController().jumpToElement(
                                getStructure().getSOKSignal(UIController.getConfigurationRegistered()), this);
                    }
                }
            });
        }
        return sokSignalField;
    }

    private JButton getSOKSignalChooseButton() {
        if (sokSignalButton == null) {
            sokSignalButton = new JButton();

            sokSignalButton.setText("...");
            sokSignalButton.setToolTipText("Signatursignal auswählen");
            sokSignalButton.addActionListener(new java.awt.event.ActionListener() {

                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    if (isEditable()) {
                        // Edits SOK_SIGNAL_PRIM_REF through the relation dialog. The refresh
                        // afterwards updates the signal field and the signal and SOK attribute
                        // checks.
                        ConfigurableRelationDialog d = new ConfigurableRelationDialog(getStructure(),
                                new ConfigurableAttributeRef[] {
                            MessageStructure.SOK_SIGNAL_PRIM_REF
                        });
                        d.open();
                        updateContent();
                    }
                }
            });
            sokSignalButton.setName("sokSignalButton");
        }

        return sokSignalButton;
    }

    protected JLabel getVorlageStrukturLabel() {
        if (vorlageStrukturLabel == null) {
            vorlageStrukturLabel = new JLabel();
            vorlageStrukturLabel.setText("Vorlagestruktur");
            vorlageStrukturLabel.setName("vorlageStrukturLabel");
        }
        return vorlageStrukturLabel;
    }

    protected JTextField getVorlageStrukturTextField() {
        if (vorlageStrukturTextField == null) {
            vorlageStrukturTextField = new JTextField();
            vorlageStrukturTextField.setEditable(false);
            vorlageStrukturTextField.setName("vorlageStrukturTextField");
        }
        return vorlageStrukturTextField;
    }

    /**
     * Assigns a target structure to this structure. It is enabled only while no target and no PDU
     * constant are set.
     */
    protected JButton getAddVorlageStrukturButton() {
        if (addVorlageStrukturButton == null) {
            addVorlageStrukturButton = new JButton("Hinzufügen...", ResourceUtils.getIcon("dialog.buttonAdd.icon"));
            addVorlageStrukturButton.setName("addVorlageStrukturButton");
            addVorlageStrukturButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (isEditable()) {
                        ElementListDialog dialog = new ElementListDialog(getFactory(), MessageStructure.class, false);
                        dialog.setObjectFilter(new ObjectFilter() {

                            @Override
                            public Collection<Object> doFiltering(Collection<Object> pCollection) {
                                // Keeps candidates whose declared length is null or equal to this
                                // structure's length. With a length of 8, a 16-length structure is
                                // removed, while one with no declared length stays in the list.
                                for (Iterator iterator = pCollection.iterator(); iterator.hasNext();) {
                                    MessageStructure struct = (MessageStructure) iterator.next();
                                    if (struct.getDeclaredLength() != null
                                            && !struct.getDeclaredLength().equals(structure.getDeclaredLength())) {
                                        // wrong size! Remove !!
                                        iterator.remove();
                                    }
                                }
                                return pCollection;
                            }
                        });
                        dialog.open();
                        if (dialog.hasBeenCanceled() || dialog.getSelectedObject() == null) {
                            return;
                        }
                        MessageStructure targetStructure = (MessageStructure) getFactory().registerObject(
                                dialog.getSelectedObject());
                        // Picking the structure itself is ignored without any message.
                        if (targetStructure.equals(structure)) {
                            // this case can not be catched by a filter or the
                            // dialog! User selects them by accident, so we do nothing.
                            return;
                        }
                        // If the candidate already reaches this structure through its own targets,
                        // assigning it would create a cycle, so the user is warned and nothing
                        // changes.
                        if (targetStructure.getAllTargetStructures().contains(structure)) {
                            // Infinite recursion, user must be informed!!
                            JOptionPane
                                    .showMessageDialog(
                                            MainController.getDefaultParentStaticFrame(),
                                            resGUI.getString("CANMessageStructure.ParentChildInfiniteRecursion.text"),
                                            resGUI.getString("EEDBOptionPane.warning.title"),
                                            JOptionPane.WARNING_MESSAGE);
                            return;
                        }

                        structure.setTargetStructure(targetStructure);
                        // Both constants are cleared together with setting the target. Once a
                        // target is set, canAddPDUConstant and canRemovePDUConstant disable every
                        // constant button, so leftover constants could no longer be changed from
                        // this panel.
                        structure.setStaticPDUConstant(null);
                        structure.setDynamicPDUConstant(null);
                        updateContent();
                    }
                }
            });
        }
        return addVorlageStrukturButton;
    }

    protected JButton getRemoveVorlageStrukturButton() {
        if (removeVorlageStrukturButton == null) {
            removeVorlageStrukturButton = new JButton("Entfernen...", ResourceUtils.getIcon("dialog.buttonRemove.icon"));
            removeVorlageStrukturButton.setName("removeVorlageStrukturButton");
            removeVorlageStrukturButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (isEditable()) {
                        // Only clears the target. The constants that were cleared when it was
                        // added stay null, and the generate and select buttons become available
                        // again.
                        structure.setTargetStructure(null);
                        updateContent();
                    }
                }
            });
        }
        return removeVorlageStrukturButton;
    }

    protected JLabel getGenMsgChkConstantLabel() {
        if (genMsgChkConstantLabel == null) {
            genMsgChkConstantLabel = new JLabel();
            genMsgChkConstantLabel.setText("GenMsgChkConstant");
            genMsgChkConstantLabel.setName("genMsgChkConstantLabel");
        }
        return genMsgChkConstantLabel;
    }

    protected JLabel getPDUConstantDynamicLabel() {
        if (pduConstantDynamicLabel == null) {
            pduConstantDynamicLabel = new JLabel();
            pduConstantDynamicLabel.setText("Dynamisch GenMsgPDUConstants");
        }
        return pduConstantDynamicLabel;
    }

    protected JLabel getPDUConstantStaticLabel() {
        if (pduConstantStaticLabel == null) {
            pduConstantStaticLabel = new JLabel();
            pduConstantStaticLabel.setText("Statisch GenMsgPDUConstants");
        }
        return pduConstantStaticLabel;
    }

    protected JIntegerHexField getGenMsgChkConstantIntegerHexField() {
        if (genMsgChkConstantIntegerHexField == null) {
            // The field is display only: its action is removed, and it is unfocusable and
            // disabled. updateContent writes it from getDbcGenMsgChkConst of the registered
            // configuration.
            genMsgChkConstantIntegerHexField = new JIntegerHexField(getColSpec(), null);
            genMsgChkConstantIntegerHexField.setName("GenMsgChkConstantIntegerHexField");
            genMsgChkConstantIntegerHexField.getIntegerTextField().setAction(null);
            genMsgChkConstantIntegerHexField.getIntegerTextField().setFocusable(false);
            genMsgChkConstantIntegerHexField.getIntegerTextField().setEnabled(false);
        }
        return genMsgChkConstantIntegerHexField;
    }

    protected JLabel getDataIdLabel() {
        if (dataIdLabel == null) {
            dataIdLabel = new JLabel("Data ID");
            dataIdLabel.setName("dataIdLabel");
        }
        return dataIdLabel;
    }

    protected JIntegerHexField getDataIdIntegerHexField() {
        if (dataIdField == null) {
            dataIdField = new JIntegerHexField(getColSpec(), null);
            dataIdField.setName("dataIdField");
            // Limits the data ID to 0 through 0xFFFF, which is 0 to 65535.
            dataIdField.setMinValue(0);
            dataIdField.setMaxValue(0xFFFF);
            dataIdField.addPropertyChangeListener(new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent e) {
                    // A "number" change is written straight into the structure. Only updateChecks
                    // runs afterwards, so the data ID icon updates without refilling the whole
                    // panel.
                    if (e.getPropertyName().equals("number")) {
                        getStructure().setDataId(getDataIdIntegerHexField().getNumber());
                        updateChecks();
                    }
                }
            });
        }
        return dataIdField;
    }

    protected JLabel getGenMsgPDUConstantTypeLabel() {
        if (genMsgPDUConstantTypeLabel == null) {
            genMsgPDUConstantTypeLabel = new JLabel("Typ GenMsgPDUConstants");
            genMsgPDUConstantTypeLabel.setName("genMsgPDUConstantTypeLabel");
        }
        return genMsgPDUConstantTypeLabel;
    }

    protected JTextField getGenMsgPDUConstantTypeField() {
        if (genMsgPDUConstantTypeField == null) {
            genMsgPDUConstantTypeField = new JTextField();
            genMsgPDUConstantTypeField.setColumns(9);
            genMsgPDUConstantTypeField.setName("genMsgPDUConstantTypeField");
            // The field is disabled and unfocusable, so the click handler below is its only
            // editing path.
            genMsgPDUConstantTypeField.setFocusable(false);
            genMsgPDUConstantTypeField.setEnabled(false);
            genMsgPDUConstantTypeField.addMouseListener(new java.awt.event.MouseListener() {

                @Override
                public void mouseReleased(java.awt.event.MouseEvent e) {
                }

                @Override
                public void mousePressed(java.awt.event.MouseEvent e) {
                }

                @Override
                public void mouseExited(java.awt.event.MouseEvent e) {
                }

                @Override
                public void mouseEntered(java.awt.event.MouseEvent e) {
                }

                @Override
                public void mouseClicked(java.awt.event.MouseEvent e) {
                    // The field's editable flag is used as a permission marker: updateContent sets
                    // it from canEditPDUType. A click therefore opens the type dialog only when
                    // there is a declared length and no target structure.
                    if (isEditable() && genMsgPDUConstantTypeField.isEditable()) {
                        ConfigurableRelationDialog d = new ConfigurableRelationDialog(structure,
                                new ConfigurableAttributeRef[] {
                            MessageStructure.MSG_PDU_CONSTANTS_TYPE_REF
                        });
                        d.open();
                        updateContent();
                    }
                }
            });
        }
        return genMsgPDUConstantTypeField;
    }

    /**
     * Refreshes everything from the model. Enabled states are set first, then values from the
     * structure and the registered configuration, then the list of structures that use this one as
     * their target. updateChecks runs last. Every handler that changes the model calls this
     * method, so the can* rules are re-evaluated after each change.
     */
    private void updateContent() {
        if (structure == null) {
            return;
        }

        this.getAddVorlageStrukturButton().setEnabled(canAddTarget());
        this.getRemoveVorlageStrukturButton().setEnabled(canRemoveTarget());
        // Each slot's buttons depend on its own constant. For example, a set static constant with
        // an empty dynamic slot enables remove on the static side and generate and select on the
        // dynamic side, as far as the other rules allow.
        this.getAddStaticPDUConstantButton().setEnabled(canAddPDUConstant(structure.getStaticPDUConstant()));
        this.getSelectStaticPDUConstantButton().setEnabled(canSelectPDUConstant(structure.getStaticPDUConstant()));
        this.getRemoveStaticPDUConstantButton().setEnabled(canRemovePDUConstant(structure.getStaticPDUConstant()));
        this.getAddDynamicPDUConstantButton().setEnabled(canAddPDUConstant(structure.getDynamicPDUConstant()));
        this.getSelectDynamicPDUConstantButton().setEnabled(canSelectPDUConstant(structure.getDynamicPDUConstant()));
        this.getRemoveDynamicPDUConstantButton().setEnabled(canRemovePDUConstant(structure.getDynamicPDUConstant()));

        this.getGenMsgPDUConstantTypeField().setEditable(canEditPDUType());

        this.getSOKSignalChooseButton().setEnabled(enableSOK());
        // The SOK chooser and the data ID field share the enableSOK rule.
        this.getDataIdIntegerHexField().setEnabled(enableSOK());

        Configuration cfg = UIController.getConfigurationRegistered();

        PDUConstantType pduConstantsType = structure.getDbcGenMsgPDUConstantsType(cfg);

        getGenMsgChkConstantIntegerHexField().setNumber(getStructure().getDbcGenMsgChkConst(cfg));
        getDataIdIntegerHexField().setNumber(getStructure().getDataId());

        // Missing values are written as null, which JTextField shows as empty text.
        getPDUConstantDynamicTextField().setText(
                structure.getDynamicPDUConstant() == null ? null : structure.getDynamicPDUConstant().getValue());
        getPDUConstantStaticTextField().setText(
                structure.getStaticPDUConstant() == null ? null : structure.getStaticPDUConstant().getValue());
        getGenMsgPDUConstantTypeField().setText(pduConstantsType == null ? null : pduConstantsType.toString());
        getVorlageStrukturTextField().setText(
                structure.getTargetStructure() != null ? structure.getTargetStructure().getName() : null);

        getSOKMessageTypeField().setText(getStructure().getSOKType(cfg) == null ? null : getStructure().getSOKType(cfg).toString());
        getSOKSignalField().setText(getStructure().getSOKSignal(cfg) == null ? null : getStructure().getSOKSignal(cfg).getName());

        // Back target structures are the ones that use this structure as their target. They are
        // shown ordered by class and name.
        this.getReferencesList().setListData(
                Configuration.orderByClassAndName(structure.getBackTargetStructures()).toArray());

        updateChecks();

    }

    /**
     * Sets each check icon independently. The Kennungsfolgen check needs a non-empty
     * getPDUConstants(cfg), the signal check needs a SOK signal, and the data ID check needs a
     * non-null data ID. The SOK attribute check needs that signal's DbcGenSigFuncType to be SOK.
     * For example, a signal with another function type shows OK for the signal but an error for
     * the attribute.
     */
    private void updateChecks() {
        if (getStructure() == null) {
            return;
        }
        Configuration cfg = UIController.getConfigurationRegistered();

        getCheckLabelKennungsfolgen().setIcon(
                CollectionsOps.notEmpty(getStructure().getPDUConstants(cfg)) ? ICON_OK : ICON_ERROR);

        getCheckLabelSignal().setIcon(getStructure().getSOKSignal(cfg) == null ? ICON_ERROR : ICON_OK);
        getCheckLabelDataId().setIcon(getStructure().getDataId() == null ? ICON_ERROR : ICON_OK);
        if (getStructure().getSOKSignal(cfg) != null
                && getStructure().getSOKSignal(cfg).getDBCGenSigFuncType() == Signal.DbcGenSigFuncType.SOK) {
            getCheckLabelSOKAttribute().setIcon(ICON_OK);
        } else {
            getCheckLabelSOKAttribute().setIcon(ICON_ERROR);
        }
    }

    /**
     * Uses super.isEditable() rather than the override below. The coordinator branch here
     * therefore does not consult getFactory().isEditable().
     */
    private boolean canEditPDUType() {
        return (super.isEditable() || getFactory().getUser().isConstCoordinator())
                && structure.getDeclaredLength() != null && structure.getTargetStructure() == null;

    }

    /**
     * Requires every condition at once. For example, declared length 8, no target and both slots
     * empty enables the add button, while any assigned constant or a length above 64 disables it.
     */
    private boolean canAddTarget() {
        return (super.isEditable() || getFactory().getUser().isConstCoordinator())
                && structure.getDeclaredLength() != null && structure.getTargetStructure() == null
                && structure.getDynamicPDUConstant() == null
                && structure.getDeclaredLength() <= MAX_STRUCTURE_SIZE_FOR_CONSTANT_ASSIGNMENT
                && structure.getStaticPDUConstant() == null;
    }

    /**
     * Only the constant coordinator may remove a target, whatever super.isEditable() says.
     */
    private boolean canRemoveTarget() {
        return getFactory().getUser().isConstCoordinator() && // removal is only allowed for the constant coordinator
                structure.getDeclaredLength() != null && structure.getTargetStructure() != null;
    }

    /**
     * Requires the coordinator, a constant in the given slot, a declared length and no target
     * structure.
     */
    private boolean canRemovePDUConstant(PDUConstant pduConstant) {
        return getFactory().getUser().isConstCoordinator() && // removal is limited to the constant coordinator
                pduConstant != null && structure.getDeclaredLength() != null
                && structure.getTargetStructure() == null;

    }

    /**
     * Requires an empty slot, no target, a declared length of at most 64, and at least one CRC
     * signal in the structure. A structure without a CRC signal can never get constants generated
     * here.
     */
    private boolean canAddPDUConstant(PDUConstant pduConstant) {
        return (super.isEditable() || getFactory().getUser().isConstCoordinator())
                && structure.getTargetStructure() == null && structure.getDeclaredLength() != null
                && structure.getDeclaredLength() <= MAX_STRUCTURE_SIZE_FOR_CONSTANT_ASSIGNMENT
                && structure.hasAnyCRCSignal() && pduConstant == null;
    }

    /**
     * Selecting is stricter than generating: the user must also be the constant coordinator.
     */
    private boolean canSelectPDUConstant(PDUConstant pduConstant) {
        return canAddPDUConstant(pduConstant) && getFactory().getUser().isConstCoordinator();
    }

    /**
     * Only delegates to the superclass; it does not refresh this panel.
     */
    @Override
    protected void configAssignmentChanged(Object configurable, Object source) {
        super.configAssignmentChanged(configurable, source);
    }

    /**
     * A refresh is needed because the type, checksum constant, SOK values and checks are all read
     * for the registered configuration.
     */
    @Override
    protected void contextConfigChanged() {
        super.contextConfigChanged();
        updateContent();
    }

    /**
     * We need a special editable handling here, as constant coordinators have also access to the fields.
     */
    @Override
    public boolean isEditable() {
        return super.isEditable() || (getFactory().isEditable() && getFactory().getUser().isConstCoordinator());
    }

    /**
     * The caption text comes from the resGUI bundle key CANMessageStructure.childStructures.
     */
    protected JComponent getReferencesSeparator() {
        if (structuresSeparator == null) {
            structuresSeparator = DefaultComponentFactory.getInstance().createSeparator(
                    resGUI.getString("CANMessageStructure.childStructures"));
            structuresSeparator.setName("structuresSeparator");
        }
        return structuresSeparator;
    }

    protected JComponent getE2ESeparator() {
        if (e2eSeparator == null) {
            e2eSeparator = createBlueSeparator("E2E Kennungsfolgen");
            e2eSeparator.setName("e2eSeparator");
        }
        return e2eSeparator;
    }

    protected JComponent getSOKSeparator() {
        if (sokSeparator == null) {
            sokSeparator = createBlueSeparator("Sichere Onboard Kommunikation");
            sokSeparator.setName("sokSeparator");
        }
        return sokSeparator;
    }

    protected JList getReferencesList() {
        // updateContent fills this list with the structures that use the current one as their
        // target.
        if (referencesList == null) {
            referencesList = new ElementList();
            referencesList.setName("referencesList");
        }
        return referencesList;
    }

    protected JScrollPane getReferencesScrollPane() {
        if (referencesScrollPane == null) {
            referencesScrollPane = new JScrollPane();
            referencesScrollPane.setViewportView(getReferencesList());
            referencesScrollPane.setName("referencesScrollPane");
        }
        return referencesScrollPane;
    }

    /**
     * SOK editing needs an editable panel, a structure, and a SOK type other than None in the
     * registered configuration. The chooser button and the data ID field follow this rule.
     */
    private boolean enableSOK() {
        return isEditable() && getStructure() != null
                && getStructure().getSOKType(UIController.getConfigurationRegistered()) != MessageStructure.SOKMessageType.None;
    }

}
