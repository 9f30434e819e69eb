/*
 * Offers a fixed list of choices for one inheritable attribute in a tree-table cell, and turns the
 * chosen item back into the matching inheritable value. The attribute reference picks the list in
 * getValues when the combo box is built. It picks the wrapper type again in getInheritableValue
 * when editing ends, so the two chains of reference checks must name the same references with the
 * same value types. A shared INHERIT_ITEM marker heads each list and stands for taking the value
 * from the parent, while RESET_ITEM is a second marker that subclasses may add. The nested
 * renderer asks the overridable display, colour and font methods about every item, so subclasses
 * change the look by overriding those methods.
 */
package de.evrirel.eedb.network.ui.treetable.editor;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.CANMsgDbcSendType;
import de.evrirel.eedb.network.businessobjects.can.CANMsgType;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.FDProtocolType;
import de.evrirel.eedb.network.businessobjects.can.InheritableCANMessageSendType;
import de.evrirel.eedb.network.businessobjects.can.InheritableCANSignalSendType;
import de.evrirel.eedb.network.businessobjects.can.InheritableFDProtocolType;
import de.evrirel.eedb.network.businessobjects.can.InheritableLinDiagnosticClass;
import de.evrirel.eedb.network.businessobjects.can.InheritablePDUConstantType;
import de.evrirel.eedb.network.businessobjects.can.InheritableSOKMessageType;
import de.evrirel.eedb.network.businessobjects.can.InheritableTPSoftwareType;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUConstantType;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesEntry;
import de.evrirel.eedb.network.businessobjects.defaultvalues.InheritableCANMsgType;
import de.evrirel.eedb.network.businessobjects.defaultvalues.InheritableFrameType;
import de.evrirel.eedb.network.businessobjects.defaultvalues.InheritablePDUType;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetAddressType;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.ethernet.InheritableEthernetAddressType;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.GatewayMatrixType;
import de.evrirel.eedb.network.businessobjects.global.InheritableGatewayMatrixType;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPSoftwareType;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableKlemme15AusType;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritableValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

public class InheritedEnumCellEditor extends InheritedCellEditor {

    /**
     * Sentinel objects compared by identity, so no enum constant or Integer in a list can be
     * mistaken for a marker; the renderer shows them in italic grey with localized text.
     */
    protected static final Object INHERIT_ITEM = new Object();
    /**
     * Marker for clearing an explicitly set value; getValues never adds it, so it only appears
     * when a subclass puts it into the combo box.
     */
    protected static final Object RESET_ITEM = new Object();

    /**
     * Selectable priority values of an Ethernet frame instance.
     */
    private static final int[] PRIORITY_VALUES = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };

    /**
     * Renders each combo-box entry through the editor's own hooks instead of the item's default
     * label, so markers read as localized words and subclasses control the colour of concrete
     * values.
     */
    class EnumListRenderer extends DefaultListCellRenderer {

        public EnumListRenderer() {
        }

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            // The default renderer runs first to set selection colours and focus border, then
            // icon, text and foreground are overwritten; the foreground set here also replaces the
            // selection foreground on the highlighted row.
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Cleared so that an item which happens to be an Icon is shown as text like every
            // other item.
            label.setIcon( null);
            label.setText(getItemDisplayString(value));
            label.setForeground(getItemForeground(value));

            setItemFont(label, value);
            return label;
        }

    }

    /**
     * Editing starts only on a double click; the renderer replaces whatever renderer the passed
     * combo box had, so its items are displayed through this class's hooks.
     */
    public InheritedEnumCellEditor(final ConfigurableAttributeRef<?, ?> pRef, final JComboBox<?> combo,
            final Configurable c) {
        super(combo, pRef, c);
        this.setClickCountToStart(2);
        getComponent().setRenderer(new EnumListRenderer());
    }

    public InheritedEnumCellEditor(final ConfigurableAttributeRef<?, ?> pRef, final Configurable c) {
        // Builds the combo box from the reference's value list before the superclass receives it.
        this(pRef, createComboBox(pRef), c);
    }

    private static JComboBox<?> createComboBox(final ConfigurableAttributeRef<?, ?> ref) {
        // The popup shows at most 20 rows; for example the eight priorities plus the inherit
        // marker give 9 rows, while a longer list scrolls after 20.
        JComboBox<?> c = new JComboBox<Object>(getValues(ref).toArray());
        c.setMaximumRowCount(Math.min(20, c.getItemCount()));
        c.setName("comboBox");
        return c;
    }

    /**
     * Maps each supported attribute reference, compared by identity, to a fresh mutable list of
     * its allowed values, and returns null for any other reference. Each enum branch copies
     * values() into an ArrayList because the list returned by Arrays.asList would reject the
     * insert at index 0 below.
     */
    private static List<?> getValues(final ConfigurableAttributeRef<?, ?> ref) {
        List<Object> values = null;
        if (ref == CANSignalTriggering.SEND_TYPE_REF) {
            values = new ArrayList<Object>(Arrays.asList(SignalDBC.CANSigDbcSendType.values()));
        } else if (ref == MessageTriggering.SEND_TYPE_REF) {
            values = new ArrayList<Object>(Arrays.asList(CANMsgDbcSendType.values()));
        } else if (ref == CANMessageTriggering.PROTOCOL_TYPE_REF) {
            values = new ArrayList<Object>(Arrays.asList(FDProtocolType.values()));
        } else if (ref == EthernetFrameInstance.IP_ADDRESS_TYPE_REF) {
            values = new ArrayList<Object>(Arrays.asList(EthernetAddressType.values()));
        } else if (ref == MessageStructure.MSG_PDU_CONSTANTS_TYPE_REF) {
            values = new ArrayList<Object>(Arrays.asList(PDUConstantType.values()));
        } else if (ref == ECU.DIAGNOSTIC_CLASS_PRIM_REF) {
            values = new ArrayList<Object>(Arrays.asList(InheritableLinDiagnosticClass.LinDiagnosticClass.values()));
        } else if (ref == DefaultValuesEntry.ATTRIBUTE_CAN_REF) {
            values = new ArrayList<Object>(Arrays.asList(CANMsgType.values()));
        } else if (ref == DefaultValuesEntry.ATTRIBUTE_FR_REF) {
            values = new ArrayList<Object>(Arrays.asList(PDU.FrameType.values()));
        } else if (ref == DefaultValuesEntry.ATTRIBUTE_ETH_REF) {
            values = new ArrayList<Object>(Arrays.asList(EthernetPDU.PDUType.values()));
        } else if (ref == DefaultValuesEntry.SEND_TYPE_REF) {
            values = new ArrayList<Object>(Arrays.asList(CANMsgDbcSendType.values()));
        } else if (ref == ModuleInstance.EXPORT_GATEWAY_TYPE_REF) {
            values = new ArrayList<Object>(Arrays.asList(GatewayMatrixType.values()));
        } else if (ref == MessageStructure.SOK_TYPE_PRIM_REF) {
            values = new ArrayList<Object>(Arrays.asList(MessageStructure.SOKMessageType.values()));
        } else if (ref == TPChannelInstance.SOFTWARE_TYPE_REF) {
            values = new ArrayList<Object>(Arrays.asList(TPSoftwareType.values()));
        } else if (ref == EthernetFrameInstance.PRIORITY_REF) {
            // Priorities are boxed Integers 0 to 7 rather than enum constants; getInheritableValue
            // casts them back to Integer for this reference.
            values = new ArrayList<Object>();
            for (int index = 0; index < PRIORITY_VALUES.length; index++) {
                values.add(Integer.valueOf(PRIORITY_VALUES[index]));
            }
        } else if (ref == AbstractTransfer.KL15AUS) {
            values = new ArrayList<Object>(Arrays.asList(AbstractTransfer.KLEMME15AUS.values()));
        }

        if (values != null) {
            // Inserted at the front so the first row always offers inheritance, ahead of the
            // concrete values in their declared order.
            values.add(0, INHERIT_ITEM);
        }

        return values;
    }

    /**
     * Markers get a lighter dark grey so they stand apart from the black concrete values;
     * subclasses override this to grey out values too.
     */
    protected Color getItemForeground(Object value) {
        if (value == INHERIT_ITEM || value == RESET_ITEM) {
            return Color.darkGray.brighter();
        } else {
            return Color.black;
        }
    }

    /**
     * @param pValue
     *            the value to be converted to String
     * @return the localized text for the inherit and reset items, otherwise the value's toString() or null.
     */
    protected String getItemDisplayString(final Object pValue) {
        // Markers are checked by identity before toString, since a bare Object's toString would
        // print a class name and hash code instead of readable text.
        if (pValue == INHERIT_ITEM) {
            return GUIResources.getString("InheritableTreeTableModel.InheritValue");
        } else if (pValue == RESET_ITEM) {
            return GUIResources.getString("InheritableTreeTableModel.ResetValue");
        } else {
            return (pValue == null) ? null : pValue.toString();
        }
    }

    /**
     * Sets the item's font depending of its value.
     */
    protected void setItemFont(JLabel label, Object value) {
        // Concrete values keep whatever font the default renderer set; only markers get an italic
        // version of it.
        if (value == INHERIT_ITEM || value == RESET_ITEM) {
            label.setFont(label.getFont().deriveFont(Font.ITALIC));
        }
    }

    @Override
    protected InheritableValue<?> getInheritableValue() {
        // Reads the current combo-box selection through the superclass's delegate; a null
        // selection yields null instead of any wrapper.
        Object value = delegate.getCellEditorValue();

        if (value == null) {
            return null;
        }

        // Each branch mirrors a getValues branch: INHERIT_ITEM gives the wrapper's no-argument
        // form, and any other item is cast to the type that branch listed, so a list and its cast
        // must change together or the cast throws ClassCastException. Example: choosing priority 3
        // for EthernetFrameInstance.PRIORITY_REF yields new InheritablePositiveInteger(Integer 3).
        if (ref == MessageTriggering.SEND_TYPE_REF) {
            return value.equals(INHERIT_ITEM) ? new InheritableCANMessageSendType() : new InheritableCANMessageSendType(
                    (CANMsgDbcSendType) value);
        } else if (ref == DefaultValuesEntry.ATTRIBUTE_CAN_REF) {
            return value.equals(INHERIT_ITEM) ? new InheritableCANMsgType() : new InheritableCANMsgType((CANMsgType) value);
        } else if (ref == DefaultValuesEntry.ATTRIBUTE_FR_REF) {
            return value.equals(INHERIT_ITEM) ? new InheritableFrameType() : new InheritableFrameType((PDU.FrameType) value);
        } else if (ref == DefaultValuesEntry.ATTRIBUTE_ETH_REF) {
            return value.equals(INHERIT_ITEM) ? new InheritablePDUType() : new InheritablePDUType((EthernetPDU.PDUType) value);
        } else if (ref == DefaultValuesEntry.SEND_TYPE_REF) {
            // This reference and MessageTriggering.SEND_TYPE_REF share CANMsgDbcSendType and the
            // same wrapper type.
            return value.equals(INHERIT_ITEM) ? new InheritableCANMessageSendType() : new InheritableCANMessageSendType(
                    (CANMsgDbcSendType) value);
        } else if (ref == CANMessageTriggering.PROTOCOL_TYPE_REF) {
            return value.equals(INHERIT_ITEM) ? new InheritableFDProtocolType() : new InheritableFDProtocolType(
                    (FDProtocolType) value);
        } else if (ref == CANSignalTriggering.SEND_TYPE_REF) {
            return value.equals(INHERIT_ITEM) ? new InheritableCANSignalSendType() : new InheritableCANSignalSendType(
                    (SignalDBC.CANSigDbcSendType) value);
        } else if (ref == MessageStructure.MSG_PDU_CONSTANTS_TYPE_REF) {
            return value.equals(INHERIT_ITEM) ? new InheritablePDUConstantType() : new InheritablePDUConstantType(
                    (PDUConstantType) value);
        } else if (ref == ModuleInstance.EXPORT_GATEWAY_TYPE_REF) {
            return value.equals(INHERIT_ITEM) ? new InheritableGatewayMatrixType() : new InheritableGatewayMatrixType(
                    (GatewayMatrixType) value);
        } else if (ref == EthernetFrameInstance.IP_ADDRESS_TYPE_REF) {
            return value.equals(INHERIT_ITEM) ? new InheritableEthernetAddressType() : new InheritableEthernetAddressType(
                    (EthernetAddressType) value);
        } else if (ref == ECU.DIAGNOSTIC_CLASS_PRIM_REF) {
            return value.equals(INHERIT_ITEM) ? new InheritableLinDiagnosticClass() : new InheritableLinDiagnosticClass(
                    (InheritableLinDiagnosticClass.LinDiagnosticClass) value);
        } else if (ref == MessageStructure.SOK_TYPE_PRIM_REF) {
            return value.equals(INHERIT_ITEM) ? new InheritableSOKMessageType() : new InheritableSOKMessageType(
                    (MessageStructure.SOKMessageType) value);
        } else if (ref == TPChannelInstance.SOFTWARE_TYPE_REF) {
            return value.equals(INHERIT_ITEM) ? new InheritableTPSoftwareType() : new InheritableTPSoftwareType(
                    (TPSoftwareType) value);
        } else if (ref == EthernetFrameInstance.PRIORITY_REF) {
            return value.equals(INHERIT_ITEM) ? new InheritablePositiveInteger() : new InheritablePositiveInteger(
                    (Integer) value);
        } else if (ref == AbstractTransfer.KL15AUS) {
            return value.equals(INHERIT_ITEM) ? new InheritableKlemme15AusType() : new InheritableKlemme15AusType(
                    (AbstractTransfer.KLEMME15AUS) value);
        }

        // Reached for any reference no branch names, the same set for which getValues returns
        // null.
        return null;
    }

    @Override
    public JComboBox<Object> getComponent() {
        // Narrows the type so callers can add items and set the renderer without their own cast;
        // the cast is unchecked on the element type.
        return (JComboBox<Object>) super.getComponent();
    }
}
