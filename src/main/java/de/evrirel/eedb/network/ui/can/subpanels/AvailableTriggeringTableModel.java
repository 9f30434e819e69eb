/*
 * Shows one row per bus, with the bus name and whether any of a given set of messages is carried
 * on that bus. The constructor and setBuses build a bus-to-messages map from the configuration.
 * setData stores the messages to check and adds one row per mapped bus. Each column 1 cell is then
 * computed on demand by comparing those messages with the bus's list. setData must run before
 * column 1 is rendered, because getCheckResult reads the messages it stores.
 */
package de.evrirel.eedb.network.ui.can.subpanels;

import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class AvailableTriggeringTableModel extends SortableOverColumnsTableModel<Bus> {
    private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

    private static final String[] COL_NAMES = {
        resGUI.getString("AvailableTriggeringTableModel.Table.ColumnHeader.Buses"),
        resGUI.getString("AvailableTriggeringTableModel.Table.ColumnHeader.Triggering")
    };
    private static final Class<?>[] COL_CLASSES = { String.class, String.class };
    
    private Collection<Message> messages;

    public AvailableTriggeringTableModel(final Configuration configuration, final Collection<Bus> buses) {
	super(COL_NAMES, COL_CLASSES);
	// cfg must be set before the mapping is built, because the mapping reads triggerings and
	// frames through it.
	cfg = configuration;
	createBusToMessagesMapping(buses);
    }

    /**
     * Only rebuilds the map; the rows change when setData is called next.
     */
    public void setBuses(final Collection<Bus> buses) {
	this.createBusToMessagesMapping(buses);
    }

    private void createBusToMessagesMapping(final Collection<Bus> buses) {
    // Clearing first lets a repeated call replace the mapping instead of merging with it.
    busToMessages.clear();
    for (final Bus b : buses) {
        // Every bus gets a list, even one that is neither kind below, so getCheckResult never
        // looks up a missing key and such a bus always shows WITHOUT_TRIGG.
        busToMessages.put(b, new ArrayList<Message>());
	    if (b instanceof BusWithMessageTriggerings) {
	        for (final MessageTriggering t : ((BusWithMessageTriggerings)b).getMessageTriggerings(cfg)) {
	            busToMessages.get(b).add(t.getMessage());
	        }
    	} else if (b instanceof LINBus) {
      	  for (LINFrame frame : ((LINBus)b).getLINFrames(cfg)) {
      	      busToMessages.get(b).add(frame);
      	  }
      }
	}
    }

    /** A map from a bus to its messages triggerings. */
    private final Map<Bus, List<Message>> busToMessages = new HashMap<Bus, List<Message>>();
    /** The selected Configuration. */
    private final Configuration cfg;

    public void setData(final Collection<Message> msgs) {
        // Clearing first keeps repeated calls from duplicating rows; rows follow the HashMap's key
        // order.
        this.clearRowObjects();
        this.messages = msgs;
        
        for (final Bus b : this.busToMessages.keySet()) {
            this.addRowObject(b);
        }
    }

    /** Sort over the column that was clicked. */
    public int[] getSortingColumns(final int selectedColumn) {
        // Only the clicked column is used, with no secondary sort keys.
        return new int[] { selectedColumn };
    }

    /** {@inheritDoc} */
    public Object getValueAt(final int row, final int col) {
        final Bus bus = this.getRowObject(row);
        switch (col) {
            case 0:
            	return bus.getName();
            case 1:
            	return getCheckResult(bus);
            default:
            	throw new IllegalStateException("Parameter col is greater than the number of columns");
        }
    }

    /** @return WITH_TRIGG if the current bus has a triggering, else WITHOUT_TRIGG. */
    private Object getCheckResult(final Bus bus) {
        // Messages are matched by identity or by id, so equal ids on different objects still
        // count as a triggering; a message without an id (a file's) matches only itself.
        for (final Message message : this.messages) {
            for (final Message m : this.busToMessages.get(bus)) {
                // Returns on the first match, so one shared message is enough; with an empty
                // message collection the loops never run and the result is WITHOUT_TRIGG.
                if (m == message || message.hasSameId(m.getId())) {
                    return "WITH_TRIGG";
                }
            }
        }
        
        return "WITHOUT_TRIGG";
    }
}
