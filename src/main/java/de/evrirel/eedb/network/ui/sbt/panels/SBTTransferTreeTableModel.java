/*
 * Tree-table model over all configurations that shows, for each one, the port connection of a port
 * requirement whose configuration name reference matches it. Construction gathers configurations
 * without a super configuration, hands the requirement's connections to an SBTTreeTableFilter and
 * builds a root whose children are created lazily on the first getChildren call, skipping
 * configurations for which neither they nor any descendant match. Column values come from
 * SBTConfigNode.getValue; only status column 3 is written back, updating the connection and
 * notifying the registered details panel.
 */
package de.evrirel.eedb.network.ui.sbt.panels;

import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;
import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

public class SBTTransferTreeTableModel extends AbstractTreeTableModel {

	private static ResourceBundle resGUI = GUIResources.getBundle();

	private final Factory fct;
	private final boolean editable;
	private SBTTreeTableFilter filter;
	private AbstractSBTRequirementUIDetails sbtUI;

	/**
	 * Konstruktor
	 *
	 * @param f
	 * @param pReq
	 */
	public SBTTransferTreeTableModel(Factory f, AbstractPortRequirement pReq) {
		Collection<Configuration> rootConfigs = new ArrayList<>();
		for (Configuration c : f.readAllObjects(Configuration.class)) {
			if (c.getSuperConfiguration() == null) {
				rootConfigs.add(c);
			}
		}

		// The filter must exist before createRoot, since building the root's children runs
		// visibility checks and connection lookups; fct and editable are assigned afterwards, so
		// nothing during root building may read them.
		filter = new SBTTreeTableFilter(pReq.getConfigConnections());
		root = createRoot(rootConfigs, false);

		fct = f;
		// Editing needs both a writable factory and the user's permission to modify the
		// requirement's class; the result is fixed for the model's lifetime.
		editable = f.isEditable() && getFactory().getUser().isAllowedToModify(pReq.getClass());
	}

	/**
	 * Inner class so nodes can reach the model's filter, editable flag and listener. The root has
	 * no configuration and no connection; every other node holds its configuration and the
	 * connection matched to it by name, or null.
	 */
	public class SBTConfigNode implements Comparable<SBTConfigNode> {
		/**
		 * Verbindung zwischen Port und Konfiguration
		 */
		protected PortConfigConnection element = null;

		protected Configuration config = null;

		protected SBTConfigNode p = null;
		
		protected List<SBTConfigNode> children = null;
		
		private boolean deleteModeNode = false;

		/**
		 * Konstruktor (child)
		 * @param parent
		 * @param c
		 * @param _deleteModeNode
		 */
		public SBTConfigNode(SBTConfigNode parent, Configuration c, boolean _deleteModeNode) {
			p = parent;
			config = c;
			
			// This lookup ignores case and leaves the filter's unused list as it is.
			element = filter.getPortConfigConnectionForConfig(config, false);
			deleteModeNode = _deleteModeNode;
		}

		/**
		 * Konstruktor (root)
		 */
		public SBTConfigNode(boolean _deleteModeNode) {
			p = null;
			element = null;
			deleteModeNode = _deleteModeNode;
		}

		/**
		 * Initialize Child. Filter with text.
		 */
		private void initChildren(Collection<Configuration> configs) {
			// A sorted copy is used so the caller's collection keeps its order; isVisible also
			// marks matching connections as used, so building children changes what
			// getUnusedScopes returns.
			List<Configuration> sortedConfigs = new ArrayList<>(configs);
			Collections.sort(sortedConfigs);
			children = new ArrayList<>();
			
			for (Configuration c: sortedConfigs) {
				if (! filter.isVisible(c))
					continue;
				SBTConfigNode newChild = new SBTConfigNode(this, c, deleteModeNode);
				children.add(newChild);
			}
		}

		/**
		 * Liefert Farbe für Zelle
		 * @return
		 */
		public Color getForeground() {
			// Configurations with a connection use the normal column colour, the rest the
			// not-in-configuration colour.
			if (isAvailable()) {
				return DefaultTableWithUnchangeableColumnsCellRenderer.foreGroundColumnColor;
			}

			return ElementInConfigurationListCellRenderer.COLOR_NOT_IN_CONFIGURATION;
		}

		/**
		 * The root never takes this path because createRoot fills its children first; other nodes
		 * read their sub configurations on first expansion.
		 */
		protected void initChildren() {
			initChildren(config.getSubConfigurations());
		}

		/**
		 * Only columns 3 and 4 of nodes with a connection can be edited, and only while the model
		 * is editable.
		 */
		public boolean isCellEditable(int column) {
			if(! editable)
				return false;
			
			return element != null
				   && (column == 3 || column == 4);
		}

		public boolean isAvailable() {
			return element != null;
		}

		@Override
		public int compareTo(SBTConfigNode rhs) {
			return this.getConfig().getNameAndNumber().compareTo(rhs.getConfig().getNameAndNumber());
		}

		public Configuration getConfig() {
			return config;
		}

		public List<SBTConfigNode> getChildren() {
			if (children == null) {
				initChildren();
			}
			return children;
		}

		/**
		 * Column 4 returns its fixed label even without a connection; getValueAt returns null for
		 * such nodes before this is reached.
		 */
		public Object getValue(int column) {
			switch (column) {
			case 0:
				return getConfig().getNameAndNumber();
			case 1:
				return (element != null)? getDirectionText(element) : null;
			case 2:
				return (element != null)? getIncludeText(element) : null;
			case 3:
				return (element != null)? Boolean.valueOf(element.getStatusAsBool()): null;
			case 4:
				return resGUI.getString( "SBTStatusAutomatisierungRenderer.svapilot");
			default:
				return null;
			}
		}

		/**
		 * Does nothing for nodes without a connection; otherwise the status is stored first and
		 * the listener is then told the new value.
		 */
		public void setStatusValue(boolean _val) {
        	if (element != null) {
        		element.setStatus(_val);
        		if (sbtUI != null) {
        			sbtUI.portConnectionChanged(element,_val);
        		}

        	}

	    }

		public PortConfigConnection getElement()
		{
			return element;
		}
	}
	
	/**
	 * Only an explicit false include picks the deactivated wording; null or true pick the active
	 * one, and internal signals get " (intern)" appended. Example: a delete connection with
	 * include null gives the RemoveActive text.
	 */
	public static String getIncludeText(PortConfigConnection conn) {
		String internal = conn.isInternalSignal() ? " (intern)" : "";
		if (conn.isDelete()) {
			if (conn.getInclude() != null && conn.getInclude() == false)
				return resGUI.getString("SBTRequirementUITransfers.Values.RemoveDeactive") + internal;
			else
				return resGUI.getString("SBTRequirementUITransfers.Values.RemoveActive") + internal;
		} else {
			if (conn.getInclude() != null && conn.getInclude() == false)
				return resGUI.getString("SBTRequirementUITransfers.Values.AddDeactive") + internal;
			else
				return resGUI.getString("SBTRequirementUITransfers.Values.AddActive") + internal;
		}
	}
	
	/**
	 * A null direction and any value other than IN or OUT share the same text.
	 */
	public static String getDirectionText(PortConfigConnection conn) {
		if (conn.getDirection() == null)
			return resGUI.getString("SBTRequirementUITransfers.Values.Null");

		switch (conn.getDirection()) {
		case IN:
			return resGUI.getString("SBTRequirementUITransfers.Values.In");
		case OUT:
			return resGUI.getString("SBTRequirementUITransfers.Values.Out");
		default:
			return resGUI.getString("SBTRequirementUITransfers.Values.Null");
		}
	}

	/**
	 * Create from List of root Configurations.
	 *
	 * @param rootConfigs
	 * @param _deleteModeNode
	 */
	private SBTConfigNode createRoot(Collection<Configuration> rootConfigs, boolean _deleteModeNode) {
		SBTConfigNode rootNode = new SBTConfigNode( _deleteModeNode);
		rootNode.initChildren(rootConfigs);

		return rootNode;
	}

	public boolean isEditable() {
		return editable;
	}

	@Override
	public int getColumnCount()
	{
		return 5;
	}

	/**
	 * Column 0 returns the Configuration object, which the tree renderer draws; other columns are
	 * null for nodes without a connection.
	 */
	public Object getValueAt(Object pNode, int pColumn) {
		SBTConfigNode node = (SBTConfigNode) pNode;
		switch (pColumn) {
			case 0:
				return node.getConfig();
			default:
				if (node.isAvailable())
				{
					return node.getValue(pColumn);
				}
				else
					return null;
		}
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
			case 0:
				return resGUI.getString("SBTRequirementUITransfers.Columns.Konfiguration");
			case 1:
				return resGUI.getString("SBTRequirementUITransfers.Columns.Richtung");
			case 2:
			   	return resGUI.getString("SBTRequirementUITransfers.Columns.Aktion");
			case 3:
				return resGUI.getString("SBTRequirementUITransfers.Columns.Status");
			case 4:
				return resGUI.getString("SBTRequirementUITransfers.Columns.Automatisierung");
		}
		return "";
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
			case 3:
				// Declaring Boolean here matches the Boolean that getValue returns for column 3
				// and the status editor's expectations.
				return Boolean.class;
			default:
				return String.class;
		}
	}

	public Factory getFactory() {
		return fct;
	}

	@Override
	public Object getChild(Object pParent, int pIndex) {
		SBTConfigNode node = (SBTConfigNode) pParent; 
		// Asking for children triggers their lazy creation through getChildren.
		return node.getChildren().get(pIndex);
	}

	@Override
	public int getChildCount(Object pParent) {
		SBTConfigNode node = (SBTConfigNode) pParent;
		return node.getChildren().size();
	}

	@Override
	public int getIndexOfChild(Object pParent, Object pChild) {
		SBTConfigNode node = (SBTConfigNode) pParent;
		return node.getChildren().indexOf(pChild);
	}

	public List<PortConfigConnection> getUnusedScopes() {
		// Returns the filter's own list, which shrinks as more nodes are built.
		return filter != null ? filter.getUnusedScopes() : null;
	}
	
	@Override
	public void setValueAt(Object value, Object pNode, int pColumn) {
		// Only Boolean values in column 3 are stored; anything else is ignored.
		if (pColumn == 3) {
			if (value instanceof Boolean) {
				SBTConfigNode node = (SBTConfigNode) pNode;
				node.setStatusValue( (Boolean) value);
			}
		}
	}

	@Override
	public boolean isCellEditable(Object pNode, int column) {
		
		SBTConfigNode node = (SBTConfigNode) pNode;
		PortConfigConnection portConfigConn = node.getElement();
		// portConfigConn is dereferenced only after node.isCellEditable returned true, which
		// requires a connection; column 3 is also locked while the requirement's task status is
		// CONFIRMED_BUT_MORE_TODO, and column 4 requires canRunSVAPilot.
		if (column < 3)
			return node.isCellEditable(column);
		else if (column == 3)
			return node.isCellEditable(column) && portConfigConn.getPortRequirement().getTaskStatus() != AbstractRequirement.TaskStatus.CONFIRMED_BUT_MORE_TODO;
		else
			return node.isCellEditable(column) && portConfigConn.canRunSVAPilot();
	}

	/**
	 * Registers the panel notified by setStatusValue; passing null stops notifications.
	 */
	public void setPortConfigChangeListener(
			AbstractSBTRequirementUIDetails portConfigChangeListener) {
		this.sbtUI = portConfigChangeListener; 
		if(sbtUI != null)
			sbtUI.setName("SBTRequirementUIDetails");
	}

}
