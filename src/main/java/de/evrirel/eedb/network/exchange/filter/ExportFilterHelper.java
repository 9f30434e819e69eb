/*
 * Converts between stored XML job data and export filter objects. create chooses the filter
 * subclass from the element set in a job's Type. A schedule keeps a JobsDocument as XML text,
 * whose jobs getExportFilter turns into filters. appendJobs, removeJobs, removeInvalidJobs and
 * replaceJob change that document and then store its text on the schedule through setXmlData.
 * Parsing and new documents use the options from getXMLOptions.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.s3.AbstractJob;
import de.evrirel.eedb.network.businessobjects.s3.AbstractSchedule;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.busnetFilter.JobsDocument;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.values.XmlValueNotSupportedException;

public final class ExportFilterHelper
{
	public static AbstractExportFilter create(Factory fct, JobType job) throws MissingDataException
	{
		// Defaults throwMissingDataException to true.
		return create(fct, job, true);
	}
	public static AbstractExportFilter create(Factory fct, JobType job, boolean throwMissingDataException) throws MissingDataException
	{
		if(job != null && job.getType() != null)
		{
			try
			{
				// The checks run in a fixed order and the first element set wins. A type with both
				// Kmatrix and Dbc set therefore becomes a KMatrix filter.
				if(job.getType().isSetKmatrix())
				{
					return new ExportFilterKMatrix(fct, job, throwMissingDataException);
				}
				if(job.getType().isSetDbc())
				{
					return new ExportFilterDBC(fct, job, throwMissingDataException);
				}
				if(job.getType().isSetLdf())
				{
					return new ExportFilterLDF(fct, job, throwMissingDataException);
				}
				if(job.getType().isSetFibex())
				{
					return new ExportFilterFIBEX(fct, job, throwMissingDataException);
				}
				if(job.getType().isSetBapxml())
				{
					return new ExportFilterBAP(fct, job, throwMissingDataException);
				}
				if(job.getType().isSetCommunications())
				{
					return new ExportFilterCommunication(fct, job, throwMissingDataException);
				}
				if(job.getType().isSetConsistencyChecks())
				{
					return new ExportFilterChecks(fct, job, throwMissingDataException);
				}
				if(job.getType().isSetGateway())
				{
					return new ExportFilterGateway(fct, job, throwMissingDataException);
				}
				if(job.getType().isSetMostxml())
				{
					return new ExportFilterMOST(fct, job, throwMissingDataException);
				}
				if(job.getType().isSetMostdb())
				{
					return new ExportFilterMOSTDB(fct, job, throwMissingDataException);
				}
				if(job.getType().isSetPduConstants())
				{
					return new ExportFilterKennungsfolgen(fct, job, throwMissingDataException);
				}
				if(job.getType().isSetReview())
				{
					return new ExportFilterReview(fct, job, throwMissingDataException);
				}
				if(job.getType().isSetVsde())
				{
					return new ExportFilterVSDE(fct, job, throwMissingDataException);
				}
				if(job.getType().isSetAutosar32())
				{
					return new ExportFilterAUTOSAR32(fct, job, throwMissingDataException);
				}
				if(job.getType().isSetAutosar41())
				{
					return new ExportFilterAUTOSAR41(fct, job, throwMissingDataException);
				}
				if(job.getType().isSetSomeip())
				{
					return new ExportFilterService(fct, job, throwMissingDataException);
				}
			}
			catch(XmlValueNotSupportedException e)
			{
				// A value the XML classes cannot read is logged and reported as a
				// MissingDataException.
				LOG.logger().info("Outdated xml filter document ?", e);
				throw new MissingDataException("Invalid or inconsistent xml filter document");
			}
		}
		// Reached when the job or its type is null, or when none of the known elements is set.
		throw new MissingDataException("Invalid or inconsistent xml filter document");
	}
	public static AbstractExportFilter create(Factory fct, AbstractJob exportJob) throws MissingDataException
	{
		if(exportJob != null && !StringUtilities.isEmpty(exportJob.getXmlData()))
		{
			try
			{
				return create(fct, JobType.Factory.parse(exportJob.getXmlData(), getXMLOptions()));
			}
			catch(XmlException ex)
			{
				throw new MissingDataException("Error parsing xml data: "+ex.getLocalizedMessage(), ex);
			}
		}
		else
		{
			throw new MissingDataException("Can't create filter object: xml data missing");
		}
	}
	public static JobsDocument getJobsDocument(AbstractSchedule schedule) throws MissingDataException
	{
		if(schedule != null && !StringUtilities.isEmpty(schedule.getXmlData()))
		{
			try
			{
				return JobsDocument.Factory.parse(schedule.getXmlData(), getXMLOptions());
			}
			catch(XmlException ex)
			{
				throw new MissingDataException("Error parsing xml data: "+ex.getLocalizedMessage(), ex);
			}
		}
		// Empty or missing schedule data yields a new document with no Jobs element, which callers
		// check for.
		return JobsDocument.Factory.newInstance(getXMLOptions());
	}
	public static List<AbstractExportFilter> getExportFilter(Factory fct, AbstractSchedule schedule) throws MissingDataException
	{
		List<AbstractExportFilter> filter = new ArrayList<AbstractExportFilter>();
		JobsDocument doc = getJobsDocument(schedule);
		if(doc.getJobs() == null)
		{
			return filter;
		}
		for(JobType job: doc.getJobs().getJobArray())
		{
			// A job that cannot be turned into a filter throws, so one bad job fails the whole
			// list.
			filter.add(create(fct, job));
		}
		return filter;
	}
	public static void removeJobs(AbstractSchedule schedule, Set<AbstractExportFilter> exports, JobsDocument doc)
	{
		if(doc != null && doc.getJobs() != null && !exports.isEmpty())
		{
			for(AbstractExportFilter e : exports)
			{
				int index = -1;
				// Only the first job equal to the filter's job is removed for each filter, and the
				// search restarts after every removal.
				for(int i=0; i<doc.getJobs().sizeOfJobArray(); i++)
				{
					if(doc.getJobs().getJobArray(i).equals(e.getJob()))
					{
						index = i;
						break;
					}
				}
				if(index >= 0)
				{
					doc.getJobs().removeJob(index);
				}
			}
			// The text is written back whenever the checks above pass, even if no job matched.
			schedule.setXmlData(doc.xmlText());
		}
	}
	public static void removeInvalidJobs(AbstractSchedule schedule, Set<JobType> jobs, JobsDocument doc)
	{
		if(doc != null && doc.getJobs() != null && !jobs.isEmpty())
		{
			for(JobType job : jobs)
			{
				int index = -1;
				for(int i=0; i<doc.getJobs().sizeOfJobArray(); i++)
				{
					if(doc.getJobs().getJobArray(i).equals(job))
					{
						index = i;
						break;
					}
				}
				if(index >= 0)
				{
					doc.getJobs().removeJob(index);
				}
			}
			// Works like removeJobs but matches the given JobType objects directly.
			schedule.setXmlData(doc.xmlText());
		}
	}
	
	public static JobsDocument create(List<AbstractExportFilter> filters)
	{
		// Builds a new document with one Jobs element holding each filter's job in list order.
		JobsDocument doc = JobsDocument.Factory.newInstance(getXMLOptions());
		List<JobType> jobs = new ArrayList<JobType>();
		JobsDocument.Jobs job = doc.addNewJobs();
		for(AbstractExportFilter filter : filters)
		{
			jobs.add(filter.createXMLJob());
		}
		job.setJobArray(jobs.toArray(new JobType[0]));
		return doc;
	}
	public static XmlOptions getXMLOptions()
	{
		XmlOptions options = new XmlOptions();
		// Every document that is parsed or created here uses ISO-8859-1.
		options.setCharacterEncoding("ISO-8859-1");
		return options;
	}
	public static List<AbstractExportFilter> appendJobs(Factory fct, AbstractSchedule schedule, List<AbstractExportFilter> filter, JFrame frameForMessage) throws MissingDataException
	{
		List<AbstractExportFilter> filtersAdded = new ArrayList<AbstractExportFilter>();
		JobsDocument doc = getJobsDocument(schedule);
		if(doc.getJobs() == null)
		{
			doc.addNewJobs();
		}
		// All jobs appended in one call share a name taken from the current time in milliseconds.
		String jobName = String.valueOf(System.currentTimeMillis());
		nextFilter:
		for(AbstractExportFilter f : filter)
		{
			JobType job = f.createXMLJob();
			job.setName(jobName);
			for(JobType j : doc.getJobs().getJobArray())
			{
				// Every existing job is rebuilt as a filter for each new filter. A job that cannot
				// be rebuilt throws before anything is written to the schedule.
				AbstractExportFilter existing = create(fct, j);
				if(existing.similarTo(f))
				{
					// an equivalent job already exists: optionally take over the new path, but do not add a duplicate
					if(JOptionPane.YES_OPTION ==  JOptionPane.showConfirmDialog(frameForMessage, "Der Job \""+f.getJobTypeString()+"\" ist bereits im Auftrag enthalten. Wollen Sie den Pfad \u00fcbernehmen?", "Export schon vorhanden", JOptionPane.YES_NO_OPTION))
					{
						j.setFilepath(job.getFilepath());
					}
					continue nextFilter;
				}
				if(existing.similarTo(f))
				{
					job.setName(j.getName());
				}
			}
			// Each new job is inserted at index 0, so filters A then B end up ordered B, A,
			// followed by the older jobs.
			doc.getJobs().insertNewJob(0);
			doc.getJobs().setJobArray(0, job);
			filtersAdded.add(f);
		}
		// The document is stored even when every filter was skipped as a duplicate.
		schedule.setXmlData(doc.xmlText());
		return filtersAdded;
	}
	public static boolean replaceJob(Factory fct, AbstractSchedule schedule, JobsDocument doc, AbstractExportFilter oldFilter, AbstractExportFilter newFilter) throws MissingDataException
	{
		boolean replaced = false;
		if(doc != null && doc.getJobs() != null && oldFilter != null && newFilter != null)
		{
			for(int i=0; i<doc.getJobs().sizeOfJobArray(); i++)
			{
				JobType oldJob = doc.getJobs().getJobArray(i);
				// The job to replace is found by equality with the old filter's job.
				if(!oldJob.equals(oldFilter.getJob()))
				{
					continue;
				}
				JobType job = newFilter.createXMLJob();
				// The old job keeps its name and its position; set overwrites its content with the
				// new filter's job.
				job.setName(oldJob.getName());
				oldJob.set(job);
				replaced = true;
				break;
			}
			// The text is written back even when no job matched; the return value tells whether
			// one did.
			schedule.setXmlData(doc.xmlText());
		}
		return replaced;
	}
}
