/*
 * Persistent export request that links one export schedule to a set of export jobs it owns. Jobs
 * enter through addJob, which sets the job's back pointer before adding it, and leave through
 * removeJob. Reads go through getExportJobs as an unmodifiable view, and the filtered views are
 * built from it. Clearing the schedule also clears the inherited schedule date.
 */
package de.evrirel.eedb.network.businessobjects.s3;

import de.evrirel.eedb.network.businessobjects.DBObject;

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
 * An export request to a backend. An export request is attached to a specific export schedule and contains
 * various export jobs.
 */
@Entity
@Table(name=ExportRequest.TABLE_NAME)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ExportRequest extends AbstractRequest
{
    public static final String TABLE_NAME = "S3_EXPORT_REQUEST";
    
	@OneToOne(targetEntity=ExportSchedule.class)
	@JoinColumn(name="EXPORT_SCHEDULE_ID")
    private ExportSchedule backExportSchedule;

    /**
     * The jobs hold the foreign key in backExportRequest, so that side must be set for the link to
     * be stored. With orphan removal, a job taken out of this set is deleted on commit.
     */
    @OneToMany(targetEntity=ExportJob.class, mappedBy="backExportRequest", cascade=CascadeType.ALL, orphanRemoval=true)
    protected Set<ExportJob> exportJobs;
	
	public ExportRequest()
	{
        // Creating the set here means the collection methods never see null on a new request.
        initializeAssociations();
	}

    public void initializeAssociations()
    {
        this.exportJobs = new HashSet<ExportJob>();
    }

    /**
	 * Returns the export schedule this export request is attached to.
	 * 
	 * @return the export schedule
	 */
	public final ExportSchedule getBackExportSchedule()
	{
		return backExportSchedule;
	}
	
	/**
	 * Sets the export schedule.
	 * 
	 * @param pBackExportSchedule the export schedule
	 */
	public final void setBackExportSchedule(ExportSchedule pBackExportSchedule)
	{
		this.backExportSchedule = pBackExportSchedule;
		
	    // unschedule if schedule was removed
	    if (this.backExportSchedule == null)
	    {
	        setScheduleDate(null);
	    }
	}
	
    @Override
    public AbstractSchedule getSchedule()
    {
        return getBackExportSchedule();
    }
	
	/**
	 * A collection of all export jobs the export request contains.
	 * 
	 * @return an unmodifiable collection
	 */
	public Collection<ExportJob> getExportJobs()
	{
        return Collections.unmodifiableCollection(this.exportJobs);
	}

    @Override
	public Collection<ExportJob> getActiveExportJobs()
	{
        return getActiveExportJobs(false);
	}
	
    /**
     * Copies the jobs, always dropping DONE and dropping SCHEDULED_SBT unless the flag is true.
     * For example, RUNNING, SCHEDULED_SBT and DONE give only RUNNING with false, and RUNNING plus
     * SCHEDULED_SBT with true.
     */
    public Collection<ExportJob> getActiveExportJobs(boolean showScheduledSbtJobs)
    {
        Collection<ExportJob> jobs = new HashSet<ExportJob>();
        for (ExportJob exportJob : getExportJobs())
        {
            if ((showScheduledSbtJobs == false && exportJob.getStatus() == ExportStatus.SCHEDULED_SBT)
                    || exportJob.getStatus() == ExportStatus.DONE)
            {
                continue;
            }
            jobs.add(exportJob);
        }
        return Collections.unmodifiableCollection(jobs);
    }

    @Override
    public Collection<ExportJob> getSavableExportJobs()
    {
        Collection<ExportJob> jobs = new HashSet<ExportJob>();
        for (ExportJob exportJob : getExportJobs())
        {
            if(exportJob.canBeSaved())
            {
                jobs.add(exportJob);
            }
        }
        // Unlike the other views, this returns a modifiable copy, so changes to it do not reach
        // exportJobs.
        return jobs;
    }

    public void removeJob(ExportJob selectedJob)
    {
        exportJobs.remove(selectedJob);
    }

    /**
     * Any job that is not an ExportJob causes a ClassCastException.
     */
    @Override
    public void addJob(AbstractJob job)
    {
        ((ExportJob)job).primSetExportRequest(this);
        exportJobs.add((ExportJob)job);
    }

    @Override
    public boolean hasFinishedJobs()
    {
        // Returns true at the first finished job; an empty request gives false.
        for (ExportJob job : this.getExportJobs())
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
        return false;
    }
}
