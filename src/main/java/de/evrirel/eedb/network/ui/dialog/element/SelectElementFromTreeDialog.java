/*
 * Lets the user pick elements, or the tree paths to them, from an element tree through the static
 * showInputDialogMultiSelect and showInputDialogMultiPathSelect methods. Both build the panel with
 * createDialog, which installs an ElementTreeModel built from the filter plus the factory. They
 * then switch the tree to discontiguous selection and open it with showDialog. On OK the selection
 * is narrowed to instances of the given class, or left whole when the class is null; any other
 * answer returns null.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.dialog.JExtendedOptionPane;
import de.evrirel.eedb.network.ui.tree.ElementTree;
import de.evrirel.eedb.network.ui.tree.ElementTreeModel;
import de.evrirel.eedb.network.ui.tree.ElementTreeModelFilter;
import de.tellevo.collection.CollectionsOps;

import java.awt.GridBagConstraints;
import java.awt.LayoutManager;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Klasse SelectElementFromTreeDialog<BR>
 * 
 */
public class SelectElementFromTreeDialog extends JPanel {

/** Resourcen der GUI.<BR> */
private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
private ElementTree elementTree = null;
private JScrollPane elementTreeScrollPane = null;
private JLabel classLabel = null;

/**
 * Konstruktor SelectElementFromTreeDialog.<BR>
 */
public SelectElementFromTreeDialog() {
    super();
    initialize();
}

/**
 * Konstruktor SelectElementFromTreeDialog.<BR>
 * @param layout LayoutManager
 */
public SelectElementFromTreeDialog(LayoutManager layout) {
    super(layout);
}

/**
 * Konstruktor SelectElementFromTreeDialog.<BR>
 * @param layout LayoutManager
 * @param isDoubleBuffered boolean
 */
public SelectElementFromTreeDialog(LayoutManager layout, boolean isDoubleBuffered) {
    super(layout, isDoubleBuffered);
}

/**
 * Konstruktor SelectElementFromTreeDialog.<BR>
 * @param isDoubleBuffered boolean
 */
public SelectElementFromTreeDialog(boolean isDoubleBuffered) {
    super(isDoubleBuffered);
}

/**
 * Erzeugt den Auswahldialog für die Elemente des Baumes.<BR>
 * @param factory Factory
 * @param elementClass Class
 * @param filter ElementTreeModelFilter
 * @return SelectElementFromTreeDialog
 */
private static SelectElementFromTreeDialog createDialog(Factory factory,
        java.lang.Class elementClass,
        ElementTreeModelFilter filter) {
    // The no-argument constructor runs initialize, so the tree, its scroll pane and the label
    // already exist here.
    SelectElementFromTreeDialog dialog = new SelectElementFromTreeDialog();

    // Elementtree parametrisieren.
    ElementTree elementTree = dialog.getElementTree();
    // With no class, the label text is set to null and no icon is set.
    if (elementClass != null) {
        dialog.getClassLabel().setIcon(ElementResources.getIcon(elementClass));
        dialog.getClassLabel().setText(ElementResources.getName(elementClass));
    } else {
        dialog.getClassLabel().setText(null);
    }
    elementTree.setModel(new ElementTreeModel(filter));
    elementTree.setFactory(factory);
    return dialog;
}

/**
 * getClassLabel Methode der Klasse SelectElementFromTreeDialog.<BR>
 * @return javax.swing.JLabel
 */
private javax.swing.JLabel getClassLabel() {
    if (classLabel == null) {
        classLabel = new JLabel();
        classLabel.setName("ClassLabel");
        // createDialog replaces this text with the class name or null.
        classLabel.setText("JLabel1");
    }
    return classLabel;
}

/**
 * getElementTree Methode der Klasse SelectElementFromTreeDialog.<BR>
 * @return de.evrirel.eedb.network.ui.tree.ElementTree
 */
private de.evrirel.eedb.network.ui.tree.ElementTree getElementTree() {
    if (elementTree == null) {
        elementTree = new ElementTree();
        elementTree.setName("ElementTree");
        elementTree.setLocation(0, 0);
    }
    return elementTree;
}

/**
 * getElementTreeScrollPane Methode der Klasse SelectElementFromTreeDialog.<BR>
 * @return javax.swing.JScrollPane
 */
private javax.swing.JScrollPane getElementTreeScrollPane() {
    if (elementTreeScrollPane == null) {
        elementTreeScrollPane = new JScrollPane();
        elementTreeScrollPane.setName("ElementTreeScrollPane");
        getElementTreeScrollPane().setViewportView(getElementTree());
    }
    return elementTreeScrollPane;
}

/** initialize Methode der Klasse SelectElementFromTreeDialog.<BR> */
private void initialize() {
    this.setName("SelectMultipleElementsDialog");
    setLayout(new java.awt.GridBagLayout());
    this.setSize(160, 120);
    // The tree scroll pane sits at column 0, row 1 and takes all spare width and height.
    java.awt.GridBagConstraints constraintsElementTreeScrollPane = new GridBagConstraints();
    constraintsElementTreeScrollPane.gridx = 0;
    constraintsElementTreeScrollPane.gridy = 1;
    constraintsElementTreeScrollPane.fill = java.awt.GridBagConstraints.BOTH;
    constraintsElementTreeScrollPane.weightx = 1.0;
    constraintsElementTreeScrollPane.weighty = 1.0;
    constraintsElementTreeScrollPane.insets = new java.awt.Insets(4, 4, 4, 4);
    this.add(getElementTreeScrollPane(), constraintsElementTreeScrollPane);
    java.awt.GridBagConstraints constraintsClassLabel = new GridBagConstraints();
    // A gridx and gridy of -1 equal GridBagConstraints.RELATIVE, so GridBagLayout picks the
    // label's cell relative to the components added before it.
    constraintsClassLabel.gridx = -1;
    constraintsClassLabel.gridy = -1;
    constraintsClassLabel.insets = new java.awt.Insets(4, 4, 4, 4);
    this.add(getClassLabel(), constraintsClassLabel);
}

/**
 * showDialog Methode der Klasse SelectElementFromTreeDialog.<BR>
 * @param comp Component
 * @param elementClass Class
 * @return int
 */
private int showDialog(java.awt.Component comp, Class elementClass) {
    String message;
    if (elementClass != null) {
        // The class's display name is the single MessageFormat argument of the typed message text.
        // Without a class, the generic text is used as it is.
        Object args[] = {ElementResources.getName(elementClass)};
        String msg = resGUI.getString("SelectElementFromTreeDialog.TypedMessage.Text");
        message = MessageFormat.format(msg, args);
    } else {
        message = resGUI.getString("SelectElementFromTreeDialog.GenericMessage.Text");
    }
    // The panel itself is the dialog content, and the answer is returned to the caller unchanged.
    return JExtendedOptionPane.showDialog(comp,
            message,
            this,
            resGUI.getString("SelectElementFromTreeDialog.Title.Text"),
            JOptionPane.OK_CANCEL_OPTION);
}

/**
 * showInputDialogMultiPathSelect Methode der Klasse SelectElementFromTreeDialog.<BR>
 * @param comp Component
 * @param factory Factory
 * @param elementClass Class
 * @param filter ElementTreeModelFilter
 * @return List
 */
public static List showInputDialogMultiPathSelect(java.awt.Component comp,
        Factory factory,
        Class elementClass,
        ElementTreeModelFilter filter) {
    SelectElementFromTreeDialog dialog = createDialog(factory, elementClass, filter);
    ElementTree elementTree = dialog.getElementTree();
    // Discontiguous selection lets the user select several unrelated nodes at once.
    elementTree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    int res = dialog.showDialog(comp, elementClass);
    if (res == javax.swing.JOptionPane.OK_OPTION) {
        List filteredPathCollection = new ArrayList();
        // Each entry is cast to a List. A path is kept when elementClass is null, or when the
        // element that CollectionsOps.last returns for it is an instance of the class.
        Collection tmpPathCollection = dialog.getElementTree().getSelectedElementPaths();
        for (Iterator iter = tmpPathCollection.iterator(); iter.hasNext(); ) {
            List elementPath = (List) iter.next();
            if ((elementClass == null) || (elementClass.isInstance(CollectionsOps.last(elementPath)))) { filteredPathCollection.add(elementPath); }
        }
        return filteredPathCollection;
    } else {
        // Cancel yields null here, not an empty list, so callers must check for null.
        return null;
    }
}

/**
 * showInputDialogMultiSelect Methode der Klasse SelectElementFromTreeDialog.<BR>
 * @param comp Component
 * @param factory Factory
 * @param filter ElementTreeModelFilter
 * @return Collection
 */
public static java.util.Collection showInputDialogMultiSelect(java.awt.Component comp,
        de.evrirel.eedb.network.factory.Factory factory,
        de.evrirel.eedb.network.ui.tree.ElementTreeModelFilter filter) {
    // Passes a null class, so every selected element is returned.
    return showInputDialogMultiSelect(comp, factory, null, filter);
}

/**
 * showInputDialogMultiSelect Methode der Klasse SelectElementFromTreeDialog.<BR>
 * @param comp Component
 * @param factory Factory
 * @param elementClass Class
 * @param filter ElementTreeModelFilter
 * @return Collection
 */
public static Collection showInputDialogMultiSelect(java.awt.Component comp,
        de.evrirel.eedb.network.factory.Factory factory,
        java.lang.Class elementClass,
        de.evrirel.eedb.network.ui.tree.ElementTreeModelFilter filter) {
    SelectElementFromTreeDialog dialog = createDialog(factory, elementClass, filter);
    ElementTree elementTree = dialog.getElementTree();
    elementTree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    int res = dialog.showDialog(comp, elementClass);
    if (res == javax.swing.JOptionPane.OK_OPTION) {
        Collection elements = new ArrayList();
        // The cast needs each selected element to be an Element. Only the class filter is applied,
        // so the order follows getSelectedElements.
        Iterator elementIter = elementTree.getSelectedElements().iterator();
        while (elementIter.hasNext()) {
            de.evrirel.eedb.network.businessobjects.Element element = (de.evrirel.eedb.network.businessobjects.Element) elementIter.next();
            if ((elementClass == null) || (elementClass.isInstance(element))) { elements.add(element); }
        }
        return elements;
    } else {
        // As in the path variant, any answer other than OK returns null.
        return null;
    }
}

}
