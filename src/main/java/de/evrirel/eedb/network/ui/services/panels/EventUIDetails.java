/*
 * Event detail panel with one row that holds the "Property" label, the read-only data type field
 * and the choose button inherited from AbstractServicePanelTyped, placed in columns 1, 3 and 5 of
 * a form whose even columns are gaps.
 */
package de.evrirel.eedb.network.ui.services.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.services.Event;

public class EventUIDetails extends AbstractServicePanelTyped
{

   /**
    * create the panel.
    */
   public EventUIDetails () {
      initialize();
      setName("EventUIDetails");
   }

   private void initialize () {
      setCaption("Details");
      setPanelClassification(DETAILS);
      setBorder(Borders.DIALOG_BORDER);
      // The fixed 200dlu column keeps the data type field the same width whatever name it shows.
      FormLayout layout = new FormLayout(new ColumnSpec[] {
            ColumnSpec.decode("right:pref"),
            FormFactory.RELATED_GAP_COLSPEC,
            ColumnSpec.decode("200dlu"),
            FormFactory.RELATED_GAP_COLSPEC,
            FormFactory.PREF_COLSPEC, },
         new RowSpec[] {
            FormFactory.DEFAULT_ROWSPEC,
            FormFactory.RELATED_GAP_ROWSPEC,
            });
      setLayout(layout);
      add(getDatatypeLabel (), new CellConstraints(1, 1));
      add(getDatatypeField (), new CellConstraints(3, 1));
      add(getDatatypeChooseButton(), new CellConstraints(5, 1));
   }

   
   @Override
   protected Event getElement () {
      // Narrows the inherited element, so a model that is not an Event throws ClassCastException
      // when this is called.
      return (Event) super.getElement();
   }

}
