/*
 * Runs two tasks for an import requirement: transferring the imported data, then completing it.
 * The requirement's task status drives the panel. computeInitialTaskStatus seeds it from the diff
 * results, transferData and completeData advance it and commit, and updateTaskPanel derives the
 * button states and icons from it. When signal is set, the transfer goes through a compare dialog
 * and a confirmation of any removals; otherwise there is only a yes/no prompt. Both commit paths
 * revert on exception, and both always reload the bus network data and rematch signals.
 * checkCommit gathers every missing or differing signal, encoding and unit into one warning before
 * deferring to the superclass.
 */
package de.evrirel.eedb.network.ui.sbt.panels;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement.TaskStatus;
import de.evrirel.eedb.network.businessobjects.sbt.ImportWrapper;
import de.evrirel.eedb.network.diff.DiffNode;
import de.evrirel.eedb.network.diff.DiffResources;
import de.evrirel.eedb.network.diff.RemoveNode;
import de.evrirel.eedb.network.diff.ui.CompareHelper;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.tool.sbt.SBTHelper.SBTDiffStatus;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.sbt.dialog.SBTCompareDialog;
import de.evrirel.eedb.network.ui.sbt.dialog.SBTCompleteSignalDialog;
import de.evrirel.eedb.network.ui.sbt.subpanels.SBTTaskPanel;
import de.evrirel.eedb.network.ui.sbt.subpanels.SBTTaskPanelRow;
import de.evrirel.eedb.network.ui.tree.ElementCache;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JOptionPane;

/**
 * Details panel for SBT import requirements, offering tasks to transfer
 * the imported data and to complete it afterwards.
 */
public class SBTImportUIDetails extends AbstractSBTUIDetails {

	/**
	 * Both rows are created in getTaskPanel; updateTaskPanel dereferences them, so it must run
	 * only after the panel exists.
	 */
	private SBTTaskPanelRow transferDataTask, completeDataTask;
	
	public SBTImportUIDetails() {
		setName("SBTImportUIDetails");
	}
	
	@Override
	protected Component getTaskPanel() {
		if(taskPanel == null) {
			taskPanel = new SBTTaskPanel(2);
			taskPanel.setName("taskPanel");
			
			transferDataTask = taskPanel.addNewTask(
					resGUI.getString("SBTImportUIDetails.TaskUebernehmen.Name"),
					SBTTaskPanelRow.STATUS_UNTOUCHED,
					resGUI.getString("SBTImportUIDetails.TaskUebernehmen.Aktion"),
					"");
			// The completion row starts with error status, and its button is disabled below.
			completeDataTask = taskPanel.addNewTask(
					resGUI.getString("SBTImportUIDetails.TaskVervollstaendigen.Name"),
					SBTTaskPanelRow.STATUS_ERROR,
					resGUI.getString("SBTImportUIDetails.TaskVervollstaendigen.Aktion"),
					"");
					
			taskPanel.renderTaskList();
			
			transferDataTask.getAktionButton().addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					transferData();
				}
			});
				
			completeDataTask.getAktionButton().addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					completeData();
				}
			});
			
			// Stays off until updateTaskPanel sees TRANSFER_DONE_MORE_TODO and the user has the
			// right to modify.
			completeDataTask.getAktionButton().setEnabled(false);
		}
		return taskPanel;
	}

	protected void completeData() {
		// Without a signal there is nothing to complete, so the status stays unchanged.
		if( signal == null ) {
			return;
		}
		
		SBTCompleteSignalDialog dialog = 
			new SBTCompleteSignalDialog(getFactory(), signal);

		dialog.open();
		// Canceling the dialog leaves the status and the data as they were.
		if(dialog.hasBeenCanceled()) {
			return;
		}
		
		try {
			// The FINISHED status is committed at once; if the commit throws, the factory is
			// reverted and no info dialog appears.
			element.setTaskStatus(TaskStatus.FINISHED);
			getFactory().commitAndResume();

			EEDBOptionPane.showInfoDialog("SBT_DATA_COMPLETED");
		} 
		catch(Exception e) {
			getFactory().revertAndResume(true);
		}
		finally {
			// Runs on success and on failure alike, so the panel always reflects the bus network
			// data as it stands after the attempt.
			reloadBusnetData();
			matchSignalsAgainstBusnet();
		}
	}

	protected void transferData() {
		// When signal is set, the user first reviews the differences between the SBT signal and
		// signal in a compare dialog.
		if( signal != null ) {
			Signal sbtSignal = getSBTSignal();
	
						
			SBTCompareDialog dialog = CompareHelper
					.createSBTCompareDialog(getFactory(), sbtSignal, signal);
			dialog.open();
			
			if(dialog.hasBeenCanceled()) {
				return;
			}
						
			// Removals found in the comparison need their own confirmation before anything is
			// imported.
			if(!confirmIncompatibleChanges(dialog)) { 
				return;
			}
		}
		else {
			// 0 is the Yes answer; No or closing the dialog aborts without importing.
			if(0 != JOptionPane.showConfirmDialog(
					MainController.getDefaultParentStaticFrame(), 
					resGUI.getString("SBTImportUIDetails.ImportDialog.Message"), 
					resGUI.getString("SBTImportUIDetails.ImportDialog.Title"), 
					JOptionPane.YES_NO_OPTION)) 
			{
				return;
			}
		}
		
		// The interactive path always passes true, so status and info dialog follow the showDialog
		// branches.
		importData(true);
	}
	
	/**
	 * Returns true only when both the transfer and the commit succeed. With showDialog false the
	 * status always becomes FINISHED and no info dialog appears. With true, a missing signal
	 * leaves TRANSFER_DONE_MORE_TODO, which enables the completion task.
	 */
	public boolean importData(boolean showDialog) {
		boolean result = false;
		try {
			ImportWrapper wrapper = createImportWrapper();
	
			SBTHelper.transferData(getFactory(), wrapper);
			
			if( showDialog ) {
				element.setTaskStatus( (signal == null) ? 
						TaskStatus.TRANSFER_DONE_MORE_TODO : TaskStatus.FINISHED);
			}
			else {
				element.setTaskStatus( TaskStatus.FINISHED);
			}
			
			getFactory().commitAndResume();

			// Only the path without a signal flags the element cache for reload.
			if(signal == null) {
				ElementCache.markReload();
			}

			if( showDialog) {
				EEDBOptionPane.showInfoDialog("SBT_DATA_IMPORTED");
			}
			
			result = true;
		} 
		catch(Exception e) {
			// Any exception is printed, the factory is reverted and false is returned, with no
			// error dialog.
			e.printStackTrace();
			
			getFactory().revertAndResume(true);
			
			result = false;
		}
		finally {
			reloadBusnetData();
			matchSignalsAgainstBusnet();
		}

		return result;
	}
	
	private boolean confirmIncompatibleChanges(SBTCompareDialog dialog) {
		// Only RemoveNode children of the changed node count as incompatible; other kinds of
		// difference pass without a prompt.
		Collection<DiffNode> incompatibleDiffs = new HashSet<DiffNode>();
		
		StringBuffer s = new StringBuffer();
		for(DiffNode node : dialog.getChangedNode().getSubDiffNodes()) {
			if( node instanceof RemoveNode ) {
				incompatibleDiffs.add(node);

				// Each removal adds one tab-indented line, such as "\t- <name>\n", to the text
				// shown in the confirmation.
				s.append("\t- " + DiffResources.
						 getDiffName(((RemoveNode)node).getDifferentiable()) + "\n");
			}
		}
		
		if(incompatibleDiffs.isEmpty()) {
			return true;
		}
		
		// Only answer 0 confirms; any other answer cancels the transfer.
		return EEDBOptionPane.
			showConfirmDialog("SBT_CONFIRM_INCOMPATIBLE_DATA", new Object[]{s.toString()})
			 		== 0;
	}

	private ImportWrapper createImportWrapper() {
		// The wrapper carries the requirement together with the panel's current signal, encoding
		// and unit into SBTHelper.transferData.
		ImportWrapper importWrapper = new ImportWrapper(element);
		
		importWrapper.signal = signal;
		importWrapper.signalEncoding = encoding;
		importWrapper.unit = unit;		
		
		return importWrapper;
	}
	
	@Override
	protected String getCaptionName() {
		return resGUI.getString("SBTImportUIDetails.Title");
	}

	private boolean canRunTransferDataTask() {
		// Transfer is offered only while the panel is editable, the transfer is not yet done and
		// differences exist.
		if(isEditable() && element.getTaskStatus().isTransferDone() == false ) {
			return !hasNoDiffs();
		}

		return false;
	}
	
	private boolean canRunCompleteDataTask() {
		if(!isEditable())
			return false;
		
		// Completion becomes possible only in the state left by a transfer without a signal.
		return (element.getTaskStatus() == TaskStatus.TRANSFER_DONE_MORE_TODO);
	}

	@Override
	protected void updateTaskPanel() {
		// The same rights check as for the delete panel: an editable factory and a user allowed to
		// modify this requirement's class.
		boolean hasRight = 
			getFactory().isEditable() && getFactory().getUser().isAllowedToModify(getRequirement().getClass());
		
		transferDataTask.getAktionButton().setEnabled(canRunTransferDataTask() && hasRight);
		
		transferDataTask.setStatus(getTransferDataTaskStatus());
		
		completeDataTask.getAktionButton().setEnabled(canRunCompleteDataTask() && hasRight);

		completeDataTask.setStatus(getCompleteDataTaskStatus());
	}

	private int getTransferDataTaskStatus() {
		return (element.getTaskStatus().isTransferDone()) ? SBTTaskPanelRow.STATUS_OK : SBTTaskPanelRow.STATUS_ERROR;
	}

	private int getCompleteDataTaskStatus() {
		// The icon is inverted relative to transfer: a status that still needs completion shows as
		// error.
		return (element.getTaskStatus().needsCompletion()) ? SBTTaskPanelRow.STATUS_ERROR : SBTTaskPanelRow.STATUS_OK;
	}

	@Override
	protected void computeInitialTaskStatus() {
		// A missing signal needs both transfer and further work; otherwise the status is FINISHED
		// when there are no diffs and TRANSFER_TODO when there are.
		if( signalStatus == SBTDiffStatus.MISSING) {
			element.setTaskStatus(TaskStatus.TRANSFER_AND_MORE_TODO);
		}
		else {
			element.setTaskStatus( ( hasNoDiffs() ) ? TaskStatus.FINISHED : TaskStatus.TRANSFER_TODO);
		}
	}
	
	@Override
	protected boolean allTasksFinished() {
		// Finished only when both rows would show OK, for example after completeData has set
		// FINISHED.
		return getTransferDataTaskStatus() == SBTTaskPanelRow.STATUS_OK 
			&& getCompleteDataTaskStatus() == SBTTaskPanelRow.STATUS_OK;
	}
	
	@Override
	public boolean checkCommit() {
		// Collects one line per problem; a missing signal plus a differing unit, for example, give
		// two lines.
		String message = "";
		
		if( getSBTSignal() != null ) {
			if( getSignalStatus() == SBTDiffStatus.MISSING ) {
				MessageFormat msg = new MessageFormat(resGUI.getString("SBTImportUIDetails.Warning.MissingSignal"));
				message += msg.format(new Object[]{ getSBTSignal()}) + "\n";
			}
			if( getSignalStatus() == SBTDiffStatus.NOT_IDENTICAL ) {
				MessageFormat msg = new MessageFormat(resGUI.getString("SBTImportUIDetails.Warning.NotIdenticalSignal"));
				message += msg.format(new Object[]{ getSBTSignal()}) + "\n";
			}
		}
		if( getSBTSignalEncoding() != null ) {
			if( getSignalCodingStatus() == SBTDiffStatus.MISSING ) {
				MessageFormat msg = new MessageFormat(resGUI.getString("SBTImportUIDetails.Warning.MissingCoding"));
				message += msg.format(new Object[]{ getSBTSignalEncoding()}) + "\n";
			}
			if( getSignalCodingStatus() == SBTDiffStatus.NOT_IDENTICAL ) {
				MessageFormat msg = new MessageFormat(resGUI.getString("SBTImportUIDetails.Warning.NotIdenticalCoding"));
				message += msg.format(new Object[]{ getSBTSignalEncoding()}) + "\n";
			}
		}
		if( getSBTUnit() != null ) {
			if( getUnitStatus() == SBTDiffStatus.MISSING ) {
				MessageFormat msg = new MessageFormat(resGUI.getString("SBTImportUIDetails.Warning.MissingUnit"));
				message += msg.format(new Object[]{ getSBTUnit()}) + "\n";
			}
			if( getUnitStatus() == SBTDiffStatus.NOT_IDENTICAL ) {
				MessageFormat msg = new MessageFormat(resGUI.getString("SBTImportUIDetails.Warning.NotIdenticalUnit"));
				message += msg.format(new Object[]{ getSBTUnit()}) + "\n";
			}
		}

		// A non-empty list is framed by header and footer texts; any answer other than 0 vetoes
		// the commit.
		if( message.length() > 0) {
			message = resGUI.getString("SBTImportUIDetails.Warning.Text") + "\n\n" + message + "\n" 
				+ resGUI.getString("SBTImportUIDetails.Warning.Text2");
	
			if( 0 != JOptionPane.showConfirmDialog(
					MainController.getDefaultParentStaticFrame(), 
					message, 
					resGUI.getString("SBTImportUIDetails.Warning.Title"), 
					JOptionPane.YES_NO_OPTION) )
			{
				return false;
			}
		}
		
		// The superclass check runs only when there was no warning or the user confirmed it.
		return super.checkCommit();
	}
}
