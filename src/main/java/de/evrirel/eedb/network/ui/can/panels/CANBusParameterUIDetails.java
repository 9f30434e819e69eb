/*
 * A Swing details panel that shows one CAN bus parameter object and writes each user edit straight
 * back into it. setModel stores the object and pushes its values into several widgets: a
 * manufacturer combo, a baudrate combo, six classical integer fields, and a nested block with a
 * baud-rate-switch check box and eight FD integer fields. Every widget listener copies its value
 * into the stored object, so edits reach it as they are made. The baudrate choice controls the FD
 * block. A classical type nulls the FD values and disables and empties the block, while an FD type
 * enables it and fills null FD values with defaults. Components are built lazily by their getters,
 * and initialize must create them before the private helpers that read the fields directly.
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
import de.evrirel.eedb.network.businessobjects.global.CANBusParameter;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * foundation for management of CANBusParameter instances
 * 
 * @see CaptionPanel
 */
public class CANBusParameterUIDetails extends CaptionPanel
{
    /**
     * Each component field stays null until its getter first runs. The private helpers near the
     * end of the class read these fields directly rather than through the getters, so they rely on
     * initialize having created every component.
     */
    private JIntegerValidatingField syncJumpWidthMinTextField;
    private JIntegerValidatingField syncJumpWidthMaxTextField;
    private JLabel syncJumpWidthMaxLabel;
    private JLabel syncJumpWidthMinLabel;
    private JComboBox baudrateComboBox;
    private JLabel baudrateLabel;
    private JIntegerValidatingField samplePointMaxTextField;
    private JLabel samplePointMaxLabel;
    private JIntegerValidatingField samplePointMinTextField;
    private JLabel samplePointMinLabel;
    private JComboBox manufacturerComboBox;
    private JLabel manufacturerLabel;
    private JLabel NBTMinLabel;
    private JIntegerValidatingField NBTMinTextField;
    private JLabel NBTMaxLabel;
    private JIntegerValidatingField NBTMaxTextField;
    /**
     * The FD block: a nested panel, its titled separator, the baud-rate-switch check box and eight
     * integer fields, each with its label. All of them are created when initialize adds the nested
     * panel.
     */
    private JPanel canFdDatenphasePanel;
    private JComponent canFdDatenphaseSeparator;
    private JLabel baudRateSwitchLabel;
    private JCheckBox baudRateSwitchCheckBox;
    private JLabel samplePointMinFDLabel;
    private JIntegerValidatingField samplePointMinFDTextField;
    private JLabel samplePointMaxFDLabel;
    private JIntegerValidatingField samplePointMaxFDTextField;
    private JLabel syncJumpWidthMinFDLabel;
    private JIntegerValidatingField syncJumpWidthMinFDTextField;
    private JLabel syncJumpWidthMaxFDLabel;
    private JIntegerValidatingField syncJumpWidthMaxFDTextField;
    private JLabel NBTMinFDLabel;
    private JIntegerValidatingField NBTMinFDTextField;
    private JLabel NBTMaxFDLabel;
    private JIntegerValidatingField NBTMaxFDTextField;
    private JLabel secondarySamplePointMinFDLabel;
    private JIntegerValidatingField secondarySamplePointMinFDTextField;
    private JLabel secondarySamplePointMaxFDLabel;
    private JIntegerValidatingField secondarySamplePointMaxFDTextField;

    /**
     * The object that every listener writes into. It is replaced on each setModel call, and it is
     * null until the first one.
     */
    private CANBusParameter canBusParam = null;

    /**
     * Loaded once when the class is initialised. If no "GUI" bundle can be found, getBundle throws
     * MissingResourceException at that point.
     */
    private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

    /**
     * This method initializes
     * 
     */
    public CANBusParameterUIDetails()
    {
        super();
        // initialize builds and places every component through the getters, so all the fields used
        // by the private helpers are non-null once the constructor returns.
        initialize();
        this.setName("CANBusUIDBC");
    }

    /**
     * Sets the CANBusParameter shown in this panel.
     * 
     * @param pObject the CANBusParameter to display
     */
    @Override
    public void setModel(Object pObject)
    {
        // The cast throws ClassCastException for any other non-null type. A null passes the cast
        // and only clears the stored parameter.
        this.setCANBusParam((CANBusParameter) pObject);
    }

    /**
     * Fills all fields from the given parameter; does nothing else if it is null.
     * 
     * @param pCanBus
     */
    private void setCANBusParam(CANBusParameter pCanBus)
    {
        // The parameter is stored before the null check. A null model therefore changes the
        // listeners' target, while the widgets keep showing the previous values.
        canBusParam = pCanBus;

        if (canBusParam == null)
        {
            return;
        }

        // A manufacturer different from the current selection fires the item listener, which
        // writes that same value back into the parameter. An equal value changes no selection and
        // fires nothing.
        getManufacturerComboBox().setSelectedItem(canBusParam.getDbcManufacturer());
        // The baudrate listener runs the full classical/FD switch, also when the baudrate is the
        // one shown before. For an FD type this can write default values into the parameter's null
        // FD fields before the lines below read them.
        getBaudrateComboBox().setSelectedItem(canBusParam.getDbcBaudrate());

        // The six classical values are dereferenced without a null check, so the parameter must
        // carry all of them. setText fires no key event, so these lines only update the display
        // and write nothing back.
        getSamplePointMinTextField().setText(canBusParam.getDbcSamplePointMin().toString());
        getSamplePointMaxTextField().setText(canBusParam.getDbcSamplePointMax().toString());
        getSyncJumpWidthMinTextField().setText(canBusParam.getDbcSyncJumpWidthMin().toString());
        getSyncJumpWidthMaxTextField().setText(canBusParam.getDbcSyncJumpWidthMax().toString());
        getNBTMinTextField().setText(canBusParam.getDbcNbtMin().toString());
        getNBTMaxTextField().setText(canBusParam.getDbcNbtMax().toString());

        // If the flag differs from the box's current state, setSelected fires the change listener,
        // which writes the same flag back into the parameter.
        getBaudRateSwitchCheckBox().setSelected(canBusParam.isFdBaudrateSwitch());

        // A null FD value gives an empty field. For an FD baudrate, the listener above has already
        // replaced the null values with defaults, so the defaults appear here. For a classical
        // baudrate all FD values are null by now, so the whole block stays empty.
        getSamplePointMinFDTextField().setText(
                canBusParam.getFdSamplePointMin() == null ? null : canBusParam.getFdSamplePointMin()
                        .toString());
        getSamplePointMaxFDTextField().setText(
                canBusParam.getFdSamplePointMax() == null ? null : canBusParam.getFdSamplePointMax()
                        .toString());
        getSyncJumpWidthMinFDTextField().setText(
                canBusParam.getFdSyncJumpWidthMin() == null ? null : canBusParam.getFdSyncJumpWidthMin()
                        .toString());
        getSyncJumpWidthMaxFDTextField().setText(
                canBusParam.getFdSyncJumpWidthMax() == null ? null : canBusParam.getFdSyncJumpWidthMax()
                        .toString());
        getNBTMinFDTextField().setText(
                canBusParam.getFdNbtMin() == null ? null : canBusParam.getFdNbtMin().toString());
        getNBTMaxFDTextField().setText(
                canBusParam.getFdNbtMax() == null ? null : canBusParam.getFdNbtMax().toString());
        getSecondarySamplePointMinFDTextField().setText(
                canBusParam.getFdSecondarySamplePointMin() == null ? null : canBusParam
                        .getFdSecondarySamplePointMin().toString());
        getSecondarySamplePointMaxFDTextField().setText(
                canBusParam.getFdSecondarySamplePointMax() == null ? null : canBusParam
                        .getFdSecondarySamplePointMax().toString());

        // Disabled FD fields take the panel background and enabled ones are reset. This last pass
        // therefore uses the enabled state that the baudrate listener left behind.
        resetBackgroundsOfAllFields();
    }

    /**
     * This method initializes this
     * 
     */
    private void initialize()
    {
        this.setCaption("Details");
        this.setPanelClassification(DETAILS);

        setBorder(Borders.DIALOG_BORDER);

        // The twelve columns form two label/value pairs. Labels sit right-aligned in the fixed
        // 82dlu columns 3 and 10, and values in columns 5 and 12, which grow with equal weight.
        // Rows 1, 3, 5, 7, 9, 10 and 12 have default height, and rows 2, 4, 6, 8 and 11 are
        // related gaps.
        setLayout(new FormLayout(new ColumnSpec[] {
                // 1. Spalte
                FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("right:82dlu"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("10dlu:grow(1.0)"), FormFactory.UNRELATED_GAP_COLSPEC,
                // 2. Spalte
                FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("right:82dlu"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("10dlu:grow(1.0)") },
                new RowSpec[] { // Zeilen
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC }));

        // Components are placed by 1-based (column, row). Row 3 holds the baudrate on the left and
        // the manufacturer on the right. Rows 5, 7 and 9 hold the min/max pairs for sample point,
        // sync jump width and NBT.
        CellConstraints cc = new CellConstraints();
        // Manufaktur / SampleMin / SampleMax
        add(getManufacturerLabel(), cc.xy(10, 3));
        add(getManufacturerComboBox(), cc.xy(12, 3));

        add(getSamplePointMinLabel1(), cc.xy(3, 5));
        add(getSamplePointMinTextField(), cc.xy(5, 5));
        add(getSamplePointMaxLabel(), cc.xy(10, 5));
        add(getSamplePointMaxTextField(), cc.xy(12, 5));
        // Baudrate / SyncJumpWidthMin / SyncJumpWidthMax
        add(getBaudrateLabel(), cc.xy(3, 3));
        add(getBaudrateComboBox(), cc.xy(5, 3));
        add(getSyncJumpWidthMinLabel(), cc.xy(3, 7));
        add(getSyncJumpWidthMaxLabel(), cc.xy(10, 7));
        add(getSyncJumpWidthMaxTextField(), cc.xy(12, 7));
        add(getSyncJumpWidthMinTextField(), cc.xy(5, 7));

        // NBT Min / NBT Max
        add(getNBTMinLabel(), cc.xy(3, 9));
        add(getNBTMinTextField(), cc.xy(5, 9));
        add(getNBTMaxLabel(), cc.xy(10, 9));
        add(getNBTMaxTextField(), cc.xy(12, 9));
        // The FD block spans all twelve columns of row 12. Calling its getter also creates every
        // FD field that disableFdFields, enableFdFields and resetBackgroundsOfAllFields later read
        // directly.
        add(getCanFdDatenphasePanel(), cc.xyw(1, 12, 12));
    }

    /**
     * This method initializes manufacturerLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getManufacturerLabel()
    {
        // The first call creates the label and later calls return the same instance. Every
        // component getter in this class follows this lazy pattern.
        if (manufacturerLabel == null)
        {
            manufacturerLabel = new JLabel();
            manufacturerLabel.setText("Manufacturer");
            manufacturerLabel.setName("manufacturerLabel");
        }
        return manufacturerLabel;
    }

    /**
     * This method initializes manufacturerComboBox
     * 
     * @return javax.swing.JComboBox
     */
    protected JComboBox getManufacturerComboBox()
    {
        if (manufacturerComboBox == null)
        {
            manufacturerComboBox = new JComboBox();
            // The model lists every DbcManufacturer constant in declaration order and selects the
            // first one. No listener is attached yet, so that initial selection writes nothing.
            ComboBoxModel lComboBoxModel = new DefaultComboBoxModel(
                    CANBusParameter.DbcManufacturer.values());
            manufacturerComboBox.setModel(lComboBoxModel);
            // The superclass call sets colours, font and a toString-based text. The override then
            // replaces only the text, and returns the same reused renderer label for every row.
            manufacturerComboBox.setRenderer(new DefaultListCellRenderer()
            {
                @SuppressWarnings("rawtypes")
                public Component getListCellRendererComponent(JList pList,
                                                              Object pValue,
                                                              int pIndex,
                                                              boolean pIsSelected,
                                                              boolean pCellHasFocus)
                {
                    super.getListCellRendererComponent(pList, pValue, pIndex, pIsSelected,
                            pCellHasFocus);

                    // The model holds only DbcManufacturer constants, so the cast matches every
                    // entry. A null value, as for an empty selection, keeps the empty text the
                    // superclass set.
                    CANBusParameter.DbcManufacturer manufact = (CANBusParameter.DbcManufacturer) pValue;
                    if (manufact != null)
                    {
                        // NONE is shown as a single blank. Every other constant is shown by its
                        // name(), whatever its toString returns.
                        if (manufact.equals(CANBusParameter.DbcManufacturer.NONE))
                        {
                            setText(" ");
                        } else
                        {
                            setText(manufact.name());
                        }
                    }
                    return this;
                }
            });
            // On each change the combo fires one event for the deselected item and one for the
            // selected item. Both calls read the combo's current selection instead of the event's
            // item, so each writes the new manufacturer.
            manufacturerComboBox.addItemListener(new java.awt.event.ItemListener()
            {
                public void itemStateChanged(java.awt.event.ItemEvent pItemEvent)
                {
                    canBusParam.setDbcManufacturer((CANBusParameter.DbcManufacturer) manufacturerComboBox.getSelectedItem());
                }
            });
            manufacturerComboBox.setName("manufacturerComboBox");
        }
        return manufacturerComboBox;
    }

    /**
     * This method initializes samplePointMinLabel1
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getSamplePointMinLabel1()
    {
        // Despite the trailing 1 in the getter name, it returns samplePointMinLabel, which
        // initialize places at column 3, row 5.
        if (samplePointMinLabel == null)
        {
            samplePointMinLabel = new JLabel();
            samplePointMinLabel.setText("SamplePointMin");
            samplePointMinLabel.setName("samplePointMinLabel");
        }
        return samplePointMinLabel;
    }

    /**
     * This method initializes samplePointMinTextField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected JIntegerValidatingField getSamplePointMinTextField()
    {
        if (samplePointMinTextField == null)
        {
            samplePointMinTextField = new JIntegerValidatingField();
            // The limits 1 to 9999 and the non-nullable flag are handed to
            // JIntegerValidatingField, which does the checking. The same range is used by the
            // other sample point and NBT fields.
            samplePointMinTextField.setMinValue(1);
            samplePointMinTextField.setMaxValue(9999);
            samplePointMinTextField.setNullable(false);
            // Each key release copies getValue() into the parameter, so the parameter follows the
            // text keystroke by keystroke. Text set by code, as in setCANBusParam, never reaches
            // this listener.
            samplePointMinTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyReleased(java.awt.event.KeyEvent e)
                {
                    canBusParam.setDbcSamplePointMin(samplePointMinTextField.getValue());
                }
            });
            samplePointMinTextField.setName("samplePointMinTextField");
        }
        return samplePointMinTextField;
    }

    /**
     * This method initializes samplePointMaxLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getSamplePointMaxLabel()
    {
        if (samplePointMaxLabel == null)
        {
            samplePointMaxLabel = new JLabel();
            samplePointMaxLabel.setText("SamplePointMax");
            samplePointMaxLabel.setName("samplePointMaxLabel");
        }
        return samplePointMaxLabel;
    }

    /**
     * This method initializes samplePointMaxTextField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected JIntegerValidatingField getSamplePointMaxTextField()
    {
        if (samplePointMaxTextField == null)
        {
            samplePointMaxTextField = new JIntegerValidatingField();
            // Uses the same 1 to 9999 range and key-release write-through as the minimum field,
            // but writes into the classical sample point maximum.
            samplePointMaxTextField.setMinValue(1);
            samplePointMaxTextField.setMaxValue(9999);
            samplePointMaxTextField.setNullable(false);
            samplePointMaxTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyReleased(java.awt.event.KeyEvent e)
                {
                    canBusParam.setDbcSamplePointMax(samplePointMaxTextField.getValue());
                }
            });
            samplePointMaxTextField.setName("samplePointMaxTextField");
        }
        return samplePointMaxTextField;
    }

    /**
     * This method initializes baudrateLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getBaudrateLabel()
    {
        if (baudrateLabel == null)
        {
            baudrateLabel = new JLabel();
            baudrateLabel.setText("Baudrate");
            baudrateLabel.setName("baudrateLabel");
        }
        return baudrateLabel;
    }

    /**
     * This method initializes baudrateComboBox
     * 
     * @return javax.swing.JComboBox
     */
    protected JComboBox getBaudrateComboBox()
    {
        if (baudrateComboBox == null)
        {
            baudrateComboBox = new JComboBox();
            // Lists every BaudrateType constant with the first one selected. The action listener
            // is added afterwards, so building the model triggers no classical/FD switch.
            ComboBoxModel lComboBoxModel = new DefaultComboBoxModel(
                    CANBusParameter.BaudrateType.values());
            baudrateComboBox.setModel(lComboBoxModel);
            baudrateComboBox.addActionListener(new java.awt.event.ActionListener()
            {
                // Runs on every selection, also when the same baudrate is selected again, so a
                // parameter with the previous parameter's baudrate still gets its FD fields set.
                public void actionPerformed(java.awt.event.ActionEvent pActionEvent)
                {
                    // The selected type is written into the parameter before the branch, so the
                    // helpers below see the new baudrate on the parameter.
                    CANBusParameter.BaudrateType baudrateType = (CANBusParameter.BaudrateType) baudrateComboBox.getSelectedItem();
                    canBusParam.setDbcBaudrate(baudrateType);

                    // isClassical is tested first, so a type reporting both takes the classical
                    // path. On that path the FD values are nulled before the block is disabled, so
                    // the switch value true that disableFdFields ticks agrees with the flag just
                    // written.
                    if (baudrateType.isClassical())
                    {
                        deleteFieldValuesFromDB();
                        disableFdFields();
                    } else if (baudrateType.isFD())
                    {
                        // The block is enabled and filled from the parameter first, then
                        // loadInitialValues replaces only the null values, so existing FD values
                        // survive. Example: a parameter with all FD values null ends with 70, 70,
                        // 6, 6, 20, 20, 70, 70 both in the fields and in the parameter.
                        enableFdFields();
                        loadInitialValues();
                    }
                    // Reached for every type. For a type that is neither classical nor FD, the FD
                    // block keeps its previous state and only the backgrounds are refreshed.
                    resetBackgroundsOfAllFields();
                }
            });
            baudrateComboBox.setName("baudrateComboBox");
        }
        return baudrateComboBox;
    }

    /**
     * This method initializes syncJumpWidthMinLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getSyncJumpWidthMinLabel()
    {
        if (syncJumpWidthMinLabel == null)
        {
            syncJumpWidthMinLabel = new JLabel();
            syncJumpWidthMinLabel.setText("SyncJumpWidthMin");
            syncJumpWidthMinLabel.setName("syncJumpWidthMinLabel");
        }
        return syncJumpWidthMinLabel;
    }

    /**
     * This method initializes syncJumpWidthMaxLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getSyncJumpWidthMaxLabel()
    {
        if (syncJumpWidthMaxLabel == null)
        {
            syncJumpWidthMaxLabel = new JLabel();
            syncJumpWidthMaxLabel.setText("SyncJumpWidthMax");
            syncJumpWidthMaxLabel.setName("syncJumpWidthMaxLabel");
        }
        return syncJumpWidthMaxLabel;
    }

    /**
     * This method initializes syncJumpWidthMaxTextField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected JIntegerValidatingField getSyncJumpWidthMaxTextField()
    {
        if (syncJumpWidthMaxTextField == null)
        {
            // Sync jump width accepts only 1 to 99, a narrower range than the 1 to 9999 of the
            // sample point and NBT fields. Key releases write into the classical maximum.
            syncJumpWidthMaxTextField = new JIntegerValidatingField();
            syncJumpWidthMaxTextField.setMinValue(1);
            syncJumpWidthMaxTextField.setMaxValue(99);
            syncJumpWidthMaxTextField.setNullable(false);
            syncJumpWidthMaxTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyReleased(java.awt.event.KeyEvent e)
                {
                    canBusParam.setDbcSyncJumpWidthMax(syncJumpWidthMaxTextField.getValue());
                }
            });
            syncJumpWidthMaxTextField.setName("syncJumpWidthMaxTextField");
        }
        return syncJumpWidthMaxTextField;
    }

    /**
     * This method initializes syncJumpWidthMinTextField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected JIntegerValidatingField getSyncJumpWidthMinTextField()
    {
        if (syncJumpWidthMinTextField == null)
        {
            // Same 1 to 99 range and non-nullable flag as the maximum field. Key releases write
            // the value into the classical sync jump width minimum.
            syncJumpWidthMinTextField = new JIntegerValidatingField();
            syncJumpWidthMinTextField.setMinValue(1);
            syncJumpWidthMinTextField.setMaxValue(99);
            syncJumpWidthMinTextField.setNullable(false);
            syncJumpWidthMinTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyReleased(java.awt.event.KeyEvent e)
                {
                    canBusParam.setDbcSyncJumpWidthMin(syncJumpWidthMinTextField.getValue());
                }
            });
            syncJumpWidthMinTextField.setName("syncJumpWidthMinTextField");
        }
        return syncJumpWidthMinTextField;
    }

    /**
     * This method initializes NBTMinLabel
     * 
     * @return javax.swing.JLabel
     */
    protected final JLabel getNBTMinLabel()
    {
        if (NBTMinLabel == null)
        {
            NBTMinLabel = new JLabel();
            NBTMinLabel.setText("NBTMin");
            NBTMinLabel.setName("NBTMinLabel");
        }
        return NBTMinLabel;
    }

    /**
     * This method initializes NBTMinTextField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    public final JIntegerValidatingField getNBTMinTextField()
    {
        // Public and final, unlike most getters here, so other classes can reach the field but
        // subclasses cannot override the getter. The field accepts 1 to 9999 and writes into the
        // classical NBT minimum.
        if (NBTMinTextField == null)
        {
            NBTMinTextField = new JIntegerValidatingField();
            NBTMinTextField.setMinValue(1);
            NBTMinTextField.setMaxValue(9999);
            NBTMinTextField.setNullable(false);
            NBTMinTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyReleased(java.awt.event.KeyEvent e)
                {
                    canBusParam.setDbcNbtMin(NBTMinTextField.getValue());
                }
            });
            NBTMinTextField.setName("NBTMinTextField");
        }
        return NBTMinTextField;
    }

    /**
     * This method initializes NBTMaxLabel
     * 
     * @return javax.swing.JLabel
     */
    public final JLabel getNBTMaxLabel()
    {
        if (NBTMaxLabel == null)
        {
            NBTMaxLabel = new JLabel();
            NBTMaxLabel.setText("NBTMax");
            NBTMaxLabel.setName("NBTMaxLabel");
        }
        return NBTMaxLabel;
    }

    /**
     * This method initializes NBTMaxTextField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    public final JIntegerValidatingField getNBTMaxTextField()
    {
        if (NBTMaxTextField == null)
        {
            // Range 1 to 9999 and non-nullable, like the minimum. Each key release copies the
            // value into the classical NBT maximum.
            NBTMaxTextField = new JIntegerValidatingField();
            NBTMaxTextField.setMinValue(1);
            NBTMaxTextField.setMaxValue(9999);
            NBTMaxTextField.setNullable(false);
            NBTMaxTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyReleased(java.awt.event.KeyEvent e)
                {
                    canBusParam.setDbcNbtMax(NBTMaxTextField.getValue());
                }
            });
            NBTMaxTextField.setName("NBTMaxTextField");
        }
        return NBTMaxTextField;
    }

    /**
     * This method initializes canFdDatenphasePanel
     * 
     * @return javax.swing.JPanel
     */
    public final JPanel getCanFdDatenphasePanel()
    {
        if (canFdDatenphasePanel == null)
        {
            canFdDatenphasePanel = new JPanel();
            canFdDatenphasePanel.setBorder(null);
            canFdDatenphasePanel.setName("canFdDatenphase");
            CellConstraints cc = new CellConstraints();
            // Repeats the outer column specs so that FD labels and values fall into columns 3/5
            // and 10/12, under the classical ones. The eleven rows alternate content and related
            // gaps, starting and ending with content.
            canFdDatenphasePanel.setLayout(new FormLayout(new ColumnSpec[] {
                    // 1. Spalte
                    FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("right:82dlu"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("10dlu:grow(1.0)"), FormFactory.UNRELATED_GAP_COLSPEC,
                    // 2. Spalte
                    FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("right:82dlu"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("10dlu:grow(1.0)") },
                    new RowSpec[] { // Zeilen
                    FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC }));
            // The separator spans row 1. Rows 3 to 9 follow the outer form's order: switch, sample
            // point, sync jump width and NBT. Row 11 adds the secondary sample point pair, which
            // exists only in this block.
            canFdDatenphasePanel.add(getCanFdDatenphaseSeparator(), cc.xyw(1, 1, 12));
            canFdDatenphasePanel.add(getBaudRateSwitchLabel(), cc.xy(3, 3));
            canFdDatenphasePanel.add(getBaudRateSwitchCheckBox(), cc.xy(5, 3));
            canFdDatenphasePanel.add(getSamplePointMinFDLabel(), cc.xy(3, 5));
            canFdDatenphasePanel.add(getSamplePointMinFDTextField(), cc.xy(5, 5));
            canFdDatenphasePanel.add(getSamplePointMaxFDLabel(), cc.xy(10, 5));
            canFdDatenphasePanel.add(getSamplePointMaxFDTextField(), cc.xy(12, 5));
            canFdDatenphasePanel.add(getSyncJumpWidthMinFDLabel(), cc.xy(3, 7));
            canFdDatenphasePanel.add(getSyncJumpWidthMinFDTextField(), cc.xy(5, 7));
            canFdDatenphasePanel.add(getSyncJumpWidthMaxFDLabel(), cc.xy(10, 7));
            canFdDatenphasePanel.add(getSyncJumpWidthMaxFDTextField(), cc.xy(12, 7));
            canFdDatenphasePanel.add(getNBTMinFDLabel(), cc.xy(3, 9));
            canFdDatenphasePanel.add(getNBTMinFDTextField(), cc.xy(5, 9));
            canFdDatenphasePanel.add(getNBTMaxFDLabel(), cc.xy(10, 9));
            canFdDatenphasePanel.add(getNBTMaxFDTextField(), cc.xy(12, 9));
            canFdDatenphasePanel.add(getSecondarySamplePointMinFDLabel(), cc.xy(3, 11));
            canFdDatenphasePanel.add(getSecondarySamplePointMinFDTextField(), cc.xy(5, 11));
            canFdDatenphasePanel.add(getSecondarySamplePointMaxFDLabel(), cc.xy(10, 11));
            canFdDatenphasePanel.add(getSecondarySamplePointMaxFDTextField(), cc.xy(12, 11));
        }
        return canFdDatenphasePanel;
    }

    /**
     * This method initializes CANFdDatenphaseSeparator
     * 
     * @return javax.swing.JComponent
     */
    protected JComponent getCanFdDatenphaseSeparator()
    {
        if (canFdDatenphaseSeparator == null)
        {
            // The factory returns a titled separator whose title text is given here as a literal,
            // not read from resGUI.
            canFdDatenphaseSeparator = DefaultComponentFactory.getInstance().createSeparator(
                    "CAN FD Datenphase");
            canFdDatenphaseSeparator.setName("canFdDatenphaseSeparator");
        }
        return canFdDatenphaseSeparator;
    }

    /**
     * This method initializes BaudRateSwitchLabel
     * 
     * @return javax.swing.JLabel
     */
    protected final JLabel getBaudRateSwitchLabel()
    {
        if (baudRateSwitchLabel == null)
        {
            baudRateSwitchLabel = new JLabel();
            baudRateSwitchLabel.setText("BaudRateSwitch");
            baudRateSwitchLabel.setName("baudRateSwitchLabel");
        }
        return baudRateSwitchLabel;
    }

    /**
     * This method initializes BaudRateSwitchCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    protected final JCheckBox getBaudRateSwitchCheckBox()
    {
        if (baudRateSwitchCheckBox == null)
        {
            baudRateSwitchCheckBox = new JCheckBox();

            // A ChangeListener fires on every button model change, including pressed, armed and
            // rollover, not only on selection, so the same flag may be written several times per
            // click. It also fires for programmatic setSelected calls that change the state, as in
            // disableFdFields.
            baudRateSwitchCheckBox.addChangeListener(new ChangeListener()
            {

                @Override
                public void stateChanged(ChangeEvent e)
                {
                    canBusParam.setFdBaudrateSwitch(baudRateSwitchCheckBox.isSelected());
                }
            });
            baudRateSwitchCheckBox.setName("baudRateSwtichCheckBox");
        }
        return baudRateSwitchCheckBox;
    }

    /**
     * This method initializes SamplePointMinFDLabel
     * 
     * @return javax.swing.JLabel
     */
    protected final JLabel getSamplePointMinFDLabel()
    {
        if (samplePointMinFDLabel == null)
        {
            samplePointMinFDLabel = new JLabel();
            // Same text as the classical sample point label. Only the separator above the FD block
            // tells the two apart on screen.
            samplePointMinFDLabel.setText("SamplePointMin");
            samplePointMinFDLabel.setName("samplePointMinFDLabel");
        }
        return samplePointMinFDLabel;
    }

    /**
     * This method initializes SamplePointMinFDTextField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected final JIntegerValidatingField getSamplePointMinFDTextField()
    {
        if (samplePointMinFDTextField == null)
        {
            samplePointMinFDTextField = new JIntegerValidatingField();
            // Same 1 to 9999 range as the classical sample point minimum, but key releases write
            // into the FD value, which enableFdFields and loadInitialValues also read.
            samplePointMinFDTextField.setMinValue(1);
            samplePointMinFDTextField.setMaxValue(9999);
            samplePointMinFDTextField.setNullable(false);
            samplePointMinFDTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyReleased(java.awt.event.KeyEvent e)
                {
                    canBusParam.setFdSamplePointMin(samplePointMinFDTextField.getValue());
                }
            });
            samplePointMinFDTextField.setName("samplePointMinFDTextField");
        }
        return samplePointMinFDTextField;
    }

    /**
     * This method initializes SamplePointMaxFDLabel
     * 
     * @return javax.swing.JLabel
     */
    protected final JLabel getSamplePointMaxFDLabel()
    {
        if (samplePointMaxFDLabel == null)
        {
            samplePointMaxFDLabel = new JLabel();
            samplePointMaxFDLabel.setText("SamplePointMax");
            samplePointMaxFDLabel.setName("samplePointMaxFDLabel");
        }
        return samplePointMaxFDLabel;
    }

    /**
     * This method initializes SamplePointMaxFDTextField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected final JIntegerValidatingField getSamplePointMaxFDTextField()
    {
        if (samplePointMaxFDTextField == null)
        {
            samplePointMaxFDTextField = new JIntegerValidatingField();
            // Range 1 to 9999 and non-nullable. Each key release writes the FD sample point
            // maximum, whose default in loadInitialValues is 70.
            samplePointMaxFDTextField.setMinValue(1);
            samplePointMaxFDTextField.setMaxValue(9999);
            samplePointMaxFDTextField.setNullable(false);
            samplePointMaxFDTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyReleased(java.awt.event.KeyEvent e)
                {
                    canBusParam.setFdSamplePointMax(samplePointMaxFDTextField.getValue());
                }
            });
            samplePointMaxFDTextField.setName("samplePointMaxFDTextField");
        }
        return samplePointMaxFDTextField;
    }

    /**
     * This method initializes SyncJumpWidthMinFDLabel
     * 
     * @return javax.swing.JLabel
     */
    protected final JLabel getSyncJumpWidthMinFDLabel()
    {
        if (syncJumpWidthMinFDLabel == null)
        {
            syncJumpWidthMinFDLabel = new JLabel();
            syncJumpWidthMinFDLabel.setText("SyncJumpWidthMin");
            syncJumpWidthMinFDLabel.setName("syncJumpWidthMinFDLabel");
        }
        return syncJumpWidthMinFDLabel;
    }

    /**
     * This method initializes SyncJumpWidthMinFDTextField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected final JIntegerValidatingField getSyncJumpWidthMinFDTextField()
    {
        if (syncJumpWidthMinFDTextField == null)
        {
            syncJumpWidthMinFDTextField = new JIntegerValidatingField();
            // FD sync jump width uses the same 1 to 99 range as the classical one, and its
            // loadInitialValues default of 6 lies inside it.
            syncJumpWidthMinFDTextField.setMinValue(1);
            syncJumpWidthMinFDTextField.setMaxValue(99);
            syncJumpWidthMinFDTextField.setNullable(false);
            syncJumpWidthMinFDTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyReleased(java.awt.event.KeyEvent e)
                {
                    canBusParam.setFdSyncJumpWidthMin(syncJumpWidthMinFDTextField.getValue());
                }
            });
            syncJumpWidthMinFDTextField.setName("syncJumpWidthMinFDTextField");
        }
        return syncJumpWidthMinFDTextField;
    }

    /**
     * This method initializes SyncJumpWidthMaxFDLabel
     * 
     * @return javax.swing.JLabel
     */
    protected final JLabel getSyncJumpWidthMaxFDLabel()
    {
        if (syncJumpWidthMaxFDLabel == null)
        {
            syncJumpWidthMaxFDLabel = new JLabel();
            syncJumpWidthMaxFDLabel.setText("SyncJumpWidthMax");
            syncJumpWidthMaxFDLabel.setName("syncJumpWidthMaxFDLabel");
        }
        return syncJumpWidthMaxFDLabel;
    }

    /**
     * This method initializes SyncJumpWidthMaxFDTextField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected final JIntegerValidatingField getSyncJumpWidthMaxFDTextField()
    {
        if (syncJumpWidthMaxFDTextField == null)
        {
            syncJumpWidthMaxFDTextField = new JIntegerValidatingField();
            // Range 1 to 99. Key releases write the FD sync jump width maximum, which also
            // defaults to 6 when null.
            syncJumpWidthMaxFDTextField.setMinValue(1);
            syncJumpWidthMaxFDTextField.setMaxValue(99);
            syncJumpWidthMaxFDTextField.setNullable(false);
            syncJumpWidthMaxFDTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyReleased(java.awt.event.KeyEvent e)
                {
                    canBusParam.setFdSyncJumpWidthMax(syncJumpWidthMaxFDTextField.getValue());
                }
            });
            syncJumpWidthMaxFDTextField.setName("syncJumpWidthMaxFDTextField");
        }
        return syncJumpWidthMaxFDTextField;
    }

    /**
     * This method initializes NBTMinFDLabel
     * 
     * @return javax.swing.JLabel
     */
    protected final JLabel getNBTMinFDLabel()
    {
        if (NBTMinFDLabel == null)
        {
            NBTMinFDLabel = new JLabel();
            NBTMinFDLabel.setText("NBTMin");
            NBTMinFDLabel.setName("NBTMinFDLabel");
        }
        return NBTMinFDLabel;
    }

    /**
     * This method initializes NBTMinFDTextField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    public final JIntegerValidatingField getNBTMinFDTextField()
    {
        if (NBTMinFDTextField == null)
        {
            // Public and final, like the classical NBT field getters. Range 1 to 9999, and the
            // default of 20 applies when the FD value is null.
            NBTMinFDTextField = new JIntegerValidatingField();
            NBTMinFDTextField.setMinValue(1);
            NBTMinFDTextField.setMaxValue(9999);
            NBTMinFDTextField.setNullable(false);
            NBTMinFDTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyReleased(java.awt.event.KeyEvent e)
                {
                    canBusParam.setFdNbtMin(NBTMinFDTextField.getValue());
                }
            });
            NBTMinFDTextField.setName("NBTMinFDTextField");
        }
        return NBTMinFDTextField;
    }

    /**
     * This method initializes NBTMaxFDLabel
     * 
     * @return javax.swing.JLabel
     */
    protected final JLabel getNBTMaxFDLabel()
    {
        if (NBTMaxFDLabel == null)
        {
            NBTMaxFDLabel = new JLabel();
            NBTMaxFDLabel.setText("NBTMax");
            NBTMaxFDLabel.setName("NBTMaxFDLabel");
        }
        return NBTMaxFDLabel;
    }

    /**
     * This method initializes NBTMaxFDTextField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    public final JIntegerValidatingField getNBTMaxFDTextField()
    {
        if (NBTMaxFDTextField == null)
        {
            NBTMaxFDTextField = new JIntegerValidatingField();
            // Range 1 to 9999. Key releases write the FD NBT maximum, which defaults to 20 when
            // the parameter holds null.
            NBTMaxFDTextField.setMinValue(1);
            NBTMaxFDTextField.setMaxValue(9999);
            NBTMaxFDTextField.setNullable(false);
            NBTMaxFDTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyReleased(java.awt.event.KeyEvent e)
                {
                    canBusParam.setFdNbtMax(NBTMaxFDTextField.getValue());
                }
            });
            NBTMaxFDTextField.setName("NBTMaxFDTextField");
        }
        return NBTMaxFDTextField;
    }

    /**
     * This method initializes SecondarySamplePointMinFDLabel
     * 
     * @return javax.swing.JLabel
     */
    protected final JLabel getSecondarySamplePointMinFDLabel()
    {
        if (secondarySamplePointMinFDLabel == null)
        {
            secondarySamplePointMinFDLabel = new JLabel();
            secondarySamplePointMinFDLabel.setText("SecondarySamplePointMin");
            secondarySamplePointMinFDLabel.setName("secondarySamplePointMinFDLabel");
        }
        return secondarySamplePointMinFDLabel;
    }

    /**
     * This method initializes SecondarySamplePointMinFDTextField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected final JIntegerValidatingField getSecondarySamplePointMinFDTextField()
    {
        if (secondarySamplePointMinFDTextField == null)
        {
            secondarySamplePointMinFDTextField = new JIntegerValidatingField();
            // Same 1 to 9999 range as the other sample point fields. Key releases write the FD
            // secondary sample point minimum, which defaults to 70.
            secondarySamplePointMinFDTextField.setMinValue(1);
            secondarySamplePointMinFDTextField.setMaxValue(9999);
            secondarySamplePointMinFDTextField.setNullable(false);
            secondarySamplePointMinFDTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyReleased(java.awt.event.KeyEvent e)
                {
                    canBusParam.setFdSecondarySamplePointMin(secondarySamplePointMinFDTextField
                            .getValue());
                }
            });
            secondarySamplePointMinFDTextField.setName("secondarySamplePointMinFDTextField");
        }
        return secondarySamplePointMinFDTextField;
    }

    /**
     * This method initializes SecondarySamplePointMaxFDLabel
     * 
     * @return javax.swing.JLabel
     */
    protected final JLabel getSecondarySamplePointMaxFDLabel()
    {
        if (secondarySamplePointMaxFDLabel == null)
        {
            secondarySamplePointMaxFDLabel = new JLabel();
            secondarySamplePointMaxFDLabel.setText("SecondarySamplePointMax");
            secondarySamplePointMaxFDLabel.setName("secondarySamplePointMaxFDLabel");
        }
        return secondarySamplePointMaxFDLabel;
    }

    /**
     * This method initializes SecondarySamplePointMaxFDTextField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected final JIntegerValidatingField getSecondarySamplePointMaxFDTextField()
    {
        if (secondarySamplePointMaxFDTextField == null)
        {
            secondarySamplePointMaxFDTextField = new JIntegerValidatingField();
            // Range 1 to 9999 and non-nullable. Each key release writes the FD secondary sample
            // point maximum, which loadInitialValues sets to 70 when null.
            secondarySamplePointMaxFDTextField.setMinValue(1);
            secondarySamplePointMaxFDTextField.setMaxValue(9999);
            secondarySamplePointMaxFDTextField.setNullable(false);
            secondarySamplePointMaxFDTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyReleased(java.awt.event.KeyEvent e)
                {
                    canBusParam.setFdSecondarySamplePointMax(secondarySamplePointMaxFDTextField
                            .getValue());
                }
            });
            secondarySamplePointMaxFDTextField.setName("secondarySamplePointMaxFDTextField");
        }
        return secondarySamplePointMaxFDTextField;
    }

    /**
     * Disables the switch and all eight FD fields, then resets what they show. Because the fields
     * are read directly, the FD block must already have been built by initialize.
     */
    private void disableFdFields()
    {
        this.baudRateSwitchCheckBox.setEnabled(false);
        this.samplePointMinFDTextField.setEnabled(false);
        this.samplePointMaxFDTextField.setEnabled(false);
        this.syncJumpWidthMinFDTextField.setEnabled(false);
        this.syncJumpWidthMaxFDTextField.setEnabled(false);
        this.NBTMinFDTextField.setEnabled(false);
        this.NBTMaxFDTextField.setEnabled(false);
        this.secondarySamplePointMinFDTextField.setEnabled(false);
        this.secondarySamplePointMaxFDTextField.setEnabled(false);

        // Ticking the box fires the change listener, which writes true into the parameter, the
        // same flag deleteFieldValuesFromDB has set. Emptying the texts fires no key event, so it
        // writes nothing.
        this.baudRateSwitchCheckBox.setSelected(true);
        this.samplePointMinFDTextField.setText("");
        this.samplePointMaxFDTextField.setText("");
        this.syncJumpWidthMinFDTextField.setText("");
        this.syncJumpWidthMaxFDTextField.setText("");
        this.NBTMinFDTextField.setText("");
        this.NBTMaxFDTextField.setText("");
        this.secondarySamplePointMinFDTextField.setText("");
        this.secondarySamplePointMaxFDTextField.setText("");

        // Now that the fields are disabled, determineBgColor gives the FD fields the panel
        // background.
        resetBackgroundsOfAllFields();
    }

    /**
     * Enables the switch and all eight FD fields and shows the parameter's current FD values, with
     * a null value shown as empty text. It needs canBusParam to be set and the block to be built.
     */
    private void enableFdFields()
    {
        this.baudRateSwitchCheckBox.setEnabled(true);
        this.samplePointMinFDTextField.setEnabled(true);
        this.samplePointMaxFDTextField.setEnabled(true);
        this.syncJumpWidthMinFDTextField.setEnabled(true);
        this.syncJumpWidthMaxFDTextField.setEnabled(true);
        this.NBTMinFDTextField.setEnabled(true);
        this.NBTMaxFDTextField.setEnabled(true);
        this.secondarySamplePointMinFDTextField.setEnabled(true);
        this.secondarySamplePointMaxFDTextField.setEnabled(true);

        // The check box is set from the parameter, so its change listener, if it fires, writes
        // back the flag it just read.
        this.baudRateSwitchCheckBox.setSelected(canBusParam.isFdBaudrateSwitch());
        this.samplePointMinFDTextField.setText(canBusParam.getFdSamplePointMin() == null ? null
                : canBusParam.getFdSamplePointMin().toString());
        this.samplePointMaxFDTextField.setText(canBusParam.getFdSamplePointMax() == null ? null
                : canBusParam.getFdSamplePointMax().toString());
        this.syncJumpWidthMinFDTextField.setText(canBusParam.getFdSyncJumpWidthMin() == null ? null
                : canBusParam.getFdSyncJumpWidthMin().toString());
        this.syncJumpWidthMaxFDTextField.setText(canBusParam.getFdSyncJumpWidthMax() == null ? null
                : canBusParam.getFdSyncJumpWidthMax().toString());
        this.NBTMinFDTextField.setText(canBusParam.getFdNbtMin() == null ? null : canBusParam
                .getFdNbtMin().toString());
        this.NBTMaxFDTextField.setText(canBusParam.getFdNbtMax() == null ? null : canBusParam
                .getFdNbtMax().toString());
        this.secondarySamplePointMinFDTextField
                .setText(canBusParam.getFdSecondarySamplePointMin() == null ? null : canBusParam
                        .getFdSecondarySamplePointMin().toString());
        this.secondarySamplePointMaxFDTextField
                .setText(canBusParam.getFdSecondarySamplePointMax() == null ? null : canBusParam
                        .getFdSecondarySamplePointMax().toString());

        // Enabled FD fields get their own reset instead of the panel background.
        resetBackgroundsOfAllFields();
    }

    /**
     * The classical fields are never disabled by this class, so they are simply reset. The FD
     * fields go through determineBgColor because their look depends on the enabled state. Called
     * after each path that changes FD texts or enabled state.
     */
    private void resetBackgroundsOfAllFields()
    {
        this.samplePointMinTextField.resetBackground();
        this.samplePointMaxTextField.resetBackground();
        this.syncJumpWidthMinTextField.resetBackground();
        this.syncJumpWidthMaxTextField.resetBackground();
        this.NBTMinTextField.resetBackground();
        this.NBTMaxTextField.resetBackground();

        determineBgColor(this.samplePointMinFDTextField);
        determineBgColor(this.samplePointMaxFDTextField);
        determineBgColor(this.syncJumpWidthMinFDTextField);
        determineBgColor(this.syncJumpWidthMaxFDTextField);
        determineBgColor(this.NBTMinFDTextField);
        determineBgColor(this.NBTMaxFDTextField);
        determineBgColor(this.secondarySamplePointMinFDTextField);
        determineBgColor(this.secondarySamplePointMaxFDTextField);
    }

    /**
     * Enabled fields get the validating field's own resetBackground. Disabled ones take this
     * panel's background, so an empty disabled field blends into the panel.
     */
    private void determineBgColor(JIntegerValidatingField textField)
    {
        if (textField.isEnabled())
        {
            textField.resetBackground();
        } else
        {
            textField.setBackground(getBackground());
        }
    }

    /**
     * Sets on canBusParam the switch flag to true and all eight FD values to null. The baudrate
     * listener calls it before disableFdFields, and setCANBusParam then reads these nulls and
     * shows empty fields.
     */
    private void deleteFieldValuesFromDB()
    {
        canBusParam.setFdBaudrateSwitch(true);
        canBusParam.setFdSamplePointMin(null);
        canBusParam.setFdSamplePointMax(null);
        canBusParam.setFdSyncJumpWidthMin(null);
        canBusParam.setFdSyncJumpWidthMax(null);
        canBusParam.setFdNbtMin(null);
        canBusParam.setFdNbtMax(null);
        canBusParam.setFdSecondarySamplePointMin(null);
        canBusParam.setFdSecondarySamplePointMax(null);
    }

    /**
     * Only null FD values get a default: 70 for the four sample point values, 6 for both sync jump
     * widths and 20 for both NBT values. Values already set are kept, and their fields keep the
     * text enableFdFields gave them.
     */
    private void loadInitialValues()
    {
        final Integer fdSamplePointMin = setDefaultValueIfNull(samplePointMinFDTextField, canBusParam.getFdSamplePointMin(), 70);
        final Integer fdSamplePointMax = setDefaultValueIfNull(samplePointMaxFDTextField, canBusParam.getFdSamplePointMax(), 70);
        final Integer fdSyncJumpWidthMin = setDefaultValueIfNull(syncJumpWidthMinFDTextField, canBusParam.getFdSyncJumpWidthMin(), 6);
        final Integer fdSyncJumpWidthMax = setDefaultValueIfNull(syncJumpWidthMaxFDTextField, canBusParam.getFdSyncJumpWidthMax(), 6);
        final Integer fdNbtMin = setDefaultValueIfNull(NBTMinFDTextField, canBusParam.getFdNbtMin(), 20);
        final Integer fdNbtMax = setDefaultValueIfNull(NBTMaxFDTextField, canBusParam.getFdNbtMax(), 20);
        final Integer fdSecondarySamplePointMin = setDefaultValueIfNull(secondarySamplePointMinFDTextField, canBusParam.getFdSecondarySamplePointMin(), 70);
        final Integer fdSecondarySamplePointMax = setDefaultValueIfNull(secondarySamplePointMaxFDTextField, canBusParam.getFdSecondarySamplePointMax(), 70);
        
        // These writes are needed because the setText calls above fire no key listener. Example:
        // FdNbtMin null and FdNbtMax 30 give 20 and "20" for the minimum, while the maximum stays
        // 30 with its field untouched.
        canBusParam.setFdSamplePointMin(fdSamplePointMin);
        canBusParam.setFdSamplePointMax(fdSamplePointMax);
        canBusParam.setFdSyncJumpWidthMin(fdSyncJumpWidthMin);
        canBusParam.setFdSyncJumpWidthMax(fdSyncJumpWidthMax);
        canBusParam.setFdNbtMin(fdNbtMin);
        canBusParam.setFdNbtMax(fdNbtMax);
        canBusParam.setFdSecondarySamplePointMin(fdSecondarySamplePointMin);
        canBusParam.setFdSecondarySamplePointMax(fdSecondarySamplePointMax);
    }
    
    /**
     * Returns the parameter's value, or the default if it is null. In the null case it also writes
     * the default's decimal text into the field, so 70 becomes "70". A non-null value leaves the
     * field as it was.
     */
    private Integer setDefaultValueIfNull(JIntegerValidatingField textField, Integer parameter, int defaultValue) {
        if (parameter == null) {
            textField.setText(defaultValue + "");
            return defaultValue;
        }
        return parameter;
    }

}
