/*
 * Turns each filter node of a reference export schedule into a status text for column 3 and leaves
 * the other columns to the parent model. A node's reference export job is found by rebuilding a
 * filter from each job of the schedule and matching it to the node's filter. The match is cached
 * per filter in filterJobMap. If a live scheduled job points at that job, its scheduled or running
 * state replaces the job's own diff status. Scheduled jobs are loaded once and reused until
 * resetScheduledJobs is called, and refreshJobs reloads the cached jobs from the factory.
 */
package de.evrirel.eedb.network.ui.s3.panels;

import de.evrirel.eedb.network.businessobjects.baselining.ScheduledExportJob;
import de.evrirel.eedb.network.businessobjects.s3.ExportReferenceStatus;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExport;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExportJob;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportFilterHelper;
import de.evrirel.eedb.network.exchange.filter.MissingDataException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.util.ObjectUtilities;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.apache.xmlbeans.XmlException;

public class ReferenceExportTableModel extends ExportScheduleTableModel {
	
	/**
	 * Caches the job found for each filter; a null value is stored when no job matches, but getJob
	 * treats it as absent and searches again.
	 */
	HashMap<AbstractExportFilter, ReferenceExportJob> filterJobMap = new HashMap<AbstractExportFilter, ReferenceExportJob>();
	/**
	 * Lazily filled by findScheduledJob; null means not loaded yet.
	 */
	HashSet<ScheduledExportJob> scheduledJobs;
	
	public static final String DIFF_STATUS_NEW = "Neu";
	public static final String DIFF_STATUS_WORKING = "Export läuft...";
	public static final String DIFF_STATUS_REF_ERROR = "Referenzexport fehlgeschlagen";
	public static final String DIFF_STATUS_REF_OK = "Referenzexport erstellt";
	public static final String DIFF_STATUS_REF_SCHEDULED = "Referenzausleitung geplant (%s)";
	public static final String DIFF_STATUS_TEST_ERROR = "Testausleitung fehlgeschlagen";
	public static final String DIFF_STATUS_TEST_SCHEDULED = "Testausleitung geplant (%s)";
	public static final String DIFF_STATUS_TEST_OK = "Testausleitung erstellt";
	public static final String DIFF_STATUS_DIFFERENZEN = "Differenzen";
	public static final String DIFF_STATUS_OK = "OK";

	public ReferenceExportTableModel(Factory fct, ReferenceExport reference) throws XmlException {
		super(fct, reference);
	}
	
	@Override
	public String getColumnName(int column) {
		// Column 3 is relabelled because its values come from getValueAt below instead of the
		// parent model.
		return column == 3 ? "Status" : super.getColumnName(column);
	}

	@Override
	public Object getValueAt(final Object pNode, final int pColumn) {
		FilterNode node = (FilterNode) pNode;
		if (pColumn == 3) {
			ExportReferenceStatus status = getDiffStatus(node);
			// Category nodes, invalid nodes and filters without a job have no status, so their
			// cell stays empty.
			if (status == null) {
				return null;
			}
			else {
				ReferenceExportJob job = getJob(node.getFilter());
				// A scheduled or running scheduled job wins over the stored diff status of the
				// job.
				ScheduledExportJob scheduledJob = findScheduledJob(job);
				if (scheduledJob == null) {
					return getValue(job, status);
				}
				else {
					return getValue(scheduledJob);
				}
			}
		}
		return super.getValueAt(pNode, pColumn);
	}

	/**
	 * Scheduled states show the planned date in short date-time form inside the template's
	 * brackets; both working states share one text. Any other state throws.
	 */
	private String getValue(ScheduledExportJob scheduledJob) {
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		switch (scheduledJob.getState()) {
		case NEW_TEST:
			return String.format(DIFF_STATUS_TEST_SCHEDULED, df.format(scheduledJob.getDate()));
		case NEW_REF:
			return String.format(DIFF_STATUS_REF_SCHEDULED, df.format(scheduledJob.getDate()));
		case WORKING_TEST:
		case WORKING_REF:
			return DIFF_STATUS_WORKING;
		default:
			throw new javax.help.UnsupportedOperationException("You should never end up here !");
		}
	}

	private String getValue(ReferenceExportJob job, ExportReferenceStatus status) {
		// A running job shows the working text whatever its stored status is.
		if (job.isRunning()) {
			return DIFF_STATUS_WORKING;
		}
		else {
			switch (status) {
			case NEW:
				return DIFF_STATUS_NEW;
			case REF_ERROR:
				return DIFF_STATUS_REF_ERROR;
			case REF_OK:
				DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMANY);
				// The reference date is the job's start date, written in German medium date form
				// inside brackets after the status text.
				return DIFF_STATUS_REF_OK + " (" + df.format(job.getStartDate()) + ")";
			case TEST_DIFF:
				return DIFF_STATUS_DIFFERENZEN;
			case TEST_OK:
				return DIFF_STATUS_OK;
			case TEST_ERROR:
				return DIFF_STATUS_TEST_ERROR;
			default:
				return null;
			}
		}
	}
	
	public ExportReferenceStatus getDiffStatus(final FilterNode node) {
		if (!(node instanceof ExportCategoryNode) && !node.isInvalid()) {
			ReferenceExportJob job = getJob(node.getFilter());
			return job != null ? job.getDiffStatus() : null;
		}
		return null;
	}

	/**
	 * Collects the jobs for all exports under the node and skips exports without a matching job,
	 * so the result can be smaller than the node's export list or empty.
	 */
	public Collection<ReferenceExportJob> findJobs(final FilterNode node) {
		Collection<? extends AbstractExportFilter> selectedExports = node.getExports();
		Collection<ReferenceExportJob> exportjobList = new ArrayList<ReferenceExportJob>();
		for (AbstractExportFilter filter : selectedExports) {
			ReferenceExportJob job = getJob(filter);
			if (job != null) {
				exportjobList.add(job);
			}
		}
		return exportjobList;
	}
	
	private ReferenceExportJob findJob(final AbstractExportFilter filter) {
		// Returns the first job whose rebuilt filter is similar to the given one.
		for (ReferenceExportJob exportJob: ((ReferenceExport) schedule).getReferenceExportJobs()) {
			try {
				AbstractExportFilter jobFilter = ExportFilterHelper.create(fct, exportJob);
				if (filter.similarTo(jobFilter)) {
					return exportJob;
				}
			}
			catch (MissingDataException e) {
				// A job whose filter can't be rebuilt is skipped instead of ending the search.
				continue;
			}
		}
		return null;
	}

	protected ReferenceExportJob getJob(AbstractExportFilter filter) {
		// Also true for a cached null, so filters without a job are searched again on every call.
		if (filterJobMap.get(filter) == null) {
			filterJobMap.put(filter, findJob(filter));
		}
		return filterJobMap.get(filter);
	}
	
	public ScheduledExportJob findScheduledJob(final ReferenceExportJob job) {
		if (scheduledJobs == null) {
			// Loads the live scheduled jobs of the factory's baseline only on first use, so later
			// status lookups don't query again until resetScheduledJobs is called.
			scheduledJobs = new HashSet<ScheduledExportJob>(
					UIController.getDbFactoryControl().getAliveScheduledJobs(fct.getBaseline()));
		}
		for (ScheduledExportJob scheduledJob: scheduledJobs) {
			// Matches by the reference export job id.
			if (ObjectUtilities.areObjectsEqual(job.getId(), scheduledJob.getReferenceExportJobID())) {
				return scheduledJob;
			}
		}
		return null;
	}

	public void resetScheduledJobs() {
		scheduledJobs = null;
	}
	
	public void refreshJobs() {
		for (Map.Entry<AbstractExportFilter, ReferenceExportJob> e: filterJobMap.entrySet()) {
			// Jobs that are null or have no id yet are left as they are.
			if (e.getValue() != null && e.getValue().getId() != null) {
				ReferenceExportJob job = fct.refreshObject(e.getValue());
				filterJobMap.put(e.getKey(), job);
			}
		}
	}

}
