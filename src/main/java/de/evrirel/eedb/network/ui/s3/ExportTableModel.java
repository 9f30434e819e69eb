/*
 * Builds a SwingX sortable tree-table model of the export requests and jobs visible to the current
 * user. A dummy RootNode fills its children lazily on first access: a request with exactly one
 * active job becomes a JobNode directly under the root, and a request with several becomes a
 * RequestNode whose JobNodes are built when it is first asked for children. Every cell value goes
 * through the model's getValueAt, which reads the node getters and merges children's values for
 * parent rows. refreshRootNode clears the root's children, can move the database timestamp used
 * for running durations, and fires treeStructureChanged so the next getChildren call reads the
 * requests again.
 */
package de.evrirel.eedb.network.ui.s3;

import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.businessobjects.s3.AbstractServerExport;
import de.evrirel.eedb.network.businessobjects.s3.ExportJob;
import de.evrirel.eedb.network.businessobjects.s3.ExportRequest;
import de.evrirel.eedb.network.businessobjects.s3.ExportStatus;
import de.evrirel.eedb.network.exchange.s3.ExportHelper;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.CompareTo;
import de.tellevo.util.DateUtils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.AbstractSortableTreeTableNode;
import org.jdesktop.swingx.treetable.SortableTreeTableModel;

/**
 * Tree-Model für Exports im {@link ExportsTreePanel}.
 */
public class ExportTableModel extends SortableTreeTableModel {
	
	/** Column INDEX der Datum-Spalte **/
	public static final int COL_DATE = 5;
	
	/**
	 * Format für heutigen Uhrzeit
	 */
	private static final SimpleDateFormat TF = new SimpleDateFormat("HH:mm");
	
	/**
	 * Format für nicht-heutige Zeitstempel, z.B. 13.05.2012 14:00
	 */
	private static final SimpleDateFormat DF = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	
	/** Status-Icons für Exporte **/
	private static final ImageIcon ICON_NEW 					= SwingResourceManager.getIcon(ExportTableModel.class, "/Icons/exportStatusNew.png");
	private static final ImageIcon ICON_SCHEDULED 				= SwingResourceManager.getIcon(ExportTableModel.class, "/Icons/exportStatusScheduled.png");
	private static final ImageIcon ICON_WAITING 				= SwingResourceManager.getIcon(ExportTableModel.class, "/Icons/exportStatusWaiting.png");
	private static final ImageIcon ICON_RUNNING 				= SwingResourceManager.getIcon(ExportTableModel.class, "/Icons/exportStatusRunning.png");
	private static final ImageIcon ICON_FINISHED 				= SwingResourceManager.getIcon(ExportTableModel.class, "/Icons/exportStatusFinished.png");
	private static final ImageIcon ICON_FINISHED_INFO	 		= SwingResourceManager.getIcon(ExportTableModel.class, "/Icons/exportStatusFinishedInfo.png");
	private static final ImageIcon ICON_FINISHED_ERROR 			= SwingResourceManager.getIcon(ExportTableModel.class, "/Icons/exportStatusFinishedError.png");
	private static final ImageIcon ICON_ERROR 					= SwingResourceManager.getIcon(ExportTableModel.class, "/Icons/exportStatusError.png");
	private static final ImageIcon ICON_CANCELED 				= SwingResourceManager.getIcon(ExportTableModel.class, "/Icons/exportStatusCanceled.png");
	/**
	 * Each icon is loaded once when the class is initialised and picked per status in
	 * getStatusIcon; NEW and SCHEDULED_SBT share ICON_NEW.
	 */
	private static final ImageIcon ICON_SAVED			 		= SwingResourceManager.getIcon(ExportTableModel.class, "/Icons/exportStatusSaved.png");

		
	/**
	 * Abstraktionsklasse für Zeilen im {@link ExportTableModel}, die das meiste teilen.
	 */
	public abstract class AbstractExportNode extends AbstractSortableTreeTableNode implements Comparable<AbstractExportNode> {
		
		/** Vater-Objekt, das auch ExportNode ist **/
		private final AbstractExportNode father;
		
		/** Export-Objekt der Hierarchie-Stufe **/
		private final AbstractServerExport element;
		
		/**
		 * Konstruktor.
		 * @param f = Vater bei Unterknoten-Anfrage
		 * @param e = Export-Objekt
		 */		
		protected AbstractExportNode(AbstractExportNode f, AbstractServerExport e) {
			// The RootNode passes null for both father and element, so the getters below must cope
			// with a missing element.
			super(true, e);
			father = f;
			element = e;
		}

		/**
		 * These getters return null when the node has no element, which among the node types here
		 * happens only for the RootNode.
		 */
		public String getExportType() {
			return getElement() != null ? getElement().getExportType() : null;
		}
		
		public String getExportConfig() {
			return getElement() != null ? getElement().getExportConfig() : null;
		}
		
		public String getExportBus() {
			return getElement() != null ? getElement().getExportBus() : null;
		}
		
		public ExportStatus getStatus() {
			return getElement() != null ? getElement().getStatus() : null;
		}
		
		public Timestamp getRequestDate() {
			return getElement() != null ? getElement().getRequestDate() : null;
		}
		
		public String getSchedule() {
			// A missing element or a missing schedule both yield null, so the schedule column
			// stays empty instead of failing.
			return getElement() != null && getElement().getSchedule() != null ? getElement().getSchedule().getName() : null;
		}
		
		public String getUser() {
			return getElement() != null && getElement().getUser() != null ? getElement().getUser().getCompleteName() : null;
		}		
		
		/**
		 * @return	String für Status-Spalte.
		 */
		public String getStatusString() {
			// The label comes from a resource key built from the status name; the node's own
			// status wins, and a node without one falls back to its children.
			String reskey;	
			ExportStatus status = getStatus();
			
			if(status == null) {
				// minStatus starts beyond the highest possible ordinal as a marker for no child
				// status found; with children at ordinals 3 and 5 it ends at 3 and that status's
				// label is used.
				int minStatus = ExportStatus.values().length + 1;
				for(AbstractExportNode child : getChildren()) {
					if(child.getStatus() != null && child.getStatus().ordinal() < minStatus) {
						minStatus = child.getStatus().ordinal();
					}		
				}
				
				// If the marker survives, no child had a status, including the case of no children
				// at all, and the Diverse label is shown.
				if(minStatus == ExportStatus.values().length + 1) {
					reskey = "ExportTableModel.Status.Diverse";
				}
				else {
					reskey = "ExportTableModel.Status." + ExportStatus.values()[minStatus];
				}				
			}
			else {
				reskey = "ExportTableModel.Status." + status;
			}
			
			String s = GUIResources.getString(reskey);
			
			// Without an own status the plain label is returned, because every branch below reads
			// the element, which is null for the root.
			if(status == null) {
				return s;
			}
			
			switch (status) {
				case WAITING: 
					// A waiting job shows its queue position, e.g. a queue number of 3 appends "
					// (Pos 3)".
					return getElement().getQueueNumber() != null ? s + " (Pos " + getElement().getQueueNumber() + ")" : s;
				case RUNNING:
					// The running time is measured up to dbTime, the database time taken at
					// construction or at the last refresh with updateDBTime, not up to the current
					// clock.
					return s + getTimeDiff(getElement().getStartDate(), dbTime);
				case ERROR:
					// The run count is appended only above one, e.g. a third run adds " 3x"; a
					// single run adds nothing.
					String count = getElement().getRunCount() > 1 ? " " + getElement().getRunCount() + "x" : ""; 
					return s + count + getTimeDiff(getElement().getStartDate(), getElement().getFinishedDate());
				case FINISHED_OK:
				case FINISHED_INFO:
				case FINISHED_ERROR:
				case SAVED:
					return s + getTimeDiff(getElement().getStartDate(), getElement().getFinishedDate());
				case SCHEDULED:
					return s + " (" + getDateString(getElement().getScheduleDate()) + ")";
				default:
					return s;
			}
		}
		
		/**
		 * Returns an empty string if either time is missing; otherwise the seconds from
		 * DateUtils.diffInSeconds are split into hours, minutes and seconds.
		 */
		private String getTimeDiff(Timestamp time1, Timestamp time2) {
			if(time1 == null || time2 == null) {
				return "";
			}
			
			long elapsedTime = DateUtils.diffInSeconds(time1, time2);
			long hours = elapsedTime / 3600;
			long minutes = (elapsedTime % 3600) / 60;
			long seconds = elapsedTime % 60;

			// With at least one hour only hours and minutes show, e.g. 3725 seconds gives "
			// (01:02h)"; below an hour minutes and seconds show, e.g. 125 seconds gives "
			// (02:05min)".
			if (hours > 0) {
			    return String.format(" (%02d:%02dh)", hours, minutes);
			} else {
			    return String.format(" (%02d:%02dmin)", minutes, seconds);
			}			
		}

		/**
		 * @return Liste der Kinder
		 */
		public List<? extends AbstractExportNode> getChildren() {
			// The base version returns an immutable empty list; JobNode keeps it, so a job row has
			// no children, while RootNode and RequestNode build their own lists.
			return Collections.emptyList();
		}
		
		/**
		 * @return	Spalte editierbar
		 */
		public boolean isEditable(int col) {
			return false;
		}

		/**
		 * @return	Sind die Kinder bereits berechnet?
		 */
		public boolean areChildrenComputed() {
			return false;
		}

		/**
		 * @return	Queue-Position, falls Status=waiting
		 */
		public String getPosition() {
			// Gives the queue number as text only for a waiting export that has one; all other
			// cases give null.
			if(getStatus() != null && getStatus() == ExportStatus.WAITING && getElement().getQueueNumber() != null) {
				return "" + getElement().getQueueNumber();
			}
			return null;
		}
		
		/**
		 * @return Das Vater-Objekt
		 */
		public AbstractExportNode getFather() {
			return father;
		}
		
		/**
		 * @return TreePath dieses Knoten. Selbst ist der Knoten das letzte Element.
		 */
		public TreePath getPath() {
			// Walks up the father chain recursively, so a job under a request yields the path
			// root, request, job, and the root alone yields a one-element path.
			if (getFather() == null) {
				return new TreePath(this);
			}
			return getFather().getPath().pathByAddingChild(this);
		}
		
		/**
		 * @return Das unterliegende Export-Objekt.
		 */
		public AbstractServerExport getElement() {
			return element;
		}
		
		/**
		 * Methoden zum Vergleichen
		 */
		@Override
		public int compareTo(AbstractExportNode rhs) {
			// Every node compares equal, so the stable Collections.sort in RootNode keeps the
			// order in which getExportRequests returned the requests.
			return 0;
		} 
		
		/**
		 * Anzeigename ist der Status
		 */
		public String toString() {
			// The tree column therefore shows the same text as the status column.
			return getStatusString();
		}

		/**
		 * Setzt die Kinder zurück.
		 */
		public abstract void resetChildren();
		
		/**
		 * @return Status-Icon
		 */
		public final ImageIcon getStatusIcon() {
			// A node without status, such as the root, gets no icon.
			if(getStatus() == null) {
				return null;
			}
			
			switch (getStatus()) {
				case WAITING: return ICON_WAITING;
				case RUNNING: return ICON_RUNNING;
				case ERROR: return ICON_ERROR;
				case FINISHED_OK: return ICON_FINISHED;
				case FINISHED_INFO: return ICON_FINISHED_INFO;
				case FINISHED_ERROR: return ICON_FINISHED_ERROR;
				case SAVED: return ICON_SAVED;
				case SCHEDULED: return ICON_SCHEDULED;
				case NEW: 
				case SCHEDULED_SBT: return ICON_NEW;
				case CANCELED: return ICON_CANCELED;
				default: return null;
			}
		}

		/**
		 * @return	Einzelexport oder null, falls kein Einzelexport
		 */
		public abstract ExportJob getJob();
		
		/**
		 * Delegates to the model so that the node and the model report identical cell values.
		 */
		public Object getValueAt(int column) {
			return ExportTableModel.this.getValueAt(this, column);
		}
		
		public int getColumnCount() {
			return ExportTableModel.this.getColumnCount();
		}
	}
	
	/**
	 * Wurzelknoten (Dummy) des Baums.
	 */
	class RootNode extends AbstractExportNode {

		/**
		 * Konstruktor.
		 */
		public RootNode() {
			super(null, null);
		}

		@Override
		public List<AbstractExportNode> getChildren() {
			/* wenns leer ist: Alles holen*/
			if(children.isEmpty()) {				
				// Each request is reloaded through the factory before its active jobs are read,
				// and showSVAPilot is passed on to that query.
				for(ExportRequest request : getExportRequests()) {
					fct.refreshObject(request);
					Collection<ExportJob> jobs = request.getActiveExportJobs(showSVAPilot);
					
					// Requests with no active job get no row at all.
					if(jobs.isEmpty()) {
						continue;
					}
					else if(jobs.size() == 1) {
						/* Einzelexport */
						children.add(new JobNode(this, jobs.iterator().next()));
					}
					else {
						/* Sammelauftrag */
						children.add(new RequestNode(this, request));
					}	
				}
				// Because compareTo always returns 0, this sort leaves the list as built.
				Collections.sort(children);
			}
		
			return children;
		}

		@Override
		public boolean areChildrenComputed() {
			// Checks only that the inherited list exists, not that it holds entries.
			return children != null;
		}

		@Override
		public void resetChildren() {
			// After clearing, the next getChildren call builds the rows again from the database.
			children.clear();
		}

		@Override
		public ExportJob getJob() {
			return null;
		}
	}
	
	/**
	 * Knoten für die Hierarchien-Stufe eines Exports
	 *
	 */
	class RequestNode extends AbstractExportNode {
		
		public RequestNode(RootNode f, ExportRequest request) {
			super(f, request);
		}
		
		@Override
		public String getStatusString() {
			// The request counts as finished unless some active job has a status at or before
			// ERROR in declaration order or is CANCELED; a request with no active jobs also counts
			// as finished.
			boolean allFinished = true;
			for(ExportJob job : getElement().getActiveExportJobs()) {
				if(job.getStatus().compareTo(ExportStatus.ERROR) <= 0 || job.getStatus() == ExportStatus.CANCELED) {
					allFinished = false;
					break;
				}
			}
			
			if(allFinished) {
				String reskey = "ExportTableModel.Status." + ExportStatus.FINISHED_OK.name();
				return GUIResources.getString(reskey);
			}
			
			// Otherwise the label follows the request's own status through the inherited logic.
			return super.getStatusString();
		}

		/**
		 * A value is returned only when all active jobs share one config, e.g. A and A give A
		 * while A and B give null; the same rule holds for bus and type below.
		 */
		public String getExportConfig() {
			HashSet<String> configs = new HashSet<>();
			for(ExportJob job : getElement().getActiveExportJobs()) {
				configs.add(job.getExportConfig());
			}

			return configs.size() == 1 ? configs.iterator().next() : null;
		}
	
		public String getExportBus() {
			HashSet<String> busses = new HashSet<>();
			for(ExportJob job : getElement().getActiveExportJobs()) {
				busses.add(job.getExportBus());
			}

			return busses.size() == 1 ? busses.iterator().next() : null;
		}	
		
		public String getExportType() {
			HashSet<String> types = new HashSet<>();
			for(ExportJob job : getElement().getActiveExportJobs()) {
				types.add(job.getExportType());
			}

			return types.size() == 1 ? types.iterator().next() : null;
		}
		
		@Override
		public ExportRequest getElement() {
			// The cast holds because the only constructor takes an ExportRequest.
			return (ExportRequest) super.getElement();
		}

		@Override
		public List<JobNode> getChildren() {
			// Job rows are built on first access and kept until resetChildren clears them.
			if(children.isEmpty()) {
				for(ExportJob job : getElement().getActiveExportJobs()) {
					children.add(new JobNode(this, job));
				}
				/* sortieren nach Status und Queue-Nummer */
				Collections.sort(children, new Comparator<JobNode>() {
					@Override
					public int compare(JobNode o1, JobNode o2) {
						// Jobs are ordered by status declaration order, and jobs of the same
						// status by queue number through CompareTo.
						if(o1.getStatus().compareTo(o2.getStatus()) == 0) {
							return CompareTo.compareTo(o1.getElement().getQueueNumber(), o2.getElement().getQueueNumber());
						}
						else {
							return o1.getStatus().compareTo(o2.getStatus());
						}
					}
				});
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
		public ExportJob getJob() {
			// A single export hands out its first active job; a request with several jobs returns
			// null.
			return getElement().isSingleExport() ? getElement().getActiveExportJobs().iterator().next() : null;
		}
	}

	/**
	 * Knoten für den einzelnen Export selbst.
	 *
	 */
	class JobNode extends AbstractExportNode {
		
		public JobNode(RequestNode f, ExportJob job) {
			super(f, job);
		}
		
		/**
		 * The second constructor lets a job hang directly under the root when its request has only
		 * one active job.
		 */
		public JobNode(RootNode f, ExportJob job) {
			super(f, job);
		}	

		@Override
		public void resetChildren() {
			children.clear();
		}

		@Override
		public ExportJob getJob() {
			// The cast holds because both constructors take an ExportJob.
			return (ExportJob) getElement();
		}
	}

	/** Bezugsobjekt für Export-Abfragen **/
	protected final Factory fct;
	
	/**
	 * Zeitpunkt in der DB, zu dem das Model aktuell ist
	 */
	private Timestamp dbTime;
	
	/**
	 * Sollen die SVA-Pilot-Exporte per Sicht angezeigt werden?
	 */
	private boolean showSVAPilot = false;
	
	/**
	 * Konstruktor.
	 */
	public ExportTableModel(Factory f) {
		// Creating the root does not query anything yet; its children are read on the first
		// getChildren call, after fct is set.
		root = new RootNode();
		fct = f;
		// dbTime is taken once here and only changes in refreshRootNode when asked to.
		this.dbTime = f.getDatabaseTime();
	}


	/**
	 * Notifiziert das Model, dass es sich aktualisieren muss.
	 * 
	 * @param updateDBTime
	 * 					Soll der DB-Zeitstempel auf die aktuelle DB-Uhrzeit gesetzt werden?
	 * @param showSVAPilot
	 * 					Sollen die Svapilot-Aufträge jetzt per Sicht angezeigt werden?
	 */
	public void refreshRootNode(boolean updateDBTime, boolean showSVAPilot) {
		// With updateDBTime false the old timestamp stays, so running durations keep measuring to
		// it.
		if(updateDBTime) {
			this.dbTime = fct.getDatabaseTime();
		}
		
		// The flag is stored before the reset, so the rebuild after the event already uses the new
		// user choice.
		this.showSVAPilot = showSVAPilot;
		
		RootNode rootNode = (RootNode) root;
		rootNode.resetChildren();
		
		// The event carries the root's path, telling each listener that the whole tree below the
		// root has changed.
		for(TreeModelListener l : getTreeModelListeners()) {
			l.treeStructureChanged(new TreeModelEvent(rootNode, rootNode.getPath()));
		}
	}
	
	/**
	 * Anzahl der Spalten.
	 */
	@Override
	public int getColumnCount() {
		// Six columns, matching the cases 0 to 5 in getValueAt and getColumnName, with COL_DATE as
		// the last.
		return 6;
	}
	
	/**
	 * @return	Je nach Spalten-Index den Wert für eine Spalte
	 */
	public Object getValueAt(Object pNode, int pColumn) {
		AbstractExportNode node = (AbstractExportNode) pNode;
		switch (pColumn) {
			case 0: return node.getStatusString();
			case 1: return node.getExportType();
			case 2: {
				// A row without children shows its own schedule; a parent row merges its
				// children's schedules, split on ", ", deduplicated and sorted, so children with
				// "A, B" and "B, C" give A, B and C.
				if(node.getChildren().isEmpty() || node.getChildren() == null) {
					return node.getSchedule();
				}
				
				Set<String> schedules = new LinkedHashSet<>();
				
				for(AbstractExportNode child : node.getChildren()) {
					if(child.getSchedule() != null) {
						String[] singleSchedules = child.getSchedule().split(", ");
						for(int i = 0; i < singleSchedules.length; ++i) {
							schedules.add(singleSchedules[i]);
						}	
					}
				}
				
				return CollectionsOps.sortedCommaSeparatedList(schedules);
			}
			case 3: return node.getExportConfig();
			case 4: {
				// The export-object column merges the children's buses by the same rule as the
				// schedule column.
				if(node.getChildren().isEmpty()) {
					return node.getExportBus();
				}
				
				Set<String> exportObjects = new LinkedHashSet<>();
				
				for(AbstractExportNode child : node.getChildren()) {
					if(child.getExportBus() != null) {
						String[] singleBuses = child.getExportBus().split(", ");
						for(int i = 0; i < singleBuses.length; ++i) {
							exportObjects.add(singleBuses[i]);
						}	
					}
				}
				
				return CollectionsOps.sortedCommaSeparatedList(exportObjects);
			}
			// The date column returns the raw Timestamp rather than a formatted string.
			case COL_DATE: return node.getRequestDate();
			default: return null;
		}
	}

	
	/**
	 * @return Kind an der bestimmten Stelle.
	 */
	@Override
	public Object getChild(Object pParent, int pIndex) {
		AbstractExportNode node = (AbstractExportNode) pParent;
		// Calling getChildren here is what triggers lazy loading of rows when the tree first asks
		// for a child; getChildCount and getIndexOfChild below do the same.
		return node.getChildren().get(pIndex);
	}

	/**
	 * @return Größe der Kinder-Liste.
	 */
	@Override
	public int getChildCount(Object pParent) {
		AbstractExportNode node = (AbstractExportNode) pParent;
		return node.getChildren().size();
	}

	/**
	 * @return Index eines bestimmten Kindes.
	 */
	@Override
	public int getIndexOfChild(Object pParent, Object pChild) {
		AbstractExportNode node = (AbstractExportNode) pParent;
		return node.getChildren().indexOf(pChild);
	}
	
	/**
	 * @return	Spaltenname zum Index.
	 */
	public String getColumnName(int column) {
		switch (column) {
			case 0: return "Status";
			case 1: return "Export";
			case 2: return "Sammelauftrag";
			case 3: return "Konfiguration";
			case 4: return "Export-Objekt";
			case COL_DATE: return "Gesendet";
			default: return "";
		}
	}
	
	/**
	 * @param node = Knoten im Table-Tree
	 * @return	Export-Objekt am Treetable-Knoten
	 */
	protected AbstractServerExport getExport(Object node) {
		// Anything that is not an export node yields null.
		return node instanceof AbstractExportNode ? ((AbstractExportNode)node).getElement() : null;
	}
	
	/**
	 * @return	Factory
	 */
	public Factory getFactory() {
		return fct;
	}
	
	/**
	 * @return	Immer false, kein Knoten gilt als Blatt.
	 */
	public boolean isLeaf(Object node) {
		// Whether a row has children is therefore decided only by getChildCount.
		return false;
	}

	/**
	 * @return Alle Export-Anfragen.
	 */
	protected Collection<ExportRequest> getExportRequests() {
		// The user filter comes from getExportUser, which depends on the administrator flag and
		// showSVAPilot.
		return ExportHelper.readAllActiveExportRequestsForUser(fct, getExportUser(), null);
	}

	/**
	 *  @return null für Administratoren, SVA-Pilot wenn Toggle an, sonst eigener Benutzer
	 */
	private User getExportUser() {
		// Administrators get null as user filter; other users are filtered by a concrete user.
		if(fct.getUser().isAdministrator()) {
			return null;
		}

		if(showSVAPilot) {
			// The SVAPilot account is used only if exactly one user has that database name; with
			// none or several the own user is taken.
			Collection<User> users = fct.readAllObjectsWithAttribute(User.class, "dbUserName", "SVAPilot");
			return (User) (users.size() == 1 ? users.iterator().next() : fct.getUser());			
		}
		
		return (User) fct.getUser();
	}

	/**
	 * Macht einen String aus dem Datum.
	 * 
	 * @param date
	 *            Datum (null ergibt null)
	 * @return eher kurzer String (Uhrzeit bei heute, ansonsten TT.MM.JJJJ HH:mm)
	 */
	public String getDateString(Date date) {
		if (date == null) {
			return null;
		}

		// A date from today shows only the time as HH:mm; any other date shows day, month, year
		// and time.
		return DateUtils.isToday(date) ? TF.format(date) : DF.format(date);
	}
}
