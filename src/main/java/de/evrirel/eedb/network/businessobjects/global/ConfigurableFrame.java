package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.IElement;
import de.evrirel.eedb.network.businessobjects.Nameable;

/**
 * Interface zum Markieren von Objekten mit ConfigurableFrames...
 */
public interface ConfigurableFrame extends Nameable, IElement
{

	/**
	 * Primäre Implementierung zum Hinzufügen von ConfigurableFrameItems
	 * 
	 * 
	 * @param cfi
	 */
	void primAddConfigurableFrameItem(ConfigurableFrameItem cfi);

	/**
	 * Primäre Implementierungsmethode zum Entfernen von ConfigurableFrameItems
	 * 
	 * 
	 * 
	 * @param cfi
	 */
	void primRemoveConfigurableFrameItem(ConfigurableFrameItem cfi);
}
