/*
 * Lets a user fill in the byte order, DBC attributes and user membership of one CAN Signal,
 * editing that signal in place. Each control's getter builds the control on first call, caches it
 * in a field and attaches a listener that writes each user change straight to the signal.
 * getContentPanel lays out the form once and then copies the signal's current values into the
 * controls. buildContent places that form above the OK/Cancel bar. The user table edits the
 * signal's membership through the Authorized interface: it adds users chosen in an element list
 * and removes any selected users who are not managers.
 */
package de.evrirel.eedb.network.ui.sbt.dialog;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.AbstractDialog;

import de.evrirel.eedb.network.accessmanagement.Authorized;
import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationTableModel;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.text.JIntegerHexField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SBTCompleteSignalDialog extends AbstractDialog {
   private final Signal signal;
   private final Factory fct;
   private JPanel wordTypePanel = null;
   private JLabel wordTypeLabel = null;
   private JRadioButton intelRadioButton = null;
   private JRadioButton motorolaRadioButton = null;
   private JComponent commonSeparator;
   private JComponent ilSeparator;
   private JComponent userSeparator;
   private JLabel gensigmissingsourcevalueLabel;
   private JIntegerHexField genSigMissingSourceValueIntegerHexField;
   private JLabel nwmwakeupallowedLabel;
   private JCheckBox nWM_WakeupAllowedCheckBox;
   private JLabel genSigFuncTypeLabel;
   private JComboBox genSigFuncTypeComboBox;
   private PanelAddRemove panelAddRemove;
   private JNewSortingTable userAdminTable;
   private AuthorizationTableModel authorizationTableModel;
   private Authorized authorization;
   private JPanel contentPanel;
   private JPanel buttonPanel;

   /**
    * The owner frame comes from MainController's static default rather than a parameter. pSignal
    * must be non-null because its name goes into the title.
    */
   public SBTCompleteSignalDialog(Factory pFactory, Signal pSignal) {
      super(MainController.getDefaultParentStaticFrame());
      this.setPreferredSize(new Dimension(700, 600));
      this.setTitle("Signal vervollständigen: " + pSignal.getName());
      this.fct = pFactory;
      this.signal = pSignal;
      // The same object as signal, seen as Authorized, so member changes made in the user table
      // edit the signal itself.
      this.authorization = pSignal;
   }

   /**
    * The content panel goes in the BorderLayout centre (add without a constraint) and the
    * OK/Cancel bar goes in the south. Both are built on the first call.
    */
   protected JComponent buildContent() {
      JPanel panel = new JPanel();
      panel.setName("panel");
      panel.setLayout(new BorderLayout());
      panel.add(this.getContentPanel());
      panel.add(this.getButtonPanel(), "South");
      return panel;
   }

   /**
    * Builds the form once and caches it. Later calls return the same panel without reloading
    * values from the signal.
    */
   private JPanel getContentPanel() {
      if(this.contentPanel == null) {
         this.contentPanel = new JPanel();
         this.contentPanel.setName("contentPanel");
         // Column 1 holds right-aligned labels, column 3 holds growing controls and column 5 is a
         // second growing column, with gaps in columns 2 and 4. Odd rows 1 to 15 hold content with
         // gap rows between them. Row 16 is the only growing row, and it takes the user panel, so
         // that panel gets all extra height.
         FormLayout layout = new FormLayout(new ColumnSpec[]{ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)")}, new RowSpec[]{FormFactory.PREF_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.PREF_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.PREF_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.PREF_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.PREF_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.PREF_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)")});
         this.contentPanel.setLayout(layout);
         CellConstraints cc = new CellConstraints();
         this.contentPanel.add(this.getWordTypeLabel(), cc.xy(1, 1));
         this.contentPanel.add(this.getWordTypePanel(), cc.xy(3, 1, "left, center"));
         // Separators span all five columns (x 1, width 5) and head the common, IL and user
         // sections in turn.
         this.contentPanel.add(this.getCommonSeparator(), new CellConstraints(1, 3, 5, 1));
         this.contentPanel.add(this.getGensigmissingsourcevalueLabel(), new CellConstraints(1, 5));
         this.contentPanel.add(this.getGenSigMissingSourceValueIntegerHexField(), new CellConstraints(3, 5));
         this.contentPanel.add(this.getNwmwakeupallowedLabel(), new CellConstraints(1, 7));
         this.contentPanel.add(this.getNWM_WakeupAllowedCheckBox(), new CellConstraints(3, 7));
         this.contentPanel.add(this.getILSeparator(), new CellConstraints(1, 9, 5, 1));
         this.contentPanel.add(this.getGenSigFuncTypeLabel(), new CellConstraints(1, 11));
         this.contentPanel.add(this.getGenSigFuncTypeComboBox(), new CellConstraints(3, 11));
         this.contentPanel.add(this.getUserSeparator(), new CellConstraints(1, 13, 5, 1));
         this.contentPanel.add(this.getPanelAddRemove(), new CellConstraints(1, 16, 5, 1));
         // Values are copied in only after every control and its listener exist. Radio and
         // checkbox listeners are ActionListeners, which a programmatic setSelected does not fire.
         // If the signal reports neither byte order, both radios stay unselected; if it reports
         // both, the group keeps Motorola because it is set last.
         this.getIntelRadioButton().setSelected(this.signal.isWordTypeIntel());
         this.getMotorolaRadioButton().setSelected(this.signal.isWordTypeMotorola());
         this.getGenSigMissingSourceValueIntegerHexField().setNumber(this.signal.getDbcGenSigMissingSourceValue());
         // This fires the combo's ItemListener when the value differs from the model's first
         // entry, which writes the same value back to the signal.
         this.getGenSigFuncTypeComboBox().setSelectedItem(this.signal.getDBCGenSigFuncType());
         this.getNWM_WakeupAllowedCheckBox().setSelected(this.signal.isDBCNWM_WakeupAllowed());
         // The table model is bound to the authorization only here, so the user table shows no
         // members until the content panel is first built.
         this.getAuthorizationTableModel().setAuthorization(this.authorization);
      }

      return this.contentPanel;
   }

   private JPanel getButtonPanel() {
      if(this.buttonPanel == null) {
         this.buttonPanel = this.buildButtonBarWithOKCancel();
      }

      return this.buttonPanel;
   }

   private PanelAddRemove getPanelAddRemove() {
      if(this.panelAddRemove == null) {
         this.panelAddRemove = new PanelAddRemove();
         this.panelAddRemove.getRemoveButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent pEvent) {
               // managers are never removed
               Set<UserAsRole> usersToBeRemoved = new HashSet<>();
               // Rows are mapped from view index to model index because the table's view order can
               // differ from the model's. All users are collected before any removal, so every
               // selected row is read against the unchanged model.
               for(int selectedRow : SBTCompleteSignalDialog.this.getUserAdminTable().getSelectedRows()) {
                  UserAsRole lUser = SBTCompleteSignalDialog.this.getAuthorizationTableModel().getRowObject(SBTCompleteSignalDialog.this.userAdminTable.convertRowIndexToModel(selectedRow));
                  if(!SBTCompleteSignalDialog.this.getAuthorization().isManager(lUser)) {
                     usersToBeRemoved.add(lUser);
                  }
               }

               for(UserAsRole userToBeRemoved : usersToBeRemoved) {
                  SBTCompleteSignalDialog.this.getAuthorization().removeMember(userToBeRemoved);
               }

               // Runs once after all removals, even when every selected user was a manager and
               // nothing changed.
               SBTCompleteSignalDialog.this.getAuthorizationTableModel().resetUsers();
            }
         });
         this.panelAddRemove.getAddButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent pEvent) {
               ElementListDialog dialog = new ElementListDialog(SBTCompleteSignalDialog.this.fct, User.class, 2, false);
               dialog.open();
               if(!dialog.hasBeenCanceled()) {
                  // Each selected user goes through fct.registerObject, and the User it returns,
                  // not the selected object, is added as a member. The table refreshes only when
                  // the dialog was not cancelled.
                  for(Object user : dialog.getSelectedObjects()) {
                     User userClone = SBTCompleteSignalDialog.this.fct.registerObject((User)user);
                     SBTCompleteSignalDialog.this.getAuthorization().addMember(userClone);
                  }

                  SBTCompleteSignalDialog.this.getAuthorizationTableModel().resetUsers();
               }

            }
         });
         this.panelAddRemove.getScrollPane().setViewportView(this.getUserAdminTable());
         this.panelAddRemove.setName("panelAddRemove");
      }

      return this.panelAddRemove;
   }

   protected JNewSortingTable getUserAdminTable() {
      if(this.userAdminTable == null) {
         this.userAdminTable = new JNewSortingTable(this.getAuthorizationTableModel());
         this.userAdminTable.setName("userAdminTable");
         this.userAdminTable.setColumnSizeToFit(0);
      }

      return this.userAdminTable;
   }

   public AuthorizationTableModel getAuthorizationTableModel() {
      if(this.authorizationTableModel == null) {
         this.authorizationTableModel = new AuthorizationTableModel();
         // The factory is set once, when the model is created, before the model is given to the
         // table or bound to the authorization.
         this.authorizationTableModel.setFactory(this.fct);
      }

      return this.authorizationTableModel;
   }

   private Authorized getAuthorization() {
      return this.authorization;
   }

   private JLabel getGenSigFuncTypeLabel() {
      if(this.genSigFuncTypeLabel == null) {
         this.genSigFuncTypeLabel = new JLabel();
         this.genSigFuncTypeLabel.setText("GenSigFuncType");
         this.genSigFuncTypeLabel.setName("genSigFuncTypeLabel");
      }

      return this.genSigFuncTypeLabel;
   }

   private JComboBox getGenSigFuncTypeComboBox() {
      if(this.genSigFuncTypeComboBox == null) {
         this.genSigFuncTypeComboBox = new JComboBox();
         // The combo offers every DbcGenSigFuncType constant in declaration order. The model
         // starts with the first constant selected.
         ComboBoxModel lComboBoxModel = new DefaultComboBoxModel(Signal.DbcGenSigFuncType.values());
         this.genSigFuncTypeComboBox.setModel(lComboBoxModel);
         this.genSigFuncTypeComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent pItemEvent) {
               // Only SELECTED (value 1) events are handled. The DESELECTED event that comes with
               // each change is ignored, so the signal is written once per change, with the new
               // value.
               if(pItemEvent.getStateChange() == 1) {
                  Signal.DbcGenSigFuncType funcType = (Signal.DbcGenSigFuncType)SBTCompleteSignalDialog.this.genSigFuncTypeComboBox.getSelectedItem();
                  SBTCompleteSignalDialog.this.signal.setDBCGenSigFuncType(funcType);
               }

            }
         });
         this.genSigFuncTypeComboBox.setName("genSigFuncTypeComboBox");
      }

      return this.genSigFuncTypeComboBox;
   }

   private JCheckBox getNWM_WakeupAllowedCheckBox() {
      if(this.nWM_WakeupAllowedCheckBox == null) {
         this.nWM_WakeupAllowedCheckBox = new JCheckBox();
         this.nWM_WakeupAllowedCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent pActionEvent) {
               // Writes the checkbox state to the signal on each toggle by the user.
               SBTCompleteSignalDialog.this.signal.setDBCNWM_WakeupAllowed(SBTCompleteSignalDialog.this.nWM_WakeupAllowedCheckBox.isSelected());
            }
         });
         this.nWM_WakeupAllowedCheckBox.setName("nWM_WakeupAllowedCheckBox");
      }

      return this.nWM_WakeupAllowedCheckBox;
   }

   private JLabel getNwmwakeupallowedLabel() {
      if(this.nwmwakeupallowedLabel == null) {
         this.nwmwakeupallowedLabel = new JLabel();
         this.nwmwakeupallowedLabel.setText("NWM-WakeupAllowed");
         this.nwmwakeupallowedLabel.setName("nwmwakeupallowedLabel");
      }

      return this.nwmwakeupallowedLabel;
   }

   protected JLabel getGensigmissingsourcevalueLabel() {
      if(this.gensigmissingsourcevalueLabel == null) {
         this.gensigmissingsourcevalueLabel = new JLabel();
         this.gensigmissingsourcevalueLabel.setText("GenSigMissingSourceValue");
         this.gensigmissingsourcevalueLabel.setName("gensigmissingsourcevalueLabel");
      }

      return this.gensigmissingsourcevalueLabel;
   }

   protected JIntegerHexField getGenSigMissingSourceValueIntegerHexField() {
      if(this.genSigMissingSourceValueIntegerHexField == null) {
         this.genSigMissingSourceValueIntegerHexField = new JIntegerHexField();
         this.genSigMissingSourceValueIntegerHexField.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent pPropertyChangeEvent) {
               // Only changes to the number property are passed to the signal; other property
               // changes on the field are ignored.
               if(pPropertyChangeEvent.getPropertyName().equals("number")) {
                  SBTCompleteSignalDialog.this.signal.setDbcGenSigMissingSourceValue(SBTCompleteSignalDialog.this.genSigMissingSourceValueIntegerHexField.getNumber());
               }

            }
         });
         this.genSigMissingSourceValueIntegerHexField.setName("genSigMissingSourceValueIntegerHexField");
      }

      return this.genSigMissingSourceValueIntegerHexField;
   }

   protected JComponent getCommonSeparator() {
      if(this.commonSeparator == null) {
         this.commonSeparator = DefaultComponentFactory.getInstance().createSeparator("Allgemein");
         this.commonSeparator.setName("versionSeparator");
      }

      return this.commonSeparator;
   }

   protected JComponent getILSeparator() {
      if(this.ilSeparator == null) {
         this.ilSeparator = DefaultComponentFactory.getInstance().createSeparator("IL");
         this.ilSeparator.setName("ilSeparator");
      }

      return this.ilSeparator;
   }

   protected JComponent getUserSeparator() {
      if(this.userSeparator == null) {
         this.userSeparator = DefaultComponentFactory.getInstance().createSeparator("Benutzer");
         this.userSeparator.setName("userSeparator");
      }

      return this.userSeparator;
   }

   private JLabel getWordTypeLabel() {
      if(this.wordTypeLabel == null) {
         this.wordTypeLabel = new JLabel();
         this.wordTypeLabel.setText("Byteorder");
      }

      return this.wordTypeLabel;
   }

   private JPanel getWordTypePanel() {
      if(this.wordTypePanel == null) {
         FlowLayout flowLayout = new FlowLayout();
         this.wordTypePanel = new JPanel();
         this.wordTypePanel.setLayout(flowLayout);
         this.wordTypePanel.setName("WordTypePanel");
         flowLayout.setHgap(10);
         flowLayout.setVgap(0);
         // The field was assigned above, so these nested getWordTypePanel calls return it instead
         // of building it again.
         this.getWordTypePanel().add(this.getIntelRadioButton());
         this.getWordTypePanel().add(this.getMotorolaRadioButton());
         // The group makes the two radios mutually exclusive, so at most one byte order can be
         // selected.
         ButtonGroup wordTypeGroup = new ButtonGroup();
         wordTypeGroup.add(this.getIntelRadioButton());
         wordTypeGroup.add(this.getMotorolaRadioButton());
      }

      return this.wordTypePanel;
   }

   private JRadioButton getIntelRadioButton() {
      if(this.intelRadioButton == null) {
         this.intelRadioButton = new JRadioButton();
         this.intelRadioButton.setName("intelRadioButton");
         this.intelRadioButton.setText("Intel");
         this.intelRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               SBTCompleteSignalDialog.this.changeWordType();
            }
         });
      }

      return this.intelRadioButton;
   }

   private JRadioButton getMotorolaRadioButton() {
      if(this.motorolaRadioButton == null) {
         this.motorolaRadioButton = new JRadioButton();
         this.motorolaRadioButton.setName("motorolaRadioButton");
         this.motorolaRadioButton.setText("Motorola");
         this.motorolaRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               SBTCompleteSignalDialog.this.changeWordType();
            }
         });
      }

      return this.motorolaRadioButton;
   }

   /**
    * Intel is checked first. If neither radio is selected, the signal's word type is left
    * unchanged; otherwise the selected radio's constant, INTEL or MOTOROLA, is written.
    */
   private void changeWordType() {
      if(this.getIntelRadioButton().isSelected()) {
         this.signal.setWordType(Signal.INTEL);
      } else if(this.getMotorolaRadioButton().isSelected()) {
         this.signal.setWordType(Signal.MOTOROLA);
      }

   }
}
