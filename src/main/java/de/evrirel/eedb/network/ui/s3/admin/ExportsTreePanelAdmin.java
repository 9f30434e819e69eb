/*
 * Administrator version of the export tree panel. Its save button writes the technical error log
 * of failed export jobs instead of the export itself, and the save-new button and zipped option
 * are hidden. Whether an export can be completed or cancelled is left to the export itself. It
 * also supplies the admin model, which adds a user column, and the admin table, which has widths
 * for seven columns.
 */
package de.evrirel.eedb.network.ui.s3.admin;

import de.evrirel.eedb.network.businessobjects.s3.AbstractServerExport;
import de.evrirel.eedb.network.businessobjects.s3.ExportJob;
import de.evrirel.eedb.network.businessobjects.s3.ExportStatus;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.s3.ExportOverviewDialog;
import de.evrirel.eedb.network.ui.s3.ExportTableModel;
import de.evrirel.eedb.network.ui.s3.ExportsTreePanel;
import de.evrirel.eedb.network.ui.s3.ExportsTreeTable;

import java.io.File;
import java.util.List;

public class ExportsTreePanelAdmin extends ExportsTreePanel
{

	public ExportsTreePanelAdmin(ExportOverviewDialog owner, Factory fct) 
	{
		super(owner, fct);
		getSaveButton().setText("Fehler speichern");
		getSaveNewButton().setVisible(false);
		getZippedSaveBox().setVisible(false);
	}
	
	@Override
	protected boolean canComplete(AbstractServerExport e)
	{
		return e.canBeCompleted();
	}

	@Override
	protected boolean canSave(AbstractServerExport e)
	{
		// Saving is offered only for a non-null job export whose status is ERROR, because only
		// such exports can have an error file.
		return e != null && e.isJob()  && e.getStatus() == ExportStatus.ERROR;
	}
	
	@Override
	protected boolean canCancel(AbstractServerExport e)
	{
		return e.canBeCanceled();
	}
	
	/**
	 * A list can be cancelled only if every job in it can be cancelled; an empty list returns
	 * true.
	 */
	@Override
	protected boolean canCancel(List<ExportJob> jobs)
	{
		for (final ExportJob abstractServerExport : jobs)
		{
			if (!canCancel(abstractServerExport))
			{
				return false;
			}
		}
		return true;
	}
	
	@Override
	protected void saveSelectedJob(final boolean withNewPath)
	{
		saveErrorFile();
	}
	
	/**
	 * Speichert die Fehlerdateien der gewählten Exporte.
	 */
	private void saveErrorFile()
	{
		// Selected exports that are not jobs are skipped. The loop stops at the first job without
		// a technical error, or when the user cancels the file chooser, so later selections are
		// not saved.
		final List<AbstractServerExport> exports = getSelectedExports();
		if (exports.isEmpty())
		{
			return;
		}
		try
		{
			for (final AbstractServerExport e : exports)
			{
				if (!e.isJob())
				{
					continue;
				}
				// Rebuilds the run result from the job's stored export result; null or no
				// technical error means there is nothing to write.
				ExportRunResult result = ExportRunResult.createFromExportResult(((ExportJob)e).getExportResult());
				if (result == null || !result.hasTechnicalError())
				{
					EEDBOptionPane.showDialog(1, "Für den gewählten Export steht keine Fehlerdatei zu Verfügung");
					return;
				}
				File target = askForTarget(result);
				if (target == null)
				{
					return;
				}
				result.writeTechnicalLogFile(target);
			}
		}
		catch (Exception ex)
		{
			// Fehler ausgeben und anzeigen
 			ex.printStackTrace();
 			EEDBOptionPane.showMessageDialog(this, ex);
		}
	}
	
	private File askForTarget(ExportRunResult result)
	{
		String filename = "error.txt";

		// Dateichooser initialisieren
		final SecureFileChooser d = new SecureFileChooser();
		d.setName("dFileChooser");
		// The chooser opens in the directory configured for exception files for the current user
		// and configuration, with "error.txt" already filled in.
		d.setCurrentDirectory(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.EXCEPTION, fct.getUser(),fct.getConfiguration())));
		d.setSelectedFile(new File(d.getCurrentDirectory().toString(), filename));
		if (d.showSaveDialog(this) == SecureFileChooser.APPROVE_OPTION && d.getSelectedFile() != null)
		{
			// If the user declines to overwrite an existing file, the dialog opens again until
			// they pick another file or cancel.
			if (d.getSelectedFile().exists() && !EEDBOptionPane.confirmReplaceFileDialog(this, d.getSelectedFile().getName()))
			{
				return askForTarget(result);
			}
			// Records the chosen path on the result before returning the file, so the result knows
			// where its log file went.
			result.filePath = d.getSelectedFile().toString();
			return d.getSelectedFile();
		}
		return null;
	}
	
	@Override
	protected ExportTableModel createTableModel() 
	{
		return new ExportTableModelAdmin(fct);
	}

	@Override
	protected ExportsTreeTable createTable() 
	{
		return new ExportsTreeTableAdmin();
	}

}
