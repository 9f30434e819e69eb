/*
 * Presents the export jobs of a schedule as a two-level tree table. initMap parses the schedule's
 * XML into a JobsDocument and turns each job into an export filter, grouped by job name in map.
 * RootNode creates one ExportCategoryNode per group, and each of those creates one FilterNode leaf
 * per filter, both lazily on the first getChildren call. refreshRootNode reparses, clears the
 * root's children and fires a structure change so that views rebuild the tree. The TreeModel
 * methods and the four columns all read from these nodes.
 */
package de.evrirel.eedb.network.ui.s3.panels;

import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.s3.AbstractSchedule;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.busnetFilter.JobsDocument;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportCategory;
import de.evrirel.eedb.network.exchange.filter.ExportFilterHelper;
import de.evrirel.eedb.network.exchange.filter.MissingDataException;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.apache.xmlbeans.XmlException;
import org.jdesktop.swingx.treetable.AbstractSortableTreeTableNode;
import org.jdesktop.swingx.treetable.SortableTreeTableModel;

public  class ExportScheduleTableModel extends SortableTreeTableModel
{
	/**
	 * Marks leaf rows whose filter is invalid.
	 */
	private static final ImageIcon ERROR_ICON = ResourceUtils.getIcon("exclamation.icon");
	/**
	 * Shown in the export object column in place of the bus of an invalid leaf.
	 */
	private static final String INVALID = "Ungültig !";
	protected final Factory fct;
	protected final AbstractSchedule schedule;

	// jobname => list of exportfilters
	protected HashMap<String, List<AbstractExportFilter>> map = new HashMap<String, List<AbstractExportFilter>>();
	/**
	 * Replaced on each initMap call, so getDocument returns the latest parse.
	 */
	protected JobsDocument doc;

	/**
	 * Leaf node wrapping one filter. The root and category subclasses pass a null filter, which is
	 * why each getter checks for null.
	 */
	class FilterNode extends AbstractSortableTreeTableNode implements Comparable<FilterNode> {
		/**
		 * Kept separately so that getPath and isCategoryNode can walk upward.
		 */
		private final FilterNode father;
		private final AbstractExportFilter filter;
		
		protected FilterNode(final FilterNode node, AbstractExportFilter f)
		{
			super(true, node);
			father = node;
			filter = f;
		}
		
		protected Icon getIcon(ExportCategory c)
		{
			return ExportScheduleHelper.getIcon(c);
		}
		public ExportCategory getCategory()
		{
			return filter != null ? filter.getExportCategory() : null;
		}
		public String getExportType()
		{
			return filter != null ? filter.getJobTypeString() : null;
		}
		public String getTargetPath()
		{
			return filter != null ? filter.filePath : null;
		}
		
		public String getExportConfig()
		{
			return filter != null && filter.getTargetConfig() != null ?
					filter.getTargetConfig().getName():null;
		}
		public String getExportBus()
		{
			return filter != null ? filter.getExportObjectString() : null;
		}
		public FilterNode getFather()
		{
			return father;
		}
		public TreePath getPath()
		{			
			if(getFather() == null)
			{
				return new TreePath(this);
			}
			// Builds the path recursively from the root; for example, root, category and leaf give
			// a path of three nodes.
			return getFather().getPath().pathByAddingChild(this);
		}
		public AbstractExportFilter getElement()
		{
			return filter;
		}
		public List<? extends FilterNode> getChildren() {			
			return Collections.emptyList();
		}
		
		public boolean isEditable(int col)
		{
			return false;
		}

		public boolean isInvalid() {
			return filter!=null && filter.isInvalid();
		}

		public boolean areChildrenComputed() {
			return true;
		}

		@Override
		public int compareTo(FilterNode rhs) {
			// All nodes compare equal, so the stable Collections.sort in getChildren keeps
			// insertion order.
			return 0;
		}
		
		@Override
		public String toString() { return getExportType(); }

		public void resetChildren() {
			
		}

		public Icon getIcon()
		{
			// Category nodes show their category icon; other nodes show ERROR_ICON when invalid
			// and no icon otherwise.
			return isCategoryNode() ? getIcon(getCategory()) : isInvalid() ? ERROR_ICON : null;
		}
		protected boolean isCategoryNode() {
			// True for nodes directly under the root.
			return father instanceof ExportScheduleTableModel.RootNode;
		}

		public Collection<? extends AbstractExportFilter> getExports() {
			if(getElement() == null)
				return Collections.emptyList();
			return Collections.singleton(getElement());
		}

		/** @return the value found at <code>column</code> for this node. */
		public Object getValueAt(int column) {
			return ExportScheduleTableModel.this.getValueAt(this, column);
		}

		public int getColumnCount() {
			return ExportScheduleTableModel.this.getColumnCount();
		}

		public Collection<JobType> getInvalidJobs() {
			return Collections.emptyList();
		}

		public AbstractExportFilter getFilter() {
			return filter;
		}

		/**
		 * Collects the configurations (true) or export objects (false) of all valid children,
		 * where each child value may list several names separated by ", ". Duplicates drop out:
		 * children "A, B" and "B, C" give A, B and C, which are passed to
		 * sortedCommaSeparatedList.
		 */
		public String getElementsString(boolean useTrueForCfgFalseForBus) {
			Set<String> configs = new LinkedHashSet<String>();
			for(FilterNode child : getChildren()) {
				String elements = (useTrueForCfgFalseForBus)?child.getExportConfig(): child.getExportBus();
				if(!child.isInvalid() && !StringUtilities.isEmpty(elements)) {
					String[] singleConfigs = elements.split(", ");
					for (int i = 0; i < singleConfigs.length; i++) {
						configs.add(singleConfigs[i]);
					}
				}
			}
			return CollectionsOps.sortedCommaSeparatedList(configs);
		}
		
		public String getErrorInfoString() {
			return filter!=null? filter.getErrorInfoString():null;
		}
	}
	
	class RootNode extends FilterNode {

		public RootNode() {
			super(null, null);
		}
		
		@Override
		public List<FilterNode> getChildren() {
			// Built only while the list is empty, so the children are created once per refresh.
			// With an empty map the check simply repeats on each call.
			if(children.isEmpty())
			{
				children.clear();
				// One category node per job name, in HashMap key order, which the sort keeps.
				for(String export: map.keySet())
				{
					Collection<AbstractExportFilter> filter = map.get(export);
					children.add(new ExportScheduleTableModel.ExportCategoryNode(this,
							filter));
				}
				Collections.sort(children);
			}
			return children;
		}
		
		@Override
		public boolean areChildrenComputed() {
			// Reports the children as computed when there is no schedule or the inherited children
			// list exists.
			return schedule==null || children != null;
		}

		@Override
		public void resetChildren() {
			children.clear();
		}
	}
	
	class ExportCategoryNode extends FilterNode {
		
		Collection<AbstractExportFilter> filter;

		public ExportCategoryNode(FilterNode f, Collection<AbstractExportFilter> filter) {
			super(f, null);
			this.filter = filter;
		}
		

		@Override
		public Collection<? extends AbstractExportFilter> getExports() {
			// A HashSet, so filters that are equal under equals appear only once.
			Collection<AbstractExportFilter> exports = new HashSet<AbstractExportFilter>();
			for(FilterNode node : getChildren()) {
				if(node.getElement() != null)
					exports.add(node.getElement());
			}
			return exports;
		}
		
		@Override
		public List<FilterNode> getChildren() {
			if(children.isEmpty())
			{
				children.clear();
				for(AbstractExportFilter f: filter)
				{
					children.add(new ExportScheduleTableModel.FilterNode(this, f));
				}
				Collections.sort(children);
			}
			return children;
		}
		
		@Override
		public boolean areChildrenComputed() {
			return children != null;
		}

		@Override
		public void resetChildren() {
			children.clear();
		}

		@Override
		public ExportCategory getCategory() {
			// Shows the category of the first filter only. This is safe because every map list is
			// non-empty.
			return getChildren().iterator().next().getCategory();
		}
		
		@Override
		public String getExportType() {
			return getCategory()!=null? getCategory().getDisplayString(): null;
		}
		
		@Override
		public Icon getIcon() {
			return getCategory()!=null? getIcon(getCategory()): null;
		}
	}
	
	
	
	
	/**
	 * root must be set before refreshRootNode, which casts it to RootNode. Errors in the
	 * schedule's XML surface as XmlException.
	 */
	public ExportScheduleTableModel(Factory fct, AbstractSchedule schedule) throws XmlException {
		super();
		this.fct = fct;
		this.schedule = schedule;
		root = new RootNode();
		setRoot((AbstractSortableTreeTableNode)root);
		refreshRootNode();
	}
	
	protected void initMap() throws XmlException {
		map = new HashMap<String, List<AbstractExportFilter>>();
		
		// getXmlData is parsed with the shared options from ExportFilterHelper.
		doc = JobsDocument.Factory.parse(schedule.getXmlData(), ExportFilterHelper.getXMLOptions());
		for(JobType job : doc.getJobs().getJobArray()) {
			// Jobs without a name are grouped under the literal key "key".
			String key = job.getName() == null? "key":job.getName();
			try {
				// A job whose filter creation throws MissingDataException is skipped and gets no
				// row.
				AbstractExportFilter filter = ExportFilterHelper.create(fct, job, false);
				if(map.get(key) == null)
					map.put(key, new ArrayList<AbstractExportFilter>());
				map.get(key).add(filter);
				// The list is resorted after each add, following AbstractExportFilter's natural
				// order.
				Collections.sort(map.get(key));
			}
			catch (MissingDataException e) {}
		}
	}
	

	public void refreshRootNode() throws XmlException {
		initMap();
		
		RootNode rootNode = (RootNode) root;
		// Clearing the root's children makes the next getChildren call rebuild the categories from
		// the new map.
		rootNode.resetChildren();		
		for(TreeModelListener l: getTreeModelListeners())
		{
			// Listeners get a structure change at the root path, so the whole tree is reloaded.
			l.treeStructureChanged(new TreeModelEvent(rootNode, rootNode.getPath()));
		}
	}

	
	@Override
	public Object getChild(Object pParent, int pIndex)
	{	
		FilterNode node = (FilterNode)pParent;
		return node.getChildren().get(pIndex);
	}

	@Override
	public int getChildCount(Object pParent)
	{
		FilterNode node = (FilterNode) pParent;
		return node.getChildren().size();
	}

	@Override
	public int getIndexOfChild(Object pParent, Object pChild)
	{
		FilterNode node = (FilterNode) pParent;
		return node.getChildren().indexOf(pChild);
	}

	@Override
	public int getColumnCount()
	{
		// Matches the four names in getColumnName and the four cases in getValueAt.
		return 4;
	}
	
	public String getColumnName(int column) {
		switch(column) {
		case 0: return "Export";
		case 1: return "Konfiguration";
		case 2: return "Export-Objekt";
		case 3: return "Zielpfad"; 
		}
		return "";
	}
	
	public Object getValueAt(Object pNode, int pColumn)
	{
		FilterNode node = (FilterNode)pNode;
		switch(pColumn)
		{
		case 0:
			return node.getExportType();
		case 1:
			// Leaves show their own configuration; nodes with children show the merged names of
			// their valid children.
			if(node.getChildren().isEmpty())
				return node.getExportConfig();
			else
				return node.getElementsString(true);
		case 2:
			if(node.getChildren().isEmpty())
				return node.isInvalid()? INVALID:node.getExportBus();
			// Category nodes that are AUTOSAR, or that have no category, leave the export object
			// column blank.
			if(node.getCategory() == null || node.getCategory().isAutosar()) 
				return null;
			return node.getElementsString(false);
		case 3:
			// Invalid rows hide the target path. Category nodes carry no filter, so they never
			// count as invalid here.
			return node.isInvalid()? "": node.getTargetPath();
		default:
			return null;
		}
	}
	
	public boolean isLeaf(Object node)
	{
		// No node counts as a leaf here; leaf rows simply have a child count of 0.
		return false;
	}

	public final JobsDocument getDocument() {
		return doc;
	}

	/** @return <code>true</code> if there is at least one invalid job in the model.*/
	public boolean hasInvalidJobs() {
		// Scans every filter of every job group and stops at the first invalid one.
		for(List<AbstractExportFilter> list : map.values()) {
			for(AbstractExportFilter filter : list)
				if(filter.isInvalid()) return true;
		}
		return false;
	}
}
