/*
 * Shows one EthernetBus as a form: the name of its mapping file, its VLAN ID and VLAN-tagged flag,
 * and a table of mapped ECU ports. setModel casts the given object and calls setEthernetBus. When
 * a different bus arrives, that method copies the VLAN values into the widgets and hands the bus
 * to the table model, then calls updateContent to fill in the mapping-file name. Widgets are
 * created lazily by their getters, first from initialize in the constructor. Listeners on the VLAN
 * field and check box write edits back to the bus, and a click on the mapping-file field opens a
 * dialog that changes the file reference.
 */
package de.evrirel.eedb.network.ui.ethernet.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.inheritable.MappingFileObject;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.text.JIntegerHexField;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Stellt die Information zu einem EthernetBus dar.
 */
public class EthernetBusUIDetails extends CaptionPanel

{
    /**
     * The bus being shown and edited. It stays null until setModel or setEthernetBus supplies one,
     * and the VLAN listeners write through it.
     */
    private EthernetBus ethernetBus;

    private JLabel mappingFileLabel;

    private JTextField mappingFileText;

    private JLabel vlanIdLabel;

    private JLabel vlanTaggedLabel;

    private JCheckBox vlanTaggedCheckBox;

    private JIntegerHexField vlanIdField;

    private JScrollPane mappedECUPortScrollPane;

    private JNewSortingTable mappedECUPortTable;

    private MappedECUPortTableModel mappedECUPortTableModel;

    /**
     * Erzeugt ein neues <code>DetailsPanel</code> für einen EthernetBus
     */
    public EthernetBusUIDetails()
    {
        super();
        // initialize creates and places every widget through its lazy getter, including the table
        // model, so setEthernetBus finds them all in place.
        initialize();
        setName("EthernetBusUIDetails");
    }

    @Override
    public void setModel(Object pObject)
    {
        // The cast throws ClassCastException for anything that is not an EthernetBus; null passes
        // through.
        setEthernetBus((EthernetBus) pObject);
    }

    /**
     * @return Returns the ethernetBus.
     */
    private EthernetBus getEthernetBus()
    {
        return ethernetBus;
    }

    /**
     * @param pElement
     *            The ethernetBus to set.
     */
    protected void setEthernetBus(EthernetBus pElement)
    {

        // Widgets are refreshed only when a different bus arrives. Passing the same bus again, or
        // null, leaves the VLAN field, check box and table model as they were, though
        // updateContent still runs.
        if (getEthernetBus() != pElement)
        {
            // The new bus must be stored before the widgets are updated. The check box's item
            // listener, and any change event from the VLAN field, write through getEthernetBus(),
            // so they reach the new bus rather than the old one.
            ethernetBus = pElement;

            if (getEthernetBus() != null)
            {
                getVlanIdField().setNumber(getEthernetBus().getVlanId());
                getVlanTaggedCheckBox().setSelected(getEthernetBus().getVlanTagged());
                getMappedECUPortTableModel().setEthernetBus(getEthernetBus());
            }
        }

        // Runs on every call, so the mapping-file text is re-read even when the bus is unchanged.
        updateContent();
    }

    private void initialize()
    {

        setCaption("Details");
        setPanelClassification(DETAILS);
        setBorder(Borders.DIALOG_BORDER);
        // Five columns: right-aligned labels, a gap, a 150 dlu field column, a gap and a growing
        // column. Seven rows: three default rows split by related gaps, a paragraph gap, then a
        // growing row. Rows 1, 3 and 5 hold the fields and row 7 holds the table.
        setLayout(new FormLayout(new ColumnSpec[]
            {ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("150dlu"),
                    FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("fill:default:grow(1.0)"),}, new RowSpec[]
            {FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                FormFactory.PARAGRAPH_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)"),}));
        this.add(getMappingFileLabel(), new CellConstraints(1, 1));
        // Spanning columns 3 to 5 lets the file name use the growing column, while the VLAN
        // widgets below stay in the 150 dlu column.
        this.add(getMappingFileText(), new CellConstraints(3, 1, 3, 1));

        this.add(getVlanIdLabel(), new CellConstraints(1, 3));
        this.add(getVlanIdField(), new CellConstraints(3, 3));

        this.add(getVlanTaggedLabel(), new CellConstraints(1, 5));
        this.add(getVlanTaggedCheckBox(), new CellConstraints(3, 5));

        // The table spans all five columns in the growing row, so it takes the remaining width and
        // height.
        this.add(getMappedECUPortScrollPane(), new CellConstraints(1, 7, 5, 1));

    }

    private void updateContent()
    {

        // With no bus there is nothing to look up, and the text keeps whatever it showed last.
        if (getEthernetBus() == null)
            return;

        // The file is resolved through Bus.MAPPING_FILE_REF for the configuration registered in
        // UIController. The shown name therefore depends on the context configuration, which is
        // why contextConfigChanged calls this method.
        InheritedValue<MappingFileObject> mappingFileValue = Bus.MAPPING_FILE_REF.get(getEthernetBus(),
                UIController.getConfigurationRegistered());

        String fileName;
        // A missing file object and a file object without a name both give the same placeholder
        // text.
        if (mappingFileValue.getValue() == null)
        {
            fileName = "Keine Mapping-Datei zugeordnet";
        }
        else if (mappingFileValue.getValue().getFileName() == null)
        {
            fileName = "Keine Mapping-Datei zugeordnet";
        }
        else
        {
            fileName = mappingFileValue.getValue().getFileName();
        }
        getMappingFileText().setText(fileName);
    }

    /**
     * Aktualisiert den Inhalt bei geaenderter Kontextkonfiguration
     */
    @Override
    protected void contextConfigChanged()
    {
        updateContent();
    }

    private JLabel getMappingFileLabel()
    {

        if (mappingFileLabel == null)
        {
            mappingFileLabel = new JLabel("Mapping-Datei");
        }

        return mappingFileLabel;
    }

    private JTextField getMappingFileText()
    {

        if (mappingFileText == null)
        {
            mappingFileText = new JTextField();
            // Disabled so the name cannot be typed; the user changes it through the dialog opened
            // on click.
            mappingFileText.setEnabled(false);
            mappingFileText.setName("configurableTextField");
            mappingFileText.addMouseListener(new MouseListener()
            {

                @Override
                public void mouseReleased(MouseEvent e)
                {
                    // nothing to do
                }

                @Override
                public void mousePressed(MouseEvent e)
                {
                    // nothing to do
                }

                @Override
                public void mouseExited(MouseEvent e)
                {
                    // nothing to do
                }

                @Override
                public void mouseEntered(MouseEvent e)
                {
                    // nothing to do
                }

                @Override
                public void mouseClicked(MouseEvent e)
                {
                    // The dialog opens only when the panel reports itself editable. It is given
                    // this panel's bus and edits just the mapping-file reference.
                    if (isEditable())
                    {
                        ConfigurableRelationDialog d = new ConfigurableRelationDialog(getEthernetBus(),
                                new ConfigurableAttributeRef[]
                                    {Bus.MAPPING_FILE_REF});
                        d.open();
                        // Refreshing right after open() shows whatever the dialog stored for the
                        // bus.
                        updateContent();
                    }
                }
            });
        }

        return mappingFileText;
    }

    private JLabel getVlanIdLabel()
    {

        if (vlanIdLabel == null)
        {
            vlanIdLabel = new JLabel();
            vlanIdLabel.setName("vlanIdLabel");
            vlanIdLabel.setText("VLAN-ID");
        }
        return vlanIdLabel;
    }

    private JIntegerHexField getVlanIdField()
    {

        if (vlanIdField == null)
        {
            vlanIdField = new JIntegerHexField();
            vlanIdField.setName("vlanIdField");

            // 0 to 4095 is the 12-bit VLAN ID range (4095 = 2^12 − 1).
            vlanIdField.setMinValue(0);
            vlanIdField.setMaxValue(4095);

            vlanIdField.addPropertyChangeListener(new PropertyChangeListener()
            {
                @Override
                public void propertyChange(PropertyChangeEvent e)
                {
                    // Only the "number" property is forwarded, since the field fires other
                    // property changes that must not reach the bus. The write relies on a bus
                    // having been set.
                    if (e.getPropertyName().equals("number"))
                    {
                        getEthernetBus().setVlanId(getVlanIdField().getNumber());
                    }
                }
            });

            vlanIdField.selectHexValue();
        }

        return vlanIdField;
    }

    private JLabel getVlanTaggedLabel()
    {

        if (vlanTaggedLabel == null)
        {
            vlanTaggedLabel = new JLabel();
            vlanTaggedLabel.setText("VLAN-Tagged");
        }

        return vlanTaggedLabel;
    }

    private JCheckBox getVlanTaggedCheckBox()
    {

        if (vlanTaggedCheckBox == null)
        {
            vlanTaggedCheckBox = new JCheckBox();
            vlanTaggedCheckBox.setName("vlanTaggedCheckBox");
            // Checked by default before any bus is shown; setEthernetBus overwrites it from the
            // bus.
            vlanTaggedCheckBox.setSelected(true);

            vlanTaggedCheckBox.addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    // Every toggle is written to the bus, including one caused by setEthernetBus,
                    // which then stores the value it just read.
                    getEthernetBus().setVlanTagged(getVlanTaggedCheckBox().isSelected());
                }
            });
        }

        return vlanTaggedCheckBox;
    }

    private JScrollPane getMappedECUPortScrollPane()
    {

        if (mappedECUPortScrollPane == null)
        {
            mappedECUPortScrollPane = new JScrollPane();
            mappedECUPortScrollPane.setName("mappedECUPortScrollPane");
            mappedECUPortScrollPane.setViewportView(getMappedECUPortTable());
        }

        return mappedECUPortScrollPane;
    }

    /**
     * This method initializes mappedECUPortTable
     * 
     * @return de.tellevo.swing.table.JNewSortingTable
     */
    protected JNewSortingTable getMappedECUPortTable()
    {
        if (mappedECUPortTable == null)
        {
            mappedECUPortTable = new JNewSortingTable();
            mappedECUPortTable.setName("mappedECUPortTable");
            // This is the same model instance that setEthernetBus feeds, so a new bus shows up in
            // this table.
            mappedECUPortTable.setModel(getMappedECUPortTableModel());
            // Die 2 ersten Spalten sind nicht änderbar
            mappedECUPortTable.setUnchangeableColumns(new int[]
                {0, 1});
        }
        return mappedECUPortTable;
    }

    /**
     * This method initializes mappedECUPortTableModel
     * 
     * @return de.evrirel.eedb.network.ui.ethernet.panels.MappedECUPortTableModel
     */
    public MappedECUPortTableModel getMappedECUPortTableModel()
    {
        if (mappedECUPortTableModel == null)
        {
            // Created once and shared. initialize reaches it through the scroll pane and table
            // getters, so it exists before any bus is set.
            mappedECUPortTableModel = new MappedECUPortTableModel();
        }

        return mappedECUPortTableModel;
    }

}
