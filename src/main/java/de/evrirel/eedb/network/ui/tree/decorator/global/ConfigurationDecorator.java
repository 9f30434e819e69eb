/*
 * Supplies the tree-node presentation of a Configuration. It reports the node as neither contained
 * nor a container, returns an empty child list, shows the Configuration icon from ElementResources
 * and gives the detail view a fixed list of panel classes. The panel array is one static instance
 * that every call returns, so writing into it changes the panels of every configuration node.
 */
package de.evrirel.eedb.network.ui.tree.decorator.global;

import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.checks.ExportChecksDetailsUI;
import de.evrirel.eedb.network.ui.configuration.panels.ConfigurationDefaultValuesUI;
import de.evrirel.eedb.network.ui.configuration.panels.ConfigurationSVAPilotUI;
import de.evrirel.eedb.network.ui.configuration.panels.ConfigurationSVAToDoUI;
import de.evrirel.eedb.network.ui.configuration.panels.ConfigurationUIConfigTable;
import de.evrirel.eedb.network.ui.configuration.panels.ConfigurationUITopology;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

public class ConfigurationDecorator extends PartialElementDecorator {

	public ConfigurationDecorator()
	{
	}

	/**
	 * Immer FALSE
	 */
	@Override
	public boolean isContained() {
		return false;
	}

	/**
	 * Immer FALSE
	 */
	@Override
	public boolean isContainer() {
		return false;
	}

	/**
	 * The detail view receives the panel classes in this order: version identification first, then
	 * topology, configuration table, checks, default values, the two SVA panels, documents and
	 * authorization last.
	 */
	private static Class[] detailPanels = { ElementVersionUIIdent.class, ConfigurationUITopology.class,
			ConfigurationUIConfigTable.class, ConsistencyChecksDetailsUI.class,
			ConfigurationDefaultValuesUI.class, ExportChecksDetailsUI.class,
			ConfigurationSVAPilotUI.class, ConfigurationSVAToDoUI.class,
			DocumentLinkUI.class, AuthorizationUI.class };

	@Override
	public Class[] getDetailPanels() {
		return detailPanels;
	}

	@Override
	public Icon getIcon() {
		return ElementResources.getIcon(Configuration.class);
	}
	
	@Override
	public Collection getContainedObjects()
	{
		// Collections.EMPTY_LIST is the shared immutable empty list, so a caller cannot add
		// children to it.
		return Collections.EMPTY_LIST;
	}

}
