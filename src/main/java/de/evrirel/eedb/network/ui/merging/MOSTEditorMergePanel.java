/*
 * Provides a Swing panel for finding and merging equal MOST parameters and signals. The left side
 * holds a filter list of function blocks or functions and, below it, a list of duplicates. A
 * details frame on the right shows read-only tabs for whichever single element is selected.
 * Calculate collects every optype parameter, its subparameters and their stream signals, groups
 * equal elements with isEqualTo and stores the groups in map. Merge first recomputes those groups
 * and only proceeds when they still match map. It then exchanges each duplicate for the chosen
 * element in its parents, offers to delete orphaned duplicates and recalculates. setFactory must
 * be called before any list action, because fct is read by every filter, details and merge path.
 */
package de.evrirel.eedb.network.ui.merging;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.uif_lite.component.LiteUIFactory;
import com.jgoodies.uif_lite.panel.SimpleInternalFrame;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.beansUI.JLazyTabbedPane;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.IReferenceCount;
import de.evrirel.eedb.network.businessobjects.most.MOSTDTDComparisonContext;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.can.panels.SignalForMOSTUIDetails;
import de.evrirel.eedb.network.ui.can.panels.SignalUIDetails;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.general.subpanels.ElementTableModel;
import de.evrirel.eedb.network.ui.tree.decorator.DecoratorFactory;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MOSTEditorMergePanel extends JPanel {
	public static final ResourceBundle RES_GUI = GUIResources.getBundle();

	/**
	 * Static marker placed in the duplicate list between the parameter block and the signal block;
	 * the duplicate renderer returns it as the cell component, and getSelectedElements and Merge
	 * All drop it. Being static, it is shared by every instance of this panel.
	 */
	public static final JSeparator DUMMY_SEPARATOR = new JSeparator(SwingConstants.HORIZONTAL);
	
	
	private JSplitPane splitPane;
	private Factory fct;
	private JPanel panelLeft;
	private SimpleInternalFrame detailFrame;
	private JLazyTabbedPane detailTabbedPane;
	private JPanel panelFilter;
	private JLabel labelFilter;
	private JScrollPane filterScrollPane;
	private JList<Element> filterList;

	private JRadioButton filterFBlocksRadioButton;
	private JRadioButton filterFunctionsRadioButton;
	private ButtonGroup filterGroup = new ButtonGroup();
	/**
	 * Chooses which class the Set Filter dialog offers: true means MOSTFBlock, false means
	 * MOSTFunction. Only the radio button action listeners change it.
	 */
	private boolean filterFBlocks = true;
	
	private JPanel filterButtonPanel;
	private JButton filterButton;
	private JButton calculateButton;
	
	private JLabel labelDuplicate;
	private JScrollPane duplicateScrollPane;
	private JList<Element> duplicateList;
	private JPanel duplicateButtonPanel;
	private JButton mergeButton;	
	private JButton mergeAllButton;
	private JPanel panelSuplicate;
	private JPanel filterRadioButtonPanel;
	
	
	/**
	 * Result of the last calculateDuplicates: each key maps to the other elements found equal to
	 * it, and the key is not part of its own set. The duplicate renderer reads the set sizes, and
	 * merge compares these sets with a fresh computation. The field is null until the first
	 * calculation.
	 */
	private HashMap<Element, Set<? extends Element>> map;

	/**
	 * A single growing cell, so the split pane fills the whole panel.
	 */
	public MOSTEditorMergePanel() {
		setLayout(new FormLayout(
			new ColumnSpec[] {
				ColumnSpec.decode("default:grow(1.0)")},
			new RowSpec[] {
				RowSpec.decode("default:grow(1.0)")}));
		add(getSplitPane(), new CellConstraints("1,1"));
		
		//set name
		DUMMY_SEPARATOR.setName("DUMMY_SEPARATOR");
	}

	protected JSplitPane getSplitPane() {
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setName("splitPane"); //$NON-NLS-1$
			// The left component holding both lists starts 200 pixels wide; the rest goes to the
			// details frame.
			splitPane.setDividerLocation(200);
			splitPane.setDividerSize(10);
			splitPane.setPreferredSize(new Dimension(800, 800));
			splitPane.setOneTouchExpandable(true);
			splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			splitPane.setLeftComponent(getPanelLeft());
			splitPane.setRightComponent(getDetailFrame());
		}
		return splitPane;
	}

	protected JPanel getPanelLeft() {
		if (panelLeft == null) {
			panelLeft = new JPanel();
			panelLeft.setName("panelLeft"); //$NON-NLS-1$
			panelLeft.setLayout(new FormLayout(
				new ColumnSpec[] {
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("default:grow(1.0)"),
					FormFactory.RELATED_GAP_COLSPEC},
				new RowSpec[] {
					RowSpec.decode("fill:default:grow(1.0)"),
					FormFactory.RELATED_GAP_ROWSPEC,
					RowSpec.decode("fill:default:grow(1.0)"),
					FormFactory.RELATED_GAP_ROWSPEC,
					RowSpec.decode("fill:default:grow(1.0)"),
					FormFactory.RELATED_GAP_ROWSPEC}));
			panelLeft.add(getPanelFilter(), new CellConstraints(2,1));
			panelLeft.add(getPanelIndependent(), new CellConstraints(2,3));
		}
		return panelLeft;
	}

	private JPanel getPanelFilter() {
		if (panelFilter == null) {
			panelFilter = new JPanel();
			panelFilter.setName("panelFilter"); //$NON-NLS-1$
			panelFilter.setLayout(new FormLayout(new ColumnSpec[]{ColumnSpec.decode("default:grow(1.0)")}, //$NON-NLS-1$
							new RowSpec[]{FormFactory.RELATED_GAP_ROWSPEC,
										FormFactory.DEFAULT_ROWSPEC,
										FormFactory.RELATED_GAP_ROWSPEC,
										RowSpec.decode("fill:default:grow(1.0)"), //$NON-NLS-1$
										FormFactory.RELATED_GAP_ROWSPEC,
										FormFactory.DEFAULT_ROWSPEC}));
			panelFilter.add(getFilterRadioButtonPanel(), "1, 2");
			panelFilter.add(getFilterScrollPane(), "1, 4");
			panelFilter.add(getFilterButtonPanel(), "1, 6");
		}
		return panelFilter;
	}

	private JPanel getPanelIndependent() {
		if (panelSuplicate == null) {
			panelSuplicate = new JPanel();
			panelSuplicate.setName("panelSuplicate"); //$NON-NLS-1$
			panelSuplicate.setLayout(new FormLayout(
							new ColumnSpec[]{ColumnSpec.decode("default:grow(1.0)")}, //$NON-NLS-1$
							new RowSpec[]{FormFactory.RELATED_GAP_ROWSPEC,
										FormFactory.DEFAULT_ROWSPEC,
										FormFactory.RELATED_GAP_ROWSPEC,
										RowSpec.decode("fill:default:grow(1.0)"), //$NON-NLS-1$
										FormFactory.RELATED_GAP_ROWSPEC,
										FormFactory.DEFAULT_ROWSPEC}));
			panelSuplicate.add(getDuplicateLabel(), "1, 2");
			panelSuplicate.add(getDuplicateScrollPane(), "1, 4");
			panelSuplicate.add(getDuplicateButtonPanel(), "1, 6");
		}
		return panelSuplicate;
	}

	private JLabel getFilterLabel() {
		if (labelFilter == null) {
			labelFilter = DefaultComponentFactory.getInstance().createTitle(RES_GUI.getString("MergingPanel.Filter")); //$NON-NLS-1$
		}
		return labelFilter;
	}

	private JScrollPane getFilterScrollPane() {
		if (filterScrollPane == null) {
			filterScrollPane = new JScrollPane();
			filterScrollPane.setName("filterScrollPane"); //$NON-NLS-1$
			filterScrollPane.setViewportView(getFilterList());
		}
		return filterScrollPane;
	}

	private JList getFilterList() {
		if (filterList == null) {
			filterList = new JList(new DefaultListModel());
			filterList.setName("filterTable"); //$NON-NLS-1$
			// Enables or disables the merge buttons; those buttons depend only on the duplicate
			// list, so this refresh has no effect on them when the filter list selection changes.
			filterList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent arg0) {
					updateEnablement();
				}
			});
			
			// Elements implementing IReferenceCount are shown with their name and reference count;
			// any other value keeps the default toString text.
			filterList.setCellRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
					Component component = super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
					if (value instanceof IReferenceCount) {
						setText(((IReferenceCount) value).getNameAndReferenceCount());
					}
					return component;
				}
			});
			// A second listener shows details for the filter list selection, so filter entries can
			// be inspected just like duplicates.
			filterList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateSelection(filterList);
				}
			});
		}

		return filterList;
	}

	protected void updateEnablement() {
		// Merge needs at least one selected entry other than the separator. Merge All needs a
		// non-empty list, and the separator is only ever added together with at least one signal.
		getMergeButton().setEnabled(getSelectedElements().size() > 0);
		getMergeAllButton().setEnabled(getDuplicateList().getModel().getSize() > 0);
	}

	
	private JPanel getFilterButtonPanel() {
		if (filterButtonPanel == null) {
			filterButtonPanel = new JPanel();
			filterButtonPanel.setLayout( new FormLayout(new ColumnSpec[] {
					ColumnSpec.decode("default:grow(1.0)"), //$NON-NLS-1$
					ColumnSpec.decode("default:grow(1.0)"), //$NON-NLS-1$
					ColumnSpec.decode("default:grow(0.5)"), //$NON-NLS-1$
					ColumnSpec.decode("default:grow(1.0)"), //$NON-NLS-1$
					ColumnSpec.decode("default:grow(1.0)") }, //$NON-NLS-1$
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC}));//$NON-NLS-1$
			filterButtonPanel.add(getFilterButton(), new CellConstraints(2, 1));
			filterButtonPanel.add(getCalculateButton(), new CellConstraints(4, 1));
			filterButtonPanel.setName("filterButtonPanel"); //$NON-NLS-1$
		}
		return filterButtonPanel;
	}

	private JButton getFilterButton() {
		if (filterButton == null) {
			filterButton = new JButton(RES_GUI.getString("MergingPanel.SetFilter")); //$NON-NLS-1$
			filterButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The dialog offers FBlocks or Functions according to filterFBlocks. The other
					// two arguments are passed through to ElementListDialog as they are.
					ElementListDialog d = new ElementListDialog(fct, filterFBlocks ? MOSTFBlock.class : MOSTFunction.class, 2, false);
					d.open();
					// Cancelling leaves both lists untouched.
					if (d.hasBeenCanceled()) {
						return;
					}
					// The chosen objects replace the whole filter, in the order the dialog returns
					// them.
					getFilterListModel().clear();
					for (Object element : d.getSelectedObjects()) {
						getFilterListModel().addElement(element);
					}
					
					// Duplicates found under the previous filter no longer match it, so the list
					// is emptied until Calculate runs again.
					getDuplicateListModel().clear();
				}
			});
			filterButton.setName("filterButton"); //$NON-NLS-1$
		}
		return filterButton;
	}

	private JButton getCalculateButton() {
		if (calculateButton == null) {
			calculateButton = new JButton(RES_GUI.getString("MergingPanel.Calculate")); //$NON-NLS-1$
			calculateButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					calculateDuplicates();
				}
			});
			calculateButton.setName("calculateButton"); //$NON-NLS-1$
		}
		return calculateButton;
	}

	private JPanel getFilterRadioButtonPanel() {
		if (filterRadioButtonPanel == null) {
			filterRadioButtonPanel = new JPanel();
			filterRadioButtonPanel.setLayout(new FormLayout(
							new ColumnSpec[]{
									ColumnSpec.decode("24dlu"), //$NON-NLS-1$
									FormFactory.MIN_COLSPEC,
									ColumnSpec.decode("default:grow(1.0)"), //$NON-NLS-1$
									FormFactory.RELATED_GAP_COLSPEC,
									ColumnSpec.decode("default:grow(1.0)")}, //$NON-NLS-1$
							new RowSpec[]{FormFactory.DEFAULT_ROWSPEC}));
			filterRadioButtonPanel.add(getFilterLabel(), "1,1"); //$NON-NLS-1$
			filterRadioButtonPanel.add(getFBlockRadioButton(), "3, 1"); //$NON-NLS-1$
			filterRadioButtonPanel.add(getFunctionsRadioButton(),
							"5, 1"); //$NON-NLS-1$
			filterRadioButtonPanel.setName("filterRadioButtonPanel"); //$NON-NLS-1$
		}
		return filterRadioButtonPanel;
	}

	private JRadioButton getFBlockRadioButton() {
		if (filterFBlocksRadioButton == null) {
			filterFBlocksRadioButton = new JRadioButton(
							RES_GUI.getString("MergingPanel.FBlocks")); //$NON-NLS-1$
			filterFBlocksRadioButton.setName("filterFBlocksRadioButton"); //$NON-NLS-1$
			// Starts selected when filterFBlocks is true. Both radio buttons join filterGroup, so
			// selecting one clears the other.
			filterFBlocksRadioButton.setSelected(filterFBlocks);
			filterFBlocksRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					filterFBlocks = true;
				}
			});
			filterGroup.add(filterFBlocksRadioButton);
		}
		return filterFBlocksRadioButton;
	}

	private JRadioButton getFunctionsRadioButton() {
		if (filterFunctionsRadioButton == null) {
			filterFunctionsRadioButton = new JRadioButton(
							RES_GUI.getString("MergingPanel.Functions")); //$NON-NLS-1$
			filterFunctionsRadioButton.setName("filterFunctionsRadioButton"); //$NON-NLS-1$
			filterFunctionsRadioButton.setSelected(!filterFBlocks);
			filterFunctionsRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					filterFBlocks = false;
				}
			});
			filterGroup.add(filterFunctionsRadioButton);
		}
		return filterFunctionsRadioButton;
	}

	private JLabel getDuplicateLabel() {
		if (labelDuplicate == null) {
			labelDuplicate = DefaultComponentFactory.getInstance().createTitle(RES_GUI.getString("MergingPanel.IndependentObjects")); //$NON-NLS-1$
		}
		return labelDuplicate;
	}

	private JScrollPane getDuplicateScrollPane() {
		if (duplicateScrollPane == null) {
			duplicateScrollPane = new JScrollPane();
			duplicateScrollPane.setName("duplicateScrollPane"); //$NON-NLS-1$
			duplicateScrollPane.setViewportView(getDuplicateList());
		}
		return duplicateScrollPane;
	}

	private JList<Element> getDuplicateList() {
		if (duplicateList == null) {
			duplicateList = new JList<Element>(new DefaultListModel());
			duplicateList.setName("duplicateList"); //$NON-NLS-1$
			duplicateList.setCellRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList<?> list,
						Object value, int index, boolean isSelected,
						boolean cellHasFocus) {
					Component c = super.getListCellRendererComponent(list,
							value, index, isSelected, cellHasFocus);
					// The separator becomes the cell itself instead of a label; it has no map
					// entry, so it must be handled before the lookup below.
					if (value.equals(DUMMY_SEPARATOR)) {
						return (JSeparator) value;
					}
					// Each group counts its key plus the equal elements. For example, a key with
					// two duplicates in map shows as "Name (3)". Every non-separator value in this
					// list was added from map's keys, so the lookup finds an entry.
					int count = map.get(value).size() + 1;
					setText(((Element) value).getName() + " (" + count + ")"); //$NON-NLS-1$ //$NON-NLS-2$
					return c;
				}
			});
			// The merge buttons and the details follow the duplicate selection. Details only
			// appear when exactly one entry is selected.
			duplicateList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateEnablement();
					updateSelection(duplicateList);
				}
			});
		}
		return duplicateList;
	}

	private JPanel getDuplicateButtonPanel() {
		if (duplicateButtonPanel == null) {
			duplicateButtonPanel = new JPanel();
			duplicateButtonPanel.setLayout( new FormLayout(new ColumnSpec[] {
					ColumnSpec.decode("default:grow(1.0)"), //$NON-NLS-1$
					ColumnSpec.decode("default:grow(1.0)"), //$NON-NLS-1$
					ColumnSpec.decode("default:grow(0.5)"), //$NON-NLS-1$
					ColumnSpec.decode("default:grow(1.0)"), //$NON-NLS-1$
					ColumnSpec.decode("default:grow(1.0)") }, //$NON-NLS-1$
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC}));//$NON-NLS-1$
			duplicateButtonPanel.add(getMergeButton(), new CellConstraints(2, 1));
			duplicateButtonPanel.add(getMergeAllButton(), new CellConstraints(4, 1));
			duplicateButtonPanel.setName("independentButtonPanel"); //$NON-NLS-1$
		}
		return duplicateButtonPanel;
	}

	private JButton getMergeButton() {
		if (mergeButton == null) {
			mergeButton = new JButton(RES_GUI.getString("MergingPanel.Merge")); //$NON-NLS-1$
			mergeButton.setEnabled(false);
			mergeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					merge(getSelectedElements());
				}
			});
			mergeButton.setName("mergeButton"); //$NON-NLS-1$
		}
		return mergeButton;
	}

	protected Collection<? extends Element> getSelectedElements() {
		List selectedValuesList = duplicateList.getSelectedValuesList();
		// The separator can be part of a range selection, so it is removed and only Elements reach
		// merge.
		selectedValuesList.remove(DUMMY_SEPARATOR);
		return (Collection<? extends Element>) selectedValuesList;
	}

	private JButton getMergeAllButton() {
		if (mergeAllButton == null) {
			mergeAllButton = new JButton(RES_GUI.getString("MergingPanel.MergeAll")); //$NON-NLS-1$
			mergeAllButton.setEnabled(false);
			mergeAllButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					// Collects every Element in the list model in display order, which is
					// parameters first and then signals, skipping the separator.
					List<Element> allDuplicates = new ArrayList<Element>();
					Enumeration e = getDuplicateListModel().elements();
					while (e.hasMoreElements()) {
						Object o = e.nextElement();
						if (o instanceof Element) {
							allDuplicates.add((Element) o);
						}
					}
					merge(allDuplicates);
				}
			});
			mergeAllButton.setName("mergeAllButton"); //$NON-NLS-1$
		}
		return mergeAllButton;
	}

	private DefaultListModel getFilterListModel() {
		return (DefaultListModel) getFilterList().getModel();
	}

	private DefaultListModel getDuplicateListModel() {
		return (DefaultListModel) getDuplicateList().getModel();
	}

	private Object getSelelction(JList<Element> list) {
		// Details are shown only for a single selection. No selection or several selected entries
		// give null, and showObjectDetails then hides the details content.
		return list.getSelectedValuesList().size() == 1 ? list.getSelectedValue() : null;
	}

	protected void updateSelection(JList<Element> list) {
		showObjectDetails(getSelelction(list));
	}

    private Object getSelelction(JNewSortingTable table) {
		return table.getSelectedRow() < 0 ? 
        		null : 
        		((ElementTableModel)table.getModel()).getRowObject(table.convertRowIndexToModel(table.getSelectedRow())); 
	}

	protected void updateSelection(JNewSortingTable table) {
		showObjectDetails(getSelelction(table));
	}	
	
	
	
	
	//DETAILS
	private SimpleInternalFrame getDetailFrame() {
		// The frame is created once, with the lazy tabbed pane as content. Its title and icon are
		// later rewritten by showObjectDetails.
		if (detailFrame == null) {
			detailFrame = new SimpleInternalFrame("Details"); //$NON-NLS-1$
			detailFrame.setName("detailFrame"); //$NON-NLS-1$
			detailFrame.setContent(getDetailTabbedPane());
			detailFrame.setTitle("Element"); //$NON-NLS-1$
		}
		return detailFrame;
	}

	private JLazyTabbedPane getDetailTabbedPane() {
		if (detailTabbedPane == null) {
			detailTabbedPane = new JLazyTabbedPane();
			detailTabbedPane.setName("detailTabbedPane"); //$NON-NLS-1$
			detailTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
			detailTabbedPane.setBorder(BorderFactory.createEmptyBorder());
		}

		return detailTabbedPane;
	}

	/**
	 * Reloads the filter with every FBlock or every Function that the factory knows. The class is
	 * chosen by the FBlock radio button's selected state rather than by filterFBlocks.
	 */
	private void initFilterList() {
		getDuplicateListModel().clear();
		getFilterListModel().clear();
		for (Object element : fct.readAllObjects((Class<? extends DBObject>) (filterFBlocksRadioButton.isSelected() ? MOSTFBlock.class : MOSTFunction.class))) {
			getFilterListModel().addElement(element);
		}
	}

	public void setFactory(Factory f) {
		// The factory must be set before initFilterList, which reads objects through it.
		fct = f;

		initFilterList();
	}

	public void clear() {
		getDuplicateListModel().clear();

		if (getFilterListModel().getSize() > 0) {
			// A non-empty filter is kept. The FBlock button is set from the type of its first
			// entry, and setSelected fires no ActionEvent, so filterFBlocks keeps its value here.
			getFBlockRadioButton().setSelected(getFilterListModel().getElementAt(0) instanceof MOSTFBlock);
		} else {

			// An empty filter is refilled with all objects of the currently selected type, the
			// same way initFilterList does it.
			for (Object element : fct.readAllObjects((Class<? extends DBObject>) (filterFBlocksRadioButton.isSelected() ? MOSTFBlock.class : MOSTFunction.class))) {
				getFilterListModel().addElement(element);
			}
		}
	}

	/**
	 * show Details for the selected Object
	 */
	private void showObjectDetails(Object o) {
		// Only Nameable objects get a title and icon. Null, the separator or any other value
		// resets the frame to the plain "Details" state and hides its content.
		if (o instanceof Nameable) {
			Nameable namedObject = (Nameable) o;
			getDetailFrame().setFrameIcon(ElementResources.getIcon(namedObject.getClass()));
			getDetailFrame().setTitle("<html>" + ElementResources.getName(namedObject.getClass()) + " <b>" + namedObject.getName() +  "</b></html>"); //$NON-NLS-1$ //$NON-NLS-2$
			getDetailFrame().setSelected(true);
			getDetailFrame().getContent().setVisible(true);
			
			//show the details
			try {
				// The waiting state is ended in finally, so it stops even if building a panel
				// throws.
				UIController.startWaiting();
				createPanels(o);
			} finally {
				UIController.stopWaiting();
			}
		} else {
			getDetailFrame().setFrameIcon(null);
			getDetailFrame().setTitle("Details"); //$NON-NLS-1$
			getDetailFrame().setSelected(false);
			getDetailFrame().getContent().setVisible(false);
		}
	}

	/**
	 * Rebuilds all detail tabs for o and tries to keep the tab kind that was selected before. For
	 * example, if the previously selected tab had classification 3, the first new tab with
	 * classification 3 is selected.
	 */
	@SuppressWarnings("unchecked")
	private void createPanels(Object o) {
		if (o == null) {
			return;
		}

		// Read before removeAll, because removing the tabs loses the current selection.
		Integer last = getCurrentPanelClassification();
		// Objects of managed classes are shown through the object returned by fct.registerObject;
		// all other objects are shown as they are.
		Object clone = fct.isManagedClass(o.getClass()) ? fct.registerObject(o) : o;
		
		JLazyTabbedPane pane = getDetailTabbedPane();
		pane.removeAll();
		
		pane.setBusinessModel(clone);
		try {
			Class<CaptionPanel>[] panelClasses = DecoratorFactory .getDetailsPanelsFor(clone);

			// Counts only the tabs actually added, so it stays equal to the index of the tab just
			// added even when panel classes are skipped.
			int tabPos = 0;
			for (Class<? extends CaptionPanel> panelClass : panelClasses) {
				if (CaptionPanel.ignoreForMOSTEditor(panelClass)) {
					continue;
				}
				
				// When the class is SignalUIDetails or one of its supertypes, the MOST-specific
				// signal panel is used in its place.
				if (panelClass.isAssignableFrom(SignalUIDetails.class)) {
					panelClass = SignalForMOSTUIDetails.class;
				}
				
				CaptionPanel panel = panelClass.newInstance();
				panel.setFactory(fct);
				// Every detail panel is read-only here. Editing happens only through merge.
				panel.setEditable(false);
				JScrollPane detailScrollPane = LiteUIFactory.createStrippedScrollPane(panel);
				detailScrollPane.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
				detailScrollPane.getVerticalScrollBar().setUnitIncrement(4);
				detailScrollPane.getHorizontalScrollBar().setUnitIncrement(4);
				pane.add(panel.getCaption(), detailScrollPane);
				// last is cleared after the first match, so only one tab is selected even if
				// several share the classification.
				if (last != null && panel.getPanelClassification() == last.intValue()) {
					pane.setSelectedComponent(detailScrollPane);
					last = null;
				}
				pane.setIconAt(tabPos, ElementResources.getPaneIcon(panel.getPanelClassification())); 
				tabPos++;
			}
		}
		catch (IllegalAccessException e) {
			// A panel class that cannot be instantiated ends the loop. Tabs added so far stay, and
			// later panel classes get no tab.
			e.printStackTrace();
		}
		catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	private Integer getCurrentPanelClassification() {
		if (getDetailTabbedPane().getSelectedComponent() != null) {
			// The casts hold because createPanels only adds JScrollPanes whose view is a
			// CaptionPanel.
			JScrollPane detailScrollPane = (JScrollPane) getDetailTabbedPane().getSelectedComponent();
			CaptionPanel capPanel = (CaptionPanel) detailScrollPane.getViewport().getView();
			return capPanel.getPanelClassification();
		}

		return null;
	}

	/**
	 * Replaces map, then lists the keys: sorted parameters first, then the separator, then sorted
	 * signals. The separator appears only when at least one signal key exists.
	 */
	protected void calculateDuplicates() {
		map = computeDuplicatesMap();
		getDuplicateListModel().clear();
		
		List<Element> params = select(MOSTParameter.class, map.keySet());
		for (Element e : params) {
			getDuplicateListModel().addElement(e);
		}
		
		
		List<Element> signals = select(Signal.class, map.keySet());
		if (!signals.isEmpty()) {
			getDuplicateListModel().addElement(DUMMY_SEPARATOR);
		}
		
		for (Element e : signals) {
			getDuplicateListModel().addElement(e);
		}
		
		updateEnablement();
	}
	
	/**
	 * Keeps the elements of set that are instances of clazz and sorts them by the natural ordering
	 * of Element. This makes the list order stable regardless of HashSet iteration order.
	 */
	private List<Element> select(Class<?> clazz, Set<Element> set) {
		List<Element> result = new ArrayList<Element>();
		for (Element element : set) {
			if (clazz.isInstance(element)) {
				result.add(element);
			}
		}
		Collections.sort(result);
		return result;
	}

	/**
	 * Parameters are compared only with parameters and signals only with signals, all through one
	 * shared comparison context. Each set is rebuilt from the current filter list at the time of
	 * the call.
	 */
	private HashMap<Element, Set<? extends Element>> computeDuplicatesMap() {
		HashMap<Element, Set<? extends Element>> duplicatesMap = new HashMap<Element, Set<? extends Element>>();
		MOSTDTDComparisonContext comparisonContext = new MOSTDTDComparisonContext();
		
		Set<? extends Element> parameters = getAllParameters();
		Set<? extends Element> signals = getAllSignals();
		
		for (Element p : getAllParameters()) {
			// An element already listed as a duplicate of an earlier key is skipped, so each group
			// appears once. For example, if A, B and C are equal and A is visited first, map holds
			// A to {B, C}, while B and C get no entries of their own.
			if (hasBeenChased(p, duplicatesMap)) {
				continue;
			}
			
			// Only elements with at least one equal partner become keys, so single elements never
			// appear in the duplicate list.
			Set<? extends Element> duplicates = findDuplicates(p, parameters, comparisonContext);
			if (!duplicates.isEmpty()) {
				duplicatesMap.put(p, duplicates);
			}
		}
		
		for (Element s : getAllSignals()) {
			if (hasBeenChased(s, duplicatesMap)) {
				continue;
			}
			
			Set<? extends Element> duplicates = findDuplicates(s, signals, comparisonContext);
			if (!duplicates.isEmpty()) {
				duplicatesMap.put(s, duplicates);
			}
		}
		
		return duplicatesMap;
	}
	
	/**
	 * Scans the value sets only, not the keys. It returns true when e is a duplicate of some key
	 * already in map.
	 */
	private boolean hasBeenChased(Element e, HashMap<Element, Set<? extends Element>> map) {
		for (Map.Entry<Element, Set<? extends Element>> entry : map.entrySet()) {
			if (entry.getValue() != null && entry.getValue().contains(e)) {
				return true;
			}
		}	
		return false;
	}
	
	private Set<? extends Element> findDuplicates(Element param, Set<? extends Element> elements, MOSTDTDComparisonContext comparisonContext) {
		Set<Element> duplicates = new HashSet<Element>();
		for (Element p : elements) {
			// Compares by identity, so another instance that is equal to param is still reported
			// as a duplicate.
			if (p == param) { //ignore self
				continue;
			}
			
			// Equality is decided by isEqualTo under the given context, not by equals. The result
			// goes into a HashSet, which uses equals and hashCode.
			if (!param.isEqualTo(p, comparisonContext)) {
				continue;
			}
			
			duplicates.add(p);
		}
		
		return duplicates;
	}
	
	/**
	 * Gathers the optype parameters of every FBlock or Function in the filter list, plus all their
	 * subparameters from getAllSubparametersWithRecursionCheck. The HashSets collapse parameters
	 * reached more than once. Filter entries of any other type are ignored.
	 */
	private Set<? extends Element> getAllParameters() {
		Set<AbstractParameter> parameters = new HashSet<AbstractParameter>();
		Collection<AbstractParameter> allOptypeParameters = new HashSet<AbstractParameter>();
		//get optype parameters
		for (int i = 0; i < getFilterListModel().size(); i ++) {
			Object o = getFilterListModel().getElementAt(i);
			
			if ( o instanceof MOSTFBlock) {
				allOptypeParameters.addAll(((MOSTFBlock) o).getAllOptypeParameters());
			} else if (o instanceof MOSTFunction) {
				allOptypeParameters.addAll(((MOSTFunction) o).getAllOptypeParameters());
			}
		}
		
		for (AbstractParameter p : allOptypeParameters) {
			parameters.add(p);
			parameters.addAll(p.getAllSubparametersWithRecursionCheck());
		}
		
		return parameters;
	}
	
	/**
	 * Signals come only from parameters whose property is a ParameterStreamProperty. Parameters
	 * with any other property add none.
	 */
	private Set<? extends Element> getAllSignals() {
		Set<Signal> signals = new HashSet<Signal>();
		
		for (Element e : getAllParameters()) {
			// The cast holds because getAllParameters fills a Set of AbstractParameter.
			AbstractParameter param = (AbstractParameter) e;
			
			if (param.getProperty() instanceof ParameterStreamProperty) {
				signals.addAll(((ParameterStreamProperty) param.getProperty()).getAllSignals());
			}
		}
		
		return signals;
	}
	
	/**
	 * Each selected element is kept as the replacement for the other members of its group. The
	 * group is read from the map of the last calculation and checked against a fresh computation
	 * before any exchange.
	 */
	protected void merge(Collection<? extends Element> selectedObjects) {
		
		HashMap<Element, Set<? extends Element>> oldMap = map;
		// Recomputed so that changes made to the model since Calculate are detected before
		// anything is exchanged.
		HashMap<Element, Set<? extends Element>> newMap = computeDuplicatesMap();
		Set<Element> obsoletes = new HashSet<Element>();
		
		for (Element replacement : selectedObjects) {
			fct.registerObject(replacement);
			
			Set<? extends Element> references = oldMap.get(replacement);
			
			// The fresh group must exist and equal the stored one. A selected element that is not
			// a key in either map fails this check.
			if (newMap.get(replacement) != null && newMap.get(replacement).equals(references)) {
				for (Element o : references) {
					if (o instanceof AbstractParameter) {
						// For each parent that is a MOSTFunction or an AbstractParameter, the
						// registered copy of the parent gets the exchange. Parents of other types
						// are left unchanged.
						AbstractParameter obsolete = (AbstractParameter) fct.registerObject(o);
						
						//exchange obsolete for replacement in all parents of obsolete
						for (Element e : o.getParentVersions()) {
							if (e instanceof MOSTFunction) {
								MOSTFunction f = (MOSTFunction) fct.registerObject(e);
								f.exchangeParameter(obsolete, (AbstractParameter) replacement);
							} else if (e instanceof AbstractParameter) {
								AbstractParameter p = (AbstractParameter) fct.registerObject(e);
								p.exchangeParameter(obsolete, (AbstractParameter) replacement);
							}
						}
					} else if (o instanceof Signal) {
						// Signals are passed to registerNewObject, whereas parameters and parents
						// go through registerObject. Only parents that are AbstractParameters get
						// the signal exchanged.
						Signal obsolete = (Signal) fct.registerNewObject(o);
						
						//exchange obsolete for replacement in all parents of obsolete
						for (Element e : o.getParentVersions()) {
							if (e instanceof AbstractParameter) {
								AbstractParameter p = (AbstractParameter) fct.registerObject(e);
								p.exchangeSignal(obsolete, (Signal) replacement);
							}
						}
					}

					// A duplicate is queued for deletion only when getParentVersions is empty at
					// this point.
					if (o.getParentVersions().isEmpty()) {
						obsoletes.add(o);
					}
				}
			} else { //duplicates changed since the last calculation
				// This ends merge at once. Exchanges already made for earlier selected elements
				// stay, and neither the delete prompt nor the recalculation runs.
				EEDBOptionPane.showDialog(JOptionPane.INFORMATION_MESSAGE, RES_GUI.getString("MergingPanel.WarningModelChanges")); //$NON-NLS-1$
				return;
			}
		}
		
		//cleanup
		if (!obsoletes.isEmpty() && 
			EEDBOptionPane.showConfirmDialog(JOptionPane.INFORMATION_MESSAGE, MessageFormat.format(RES_GUI.getString("MergingPanel.AskForDelete"), obsoletes.size())) == JOptionPane.OK_OPTION) { //$NON-NLS-1$
			// Deletion runs only after the user confirms with OK. A ReleaseException is printed,
			// and deletion goes on with the other obsolete elements. The duplicates are
			// recalculated afterwards, whichever answer was given.
			for (Element o : obsoletes) {
				try {
					fct.deleteObject(o);
				}
				catch (ReleaseException e) {
					e.printStackTrace();
				}
			}
		}
		
		//re-calculate
		calculateDuplicates();
	}
}
