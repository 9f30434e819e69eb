package de.evrirel.eedb.network.businessobjects.s3;

import de.evrirel.eedb.network.businessobjects.DBObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * A reference export request to a reference backend. A reference export request is attached to a specific reference
 * export schedule and contains various reference export jobs.
 */
@Entity
@Table(name="REFERENCE_EXPORT_REQUEST")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ReferenceExportRequest extends AbstractRequest
{
    /**
     * Owning side of the link; it writes REFERENCE_EXPORT_ID.
     */
    @OneToOne(targetEntity=ReferenceExport.class)
    @JoinColumn(name="REFERENCE_EXPORT_ID")
    private ReferenceExport backReferenceExport;
	
	/**
	 * Jobs are saved with the request and deleted once removed from this set.
	 */
	@OneToMany(targetEntity=ReferenceExportJob.class, mappedBy="backReferenceExportRequest", cascade=CascadeType.ALL, orphanRemoval=true)
	protected Set<ReferenceExportJob> referenceExportJobs;
	
	public ReferenceExportRequest()
	{
        // The set is created here so adds work on a new request.
        initializeAssociations();
	}

    public void initializeAssociations()
    {
        this.referenceExportJobs = new HashSet<ReferenceExportJob>();
    }

    /**
	 * Returns the reference export schedule this export request is attached to.
	 * 
	 * @return the export schedule
	 */
	public final ReferenceExport getBackReferenceExport()
	{
		return backReferenceExport;
	}
	
	/**
	 * Sets the reference export schedule.
	 * 
	 * @param pBackReferenceExport the reference export schedule
	 */
	public void setBackReferenceExport(ReferenceExport pBackReferenceExport)
	{
		// Set the link first; the check below reads the field.
		this.backReferenceExport = pBackReferenceExport;
		
        // unschedule if schedule was removed
        if (this.backReferenceExport == null)
        {
            // Clearing the schedule date keeps a detached request from being picked up as
            // scheduled.
            setScheduleDate(null);
        }
	}

    @Override
    public AbstractSchedule getSchedule()
    {
        return getBackReferenceExport();
    }
    
	@Override
	public void addJob(AbstractJob job)
	{
		((ReferenceExportJob)job).primSetReferenceExportRequest(this);
		referenceExportJobs.add((ReferenceExportJob)job);
	}
	
	/**
	 * Removes a given job from the reference export request
	 * @param job to remove
	 */
	public void removeReferenceExportJob(ReferenceExportJob job)
	{
		// The job's back pointer stays set; orphan removal deletes it on commit.
		referenceExportJobs.remove(job);
	}
	
	/**
	 * A collection of all export jobs the export request contains.
	 * 
	 * @return an unmodifiable collection
	 */
	public Collection<ReferenceExportJob> getReferenceExportJobs()
	{
        return Collections.unmodifiableCollection(this.referenceExportJobs);
	}

	/**
	 * Adds a job to reference export request
	 * @param job to add
	 */
	public void addReferenceJob(ReferenceExportJob job)
	{
		// Same as addJob, but typed, so no cast is needed.
		job.primSetReferenceExportRequest(this);
		referenceExportJobs.add(job);
		
	}
	
    @Override
    public boolean hasFinishedJobs()
    {
        for (ReferenceExportJob job : this.getReferenceExportJobs())
        {
            if (job.isFinished())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isReferenceExportRequest()
    {
        return true;
    }

	/**
     * Gets a collection of all reference export jobs different from status NEW.
     * 
     * @return a collection of all reference export jobs different from status NEW.
     */
    public Collection<ReferenceExportJob> getNotNewReferenceExportJobs()
    {
        // A new modifiable list; comparing by identity works because enum values are single
        // instances.
        Collection<ReferenceExportJob> notNewReferenceExportJobs = new ArrayList<ReferenceExportJob>(); 
        for (ReferenceExportJob job : this.getReferenceExportJobs())
        {
            if (job.getDiffStatus() != ExportReferenceStatus.NEW)
            {
                notNewReferenceExportJobs.add(job);
            }
        }
        return notNewReferenceExportJobs;
    }
}
