package de.evrirel.eedb.network.ui.treetable;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.inheritable.InheritedValue;

import java.awt.Color;
import java.awt.Component;
import java.math.BigInteger;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableModel;

public class InheritedCellRenderer extends DefaultTableCellRenderer {

	private static final Color COLOR_NOT_EDITABLE = Color.lightGray;
	private static final Color COLOR_EDITABLE = UIManager.getColor("Table.background"); //$NON-NLS-1$

	private static final Color COLOR_NOT_INHERITED = ElementInConfigurationListCellRenderer.COLOR_IN_CONFIGURATION;
	private static final Color COLOR_INHERITED = ElementInConfigurationListCellRenderer.COLOR_NOT_IN_CONFIGURATION;

	/** Erzeugt für die AttributeRef passende Cellrnderer */
	public static InheritedCellRenderer create(ConfigurableAttributeRef<?, ?> ref) {
		// Order matters: Boolean wins over hex, and a hex ref of any other type falls back to the
		// plain renderer, as do the IP and version refs only when not hex.
		if(ref.getType() == Boolean.class)
			return new InheritedBooleanCellRenderer();
		else if(ref.isHex()) {
			if(ref.getType() == Integer.class)
				return new InheritedIntegerHexCellRenderer();
			else if(ref.getType() == BigInteger.class)
				return new InheritedBigIntegerHexCellRenderer();
			else
				return new InheritedCellRenderer();
		}
		else if(ref == EthernetFrameInstance.TARGET_IP_ADDRESS_REF
			||	ref == EthernetFrameInstance.SOURCE_IP_ADDRESS_REF) {
			return new InheritedIPStringCellRenderer();
		}
		else if(ref == Element.VERSION_NUMBER_REF)
			return new InheritedVersionNumberCellRenderer();
		return new InheritedCellRenderer();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int col) {
		Component res = super.getTableCellRendererComponent(table, value, isSelected,
						hasFocus, row, col);
		// Assumes the table is a JXTreeTable; any other JTable fails the cast.
		TreeTableModel model = ((JXTreeTable) table).getTreeTableModel();
		if(model instanceof InheritedValueProvider) {
			InheritedValue<?> iValue = ((InheritedValueProvider)
							model).getInheritedValue(row, col);
			ConfigurableAttributeRef<?, ?> aRef =
							((InheritedValueProvider) model).getAttributeRef(col);
			// Numbers are right aligned, everything else centered; a null value counts as not a
			// number.
			setHorizontalAlignment(iValue.getValue() instanceof Number	 ?
						SwingConstants.RIGHT : SwingConstants.CENTER);
			setIcon(getIcon(aRef, iValue, row, col));
			// The blank is a single space, hiding the value while keeping the icon and colours.
			if (showBlankText(model, aRef)) {
				setText(" "); //$NON-NLS-1$
			} else {
				setText(getText(aRef, iValue, row, col));
			}
			setForeground(getForeground(aRef, iValue, row, col));
			// The background follows editability so locked cells look inactive.
			setBackground(getBackground((InheritedValueProvider) model, row, col));
			setFont(res, aRef, iValue, row, col);
		}
		return res;
	}

	/**
	 * sets the font for the component
	 *
	 * @param res ui component
	 * @param aRef attribute
	 * @param iValue the inherited value
	 * @param row
	 * @param col
	 */
	protected void setFont(Component res, ConfigurableAttributeRef<?, ?> aRef,
			InheritedValue<?> iValue,
			int row, int col) {
	}

	/**
	 * @param aRef
	 * @param iValue
	 * @param row
	 * @param col
	 */
	protected String getText(ConfigurableAttributeRef<?, ?> aRef,
			InheritedValue<?> iValue, int row, int col) {
		Object v = iValue.getValue();
		// Null shows as empty text; collections show as a sorted comma-separated list.
		return (v == null) ? "" : (v instanceof Collection) ? CollectionsOps.sortedCommaSeparatedList( (Collection) v )
				: v.toString();
	}

	/** Returns the Icon of the InheritedValue on the table-cell
	 * position. May null be returned, iff there is no icon to be
	 * set.
	 *
	 * @param aRef
	 *            the attribute reference
	 * @param iValue
	 *            the inheritedValue on the position
	 * @param row
	 *            the row of the table-cell
	 * @param col
	 *            the column of the table-cell
	 * @return the icon
	 */
	protected Icon getIcon(ConfigurableAttributeRef<?, ?> aRef,
			InheritedValue<?> iValue, int row, int col)
	{
		return null;
	}

	protected Color getForeground(ConfigurableAttributeRef<?, ?> aRef,
			InheritedValue<?> iValue, int row, int col)
	{
		return iValue.isInherited() ?
				COLOR_INHERITED : COLOR_NOT_INHERITED;
	}

	protected Color getBackground(InheritedValueProvider model, int row, int col) {
		// Non-editable cells take the look-and-feel's inactive text field colour, not
		// COLOR_NOT_EDITABLE.
		return model.isCellEditable(row, col) ?
				COLOR_EDITABLE : UIManager.getColor("TextField.inactiveBackground"); //$NON-NLS-1$
	}

	/**
	 * Determine if the Blank Text has to be shown instead of the text displayed. This is
	 * the case for the KL15AUS and INITVALUE columns when the root transfer is a receiver.
	 *
	 * @param model
	 *            of the table
	 * @param aRef
	 *            currently to be displayed
	 * @return true when blank text has to be selected
	 */
	private boolean showBlankText(TreeTableModel model, ConfigurableAttributeRef<?, ?> aRef)
	{
		// Only applies when the root configurable is a transfer; all other models show normal
		// text.
		if ((model instanceof ConfigTreeTableModel) && (((ConfigTreeTableModel) model)
				.getRootConfigurable() instanceof AbstractTransfer))
		{
			ConfigTreeTableModel configModel = (ConfigTreeTableModel) model;
			AbstractTransfer t = (AbstractTransfer) configModel.getRootConfigurable();
			if (aRef == AbstractTransfer.KL15AUS || aRef == AbstractTransfer.INITVALUE) {
				if (t.isReceiver()) {
					return true;
				}
			}

		}
		return false;
	}
}
