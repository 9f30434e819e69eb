package de.evrirel.eedb.network.ui.global.panels.subpanels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.common.AbstractPanelAddRemove;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemoveEditTriggering;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.ObjectFilter;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.global.subpanels.TriggeringTableModel;
import de.evrirel.eedb.network.util.ConfigurationHelper;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.jdesktop.swingx.action.AbstractActionExt;

/**
 * Base class for all tables containing message triggerings. Adds the "copy" button, a filter textfield and the
 * ability to sort the table.
 * 
 * 
 */
public abstract class PanelTableEditMessageTriggering extends
		PanelTableAddRemoveEditTriggering {

	public static final ImageIcon COPY_MESSAGE_ICON = SwingResourceManager
			.getIcon(PanelTableEditMessageTriggering.class,
					"/images/eclipse/copy_edit.gif");

	protected Class<?> type;
	private JCheckBox framePDUsCheckBox;

	/**
	 * Cellrenderer that shows the first column in bold for triggerings that other triggerings inherit from.
	 */
	private class TriggeringRenderer extends
			DefaultTableWithUnchangeableColumnsCellRenderer {
		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean pIsSelected,
				final boolean pIsFocused, final int tableRow, final int pColumn) {
			final Component component =
					super.getTableCellRendererComponent(table, value, pIsSelected, pIsFocused, tableRow, pColumn);
			// The model index is needed because sorting makes the view row differ from the model
			// row.
			final int index = getSortingTable().convertRowIndexToModel(tableRow);
			final MessageTriggering t =
					((TriggeringTableModel) getSortingTable().getModel()).getTriggering(index);
			// Only the first column is bolded, and only for triggerings that others in the
			// registered configuration inherit from.
			if (pColumn == 0 && t != null &&
					!t.getBackInheritedTriggerings(UIController.getConfigurationRegistered()).isEmpty()) {
				component.setFont(component.getFont().deriveFont(Font.BOLD));
			}
			return component;
		}
	}

	public PanelTableEditMessageTriggering(final Class<?> pType, final ConfigurableAttributeRef<?, ?>[] attributeRefs) {
		this(createCopyButton(), pType, attributeRefs);
	}

	public PanelTableEditMessageTriggering(final JButton copyButton, final Class<?> pType,
			final ConfigurableAttributeRef<?, ?>[] attributeRefs) {
		super(copyButton);
		type = pType;
		// refs is set before activateCopyButton, so the columns are known even when no copy button
		// exists.
		refs = attributeRefs;
		activateCopyButton();
	}

	@Override
	protected void initializeTable() {
		super.initializeTable();
		getSortingTable().setCellRenderer(new TriggeringRenderer());
		getSortingTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				// Only the right mouse button opens the inheritance popup.
				if (e.getButton() == MouseEvent.BUTTON3) {
					showPopup(e);
				}
			}
		});
	}

	/**
	 * Initialize the content.
	 */
	@Override
	protected void initialize() {
		setLayout(new FormLayout(
				new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)"), },
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("fill:default:grow(1.0)"),
						FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, }));
		add(getHeaderPanel(), new CellConstraints(1, 1));
		add(getScrollPane(), new CellConstraints(1, 3));

		if (getButtonPanel() != null) {
			add(getButtonPanel(), new CellConstraints(1, 5));
		}
	}

	/**
	 * Display popup menu at the specified location. The menu containes entries for all messageTriggerings the message
	 * is inherited from.
	 * 
	 * @param me
	 *            a mouse event
	 */
	protected void showPopup(final MouseEvent me) {
		final Point p = me.getPoint();
		final int row = getSortingTable().rowAtPoint(p);
		// A click below the last row gives -1 and opens no menu.
		if (row == -1) {
			return;
		}
		final int index = getSortingTable().convertRowIndexToModel(row);
		final MessageTriggering t =
				((TriggeringTableModel) getSortingTable().getModel()).getTriggering(index);
		if (t != null && !t.getBackInheritedTriggerings(UIController.getConfigurationRegistered()).isEmpty()) {
			final JPopupMenu pm = new JPopupMenu();
			pm.setName("popupMenu");
			// One menu entry per inheriting triggering, named after its owning bus; choosing it
			// jumps to that bus.
			for (final MessageTriggering backTrig : t.getBackInheritedTriggerings(UIController
					.getConfigurationRegistered())) {
				final BusWithMessageTriggerings bus = backTrig.getOwner();
				pm.add(new AbstractActionExt(bus.getName()) {
					@Override
					public void actionPerformed(final ActionEvent pActionEvent) {
						UIController.getUIController().jumpToElement(bus, this);
					}
				});
			}
			pm.show(getSortingTable(), p.x, p.y);
		}
	}

	/**
	 * Create a copy button.
	 * 
	 * @return the j button
	 */
	protected static JButton createCopyButton() {
		return new JButton(resGUI.getString("PanelTableEditMessageTriggering.button.addCopy"),
				COPY_MESSAGE_ICON);
	}

	/**
	 * Sets a listener for the "copy" button.
	 */
	protected void activateCopyButton() {
		if (getSecondAdditionalButton() != null) {
			getSecondAdditionalButton().addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					performCopyAction();
				}
			});
			getSecondAdditionalButton().setEnabled(true);
		}
	}

	/**
	 * 
	 * This will be called when the add button in the layout has been pressed.
	 */
	@Override
	protected void performAddAction() {
		final ElementListDialog dialog =
				new ElementListDialog(MainController.getDefaultParentStaticFrame(), UIController
						.getUIController().getFactory(), type, false);
		dialog.openWithForcedSelection();

		if (!dialog.hasBeenCanceled()) {
			// openWithForcedSelection means the dialog returns a selection unless it was
			// cancelled.
			final TriggeredMessage t = (TriggeredMessage) dialog.getSelectedObject();
			getModel().addRow(t);
		}
	}

	/**
	 * This will be called when the copy button in the layout has been pressed.
	 * 
	 * Asks the user for an element, the bus to copy its triggering from and a configuration, and adds the copy.
	 */
	protected void performCopyAction() {
		// Ask for PDU to add
		final ElementListDialog dialog =
				new ElementListDialog(MainController.getDefaultParentStaticFrame(), UIController
						.getUIController().getFactory(), type, false) {
					@Override
					protected JComponent buildHeader() {
						return new HeaderPanel(
								AbstractPanelAddRemove.resGUI.getString("PanelTableEditMessageTriggering.header.addCopy"),
								AbstractPanelAddRemove.resGUI
										.getString("PanelTableEditMessageTriggering.description.addCopy"),
								ResourceUtils.getIcon("dialog.element.icon"));
					}
				};
		dialog.openWithForcedSelection();

		if (!dialog.hasBeenCanceled()) {
			// Ask for the source bus of the selected element
			final TriggeredMessage t = (TriggeredMessage) dialog.getSelectedObject();
			// get current bus and filter it for the copy popup
			final BusWithMessageTriggerings currentBus = getModel().getBus();
			// The source bus list holds the busses of the original element, minus the bus being
			// edited, so a triggering is never copied from its own bus.
			final CopyTriggeringSourceBusDialog busDialog =
					new CopyTriggeringSourceBusDialog(MainController
							.getDefaultParentStaticFrame(), UIController.getUIController()
							.getFactory(), getBusClass(), new BusFilterWithMessage(
							UIController.getUIController().getFactory().getOriginalVersionOfObject(t),
							currentBus));
			busDialog.openWithForcedSelection();

			// Now ask for the context
			if (!busDialog.hasBeenCanceled()) {
				final BusWithMessageTriggerings sourceBus =
						(BusWithMessageTriggerings) busDialog.getSelectedObject();
				// Get triggering for the selected bus and element
				final MessageTriggering triggering = sourceBus.findTriggeringFor(t);

				final ElementListDialog configDialog =
						new ElementListDialog(MainController.getDefaultParentStaticFrame(),
								UIController.getUIController().getFactory(), Configuration.class,
								false) {
							@Override
							protected JComponent buildHeader() {
								return new HeaderPanel(
										AbstractPanelAddRemove.resGUI.getString("PanelTableEditMessageTriggering.header.chooseConfig"),
										AbstractPanelAddRemove.resGUI
												.getString("PanelTableEditMessageTriggering.description.chooseConfig"),
										ResourceUtils.getIcon("dialog.element.icon"));
							}
						};
				// Unlike the other dialogs this one is opened with open(), so selection is not
				// forced.
				configDialog.open();
				if (!configDialog.hasBeenCanceled()) {
					final Configuration config = (Configuration) configDialog.getSelectedObject();
					final TriggeringTableModel model = getModel();
					model.addRowWithValues(t, triggering, config, ConfigurationHelper
							.getVisibleRootConfig(UIController.getConfiguration()));

				}
			}
		}
	}

	/**
	 * @see de.evrirel.eedb.network.ui.common.PanelTableAddRemoveEdit#getModel()
	 */
	@Override
	public TriggeringTableModel getModel() {
		return (TriggeringTableModel) super.getModel();
	}

	/**
	 * Offers the busses of the triggered message, except the bus the triggering should be added to.
	 */
	private static class BusFilterWithMessage implements ObjectFilter {
		TriggeredMessage triggeredMessage;
		BusWithMessageTriggerings bus;

		public BusFilterWithMessage(final TriggeredMessage _trgMsg, final BusWithMessageTriggerings _bus) {
			triggeredMessage = _trgMsg;
			bus = _bus;
		}

		@Override
		public Collection<Object> doFiltering(final Collection<Object> pCollection) {
			// The offered busses come from the message, not from the collection passed in, which
			// is ignored.
			final Collection<Object> filtered = new HashSet<Object>(triggeredMessage.getBusses());
			// remove the bus this triggering is already part of
			filtered.remove(bus);
			return filtered;
		}
	}

	/* Determines the class of possible source busses for the message tables. */
	protected Class<? extends Bus> getBusClass() {
		// Maps the message type to the bus type that can hold its triggerings: EthernetPDU to
		// EthernetBus, CANMessage to CANBus, PDU to FlexRayChannel.
		if (type == EthernetPDU.class) {
			return EthernetBus.class;
		}
		if (type == CANMessage.class) {
			return CANBus.class;
		}
		if (type == PDU.class) {
			return FlexRayChannel.class;
		}
		// Any other type cannot be copied; the copy action fails here.
		throw new UnsupportedOperationException("Wrong type supplied !");
	}

	/**
	 * Updates the content of the table and fires a property change event.
	 */
	@Override
	protected void updateContent() {
		super.updateContent();
		final MainController cont = MainController.getInstance();
		// Tells listeners of the main model which rows are now selected so they can show that
		// selection's configuration assignment.
		cont.getMainModel().firePropertyChange("configAssignment", null,
				getSelection(), this);
	}

	/**
	 * A multiselection is only valid if none of the selected message triggerings inherits from another triggering in
	 * the registered configuration.
	 */
	@Override
	protected boolean isValidMultiselection() {
		for (final int row : getSortingTable().getSelectedSortedRows()) {
			final MessageTriggering t = getModel().getTriggering(row);
			final Configuration cfg = UIController.getConfigurationRegistered();
			// A triggering that inherits from another in the registered configuration makes the
			// whole selection invalid.
			if (t != null && t.getInheritedTriggeringPrim(cfg).getValue() != null) {
				// cannot be selected for visability when it is overwritten
				return false;
			}
		}
		return true;
	}

	/**
	 * @see de.evrirel.eedb.network.ui.common.AbstractPanelAddRemove#getHeaderPanel()
	 */
	@Override
	public JPanel getHeaderPanel() {
		if (headerPanel == null) {
			headerPanel = new JPanel();
			headerPanel.setName("HeaderPanel");
			// Column 3 holds the filter field with a fixed width; column 4 grows and pushes the
			// check box to the right edge.
			headerPanel.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC,
					FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("fill:100dlu"),
					ColumnSpec.decode("pref:grow(1.0)"), FormFactory.DEFAULT_COLSPEC }, new RowSpec[] {
					RowSpec.decode("5px"), FormFactory.DEFAULT_ROWSPEC }));

			headerPanel.add(getFilterLabel(), new CellConstraints(1, 2));
			headerPanel.add(getFilterTextField(), new CellConstraints(3, 2));
			headerPanel.add(getFramePDUsCheckbox(), new CellConstraints(5, 2));
		}
		return headerPanel;
	}

	@Override
	protected String getFilterLabelString() {
		return resGUI.getString("EthernetBusUITriggerings.Label.PDUFilter");
	}

	/**
	 * @return the framePDUsCheckBox
	 */
	public JCheckBox getFramePDUsCheckbox() {
		if (framePDUsCheckBox == null) {
			framePDUsCheckBox = new JCheckBox("Multi-PDUs anzeigen");
			framePDUsCheckBox.setName("framePDUsCheckBox");
			framePDUsCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// Only switches the model's display mode; the row set is not rebuilt here.
					getModel().setShowFramePDUs(framePDUsCheckBox.isSelected());
				}
			});
		}
		return framePDUsCheckBox;
	}

}
