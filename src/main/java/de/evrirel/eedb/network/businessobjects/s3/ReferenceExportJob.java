package de.evrirel.eedb.network.businessobjects.s3;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.businessobjects.DBObject;

import java.sql.Timestamp;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class represents a diff over two export jobs.
 */

@Entity
@Table(name="REFERENCE_EXPORT_JOB")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class ReferenceExportJob extends AbstractJob
{
    public static final String COL_REFERENCE_EXPORT_REQUEST_ID = "REFERENCE_EXPORT_REQUEST_ID";
    public static final String COL_DIFF_STATUS = "DIFF_STATUS";
	
    @ManyToOne(targetEntity=ReferenceExportRequest.class)
	@JoinColumn(name=COL_REFERENCE_EXPORT_REQUEST_ID)
	private ReferenceExportRequest backReferenceExportRequest;
	
    /**
     * One result per job, saved and deleted with the job; the result side owns the join column.
     */
    @OneToOne(targetEntity=ReferenceExportResult.class, mappedBy="backReferenceExportJob", fetch=FetchType.LAZY, cascade=CascadeType.ALL, orphanRemoval=true)
	protected ValueHolderInterface referenceExportResult;
	
	@Transient
	private boolean isRunning = false;
	
	/**
	 * Stored through the DIFF_STATUS property accessors, not as a field.
	 */
	@Transient
	private ExportReferenceStatus diffStatus = ExportReferenceStatus.NEW;
	
    /**
     * Throws NullPointerException if the diff status was set to null.
     */
    @Column(name = COL_DIFF_STATUS)
    @Access(AccessType.PROPERTY)
    protected String getTLDiffStatus()
    {
        return diffStatus.toString();
    }
	
	public ReferenceExportJob()
	{
		super();
		initializeAssociations();
	}

    public void initializeAssociations()
    {
        this.referenceExportResult = new ValueHolder();
    }

    @Override
    public boolean isSingleExport()
    {
        // This and the other delegating getters throw NullPointerException while the job has no
        // request.
        return getReferenceExportRequest().isSingleExport();
    }

	/**
	 * Returns the export request this export job is attached to.
	 * 
	 * @return the export request
	 */
	public ReferenceExportRequest getReferenceExportRequest()
	{
		return backReferenceExportRequest;
	}

	/**
	 * Sets the back export request attribute.
	 * 
	 * @param pBackExportRequest the backExportRequest to set
	 */
	final void primSetReferenceExportRequest(ReferenceExportRequest pBackExportRequest)
	{
		backReferenceExportRequest = pBackExportRequest;
	}

	/**
	 * Returns the reference export result of this job.
	 * 
	 * @return the reference export result
	 */
	public final ReferenceExportResult getReferenceExportResult()
	{
		return (ReferenceExportResult)referenceExportResult.getValue();
	}
	
	/**
	 * Sets the reference export result attribute.
	 * 
	 * @param pClassifierEntity the reference export result to set
	 */
	private final void primSetReferenceExportResult(ReferenceExportResult pClassifierEntity)
	{
		referenceExportResult.setValue(pClassifierEntity);
	}
	
    /**
     * Sets the reference export result of this job. A new value
     * will also set the back pointer of the result. The back pointer
     * of a previous result is set back to <code>null</code>.
     * 
     * @param pClassifierEntity the reference export result to set
     */
	public final void setReferenceExportResult(ReferenceExportResult pClassifierEntity)
	{
		// unset attribute on old parameter
        if (this.getReferenceExportResult() != null)
        {
            this.getReferenceExportResult().primSetReferenceExportJob(null);
        }
        
        primSetReferenceExportResult(pClassifierEntity);
        
        // set new back reference on parameter
        if (pClassifierEntity != null)
        {
            pClassifierEntity.primSetReferenceExportJob(this);
        }		
	}

	@Override
	public User getUser()
	{
		return getReferenceExportRequest().getUser();
	}
	@Override
	public Timestamp getRequestDate()
	{
        return getReferenceExportRequest().getRequestDate();
	}

    @Override
    public void completeJob()
    {
        setStatus(ExportStatus.DONE);
    }
    
    @Override
    public AbstractSchedule getSchedule()
    {
        return getReferenceExportRequest().getSchedule();
    }

	@Override
	public Timestamp getScheduleDate()
	{
		return getReferenceExportRequest().getScheduleDate();
	}
	
    protected void setTLDiffStatus(String pStatus)
    {
        try
        {
        	// Any unknown or null value read from the column falls back to NEW instead of failing
        	// the load.
        	this.diffStatus = ExportReferenceStatus.valueOf(pStatus);
        }
        catch(Throwable e) // If something goes wrong while selecting differente export status.
        {
        	this.diffStatus = ExportReferenceStatus.NEW;
        }
    }  
	
	/**
	 * Gets diff status
	 * @return diff status
	 */
	public final ExportReferenceStatus getDiffStatus()
	{
		return diffStatus;
	}

	/**
	 * Sets diff status
	 */
	public final void setDiffStatus(ExportReferenceStatus status)
	{
		diffStatus = status;
	}

    /**
     * The test export date is stored in the inherited finishedDate.
     */
    public final void setTestExportDate(Timestamp date)
    {
        this.finishedDate = date;
    }

    /**
     * The reference export date is stored in the inherited startDate.
     */
    public final void setReferenceExportDate(Timestamp date)
    {
        this.startDate = date;
    }
    
	/**
	 * @return the test export date
	 */
	public final Timestamp getTestExportDate()
	{
		return this.finishedDate;
	}

	/**
	 * @return the reference export date
	 */
	public final Timestamp getReferenceExportDate()
	{
		return this.startDate;
	}
	
	/**
	 * Not persisted; the running flag resets to false on every load.
	 */
	public void updateRunningStatus(boolean b)
	{
		this.isRunning = b;
	}

	@Override
	public boolean isRunning()
	{
		return this.isRunning;
	}
	
	public final String getJobIdString()
	{
		// For example, id 42 gives "42_".
		return this.getId() + "_";
	}
}
