package de.tellevo.bustopologie;

/**
 *  Standard Tooltip Provider Implementation: Uses the names of the ECUs
 *  and busses, which are also used as labels.
 */
public class DefaultToolTipProvider implements ToolTipProvider {

	private final BusTopology busTopology;

	DefaultToolTipProvider(BusTopology busTopology) {
		this.busTopology = busTopology;
	}

	@Override
	public String getToolTipTextForEcu(Object ecu) {
		// The tooltip text is the same name used for the label.
		return busTopology.getName(ecu);
	}

	@Override
	public String getToolTipTextForBus(Object bus) {
		return busTopology.getName(bus);
	}

	@Override
	public String getToolTipTextForConnection(Object ecu, Object bus) {
		// Joins both names with " - ".
		return busTopology.getName(ecu)+" - "+busTopology.getName(bus);
	}

}
