/*
 * Supplies a five-column tree-table model for one ECU and its modules. The root node wraps the
 * ECU. Its children are one node per module instance, picked by module type, and the CAN,
 * transformation and Ethernet module nodes in turn hold one node per module port. Nodes build
 * their children lazily, cache them, and drop them on `resetChildren()`, which `refreshRootNode()`
 * calls before telling listeners the structure changed. Cell values come from the model's shared
 * configuration `cfg`. When filtering is enabled, every child lookup goes through the installed
 * `NodeFilter`.
 */
package de.evrirel.eedb.network.ui.treetable;

import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.IManualFunction;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.most.MOSTProcessingModule;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTextField;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.eclipse.persistence.jpa.jpql.Assert;
import org.jdesktop.swingx.treetable.AbstractSortableTreeTableNode;
import org.jdesktop.swingx.treetable.SortableTreeTableModel;

/**
 * Column indexes 0 to 4 match `getColumnCount()`, `getValueAt`, `getColumnName` and
 * `getColumnClass`; adding a column means changing all four.
 */
public class TopoTreeTableModel extends SortableTreeTableModel {

	public final static int COL_MODULE = 0;
	public final static int COL_BUSSES = 1;
	public final static int COL_VT_EXPORT = 2;
	public final static int COL_BAP_SWITCH = 3;
	public final static int COL_T_MODULE = 4;

	private final Factory fct;

	/**
	 * Configuration that every node reads through `getCfg()` for activity, busses and export
	 * values; it is replaced by `refreshRootNode(ECU, Configuration)`.
	 */
	private Configuration cfg;

	/**
	 * True only when the factory is editable and the registered user may modify the ECU; it is
	 * computed when a root is set.
	 */
	private boolean editable;

	private ECU ecu;

	/**
	 * Filter used by `getFilteredChildren()`; it stays null until `addModuleFilter` installs one,
	 * and a null filter means all children pass.
	 */
	private NodeFilter<?> nodeFilter;
	private boolean filterEnabled;

	/**
	 * Base node that wraps one nameable element. `getValueAt` and `getColumnCount` delegate to the
	 * enclosing model, so all column logic lives in one place.
	 */
	abstract class AbstractTopoNode<T extends Nameable> extends AbstractSortableTreeTableNode implements
	Comparable<AbstractTopoNode<?>> {

		private final AbstractTopoNode<?> father;

		private final T t;

		protected AbstractTopoNode(final AbstractTopoNode<?> f, final T element) {
			super(true, element);
			father = f;
			t = element;
		}

		@Override
		public Object getValueAt(final int column) {
			return TopoTreeTableModel.this.getValueAt(this, column);
		}

		@Override
		public int getColumnCount() {
			return TopoTreeTableModel.this.getColumnCount();
		}

		/**
		 * `Element`s are shown with name and number, resolved against the configuration held by
		 * `UIController`, not this model's `cfg`.
		 */
		public String getText() {
			if (getElement() instanceof Element) {
				return ((Element) getElement()).getNameAndNumber(UIController.getConfiguration());
			} else {
				return getElement().getName();
			}
		}

		public Icon getIcon() {
			return ElementResources.getIcon(getElement().getClass());
		}

		@Override
		public Color getForeground() {
			// Rows whose module instance is active in the model's configuration use the normal
			// column colour. All others, including nodes with no instance such as the ECU root,
			// get the not-in-configuration colour.
			if ((getConfigurable() != null) && getConfigurable().isActive(getCfg())) {
				return DefaultTableWithUnchangeableColumnsCellRenderer.foreGroundColumnColor;
			} else {
				return ElementInConfigurationListCellRenderer.COLOR_NOT_IN_CONFIGURATION;
			}
		}

		public AbstractTopoNode<?> getFather() {
			return father;
		}

		/**
		 * Builds the path recursively from the root, whose father is null. For a port under a
		 * module under the ECU, this gives [ecuNode, moduleNode, portNode].
		 */
		public TreePath getPath() {
			if (getFather() == null) {
				return new TreePath(this);
			} else {
				return getFather().getPath().pathByAddingChild(this);
			}
		}

		public final T getElement() {
			return t;
		}

		@Override
		public List<? extends AbstractTopoNode<?>> getChildren() {
			return Collections.emptyList();
		}

		/**
		 * Keeps a child only if the filter accepts that child's module instance, so port nodes
		 * pass or fail together with their module. This runs on every call and keeps no cached
		 * result.
		 */
		public List<? extends AbstractTopoNode<?>> getFilteredChildren() {
			if (nodeFilter == null) {
				return getChildren();
			} else {
				final List<AbstractTopoNode<?>> filteredChildren = new ArrayList<>();
				for (final AbstractTopoNode<?> mutableTreeTableNode : getChildren()) {
					if (nodeFilter.filterChildren(mutableTreeTableNode.getConfigurable())) {
						filteredChildren.add(mutableTreeTableNode);
					}
				}
				return filteredChildren;
			}
		}

		public Port getPort() {
			return null;
		}

		public abstract ModuleInstance getConfigurable();

		public ECU getECU() {
			return null;
		}

		public boolean isEditable(final int col) {
			return false;
		}

		@Override
		public boolean areChildrenComputed() {
			return false;
		}

		public abstract ConfigurableAttributeRef<?, ?>[] getAttributeRefs();

		public abstract void resetChildren();

		public Collection<Bus> getBusses() {
			return Collections.emptySet();
		}

		public String getBussesString() {
			return CollectionsOps.sortedCommaSeparatedList(getBusses());
		}

		/**
		 * Sorting relies on this; if a wrapped element is not `Comparable`, the cast throws
		 * `ClassCastException` during `Collections.sort`.
		 */
		@Override
		public int compareTo(final AbstractTopoNode<?> rhs) {
			// the wrapped elements are expected to be comparable
			return ((Comparable<Object>) t).compareTo(rhs.getElement());
		}

		@Override
		public String toString() {
			return String.format("node(%s)", getElement().getName());
		}
	}

	/**
	 * Root node; it uses the `children` list inherited from the SwingX node instead of its own
	 * field.
	 */
	class EcuNode extends AbstractTopoNode<ECU> {


		public EcuNode(final ECU ecu) {
			super(null, ecu);
		}

		@Override
		public List<? extends AbstractTopoNode<?>> getChildren() {
			// The empty list doubles as "not yet built". An ECU without module instances therefore
			// rebuilds (to nothing) on every call.
			if (children.isEmpty()) {
				children.clear();

				for (final ModuleInstance modInst : getElement().getModuleInstances()) {
					// Node type is chosen by the module's class: processing, MOST processing or
					// transformation. Any other module must be Ethernet, or the assertion fails.
					if (modInst.getModule() instanceof ProcessingModule) {
						children.add(new FBlockNode(this, modInst));
					} else if (modInst.getModule() instanceof MOSTProcessingModule) {
						children.add(new MModNode(this, modInst));
					} else if (modInst.getModule() instanceof TransformationModule) {
						children.add(new TModNode(this, modInst));
					} else {
						Assert.isTrue(modInst.getModule() instanceof EthernetModule, "EModule expected !");
						children.add(new EModNode(this, modInst));
					}
				}

				// Sorted by the wrapped modules' natural order so that child indexes stay stable
				// between `getChild` and `getIndexOfChild`.
				Collections.sort(children);
			}

			return children;
		}

		@Override
		public boolean areChildrenComputed() {
			return children != null;
		}

		@Override
		public ModuleInstance getConfigurable() {
			return null;
		}

		@Override
		public ConfigurableAttributeRef<?, ?>[] getAttributeRefs() {
			return null;
		}

		@Override
		public void resetChildren() {
			children.clear();
		}

	}

	/**
	 * Node for one module instance; the wrapped element is the instance's module, and the instance
	 * is kept for configuration-dependent data.
	 */
	abstract class ModuleNode<T extends Module> extends AbstractTopoNode<T> {

		protected final ModuleInstance inst;

		public ModuleNode(final AbstractTopoNode<?> f, final ModuleInstance i) {
			// The unchecked cast assumes the caller picked the subclass matching the module type,
			// as `EcuNode.getChildren()` does.
			super(f, (T) i.getModule());
			inst = i;

			setAllowsChildren(false);
		}

		@Override
		public Collection<Bus> getBusses() {
			// Users who may not view the module see no busses for it.
			if (getElement().isAllowedToView(fct.getUser())) {
				return inst.getBusses(getCfg());
			} else {
				return Collections.emptySet();
			}
		}

		/**
		 * Builds the busses cell. Each connection that has ECU ports adds a "bus.port" entry, so
		 * bus A with ports p1 and p2 gives "A.p1, A.p2". After that, every remaining bus of the
		 * instance that had no port entry is listed by its name alone. Connections on busses
		 * outside a non-null configuration, or of a module the user may not view, are skipped.
		 */
		protected String getPortsAndBussesString(final Collection<NewConnection> conn) {
			// Sets collapse duplicates, so a bus-port pair reached through two connections appears
			// once.
			final HashSet<String> res = new HashSet<>();

			// first add connections and ports
			final HashSet<String> addedBusses = new HashSet<>();
			for (final NewConnection c : conn) {
				if (!c.getEcuPorts().isEmpty() && getElement().isAllowedToView(fct.getUser())) {
					for (final Port p : c.getEcuPorts()) {
						// A null configuration lets every connection through; otherwise the bus
						// must be contained in it.
						if ((getCfg() != null) && !getCfg().contains(c.getBus())) {
							continue;
						}
						res.add(c.getBus().getName() + "." + p.getName());
						addedBusses.add(c.getBus().getName());
					}
				}
			}

			// then add busses without ports
			for (final Bus bus : getBusses()) {
				if (!addedBusses.contains(bus.getName())) {
					res.add(bus.getName());
				}
			}

			return CollectionsOps.sortedCommaSeparatedList(res);
		}

		@Override
		public ECU getECU() {
			// Only a module directly under an ECU root reports that ECU; otherwise null.
			return getFather() instanceof EcuNode ? ((EcuNode) getFather()).getElement() : null;
		}

		@Override
		public ModuleInstance getConfigurable() {
			return inst;
		}

		public ModuleInstance getInst() {
			return inst;
		}
	}

	/**
	 * MOST module row; it has no port children, and its single port comes from the module itself.
	 */
	class MModNode extends ModuleNode<MOSTProcessingModule> {

		public MModNode(final AbstractTopoNode<?> f, final ModuleInstance i) {
			super(f, i);
		}

		@Override
		public boolean isEditable(final int col) {
			// Only the busses cell can be edited on this row.
			return col == TopoTreeTableModel.COL_BUSSES;
		}

		@Override
		public List<AbstractTopoNode<?>> getChildren() {
			return Collections.emptyList();
		}

		@Override
		public boolean areChildrenComputed() {
			return true;
		}

		@Override
		public Port getPort() {
			return getElement().getPort();
		}

		@Override
		public String getBussesString() {
			// The connection collection is cast through `Collection<?>` to read the stored value
			// as `NewConnection`s for the module's one port.
			return getPortsAndBussesString((Collection<NewConnection>) (Collection<?>) getInst().getConnections(getCfg(), getPort())
					.getValue());
		}

		@Override
		public ConfigurableAttributeRef<?, ?>[] getAttributeRefs() {
			// Adds the connection reference of the module's port to the selection and export
			// references of the other module rows.
			return new ConfigurableAttributeRef[] { ConfigurableVersionPart.SELECTED_REF,
					ModuleInstance.getAttributeRefForConnections(getPort()), ModuleInstance.EXPORT_MODULES,
					ModuleInstance.EXPORT_GATEWAY_TYPE_REF };
		}

		@Override
		public void resetChildren() {
		}

	}

	class FBlockNode extends ModuleNode<ProcessingModule> {

		/**
		 * Own lazy cache that shadows the inherited list; null means "not computed", which
		 * `areChildrenComputed()` and `resetChildren()` rely on.
		 */
		private ArrayList<PortNode> children = null;

		public FBlockNode(final AbstractTopoNode<?> f, final ModuleInstance i) {
			super(f, i);
		}

		@Override
		public List<PortNode> getChildren() {
			if (children == null) {
				children = new ArrayList<>();

				// If the user may not view the module, the list stays empty but non-null, so the
				// check is not repeated until a reset.
				if (getElement().isAllowedToView(fct.getUser())) {
					for (final Port port : getElement().getPorts()) {
						children.add(new PortNode(this, port));
					}
					Collections.sort(children);
				}
			}
			return children;
		}

		@Override
		public boolean areChildrenComputed() {
			return children != null;
		}

		@Override
		public ConfigurableAttributeRef<?, ?>[] getAttributeRefs() {
			return new ConfigurableAttributeRef[] { ConfigurableVersionPart.SELECTED_REF, ModuleInstance.EXPORT_MODULES,
					ModuleInstance.EXPORT_GATEWAY_TYPE_REF };
		}

		@Override
		public String getBussesString() {
			// Connections of all ports are merged in a set, so a connection that several ports
			// return is passed once, as far as `NewConnection.equals` treats them as equal.
			final Collection<NewConnection> conn = new HashSet<>();
			for (final Port p : getElement().getPorts()) {
				conn.addAll((Collection<NewConnection>) (Collection<?>) getInst().getConnections(getCfg(), p).getValue());
			}

			return getPortsAndBussesString(conn);
		}

		@Override
		public Color getForeground() {
			// Modules marked as deleted override the base colour. Inactive ones get a fixed
			// inactive-deleted colour; active ones get a colour derived from the configuration and
			// the element as an `IManualFunction`.
			if (getElement().isMarkedAsDeleted()) {
				if (!isActive(this)) {
					return ElementInConfigurationListCellRenderer.COLOR_MARKED_AS_DELETED_INACTIVE;
				}
				return ElementInConfigurationListCellRenderer.getMarkedAsDeletedColor(getCfg(),
						(IManualFunction) getElement());
			}
			return super.getForeground();
		}

		@Override
		public void resetChildren() {
			children = null;
		}

	}

	/**
	 * Transformation module row; children are built like those of a processing-module row.
	 */
	class TModNode extends ModuleNode<TransformationModule> {

		private ArrayList<PortNode> children = null;

		public TModNode(final AbstractTopoNode<?> f, final ModuleInstance i) {
			super(f, i);
		}

		@Override
		public List<PortNode> getChildren() {
			if (children == null) {
				children = new ArrayList<>();

				if (getElement().isAllowedToView(fct.getUser())) {
					for (final Port port : getElement().getPorts()) {
						children.add(new PortNode(this, port));
					}
					Collections.sort(children);
				}
			}
			return children;
		}

		@Override
		public boolean areChildrenComputed() {
			return children != null;
		}

		@Override
		public ConfigurableAttributeRef<?, ?>[] getAttributeRefs() {
			// Same references as a processing-module row, plus the T-module export reference
			// behind the last column.
			return new ConfigurableAttributeRef[] { ConfigurableVersionPart.SELECTED_REF, ModuleInstance.EXPORT_MODULES,
					ModuleInstance.EXPORT_GATEWAY_TYPE_REF, ModuleInstance.EXPORT_T_MODULE };
		}

		@Override
		public String getBussesString() {
			final Collection<NewConnection> conn = new HashSet<>();
			for (final Port p : getElement().getPorts()) {
				conn.addAll((Collection<NewConnection>) (Collection<?>) getInst().getConnections(getCfg(), p).getValue());
			}

			return getPortsAndBussesString(conn);
		}

		@Override
		public void resetChildren() {
			children = null;
		}

	}

	/**
	 * Ethernet module row; children are built like those of a processing-module row, and its
	 * busses cell uses the inherited `ModuleNode` logic.
	 */
	class EModNode extends ModuleNode<EthernetModule> {

		private ArrayList<PortNode> children = null;

		public EModNode(final AbstractTopoNode<?> f, final ModuleInstance i) {
			super(f, i);
		}

		@Override
		public List<PortNode> getChildren() {
			if (children == null) {
				children = new ArrayList<>();

				if (getElement().isAllowedToView(fct.getUser())) {
					for (final Port port : getElement().getPorts()) {
						children.add(new PortNode(this, port));
					}
					Collections.sort(children);
				}
			}
			return children;
		}

		@Override
		public boolean areChildrenComputed() {
			return children != null;
		}

		@Override
		public ConfigurableAttributeRef<?, ?>[] getAttributeRefs() {
			return new ConfigurableAttributeRef[] { ConfigurableVersionPart.SELECTED_REF, ModuleInstance.EXPORT_MODULES,
					ModuleInstance.EXPORT_GATEWAY_TYPE_REF };
		}

		@Override
		public void resetChildren() {
			children = null;
		}

	}

	/**
	 * Port row under a module. The constructors accept only the three module node types with port
	 * children, which keeps the `ModuleNode` casts below valid.
	 */
	class PortNode extends AbstractTopoNode<Port> {


		public PortNode(final TModNode f, final Port port) {
			super(f, port);
		}

		public PortNode(final EModNode f, final Port port) {
			super(f, port);
		}

		public PortNode(final FBlockNode f, final Port port) {
			super(f, port);
		}

		@Override
		public Collection<Bus> getBusses() {
			// Busses of this one port, taken from the parent module instance under the current
			// configuration.
			return ((ModuleNode) getFather()).getInst().getBusses(getCfg(), getPort());
		}

		@Override
		public String getBussesString() {
			final HashSet<String> res = new HashSet<>();

			// connections with ECU ports by name, otherwise their bus if it is in the configuration
			for (final NewConnection c : (Collection<NewConnection>) (Collection<?>) ((ModuleNode) getFather()).getInst()
					.getConnections(getCfg(), getPort()).getValue()) {
				// A connection with ECU ports is listed by its own name; otherwise its bus name is
				// used, if that bus is in the configuration. For example, connection C1 with ECU
				// ports and a connection on configured bus B give "B, C1" once sorted.
				if (!c.getEcuPorts().isEmpty()) {
					res.add(c.getName());
				} else if ((c.getBus() != null) && getCfg().contains(c.getBus())) {
					res.add(c.getBus().getName());
				}
			}

			return CollectionsOps.sortedCommaSeparatedList(res);
		}

		@Override
		public boolean isEditable(final int col) {
			return col == TopoTreeTableModel.COL_BUSSES;
		}

		@Override
		public List<AbstractTopoNode<?>> getChildren() {
			return Collections.emptyList();
		}

		@Override
		public boolean areChildrenComputed() {
			return true;
		}

		@Override
		public Port getPort() {
			return getElement();
		}

		@Override
		public ECU getECU() {
			return ((ModuleNode) getFather()).getECU();
		}

		@Override
		public ModuleInstance getConfigurable() {
			// Ports share their module's instance, so a port row is active, coloured and exported
			// exactly as its module row is.
			return ((ModuleNode) getFather()).getConfigurable();
		}

		@Override
		public ConfigurableAttributeRef<?, ?>[] getAttributeRefs() {
			// Ports of processing modules also expose the two copy-triggering references; ports of
			// other modules expose only selection and connections.
			if (getFather() instanceof FBlockNode) {
				return new ConfigurableAttributeRef[] { ConfigurableVersionPart.SELECTED_REF,
						ModuleInstance.getAttributeRefForConnections(getPort()), ModuleInstance.COPY_TRIGGERING_SEL,
						ModuleInstance.COPY_TRIGGERING_SRCBUS };
			} else {
				return new ConfigurableAttributeRef[] { ConfigurableVersionPart.SELECTED_REF,
						ModuleInstance.getAttributeRefForConnections(getPort()) };
			}
		}

		@Override
		public void resetChildren() {
		}

	}

	/**
	 * Decides which module instances stay visible; `filterModel` is the live input read at each
	 * filter call.
	 */
	protected abstract class NodeFilter<E> {

		private Class<? extends AbstractTopoNode<?>> nodeClassToFilter;
		protected E filterModel;


		protected NodeFilter(final Class<? extends AbstractTopoNode<?>> nodeClassToFilter, final E filterModel) {
			super();
			this.nodeClassToFilter = nodeClassToFilter;
			this.filterModel = filterModel;
		}

		protected E getFilterInput() {
			return filterModel;
		}

		protected void setFilterInput(final E filterInput) {
			this.filterModel = filterInput;
		}

		protected boolean isFiltering(final AbstractTopoNode<?> node) {
			if (node.getClass().equals(nodeClassToFilter)) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Returns true to keep a child whose module instance is given.
		 */
		protected abstract boolean filterChildren(ModuleInstance moduleInstance);

	}

	public TopoTreeTableModel(final Factory f) {
		fct = f;
		// The factory's configuration is registered before use; this constructor sets no root, so
		// callers must set one through `refreshRootNode(ECU, Configuration)` before the tree is
		// shown.
		cfg = fct.registerObject(fct.getConfiguration());
	}

	private Configuration getCfg() {
		return cfg;
	}

	public TopoTreeTableModel(final Factory f, final ECU pEcu) {
		this(f);
		ecu = pEcu;
		root = new EcuNode(pEcu);
		// Registers the configuration again after the delegated constructor has done so; the
		// resulting `cfg` is the one all nodes read.
		cfg = fct.registerObject(fct.getConfiguration());

		editable = fct.isEditable() && ecu.isAllowedToModify(fct.registerObject(fct.getUser()));
	}

	public ECU getECU() {
		return ecu;
	}

	/**
	 * Replaces configuration, ECU and root, recomputes `editable`, then notifies listeners through
	 * the no-argument overload.
	 */
	public void refreshRootNode(final ECU pEcu, final Configuration cfg) {
		this.cfg = cfg;
		ecu = pEcu;

		root = new EcuNode(pEcu);

		editable = fct.isEditable() && ecu.isAllowedToModify(fct.registerObject(fct.getUser()));

		refreshRootNode();
	}

	public void refreshRootNode() {
		final AbstractTopoNode<?> rootNode = (AbstractTopoNode<?>) root;
		// Cached children are dropped first, so the listeners' next queries rebuild the tree from
		// current data.
		rootNode.resetChildren();
		for (final TreeModelListener l : getTreeModelListeners()) {
			// One structure-changed event per listener, rooted at the root path, makes views
			// reload the whole tree.
			l.treeStructureChanged(new TreeModelEvent(rootNode, rootNode.getPath()));
		}
	}

	public boolean isEditable() {
		return editable;
	}

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public Object getValueAt(final Object pNode, final int pColumn) {
		final AbstractTopoNode<?> node = (AbstractTopoNode<?>) pNode;
		switch (pColumn) {

		case COL_MODULE:
			return node.getElement();

		case COL_BUSSES:
			// Inactive rows, including the ECU root whose instance is null, show an empty busses
			// cell.
			return isActive(node) ? node.getBussesString() : "";
		case COL_VT_EXPORT:
			// The three export columns read the node's module instance under `cfg`; port rows
			// therefore show their module's values.
			return node.getConfigurable().getExportModules(cfg).getValue();
		case COL_BAP_SWITCH:
			return node.getConfigurable().getExportGatewayType(cfg).getValue();
		case COL_T_MODULE:
			return node.getConfigurable().getExportTModule(cfg).getValue();

		}

		return null;
	}


	@Override
	public Object getChild(final Object pParent, final int pIndex) {
		final AbstractTopoNode<?> node = (AbstractTopoNode<?>) pParent;
		// The filtered and unfiltered lists must be the same kind in `getChild`, `getChildCount`
		// and `getIndexOfChild`, or indexes will not match between them.
		return isFilterEnabled() ? (AbstractTopoNode<?>) (node.getFilteredChildren().get(pIndex)) :
			(AbstractTopoNode<?>) (node.getChildren().get(pIndex));
	}

	@Override
	public int getChildCount(final Object pParent) {
		final AbstractTopoNode<?> node = (AbstractTopoNode<?>) pParent;
		return isFilterEnabled() ? node.getFilteredChildren().size() : node.getChildren().size();
	}

	@Override
	public int getIndexOfChild(final Object pParent, final Object pChild) {
		final AbstractTopoNode<?> node = (AbstractTopoNode<?>) pParent;
		// `indexOf` returns -1 when the child is hidden by the filter or no longer cached.
		return isFilterEnabled() ? node.getFilteredChildren().indexOf(pChild) : node.getChildren().indexOf(pChild);
	}


	@Override
	public String getColumnName(final int column) {
		switch (column) {
		case COL_MODULE:
			return "Element";
		case COL_BUSSES:
			return "Busse";
		case COL_VT_EXPORT:
			return ModuleInstance.EXPORT_MODULES.getDisplayName();
		case COL_BAP_SWITCH:
			return ModuleInstance.EXPORT_GATEWAY_TYPE_REF.getDisplayName();
		case COL_T_MODULE:
			return ModuleInstance.EXPORT_T_MODULE.getDisplayName();
		default:
			return "";
		}
	}


	public Factory getFactory() {
		return fct;
	}

	public boolean isActive(final AbstractTopoNode<?> node) {
		// False for nodes without a module instance; otherwise the instance decides against the
		// model's configuration.
		return (node.getConfigurable() != null) && node.getConfigurable().isActive(getCfg());
	}

	public void setFilterEnable(final boolean filterEnabled) {
		this.filterEnabled = filterEnabled;
	}

	public boolean isFilterEnabled() {
		return filterEnabled;
	}

	/**
	 * Installs a filter that matches each module instance's name against the text field's current
	 * text and turns filtering on. Callers still have to refresh the view after typing, because no
	 * listener is attached here.
	 */
	public void addModuleFilter(final JTextField filterModel) {

		nodeFilter = new NodeFilter<JTextField>(EcuNode.class, filterModel) {

			@Override
			public boolean filterChildren(final ModuleInstance m) {
				return ElementCache.matchesFilter(m.getName(), getFilterInput().getText());
			}
		};
		setFilterEnable(true);
	}

	@Override
	public Class<?> getColumnClass(final int column) {
		// These two columns report `Boolean`, so the table picks its Boolean renderer and editor
		// for them; all other columns keep the superclass default.
		if ((column == TopoTreeTableModel.COL_VT_EXPORT) || (column == TopoTreeTableModel.COL_T_MODULE)) {
			return Boolean.class;
		} else {
			return super.getColumnClass(column);
		}
	}
}
