package de.tellevo.bustopologie;

/**
 * Liefert Tooltips fuer Steuergeraete, Busse und Verbindungen.
 * 
 */
public interface ToolTipProvider {
	/**
	 * Nur wenn die Methode einen nicht <code>null</code> Text liefert,
	 * wird der Tooltip gezeigt
	 * @param ecu
	 * @return Tooltip oder null
	 */
	String getToolTipTextForEcu(Object ecu);
	/**
	 * Nur wenn die Methode einen nicht <code>null</code> Text liefert,
	 * wird der Tooltip gezeigt
	 * @param bus
	 * @return Tooltip oder null
	 */
	String getToolTipTextForBus(Object bus);
	/**
	 * Nur wenn die Methode einen nicht <code>null</code> Text liefert,
	 * wird der Tooltip gezeigt
	  * @param ecu
	 * @param bus
	 * @return Tooltip oder null
	 */
	String getToolTipTextForConnection(Object ecu, Object bus);
}
