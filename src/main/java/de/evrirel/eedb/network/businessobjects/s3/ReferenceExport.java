/*
 * Persistent reference export schedule that owns a set of reference export requests and collects
 * their reference export jobs. Requests join through addReferenceExportRequest or
 * addExportRequest, and both set the request's back pointer before adding it. release unhooks
 * every request. The job views build fresh sets by walking all requests, and areOnlyNewJobs tests
 * each job's diff status against NEW.
 */
package de.evrirel.eedb.network.businessobjects.s3;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.INotRemovableByUser;
import de.evrirel.eedb.network.factory.Factory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name="REFERENCE_EXPORT")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ReferenceExport extends AbstractSchedule implements INotRemovableByUser
{
    /**
     * Requests hold the foreign key through backReferenceExport. With orphan removal, a request
     * taken out of this set is deleted on commit.
     */
    @OneToMany(targetEntity=ReferenceExportRequest.class, mappedBy="backReferenceExport", fetch=FetchType.LAZY, cascade=CascadeType.ALL, orphanRemoval=true)
    protected Set<ReferenceExportRequest> referenceExportRequests = new HashSet<ReferenceExportRequest>();
	
	public Collection<ReferenceExportRequest> getReferenceExportRequests()
	{
        // The set is created with the object, so a new reference export returns an empty view.
        return Collections.unmodifiableCollection(referenceExportRequests);
	}

    public void addReferenceExportRequest(ReferenceExportRequest request)
	{
		request.setBackReferenceExport(this);
		referenceExportRequests.add(request);
	}
	
	@Override
	public void release(Factory fct)
	{
	    for (ReferenceExportRequest refExportRequest : getReferenceExportRequests())
	    {
	        refExportRequest.setBackReferenceExport(null);
	    }
	}
	
	public Collection<ReferenceExportJob> getReferenceExportJobs()
	{
		Collection<ReferenceExportJob> jobs = new HashSet<ReferenceExportJob>();
		for (ReferenceExportRequest request : getReferenceExportRequests())
		{
			jobs.addAll(request.getReferenceExportJobs());
		}
		return jobs;
	}

    /**
     * Does the same as addReferenceExportRequest through the AbstractRequest type; a request of
     * any other kind causes a ClassCastException.
     */
    @Override
    public void addExportRequest(AbstractRequest request)
    {
        ((ReferenceExportRequest)request).setBackReferenceExport(this);
        referenceExportRequests.add(((ReferenceExportRequest)request));
    }

    @Override
    public boolean isReferenceExport()
    {
        return true;
    }

    /**
     * Only the set changes here; the request's backReferenceExport and schedule date stay as they
     * were.
     */
    public void removeReferenceExportRequest(ReferenceExportRequest request)
    {
        referenceExportRequests.remove(request);
    }
     
    /**
     * Any job whose diff status is not NEW gives false. With no jobs at all, the loop never runs
     * and the result is true.
     */
    public boolean areOnlyNewJobs()
    {
        Collection<ReferenceExportJob> jobsList = getReferenceExportJobs();
        for(ReferenceExportJob referenceExportJob : jobsList )
        {
            if(!referenceExportJob.getDiffStatus().equals(ExportReferenceStatus.NEW))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Merges each request's list of jobs whose diff status is not NEW into a single new set.
     */
    public Collection<ReferenceExportJob> getNotNewReferenceExportJobs()
    {
        Collection<ReferenceExportJob> jobs = new HashSet<ReferenceExportJob>();
        for (ReferenceExportRequest request : getReferenceExportRequests())
        {
            jobs.addAll(request.getNotNewReferenceExportJobs());
        }
        return jobs;
    }

    @Override
    public void transferUser(User srcUser, User dstUser)
    {
        for (ReferenceExportRequest req : getReferenceExportRequests())
        {
            if (srcUser.isSame(req.getUser()))
            {
                req.setUser(dstUser);
            }
        }
    }
}
