/*
 * Builds a two-part element browser: on the left a navigator with a search field, buttons and a
 * vertical split holding a forward and a reverse reference tree, and on the right a details frame
 * whose tabs are rebuilt for each shown object. All Swing parts are created lazily by their
 * getters, and initialize() builds the whole tree of components through getSplitPane. Search text,
 * the sort toggle, config-mode changes and property events from the main model all lead to
 * updateModel, which clears both tree selections and reloads the tree navigator or the table model
 * for the current search class. Selections arrive as "selection" events and go to
 * showObjectDetails, which checks view rights and then has createPanels register the object with
 * the factory and add one CaptionPanel tab per panel class. Only the MOST editor layout offers the
 * tree/table toggle, and only the other layout offers the refresh, sort and config filter
 * controls.
 */
package de.evrirel.eedb.network.ui;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.uif_lite.application.ResourceUtils;
import com.jgoodies.uif_lite.component.LiteUIFactory;
import com.jgoodies.uif_lite.panel.SimpleInternalFrame;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.beansUI.JLazyTabbedPane;
import de.evrirel.eedb.network.businessobjects.ApplicationProtocolable;
import de.evrirel.eedb.network.businessobjects.IConfigurable;
import de.evrirel.eedb.network.businessobjects.IVisibility;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.UnmodifiableReason;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.factory.Factorable;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.MainModel;
import de.evrirel.eedb.network.ui.can.panels.SignalForMOSTUIDetails;
import de.evrirel.eedb.network.ui.can.panels.SignalUIDetails;
import de.evrirel.eedb.network.ui.common.ConfigFilterPanel;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.general.subpanels.ElementTableModel;
import de.evrirel.eedb.network.ui.general.subpanels.ElementTableModelMOST;
import de.evrirel.eedb.network.ui.global.panels.UserUIIdentification;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.evrirel.eedb.network.ui.tree.ElementTree2;
import de.evrirel.eedb.network.ui.tree.ElementTreeModel2;
import de.evrirel.eedb.network.ui.tree.SplittedTreeNavigator;
import de.evrirel.eedb.network.ui.tree.decorator.DecoratorFactory;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.util.LOG;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This UI is intended to be used everywhere where we need something like a tree
 * navigator with a details panel right hand. This occurs normally in two
 * scenarios: Navigating and Selecting(for example for port connections). <br>
 * This package should be available for most of the UIs we are creating now.
 */
public class ElementDetailsUI extends JPanel implements IConfigModeListener, PropertyChangeListener {
    /**
     * Shared by all instances for localized titles, tooltips and the status bar text set in
     * createPanels.
     */
    private static ResourceBundle resGUI = GUIResources.getBundle();

    /**
     * Navigation direction for tree-based elements navigation.
     */
    public enum TreeDirection {
        /**
         * A references B, forward navigation
         */
        TREE_DOWN,
        /**
         * A references B, backward navigation
         */
        TREE_REV
    }

    /**
     * Created lazily; the tree navigator and this panel are both registered as its config-mode
     * listeners, so one mode change reaches both.
     */
    private ConfigFilterPanel configFilterPanel;

    /**
     * Vertical split inside the navigator, with the forward tree pane on top and the reverse tree
     * pane below.
     */
    private JSplitPane splitPane_1;

    /**
     * Root split: horizontal in tree mode (navigator left, details right) and vertical in tabular
     * mode (navigator above details).
     */
    private JSplitPane splitPane;
    /**
     * Null until setFactory runs; showObjectDetails, createPanels and the table listener call
     * getFactory().getUser() or readObject, so a factory must be set before objects are shown.
     */
    private Factory factory = null;

    /**
     * Element class listed in the navigator; while null, updatePanel loads nothing.
     */
    private Class<? extends Nameable> searchClass = null;
    /**
     * Last object handed to showObjectDetails or setSelectedObject; rollback and refreshData show
     * it again, and createPanels reads it to decide editability.
     */
    private transient Object selectedObject = null;
    private SimpleInternalFrame navigatorFrame = null;

    private JPanel navigatorPanel = null;

    private JScrollPane navigatorScrollPane = null;
    private JScrollPane navigatorScrollPaneRev = null;
    /**
     * Created once with this panel as owner; the constructor also registers it as a property
     * change listener of the main model.
     */
    private SplittedTreeNavigator treeNavi = null;

    /**
     * Only shown in tabular mode, where it replaces the forward tree inside navigatorScrollPane.
     */
    private JNewSortingTable elementTable = null;
    private ElementTableModel elementTableModel = null;

    private SimpleInternalFrame detailFrame = null;

    private JLazyTabbedPane detailTabbedPane = null;

    private JButton clearSearchFieldButton = null;
    private JToggleButton sortByIdButton = null;
    private JButton toggleOrientationButton = null;
    private JButton refreshButton = null;

    private JTextField searchField = null;

    /**
     * Set from outside; createPanels writes editability hints into it outside the MOST editor, so
     * it must be set before a Factorable object is shown there.
     */
    private MainStatusBar mainStatusBar = null;

    /**
     * Mirrors the toggle button state and is passed to the tree navigator in updatePanel; the
     * table model does not receive it.
     */
    private boolean sortByIdPressed = false;

    /**
     * View mode for the element panel.
     */
    public enum ViewMode {
        /**
         * View mode for tree-based elements navigation.
         */
        TREE_MODE,
        /**
         * View mode for tabular elements navigation.
         */
        TABULAR_MODE;
    }

    /**
     * Null until getSplitPane first runs; afterwards only setFactory and the toggle button change
     * it.
     */
    private ViewMode mode;

    /**
     * When false, edits to the search field no longer reload the listing, so callers can set the
     * text without a reload.
     */
    private boolean searchFieldActive = true;

    /**
     * Creates the panel.
     *
     * @param pContext
     *            Context data object.
     */
    public ElementDetailsUI (MainModel pContext) {
        // initialize builds the navigator and so creates treeNavi; registering it after that
        // reuses the same instance instead of creating one early.
        initialize();
        pContext.addPropertyChangeListener(this);
        pContext.addPropertyChangeListener(getTreeNavi());
    }

    /**
     * @return true if reaction is activated.
     */
    public boolean isSearchFieldActive() {
        return searchFieldActive;
    }

    /**
     * Activate or deactivate reaction on changes of search field.
     *
     * @param pSearchFieldActive
     *            new state of search.
     */
    public void setSearchFieldActive(final boolean pSearchFieldActive) {
        this.searchFieldActive = pSearchFieldActive;
    }

    /**
     * Intializes the component...
     */
    private void initialize() {
        // One growing column and one filling row, so the root split pane takes the whole panel.
        this.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)"), // $NON-NLS-1$
            }, new RowSpec[] { RowSpec.decode("fill:default:grow(1.0)"), // $NON-NLS-1$
            }));
        this.add(getSplitPane(), new CellConstraints(1, 1));
    }

    /**
     * This method initializes splitPane.
     *
     * @return javax.swing.JSplitPane.
     */
    protected JSplitPane getSplitPane() {
        // The first call builds the complete component tree through getNavigatorFrame and
        // getDetailFrame and fixes the initial mode.
        if (splitPane == null) {
            splitPane = new JSplitPane();
            splitPane.setName("splitPane");
            // The divider starts 225 pixels from the left edge.
            splitPane.setDividerLocation(225);
            splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);

            mode = ViewMode.TREE_MODE;
            splitPane.setLeftComponent(getNavigatorFrame());
            splitPane.setRightComponent(getDetailFrame());
        }
        return splitPane;
    }

    /**
     *
     * @return current factory
     */
    public final Factory getFactory() {
        return factory;
    }

    /**
     * Sets current factory to parameter value.
     *
     * @param pFactory
     *            The factory to set
     */
    public final void setFactory(final Factory pFactory) {
        // In the MOST editor the toggle is enabled and the navigator is forced to ConfigMode.ALL;
        // elsewhere a tabular view falls back to the tree, because the toggle button is not in
        // that layout and there would be no way back. The element cache is then flagged for
        // reload, and both tree models and the table model receive the new factory for later
        // loads.
        this.factory = pFactory;

        if (ApplicationContext.isMOSTEditor()) {
            getToggleOrientationButton().setEnabled(true);
            getTreeNavi().configModeChanged(ConfigMode.ALL);
        } else {
            if (mode == ViewMode.TABULAR_MODE) {
                this.mode = ViewMode.TREE_MODE;
                getSplitPane().setOrientation(JSplitPane.HORIZONTAL_SPLIT);
                getNavigatorScrollPane().setViewportView(getTreeNavi().getElementTreeDown());
                updateModel();
            }
        }

        ElementCache.markReload();
        getTreeModel(TreeDirection.TREE_DOWN).setFactory(pFactory);
        getTreeModel(TreeDirection.TREE_REV).setFactory(pFactory);
        (getTableModel()).setFactory(pFactory);
    }

    /**
     * Gets the detail object.
     *
     * @return detail object
     */
    public final Object getSelectedObject() {
        return selectedObject;
    }

    /**
     * Sets the detail object.
     *
     * @param pSelectedObject
     *            The detail object to set.
     */
    public void setSelectedObject(final Object pSelectedObject) {
        this.selectedObject = pSelectedObject;
    }

    /**
     * Show the details of the currently selected object.
     *
     * @param pObject
     *            - the object to be selected or <i>null</i> if nothing will be
     *            selected.
     */
    public void showObjectDetails(final Object pObject) {
        // Stored first because createPanels reads this.selectedObject to decide whether the panels
        // are editable.
        this.selectedObject = pObject;
        if (pObject instanceof Nameable) {
            LOG.logger().info("Opening Details of " + pObject); //$NON-NLS-1$
            Nameable namedObject = (Nameable) pObject;
            // The config filter visibility follows the class of the shown object.
            updateConfigModeVisibility(namedObject.getClass());
            getDetailFrame().setSelected(true);

            // check if user is allowed to view
            boolean visible = true;
            // Objects that restrict viewing are checked against the factory's current user; all
            // other Nameable objects count as visible.
            if (pObject instanceof IVisibility) {
                IVisibility navi = (IVisibility) pObject;
                visible = navi.isAllowedToView(getFactory().getUser());
            }

            // When viewing is denied the content is only hidden and createPanels is skipped, so
            // earlier tabs stay in the pane but cannot be seen.
            getDetailFrame().getContent().setVisible(visible);
            if (visible) {
                // stopWaiting runs in finally, so the waiting state ends even if panel creation
                // throws.
                try {
                    UIController.startWaiting();
                    createPanels(pObject);
                } finally {
                    UIController.stopWaiting();
                }

            }
        } else {
            // Null and any object that is not Nameable deselect the frame and hide its content
            // without removing the tabs.
            getDetailFrame().setSelected(false);
            getDetailFrame().getContent().setVisible(false);
        }
        // The title is updated in every case, including null.
        updateTitle(pObject);
    }

    /**
     * Show some title if a object of type <code>Nameable</code> is selected.
     *
     * @param pObject
     *            the selected object.
     */
    public void updateTitle(final Object pObject) {
        // For example a class whose display name is "Node" and an object named "N1" give the HTML
        // title "Node" followed by a bold "N1"; other values clear the icon and set a blank title.
        if (pObject instanceof Nameable) {
            Nameable namedObject = (Nameable) pObject;
            getDetailFrame().setFrameIcon(ElementResources.getIcon(namedObject));
            getDetailFrame()
                .setTitle("<html>" + ElementResources.getName(namedObject.getClass()) + " <b>" + namedObject.getName() //$NON-NLS-1$ //$NON-NLS-2$
                + "</b></html>"); //$NON-NLS-1$
        } else {
            getDetailFrame().setFrameIcon(null);
            getDetailFrame().setTitle("   "); //$NON-NLS-1$
        }
    }

    /**
     *
     * @param pObject
     *            the selected Object.
     */
    protected void createPanels(final Object pObject) {
        // Rebuilds all detail tabs: null returns at once, objects the user may not view leave an
        // empty pane, and otherwise one tab is added per panel class while the tab with the
        // previously selected classification is selected again.
        LOG.logger().info("Creating Panel of " + pObject); //$NON-NLS-1$
        Factory lFactory = getFactory();
        if (pObject == null) {
            return;
        }

        Integer oldPanelClassification = null;

        JLazyTabbedPane pane = getDetailTabbedPane();
        if (pObject instanceof IVisibility && !((IVisibility) pObject).isAllowedToView(lFactory.getUser())) {
            pane.removeAll();
            return;
        }
        // Read before removeAll, since after clearing the pane no tab is selected any more.
        oldPanelClassification = getCurrentPanelClassification();
        pane.removeAll();

        Object objectClone;

        // For classes the factory manages, the object returned by registerObject becomes the
        // pane's business model; other objects are used as given.
        if (lFactory.isManagedClass(pObject.getClass())) {
            objectClone = lFactory.registerObject(pObject);
        } else {
            objectClone = pObject;
        }

        pane.setBusinessModel(objectClone);
        try {
            Class<CaptionPanel>[] panelClasses = DecoratorFactory.getDetailsPanelsFor(pObject);

            // True when the object's class is User or a superclass of User; users without the
            // right to manage roles then see only the identification panel.
            if (pObject.getClass().isAssignableFrom(User.class) && !factory.getUser().isAllowedToManageRoles()) {
                final Class<CaptionPanel>[] detailPanels = new Class[] { UserUIIdentification.class };
                panelClasses = detailPanels;
            }

            int tabPos = 0;

            // In the MOST editor panels flagged by ignoreForMOSTEditor are skipped, and a panel
            // class that is SignalUIDetails or one of its supertypes is replaced by
            // SignalForMOSTUIDetails.
            for (Class<? extends CaptionPanel> panelClass : panelClasses) {
                if (ApplicationContext.isMOSTEditor()) {
                    if (CaptionPanel.ignoreForMOSTEditor(panelClass))
                    {
                        continue;
                    }
                    if (panelClass.isAssignableFrom(SignalUIDetails.class)) {
                        panelClass = SignalForMOSTUIDetails.class;
                    }
                }
                // Needs an accessible no-argument constructor; if instantiation fails, the
                // exception is printed and the loop ends, keeping the tabs already added.
                CaptionPanel detailPanel = panelClass.newInstance();
                detailPanel.setFactory(lFactory);

                /*
                 * show instant modification possibilities except in the most
                 * editor
                 */
                if (this.selectedObject instanceof Factorable) {
                    Factorable lFactorable = (Factorable) this.selectedObject;
                    List<UnmodifiableReason> lReasons = lFactorable.getUnmodifiableReasons(lFactory.getUser(), lFactory);

                    if (!ApplicationContext.isMOSTEditor()) {
                        if (lReasons.size() > 0) {
                            detailPanel.setEditable(false);
                            UnmodifiableReason lUnmodifiableReason = lReasons.get(0); // shows
                            // just
                            // the
                            // first
                            // locked
                            // hint
                            String lReasonString = lUnmodifiableReason.getReasonString();
                            getMainStatusBar().showEditable(lReasonString, false);
                        } else {
                            detailPanel.setEditable(true);
                            getMainStatusBar().showEditable(resGUI.getString("ElementDetailsUI.status.editable"), true);
                        }
                    }
                }

                // Backing-store scrolling and a unit increment of 4 pixels per step for both
                // scroll bars.
                JScrollPane detailScrollPane = LiteUIFactory.createStrippedScrollPane(detailPanel);
                detailScrollPane.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
                detailScrollPane.getVerticalScrollBar().setUnitIncrement(4);
                detailScrollPane.getHorizontalScrollBar().setUnitIncrement(4);

                // The tab title is the panel's caption.
                pane.add(detailPanel.getCaption(), detailScrollPane);
                // Clearing oldPanelClassification after a match means only the first tab with that
                // classification is selected; for example a previous classification 3 and new
                // panels classified 1, 3, 5 select the second tab.
                if ((oldPanelClassification != null)
                    && (detailPanel.getPanelClassification() == oldPanelClassification.intValue())) {
                    pane.setSelectedComponent(detailScrollPane);
                    oldPanelClassification = null;
                }

                // tabPos counts only tabs actually added and the pane was emptied before the loop,
                // so skipped MOST panels do not shift the icon index.
                pane.setIconAt(tabPos, ElementResources.getPaneIcon(detailPanel.getPanelClassification()));
                tabPos++;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects pane with given panel classification if available.
     *
     * @param panelClassification
     *            the panel classification which is sought for
     */
    public void selectCaptionPanel(final int panelClassification) {
        // The index in the list returned by getCaptionPanels is used as the tab index; only the
        // first match is selected, and without a match the selection stays unchanged.
        List<CaptionPanel> captionPanels = getDetailTabbedPane().getCaptionPanels();
        for (CaptionPanel captionPanel : captionPanels) {
            if (captionPanel.getPanelClassification() == panelClassification) {
                getDetailTabbedPane().setSelectedIndex(captionPanels.indexOf(captionPanel));
                return;
            }
        }
    }

    /**
     * Returns current panel classification.
     *
     * @return current panel classification or <code>null</code>
     */
    private Integer getCurrentPanelClassification() {

        // Relies on every tab being a JScrollPane whose view is a CaptionPanel, as createPanels
        // builds them; returns null when no tab is selected.
        if (getDetailTabbedPane().getSelectedComponent() != null) {
            JScrollPane detailScrollPane = (JScrollPane) getDetailTabbedPane().getSelectedComponent();
            CaptionPanel capPanel = (CaptionPanel) detailScrollPane.getViewport().getView();
            return capPanel.getPanelClassification();
        }

        return null;
    }

    /**
     * @return The currently selected panel.
     */
    public Component getSelectedPanel() {
        // Returns the scroll pane of the tab, not the CaptionPanel inside it.
        return getDetailTabbedPane().getSelectedComponent();
    }

    /**
     *
     * @return the current selected caption panel
     */
    public CaptionPanel getSelectedCaptionPanel() {
        // Returns null when no tab is selected or the selected tab does not wrap a CaptionPanel.
        if (this.getSelectedPanel() instanceof JScrollPane
            && ((JScrollPane) this.getSelectedPanel()).getViewport().getView() instanceof CaptionPanel) {
            return (CaptionPanel) ((JScrollPane) this.getSelectedPanel()).getViewport().getView();
        }

        return null;
    }

    /**
     * This method initializes navigatorFrame.
     *
     * @return com.jgoodies.uif_lite.panel.SimpleInternalFrame
     */
    private SimpleInternalFrame getNavigatorFrame() {
        if (navigatorFrame == null) {
            // The title given to the constructor is replaced at once by the localized title.
            navigatorFrame = new SimpleInternalFrame("Navigator");
            navigatorFrame.setName("navigatorFrame");
            navigatorFrame.setContent(getNavigatorPanel());
            navigatorFrame.setTitle(resGUI.getString("ElementDetailsUI.navigatorFrame.title"));
        }
        return navigatorFrame;
    }

    /**
     * This method initializes navigatorPanel.
     *
     * @return javax.swing.JPanel
     */
    private JPanel getNavigatorPanel() {
        if (navigatorPanel == null) {
            navigatorPanel = new JPanel();
            navigatorPanel.setName("navigatorPanel");
            navigatorPanel.setBorder(Borders.DLU2_BORDER);
            // initNavigatorPanel uses the navigatorPanel field directly, so the field has to be
            // assigned before the call.
            initNavigatorPanel();
        }
        return navigatorPanel;
    }

    /**
     * Both layouts use five columns where only the middle one grows, so the search field takes the
     * extra width. The MOST editor gets one control row (toggle, search, clear) over a growing row
     * with the tree split; the other layout has refresh, search and clear in row 1, the config
     * filter and the sort button in row 3, and the tree split in growing row 5.
     */
    private void initNavigatorPanel() {
        if (ApplicationContext.isMOSTEditor()) {
            navigatorPanel.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"), // $NON-NLS-1$
                FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, }, new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC, FormFactory.NARROW_LINE_GAP_ROWSPEC,
                RowSpec.decode("fill:default:grow(1.0)") })); // $NON-NLS-1$

            navigatorPanel.add(getSearchField(), new CellConstraints("3, 1")); // $NON-NLS-1$
            navigatorPanel.add(getClearSearchFieldButton(), new CellConstraints("5, 1")); // $NON-NLS-1$
            navigatorPanel.add(getToggleOrientationButton(), new CellConstraints("1, 1")); // $NON-NLS-1$
            navigatorPanel.add(getSplitPane_1(), new CellConstraints(1, 3, 5, 1));
        } else {
            navigatorPanel.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"), // $NON-NLS-1$
                FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, }, new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC, FormFactory.NARROW_LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
                FormFactory.NARROW_LINE_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)") })); // $NON-NLS-1$

            navigatorPanel.add(getRefreshButton(), new CellConstraints("1, 1")); // $NON-NLS-1$
            navigatorPanel.add(getSearchField(), new CellConstraints("3, 1")); // $NON-NLS-1$
            navigatorPanel.add(getClearSearchFieldButton(), new CellConstraints("5, 1")); // $NON-NLS-1$
            navigatorPanel.add(getSortByIdButton(), new CellConstraints("5, 3")); // $NON-NLS-1$
            navigatorPanel.add(getConfigFilterPanel(), new CellConstraints(1, 3, 5, 1));

            navigatorPanel.add(getSplitPane_1(), new CellConstraints(1, 5, 5, 1));
        }
    }

    /**
     * This method initializes detailFrame.
     *
     * @return com.jgoodies.uif_lite.panel.SimpleInternalFrame
     */
    private SimpleInternalFrame getDetailFrame() {
        if (detailFrame == null) {
            // The placeholder titles are replaced by updateTitle when an object is shown.
            detailFrame = new SimpleInternalFrame("Details");
            detailFrame.setName("detailFrame");
            detailFrame.setContent(getDetailTabbedPane());
            detailFrame.setTitle("Element");
        }
        return detailFrame;
    }

    /**
     * This method initializes navigatorScrollPane.
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getNavigatorScrollPane() {
        // Shows the forward tree at first; the toggle button and setFactory swap its view between
        // that tree and the element table.
        if (navigatorScrollPane == null) {
            navigatorScrollPane = new JScrollPane();
            navigatorScrollPane.setName("navigatorScrollPane");
            navigatorScrollPane.setBorder(BorderFactory.createEmptyBorder());
            navigatorScrollPane.setViewportView(getTreeNavi().getElementTreeDown());
        }
        return navigatorScrollPane;
    }

    /**
     * This method initializes navigatorScrollPaneRev.
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getNavigatorScrollPaneRev() {
        // Holds the reverse reference tree below the forward tree in splitPane_1.
        if (navigatorScrollPaneRev == null) {
            navigatorScrollPaneRev = new JScrollPane();
            navigatorScrollPaneRev.setName("navigatorScrollPaneRev");
            navigatorScrollPaneRev.setBorder(BorderFactory.createEmptyBorder());
            navigatorScrollPaneRev.setViewportView(getTreeNavi().getElementTreeRev());
        }
        return navigatorScrollPaneRev;
    }

    /**
     * This method initializes treeNavi.
     *
     * @return de.evrirel.eedb.network.ui.tree.SplittedTreeNavigator
     */
    public SplittedTreeNavigator getTreeNavi() {
        // updateModel and initModel use the treeNavi field directly, so this getter must have run
        // first, which construction ensures.
        if (treeNavi == null) {
            treeNavi = new SplittedTreeNavigator(this);
        }
        return treeNavi;
    }

    /**
     * This method initializes elementTable.
     *
     * @return de.tellevo.swing.table.JNewSortingTable
     */
    private JNewSortingTable getElementTable() {
        // Single selection only; the listener ignores adjusting events and cleared selections (row
        // -1), maps the selected row through the sorting, reads the row object via the factory and
        // publishes it to the UIController with the table as source.
        if (elementTable == null) {
            elementTable = new JNewSortingTable();
            elementTable.setName("elementTable");

            elementTable.setModel(getTableModel());
            elementTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            elementTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(final ListSelectionEvent e) {
                    if (!e.getValueIsAdjusting() && getElementTable().getSelectedRow() != -1) {
                        Object newObject = getFactory().readObject(
                            getTableModel().getRowObject(elementTable.getSelectedSortedRow()));
                        UIController.getUIController().setSelectedObject(newObject, elementTable);
                    }
                }
            });
        }
        return elementTable;
    }

    /**
     * Created lazily as an ElementTableModelMOST; setFactory hands it the factory and updatePanel
     * fills it in tabular mode.
     */
    public ElementTableModel getTableModel() {
        if (elementTableModel == null) {
            elementTableModel = new ElementTableModelMOST();
        }
        return elementTableModel;
    }

    /**
     * This method initializes detailTabbedPane.
     *
     * @return de.evrirel.eedb.network.beansUI.JLazyTabbedPane.
     */
    public JLazyTabbedPane getDetailTabbedPane() {
        // Scroll tab layout keeps all tabs on one row, however many panels an object has.
        if (detailTabbedPane == null) {
            detailTabbedPane = new JLazyTabbedPane();
            detailTabbedPane.setName("detailTabbedPane");
            detailTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
            detailTabbedPane.setBorder(BorderFactory.createEmptyBorder());
        }
        return detailTabbedPane;
    }

    /**
     * This method initializes clearSearchFieldButton.
     *
     * @return javax.swing.JButton
     */
    private JButton getClearSearchFieldButton() {
        if (clearSearchFieldButton == null) {
            clearSearchFieldButton = (JButton) LiteUIFactory.createToolBarButton(null);
            clearSearchFieldButton.setName("clearSearchFieldButton");

            clearSearchFieldButton.addActionListener(new java.awt.event.ActionListener() {

                @Override
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                    // Clearing the text fires the document listener, so the listing reloads unless
                    // the search field is deactivated.
                    getSearchField().setText(null);
                    getSearchField().requestFocus();
                }
            });

            clearSearchFieldButton.setIcon(ResourceUtils.getIcon("mainpage.cut.icon"));
            clearSearchFieldButton.setToolTipText(resGUI.getString("ElementDetailsUI.clearSearchField.tooltip"));
        }
        return clearSearchFieldButton;
    }

    /**
     * Only placed in the layout outside the MOST editor.
     */
    private JButton getRefreshButton() {
        if (refreshButton == null) {
            refreshButton = (JButton) LiteUIFactory.createToolBarButton(null);
            refreshButton.setName("refreshButton");
            refreshButton.addActionListener(new java.awt.event.ActionListener() {

                @Override
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                    refreshData();
                }
            });

            refreshButton.setIcon(ResourceUtils.getIcon("mainpage.refresh.icon"));
            refreshButton.setToolTipText(resGUI.getString("ElementDetailsUI.refreshButton"));
        }
        return refreshButton;
    }

    /**
     * This method initializes sortByIdButton.
     *
     * @return javax.swing.JToggleButton
     */
    private JToggleButton getSortByIdButton() {
        if (sortByIdButton == null) {
            sortByIdButton = LiteUIFactory.createToolBarToggleButton(null);
            sortByIdButton.setName("sortByIdButton");
            sortByIdButton.addActionListener(new java.awt.event.ActionListener() {

                @Override
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                    // Records the toggle state, flags the element cache for reload, reloads the
                    // listing with the new sort flag and clears the details.
                    sortByIdPressed = ((javax.swing.JToggleButton) e.getSource()).isSelected();
                    ElementCache.markReload();
                    updateModel();
                    showObjectDetails(null);
                }
            });

            sortByIdButton.setIcon(ResourceUtils.getIcon("mainpage.sort.icon"));
            sortByIdButton.setToolTipText(resGUI.getString("ElementDetailsUI.sortById.tooltip"));
        }
        return sortByIdButton;
    }

    /**
     * Only placed in the MOST editor layout. Tree to table turns the root split vertical and shows
     * the element table in the navigator scroll pane; the other way restores the horizontal split
     * and the forward tree; both then reload the listing.
     */
    private JButton getToggleOrientationButton() {
        if (toggleOrientationButton == null) {
            toggleOrientationButton = (JButton) LiteUIFactory.createToolBarButton(null);
            toggleOrientationButton.setName("toggleOrientationButton");

            toggleOrientationButton.addActionListener(new java.awt.event.ActionListener() {

                @Override
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                    if (mode == ViewMode.TREE_MODE) {
                        mode = ViewMode.TABULAR_MODE;
                        getSplitPane().setOrientation(JSplitPane.VERTICAL_SPLIT);
                        getNavigatorScrollPane().setViewportView(getElementTable());
                        updateModel();
                    } else {
                        mode = ViewMode.TREE_MODE;
                        getSplitPane().setOrientation(JSplitPane.HORIZONTAL_SPLIT);
                        getNavigatorScrollPane().setViewportView(getTreeNavi().getElementTreeDown());
                        updateModel();
                    }
                }
            });

            toggleOrientationButton.setIcon(ResourceUtils.getIcon("mainpage.view.icon"));
            toggleOrientationButton.setToolTipText(resGUI.getString("ElementDetailsUI.button.toggleOrientation"));

        }
        return toggleOrientationButton;
    }

    /**
     * This method initializes searchField.
     *
     * @return javax.swing.JTextField
     */
    private JTextField getSearchField() {
        if (searchField == null) {
            searchField = new JTextField();
            searchField.setName("searchField");
            searchField.setToolTipText(resGUI.getString("ElementDetailsUI.SearchField.tooltip"));

            // Every insert, removal or attribute change reloads the listing with the current text
            // as infix; typing "ab" gives two reloads, one per character.
            searchField.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void insertUpdate(final DocumentEvent e) {
                    if (isSearchFieldActive()) {
                        updateModel();
                    }
                }

                @Override
                public void removeUpdate(final DocumentEvent e) {
                    if (isSearchFieldActive()) {
                        updateModel();
                    }
                }

                @Override
                public void changedUpdate(final DocumentEvent e) {
                    if (isSearchFieldActive()) {
                        updateModel();
                    }
                }
            });
        }
        return searchField;
    }

    /**
     * Starts the search for objects of the given class.<br>
     * This method calls the method: <br>
     * setSearchClass(searchClass)<br>
     * updatePanel() <br>
     * showSearching()<br>
     *
     * @param objectClass
     *            The searching class.
     */
    public void startSearching(final Class<? extends Nameable> objectClass) {
        // Selecting the same class again keeps the search text; a different class clears it.
        boolean resetSearchText = objectClass != searchClass;

        // The class is set before the text is cleared, so the reload fired by clearing the search
        // field already uses the new class.
        setSearchClass(objectClass);
        MainController.getInstance().getMainModel().setSelectionType(objectClass);
        setNavigatorFrameTitle(objectClass);
        if (resetSearchText) {
            getSearchField().setText(null);
        }
        getSearchField().requestFocus();

        updateConfigModeVisibility(objectClass);

        // The current view is put into its searching state, then initModel clears the details,
        // reloads and may select a single result.
        if (this.mode == ViewMode.TREE_MODE) {
            getTreeNavi().showSearching();
        } else {
            (getTableModel()).showSearching();
        }

        initModel();
    }

    /**
     * Outside the MOST editor the config filter is shown only for classes that can be part of a
     * configuration or are port requirements.
     */
    private void updateConfigModeVisibility(final Class<? extends Nameable> objectClass) {
        if (!ApplicationContext.isMOSTEditor()) {
            getConfigFilterPanel().setVisible(
                // show the config panel when a CFG-able element or a slave
                // was selected
                Configuration.canBePartOfAConfiguration(objectClass)
                    || AbstractPortRequirement.class.isAssignableFrom(objectClass));
        }
    }

    /**
     * Sets icon and title of the navigator frame for the given class.
     *
     * @param objectClass
     *            the element class shown in the navigator.
     */
    public void setNavigatorFrameTitle(final Class<? extends Nameable> objectClass) {
        getNavigatorFrame().setFrameIcon(ElementResources.getIcon(objectClass));
        getNavigatorFrame().setTitle(ElementResources.getName(objectClass));
    }

    /**
     * Creates and sets the new module for the updated display.
     */
    private void updatePanel() {
        // The search text is used as infix: the tree also gets the sort flag, the table does not;
        // with no search class nothing is loaded.
        String infix = getSearchField().getText();
        try {
            UIController.startWaiting();
            if (getSearchClass() != null) {
                if (getMode() == ViewMode.TREE_MODE) {
                    getTreeNavi().showObjects(searchClass, infix, sortByIdPressed);
                } else {
                    (getTableModel()).showObjects(searchClass, infix);
                }
            }

        } finally {
            UIController.stopWaiting();
        }
    }

    /**
     * When the reloaded forward tree holds exactly one row, that row is selected without a click.
     */
    private void initModel() {
        showObjectDetails(null);
        updatePanel();
        if (getMode() == ViewMode.TREE_MODE && getTreeNavi().getElementTreeDown().getRowCount() == 1) {
            treeNavi.getElementTreeDown().setSelectionPath(getTreeNavi().getElementTreeDown().getPathForRow(0));
        }
    }

    /**
     * Resets the model to reflect for any changes on the base data, e.g.
     * deleting a element.
     */
    private void updateModel() {
        // Both tree selections are cleared before reloading, in tabular mode as well.
        treeNavi.setSelection(null, TreeDirection.TREE_DOWN);
        treeNavi.setSelection(null, TreeDirection.TREE_REV);
        updatePanel();
    }

    /**
     * Allows access to the model(s) displayed in the tree references up/down
     * pane.
     *
     * @param direction
     *            The direction of the referenced tree
     * @return The tree reference model.
     */
    private ElementTreeModel2 getTreeModel(final TreeDirection direction) {
        // The cast requires the navigator to supply ElementTreeModel2 models for both directions.
        return (ElementTreeModel2) getTreeNavi().getModel(direction);
    }

    /**
     * Returns current searchClass.
     *
     * @return Current searchClass.
     */
    public final Class<? extends Nameable> getSearchClass() {
        return this.searchClass;
    }

    /**
     * Set the current search class.
     *
     * @param searchClass
     *            The object class.
     */
    public final void setSearchClass(final Class<? extends Nameable> searchClass) {
        // Outside the MOST editor searchClass must be non-null here, since isAssignableFrom
        // rejects null; the sort button is then shown only for ApplicationProtocolable classes.
        this.searchClass = searchClass;

        if (!ApplicationContext.isMOSTEditor()) {
            // sorting by id is only offered for protocolable elements
            sortByIdButton.setVisible(ApplicationProtocolable.class.isAssignableFrom(searchClass));
        }
    }

    /**
     * This method returns mainStatusBar.
     *
     * @return mainStatusBar
     */
    public MainStatusBar getMainStatusBar() {
        return mainStatusBar;
    }

    /**
     * This method sets mainStatusBar.
     *
     * @param pMainStatusBar
     *            the mainStatusBar to set
     */
    public void setMainStatusBar(final MainStatusBar pMainStatusBar) {
        this.mainStatusBar = pMainStatusBar;
    }

    /**
     * Currently the best solution to export all panels together.
     *
     * @return all components.
     */
    public List<CaptionPanel> getCaptionPanels() {
        // Collects, in tab order, the CaptionPanel views of all tabs that are scroll panes
        // wrapping one.
        List<CaptionPanel> result = new ArrayList<CaptionPanel>();
        for (Component lComponent : getDetailTabbedPane().getComponents()) {
            if (lComponent instanceof JScrollPane
                && ((JScrollPane) lComponent).getViewport().getView() instanceof CaptionPanel) {
                CaptionPanel cPanel = (CaptionPanel) ((JScrollPane) lComponent).getViewport().getView();
                result.add(cPanel);
            }
        }
        return result;
    }

    /**
     * This method initializes splitPane_1	
     * 	
     * @return javax.swing.JSplitPane	
     */
    protected JSplitPane getSplitPane_1() {
        if (splitPane_1 == null) {
            splitPane_1 = new JSplitPane();
            splitPane_1.setName("splitPane_1");
            
            //set resize Weight so that both tables are
            //half visible
            splitPane_1.setResizeWeight(0.5);
            // A resize weight of 0.5 shares extra height equally between the two trees; in the
            // MOST editor the divider has size 0, so the user cannot drag it.
            splitPane_1.setDividerSize(ApplicationContext.isMOSTEditor() ? 0 : 10);
            splitPane_1.setOrientation(JSplitPane.VERTICAL_SPLIT);
            splitPane_1.setLeftComponent(getNavigatorScrollPane());
            splitPane_1.setRightComponent(getNavigatorScrollPaneRev());
            splitPane_1.setOneTouchExpandable(true);
        }
        return splitPane_1;
    }

    /**
     * Adds the reverse tree pane back only when the right side is empty, so repeated calls do not
     * add it twice.
     */
    public void setRevTreePane() {
    	if (getSplitPane_1().getRightComponent() == null)
    	{
    		getSplitPane_1().setRightComponent(getNavigatorScrollPaneRev());
    	}
    }
    
    /**
     * Only removes when a right component is set, so repeated calls do nothing.
     */
    public void remRevTreePane() {
    	if (getSplitPane_1().getRightComponent() != null)
    	{
    		getSplitPane_1().remove(2);
    	}
    }
    
    /**
     * The new mode is passed to the tree navigator and the listing is reloaded with it.
     */
    @Override
    public void configModeChanged(final ConfigMode configMode) {
        getTreeNavi().setConfigMode(configMode);
        updateModel();
    }

    /**
     * Used by switchToConfigModeAllIfNeeded, which then sets the navigator's mode itself.
     */
    private void setConfigModeSilent(final ConfigMode configMode) {
        getConfigFilterPanel().setSilentConfigMode(configMode);
    }

    /**
     * This method initializes configFilterPanel
     * 
     * @return de.evrirel.eedb.network.ui.common.ConfigFilterPanel
     */
    protected ConfigFilterPanel getConfigFilterPanel() {
        if (configFilterPanel == null) {
            configFilterPanel = new ConfigFilterPanel();
            configFilterPanel.setName("configFilterPanel");
            configFilterPanel.addConfigModeListener(getTreeNavi());
            configFilterPanel.addConfigModeListener(this);
        }
        return configFilterPanel;
    }

    /**
     * In context mode the listing depends on the current configuration and is reloaded; the tree
     * is refreshed in every mode.
     */
    private void fireConfigChanged() {
        if (getConfigFilterPanel().getConfigMode() == ConfigMode.CONTEXT) {
            updateModel();
        }

        getTreeNavi().refreshTree();
    }

    /**
     *
     * @return true if configuration mode is context.
     */
    public boolean isContextConfigMode() {
        return getConfigFilterPanel().getConfigMode() == ConfigMode.CONTEXT;
    }

    /**
     * Each property name is handled in its own block; for example "delete" reloads and clears the
     * details, "commit" reloads only when the cache is flagged for reload and otherwise marks it
     * for update, and "selection" shows the new value and retitles the navigator from the tree's
     * top-level class.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {

        if (evt.getPropertyName() == "configuration") { //$NON-NLS-1$
            fireConfigChanged();
        }

        if (evt.getPropertyName() == "new") { //$NON-NLS-1$
            updateModel();
            switchToConfigModeAllIfNeeded(evt);
        }

        if (evt.getPropertyName() == "delete") { //$NON-NLS-1$
            updateModel();
            setSelectedObject(null);
            showObjectDetails(null);
        }

        if (evt.getPropertyName() == "copy") { //$NON-NLS-1$
            ElementCache.markReload();
            switchToConfigModeAllIfNeeded(evt);
        }

        if (evt.getPropertyName() == "commit") { //$NON-NLS-1$
            if (ElementCache.needsReload()) {
                updateModel();
            } else {
                ElementCache.markUpdate();
            }
            if (selectedObject != null) {
            }
        }

        if (evt.getPropertyName() == "rollback") { //$NON-NLS-1$
            // Shows the kept object again so its panels are rebuilt after a rollback.
            if (selectedObject != null) {
                showObjectDetails(selectedObject);
            }
        }

        if (evt.getPropertyName() == "selection") { //$NON-NLS-1$
            switchToConfigModeAllIfNeeded(evt);
            showObjectDetails(evt.getNewValue());

            Class<? extends Object> clazz = getTreeNavi().getTopLevelElementClass();
            if (clazz != null && Nameable.class.isAssignableFrom(clazz)) {
                setNavigatorFrameTitle((Class<? extends Nameable>) clazz);
            }
        }

        // Only Class values change the search class; other values are ignored.
        if ((evt.getPropertyName() == "selectionType") && (evt.getNewValue() instanceof Class)) {
            setSearchClass((Class) evt.getNewValue());
        }
    }

    /**
     * Outside the MOST editor, when a configurable object arrives while the filter is not ALL and
     * the event did not come from an ElementTree2 itself, the object and the factory's
     * configuration are registered; if the object is not in that configuration, both the filter
     * panel and the navigator switch to ALL.
     */
    private void switchToConfigModeAllIfNeeded(final PropertyChangeEvent evt) {
        if (ApplicationContext.isMOSTEditor()) {
            return;
        }
        if (evt.getNewValue() instanceof IConfigurable && getConfigFilterPanel().getConfigMode() != ConfigMode.ALL) {
            // events fired by the tree itself are ignored
            if (evt.getSource().getClass() == ElementTree2.class) {
                return;
            }
            Configuration cfg = getFactory().registerObject(factory.getConfiguration());
            if (!((IConfigurable) getFactory().registerObject(evt.getNewValue())).isInConfiguration(cfg)) {
                setConfigModeSilent(ConfigMode.ALL);
                treeNavi.setConfigMode(ConfigMode.ALL);
            }
        }
    }

    public ViewMode getMode() {
        return mode;
    }

    /**
     * Refresh data of current selected object.
     */
    public void refreshData() {
        // The old selection is kept, the cache flagged and the listing reloaded; then the old
        // selection is read again through the factory, and if that throws, the details are cleared
        // instead of shown.
        Object oldSelection = selectedObject;
        ElementCache.markReload();
        updateModel();
        if (oldSelection != null) {
            try {
                getFactory().readObject(oldSelection);
            } catch (Exception ex) {
                // the old selection could not be refreshed to the according
                // database values
                oldSelection = null;
            }
        }
        showObjectDetails(oldSelection);
    }
}
