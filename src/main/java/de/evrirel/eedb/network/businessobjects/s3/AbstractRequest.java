/*
 * Base for an export request that groups export jobs and presents them as one export. Status,
 * start and finish dates, and the cancel, save and complete checks are all derived from the jobs
 * returned by getActiveExportJobs, and setStatus and completeJob are pushed down to those jobs.
 * The request itself stores only its user, a schedule date, and a user id and request date that
 * are read back from their columns.
 */
package de.evrirel.eedb.network.businessobjects.s3;

import de.evrirel.eedb.network.accessmanagement.User;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.HashSet;

import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class AbstractRequest extends AbstractServerExport {

	// Table column names
	public static final String COL_USER_ID = "USER_ID";
	public static final String COL_REQUEST_DATE = "REQUEST_DATE";
	public static final String COL_SCHEDULE_DATE = "SCHEDULE_DATE";

	private static final String[] sortAttributes = new String[] { "requestDate" };

	@ManyToOne
	@JoinColumn(name = COL_USER_ID)
	private User user;

	/**
	 * Read-only mirror of the USER_ID column; JPA writes that column through the user association,
	 * so this field is never inserted or updated.
	 */
	@Column(name = COL_USER_ID, insertable = false, updatable = false)
	private BigInteger userId;

	/**
	 * JPA does not write this column on insert or update, so setRequestDate only changes the
	 * in-memory value.
	 */
	@Column(name = COL_REQUEST_DATE, insertable = false, updatable = false)
	private Timestamp requestDate;

	@Column(name = COL_SCHEDULE_DATE)
	private Timestamp scheduleDate;

	@Override
	public User getUser() {
		return user;
	}

	public void setUser(final User pUser) {
		user = pUser;
	}

	@Override
	public final Timestamp getRequestDate() {
		return requestDate;
	}

	public final void setRequestDate(final Timestamp requestDate) {
		this.requestDate = requestDate;
	}

	@Override
	public final Timestamp getScheduleDate() {
		return scheduleDate;
	}

	public final void setScheduleDate(final Timestamp scheduleDate) {
		this.scheduleDate = scheduleDate;
	}

	public final BigInteger getUserId() {
		return userId;
	}

	/**
	 * The id follows the user association, so setting it directly is rejected; callers go through
	 * setUser instead.
	 */
	public final void setUserId(final BigInteger userId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ExportStatus getStatus() {
		// Collects the distinct job statuses: one shared value is returned, while no active jobs
		// or mixed statuses give null, e.g. jobs at RUNNING and NEW give a set of size 2 and so
		// null.
		final HashSet<ExportStatus> status = new HashSet<ExportStatus>();

		for (final ExportJob job : getActiveExportJobs()) {
			status.add(job.getStatus());
		}

		return status.size() == 1 ? status.iterator().next() : null;
	}

	@Override
	public Integer getQueueNumber() {
		return null;
	}

	@Override
	public boolean isSingleExport() {
		return getActiveExportJobs().size() == 1;
	}

	@Override
	public void setStatus(final ExportStatus status) {
		for (final ExportJob job : getActiveExportJobs()) {
			job.setStatus(status);
		}
	}

	@Override
	public Timestamp getStartDate() {
		// Dates are reported only when exactly one active job exists; otherwise null.
		return isSingleExport() ? getActiveExportJobs().iterator().next().getStartDate() : null;
	}

	@Override
	public Timestamp getFinishedDate() {
		return isSingleExport() ? getActiveExportJobs().iterator().next().getFinishedDate() : null;
	}

	@Override
	public boolean isJob() {
		return false;
	}

	@Override
	public boolean canBeCanceled() {
		// Requires every active job to allow cancel; with no active jobs the loop is skipped and
		// the result is true, and the save and complete checks below work the same way.
		for (final ExportJob job : getActiveExportJobs()) {
			if (!job.canBeCanceled()) {
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean canBeSaved() {
		for (final ExportJob job : getActiveExportJobs()) {
			if (!job.canBeSaved()) {
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean canBeCompleted() {
		for (final ExportJob job : getActiveExportJobs()) {
			if (!job.canBeCompleted()) {
				return false;
			}
		}

		return true;
	}

	public abstract void addJob(AbstractJob pJob);

	public abstract boolean hasFinishedJobs();

	public abstract boolean isReferenceExportRequest();

	@Override
	public void completeJob() {
		// The request-wide canBeCompleted check runs over all active jobs again before each job is
		// completed.
		for (final ExportJob job : getActiveExportJobs()) {
			if (canBeCompleted()) {
				job.completeJob();
			}
		}
	}

	/**
	 * Returns the same shared array on each call.
	 */
	public static String[] sortBy() {
		return sortAttributes;
	}
}
