/*
 * Base detail panel for a bus element. It shows the bus's mapping file in a read-only text field
 * and the bus's ECUs in a list under a captioned separator. setModel casts the model to Element
 * and hands it to setElement, which refills the ECU list only when the element changes and then
 * always calls the subclass's updateContent. A change of context configuration also ends in
 * updateContent. Subclasses build the layout in initialize, which runs from this constructor, and
 * can reuse the widgets through getters that create each one on first call and return the same
 * instance afterwards.
 */
package de.evrirel.eedb.network.ui.can.panels;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ElementList;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.inheritable.MappingFileObject;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public abstract class BusUIDetails extends CaptionPanel {

	/** Use a ResourceBundle for i18n. */
	protected static final ResourceBundle resGUI = GUIResources.getBundle();

	/**
	 * Current model. getBus casts it to Bus, so any non-null element stored here must be a Bus.
	 */
	private Element element;

	private JScrollPane ecuScrollPane;

	private JList ecuList;

	private JComponent ecuSeparator;

	private JLabel mappingFileLabel;
	private JTextField mappingFileText;
	private JPanel ecuListPanel;

	/**
	 * initialize runs before setName and before any subclass field initializers, so subclass
	 * implementations must not depend on their own fields being set yet.
	 */
	public BusUIDetails() {
		initialize();
		setName("BusUIDetails");
	}

	@Override
	public void setModel(Object pObject) {
		setElement((Element) pObject);
	}

	protected Element getElement() {
		return element;
	}

	protected void setElement(Element pElement) {
		// Identity check: passing the same element again skips refilling the list, but the content
		// below is still refreshed. A null element refills nothing.
		if (element != pElement) {
			element = pElement;
			if (element != null) {
				// ECUs are sorted by Configuration.orderByClassAndName and then copied into the
				// list as an array.
				getEcuList().setListData(
						Configuration.orderByClassAndName(getBus().getECUs())
								.toArray());
			}
		}
		updateContent();
	}

	protected Bus getBus() {
		return (Bus) getElement();
	}

	protected abstract void initialize();

	/**
	 * This method initializes ecuListPanel
	 *
	 * @return JPanel
	 */
	protected JPanel getEcuListPanel() {
		if (ecuListPanel == null) {
			ecuListPanel = new JPanel();
			ecuListPanel.setName("ecuListPanel");
			ecuListPanel.setBorder(null);
			// Three columns and three rows. The separator spans all columns of row 1 and the
			// scroll pane sits in column 3 of row 3, whose fill/grow spec gives the list all
			// leftover height.
			ecuListPanel
					.setLayout(new FormLayout(
							new ColumnSpec[] {
									ColumnSpec.decode("right:default"),
									FormFactory.RELATED_GAP_COLSPEC,
									ColumnSpec.decode("default:grow(1.0)") },
							new RowSpec[] { FormFactory.DEFAULT_ROWSPEC,
									FormFactory.RELATED_GAP_ROWSPEC,
									RowSpec.decode("fill:default:grow(1.0)") }));
			ecuListPanel.add(getEcuSeparator(), new CellConstraints(1, 1, 3, 1));
			ecuListPanel.add(getEcuScrollPane(), new CellConstraints(3, 3));
		}
		return ecuListPanel;
	}

	/**
	 * This method initializes ecuScrollPane
	 *
	 * @return JScrollPane
	 */
	protected JScrollPane getEcuScrollPane() {
		if (ecuScrollPane == null) {
			ecuScrollPane = new JScrollPane();
			ecuScrollPane.setViewportView(getEcuList());
			ecuScrollPane.setName("ecuScrollPane");
		}
		return ecuScrollPane;
	}

	/**
	 * This method initializes ecuSeparator
	 *
	 * @return JComponent
	 */
	protected JComponent getEcuSeparator() {
		if (ecuSeparator == null) {
			ecuSeparator = DefaultComponentFactory.getInstance().createSeparator(
					resGUI.getString("CANBus.Border.ECULinks"));
			ecuSeparator.setName("ecuSeparator");
		}
		return ecuSeparator;
	}

	/**
	 * This method initializes mappingFileLabel
	 *
	 * @return JLabel
	 */
	public JLabel getMappingFileLabel() {
		if (mappingFileLabel == null) {
			mappingFileLabel = new JLabel("Mapping-Datei");
		}
		return mappingFileLabel;
	}

	/**
	 * Reads the bus's mapping file as an inherited value for the configuration returned by
	 * UIController, and shows a fixed placeholder text when either the value or its file name is
	 * null.
	 */
	protected void updateMappingContent() {
		// Without a model the method returns early, and the text field keeps its last text.
		if (getBus() == null)
			return;
		InheritedValue<MappingFileObject> mappingFileValue = Bus.MAPPING_FILE_REF
				.get(getBus(), UIController.getConfigurationRegistered());
		String fileName;
		if (mappingFileValue.getValue() == null)
			fileName = "Keine Mapping-Datei zugeordnet";
		else if (mappingFileValue.getValue().getFileName() == null)
			fileName = "Keine Mapping-Datei zugeordnet";
		else
			fileName = mappingFileValue.getValue().getFileName();
		getMappingFileText().setText(fileName);
	}

	protected abstract void updateContent();

	/**
	 * This method initializes mappingFileText
	 *
	 * @return JTextField
	 */
	public JTextField getMappingFileText() {
		if (mappingFileText == null) {
			mappingFileText = new JTextField();
			// The field is display-only. The mapping file is changed through the dialog opened on
			// a click.
			mappingFileText.setEnabled(false);
			mappingFileText.setName("configurableTextField");
			mappingFileText.addMouseListener(new MouseListener() {

				public void mouseReleased(MouseEvent e) {
				}

				public void mousePressed(MouseEvent e) {
				}

				public void mouseExited(MouseEvent e) {
				}

				public void mouseEntered(MouseEvent e) {
				}

				public void mouseClicked(MouseEvent e) {
					// A click opens the relation dialog for the mapping-file reference only while
					// the panel is editable. The text is re-read after open returns, so any change
					// made there becomes visible.
					if (isEditable()) {
						ConfigurableRelationDialog d = new ConfigurableRelationDialog(
								getBus(),
								new ConfigurableAttributeRef[] { Bus.MAPPING_FILE_REF });
						d.open();
						updateMappingContent();
					}
				}
			});
		}
		return mappingFileText;
	}

	protected JList getEcuList() {
		if (ecuList == null) {
			ecuList = new ElementList();
			ecuList.setName("ecuList");
		}
		return ecuList;
	}

	/**
	 * A change of context configuration is handled like a new model: the subclass's updateContent
	 * re-reads the displayed values.
	 */
	@Override
	protected void contextConfigChanged() {
		updateContent();
	}

}
