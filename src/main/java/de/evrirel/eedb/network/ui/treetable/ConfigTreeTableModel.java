/*
 * Supplies the data behind ConfigTreeTable. It reads all configurations from the factory, keeps
 * those with no super configuration as the top level of a ConfigNode tree, and writes an edited
 * value to every element in the elements collection for the configuration of the edited row. One
 * of the initModel methods must run first, since they set the factory and the root.
 */
package de.evrirel.eedb.network.ui.treetable;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConfigTreeTableModel extends InheritableTreeTableModel {

	private Factory fct;

	private Collection<Configurable> elements;

	private Configurable rootElement;

	private void initRoot(Configurable pElement, boolean register) {
		Collection<Configuration> rootConfigs = new ArrayList<Configuration>();
		for (Configuration c : this.fct.readAllObjects(Configuration.class)) {
			if (c.getSuperConfiguration() == null) {
				// With register set, each top-level configuration is registered with the factory
				// and the registered object is used instead.
				rootConfigs.add(register ? this.fct.registerObject(c) : c);
			}
		}
		// A null element keeps the previous root element; on a new model it stays null.
		if (pElement != null) {
			this.rootElement = pElement;
		}
		this.root = ConfigNode.createRoot(rootConfigs, this.rootElement);
	}

	public void initModel(Factory f, boolean register) {
		this.fct = f;
		// No attribute refs, so the model has no attribute columns.
		this.setAttributeRefs(new ConfigurableAttributeRef[0]);
		this.initRoot(null, register);
	}

	public void initModel(Factory f, Collection<Configurable> pElements,
			Configurable pElement, ConfigurableAttributeRef<?, ?>[] refs,
			boolean register) {
		this.fct = f;
		this.elements = pElements;
		this.setAttributeRefs(refs);
		this.initRoot(pElement, register);
	}

	public ConfigurableNode getNode4Config(Configuration c) {
		List<ConfigurableNode> children = new ArrayList<ConfigurableNode>();
		((ConfigurableNode) this.getRoot()).getDeepChildren(children);
		for (ConfigurableNode n : children) {
			// The root's null configuration is skipped; matching uses isSame, and the first match
			// in pre-order wins.
			if (n.getConfig() != null && n.getConfig().isSame(c)) {
				return n;
			}
		}
		return null;
	}

	@Override
	public void setInheritableValue(int row, int column, InheritableValue<?> value) {
		ConfigurableAttributeRef stupidRef = this.getAttributeRef(column);
		ConfigurableNode node = this.getNode(row);
		try {
			// The same value is written to each element for this row's configuration; additional
			// arguments are passed only when set.
			for (Configurable element : this.elements) {
				if (this.additionalArguments == null) {
					stupidRef.set(element, value, node.getConfig());
				} else {
					stupidRef.set(element, value, node.getConfig(),
							this.additionalArguments);
				}
				// Configuration-assignment changes are broadcast once per element through the main
				// model.
				if (stupidRef.isConfigAssignmentRef()) {
					MainController
							.getInstance()
							.getMainModel()
							.firePropertyChange("configAssignment", null,
									element, this);
				}
			}
		} catch (LocalizedException e) {
			// A failure shows a dialog and stops the loop, so elements already updated keep the
			// new value.
			EEDBOptionPane.showMessageDialog(e);
		}
	}

	public Configurable getRootConfigurable() {
		return this.rootElement;
	}
}
