/*
 * A Swing form panel that shows the dbc attributes of a CAN Signal and lets the user edit some of
 * them. setModel casts its argument and passes it to setSignal, which stores the signal and copies
 * its values into widgets that the getters create on first use and that initialize places on a
 * FormLayout grid. Three controls write back to the stored signal: the wakeup check box, the
 * function-type combo box and the missing-source hex field. The error value, start value and
 * ignition check box are disabled and only display values. contextConfigChanged reloads the same
 * signal, so values that depend on the registered configuration are recomputed. The listeners
 * dereference the stored signal, so a model has to be set before the user edits anything.
 */
package de.evrirel.eedb.network.ui.can.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.Signal.DbcGenSigFuncType;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.text.JBigIntegerHexField;
import de.tellevo.swing.text.JIntegerHexField;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class CANSignalUIDBC extends CaptionPanel {

    /**
     * MessageFormat pattern shown when a signal leaves the SOK function type while SOK structures
     * still point back to it. {0} takes the signal name and {1} takes the list of those
     * structures.
     */
    static final String             SOK_INFO       =
                                                       "Das Signal {0} wird von der SOK-Absicherungsrelevanten Struktur {1} benötigt.\n"
                                                               + "Bitte dies korrigieren";

    private JLabel                  labelFehlerwert;

    private JBigIntegerHexField     fehlerwertIntegerHexField;

    private JComboBox<DbcGenSigFuncType> genSigFuncTypeComboBox;

    private JLabel                  genSigFuncTypeLabel;

    private JBigIntegerHexField     genSigStartValueHexField;

    private JLabel                  genSigStartValueLabel;


    private JLabel                  logischeWerteLabel;

    private JCheckBox               genSigSwitchedByIgnitionCheckBox;


    /**
     * Editable field whose "number" property changes are written straight into the signal's
     * missing-source value.
     */
    private JIntegerHexField        genSigMissingSourceValueIntegerHexField;

    private JLabel                  gensigmissingsourcevalueLabel;

    private JCheckBox               nWM_WakeupAllowedCheckBox;

    private JComponent              separatorAllgemein;

    private JComponent              separatorIL;

    private JLabel                  klemme15AusLabel;

    private JLabel                  gensigswitchedbyignitionLabel;

    private JLabel                  nwmwakeupallowedLabel;

    private JLabel                  initialisierungLabel;

    /**
     * Signal currently shown. setSignal replaces it, and the three write-back listeners read it at
     * event time, so an edit always goes to the most recently set signal.
     */
    private Signal                  signal;

    /**
     * Konstruktor ruft initialize() auf
     */
    public CANSignalUIDBC() {
        // The grid has to be built before the name is set. No signal exists yet, so the widgets
        // keep their default values until setModel is called.
        this.initialize();
        this.setName("CANSignalUIDBC");
    }

    private void initialize() {
        this.setCaption("dbc");
        this.setPanelClassification(CAN);
        this.setBorder(Borders.DIALOG_BORDER);
        // The grid has three content columns: right-aligned labels in column 1, fields in column 3
        // and hint labels in column 5, with related gaps in between. Components go only on odd
        // rows, and the even rows are gaps. The paragraph gap at row 10 separates the general
        // block (rows 1–7) from the IL block (rows 11–15). Adding a field means adding a
        // gap/default row pair and moving the later CellConstraints down by two.
        this.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("default:grow(1.0)"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)") }, new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC,

                FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("default"), // CheckBox
                FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.PARAGRAPH_GAP_ROWSPEC,

                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, }));

        // The separator spans columns 1 to 5, so it runs across the labels, the fields and the
        // hints.
        this.add(this.getSeparatorAllgemein(), new CellConstraints(1, 1, 5, 1));

        this.add(this.getFehlerwertIntegerHexField(), new CellConstraints(3, 3));

        this.add(this.getLabelFehlerwert(), new CellConstraints(1, 3, CellConstraints.RIGHT, CellConstraints.TOP));
        this.add(this.getLogischeWerteLabel(), new CellConstraints(5, 3));
        
        this.add(this.getGensigmissingsourcevalueLabel(), new CellConstraints(1, 5));
        this.add(this.getGenSigMissingSourceValueIntegerHexField(), new CellConstraints(3, 5));

        this.add(this.getNWM_WakeupAllowedCheckBox(), new CellConstraints(3, 7));
        this.add(this.getNwmwakeupallowedLabel(), new CellConstraints(1, 7));
        this.add(this.getSeparatorIL(), new CellConstraints(1, 9, 5, 1));

        this.add(this.getGenSigFuncTypeLabel(), new CellConstraints(1, 11));
        this.add(this.getGenSigFuncTypeComboBox(), new CellConstraints(3, 11));

        this.add(this.getGenSigStartValueLabel(), new CellConstraints(1, 13));
        this.add(this.getGenSigStartValueHexField(), new CellConstraints(3, 13));
        this.add(this.getInitialisierungLabel(), new CellConstraints(5, 13));

        this.add(this.getGenSigSwitchedByIgnitionCheckBox(), new CellConstraints(3, 15));
        this.add(this.getGensigswitchedbyignitionLabel(), new CellConstraints(1, 15));
        this.add(this.getKlemme15AusLabel(), new CellConstraints(5, 15));
    }

    @Override
    public void setModel(Object pObject) {
        // A non-Signal argument fails here with a ClassCastException, while null passes the cast
        // and reaches the early return in setSignal.
        this.setSignal((Signal) pObject);
    }

    /**
     * Copies every displayed value from the signal into its widget. Some of these calls can fire
     * the write-back listeners, but they only store the value just read. For example,
     * setSelectedItem on a different type fires SELECTED, sets the type the signal already has,
     * and skips the SOK dialog because old and new type are equal.
     */
    private void setSignal(Signal pSignal) {
        this.signal = pSignal;
        // With null the field is cleared but the widgets keep showing the previous signal's
        // values.
        if (this.signal == null) {
            return;
        }

        this.getFehlerwertIntegerHexField().setNumber(pSignal.getErrorValue());

        this.getGenSigMissingSourceValueIntegerHexField().setNumber(pSignal.getDbcGenSigMissingSourceValue());

        // setSelected fires no ActionEvent, so loading the value does not call the action listener
        // that writes it back.
        this.getNWM_WakeupAllowedCheckBox().setSelected(pSignal.isDBCNWM_WakeupAllowed());

        this.getGenSigFuncTypeComboBox().setSelectedItem(pSignal.getDBCGenSigFuncType());

        // The start value is looked up for the currently registered configuration, which is why
        // contextConfigChanged has to run this method again.
        this.getGenSigStartValueHexField().setNumber(pSignal.getInitValue(UIController.getConfigurationRegistered()));

         // The check box is ticked only when terminal 15 off for the registered configuration
         // equals NICHT_BEREITGESTELLT. Any other value leaves it unticked. The hint label in
         // column 5 states this mapping.
         this.getGenSigSwitchedByIgnitionCheckBox().setSelected(pSignal.getKlemme15aus(UIController.getConfigurationRegistered()) == AbstractTransfer.KLEMME15AUS.NICHT_BEREITGESTELLT);
    }

    /**
     * Like the other getters in this class, it creates the component on the first call and returns
     * the cached instance after that, so initialize and setSignal work on the same object.
     */
    protected JComponent getSeparatorAllgemein() {
        if (this.separatorAllgemein == null) {
            this.separatorAllgemein = DefaultComponentFactory.getInstance().createSeparator("Allgemein");
            this.separatorAllgemein.setName("separatorAllgemein");
        }
        return this.separatorAllgemein;
    }

    protected JLabel getLabelFehlerwert() {
        if (this.labelFehlerwert == null) {
            this.labelFehlerwert = new JLabel();
            this.labelFehlerwert.setText("Fehlerwert");
            this.labelFehlerwert.setName("labelFehlerwert");
        }
        return this.labelFehlerwert;
    }

    protected JCheckBox getNWM_WakeupAllowedCheckBox() {
        if (this.nWM_WakeupAllowedCheckBox == null) {
            this.nWM_WakeupAllowedCheckBox = new JCheckBox();
            // An ActionListener fires only on user clicks, not on setSelected, so only real user
            // input changes the signal's wakeup flag.
            this.nWM_WakeupAllowedCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent pActionEvent) {
                    CANSignalUIDBC.this.signal.setDBCNWM_WakeupAllowed(CANSignalUIDBC.this.nWM_WakeupAllowedCheckBox.isSelected());
                }
            });
            this.nWM_WakeupAllowedCheckBox.setName("nWM_WakeupAllowedCheckBox");
        }
        return this.nWM_WakeupAllowedCheckBox;
    }

    protected JComponent getSeparatorIL() {
        if (this.separatorIL == null) {
            this.separatorIL = DefaultComponentFactory.getInstance().createSeparator("IL");
            this.separatorIL.setName("separatorIL");
        }
        return this.separatorIL;
    }

    protected JLabel getGenSigFuncTypeLabel() {
        if (this.genSigFuncTypeLabel == null) {
            this.genSigFuncTypeLabel = new JLabel();
            this.genSigFuncTypeLabel.setText("GenSigFuncType");
            this.genSigFuncTypeLabel.setName("genSigFuncTypeLabel");
        }
        return this.genSigFuncTypeLabel;
    }

    protected JComboBox<DbcGenSigFuncType> getGenSigFuncTypeComboBox() {
        if (this.genSigFuncTypeComboBox == null) {
            // Arrays.asList wraps the fresh array that values() returns, so the sort reorders that
            // copy in place and leaves the enum's declaration order alone.
            List<DbcGenSigFuncType> values = Arrays.asList(DbcGenSigFuncType.values());
            Collections.sort(values, new Comparator<DbcGenSigFuncType>() {
                public int compare(DbcGenSigFuncType o1, DbcGenSigFuncType o2) {
                    // NoFunction is forced to the top. If either side is NoFunction, the extreme
                    // return values put it first. For example, compare(NoFunction, SOK) gives
                    // Integer.MIN_VALUE, and compare(SOK, NoFunction) gives Integer.MAX_VALUE.
                    if (o1 == DbcGenSigFuncType.NoFunction || o2 == DbcGenSigFuncType.NoFunction) {
                        return o1 == DbcGenSigFuncType.NoFunction ? Integer.MIN_VALUE : Integer.MAX_VALUE;
                    }
                    // All other types are ordered alphabetically by toString, ignoring case.
                    return o1.toString().compareToIgnoreCase(o2.toString());
                }
            });

            this.genSigFuncTypeComboBox = new JComboBox<>(values.toArray(new DbcGenSigFuncType[DbcGenSigFuncType.values().length]));

            this.genSigFuncTypeComboBox.setName("genSigFuncTypeComboBox");
            // Showing up to 20 rows keeps the popup from scrolling while the number of enum values
            // stays within that limit.
            this.genSigFuncTypeComboBox.setMaximumRowCount(20);
            this.genSigFuncTypeComboBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent pItemEvent) {
                    // One selection change sends DESELECTED for the old item and SELECTED for the
                    // new one. Handling only SELECTED applies each change once.
                    if (pItemEvent.getStateChange() != ItemEvent.SELECTED) {
                        return;
                    }
                    // The old type has to be read before the setter below overwrites it, because
                    // the SOK check compares the two.
                    DbcGenSigFuncType oldType = CANSignalUIDBC.this.signal.getDBCGenSigFuncType();
                    DbcGenSigFuncType newType = (DbcGenSigFuncType)CANSignalUIDBC.this.genSigFuncTypeComboBox.getSelectedItem();
                    CANSignalUIDBC.this.signal.setDBCGenSigFuncType(newType);
                    // The warning appears only when the type moves away from SOK and the signal
                    // still has back SOK structures. The new type is stored anyway, and the dialog
                    // only informs the user.
                    if (oldType == DbcGenSigFuncType.SOK &&  newType != DbcGenSigFuncType.SOK && !CANSignalUIDBC.this.signal.getBackSOKStructures().isEmpty()) {
                        // {0} gets the signal name and {1} the back SOK structures, passed through
                        // CollectionsOps.sortedCommaSeparatedList.
                        String info =
                                MessageFormat.format(
                                        SOK_INFO,
                                        new Object[] { CANSignalUIDBC.this.signal.getName(),
                                                CollectionsOps.sortedCommaSeparatedList(CANSignalUIDBC.this.signal.getBackSOKStructures()) });
                        EEDBOptionPane.showDialog(1, info);
                    }
                }
            });
        }
        return this.genSigFuncTypeComboBox;
    }

    protected JBigIntegerHexField getFehlerwertIntegerHexField() {
        if (this.fehlerwertIntegerHexField == null) {
            this.fehlerwertIntegerHexField = new JBigIntegerHexField();
            // The bounds come from Signal's BIG_INT_MIN and BIG_INT_MAX constants. The field is
            // disabled and not editable, so it only displays the signal's error value.
            this.fehlerwertIntegerHexField.setMinValue(Signal.BIG_INT_MIN);
            this.fehlerwertIntegerHexField.setMaxValue(Signal.BIG_INT_MAX);
            this.fehlerwertIntegerHexField.setEnabled(false);
            this.fehlerwertIntegerHexField.setEditable(false);
            this.fehlerwertIntegerHexField.setName("fehlerwertIntegerHexField");
        }
        return this.fehlerwertIntegerHexField;
    }

    protected JLabel getGenSigStartValueLabel() {
        if (this.genSigStartValueLabel == null) {
            this.genSigStartValueLabel = new JLabel();
            this.genSigStartValueLabel.setText("GenSigStartValue");
            this.genSigStartValueLabel.setName("genSigStartValueLabel");
        }
        return this.genSigStartValueLabel;
    }

    /**
     * Display-only field with the same bounds as the error field. Its value comes from the
     * registered configuration in setSignal and is never written back.
     */
    protected JBigIntegerHexField getGenSigStartValueHexField() {
        if (this.genSigStartValueHexField == null) {
            this.genSigStartValueHexField = new JBigIntegerHexField();
            this.genSigStartValueHexField.setMinValue(Signal.BIG_INT_MIN);
            this.genSigStartValueHexField.setMaxValue(Signal.BIG_INT_MAX);
            this.genSigStartValueHexField.setEditable(false);
            this.genSigStartValueHexField.setEnabled(false);
            this.genSigStartValueHexField.setName("genSigStartValueHexField");
        }
        return this.genSigStartValueHexField;
    }

    protected JCheckBox getGenSigSwitchedByIgnitionCheckBox() {
        if (this.genSigSwitchedByIgnitionCheckBox == null) {
            this.genSigSwitchedByIgnitionCheckBox = new JCheckBox();
            // Disabled because its state is derived from terminal 15 off in setSignal and has no
            // listener to store changes.
            this.genSigSwitchedByIgnitionCheckBox.setEnabled(false);
            this.genSigSwitchedByIgnitionCheckBox.setName("genSigSwitchedByIgnitionCheckBox");
        }
        return this.genSigSwitchedByIgnitionCheckBox;
    }

    protected JLabel getNwmwakeupallowedLabel() {
        if (this.nwmwakeupallowedLabel == null) {
            this.nwmwakeupallowedLabel = new JLabel();
            this.nwmwakeupallowedLabel.setText("NWM-WakeupAllowed");
            this.nwmwakeupallowedLabel.setName("nwmwakeupallowedLabel");
        }
        return this.nwmwakeupallowedLabel;
    }

    protected JLabel getGensigswitchedbyignitionLabel() {
        if (this.gensigswitchedbyignitionLabel == null) {
            this.gensigswitchedbyignitionLabel = new JLabel();
            this.gensigswitchedbyignitionLabel.setText("GenSigSwitchedByIgnition");
            this.gensigswitchedbyignitionLabel.setName("gensigswitchedbyignitionLabel");
        }
        return this.gensigswitchedbyignitionLabel;
    }

    protected JLabel getKlemme15AusLabel() {
        if (this.klemme15AusLabel == null) {
            this.klemme15AusLabel = new JLabel();
            // The italic size-11 font marks this label as a hint that explains the check box in
            // the same row.
            this.klemme15AusLabel.setFont(new Font("", Font.ITALIC, 11));
            this.klemme15AusLabel.setText("(Klemme 15 aus = 'nicht bereitgestellt')");
            this.klemme15AusLabel.setName("klemme15AusLabel");
        }
        return this.klemme15AusLabel;
    }

    protected JLabel getInitialisierungLabel() {
        if (this.initialisierungLabel == null) {
            this.initialisierungLabel = new JLabel();
            // Hint next to the start value field, shown in the same italic size-11 style as the
            // other hints.
            this.initialisierungLabel.setFont(new Font("", Font.ITALIC, 11));
            this.initialisierungLabel.setText("(Initialisierung)");
            this.initialisierungLabel.setName("initialisierungLabel");
        }
        return this.initialisierungLabel;
    }

    protected JLabel getLogischeWerteLabel() {
        if (this.logischeWerteLabel == null) {
            this.logischeWerteLabel = new JLabel();
            // Hint next to the error value field in row 3.
            this.logischeWerteLabel.setFont(new Font("", Font.ITALIC, 11));
            this.logischeWerteLabel.setText("(Logische Werte - Fehler)");
            this.logischeWerteLabel.setName("logischeWerteLabel");
        }
        return this.logischeWerteLabel;
    }

    protected JLabel getGensigmissingsourcevalueLabel() {
        if (this.gensigmissingsourcevalueLabel == null) {
            this.gensigmissingsourcevalueLabel = new JLabel();
            this.gensigmissingsourcevalueLabel.setText("GenSigMissingSourceValue");
            this.gensigmissingsourcevalueLabel.setName("gensigmissingsourcevalueLabel");
        }
        return this.gensigmissingsourcevalueLabel;
    }

    protected JIntegerHexField getGenSigMissingSourceValueIntegerHexField() {
        if (this.genSigMissingSourceValueIntegerHexField == null) {
            this.genSigMissingSourceValueIntegerHexField = new JIntegerHexField();
            // JComponent property changes cover many properties, so the listener filters on the
            // name "number". The field's current number is then copied into the signal on every
            // number change, including those that setSignal causes.
            this.genSigMissingSourceValueIntegerHexField.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent pPropertyChangeEvent) {
                    if (pPropertyChangeEvent.getPropertyName().equals("number")) {
                        CANSignalUIDBC.this.signal
                                .setDbcGenSigMissingSourceValue(CANSignalUIDBC.this.genSigMissingSourceValueIntegerHexField.getNumber());
                    }
                }
            });
            this.genSigMissingSourceValueIntegerHexField.setName("genSigMissingSourceValueIntegerHexField");
        }
        return this.genSigMissingSourceValueIntegerHexField;
    }

    /**
     * @see de.evrirel.eedb.network.beansUI.CaptionPanel#contextConfigChanged()
     */
    @Override
    protected void contextConfigChanged() {
        // The base class handles the configuration change first. Then the stored signal is
        // reloaded, which refreshes the start value and the ignition check box for the new
        // configuration. If no signal is set, the call returns right away.
        super.contextConfigChanged();
        this.setSignal(this.signal);
    }
}
