package de.evrirel.eedb.network.ui.dialog.element;

import com.jgoodies.layout.Resizer;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.ObjectFilter;
import de.evrirel.eedb.network.ui.general.subpanels.ElementTableModel;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Generic dialog for viewing the elements of a class.
 */
public class ElementListDialog extends AbstractDialog {
	
	private Factory factory = null;
	protected UserAsRole user;
	private Collection allObjects = null;
	private Class elementClass = null;
	private String headerTitle = null;
	protected ElementListPanel mainPanel = null;
	private int mSelectionMode;
	private ObjectFilter mObjectFilter = null;
	private Boolean hideConfigFilter = null;
	private ElementTableModel customTableModel;
    private ConfigMode mConfigMode;
    private final boolean showOnlyEditableObjects;
	
	protected static final String ICON = "dialog.element.icon";
	private static final String DESCRIPTION_SINGLE_SELECTION = "dialog.element.description.singleSelection";
	private static final String DESCRIPTION_MULTIPLE_SELECTION = "dialog.element.description.multipleSelection";
	

	/**
	 * Creates a default instance with the default parent frame.
	 * 
	 * @param pFactory  the factory used to read the data
	 * @param pElementClass  the class of the objects to be displayed
	 * 
	 * @see de.evrirel.eedb.network.ui.controller.MainController#getDefaultParentStaticFrame()
	 */
	public ElementListDialog(Factory pFactory, Class pElementClass,
            boolean showOnlyEditableObjects) {
		this(MainController.getDefaultParentStaticFrame(), pFactory, pElementClass, showOnlyEditableObjects);
	}

	/**
	 * Creates a default instance with the default parent frame.
	 * 
	 * @param pFactory  the factory used to read the data
	 * @param pElementClass  the class of the objects to be displayed
	 * @param pSelectionMode  the selection mode for multiple selection: <code>ListSelectionModel.SINGLE_SELECTION</code>, <code>ListSelectionModel.SINGLE_INTERVAL_SELECTION</code> or <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>
	 * 
	 * @see de.evrirel.eedb.network.ui.controller.MainController#getDefaultParentStaticFrame()
	 */
	public ElementListDialog(Factory pFactory, Class pElementClass, int pSelectionMode,
            boolean showOnlyEditableObjects) {
		this(MainController.getDefaultParentStaticFrame(), pFactory, pElementClass, pSelectionMode,
                showOnlyEditableObjects);
	}

	/**
	 * Creates a default instance.
	 * 
	 * @param owner  the parent of this dialog
	 * @param factory  the factory used to read the data
	 * @param elementClass  the class of the objects to be displayed
	 */
	public ElementListDialog(Frame owner, Factory factory, Class elementClass,
            boolean showOnlyEditableObjects) {
		this(owner, factory, elementClass, ListSelectionModel.SINGLE_SELECTION, showOnlyEditableObjects);
	}

	/**
	 * Creates a default instance.
	 * 
	 * @param owner  the parent of this dialog
	 * @param factory  the factory used to read the data
	 * @param elementClass  the class of the objects to be displayed
	 * @param selectionMode  the selection mode: <code>ListSelectionModel.SINGLE_SELECTION</code>, <code>ListSelectionModel.SINGLE_INTERVAL_SELECTION</code> or <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>
	 * 
	 * @see javax.swing.ListSelectionModel
	 */
	public ElementListDialog(Frame owner, Factory factory, Class elementClass, int selectionMode,
            boolean showOnlyEditableObjects) {
		super(owner);

		this.showOnlyEditableObjects = showOnlyEditableObjects;
		setFactory(factory);
		setElementClass(elementClass);
		setSelectionMode(selectionMode);
	}

	/**
	 * Creates a default instance.
	 * 
	 * @param owner  the parent of this dialog
	 * @param factory  the factory used to read the data
	 * @param elementClass  the class of the objects to be displayed
	 * @param selectionMode  the selection mode: <code>ListSelectionModel.SINGLE_SELECTION</code>, <code>ListSelectionModel.SINGLE_INTERVAL_SELECTION</code> or <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>
	 * 
	 * @see javax.swing.ListSelectionModel
	 */
	public ElementListDialog(Dialog owner, Factory factory, Class elementClass, int selectionMode,
            boolean showOnlyEditableObjects) {
		super(owner);
		
		this.showOnlyEditableObjects = showOnlyEditableObjects;
		setFactory(factory);
		setElementClass(elementClass);
		setSelectionMode(selectionMode);
	}

	/**
	 * Creates a default instance with the default parent frame.
	 * 
	 * @param allObjects  the collection of objects that should be shown
	 * @param elementClass  the class of the objects to be displayed
	 * 
	 * @see de.evrirel.eedb.network.ui.controller.MainController#getDefaultParentStaticFrame()
	 */
	public ElementListDialog(Collection allObjects, Class elementClass, UserAsRole role,
            boolean showOnlyEditableObjects) {
		this(MainController.getDefaultParentStaticFrame(), allObjects, elementClass, ListSelectionModel.SINGLE_SELECTION, role,
                showOnlyEditableObjects);
	}

	/**
	 * Creates a default instance with the default parent frame.
	 * 
	 * @param allObjects  the collection of objects that should be shown
	 * @param headerTitle  the header title of this dialog (instead of the defaultly used class name, this string is shown in the heading)
	 */
	public ElementListDialog(Collection allObjects, String headerTitle, UserAsRole role,
            boolean showOnlyEditableObjects) {
		this(MainController.getDefaultParentStaticFrame(), allObjects, headerTitle, ListSelectionModel.SINGLE_SELECTION, role,
                showOnlyEditableObjects);
	}

	/**
	 * Creates a default instance.
	 * 
	 * @param owner  the parent of this dialog
	 * @param allObjects  the collection of objects that should be shown
	 * @param elementClass  the class of the objects to be displayed
	 * @param selectionMode  the selection mode: <code>ListSelectionModel.SINGLE_SELECTION</code>, <code>ListSelectionModel.SINGLE_INTERVAL_SELECTION</code> or <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>
	 * 
	 * @see javax.swing.ListSelectionModel
	 */
	public ElementListDialog(Frame owner, Collection allObjects, Class elementClass, int selectionMode, UserAsRole role,
            boolean showOnlyEditableObjects) {
		super(owner);

		this.showOnlyEditableObjects = showOnlyEditableObjects;
		this.user = role;
		setAllObjects(allObjects);
		setElementClass(elementClass);
		setSelectionMode(selectionMode);
	}
	
	/**
	 * Creates a default instance.
	 * 
	 * @param owner  the parent of this dialog
	 * @param allObjects  the collection of objects that should be shown
	 * @param headerTitle  the header title of this dialog (instead of the defaultly used class name, this string is shown in the heading)
	 * @param selectionMode  the selection mode: <code>ListSelectionModel.SINGLE_SELECTION</code>, <code>ListSelectionModel.SINGLE_INTERVAL_SELECTION</code> or <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>
	 * 
	 * @see javax.swing.ListSelectionModel
	 */
	public ElementListDialog(Frame owner, Collection allObjects, String headerTitle, int selectionMode, UserAsRole role,
            boolean showOnlyEditableObjects) {
		super(owner);

		this.showOnlyEditableObjects = showOnlyEditableObjects;
		this.user = role;
		setAllObjects(allObjects);
		setHeaderTitle(headerTitle);
		setSelectionMode(selectionMode);
	}
	
	/**
	 * Creates a default instance.
	 * 
	 * @param owner  the parent of this dialog
	 * @param allObjects  the collection of objects that should be shown
	 * @param headerTitle  the header title of this dialog (instead of the defaultly used class name, this string is shown in the heading)
	 * @param selectionMode  the selection mode: <code>ListSelectionModel.SINGLE_SELECTION</code>, <code>ListSelectionModel.SINGLE_INTERVAL_SELECTION</code> or <code>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION</code>
	 * 
	 * @see javax.swing.ListSelectionModel
	 */
	public ElementListDialog(Dialog owner, Collection allObjects, String headerTitle, int selectionMode,
            UserAsRole role, boolean showOnlyEditableObjects) {
		super(owner);

		this.showOnlyEditableObjects = showOnlyEditableObjects;
		this.user = role;
		setAllObjects(allObjects);
		setHeaderTitle(headerTitle);
		setSelectionMode(selectionMode);
	}

	/*
	 * --- generalize --------------------------------------------------
	 */
	/**
	 * Opens this dialog with a forced selection of at least one object.
	 * The ok button is disabled if no object is selected. Intended for a selection window.
	 */
	public void openWithForcedSelection() {
		build();
		// The canceled flag is reset so that a dialog which is reopened does not report the cancel
		// from its previous showing.
		canceled = false;
		forceSelection();
		setVisible(true);
	}
	
	/*
	 * --- generalize --------------------------------------------------
	 */
	@Override
	protected JComponent buildHeader() {
		// The element class takes precedence; the header title is used only when no class was set.
		return new HeaderPanel(getElementClass() != null ? ElementResources.getName(getElementClass()) : getHeaderTitle(),
			ResourceUtils.getString(getSelectionMode() == ListSelectionModel.SINGLE_SELECTION ? DESCRIPTION_SINGLE_SELECTION : DESCRIPTION_MULTIPLE_SELECTION),
			ResourceUtils.getIcon(ICON));
	}

	public JPanel buildContent() {
		JPanel content = new JPanel(new BorderLayout());
		content.setName("contentPanel");

		content.add(buildMainPanel(), BorderLayout.CENTER);
		content.add(buildButtonBarWithOKCancel(), BorderLayout.SOUTH);
				
		return content;
	}
	
	protected ObjectFilter getObjectFilter() {
		return mObjectFilter;
	}

	/**
	 * A factory takes precedence over a collection. The collection path is the only one that
	 * passes the user and the custom table model, so setCustomTableModel has no effect when a
	 * factory was given.
	 */
	protected ElementListPanel createElementPanel() {
       if (getFactory() != null) {
            return new ElementListPanel(getFactory(), getObjectFilter(),
                    getSelectionMode(), showOnlyEditableObjects);
        }
        return new ElementListPanel(getAllObjects(), getObjectFilter(),
                user, customTableModel, showOnlyEditableObjects);
	}
	
	/**
	 * Means, that all rows in the element table will be kept. The column headers are overwritten.
	 * Before a table model must be built you have to pass the model by this method, if you want
	 * to use a table model with other columns than shown by default.  
	 * @param elementTableModel
	 */
	public final void setCustomTableModel(ElementTableModel elementTableModel) {
		customTableModel = elementTableModel;
	}
	
	/**
	 * Returns the element table of this dialog.<br>
	 * <i>Note:</i> If this is called, before the table is built, <code>null</code> will be returned.<br>
	 * <br> 
	 * @return the element table of this dialog
	 * @see #buildMainPanel()
	 */
	public final JNewSortingTable getElementTable() {
		return mainPanel != null ? mainPanel.getElementTable() : null;
	}

	/**
	 * Built only once; later calls return the same panel, so settings such as setHideConfigFilter,
	 * setConfigMode or setObjectFilter only take effect if they are made before the first call.
	 */
	public ElementListPanel buildMainPanel() {
		if (mainPanel != null) {
			return mainPanel;
		}
		mainPanel = createElementPanel();
		mainPanel.setElementClass(getElementClass());
		mainPanel.setSelectionMode(getSelectionMode());
		mainPanel.setName("mainPanel");
		// The enabled state of the config filter is applied before initModel(), so the model is
		// initialized with these settings already in place.
		mainPanel.getConfigFilterPanel().setEnabled(enableConfigFilter());
		if (hideConfigFilter != null) {
			mainPanel.getConfigFilterPanel().setVisible(!hideConfigFilter);
		}
		
		// The config mode is applied silently, before the model is initialized.
		if (mConfigMode != null) {
            mainPanel.getConfigFilterPanel().setSilentConfigMode(mConfigMode);
        }

		mainPanel.initModel();
		
		mainPanel.addDoubleClickAction(new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				doubleClicked();
			}
		});
		
		return mainPanel;
	}
	
	/**
	 * By default a double click acts like OK; subclasses can override this.
	 */
	protected void doubleClicked() {
		doApply();
	}
	
	/**
	 * The config filter is enabled only outside the MOST editor, and only when the element class
	 * is unknown or can be part of a configuration.
	 */
	private boolean enableConfigFilter() {
		return !ApplicationContext.isMOSTEditor()
			&& (getElementClass() == null || Configuration.canBePartOfAConfiguration(getElementClass()));
	}

	/**
	 * Closes the dialog.
	 */
	public void doApply() {
		doClose();
	}

	/*
	 * --- hooks --------------------------------------------------
	 */
	
	protected void resizeHook(JComponent component) {
		new Resizer(0.5F).resize(component);
	}
	
	/*
	 * --- attributes --------------------------------------------------
	 */

	protected final Class getElementClass() {
		return elementClass;
	}
	
	protected final void setElementClass(Class elementClass) {
		this.elementClass = elementClass;
	}

	protected final String getHeaderTitle() {
		return headerTitle;
	}
	
	public final void setHeaderTitle(String headerTitle) {
		this.headerTitle = headerTitle;
	}
	
	protected final Factory getFactory() {
		return factory;
	}
	
	private final void setFactory(Factory factory) {
		this.factory = factory;
	}
	
	protected final Collection getAllObjects() {
		return allObjects;
	}

	private final void setAllObjects(Collection allObjects) {
		this.allObjects = allObjects;
	}

	private final int getSelectionMode() {
		return mSelectionMode;
	}

	public final void setSelectionMode(int selectionMode) {
		mSelectionMode = selectionMode;
	}

	public final void setConfigMode(ConfigMode configMode) {
		mConfigMode = configMode;
	}
	
	public ConfigMode getConfigMode() {
		return mConfigMode;
	}
	
	/*
	 * --- get the selection --------------------------------------------------
	 */
	
	public Object getSelectedObject() {
		return mainPanel.getSelectedObject();
	}

	public Collection getSelectedObjects() {
		return mainPanel.getSelectedObjects();
	}
	
	/*
	 * --- search text --------------------------------------------------
	 */
	
	public final String getSearchText() {
		return mainPanel.getSearchField().getText();
	}

	public final void setSearchText(String s) {
		mainPanel.getSearchField().setText(s);
	}
	
	public void setObjectFilter(ObjectFilter _filter) {
		mObjectFilter = _filter;
	}
	
	/**
	 * Keeps the OK button enabled only while something is selected. The listener checks both the
	 * single and the multiple selection; the initial check looks only at the single selection.
	 */
	private void forceSelection() {
		mainPanel.getElementList().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// A null or empty collection of selected objects counts as no selection.
				if (mainPanel.getSelectedObject() == null && (mainPanel.getSelectedObjects() == null || mainPanel.getSelectedObjects().isEmpty())) {
					okButton.setEnabled(false);
				}
				else {
					okButton.setEnabled(true);
				}
			}
		});
		
		if (mainPanel.getSelectedObject() == null) {
			okButton.setEnabled(false);
		}
		else {
			okButton.setEnabled(true);
		}
	}
	
	public void setHideConfigFilter(Boolean _hideConfigFilter) {
		hideConfigFilter = _hideConfigFilter;
	}
	
	@Override
	public HeaderPanel getHeaderPanel() {
		return (HeaderPanel)super.getHeaderPanel();
	}

	/**
	 * Liefert das ElementListPanel, das intern vom Dialog genutzt wird um mit allen gezeigten Daten zu arbeiten.<br>
	 * <p>
	 * <i>Hinweis:</i> Wuerde die {@link ElementListDialog}-Objekt Methode {@link ElementListDialog#getMainPanel()}
	 * benutzt um das {@link ElementListPanel}-Objekt zu erhalten, bevor der Dialog gebaut wurde (Aufruf von {@link ElementListDialog#buildContent()}),
	 * so wuerde ebenfalls das ElementListPanel gebaut werden.
	 * </p>
	 * 
	 * @return ElementListPanel;
	 */
	public final ElementListPanel getMainPanel() {
		if (mainPanel == null) {
			return buildMainPanel();
		}
		else {
			return mainPanel;
		}
	}
}
