package de.evrirel.eedb.network.ui.sbt.subpanels;

import com.jgoodies.uif_lite.application.ResourceUtils;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Represents the content inside one Row as used by {@link SBTTaskPanel}
 */
public class SBTTaskPanelRow {
   private static final Icon STATUS_OK_ICON = ResourceUtils.getIcon("quality.ok.icon");
   private static final Icon STATUS_WARNING_ICON = ResourceUtils.getIcon("quality.level.warning.icon");
   private static final Icon STATUS_ERROR_ICON = ResourceUtils.getIcon("quality.error.icon");
   private static final Icon STATUS_UNTOUCHED_ICON = ResourceUtils.getIcon("quality.level.identifier.icon");

   private static final int BUTTON_WIDTH = 100;
   private static final int BUTTON_HEIGHT = 20;

   /**
    * These values are the status codes accepted by setStatus and by SBTTaskPanel.addNewTask.
    */
   public static final int STATUS_UNTOUCHED = 0;
   public static final int STATUS_OK = 1;
   public static final int STATUS_WARNING = 2;
   public static final int STATUS_ERROR = 3;

   private String name;
   private JLabel nameLabel;
   private JLabel statusLabel;
   /**
    * the button displayed in the Aktion-Column. If no Button shall be used, this must be null
    */
   private AbstractButton aktionButton;
   private JLabel commentLabel;

   /**
    * Initialises name and corresponding JLabel, the status and comment JLabels and the aktion Button
    * @param _name
    */
   public SBTTaskPanelRow(String _name) {
      super();
      this.name = _name;
      nameLabel = new JLabel(name);
      statusLabel = new JLabel();
      // createAktionButton is called from the constructor, so overrides must not rely on subclass
      // fields, which are not yet initialised.
      aktionButton = createAktionButton();
      aktionButton.setName("aktionButton");
      // Preferred, minimum and maximum are all set to 100 x 20 so layouts cannot stretch or shrink
      // the button.
      aktionButton.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
      aktionButton.setMinimumSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
      aktionButton.setMaximumSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
      commentLabel = new JLabel();

   }

   /**
    * Creates a new Row object and sets the desired properties
    * @param _name
    * @param _status
    * @param _aktionName
    * @param _comment
    */
   public SBTTaskPanelRow(String _name, int _status, String _aktionName, String _comment) {
      this(_name);
      setStatus(_status);
      setAktionName(_aktionName);
      setComment(_comment);
   }

   /**
    * Creates the action button displayed inside this row. This method is called from the constructor.
    * 
    * @return {@link AbstractButton}
    */
   protected AbstractButton createAktionButton() {
      JButton button = new JButton();
      button.setName("aktionButton");
      return button;
   }

   /**
    * Sets a new comment for this row.
    * 
    * @param _comment
    */
   public void setComment(String _comment) {
      this.commentLabel.setText(_comment);
      this.commentLabel.setToolTipText(_comment);
   }

   /**
    * Sets a new name and label for the action button. {@code null} removes the button.
    * 
    * @param _aktionName
    */
   public void setAktionName(String _aktionName) {
      if (_aktionName == null) {
         // Dropping the button cannot be undone: once it is null, any later non-null name throws a
         // NullPointerException.
         aktionButton = null;
      } else {
         aktionButton.setText(_aktionName);
         aktionButton.setToolTipText(_aktionName);
      }
   }

   /**
    * Update the JLabel for this task
    * 
    * @param _status
    */
   public void setStatus(int _status) {
      // Codes outside 0 to 3 are ignored and leave the previous icon in place.
      switch (_status) {
      case STATUS_ERROR:
         statusLabel.setIcon(STATUS_ERROR_ICON);
         break;
      case STATUS_WARNING:
         statusLabel.setIcon(STATUS_WARNING_ICON);
         break;
      case STATUS_OK:
         statusLabel.setIcon(STATUS_OK_ICON);
         break;
      case STATUS_UNTOUCHED:
         statusLabel.setIcon(STATUS_UNTOUCHED_ICON);
         break;
      }

   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((name == null) ? 0 : name.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      SBTTaskPanelRow other = (SBTTaskPanelRow) obj;
      if (name == null) {
         if (other.name != null)
            return false;
      } else if (!name.equals(other.name))
         return false;
      return true;
   }

   public String getName() {
      return name;
   }

   public JLabel getNameLabel() {
      return nameLabel;
   }

   public JLabel getStatusLabel() {
      return statusLabel;
   }

   public AbstractButton getAktionButton() {
      return aktionButton;
   }

   public JLabel getCommentLabel() {
      return commentLabel;
   }

   /**
    * Checks if a action button is created for this row.
    * 
    * @return {@code true} if an action button is defined
    */
   public boolean isAktionEnabled() {
      return aktionButton != null;
   }

}
