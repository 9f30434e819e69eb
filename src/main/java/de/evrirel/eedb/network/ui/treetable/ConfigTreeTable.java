/*
 * Swing tree table over the configuration tree. Each initModel builds a fresh
 * ConfigTreeTableModel, links it back to this table before initialising it, then installs it and
 * the renderers. Selection is read and set as configurations, going through the selected node and
 * the model's node lookup.
 */
package de.evrirel.eedb.network.ui.treetable;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

import java.awt.Component;
import java.util.Collection;

public class ConfigTreeTable extends InheritableTreeTable {

	public ConfigTreeTable(Component parent) {
		super(parent, new ConfigTreeTableModel());
	}

	public void initModel(Factory factory, boolean register) {
		ConfigTreeTableModel model = new ConfigTreeTableModel();
		model.setTable(this);
		model.initModel(factory, register);
		this.setTreeTableModel(model);
		this.initRenderer(factory);
	}

	public void initModel(Factory factory, Collection<Configurable> pElements,
			Configurable pElement, ConfigurableAttributeRef<?, ?>[] refs,
			boolean register) {
		ConfigTreeTableModel model = new ConfigTreeTableModel();
		model.setTable(this);
		model.initModel(factory, pElements, pElement, refs, register);
		// The header is hidden when the only column is a configuration-assignment ref.
		this.setTableHeader(this.showHeader(refs) ? this
				.createDefaultTableHeader() : null);
		this.setTreeTableModel(model);
		this.initRenderer(factory);
	}

	private boolean showHeader(ConfigurableAttributeRef<?, ?>[] refs) {
		// refs must hold at least one element, since refs[0] is read when the length is not above
		// one.
		return refs.length > 1 || !refs[0].isConfigAssignmentRef();
	}

	public Configuration getSelectedConfiguration() {
		// Uses the first selected node; null when nothing is selected or the root, which has no
		// configuration, is selected.
		return this.getSelectedNodes().isEmpty() ? null
				: (this.getSelectedNodes().iterator().next())
						.getConfig();
	}

	public void setSelectedConfiguration(Configuration c) {
		// Searches the whole tree; an unknown configuration leaves the selection unchanged.
		ConfigurableNode node = this.getTreeTableModel().getNode4Config(c);
		if (node != null) {
			this.getTreeSelectionModel().setSelectionPath(node.getPath());
		}
	}

	public void scrollConfigToVisible() {
	}

	@Override
	public ConfigTreeTableModel getTreeTableModel() {
		return (ConfigTreeTableModel) super.getTreeTableModel();
	}

	@Override
	public boolean editCellAt(int row, int column) {
		return super.editCellAt(row, column);
	}
}
