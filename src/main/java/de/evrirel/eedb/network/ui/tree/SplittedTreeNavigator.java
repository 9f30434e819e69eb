package de.evrirel.eedb.network.ui.tree;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.ElementDetailsUI;
import de.evrirel.eedb.network.ui.IConfigModeListener;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.util.LOG;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.tree.TreeModel;

/**
 * Diese Klasse soll die DOPPELTE Navigation ermoeglichen.
 * 
 */
public class SplittedTreeNavigator implements PropertyChangeListener, IConfigModeListener {

    private ElementTree2 elementTreeDown = null;
    private ElementTree2 elementTreeRev = null;
    private Component father = null;

    private Object selectedObjectDown = null;
    private Object selectedObjectRev = null;

    public SplittedTreeNavigator(final Component father) {
        this.father = father;
    }

    public ElementTree2 getElementTreeDown() {
        if (elementTreeDown == null) {
            elementTreeDown = new ElementTree2(father, ElementDetailsUI.TreeDirection.TREE_DOWN, this);
            elementTreeDown.setName("elementTreeDown");
        }
        return elementTreeDown;
    }

    public ElementTree2 getElementTreeRev() {
        if (elementTreeRev == null) {
            elementTreeRev = new ElementTree2(father, ElementDetailsUI.TreeDirection.TREE_REV, this);
            elementTreeRev.setName("elementTreeRev");
        }
        return elementTreeRev;
    }

    /**
     * Both trees must already exist through their getters; otherwise this fails on a null field.
     */
    public void refreshTreeFromChache() {
        elementTreeDown.refreshTreeFromChache();
        // In the MOST editor only the downward tree is refreshed here.
        if (!ApplicationContext.isMOSTEditor()) {
            elementTreeRev.refreshTreeFromChache();
        }
    }

    public void refreshTree() {
        elementTreeDown.updateUI();
        if (!ApplicationContext.isMOSTEditor()) {
            elementTreeRev.updateUI();
        }
    }

    public TreeModel getModel(final ElementDetailsUI.TreeDirection treeNavigationDirection) {
        if (treeNavigationDirection == ElementDetailsUI.TreeDirection.TREE_DOWN)
            return elementTreeDown.getModel();
        else
            return elementTreeRev.getModel();
    }

    private void expandSelectedObjectInTree() {
        elementTreeDown.expandSelectedObjectInTree();
        if (!ApplicationContext.isMOSTEditor()) {
            elementTreeRev.expandSelectedObjectInTree();
        }
    }

    /**
     * The downward tree wins whenever it has any selection; the reverse tree is used only when the
     * downward one is empty.
     */
    private Collection<Object> getSelectedObjects() {
        // Wenn irgendwo was selectiert ist dann unten sonst oben.
        if (!getElementTreeDown().isSelectionEmpty())
            return elementTreeDown.getSelectedObjects();
        else
            return elementTreeRev.getSelectedObjects();
    }

    private void reloadSelectedObject() {
        elementTreeDown.reloadSelectedObject();
        if (!ApplicationContext.isMOSTEditor()) {
            elementTreeRev.reloadSelectedObject();
        }
    }

    /**
     * This method sets the selected object. the parameter will be visible in
     * both Trees (down & Rev) under this condition: the parameter object must
     * be in the TopLevel childRen Tree!!!!!
     * 
     * @param pSelectedObject
     *            the new Selected Object.
     */
    public void setSelectedObject(final Object pSelectedObject) {
        // Wir setzten den selctedObjekt, auf beide tree. Alsva knnen wir mit
        // navigation up/down, we auch immer ndern
        selectedObjectRev = selectedObjectDown = pSelectedObject;

        // We check, if the newSelected object is inn the open Path of any Tree,
        // and we set the new object in that Tree.
        boolean done = false;
        // Both checks run, so an object in the open path of both trees is selected in both.
        if (elementTreeDown.isObjectInOpenPath(pSelectedObject)) {
            elementTreeDown.setSelectedObject(pSelectedObject);
            selectedObjectDown = pSelectedObject;
            done = true;
        }
        if (elementTreeRev.isObjectInOpenPath(pSelectedObject)) {
            elementTreeRev.setSelectedObject(pSelectedObject);
            // This sets selectedObjectDown, not selectedObjectRev, for the reverse tree as well.
            selectedObjectDown = pSelectedObject;
            done = true;
        }

        // new Object is no in the opended Tree, we do like this: Set the Better
        // tree as the new selected Object
        if (!done) {
            elementTreeDown.setSelectedObject(pSelectedObject);
            elementTreeRev.setSelectedObject(pSelectedObject);
        }
    }

    /**
     * This method sets the selected object. the parameter will be visible in
     * both Trees (down & Rev) under this condition: the parameter object must
     * be in the TopLevel childRen Tree!!!!!
     * 
     * @param pSelectedObject
     *            the new Selected Object.
     * @param direction
     *            Flag indicating which Tree should set the selection.
     */
    public void setSelection(final Object pSelectedObject, final ElementDetailsUI.TreeDirection direction) {
        if (direction == ElementDetailsUI.TreeDirection.TREE_DOWN) {
            // Compared by reference, so an equal but different object still clears the other tree.
            if (selectedObjectDown == pSelectedObject)
                return;

            // Only one tree holds a selection at a time: choosing in one clears the other and its
            // remembered object.
            getElementTreeRev().clearSelection();
            getElementTreeRev().selectedObject = null;

            selectedObjectDown = pSelectedObject;
            selectedObjectRev = null;
        } else {
            if (selectedObjectRev == pSelectedObject)
                return;

            getElementTreeDown().clearSelection();
            getElementTreeDown().selectedObject = null;

            selectedObjectRev = pSelectedObject;
            selectedObjectDown = null;
        }
    }

    private void requestFocus() {
        elementTreeDown.requestFocus();
    }

    public void showObjects(final Collection pObjects) {
        ((ElementTreeModel2) getModel(ElementDetailsUI.TreeDirection.TREE_DOWN)).showObjects(pObjects);
        ((ElementTreeModel2) getModel(ElementDetailsUI.TreeDirection.TREE_REV)).showObjects(pObjects);
    }

    public void showObjects(final Class pClazz, final String pSubString, final boolean sortByIdPressed) {
        ((ElementTreeModel2) getModel(ElementDetailsUI.TreeDirection.TREE_DOWN)).showObjects(pClazz, pSubString,
                sortByIdPressed);
        ((ElementTreeModel2) getModel(ElementDetailsUI.TreeDirection.TREE_REV)).showObjects(pClazz, pSubString,
                sortByIdPressed);
    }

    public void showSearching() {
        ((ElementTreeModel2) getModel(ElementDetailsUI.TreeDirection.TREE_DOWN)).showSearching();
        ((ElementTreeModel2) getModel(ElementDetailsUI.TreeDirection.TREE_REV)).showSearching();
    }

    @Override
    public void configModeChanged(final ConfigMode configMode) {
        setConfigMode(configMode);
    }

    public void setConfigMode(final ConfigMode mode) {
        ((ElementTreeModel2) getModel(ElementDetailsUI.TreeDirection.TREE_DOWN)).setConfigMode(mode);
        ((ElementTreeModel2) getModel(ElementDetailsUI.TreeDirection.TREE_REV)).setConfigMode(mode);
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        LOG.logger().debug(evt.getPropertyName());
        // Names are compared with ==, so only the same String instance matches; a name built at
        // run time from the same characters is ignored.
        if (evt.getPropertyName() == "factory") {
            refreshTreeFromChache();
        }
        if (evt.getPropertyName() == "new") {
            refreshTreeFromChache();
        }
        if (evt.getPropertyName() == "commit") {
            // Transient cache data is reset before the refresh, so the trees reload committed
            // state.
            ElementCache.resetTransientData();
            refreshTreeFromChache();
        }
        if (evt.getPropertyName() == "rollback") {
            refreshTreeFromChache();
        }
        if (evt.getPropertyName() == "selection") {
            final Object source = evt.getSource();
            final Object newSelection = evt.getNewValue();

            // Selections from either own tree keep the two trees exclusive; selections from
            // elsewhere go to setSelectedObject.
            if (source == elementTreeDown || source == elementTreeRev) {
                setSelection(newSelection, ((ElementTree2) source).getTreeDirection());
            } else {
                setSelectedObject(newSelection);
            }
            requestFocus();
        }
        if (evt.getPropertyName() == "repaintTree") {
            reloadSelectedObject();
            refreshTree();
        }
        if (evt.getPropertyName() == "forceTreeExpand") {
            reloadSelectedObject();
            expandSelectedObjectInTree();
        }

    }

    public void publishSelections() {
        // This navigator is passed as the source, letting its own selection events be told apart.
        UIController.getUIController().setSelectedObjects(getSelectedObjects(), this);
    }

    public Class<? extends Object> getTopLevelElementClass() {
        return ((ElementTreeModel2) getModel(ElementDetailsUI.TreeDirection.TREE_DOWN)).getTopLevelElementClass();
    }
}
