/*
 * Swing form that shows a Property's datatype and its read, write and notificate flags, and writes
 * each checkbox change straight back to the element. The constructor builds the grid once through
 * initialize, which calls each lazy checkbox getter so every later use gets the same instance.
 * updateContent copies the element's flags into the checkboxes, and each checkbox's listener
 * copies its state the other way.
 */
package de.evrirel.eedb.network.ui.services.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.services.Property;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class PropertyUIDetails extends AbstractServicePanelTyped {
	
	/**
	 * Created on the first getter call, which initialize makes from the constructor, so the field
	 * is non-null once construction finishes.
	 */
	private JCheckBox readCheckBox;
	private JCheckBox writeCheckBox;
	private JCheckBox notificateCheckBox;

	public PropertyUIDetails() {
		initialize();
		setName("PropertyUIDetails");
	}

	
	private void initialize() {
		setCaption("Details");
		setPanelClassification(DETAILS);
		setBorder(Borders.DIALOG_BORDER);
		
		// Five columns: a right-aligned label, a gap, a 150dlu field, a min-width spacer and a
		// preferred-width column for the choose button. Content rows 1, 3, 5 and 7 are separated
		// by gap rows 2, 4 and 6, which is why every constraint below uses an odd row.
		final FormLayout layout = new FormLayout(
				new ColumnSpec[] {
						ColumnSpec.decode("right:pref"),
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("150dlu"),
						FormFactory.MIN_COLSPEC,
						FormFactory.PREF_COLSPEC,},
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,}
		);
		setLayout(layout);		
		
		// The datatype row uses the inherited label, field and button and leaves the spacer column
		// 4 empty.
		this.add(getDatatypeLabel(), new CellConstraints(1, 1));
		this.add(getDatatypeField(), new CellConstraints(3, 1));
		this.add(getDatatypeChooseButton(), new CellConstraints(5, 1));
		this.add(createLabel("Read"), new CellConstraints(1, 3));
		this.add(getReadCheckBox(), new CellConstraints(3, 3));
		this.add(createLabel("Write"), new CellConstraints(1, 5));
		this.add(getWriteCheckBox(), new CellConstraints(3, 5));
		this.add(createLabel("Notificate"), new CellConstraints(1, 7));
		this.add(getNotificateCheckBox(), new CellConstraints(3, 7));
	}

	
	@Override
	protected Property getElement() {
		// The cast assumes the element set on the base class is a Property; any other type throws
		// ClassCastException the first time this is called.
		return (Property)super.getElement();
	}

	
	@Override
	protected void updateContent() {
		super.updateContent();
		// JCheckBox.setSelected fires no ActionEvent, so refreshing here does not trigger the
		// listeners and write the same values back.
		getReadCheckBox().setSelected(getElement().isRead());
		getWriteCheckBox().setSelected(getElement().isWrite());
		getNotificateCheckBox().setSelected(getElement().isNotificate());
	}

	
	private JCheckBox getReadCheckBox() {
		if(null == this.readCheckBox) {
			this.readCheckBox = new JCheckBox();
			// The element is looked up when the click happens, so the flag goes to whichever
			// element the panel holds at that moment.
			this.readCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					getElement().setRead(readCheckBox.isSelected());
				}
				
			});
			this.readCheckBox.setName("readCheckBox");
		}
		return this.readCheckBox;
	}

	
	private JCheckBox getWriteCheckBox() {
		if(null == this.writeCheckBox) {
			this.writeCheckBox = new JCheckBox();
			this.writeCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					getElement().setWrite(writeCheckBox.isSelected());
				}
				
			});
			this.writeCheckBox.setName("writeCheckBox");
		}
		return this.writeCheckBox;
	}

	
	private JCheckBox getNotificateCheckBox() {
		if(null == this.notificateCheckBox) {
			this.notificateCheckBox = new JCheckBox();
			this.notificateCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					getElement().setNotificate(notificateCheckBox.isSelected());
				}
				
			});
			this.notificateCheckBox.setName("notificateCheckBox");
		}
		return this.notificateCheckBox;
	}

	

}
