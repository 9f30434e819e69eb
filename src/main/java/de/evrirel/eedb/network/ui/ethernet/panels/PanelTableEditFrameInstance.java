/*
 * Table panel for the frame instances (triggerings) of one frame type: Ethernet, CAN or FlexRay.
 * The type given to the constructor decides the matching bus class, whether the header is shown,
 * and the filter label text. Adding rows goes through an element list dialog. Copying runs a chain
 * of three dialogs: pick a frame, pick another bus that carries it, pick a configuration. The
 * model then copies the source instance's values into a new row. Rows whose instance has
 * back-inherited frames are drawn bold in the first column and get a right-click menu that jumps
 * to those frames' buses. Content updates fire a "configAssignment" property change on the main
 * model.
 */
package de.evrirel.eedb.network.ui.ethernet.panels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.can.CANFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrameInstance;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.common.AbstractPanelAddRemove;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemoveEditTriggering;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.ObjectFilter;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.global.panels.subpanels.CopyTriggeringSourceBusDialog;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditMessageTriggering;
import de.evrirel.eedb.network.ui.global.subpanels.FrameInstanceTableModel;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.jdesktop.swingx.action.AbstractActionExt;

/**
 * Table-UI for message triggerings. is used by controller and is working
 * generic frames (ethernet,can,flexray only).
 */
public class PanelTableEditFrameInstance extends
		PanelTableAddRemoveEditTriggering {
	
	/**
	 * Loaded once when the class is initialised, and used by the default copy button.
	 */
	public static final ImageIcon COPY_MESSAGE_ICON = SwingResourceManager
		.getIcon(PanelTableEditMessageTriggering.class, "/images/eclipse/copy_edit.gif");

	/**
	 * class of triggerings.
	 */
	protected Class<? extends Frame> type;
	
	
	/**
	 * Builds the default copy button itself and hands it to the full constructor.
	 */
	public PanelTableEditFrameInstance(Class<? extends Frame> type,
			ConfigurableAttributeRef<?, ?>[] pRefs) {
		this(createCopyButton(), type, pRefs);
	}
	/**
	 * Order matters: the superclass is built first, then type, so the header visibility and filter
	 * label can be set. Next come the refs, which row editing and copying use. The copy button is
	 * wired last, so a subclass can override activateCopyButton to skip it.
	 */
	public PanelTableEditFrameInstance(JButton copyButton,Class<? extends Frame> type,
			ConfigurableAttributeRef<?, ?>[] pRefs) {
		super(copyButton);
		initType(type);
		refs = pRefs;
		
		activateCopyButton();
	}

	/**
	 * @param pType
	 *            the type to set
	 */
	private void initType(Class<? extends Frame> pType) {
		type = pType;
		// The header panel is visible only for Ethernet frames.
		getHeaderPanel().setVisible(type == EthernetFrame.class);
		getFilterLabel().setText(getFilterLabelString());
	}

	/**
	 * Gives the bus class that the copy action uses to list source buses; FlexRay frames map to
	 * the channel class. Any other frame type throws UnsupportedOperationException, so the copy
	 * action cannot run for it.
	 */
	protected Class<? extends Bus> getBusClass() {
		if (type == EthernetFrame.class) {
			return EthernetBus.class;
		}
		if (type == CANFrame.class) {
			return CANBus.class;
		}
		if (type == FlexRayFrame.class) {
			return FlexRayChannel.class;
		}
		throw new UnsupportedOperationException("Wrong type supplied !");
	}

	/**
	 * One growing column; five rows: header, gap, growing table area, gap, button bar. Rows 1, 3
	 * and 5 take the three components, and the even rows stay as gaps.
	 */
	protected void initialize() {
		setLayout(
			new FormLayout(
				new ColumnSpec[] {ColumnSpec.decode("default:grow(1.0)"),},
				new RowSpec[] {FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
					RowSpec.decode("fill:default:grow(1.0)"), FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC}));
		
		add(getHeaderPanel(),new CellConstraints(1, 1));
		add(getScrollPane(),new CellConstraints(1, 3));
		add(getButtonPanel(), new CellConstraints(1, 5));
	}

	protected void initializeTable() {
		super.initializeTable();
		getSortingTable().setCellRenderer(
				new FrameInstanceRenderer());
		// Only a press of the right mouse button (BUTTON3) opens the popup; other buttons keep the
		// table's normal behaviour.
		getSortingTable().addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				if(e.getButton() == MouseEvent.BUTTON3){
					showPopup(e);
				}
			}
			
		});
	}
	
	/**
	 * Shows a popup listing the buses of the back-inherited frames, each
	 * entry jumping to its bus.
	 * 
	 * @param me the mouse event
	 */
	protected void showPopup(MouseEvent me) {
		Point p = me.getPoint();
		// rowAtPoint returns -1 for a click below the last row, and then no popup is shown.
		int row = getSortingTable().rowAtPoint(p);
		if(row==-1)
			return;
		// The table is sortable, so the view row must be mapped to the model row; the raw view
		// index would pick the wrong frame instance once the rows are sorted.
		int index = getSortingTable().convertRowIndexToModel(row);
		final FrameInstance instance = ((FrameInstanceTableModel)getSortingTable().getModel()).getTriggering(index);
		// A menu is built only when the instance exists and has back-inherited frames under the
		// registered configuration, which is the same test the renderer uses to bold a row.
		if(instance!=null && !instance.getBackInheritedFrames(UIController.getConfigurationRegistered()).isEmpty()){
			JPopupMenu pm = new JPopupMenu();
			pm.setName("popupMenu");
			for (FrameInstance backInst : instance.getBackInheritedFrames(UIController.getConfigurationRegistered())) {
				final BusWithMessageTriggerings bus =backInst.getOwner();
				// Each entry is labelled with the owning bus's name, and choosing it asks the UI
				// controller to jump to that bus. A frame on buses A and B yields two entries, A
				// and B.
				Action action = new AbstractActionExt(bus.getName()) {
					
					@Override
					public void actionPerformed(ActionEvent pActionEvent) {
						UIController.getUIController().jumpToElement(bus, this);
					}
				};
				pm.add(action);
			}
			// The popup opens at the click point, in the table's coordinates.
			pm.show(getSortingTable(), p.x, p.y);
		}
	}
	/**
	 * Static, because it is called inside this(...), where Java allows no instance method calls
	 * before the object is built.
	 */
	private static JButton createCopyButton() {
		return new JButton(resGUI
				.getString("PanelTableEditEthernetFrameInstance.button.addCopy"), COPY_MESSAGE_ICON);
	}
	/**
	 * Connects the second additional button, the copy button, to performCopyAction and enables it.
	 */
	protected void activateCopyButton() {
		getSecondAdditionalButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				performCopyAction();
			}
		});
		getSecondAdditionalButton().setEnabled(true);
	}

	protected void performAddAction() {
			// The model decides whether the dialog allows several selections or exactly one.
			boolean multiAdd = getModel().allowMultiAdd();

			ElementListDialog dialog = new ElementListDialog(MainController
					.getDefaultParentStaticFrame(), UIController
					.getUIController().getFactory(), type, 
					(multiAdd ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION), 
					false);
					
			dialog.setConfigMode(ConfigMode.CONTEXT);
			dialog.openWithForcedSelection();
			if (!dialog.hasBeenCanceled()) {
				// In single mode the one selection is wrapped in a singleton, so the same loop
				// adds each chosen object as a Frame row. Choosing three frames in multi mode adds
				// three rows; cancelling adds none.
				Collection<?> selections = multiAdd ? dialog.getSelectedObjects() : Collections.singleton(dialog.getSelectedObject());
				for (Object o : selections) {
					getModel().addRow((Frame) o);
				}
			} 
	}

	/**
	 * Adds a new row (instance of Frame) by performing a copy of another
	 * instance of Frame (powerfull, but dangourous source of exceptions if user
	 * doesn't take care about steps done, but should be ok :-) )
	 *  
	 */
	protected void performCopyAction() {
		// choose from which Frame the triggering should be copied
		ElementListDialog dialog = new ElementListDialog(MainController
				.getDefaultParentStaticFrame(), UIController
				.getUIController().getFactory(), type, false) {
			// Replaces the dialog header with localized copy texts.
			protected JComponent buildHeader() {
				return new HeaderPanel(
						AbstractPanelAddRemove.resGUI
								.getString("PanelTableEditEthernetFrameInstance.header.addCopy"),
						AbstractPanelAddRemove.resGUI
								.getString("PanelTableEditEthernetFrameInstance.description.addCopy"),
						ResourceUtils.getIcon("dialog.element.icon"));
			}
		};
		dialog.openWithForcedSelection();
		if (!dialog.hasBeenCanceled()) {
			Frame t = (Frame) dialog
					.getSelectedObject();
			// The current bus is passed to the filter so it is excluded from the source-bus
			// choices.
			BusWithMessageTriggerings currentBus = getModel().getBus();
			// choose another bus which also carries this Frame
			CopyTriggeringSourceBusDialog busDialog = new CopyTriggeringSourceBusDialog(
					MainController.getDefaultParentStaticFrame(), UIController
							.getUIController().getFactory(), getBusClass(),
					new BusFilterWithMessage(UIController
							.getUIController().getFactory()
							.getOriginalVersionOfObject(t), currentBus));
			// The filter is built from the factory's original version of the frame. If the frame
			// runs on buses A, B and C and the current bus is B, only A and C are offered.
			busDialog.openWithForcedSelection();
			if (!busDialog.hasBeenCanceled()) {
				// then get the triggering of the source
				BusWithMessageTriggerings sourceBus = (BusWithMessageTriggerings) busDialog
						.getSelectedObject();
				// The frame instance already on the chosen source bus supplies the values for the
				// new row.
				FrameInstance eFrameInstance = sourceBus
						.findFrameInstanceFor(t);
				// then choose the configuration which should be used
				// for triggering
				ElementListDialog configDialog = new ElementListDialog(
						MainController.getDefaultParentStaticFrame(),
						UIController.getUIController().getFactory(),
						Configuration.class,
						false) {
					protected JComponent buildHeader() {
						return new HeaderPanel(
								AbstractPanelAddRemove.resGUI
										.getString("PanelTableEditEthernetFrameInstance.header.chooseConfig"),
								AbstractPanelAddRemove.resGUI
										.getString("PanelTableEditEthernetFrameInstance.description.chooseConfig"),
								ResourceUtils
										.getIcon("dialog.element.icon"));
					}
				};
				// The last dialog picks the configuration for the new triggering; cancelling any
				// of the three dialogs ends the chain without changing the model.
				configDialog.open();
				// The model copies the reduced reference list from the source instance, using the
				// chosen configuration and the visible root configuration of the current one.
				if (!configDialog.hasBeenCanceled()) {
					Configuration config = (Configuration) configDialog
							.getSelectedObject();
					// now do a copy action by performing a full copy of all
					// data
					// of new Triggering
					getModel()
							.addRowWithValues(getCopyRefs4FrameInstance(), t,
									eFrameInstance,
									config,
									ConfigurationHelper
											.getVisibleRootConfig(UIController
													.getConfiguration()));
				}
			}
		}
	}

	/**
	 * copy reference list without a 1:1 copy for the related AST and not direct
	 * changeable attributes (link message).
	 *  
	 * @return a list of ConfigurableAttributeRef
	 */
	protected List<ConfigurableAttributeRef<?, ?>> getCopyRefs4FrameInstance() {
		// Arrays.asList gives a fixed-size list that rejects remove, so it is wrapped in an
		// ArrayList; this also leaves refs itself untouched.
		List<ConfigurableAttributeRef<?, ?>> copyRefs = new ArrayList<ConfigurableAttributeRef<?, ?>>(
				Arrays.asList(refs));
		// These two references are dropped so the inherited-frame link and the FlexRay AST
		// inheritance are not copied one to one. A reference that is not present leaves the list
		// unchanged.
		copyRefs.remove(FrameInstance.INHERITED_FRAME_PRIM_REF);
		copyRefs.remove(FlexRayFrameInstance.INHERIT_AST_REF);
		return copyRefs;
	}
	
	
	/**
	 * The superclass model is cast; any model that is not a FrameInstanceTableModel would throw
	 * ClassCastException here.
	 */
	public FrameInstanceTableModel getModel() {

		return (FrameInstanceTableModel) super.getModel();
	}

	/**
	 * Every row is edited with the same refs, whatever the row object is.
	 */
	protected ConfigurableAttributeRef<?,?>[] 
	                         getAttributeRefs(Configurable rowObject) {
	   
			return refs;
	}

	/**
	 * Ignores the incoming collection and returns the frame's buses minus the excluded bus. The
	 * HashSet drops any duplicates.
	 */
	private static class BusFilterWithMessage implements ObjectFilter {
	
		Frame frame;
	
		BusWithMessageTriggerings bus;
	
		public BusFilterWithMessage(Frame _eFrame, BusWithMessageTriggerings _bus) {
			frame = _eFrame;
			bus = _bus;
		}
	
		public Collection<Object> doFiltering(Collection<Object> pCollection) {
			Collection<Object> filtered = new HashSet<Object>(frame
					.getBusses());
			filtered.remove(bus);
			return filtered;
		}
	}
	/**
	 * After the superclass refresh, the current selection is published as the new
	 * "configAssignment" value with a null old value.
	 */
	@Override
	protected void updateContent() {
		super.updateContent();
		
			MainController.getInstance().getMainModel().firePropertyChange(
					"configAssignment", null,
					getSelection(), this);
	
	}
	
	/**
	 * After the shared edit dialog, an Ethernet table model is told which rows changed; other
	 * models get no extra call.
	 */
	@Override
	protected void openEditDialog(Collection<Configurable> rowObjects){
		super.openEditDialog(rowObjects);
		if(getSortingTable().getModel() instanceof EthernetFrameInstanceTableModel){
			((EthernetFrameInstanceTableModel)getSortingTable().getModel()).rowObjectsChanged(rowObjects);
		}
	}

	/**
	 * Ethernet tables filter by socket connection, all others by frame.
	 */
	@Override
	protected String getFilterLabelString() {
		if(type == EthernetFrame.class)
			return "Socket-Connection-Filter:";
		else
			return "Frame-Filter:";
	}
	
	/**
	 * Makes rows with a right-click menu stand out by drawing their first column bold.
	 */
	private class FrameInstanceRenderer extends DefaultTableWithUnchangeableColumnsCellRenderer{
		
		public FrameInstanceRenderer(){
			super();
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean pIsSelected, boolean pIsFocused,
				int tableRow, int pColumn) {
			Component component = super.getTableCellRendererComponent(table, value, pIsSelected, pIsFocused, tableRow,
					pColumn);
			// The view row is mapped to the model row, as in showPopup, so bolding follows the
			// data after sorting.
			int index = getSortingTable().convertRowIndexToModel(tableRow);
			final FrameInstance t = ((FrameInstanceTableModel)getSortingTable().getModel()).getTriggering(index);
			if(pColumn == 0 && t!=null && !t.getBackInheritedFrames(UIController.getConfigurationRegistered()).isEmpty()){
				component.setFont(component.getFont().deriveFont(Font.BOLD));
			}
			return component;
		}
		
	}

}
