/*
 * Common base for export requests and export jobs. It declares the status, date, user and
 * lifecycle operations both provide, and splits the element name into export type, configuration
 * and bus. By default it has no active or savable jobs, does no release work, reports a run count
 * of 0 and refuses modification and deletion for every user.
 */
package de.evrirel.eedb.network.businessobjects.s3;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.IndependentElement;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.factory.Factory;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;

public abstract class AbstractServerExport extends IndependentElement implements IServerExport {

	public abstract ExportStatus getStatus();

	public abstract Integer getQueueNumber();

	public abstract User getUser();

	public abstract Timestamp getRequestDate();

	public abstract boolean isSingleExport();

	public abstract boolean isJob();

	public abstract Timestamp getStartDate();

	public abstract Timestamp getScheduleDate();

	public abstract Timestamp getFinishedDate();

	public abstract void completeJob();

	public abstract boolean canBeCanceled();

	public abstract boolean canBeSaved();

	public abstract boolean canBeCompleted();

	public abstract void setStatus(ExportStatus pStatus);

	public abstract AbstractSchedule getSchedule();

	/**
	 * Empty immutable default; AbstractRequest derives its status, dates and checks from this
	 * collection, so without an override they see no jobs.
	 */
	public Collection<ExportJob> getActiveExportJobs() {
		return Collections.<ExportJob> emptyList();
	}

	public Collection<ExportJob> getSavableExportJobs() {
		return Collections.<ExportJob> emptyList();
	}

	public String getExportType() {
		return findNamePart(0);
	}

	public String getExportConfig() {
		return findNamePart(1);
	}

	public String getExportBus() {
		return findNamePart(2);
	}

	// The name is made of '$'-separated parts: type, config, bus
	private String findNamePart(final int i) {
		// split drops trailing empty parts, so "EXP$CFG$BUS" gives three parts, "EXP$$" gives only
		// "EXP" (config and bus null), and a leading "$" gives an empty type; a null name yields
		// no parts.
		final String[] nameParts = getName() != null ? getName().split("\\$") : new String[0];
		return nameParts.length > i ? nameParts[i] : null;
	}

	// Nothing to do here
	@Override
	public void release(final Factory fct) {
	}

	@Override
	public void releaseCheck(final UserAsRole pUser, final Factory pReg) throws ReleaseException {
	}

	@Override
	public boolean isAllowedToDelete(final UserAsRole pUser) {
		// No user passes these checks, so server exports are never deletable or modifiable through
		// them.
		return false;
	}

	@Override
	public boolean isAllowedToModify(final UserAsRole pUser) {
		return false;
	}

	public Integer getRunCount() {
		return Integer.valueOf(0);
	}

}
