/*
 * Gives message-like decorators a shared label and tooltip that flag a message whose triggering is
 * taken over from other busses. The label is the extended name, plus " [R]" when the configuration
 * reports referenced busses. The tooltip passes an HTML list of those busses to the inherited
 * tooltip builder. Both methods cast the partial object to TriggeredMessage.
 */
package de.evrirel.eedb.network.ui.tree.decorator.can;

import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.ui.tree.ElementDeletedException;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import java.util.Set;

public abstract class MessageDecorator extends
                           PartialElementDecorator {
    
    public boolean isContainer() {
        return true;
    }
    
    public String getText() {
        // Without a loaded partial object the base label is used, which also avoids the cast
        // below.
        if (getPartialObject() == null) {
            return super.getText();
        }

        StringBuffer buf = new StringBuffer();
        buf.append(getPartialObject().getExtendedName());

        // Without a factory there is no configuration to ask, so the marker is left off. For
        // example, a message whose triggering is reused from two busses shows as its extended name
        // followed by " [R]".
        if (getFactory() != null) {
            Set<Bus> refBusses =
                ((TriggeredMessage)getPartialObject()).
                getAllReferencedBusses(getFactory().getConfiguration());

            if (!refBusses.isEmpty()) {
                buf.append(" [R]");
            }
        }
        return buf.toString();
    }
    
    public String getToolTipText() {
        try {
            // The object is read before the cast below; a deleted element throws
            // ElementDeletedException, which is caught at the end. This path calls getFactory()
            // without a null check, so it expects a factory to be set.
            readPartialObject();
            StringBuffer buf = new StringBuffer();
            
            Set<Bus> refBusses =
                ((TriggeredMessage)getPartialObject()).
                getAllReferencedBusses(getFactory().getConfiguration());
            
            // With no referenced busses the extra text stays empty. The inherited tooltip is then
            // built with an empty string as its second argument.
            if (!refBusses.isEmpty()) {
                // The extra HTML opens with a closing table tag and then lists each bus by its
                // toString() at a reduced font size.
                buf.append("</table>");
                buf.append("<font size=\"-2\"><b>Triggering\u00fcbernahme von:</b></font>");
                buf.append("<ul>");
                for (Bus bus : refBusses) {
                    buf.append("<li><font size=\"-2\">");
                    buf.append(bus.toString());
                    buf.append("</font></li>");
                }
                buf.append("</ul>");
            }

            return getToolTipText(getPartialObject(), buf.toString());
        } catch (ElementDeletedException e) {
            return "Element has been deleted";
        }
        
    }
}
