/*
 * Base of the tree-table nodes. It keeps the parent link and a lazily built child list, derives
 * displayed text, icon, tooltip and sort order from the subclass's getElement, and builds Swing
 * tree paths by walking up parents. Subclasses supply the children, element, configurable and
 * configuration. isCellEditable holds the checks shared by all nodes, which subclasses run before
 * their own.
 */
package de.evrirel.eedb.network.ui.treetable;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.UnmodifiableReason;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.evrirel.eedb.network.ui.tree.decorator.PartialObjectDecorator;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

public abstract class ConfigurableNode implements Comparable<ConfigurableNode> {

	/**
	 * Null only for the root; getPath stops there.
	 */
	protected ConfigurableNode p = null;
	/**
	 * Null until the first getChildren call builds it.
	 */
	protected List<ConfigurableNode> children = null;

	public List<ConfigurableNode> getChildren() {
		if (this.children == null) {
			this.initChildren();
		}
		return this.children;
	}

	public List<ConfigurableNode> getDeepChildren(
			List<ConfigurableNode> nodes) {
		// Pre-order: this node first, then each subtree, building children along the way.
		nodes.add(this);
		for (ConfigurableNode child : this.getChildren()) {
			child.getDeepChildren(nodes);
		}
		return nodes;
	}

	protected abstract void initChildren();

	public String getText() {
		// An empty string when there is no element, so such nodes sort before named ones.
		return this.getElement() == null ? "" : ElementCache.getNameAndNumber(
				this.getElement(), MainController.getInstance().getFactory());
	}

	protected abstract Version getElement();

	public Icon getIcon() {
		return this.getElement() != null ? ElementResources
				.getIcon(this.getElement().getClass()) : null;
	}

	public ConfigurableNode getParent() {
		return this.p;
	}

	public abstract Configurable getConfigurable();

	public TreePath getPath() {
		if (this.getParent() == null) {
			// The root's path has one entry; a grandchild of the root gets a three-entry path.
			return new TreePath(this);
		}
		return this.getParent().getPath().pathByAddingChild(this);
	}

	public abstract Configuration getConfig();

	@Override
	public int compareTo(ConfigurableNode rhs) {
		// Orders by displayed text, so nodes with equal text compare as equal.
		return this.getText().compareTo(rhs.getText());
	}

	@Override
	public String toString() {
		return this.getText();
	}

	public String getToolTipText(int column) {
		return this.getElement() != null ? PartialObjectDecorator
				.getToolTipText(this.getElement()) : null;
	}

	/**
	 * Kann der Inhalt der Spalte manipuliert werden?
	 */
	public boolean isCellEditable(int column, ConfigurableAttributeRef<?, ?> ref,
			Object... additionalAttributes) {
		// wenn readOnly
		if (!UIController.getUIController().getFactory().isEditable()) {
			// A read-only factory locks every column.
			return false;
		}

		// Auswahl nur, wenn der Benutzer das Element entfernen darf
		if (ref == Element.SELECTED_REF) {
			// The current user is registered with the factory before the removal check.
			UserAsRole user = UIController.getUIController().getFactory()
					.registerObject(UIController.getUIController().getFactory().getUser());
			return getConfig().isAllowedToRemoveElement(user,
					(Version) getConfigurable());
		}
		if(ref == EthernetModule.DO_IP_REF) {
			UserAsRole user = UIController.getUIController().getFactory().getUser();
			// DO_IP is editable only when the module reports no unmodifiable reasons for the user.
			List<UnmodifiableReason> lReasons = ((EthernetModule)getConfigurable()).getUnmodifiableReasons(user, UIController.getUIController().getFactory());
			return lReasons.isEmpty();
		}
		return true;
	}
}
