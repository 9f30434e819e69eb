/*
 * Shows and edits a LIN composed frame: its type (event-triggered or sporadic), its identifier and
 * the list of member frames, with Add and Remove buttons. The constructor builds the layout once,
 * and each getter creates its component on first use. setModel hands the frame to
 * setComposedFrame, which copies its values into the widgets. From then on, each widget listener
 * writes user changes straight back into that frame. initializeLists rebuilds the member list from
 * the frame after loading and after every add or remove.
 */
package de.evrirel.eedb.network.ui.lin.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;
import de.tellevo.swing.text.JIntegerHexField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LINComposedFrameUIDetails extends CaptionPanel {

	/**
	 * The frame being edited. The listeners and initializeLists use it without a null check, so a
	 * model must be set before any user input reaches them.
	 */
	private LINComposedFrame composedFrame = null;

	private JLabel typeLabel = null;
	private JRadioButton eventTriggeredFrameRadioButton = null;
	private JRadioButton sporadicFrameRadioButton = null;
	private JLabel frameIDLabel = null;
	private JIntegerHexField frameIDField = null;
	private JScrollPane framesScrollPane = null;
	private JList framesList = null;
	private JButton addFrameButton = null;
	private JButton removeFrameButton = null;
	
	public LINComposedFrameUIDetails() {
		initialize();
		setName("LINComposedFrameUIDetails");
	}


	private void initialize() {
		setSize(558, 274);
		setCaption("Details"); //$NON-NLS-1$
		setBorder(Borders.DIALOG_BORDER);
		// Seven columns: type label, gap, radio buttons, an empty default column, identifier
		// label, gap, and a growing identifier field. Row 3 holds the second radio button, row 4
		// is a fixed 15dlu spacer, row 5 the separator, row 7 the list (the only row that grows
		// vertically) and row 9 the button bar.
		setLayout(new FormLayout(
				new ColumnSpec[] {
						ColumnSpec.decode("right:pref"), //$NON-NLS-1$
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("pref"), //$NON-NLS-1$
						FormFactory.DEFAULT_COLSPEC,
						ColumnSpec.decode("right:pref"), //$NON-NLS-1$
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("pref:grow"),}, //$NON-NLS-1$
						new RowSpec[] {
								FormFactory.DEFAULT_ROWSPEC,
								FormFactory.RELATED_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC,
								RowSpec.decode("15dlu"), //$NON-NLS-1$
								FormFactory.DEFAULT_ROWSPEC,
								FormFactory.RELATED_GAP_ROWSPEC,
								RowSpec.decode("fill:default:grow(1.0)"), //$NON-NLS-1$
								FormFactory.RELATED_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC,}));

		CellConstraints cc = new CellConstraints();

		add(getTypeLabel(), cc.xy(1, 1));


		// The group makes the two buttons mutually exclusive. Selecting one fires DESELECTED on
		// the other and SELECTED on itself, and both listeners react only to SELECTED.
		ButtonGroup typeGroup = new ButtonGroup();
		typeGroup.add(getEventTriggeredFrameRadioButton());
		typeGroup.add(getSporadicFrameRadioButton());

		add(getEventTriggeredFrameRadioButton(), cc.xy(3, 1));
		add(getSporadicFrameRadioButton(), cc.xy(3, 3));

		add(getFrameIDLabel(), cc.xy(5, 1));
		add(getFrameIDField(), cc.xy(7, 1));

		add(DefaultComponentFactory.getInstance().createSeparator("Frames"), cc.xyw(1, 5, 7)); //$NON-NLS-1$

		// The separator, list and button bar each span all seven columns, so they stretch across
		// the full panel width.
		add(getFramesScrollPane(), cc.xyw(1,7,7, "fill, fill")); //$NON-NLS-1$
		add(ButtonBarFactory.buildGrowingBar(new JButton[] {getAddFrameButton(), getRemoveFrameButton()}), cc.xyw(1,9,7, "fill, default")); //$NON-NLS-1$

		
		setPanelClassification(DETAILS);

	}



	@Override
	public void setModel(Object object) {
		setComposedFrame((LINComposedFrame) object);
	}


	// setters

	public final void setComposedFrame(LINComposedFrame composedFrame) {
		// Passing the frame that is already shown does nothing, so widgets are not reloaded.
		// Passing null clears the reference but leaves the widgets showing the previous frame's
		// values.
		if (this.composedFrame != composedFrame) {
			this.composedFrame = composedFrame;

			if (getComposedFrame() != null) {

				// type 1: event triggered frame, otherwise sporadic frame
				if (composedFrame.getType() == LINComposedFrame.TYPE_EVENT_TRIGGERED_FRAME) {
					// setSelected fires the item listener when the selection changes, so loading
					// also sets whether the identifier is editable. Any type value other than
					// event-triggered is displayed as sporadic.
					getEventTriggeredFrameRadioButton().setSelected(true);
				} else {
					getSporadicFrameRadioButton().setSelected(true);
				}

				getFrameIDField().setNumber(composedFrame.getLinFrameId());

				initializeLists();

			}

		}
	}

	// getters

	private JLabel getTypeLabel() {
		if (typeLabel == null) {
			typeLabel = new JLabel();
			typeLabel.setText("Typ"); //$NON-NLS-1$
			typeLabel.setName("typeLabel"); //$NON-NLS-1$
		}
		return typeLabel;
	}

	private final LINComposedFrame getComposedFrame() {
		return composedFrame;
	}

	private JRadioButton getEventTriggeredFrameRadioButton() {
		if (eventTriggeredFrameRadioButton == null) {
			eventTriggeredFrameRadioButton = new JRadioButton();
			eventTriggeredFrameRadioButton.setText("Event Triggered Frame"); //$NON-NLS-1$
			eventTriggeredFrameRadioButton.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						// The model is updated at once, with no separate save step. Only
						// event-triggered frames let the user edit the identifier.
						getComposedFrame().setType(LINComposedFrame.TYPE_EVENT_TRIGGERED_FRAME);
						getFrameIDField().setEditable(true);
					}
				}
			});
			eventTriggeredFrameRadioButton.setName("eventTriggeredFrameRadioButton"); //$NON-NLS-1$
		}
		return eventTriggeredFrameRadioButton;
	}

	private JRadioButton getSporadicFrameRadioButton() {
		if (sporadicFrameRadioButton == null) {
			sporadicFrameRadioButton = new JRadioButton();
			sporadicFrameRadioButton.setText("Sporadic Frame"); //$NON-NLS-1$
			sporadicFrameRadioButton.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						getComposedFrame().setType(LINComposedFrame.TYPE_SPORADIC_FRAME);
						// A sporadic frame locks the identifier field but keeps the value it
						// already had.
						getFrameIDField().setEditable(false);
					}
				}
			});
			sporadicFrameRadioButton.setName("sporadicFrameRadioButton"); //$NON-NLS-1$
		}
		return sporadicFrameRadioButton;
	}

	private JLabel getFrameIDLabel() {
		if (frameIDLabel == null) {
			frameIDLabel = new JLabel();
			frameIDLabel.setText("Identifier"); //$NON-NLS-1$
			frameIDLabel.setName("frameIDLabel"); //$NON-NLS-1$
		}
		return frameIDLabel;
	}

	private JIntegerHexField getFrameIDField() {
		if (frameIDField == null) {
			frameIDField = new JIntegerHexField();
			frameIDField.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					// A listener added without a property name receives every bound property of
					// the field. Only "number" changes are copied into the model.
					if (e.getPropertyName().equals("number")) { //$NON-NLS-1$
						getComposedFrame().setLinFrameId(getFrameIDField().getNumber());
					}
				}
			});
			frameIDField.selectDecimalValue();
			frameIDField.setName("frameIDField"); //$NON-NLS-1$
		}
		return frameIDField;
	}

	private JScrollPane getFramesScrollPane() {
		if (framesScrollPane == null) {
			framesScrollPane = new JScrollPane();
			framesScrollPane.setViewportView(getFramesList());
			framesScrollPane.setName("framesScrollPane"); //$NON-NLS-1$
		}
		return framesScrollPane;
	}

	private JList getFramesList() {
		if (framesList == null) {
			framesList = new JList();
			framesList.setCellRenderer(new ElementListCellRenderer());
			// Sets the list's preferred height to four rows; the growing layout row can still make
			// it taller.
			framesList.setVisibleRowCount(4);
			framesList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent listselectionevent) {
					// Intermediate events fired while a selection is dragged are skipped. Remove
					// is enabled only when something is selected and isEditable() is true.
					if (!listselectionevent.getValueIsAdjusting()) {
						
						if (getFramesList().getSelectedIndex() == -1) {
							getRemoveFrameButton().setEnabled(false);
						} else {
							getRemoveFrameButton().setEnabled(isEditable());
						}
					}
				}
			});
			framesList.setName("framesList"); //$NON-NLS-1$
		}
		return framesList;
	}

	private JButton getAddFrameButton() {
		if (addFrameButton == null) {
			addFrameButton = new JButton();
			addFrameButton.setText("Add"); //$NON-NLS-1$
			addFrameButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent actionevent) {
					ElementListDialog dialog = new ElementListDialog(getFactory(), LINFrame.class, 2, false);
					dialog.open();
					
					// Cancelling leaves the composed frame and the list untouched.
					if (dialog.hasBeenCanceled()) {
						return;
					}
					
					Collection msgs = dialog.getSelectedObjects();
					Iterator it = msgs.iterator();
					
					while (it.hasNext()) {
						// Each chosen object is passed through the factory's registerObject, and
						// the object it returns is what gets added to the composed frame.
						LINFrame msg = (LINFrame)getFactory().registerObject(it.next());
						getComposedFrame().addFrame(msg);
					}

					initializeLists();

				}
			});
			addFrameButton.setName("addFrameButton"); //$NON-NLS-1$
		}
		return addFrameButton;
	}

	private JButton getRemoveFrameButton() {
		if (removeFrameButton == null) {
			removeFrameButton = new JButton();
			removeFrameButton.setText("Remove"); //$NON-NLS-1$
			removeFrameButton.setEnabled(false);
			removeFrameButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent actionevent) {
					// getSelectedValues returns every selected row. If three frames are selected,
					// all three are removed before the list is rebuilt once.
					Object[] functions = getFramesList().getSelectedValues();
					for (Object objFrame : functions) {
						LINFrame msg = (LINFrame)objFrame;
						 getComposedFrame().removeFrame(msg);
					}

					// setListData installs a new list model, which clears the selection. The
					// selection listener then sees index -1 and disables Remove again.
					initializeLists();

					}
			});
			removeFrameButton.setName("removeFrameButton"); //$NON-NLS-1$
		}
		return removeFrameButton;
	}


	public void initializeLists() {
		// Replaces the whole list content with the frames ordered by name, so add and remove never
		// edit list rows directly.
		getFramesList().setListData(getComposedFrame().getFramesOrderByName().toArray());
	}


}
