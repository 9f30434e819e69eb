package de.evrirel.eedb.network.ui.dialog.element;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.most.AbstractFBlock;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.IConfigModeListener;
import de.evrirel.eedb.network.ui.common.ConfigFilterPanel;
import de.evrirel.eedb.network.ui.common.JFactoryCheckBoxList;
import de.evrirel.eedb.network.ui.dialog.CollectionSubstringListModel;
import de.evrirel.eedb.network.ui.dialog.FactorySubstringListModel;
import de.evrirel.eedb.network.ui.dialog.JFactoryList;
import de.evrirel.eedb.network.ui.dialog.JToolTipList;
import de.evrirel.eedb.network.ui.dialog.ObjectFilter;
import de.evrirel.eedb.network.ui.general.subpanels.ElementTableModel;
import de.evrirel.eedb.network.ui.tree.decorator.PartialObjectDecorator;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This JPanel enables the user to choose one or more elements, either read
 * through a given Factory or taken from a given collection of objects. The
 * elements are shown in a <code>javax.swing.JList</code> or, if needed, in a
 * table, and can be filtered by a search text and a configuration mode.
 */
public class ElementListPanel extends JPanel implements IConfigModeListener {

    /** ResourceBundle with the interface strings */
    private static ResourceBundle resGUI =
            GUIResources.getBundle();

    /**
     * Minimal infix length of search text.
     */
    final static int MINIMAL_INFIX = 0;

    /**
     * The <code>Factory</code> that provides the DB access.
     */
    private Factory factory = null;

    /**
     *	All objects to be shown - only as substitute for database access
     */
    private transient Collection allObjects = null;

    /**
     * Type of data stored in this list.
     */
    private Class elementClass = null;

    /**
     * User
     */
    private final UserAsRole user;

    /**
     * Text field which content is used to search in <code>element</code> data.
     */
    private JTextField searchField = null;

    /**
     * Label of search text field.
     */
    private JLabel searchLabel = null;

    /**
     * Scroll pane of <code>elementList</code>.
     */
    private JScrollPane elementScrollPane = null;

    /**
     * List to display elements.
     */
    private JList elementList = null;

    /**
     * Substring list model used by the element list in factory mode.
     */
    protected FactorySubstringListModel factorySubstringListModel = null;

    /**
     * Substring list model used by the element list in collection mode.
     */
    protected CollectionSubstringListModel collectionSubstringListModel = null;

    private boolean mSelectable = true;

    private ObjectFilter mObjectFilter = null;

    /**
     * Panel used to filter element list by configuration mode.
     */
    private ConfigFilterPanel configFilterPanel;

    private JScrollPane elementTableScrollPane;
    private ElementTableModel elementTableModel;
    private JNewSortingTable elementTable;
    // flag to indicate whether table or list is used
    private boolean useTable = false;
    private int selectionMode;
    // whether only objects editable by the user are shown
    private final boolean showOnlyEditableObjects;

    /** default constructor to read from DB */
    public ElementListPanel(Factory pFactory, ObjectFilter pObjectFilter, int selectionMode, boolean showOnlyEditableObjects) {
        // The flag is final and is assigned before anything else, so the collection list model
        // created later during initialize() already sees it.
        this.showOnlyEditableObjects = showOnlyEditableObjects;
        setFactory(pFactory);
        // The user comes from the factory, so pFactory must not be null here; a null factory would
        // fail before the panel is built.
        user = pFactory.getUser();
        this.mObjectFilter = pObjectFilter;
        this.selectionMode = selectionMode;
        // initialize() reads selectionMode and the filter while it builds the list, so both are
        // assigned before it runs.
        initialize();
        setName("ElementListPanel");
    }

    /**
     * Prefered way of usage. Assumes you have all objects needed
     * @param pAllObjects - Full List of all objects
     * @param pObjectFilter - may be different to have more filter options
     * @param role - user
     * @param model - how to provide as table: differs between subclasses
     * @param showOnlyEditableObjects - whether only editable objects are shown
     */
    public ElementListPanel(Collection pAllObjects, ObjectFilter pObjectFilter, UserAsRole role, ElementTableModel model, boolean showOnlyEditableObjects) {
        this.showOnlyEditableObjects = showOnlyEditableObjects;
        this.user = role;
        this.elementTableModel = model;
        // A table is used only when a table model is supplied; a null model keeps the plain list.
        this.useTable = this.elementTableModel != null;
        // No factory is set on this path, so isInFactoryMode() stays false and every update
        // filters this collection in memory.
        setAllObjects(pAllObjects);
        this.mObjectFilter = pObjectFilter;
        initialize();
    }

    /**
     * This method initializes this GUI component.
     */
    private void initialize() {
        // Three columns: a right-aligned label, a gap, then the growing field. Rows hold the
        // search line, a gap, the configuration filter and finally the growing element view.
        setLayout(new FormLayout(
                new ColumnSpec[] {
                        ColumnSpec.decode("right:pref"), //$NON-NLS-1$
                        FormFactory.RELATED_GAP_COLSPEC,
                        ColumnSpec.decode("pref:grow") }, //$NON-NLS-1$
                new RowSpec[] {
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        RowSpec.decode("fill:pref:grow") }));
        CellConstraints cc = new CellConstraints();
        add(getSearchLabel(), cc.xy(1, 1));
        add(getSearchField(), cc.xy(3, 1));
        add(getConfigFilterPanel(), cc.xyw(1, 3, 3));
        // The list and the table are placed in the same cell, row 4 across all three columns.
        // setElementClass decides which of the two is visible.
        add(getElementScrollPane(), cc.xyw(1, 4, 3));
        add(getElementTableScrollPane(), cc.xyw(1, 4, 3));
    }

    public ConfigFilterPanel getConfigFilterPanel() {
    	if(configFilterPanel == null) {
    		configFilterPanel = new ConfigFilterPanel(ConfigMode.ALL);
            // These fixed sizes and positions only take effect if the filter panel does not lay
            // out its buttons itself.
            configFilterPanel.getConfigContextButton().setSize(132, 18);
            configFilterPanel.getConfigAllButton().setLocation(135, 0);
            // Every change of the configuration mode reloads the model through configModeChanged.
            configFilterPanel.addConfigModeListener(this);
            // In the MOST editor the configuration filter is hidden, but its current mode is still
            // read during updates.
            configFilterPanel.setVisible(!ApplicationContext.isMOSTEditor());
            configFilterPanel.setName("configFilterPanel");
    	}
    	return configFilterPanel;
    }

    @Override
    public void configModeChanged(ConfigMode mode) {
    	// Filtering is rerun on every mode change; in factory mode each call starts a new thread.
    	updateModel();
    }


    /** elementClass getter */
    private Class getElementClass() {
        return elementClass;
    }

    /**
     * elementClass setter
     * @param pElementClass
     */
    public final void setElementClass(Class pElementClass) {
        elementClass = pElementClass;
        // The table flag can only be switched on here, never off. Once a table model was given, or
        // a MOST function or FBlock class was set in the MOST editor, the table stays in use.
        // pElementClass must not be null, because isAssignableFrom is called on it.
        useTable = useTable || (ApplicationContext.isMOSTEditor() &&  (AbstractFunction.class.isAssignableFrom(pElementClass) || AbstractFBlock.class.isAssignableFrom(pElementClass)));
      // force table in MOST editor for functions and FBlocks
        getElementScrollPane().setVisible(!useTable);
        getElementTableScrollPane().setVisible(useTable);
    }

    /** factory getter */
    private Factory getFactory() {
        return factory;
    }

    /**
     * factory setter
     * @param pFactory The <code>Factory</code> used to read the objects.
     */
    private void setFactory(Factory pFactory) {
        factory = pFactory;
    }

    /**
     * All objects to be shown if no factory is given.
     */
    private Collection getAllObjects() {
        return allObjects;
    }

    /**
     * Sets all objects to be shown if no factory is given.
     */
    final void setAllObjects(Collection pAllObjects) {
        allObjects = pAllObjects;
    }

   /**
     * This method initializes <code>searchField</code>.
     * @return The text field which content is used to search in
     *  <code>element</code> data.
     */
    final JTextField getSearchField() {
        if (searchField == null) {
            searchField = new JTextField();
            searchField.setToolTipText(resGUI
                    .getString("ElementDetailsUI.SearchField.tooltip")); //$NON-NLS-1$
            // Every keystroke fires a document event and so triggers a full reload. In factory
            // mode this means one new thread per typed or deleted character.
            searchField.getDocument().addDocumentListener(
                    new DocumentListener() {
                        @Override
                        public void insertUpdate(DocumentEvent pDocumentEvent) {
                        	updateModel();
                        }

                        @Override
                        public void removeUpdate(DocumentEvent pDocumentEvent) {
                            updateModel();
                        }

                        @Override
                        public void changedUpdate(DocumentEvent pDocumentEvent) {
                            updateModel();
                        }
                    });
            searchField.setName("searchField");
        }
        return searchField;
    }

    /**
     * This method initializes <code>searchLabel</code>.
     * @return The label of search text field.
     */
    private JLabel getSearchLabel() {
        if (searchLabel == null) {
            searchLabel = new JLabel("Filter"); //$NON-NLS-1$
            searchLabel.setName("searchLabel");
        }
        return searchLabel;
    }

    /**
     * This method initializes <code>elementList</code>. Creates an empty list
     * and set the appropriate model depending on the mode and the selection mode.
     * @return The list to display elements.
     */
    public JList getElementList() {
        if (elementList == null) {
            // A factory without a preloaded collection reads from the database. Single selection
            // gets a plain factory list; any other mode gets a checkbox list.
            if (isInFactoryMode() && (allObjects == null) && (selectionMode == ListSelectionModel.SINGLE_SELECTION)) {
                elementList =new JFactoryList(mSelectable);
                ((JFactoryList)elementList).setFactory(factory);
                elementList.setModel(getFactorySubstringListModel());
            } else if (isInFactoryMode() && (allObjects == null) && (selectionMode != ListSelectionModel.SINGLE_SELECTION)) {
                elementList = new JFactoryCheckBoxList<>(getFactorySubstringListModel());
                ((JFactoryCheckBoxList<?>)elementList).setFactory(factory);
            } else {
                // A collection, or no factory at all, falls back to the tooltip list backed by the
                // collection model.
                elementList = new JToolTipList(mSelectable);
                elementList.setModel(getCollectionSubstringListModel());
            }
            elementList.setName("elementList");
        }
        return elementList;
    }

    /**
     * This method initializes <code>elementScrollPane</code>.
     * @return The scroll pane of <code>elementList</code>.
     */
    private JScrollPane getElementScrollPane() {
        if (elementScrollPane == null) {
            elementScrollPane = new JScrollPane();
            elementScrollPane.setViewportView(getElementList());
            elementScrollPane.setName("elementScrollPane");
        }
        return elementScrollPane;
    }

    /**
     * This method initializes <code>elementTableScrollPane</code>.
     * @return the scroll pane of the element table
     */
    private JScrollPane getElementTableScrollPane() {
        if (elementTableScrollPane == null) {
            elementTableScrollPane = new JScrollPane();
            // This visibility is only a starting value; setElementClass later decides between the
            // table and the list.
            elementTableScrollPane.setVisible(true);
            elementTableScrollPane.setViewportView(getElementTable());
            elementTableScrollPane.setPreferredSize(new Dimension(300, 400));
            elementTableScrollPane.setName("elementTableScrollPane");
        }
        return elementTableScrollPane;
    }

    /**
     * Returns the table model, creating it if necessary
     */
    public ElementTableModel getTableModel() {
        if (elementTableModel == null) {
            elementTableModel = new ElementTableModel();
            // When the model is created here, it reads through the panel's factory. The factory is
            // null in collection mode.
            elementTableModel.setFactory(factory);
        }
        return elementTableModel;
    }

    static class TableToolTips implements JNewSortingTable.ToolTipProvider {

         @Override
         public String getToolTip(JNewSortingTable table,
                 int row, int col) {
             // Returns no tooltip when the table or its model is missing.
             if (table == null || table.getModel() == null) {
                 return null;
             }
             // The row index is converted because the table sorts. A view row differs from the
             // model row once a sort is applied.
             int modelRow = table.convertRowIndexToModel(row);
             return PartialObjectDecorator.getToolTipText(((ElementTableModel)table.getModel()).getRowObject(modelRow));
         }
     }


     /**
      * This method initializes <code>elementTable</code>.
      * @return a table to show objects
      *
      */
     JNewSortingTable getElementTable() {
         if (elementTable == null) {
             elementTable = new JNewSortingTable();
             elementTable.setModel(getTableModel());
             elementTable.setName("elementTable");
             elementTable.setToolTipProvider(new TableToolTips());
             // allow table model to change table elements as needed, like for size
             getTableModel().setTable(elementTable);

         }
         return elementTable;
     }

    /**
     * This method initializes <code>factorySubstringListModel</code>.
     * @return Substring list model used by the element list in factory mode.
     */
    protected FactorySubstringListModel getFactorySubstringListModel() {
        if (factorySubstringListModel == null) {
            factorySubstringListModel = new FactorySubstringListModel();
        } // if
        return factorySubstringListModel;
    }

    /**
     * This method initializes <code>collectionSubstringListModel</code>.
     * @return Substring list model used by the element list in collection mode.
     */
    protected CollectionSubstringListModel getCollectionSubstringListModel() {
        if (collectionSubstringListModel == null) {
            collectionSubstringListModel = new CollectionSubstringListModel(showOnlyEditableObjects);
        } // if
        return collectionSubstringListModel;
    }

    public void setSelectionMode(int pSelectionMode) {
        // -1 disables selection
        if (pSelectionMode == -1) {
            mSelectable = false;
        } else {
            // Calling this creates the list if it does not exist yet. The list then reads
            // mSelectable, which still holds its previous value at that moment.
            getElementList().setSelectionMode(pSelectionMode);
            mSelectable = true;
        }
    }

    /**
     * Calls initital the model for the element component. Creates a new thread
     * to read data from database (performance!).<br>
     */
    void initModel() {
        if (isInFactoryMode()) {
            // Database reads run on their own thread so that the user interface does not block.
            // The current search text and configuration mode are captured when the thread is
            // created.
            UpdateListThread thread =
                new UpdateListThread(
                    getFactory(),
                    getElementClass(),
                    getFactorySubstringListModel(),
                    getTableModel(),
                    getConfigFilterPanel().getConfigMode(),
                    getSearchField().getText(),
                    MINIMAL_INFIX,
                    MINIMAL_INFIX,
                    mObjectFilter);
            thread.start();
        } else {
            updateCollectionModel();
        } // if_else
    }

    /**
     * Reload all objects, filtered by the current search text and
     * configuration mode.
     */
    public void updateModel() {
        if (isInFactoryMode()) {
            // A new thread is started on every call, and no earlier thread is stopped before it.
            UpdateListThread thread =
                new UpdateListThread(
                    getFactory(),
                    getElementClass(),
                    getFactorySubstringListModel(),
                    getTableModel(),
                    getConfigFilterPanel().getConfigMode(),
                    getSearchField().getText(),
                    MINIMAL_INFIX,
                    mObjectFilter);
            thread.start();
        } else {
            updateCollectionModel();
        } // if_else
    }

    private void updateCollectionModel() {
        // The old data is cleared first, so the list never mixes results from the previous filter
        // with the new ones.
        getCollectionSubstringListModel().clearListData();
        // The collection is filtered in memory by the search text, the configuration mode and the
        // user. The same filtered result is also shown in the table.
        final Collection<?> filteredObjects = getCollectionSubstringListModel().setListData(getAllObjects(),
                getSearchField().getText(),
                getConfigFilterPanel().getConfigMode(),
                this.user);
        // getElementTable() creates the table when needed, so this check is always true.
        if (getElementTable() != null) {
            ((ElementTableModel)getElementTable().getModel()).showObjects(filteredObjects);
        }
    }

    /**
     * Returns the current selected entry. In any case the data object is
     * returned!
     * @return mixed object
     */
    public Object getSelectedObject() {
        if (isInFactoryMode()) {
            Object[] selections = getSelectedValues();
            // An object is returned only when exactly one entry is selected; for none or several
            // the result is null.
            Object o = selections.length == 1 ? selections[0] : null;
            // Database objects in the view are reread in full through the factory. Any other
            // object is returned as it is.
            return o != null ? o instanceof DBObject ? getFactory().readObject(o) : o : null; // if_else
        } else {
            Object[] selections = getSelectedValues();
            return selections.length > 0 ? selections[0] : null;
        } // if_else
    }

    /**
     * Returns all current selected entries. In any case the data objects are
     * returned!
     *
     * @return Collection of objects
     */
    public Collection getSelectedObjects() {
        if (isInFactoryMode()) {
            final Object[] selectedPartialObjects = getSelectedValues();
            final ArrayList selectedObjects = new ArrayList();
            for (Object o : selectedPartialObjects) {
                // Every selected database object costs one factory read. A selection of n objects
                // therefore means n reads.
                selectedObjects.add(o instanceof DBObject ? getFactory().readObject(o) : o);
            }
            return selectedObjects;
        } else {
            // Without a factory the selected values are already the full objects, so they are
            // returned without reading.
            return Arrays.asList(getSelectedValues());
        }
    }

    /**
     * Gets the selected value(s). This may be lists or table; may be a single
     * one or many, depending on the selectionMode.
     * @return the selected values
     */
    private Object[] getSelectedValues() {
        if (!useTable) {
            // When the list is in use, the selection comes straight from the list.
            return getElementList().getSelectedValues();
        }
        Collection<Object> result = new ArrayList<Object>();
        for (int row : getElementTable().getSelectedRows()) {
            // View rows are converted to model rows, so the selection stays correct after the
            // table has been sorted.
            result.add(getTableModel().getRowObject(getElementTable().convertRowIndexToModel(row)));
        }
        return result.toArray();
    }

    /**
     * Adds an action to the list elements. It will be executed each time the user
     * clicks on an entry.
     *
     * @param pAction The action to add.
     */
    public void addClickAction(final Action pAction) {
        // The listener is attached only to the list, not to the table. While the table is visible,
        // single clicks trigger nothing.
        getElementList().addMouseListener(
                new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent pMouseEvent) {
                        // A double click also delivers a first event with a click count of 1, so
                        // this action runs before any double-click action does.
                        if (pMouseEvent.getClickCount() == 1) {
                            // The action receives a null event, so it must not depend on its
                            // ActionEvent.
                            pAction.actionPerformed(null);
                        } // if
                    } // mouseClicked
                });
    }

    /**
     * Add a double click action to the list elements. It will be executed each
     * time the user double clicks on an entry.
     *
     * @param pAction The action to add.
     */
    public void addDoubleClickAction(final Action pAction) {
        getElementList().addMouseListener(
                new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent pMouseEvent) {
                        if (pMouseEvent.getClickCount() == 2) {
                            pAction.actionPerformed(null);
                        } // if
                    } // mouseClicked
                });
        // add to table as well...
        getElementTable().addMouseListener(
                new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent pMouseEvent) {
                        if (pMouseEvent.getClickCount() == 2) {
                            pAction.actionPerformed(null);
                        } // if
                    } // mouseClicked
                });
    }

    /**
     * Checks, if a factory is given to load object by DB
     * @return flag indicates true, if a DB retrievement has to be done
     */
    private boolean isInFactoryMode() {
        // A non-null factory selects database mode, even when a collection has also been set.
        return getFactory() != null;
    }
}
