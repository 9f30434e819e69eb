package de.evrirel.eedb.network.ui.sbt.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.errorhandling.SBTImportFailedInvalidDocumentException;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.tellevo.util.LOG;

import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * The <code>SBTUIIdent</code> shows the identification of the SBT-interface.
 */
public class SBTUIIdent extends CaptionPanel {
   static private ResourceBundle resGUI = GUIResources.getBundle();

   private AbstractRequirement element;
   private JTextField nameField;
   private JLabel nameLabel;
   private JTextField exportIDField;
   private JLabel exportIdLabel;
   private JTextField xmlFileNameArea;
   private JLabel xmlFileNameLabel;
   private JLabel requesterLabel;
   private JTextField requesterField;

   /**
    * Creates a new instance of this class and initialise its GUI elements.
    */
   public SBTUIIdent() {
      MainFrame.enableHelp(this);

      initialize();
      this.setName("SBTUIIdent.caption.text");
   }

   /**
    * sets the hibernate Object loaded in UIView.
    * 
    * @param pObject
    *           The Loaded Object
    */
   @Override
   public void setModel(Object pObject) {
      // check for deleted Elements
      if ((getFactory() != null) && (getFactory().refreshObject((AbstractRequirement) pObject) == null)) {
         // A null result from refreshObject means the element no longer exists in the database, so
         // the tree is reloaded and the view is cleared instead of showing stale data.
         MainController.getInstance().cmdRefreshDatabase(true);
         JOptionPane.showMessageDialog(null, GUIResources.getBundle().getString("ElementTreeModel.ElementDeleted"));
         // Clearing goes through setElement, which only stores null and leaves the fields showing
         // their previous text.
         setElement(null);
      } else {
         setElement((AbstractRequirement) pObject);
      }
   }

   /**
    * Returns the {@link AbstractRequirement} linked to this view.
    */
   protected AbstractRequirement getElement() {
      return this.element;
   }

   /**
    * Sets the {@code AbstractRequirement} linked to this view.
    */
   protected void setElement(AbstractRequirement pElement) {
      // Setting the same instance again is a no-op, so the fields are not refreshed when the
      // object's contents change but its identity does not.
      if (this.element != pElement) {
         this.element = pElement;
         if (getElement() != null) {
            getNameField().setText(getElement().getName());
            getExportIdField().setText(getElement().getExportIdAsString());
            getXmlFileNameField().setText(getElement().getImportFile());
            // Reading the requester can fail when the imported document is invalid; only that
            // cause is shown and logged, and any other runtime exception is rethrown unchanged.
            try {
               // The other three fields are filled before this call, so a failure here leaves them
               // showing the new element while the requester keeps its old text.
               getRequesterNameField().setText(getElement().getRequester());
            } catch (RuntimeException e) {
               if (e.getCause() instanceof SBTImportFailedInvalidDocumentException) {
                  EEDBOptionPane.showErrorDialog("ANTRAG_DATEN_NICHT_KORREKT");
                  LOG.logger().error("Invalid XML data !", e);
               } else {
                  throw e;
               }
            }
         }
      }
   }

   private void initialize() {
      setCaption(resGUI.getString("SBTUIIdent.caption.text"));
      // The classification value is passed on to CaptionPanel unchanged.
      setPanelClassification(IDENTIFICATION);
      setBorder(Borders.DIALOG_BORDER);
      // Column 1 holds right-aligned labels and column 3 the growing fields; rows 1, 3, 5 and 7
      // are content rows separated by gap rows, and the last row takes the spare height.
      FormLayout layout = new FormLayout(
            new ColumnSpec[] { ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC,
                  ColumnSpec.decode("default:grow(1.0)"), FormFactory.RELATED_GAP_COLSPEC, },
            new RowSpec[] { RowSpec.decode("center:pref"), FormFactory.RELATED_GAP_ROWSPEC,
                  RowSpec.decode("center:pref"), FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("center:pref"),
                  FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("center:pref"),
                  RowSpec.decode("top:pref:grow(2.5)"), });
      this.setLayout(layout);
      // The "column,row" constraints must match the layout above: labels in column 1, fields in
      // column 3, on the odd rows 1 to 7.
      add(getNameLabel(), "1,1");
      add(getNameField(), "3,1");
      add(getExportIdLabel(), "1,3");
      add(getExportIdField(), "3,3");
      add(getXmlLabel(), "1,5");
      add(getXmlFileNameField(), "3,5");
      add(getRequesterLabel(), "1,7");
      add(getRequesterNameField(), "3,7");

   }

   // end private void initialize();

   /**
    * This method initializes the JLabel used for names.
    * 
    * @return {@code JLabel}
    */
   protected JLabel getNameLabel() {
      // Components are created lazily on first access, so each getter always returns the same
      // instance for the panel's lifetime.
      if (this.nameLabel == null) {
         this.nameLabel = new JLabel();
         this.nameLabel.setText(resGUI.getString("SBTUIIdent.label.name"));
         this.nameLabel.setName("nameLabel");
      }
      return this.nameLabel;
   }

   // end protected JLabel getNameLabel();

   /**
    * This method initializes the JTextField used to display the requirement name.
    * 
    * @return {@code JTextField}
    */
   protected JTextField getNameField() {
      if (this.nameField == null) {
         this.nameField = new JTextField();
         this.nameField.setName("nameField");
         // All fields on this panel are read-only; they only display the requirement's
         // identification.
         this.nameField.setEditable(false);
      }
      return this.nameField;
   }

   // end protected JTextField getNameField();

   /**
    * this method initializes the JLabel for the requester.
    * 
    * @return {@code JLabel}
    */

   protected JLabel getRequesterLabel() {
      if (this.requesterLabel == null) {
         this.requesterLabel = new JLabel();
         this.requesterLabel.setText(resGUI.getString("SBTUIIdent.label.requester"));
         this.requesterLabel.setName("requesterLabel");
      }
      return this.requesterLabel;
   }

   /**
    * This method initializes the JTextField used to display the requester name.
    * 
    * @return {@link JTextField}
    */
   protected JTextField getRequesterNameField() {
      if (this.requesterField == null) {
         this.requesterField = new JTextField();
         this.requesterField.setName("requesterField");
         this.requesterField.setEditable(false);

      }
      return this.requesterField;
   }

   /**
    * this method initializes {@code JLabel}.
    * 
    * @return {@code JLabel}
    */

   protected JLabel getExportIdLabel() {
      if (this.exportIdLabel == null) {
         this.exportIdLabel = new JLabel();
         this.exportIdLabel.setText(resGUI.getString("SBTUIIdent.label.exportid"));
         this.exportIdLabel.setName("exportIdLabel");
      }
      return this.exportIdLabel;
   }

   /**
    * this method initializes {@code JTextField}.
    * 
    * @return {@code JTextField}
    */
   protected JTextField getExportIdField() {
      if (this.exportIDField == null) {
         this.exportIDField = new JTextField();
         this.exportIDField.setName("exportIDField");
         this.exportIDField.setEditable(false);
      }
      return this.exportIDField;
   }

   /**
    * this method initializes {@code JLabel}, which holds the name of the exported xml-file.
    * 
    * @return {@code JLabel}
    */

   protected JLabel getXmlLabel() {
      if (this.xmlFileNameLabel == null) {
         this.xmlFileNameLabel = new JLabel();
         this.xmlFileNameLabel.setText(resGUI.getString("SBTUIIdent.label.xml"));
         this.xmlFileNameLabel.setName("xmlLabel");
      }
      return this.xmlFileNameLabel;
   }

   /**
    * this method initializes {@code JTextField}, which displays the name of the exported xml-file.
    * 
    * @return {@code JTextField}
    */
   protected JTextField getXmlFileNameField() {
      if (this.xmlFileNameArea == null) {
         this.xmlFileNameArea = new JTextField();

         this.xmlFileNameArea.setName("xmlFileNameArea");
         this.xmlFileNameArea.setEditable(false);
      }
      return this.xmlFileNameArea;
   }
}
