package de.evrirel.eedb.network.ui.common;

/**
 * Interface, welches von Klassen implementiert werden muss, die
 * über die Änderung des {@link StructureFilterPanel.TreeStructureMode baumstruktur-Modus} einer {@link StructureFilterPanel} informiert werden wollen
 * 
 */
public interface ITreeStructureModeListener {

	/**
	 * Teilt mit, dass sich der anzuzeigende baumstruktur-Modus
	 * geändert hat
	 * 
	 * @param mode	der neue baumstruktur-Modus
	 * 
	 * @see StructureFilterPanel.TreeStructureMode
	 * 
	 */	
	void treeStructureModeChanged(StructureFilterPanel.TreeStructureMode mode);
	
}
