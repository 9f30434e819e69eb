/*
 * A dialog that lists elements of the table model's PDU class with multiple selection and offers
 * Choose and Cancel buttons. Choose adds each selected PDU that the frame does not already contain
 * to the table model. When the class is CANMessage, gateway NM messages are removed from the list.
 */
package de.evrirel.eedb.network.ui.ethernet.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.dialog.ObjectFilter;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class PduListDialog extends ElementListDialog {

	private final FrameTableModel tableModel;

	public PduListDialog(java.awt.Frame owner, Factory factory, FrameTableModel model) {
		super(owner, factory, model.getPDUClass(), ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, false);
		tableModel = model;
		// The filter applies only when the class is exactly CANMessage. It removes gateway NM
		// messages in place through the iterator and returns the same collection.
		if (model.getPDUClass() == CANMessage.class) {
			setObjectFilter(new ObjectFilter() {
				public Collection<Object> doFiltering(Collection<Object> pCollection) {
					for (Iterator<?> iterator = pCollection.iterator(); iterator.hasNext();) {
						CANMessage msg = (CANMessage) iterator.next();
						if (msg.isGatewayNMType()) {
							iterator.remove();
						}
					}
					return pCollection;
				}
			});
		}
		setName("PduListDialog");
	}

	/**
	 * Overrides superclass implementation. Replaces the "OK" button by
	 * custom button(s).
	 * 
	 * @return the content panel
	 */
	@Override
	public JPanel buildContent() {
		// The superclass content is rebuilt with a choose/cancel bar in place of the OK button.
		JPanel content = new JPanel(new BorderLayout());
		content.setName("contentPanel");
		content.add(buildMainPanel(), BorderLayout.CENTER);
		content.add(buildButtonBarWithChooseCancel(), BorderLayout.SOUTH);
		return content;
	}
	/**
	 * Lay out the button bar - provides additional buttons.
	 */
	protected JComponent buildButtonBarWithChooseCancel() {
		JPanel bar = ButtonBarFactory.buildRightAlignedBar(
				new JButton[] { createChooseButton(), createCancelButton()});
		bar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
		return bar;
	}

	/**
	 * Creates and answers the named choose button, which applies the
	 * selection.
	 */
	protected JButton createChooseButton() {
		JButton button = new JButton("Auswählen");
		button.setName("chooseButton");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doApply();
			}
		});
		return button;
	}
	/**
	 * Adds the selected PDUs that are not yet part of the frame to the table
	 * model.
	 */
	public void doApply() {
		// The frame's current PDUs are read once, before the loop.
		Collection<? extends TriggeredMessage> pdus = tableModel.getFrame().getPDUs();
		for (Iterator<?> objectIter = getSelectedObjects().iterator(); objectIter.hasNext();) {
			TriggeredMessage pdu = (TriggeredMessage) objectIter.next();
			// Each selection is replaced by the factory's registered object before the duplicate
			// check, and that returned object is the one added.
			pdu = getFactory().registerObject(pdu);
			// A PDU the frame already holds is skipped, so choosing it again adds no duplicate
			// row.
			if (pdus.contains(pdu)) { // already contained ?
				continue;
			}
			tableModel.addRow(pdu);
		}
	}
	
}
