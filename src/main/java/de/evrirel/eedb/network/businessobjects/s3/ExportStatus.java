package de.evrirel.eedb.network.businessobjects.s3;

/**
 * Internal status enum for export jobs.
 */
public enum ExportStatus
{
	/**
	 * The flag is true for states where a job cannot proceed further.
	 */
	NEW(false),			// freshly created
	SCHEDULED(false),	// local job scheduled to be sent to backend
    SCHEDULED_SBT(false), // SBT job scheduled to be sent to backend
	WAITING(false),		// job maybe send to backend, but not yet dispatched
	RUNNING(false),		// currently running on backend server
	ERROR(true),		// error, but unfinished, so user may resend to solve the problem on the server
	FINISHED_OK(true),	// finished with ok
	FINISHED_INFO(true),// finished with additional info
	FINISHED_ERROR(true),// finished with error
	CANCELED(true),		// unsucessfully canceled, may only deleted by clean up mechanism
	SAVED(true),        // job got SAVED status, only available for ref export jobs
    /**
     * DONE jobs are skipped by ExportRequest.getActiveExportJobs.
     */
    DONE(true);         // job finished mechanisms are ready, temporary state before deletion
	
	// indicates that such a job cannot proceed
	boolean deadEnd = false;

	private ExportStatus(boolean deadEnd)
	{
		this.deadEnd = deadEnd;
	}

	boolean isDeadEnd()
	{
		return deadEnd;
	}
}
