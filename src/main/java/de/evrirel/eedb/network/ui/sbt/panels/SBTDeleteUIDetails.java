/*
 * Shows one task for a delete requirement, whose checkable action button switches the
 * requirement's task status between FINISHED and DELETE_TODO. After each switch, updateTaskPanel
 * reads that status back to set the button's enablement, its selection and the row's status icon.
 * The task row is only built on the first getTaskPanel call, so getTaskPanel must run before
 * updateTaskPanel. checkCommit adds a yes/no warning on top of the superclass check whenever a
 * signal is present.
 */
package de.evrirel.eedb.network.ui.sbt.panels;

import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement.TaskStatus;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.sbt.subpanels.SBTTaskPanel;
import de.evrirel.eedb.network.ui.sbt.subpanels.SBTTaskPanelRow;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Details panel for SBT delete requirements, offering a single task
 * to mark the data as deleted.
 */
public class SBTDeleteUIDetails extends AbstractSBTUIDetails {

	/**
	 * Created in getTaskPanel and null before that; updateTaskPanel dereferences it without a
	 * check.
	 */
	private SBTTaskPanelRow deleteDataTask;
	
	public SBTDeleteUIDetails() {
		setName("SBTDeleteUIDetails");
	}
	
	@Override
	protected Component getTaskPanel() {
		if(taskPanel == null) {
			taskPanel = new SBTTaskPanel(2);
			taskPanel.setName("taskPanel");
			
			deleteDataTask = taskPanel.addNewTaskChecked(
					resGUI.getString("SBTDeleteUIDetails.TaskLoeschen.Name"),
					SBTTaskPanelRow.STATUS_UNTOUCHED,
					resGUI.getString("SBTDeleteUIDetails.TaskLoeschen.Aktion"),
					"");
			
			deleteDataTask.getAktionButton().addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// The button's selected state after the click decides the new status: selected
					// means deleted.
					markAsDeleted(deleteDataTask.getAktionButton().isSelected());
				}
			});
			
			taskPanel.renderTaskList();
	
		}
		return taskPanel;
	}

	protected void markAsDeleted(boolean deleted) {
		// Selected maps to FINISHED and unselected back to DELETE_TODO; updateTaskPanel then
		// re-syncs the button selection from this status through allTasksFinished.
		element.setTaskStatus(deleted ? 
				TaskStatus.FINISHED : TaskStatus.DELETE_TODO);
		updateTaskPanel();
	}
	
	@Override
	protected String getCaptionName() {
		return resGUI.getString("SBTDeleteUIDetails.Title");
	}
	
	@Override
	protected void updateTaskPanel() {
		// Changing the task needs both an editable factory and a user allowed to modify this
		// requirement's class; canRunDeleteDataTask adds the panel's own editability.
		boolean hasRight = 
			getFactory().isEditable() && getFactory().getUser().isAllowedToModify(getRequirement().getClass());
			
		deleteDataTask.getAktionButton().setEnabled(canRunDeleteDataTask() && hasRight);
		deleteDataTask.getAktionButton().setSelected(allTasksFinished());

		deleteDataTask.setStatus(getDeleteDataTaskStatus());
	}

	private boolean canRunDeleteDataTask() {
		return isEditable();
	}
	
	private int getDeleteDataTaskStatus() {
		// Only FINISHED shows as OK; every other status, DELETE_TODO included, shows as error.
		return (element.getTaskStatus() == TaskStatus.FINISHED) ? SBTTaskPanelRow.STATUS_OK : SBTTaskPanelRow.STATUS_ERROR;
	}
	
	@Override
	protected void checkStatus() {
		// nothing to do
	}
	
	@Override
	protected void computeInitialTaskStatus() {
		// nothing to do
	}
	
	@Override
	public boolean checkCommit() {
		// The superclass check runs first, so the signal warning only appears when that check
		// already allows the commit.
		boolean commit = super.checkCommit();
		
		if(commit && signal != null) {
			// With a signal present, any answer other than Yes vetoes the commit, including No or
			// closing the dialog.
			if(JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(
					MainController.getDefaultParentStaticFrame(), 
					resGUI.getString("SBTDeleteUIDetails.Warning.SignalExists"),
					resGUI.getString("SBTDeleteUIDetails.Warning.Title"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE)) 
			{
				return false;
			}
		}
		
		return commit;
	}
	
	@Override
	protected boolean allTasksFinished() {
		return element.getTaskStatus() == TaskStatus.FINISHED;
	}
}
