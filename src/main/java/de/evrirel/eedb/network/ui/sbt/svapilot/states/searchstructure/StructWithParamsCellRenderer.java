/*
 * Renders message structures in a list, keeping the base renderer's setup and replacing only the
 * text. If the context's current bus carries message triggerings and has one for the structure in
 * the context's configuration, the text adds that triggering's send type and both cycle times; a
 * null value prints as empty text.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.searchstructure;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;

import java.awt.Component;
import java.util.Set;

import javax.swing.JList;

/**
 * StructWithParamsCellRenderer erzeugt einen Cell-Renderer, der die Elementansicht um weitere
 * Parameter der Struktur (Send-Type, Zykluszeiten) erweitert.
 * 
 */
public class StructWithParamsCellRenderer extends ElementListCellRenderer 
{
	private SVAContext context;

	public StructWithParamsCellRenderer(SVAContext context)
	{
		this.context = context;
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) 
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		StringBuilder sb = new StringBuilder();
		MessageStructure str = (MessageStructure) value;
		sb.append(str.getName());
		MessageTriggering t = null;
		// Only buses with message triggerings are searched; with no triggering found the text is
		// just the structure name.
		if(context.getCurrentElement(Bus.class) instanceof BusWithMessageTriggerings)
		{
			Set<MessageTriggering> triggerings = ((BusWithMessageTriggerings)context.getCurrentElement(Bus.class)).findTriggeringsFor(context.getConfiguration(), str);
			// With several triggerings the iterator's first element is used, so which one is shown
			// depends on the set's order.
			t = triggerings.isEmpty()?null:triggerings.iterator().next();
		}
		if(t != null)
		{
			sb.append("(");
			sb.append("SendType: ");
			sb.append(t.getDBCGenMsgSendType(context.getConfiguration()) != null?t.getDBCGenMsgSendType(context.getConfiguration()).toString():"");
			sb.append(", Zykluszeit: ");
			sb.append(t.getCycleTime1(context.getConfiguration()) != null?t.getCycleTime1(context.getConfiguration()):"");
			sb.append(", Zykluszeit-schnell: ");
			sb.append(t.getCycleTime2(context.getConfiguration()) != null?t.getCycleTime2(context.getConfiguration()):"");
			sb.append(")");
		}
		setText(sb.toString());
		return this;
	}
}
