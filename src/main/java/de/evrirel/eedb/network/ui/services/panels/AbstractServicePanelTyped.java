/*
 * Base panel for service elements that carry a data type. setModel stores the element and fills a
 * read-only field with its type's name, and a "..." button lets the user pick another data type
 * from a list dialog. Subclasses place the label, field and button from the lazy getters into
 * their own layout and may narrow getElement.
 */
package de.evrirel.eedb.network.ui.services.panels;

import com.jgoodies.swing.util.UIFactory;

import de.evrirel.eedb.network.businessobjects.services.AbstractServiceIdentifierTyped;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public abstract class AbstractServicePanelTyped extends AbstractServicePanel
{

   protected AbstractServiceIdentifierTyped element;
   private JButton                           datatypeChooseButton;
   private JTextField                        datatypeField;
   private JLabel                            datatypeLabel;
   
   /**
    * create the panel.
    */
   public AbstractServicePanelTyped () {
   }


   @Override
   public void setModel (final Object pModel)
   {
      // A null model clears the element but leaves the field showing its previous text, because
      // updateContent runs only for a non-null element.
      element = (AbstractServiceIdentifierTyped) pModel;
      if (element != null) {
         updateContent();
      }
   }
   
   protected void updateContent()
   {
      // Shows an empty string when the element has no data type.
      getDatatypeField().setText(getElement().getDataType() == null ? "" : getElement().getDataType().getName());
   }
   
   protected AbstractServiceIdentifierTyped getElement ()
   {
      return element;
   }
   
   protected JButton getDatatypeChooseButton ()
   {
      if (datatypeChooseButton == null) {
         datatypeChooseButton = new JButton ();
         datatypeChooseButton.setText("...");
         datatypeChooseButton.setName("datatypeChooseButton");
         datatypeChooseButton.setToolTipText("Property auswählen");
         datatypeChooseButton.addActionListener(
            new ActionListener() {
               public void actionPerformed(ActionEvent pEvent) {
                  ElementListDialog d = new ElementListDialog(getFactory(), AbstractDataType.class, false);
                  d.open();
                  // A canceled dialog changes nothing, and a selection is discarded when no
                  // element is loaded.
                  if (getElement() != null  &&  !d.hasBeenCanceled()) {
                     // The selection is registered with the factory before it is assigned; if that
                     // yields null, the element's type becomes null and the field is emptied.
                     AbstractDataType datatype = (AbstractDataType) getFactory().registerObject(d.getSelectedObject());
                     getElement().setDataType(datatype);
                     getDatatypeField().setText(datatype == null ? "" : datatype.getName ());
                  }
               }
         });
      }
      return datatypeChooseButton;
   }

   
   protected JTextField getDatatypeField ()
   {
      if (datatypeField == null) {
         // The field is read-only, so the type changes only through the choose button.
         datatypeField = UIFactory.createReadOnlyTextField ();
         datatypeField.setName("datatypeField");
      }
      return datatypeField;
   }

   
   protected JLabel getDatatypeLabel ()
   {
      if (datatypeLabel == null) {
         datatypeLabel = new JLabel ();
         datatypeLabel.setText("Property");
         datatypeLabel.setName("datatypeLabel");
      }
      return datatypeLabel;
   }

}
