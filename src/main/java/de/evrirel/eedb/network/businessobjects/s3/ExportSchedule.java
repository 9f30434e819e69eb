package de.evrirel.eedb.network.businessobjects.s3;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.factory.Factory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * An export schedule is used to schedule an export to a backend. The specific data to be exported is defined in
 * attached export requests.
 */
@Entity
@Table(name = "S3_EXPORT_SCHEDULE")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ExportSchedule extends AbstractSchedule
{
    /**
     * Requests are not orphan-removed: a request removed here keeps its row, with its schedule
     * link cleared.
     */
    @OneToMany(targetEntity=ExportRequest.class, mappedBy="backExportSchedule", fetch=FetchType.LAZY, cascade=CascadeType.ALL, orphanRemoval=false)
    protected Set<ExportRequest> exportRequests;
	
	@Column(name = "EXPORT_ONCHANGE")
	@Convert("BooleanConverter")
	private boolean exportOnChange = false;
    
	@Column(name = "SAVE_AS_REF")
    @Convert("BooleanConverter")
	private boolean saveAsRef = false;

	public ExportSchedule()
	{
        super();
        // Creates the request set so add and remove work on a new schedule.
        initializeAssociations();
	}

    public void initializeAssociations()
    {
        this.exportRequests = new HashSet<ExportRequest>();
    }
    
    public Collection<ExportRequest> getExportRequests()
    {
        return Collections.unmodifiableCollection(exportRequests);
    }      
	
    @Override
	public boolean hasPendingRequests()
	{
		// Pending means at least one request is still SCHEDULED; an empty schedule gives false.
		for (ExportRequest exportRequest : getExportRequests())
		{
			if (ExportStatus.SCHEDULED.equals(exportRequest.getStatus()))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void addExportRequest(AbstractRequest pRequest)
	{
		((ExportRequest)pRequest).setBackExportSchedule(this);
	    this.exportRequests.add((ExportRequest)pRequest);
	}
	
	public void removeExportRequest(AbstractRequest pRequest)
	{
	    ((ExportRequest)pRequest).setBackExportSchedule(null);
	    this.exportRequests.remove(pRequest);
	}
	
	@Override
	public void release(Factory fct)
	{
		// Detaches every request, which also unschedules each one.
		for (ExportRequest exportRequest : getExportRequests())
		{
			exportRequest.setBackExportSchedule(null);
		}
	}
	
	/**
	 * Returns a collection of all export jobs defined in all exports of the 
	 * export schedule.
	 * 
	 * @return the collection of all export jobs of the export schedule. 
	 */
	public Collection<ExportJob> getExportJobs()
	{
		// Jobs from all requests, merged into a new set, so a job appears once.
		Collection<ExportJob> jobs = new HashSet<ExportJob>();
		for (ExportRequest request : getExportRequests())
		{
			jobs.addAll(request.getExportJobs());
		}
		return jobs;
	}

	@Override
	public boolean isReferenceExport()
	{
		return false;
	}

	/**
	 * True if export is scheduled on change.
	 * 
	 * @return true if export is scheduled on change, else false
	 */
	public final boolean isExportOnChange()
	{
		return exportOnChange;
	}

	/**
	 * Sets the export status of the export to on change.
	 * 
	 * @param pExportOnChange true if export should be scheduled on change
	 */
	public final void setExportOnChange(boolean pExportOnChange)
	{
		this.exportOnChange = pExportOnChange;
	}

	/**
	 * @return Returns the saveAsRef.
	 */
	public boolean isSaveAsRef()
	{
		return saveAsRef;
	}

	/**
	 * @param saveAsRef The saveAsRef to set.
	 */
	public void setSaveAsRef(boolean saveAsRef)
	{
		this.saveAsRef = saveAsRef;
	}

    @Override
    public void transferUser(User srcUser, User dstUser)
    {
        for (ExportRequest req : getExportRequests())
        {
            // Only requests owned by srcUser are handed over.
            if (srcUser.isSame(req.getUser()))
            {
                req.setUser(dstUser);
            }
        }
        
    }
}
