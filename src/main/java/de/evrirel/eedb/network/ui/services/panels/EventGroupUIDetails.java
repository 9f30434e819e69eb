/*
 * Detail panel for an event group that shows its events in a table filling the panel. setModel
 * loads the group's events into a DataTypeRefTableModel headed "Events". In development mode the
 * add and remove buttons change the group and then reload its events into the model; otherwise the
 * button panel is hidden.
 */
package de.evrirel.eedb.network.ui.services.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.businessobjects.services.EventGroup;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemove;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class EventGroupUIDetails extends AbstractServicePanel
{

   private EventGroup            eventGroup;

   private DataTypeRefTableModel tableModel;
   private PanelTableAddRemove   panelEvents;

   /**
    * create the panel.
    */
   public EventGroupUIDetails () {
      initialize();
      setName("PropertyUIDetails");
   }

   private void initialize () {
      setCaption("Details");
      setPanelClassification(DETAILS);
      setBorder(Borders.DIALOG_BORDER);
      setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("fill:default:grow(1.0)"), }, new RowSpec[] { RowSpec.decode("fill:default:grow(1.0)"), }));
      
      add(getPanelEvents(), new CellConstraints(1, 1));

   }

   @Override
   public void setModel(final Object pModel)
   {
      setEventGroup((EventGroup) pModel);
   }
   
   
   private final void setEventGroup(EventGroup eg)
   {
      // Setting the same group again skips the reload; setting null clears the group but leaves
      // the old rows in the table.
      if (eventGroup != eg) {
         eventGroup = eg;
         if (eg != null) {
            getEventsTableModel().setRowObjects(eg.getEvents());
         }
      }
   }

   private DataTypeRefTableModel getEventsTableModel ()
   {
      if (tableModel == null) {
         tableModel = new DataTypeRefTableModel("Events");
      }
      return tableModel;
   }

   /**
    * This method initializes panel
    * 
    */
   protected PanelTableAddRemove getPanelEvents ()
   {
      if (panelEvents == null) {
         panelEvents = new PanelTableAddRemove();
         panelEvents.setModel(getEventsTableModel());
         panelEvents.setModel(getEventsTableModel());
         panelEvents.setName("panelEvents");
         // Listeners are attached only in development mode, matching isEditable of the base panel.
         if (ApplicationContext.isDevelopment()) {
            panelEvents.getAddButton().addActionListener(new ActionListener() {
               public void actionPerformed (ActionEvent e)
               {
                  // Each event chosen in the list dialog is registered with the factory before it
                  // is added to the group.
                  ElementListDialog dialog = new ElementListDialog(getFactory(), Event.class, 2, false);
                  dialog.open();
                  // A canceled dialog leaves the group untouched.
                  if (dialog.hasBeenCanceled())
                     return;
                  for (Object p : dialog.getSelectedObjects()) {
                     eventGroup.addEvent((Event) getFactory().registerObject(p));
                  }
                  // Rows are reloaded from the group so the table shows its current events.
                  getEventsTableModel().setRowObjects(eventGroup.getEvents());
               }
            });
            panelEvents.getRemoveButton().addActionListener(new ActionListener() {
               public void actionPerformed (ActionEvent e)
               {
                  for (Object o : panelEvents.getSelections()) {
                     // Only selected rows that are Event instances are removed; any other
                     // selection is ignored.
                     if (o instanceof Event) {
                        eventGroup.removeEvent((Event)o);
                     }
                  }
                  getEventsTableModel().setRowObjects(eventGroup.getEvents());
               }
            });
         }
         else {
            panelEvents.getButtonPanel().setVisible(false);
         }
      }
      return panelEvents;
   }

}
