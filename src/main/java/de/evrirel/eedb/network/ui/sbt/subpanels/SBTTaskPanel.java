package de.evrirel.eedb.network.ui.sbt.subpanels;

import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ui.GUIResources;

import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This Component will do its best to mimic a status screen of SBT. There is no data binding or any other eedb specific functionality here, so
 * this class can be used elsewhere for mimicking one.
 * 
 * This component is meant to be used together with a commit panel such as <b>SBTCommitPanel</b>.
 */
public class SBTTaskPanel extends JPanel {
   protected static final ResourceBundle resGUI = GUIResources.getBundle();
   private static final Icon TASK_ICON = ResourceUtils.getIcon("review.icon");

   private List<SBTTaskPanelRow> taskList = new ArrayList<SBTTaskPanelRow>();
   /**
    * Rows added beyond this count are kept in the list but never rendered.
    */
   private int numberOfPossibleTasks;

   /**
    * Creates an JPanel with a maximum of _numberOfPossibleTasks number of tasks.
    * 
    * @param _numberOfPossibleTasks
    */
   public SBTTaskPanel(int _numberOfPossibleTasks) {
      super();
      setLayout(makeLayout(_numberOfPossibleTasks));
   }

   private LayoutManager makeLayout(int _numberOfPossibleTasks) {
      String cols = "right:pref,4dlu,left:pref:grow(1.0),8dlu,center:pref,8dlu,center:pref,8dlu,left:pref:grow(2.0)";
      this.numberOfPossibleTasks = _numberOfPossibleTasks;
      // One header row plus one content row per possible task, each followed by an 8dlu gap; for 3
      // tasks that is 8 row specs.
      StringBuffer rows = new StringBuffer("center:pref,8dlu");

      for (int i = 0; i < numberOfPossibleTasks; i++) {
         rows.append(",center:pref,8dlu");
      }
      return new FormLayout(cols, rows.toString());

   }

   /**
    * Adds a new predefined task to this panel.
    * 
    * @param _newTask
    */
   public void addTask(SBTTaskPanelRow _newTask) {
      taskList.add(_newTask);
   }

   /**
    * Create a new task and put it in the task list.
    * 
    * @param _name
    *           the task name
    * @param _status
    *           current status. {@code 0} for "not validated", {@code 1} for "OK", {@code 2} for "warning" or {@code 3} for "error"
    * @param _aktionName
    *           name of the ActionButton. If {@code null} is set, no button is rendered
    * @param _comment
    *           a comment for the task
    * @return the created {@link SBTTaskPanelRow} containing all informations about this task and its GUI
    */
   public SBTTaskPanelRow addNewTask(String _name, int _status, String _aktionName, String _comment) {
      SBTTaskPanelRow newTask = new SBTTaskPanelRow(_name, _status, _aktionName, _comment);
      this.taskList.add(newTask);
      return newTask;
   }

   /**
    * Create a new task with a checkbox instead of a normal button and put it in the task list.
    * 
    * @param _name
    *           the task name
    * @param _status
    *           current status. {@code 0} for "not validated", {@code 1} for "OK", {@code 2} for "warning" or {@code 3} for "error"
    * @param _aktionName
    *           name of the ActionButton. If {@code null} is set, no button is rendered
    * @param _comment
    *           a comment for the task
    * @return the created {@link SBTTaskPanelRow} containing all informations about this task and its GUI
    */
   public SBTTaskPanelRow addNewTaskChecked(String _name, int _status, String _aktionName, String _comment) {
      SBTTaskPanelRow newTask = new SBTTaskPanelCheckboxRow(_name, _status, _aktionName, _comment);
      this.taskList.add(newTask);
      return newTask;
   }

   /**
    * Call this once after all tasks are added; calling it again adds a second set of the same
    * components.
    */
   public void renderTaskList() {
      // add captions
      add(new JLabel(resGUI.getString("SBTTaskPanel.Status")), "5,1");
      add(new JLabel(resGUI.getString("SBTTaskPanel.Aktion")), "7,1");

      // add tasks
      for (int i = 0; i < taskList.size() && i < numberOfPossibleTasks; i++) {
         SBTTaskPanelRow row = taskList.get(i);
         // Task i sits on the odd row 3 + 2i, just below the header on row 1; for example i = 2
         // gives row 7.
         add(new JLabel(TASK_ICON), "1," + (3 + (i * 2)));
         add(row.getNameLabel(), "3," + (3 + (i * 2)));
         add(row.getStatusLabel(), "5," + (3 + (i * 2)));
         // Rows whose action name was null have no button, so column 7 stays empty for them.
         if (row.isAktionEnabled())
            add(row.getAktionButton(), "7," + (3 + (i * 2)));

         add(row.getCommentLabel(), "9," + (3 + (i * 2)));

      }
   }
}
