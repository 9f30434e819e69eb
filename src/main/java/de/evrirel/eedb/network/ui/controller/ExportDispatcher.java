package de.evrirel.eedb.network.ui.controller;

import de.evrirel.eedb.network.exchange.autosar32.AutosarModelCache32;
import de.evrirel.eedb.network.exchange.autosar41.AutosarModelCache41;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.s3.ExportHelper;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.tellevo.collection.CollectionsOps;

import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

public class ExportDispatcher
{
	ExportController controller;

	public ExportDispatcher(ExportController controller)
	{
		this.controller = controller;
	}

	/**
	 * Dispatches the exports: <br>
	 *   adds them to the current schedule, <br>
	 *   runs them locally, <br>
	 *   or hands them to the server as export jobs <br>
	 * @param filterColl
	 *        the exports to dispatch
	 * @return the result of the last local export, otherwise <code>null</code>
	 */
	public ExportRunResult dispatch(List<AbstractExportFilter> filterColl)
	{
		ExportRunResult result = null;
		// A null or empty list returns null before any controller state is read.
		if (CollectionsOps.isEmpty(filterColl)) return result;

		// Non-administrators are routed into the open schedule, ahead of any local or server run;
		// administrators skip this and go on to the run mode checks.
		if (controller.getCurrentSchedule() != null && !controller.getFactory().getUser().isAdministrator())
		{
			controller.cmdAddExportsToCurrentSchedule(filterColl);
			return null;
		}

		if (!controller.isRunningExportsOnServer())
		{
			for (AbstractExportFilter filter : filterColl)
			{
				// Each call overwrites result, so only the last filter's outcome is returned;
				// earlier results are dropped.
				result = controller.cmdExportLocal(filter, true, null);
			}

			// Cache leeren, nachdem die Exporte lokal durchgefuehrt wurden
			AutosarModelCache32.getInstance().clear();
			AutosarModelCache41.getInstance().clear();

			return result;
		}

		// Alle Exporte async bei der aktuellen Schedule einreihen
		if (controller.addExportsToSchedule())
		{
			controller.cmdAddExportsToSchedule(filterColl);
			return result;
		}

		// Alle Exporte an den Server propagieren
		ExportHelper.createExportJobs(controller.getFactory(), filterColl, null);

		EEDBOptionPane.showDialog(JOptionPane.INFORMATION_MESSAGE,
				GUIResources.getString("ExportController.exportJob.transmitted"));

		return result;
	}

	public ExportRunResult dispatch(AbstractExportFilter filter)
	{
		return dispatch(Collections.singletonList(filter));
	}


}
