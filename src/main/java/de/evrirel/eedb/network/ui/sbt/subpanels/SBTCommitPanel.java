/*
 * Builds a one-row panel of accept, reject and delete buttons whose listeners act on whatever
 * requirement and factory the owning task panel returns at click time. Accept passes the owner's
 * checkCommit gate, forces FINISHED status and commits through SBTHelper. Reject refuses a
 * requirement already in CONFIRMED_BUT_MORE_TODO, otherwise forces FINISHED and rejects. Delete
 * hands the requirement to MainController. Nothing here recalculates the enabled state by itself,
 * so updateButtonState has to be called whenever the owner's requirement, status or factory
 * changes.
 */
package de.evrirel.eedb.network.ui.sbt.subpanels;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.sbt.panels.AbstractSBTTaskPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * A JPanel containing the accept, reject and delete buttons. The actions of these buttons work on the requirement of the
 * AbstractSBTTaskPanel it belongs to.
 */
public class SBTCommitPanel extends JPanel {
   protected static final ResourceBundle RESOURCE = GUIResources.getBundle();
   protected static final Logger LOGGER = Logger.getLogger(SBTCommitPanel.class);
   /**
    * One shared size of 100 by 20 pixels, used as the preferred size of all three buttons.
    */
   private static final Dimension DEFAULT_BUTTON_SIZE = new Dimension(100, 20);

   private JButton acceptButton;
   private JButton rejectButton;
   private JButton deleteButton;
   private final AbstractSBTTaskPanel taskPanel;

   /**
    * Create a SBTCommitPanel with accept, reject and delete buttons, positioned in the center.
    * 
    * @param _parent
    *           the {@link AbstractSBTTaskPanel} to which this panel is added. This is necessary to determine the commit state.
    * @param _deleteButton
    *           whether to show the delete button
    */
   public SBTCommitPanel(AbstractSBTTaskPanel _parent, boolean _deleteButton) {
      taskPanel = _parent;

      // create accept button
      acceptButton = new JButton(RESOURCE.getString("SBTCommitPanel.Commit"));
      acceptButton.setName("acceptButton");
      acceptButton.setPreferredSize(DEFAULT_BUTTON_SIZE);
      acceptButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // A false result from the owner's check stops the commit before the status is touched,
            // so a refused commit leaves the requirement unchanged.
            if (!taskPanel.checkCommit()) {
               return;
            }

            // make sure the finished state is set
            if (taskPanel.getRequirement().getTaskStatus() != AbstractRequirement.TaskStatus.FINISHED) {
               taskPanel.getRequirement().setTaskStatus(AbstractRequirement.TaskStatus.FINISHED);
            }
            SBTHelper.commitRequestToSBT(taskPanel.getFactory(), taskPanel.getRequirement());
         }
      });

      // create reject button
      rejectButton = new JButton(RESOURCE.getString("SBTCommitPanel.Reject"));
      rejectButton.setName("rejectButton");
      rejectButton.setPreferredSize(DEFAULT_BUTTON_SIZE);
      rejectButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
         // Unlike accept, reject runs no checkCommit gate; its only guard is this status test,
         // which shows a message and sends nothing.
         if (taskPanel.getRequirement().getTaskStatus() == AbstractRequirement.TaskStatus.CONFIRMED_BUT_MORE_TODO) {
            EEDBOptionPane.showDialog(1, "SVA wurde bereits an SBT bestätigt!");
            return;
         }
         // make sure the finished state is set
         if (taskPanel.getRequirement().getTaskStatus() != AbstractRequirement.TaskStatus.FINISHED) {
            taskPanel.getRequirement().setTaskStatus(AbstractRequirement.TaskStatus.FINISHED);
         }
         SBTHelper.rejectRequestToSBT(taskPanel.getFactory(), taskPanel.getRequirement());
         }
      });
      
      deleteButton = new JButton(RESOURCE.getString("SBTCommitPanel.Delete"));
      deleteButton.setName("deleteButton");
      deleteButton.setPreferredSize(DEFAULT_BUTTON_SIZE);
      // Visibility is fixed here and never changed later, while updateButtonState still toggles
      // the enabled state of the hidden button.
      deleteButton.setVisible(_deleteButton);
      deleteButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // The requirement is wrapped in a one-element set because the controller deletes
            // collections of elements.
            MainController.getInstance().deleteElements(Collections.singleton(taskPanel.getRequirement()));
         }
      });
      
      // Column 1 grows and takes all extra width, pushing the buttons in columns 2, 4 and 6 toward
      // the right edge; columns 3 and 5 are fixed 50dlu spacers.
      setLayout(new FormLayout(
            new ColumnSpec[] { ColumnSpec.decode("50dlu:grow(1.0)"), ColumnSpec.decode("center:50dlu"), ColumnSpec.decode("50dlu"), ColumnSpec.decode("center:50dlu"), ColumnSpec.decode("50dlu"), ColumnSpec.decode("center:50dlu"), },
            new RowSpec[] { RowSpec.decode("center:pref"), }));

      add(acceptButton, "2,1");
      add(rejectButton, "4,1");
      add(deleteButton, "6,1");
   }

   @Override
   public void setEnabled(boolean enabled) {
      // This sets all three buttons alike and discards the per-button rules of updateButtonState,
      // so enabling also enables accept and reject in CONFIRMED_BUT_MORE_TODO.
      super.setEnabled(enabled);
      acceptButton.setEnabled(enabled);
      rejectButton.setEnabled(enabled);
      deleteButton.setEnabled(enabled);
   }

   /**
    * Update the enabled/disabled state of the buttons
    */
   public void updateButtonState() {
      boolean edit = canEdit();
      // Example: editable factory, permitted user, status CONFIRMED_BUT_MORE_TODO gives accept and
      // reject disabled and delete enabled; any other status enables delete only when the factory
      // is a baseline.
      acceptButton.setEnabled(edit && taskPanel.getTaskStatus() != AbstractRequirement.TaskStatus.CONFIRMED_BUT_MORE_TODO);
      rejectButton.setEnabled(edit && taskPanel.getTaskStatus() != AbstractRequirement.TaskStatus.CONFIRMED_BUT_MORE_TODO);
      deleteButton.setEnabled(edit && (taskPanel.getFactory().isBaseline() || taskPanel.getTaskStatus() == AbstractRequirement.TaskStatus.CONFIRMED_BUT_MORE_TODO));
   }

   private boolean canEdit() {
      // The order of the conditions matters: the factory and requirement are checked for null
      // before getUser and getClass are called on them, and either being null gives false.
      return taskPanel.getFactory() != null && taskPanel.getFactory().isEditable() && taskPanel.getRequirement() != null && taskPanel.getFactory().getUser().isAllowedToModify(taskPanel.getRequirement().getClass());
   }
}
