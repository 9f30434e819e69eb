/*
 * JPA entity for one export job row in S3_EXPORT_JOB. It is linked to its ExportRequest through
 * EXPORT_REQUEST_ID and to at most one ExportResult through an EclipseLink ValueHolder.
 * Request-level data such as user, request date, schedule and schedule date are read through the
 * owning request, so those calls need the back reference to be set. setExportResult keeps both
 * sides of the result link in step, and completeJob marks the job DONE and drops its result.
 */
package de.evrirel.eedb.network.businessobjects.s3;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.businessobjects.DBObject;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@Table(name = ExportJob.TABLE_NAME)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class ExportJob extends AbstractJob {

	// Table name
	public static final String TABLE_NAME = "S3_EXPORT_JOB";

	// Table column names
	public static final String COL_EXPORT_REQUEST_ID = "EXPORT_REQUEST_ID";

	@ManyToOne(targetEntity = ExportRequest.class)
	@JoinColumn(name = COL_EXPORT_REQUEST_ID)
	private ExportRequest backExportRequest;

	/**
	 * The result side owns the foreign key (mappedBy backExportJob); with cascade ALL and
	 * orphanRemoval, a result detached from this link is treated as an orphan to remove.
	 */
	@OneToOne(targetEntity = ExportResult.class, mappedBy = "backExportJob", fetch = FetchType.LAZY, cascade = {
			CascadeType.ALL }, orphanRemoval = true)
	protected ValueHolderInterface exportResult;

	/**
	 * Creating the ValueHolder up front lets getExportResult and setExportResult work on a new job
	 * that is not yet persisted.
	 */
	public ExportJob() {
		initializeAssociations();
	}

	public void initializeAssociations() {
		exportResult = new ValueHolder();
	}

	@Override
	public boolean isSingleExport() {
		return getExportRequest().isSingleExport();
	}

	public ExportRequest getExportRequest() {
		return backExportRequest;
	}

	/**
	 * Sets only this job's back reference; the request side is not touched here.
	 */
	final void primSetExportRequest(final ExportRequest exportRequest) {
		this.backExportRequest = exportRequest;
	}

	@Override
	public User getUser() {
		return getExportRequest().getUser();
	}

	@Override
	public Timestamp getRequestDate() {
		return getExportRequest().getRequestDate();
	}

	public final ExportResult getExportResult() {
		return (ExportResult) exportResult.getValue();
	}

	private final void primSetExportResult(final ExportResult result) {
		exportResult.setValue(result);
	}

	@Override
	public void completeJob() {
		// Clearing the result after marking DONE detaches it, which makes it an orphan under the
		// mapping above.
		setStatus(ExportStatus.DONE);
		setExportResult(null);
	}

	public final void setExportResult(final ExportResult result) {
		// Clears the old result's back reference before the swap, then points the new result at
		// this job, so no result refers to a job that no longer refers to it; passing null just
		// detaches.
		if (getExportResult() != null) {
			getExportResult().primSetExportJob(null);
		}

		primSetExportResult(result);

		if (result != null) {
			result.primSetExportJob(this);
		}
	}

	@Override
	public Collection<ExportJob> getActiveExportJobs() {
		// Presents this job as its own single active job, so the collection-based logic shared
		// with requests also works for one job.
		return Collections.<ExportJob> singletonList(this);
	}

	@Override
	public Collection<ExportJob> getSavableExportJobs() {
		return Collections.<ExportJob> singleton(this);
	}

	@Override
	public AbstractSchedule getSchedule() {
		return getExportRequest().getSchedule();
	}

	@Override
	public Timestamp getScheduleDate() {
		return getExportRequest().getScheduleDate();
	}

}
