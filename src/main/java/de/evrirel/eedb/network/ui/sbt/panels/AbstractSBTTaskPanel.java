package de.evrirel.eedb.network.ui.sbt.panels;

import javax.swing.JOptionPane;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement.TaskStatus;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;

/**
 * Base for SBT requirement panels: decides whether the shown requirement may be committed, based
 * on its task state.
 */
public abstract class AbstractSBTTaskPanel extends CaptionPanel {

	public abstract AbstractRequirement getRequirement();
	
	/**
	 * Returns false if the user declines to commit with open tasks, or if the requirement is
	 * already confirmed but still needs more tasks.
	 */
	public boolean checkCommit() {
		if (!allTasksFinished() && // first check, if all tasks are finished!
				EEDBOptionPane.showConfirmDialog("SBT_CONFIRM_UNCOMPLETE_TASK") != JOptionPane.YES_OPTION) {					// check user about unresolved tasks
			return false; // user does not want to commit with this number of tasks
		}
		
		// Runs only after the open-task prompt was accepted or not needed, so the user may see
		// both dialogs.
		if (getRequirement().getTaskStatus() == TaskStatus.CONFIRMED_BUT_MORE_TODO) {
			EEDBOptionPane.showDialog(JOptionPane.INFORMATION_MESSAGE, "SVA wurde bereits an SBT bestätigt!");
			return false; // do not commit confirmed element. At least one additional tasks has to be performed
		}
		
		return true;
	}
	
	protected abstract boolean allTasksFinished();

	protected boolean showDeteleButton() {
		return false;
	}
	
	public TaskStatus getTaskStatus() {
		// Null-safe: a panel with no requirement yet reports no status.
		return getRequirement() == null ? null : getRequirement().getTaskStatus();
	}
}
