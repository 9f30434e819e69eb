/*
 * Shows a header dialog for accepting or rejecting a selected object, with the mode given to the
 * constructor. The mode picks the dialog size and the icon, title and description strings. In
 * reject mode only, getPanelContent adds a reason text area whose document listener rechecks the
 * text length on every edit, recolouring the area and enabling or disabling the OK button. After
 * the dialog is used, callers read the entered text through getReasonText.
 */
package de.evrirel.eedb.network.ui.sbt.dialog;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.dialog.AbstractDialogWithHeader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AcceptRejectRequirementDialog extends AbstractDialogWithHeader {
   private static final String ICON_ACCEPT = "AcceptRejectRequirementDialog.Accept.icon";
   private static final String ICON_REJECT = "AcceptRejectRequirementDialog.Reject.icon";
   private static final String ICON_FALLBACK = "AcceptRejectRequirementDialog.Unknown.icon";
   public static final int MODE_ACCEPT = 1;
   public static final int MODE_REJECT = 2;
   private static final String TITLE_ACCEPT = "AcceptRejectRequirementDialog.Accept.title";
   private static final String DESCRIPTION_ACCEPT = "AcceptRejectRequirementDialog.Accept.description";
   private static final String TITLE_REJECT = "AcceptRejectRequirementDialog.Reject.title";
   private static final String DESCRIPTION_REJECT = "AcceptRejectRequirementDialog.Reject.description";
   private static final String TITLE_FALLBACK = "AcceptRejectRequirementDialog.Unknown.title";
   private static final String DESCRIPTION_FALLBACK = "AcceptRejectRequirementDialog.Unknown.description";
   private static final Dimension DIALOG_SIZE_ACCEPT = new Dimension(400, 150);
   private static final Dimension DIALOG_SIZE_REJECT = new Dimension(400, 250);
   /**
    * Holds MODE_ACCEPT or MODE_REJECT. Any other value, including this 0 default, selects the
    * Unknown strings and the accept size.
    */
   private int mode = 0;
   /**
    * Created only in reject mode and reset to null on each getPanelContent call, so null means
    * accept mode or content not yet built.
    */
   private JTextArea reasonArea;
   private static final Color TEXTFIELD_BACKGROUND;


   public AcceptRejectRequirementDialog(Factory _factory, Frame _owner, DBObject _selectedObject, int _mode) {
      super(_factory, _owner, _selectedObject);
      mode = _mode;
   }

   /**
    * Reject mode is 250 high instead of 150 to fit the reason area. Every other mode value, known
    * or not, gets the 400 by 150 accept size.
    */
   public Dimension getPreferredSize() {
      return mode == MODE_REJECT?DIALOG_SIZE_REJECT:DIALOG_SIZE_ACCEPT;
   }

   public JComponent getPanelContent() {
      JPanel panel = new JPanel(new BorderLayout());
      panel.setName("panel");
      reasonArea = null;
      if(mode == MODE_REJECT) {
         reasonArea = new JTextArea();
         reasonArea.setName("reasonArea");
         // All three callbacks recheck, so typing, deleting and attribute changes each re-evaluate
         // the OK state at once.
         reasonArea.getDocument().addDocumentListener(new DocumentListener() {
            public void removeUpdate(DocumentEvent e) {
               AcceptRejectRequirementDialog.this.checkBackground();
            }

            public void insertUpdate(DocumentEvent e) {
               AcceptRejectRequirementDialog.this.checkBackground();
            }

            public void changedUpdate(DocumentEvent e) {
               AcceptRejectRequirementDialog.this.checkBackground();
            }
         });
         JScrollPane scrollPane = new JScrollPane(reasonArea);
         scrollPane.setName("scrollPane");
         panel.add(scrollPane, "Center");
      }

      // Sets the starting state for the empty area: length 0 is outside 1..1024, so OK starts
      // disabled if the OK button already exists.
      this.checkBackground();
      return panel;
   }

   /**
    * checkBackground does nothing while okButton is null, so it runs again here after the
    * superclass builds the button panel. Whichever builder runs last applies the starting OK
    * state.
    */
   protected JPanel getButtonPanel() {
      JPanel btnPanel = super.getButtonPanel();
      this.checkBackground();
      return btnPanel;
   }

   protected String getDialogIcon() {
      switch(mode) {
      case MODE_ACCEPT:
         return "AcceptRejectRequirementDialog.Accept.icon";
      case MODE_REJECT:
         return "AcceptRejectRequirementDialog.Reject.icon";
      default:
         return "AcceptRejectRequirementDialog.Unknown.icon";
      }
   }

   protected String getDialogTitle() {
      switch(mode) {
      case MODE_ACCEPT:
         return "AcceptRejectRequirementDialog.Accept.title";
      case MODE_REJECT:
         return "AcceptRejectRequirementDialog.Reject.title";
      default:
         return "AcceptRejectRequirementDialog.Unknown.title";
      }
   }

   protected String getDialogDescription() {
      switch(mode) {
      case MODE_ACCEPT:
         return "AcceptRejectRequirementDialog.Accept.description";
      case MODE_REJECT:
         return "AcceptRejectRequirementDialog.Reject.description";
      default:
         return "AcceptRejectRequirementDialog.Unknown.description";
      }
   }

   /**
    * Allows a reason of 1 to 1024 characters inclusive. A length of 0 or 1025 gives
    * TEXTFIELD_BACKGROUND and a disabled OK button; 1 or 1024 gives white and an enabled one. In
    * accept mode reasonArea is null, so the OK button is left as it is.
    */
   private void checkBackground() {
      if(reasonArea != null && this.okButton != null) {
         if(reasonArea.getDocument().getLength() >= 1 && reasonArea.getDocument().getLength() <= 1024) {
            reasonArea.setBackground(Color.white);
            this.okButton.setEnabled(true);
         } else {
            reasonArea.setBackground(TEXTFIELD_BACKGROUND);
            this.okButton.setEnabled(false);
         }
      }

   }

   /**
    * Valid only in reject mode after getPanelContent has run; otherwise reasonArea is null and
    * this throws NullPointerException.
    */
   public String getReasonText() {
      return reasonArea.getText();
   }

   static {
      TEXTFIELD_BACKGROUND = new Color(16751460);
   }
}
