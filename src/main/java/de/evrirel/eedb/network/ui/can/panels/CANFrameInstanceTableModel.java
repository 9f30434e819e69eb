/*
 * Table model for CAN frame instances, with three columns: frame name, inherited frame and error
 * text. The constructor registers column names, per-column sort orders and column classes with the
 * superclass. getValueAt fetches the row's CANFrameInstance and marks the first two values as
 * hidden when the current user may not view the frame. The overrides narrow the bus and row types
 * to their CAN classes and add two CAN attributes to the refs copied for message triggerings.
 */
package de.evrirel.eedb.network.ui.can.panels;

import de.evrirel.eedb.network.businessobjects.IConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.can.CANFrame;
import de.evrirel.eedb.network.businessobjects.can.CANFrameInstance;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.global.subpanels.FrameInstanceTableModel;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.util.ObfuscatedObject;

import java.util.List;

public class CANFrameInstanceTableModel extends FrameInstanceTableModel
{
	/**
	 * Indexed by displayed column in CANBusUITriggerings, so its order must match COLUMN_NAMES;
	 * its entries equal those names.
	 */
	public static final String[] TOOLTIPS = { "Frame", "Inherited Frame", "Fehler" };

	/**
	 * Konstante zur Selektion, welche Spalte nach Fehler ausgewertet wird. Sie ist auf den Wert 2 gesetzt.
	 */
	public final static int ERROR_COLUMN = 2;

	private static final String[] COLUMN_NAMES;
	static
	{
		COLUMN_NAMES = new String[3];

		COLUMN_NAMES[0] = "Frame";
		COLUMN_NAMES[1] = "Inherited Frame";
		COLUMN_NAMES[2] = "Fehler";
	}

	private final static int[][] SORTING_COLUMNS;
	static
	{
		// Row i starts with column i and lists the other two columns after it in ascending order,
		// e.g. row 2 is {2, 0, 1}.
		SORTING_COLUMNS = new int[][] { { 0, 1, 2 }, { 1, 0, 2 }, { 2, 0, 1 } };
	}

	private final static Class<?>[] COLUMN_CLASSES;
	static
	{
		COLUMN_CLASSES = new Class[3];
		COLUMN_CLASSES[0] = ObfuscatedObject.class;
		COLUMN_CLASSES[1] = ObfuscatedObject.class;
		COLUMN_CLASSES[2] = String.class;
	}

	/**
	 * Konstruktor
	 */
	public CANFrameInstanceTableModel()
	{
		super(COLUMN_NAMES);
		setSortingColumns(SORTING_COLUMNS);
		setColumnClasses(COLUMN_CLASSES);
	}

	/**
	 * @see de.evrirel.eedb.network.ui.global.subpanels.FrameInstanceTableModel#getBus()
	 */
	@Override
    public CANBus getBus()
	{
		// Throws ClassCastException if the superclass holds a bus that is not a CANBus.
		return (CANBus) super.getBus();
	}

	@Override
    public CANFrameInstance getTriggering(int rowIndex)
	{
		return (CANFrameInstance) super.getTriggering(rowIndex);
	}

    /**
     * @see de.evrirel.eedb.network.ui.global.subpanels.FrameInstanceTableModel#getCopyRefs4MessageTriggering()
     */
    @Override
    protected List<ConfigurableAttributeRef<?, ?>> getCopyRefs4MessageTriggering()
    {
        final List<ConfigurableAttributeRef<?, ?>> copyRefs = super.getCopyRefs4MessageTriggering();
        // Appends to the list the superclass returns, so that list must be mutable; add throws
        // UnsupportedOperationException otherwise.
        copyRefs.add(CANMessageTriggering.IL_SUPPORT_REF);
        copyRefs.add(CANMessageTriggering.PROTOCOL_TYPE_REF);
        return copyRefs;
    }

    /**
	 * @see javax.swing.table.TableModel#getValueAt(int,
	 *      int)
	 */
	@Override
    public Object getValueAt(int row, int col)
	{
		final CANFrameInstance triggering = getTriggering(row);
		final Configuration cfg = fct.registerObject(fct.getConfiguration());
		final CANFrame frame = triggering.getFrame();
		// A row without a frame counts as visible, so nothing is hidden and column 0 gets a null
		// name.
		final boolean visible = frame == null || frame.isAllowedToView(fct.getUser());
		switch(col)
		{
			case 0:
				return ObfuscatedObject.obfuscate(frame == null ? null : frame.getName(), !visible);
			case 1:
				// Column 1 uses the same flag as column 0, so the frame's view rights decide, not
				// those of the inherited frame.
				return ObfuscatedObject.create((IConfigurableVersionPart)triggering.getInheritedFramePrim(cfg)
                    .getValue(), !visible);
			case ERROR_COLUMN:
				return getError(triggering);
			default:
				// Any column outside 0 to 2 yields an empty string rather than throwing.
				return "";
		}
	}
}
