/*
 * Lets the user pick elements of one class from a prefix-filtered list or from an element tree,
 * and returns the choices through the static showInputDialog. Typing in the prefix field reaches
 * insertUpdate or removeUpdate, which call filterList; filterList starts an UpdateListThread that
 * refills the list model from the factory. A selection made in the focused tree is copied into the
 * list by selectInList, and a selection made in the focused list is copied into the tree by
 * selectInTree. The focus checks stop each copy from echoing back. The factory and element class
 * must be set before filterList runs, and the toggle button swaps which of the two views is
 * visible.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.dialog.FactorySubstringListModel;
import de.evrirel.eedb.network.ui.dialog.JExtendedOptionPane;
import de.evrirel.eedb.network.ui.dialog.JFactoryList;
import de.evrirel.eedb.network.ui.tree.ElementTree;
import de.evrirel.eedb.network.ui.tree.ElementTreeModel;
import de.evrirel.eedb.network.ui.tree.ElementTreeModelFilter;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;

/**
 * Klasse SelectElementDialog<BR>
 * <BR>
 * <b>{@link DocumentListener} - Liste wird entsprechend der Eingaben im
 * Präfixfeld reduziert</b>
 *
 *
 */
public class SelectElementDialog extends JPanel
	implements DocumentListener {

/** Resourcen der GUI.<BR> */
private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

/**
 * Passed unchanged as the minimal infix argument of every UpdateListThread that filterList starts.
 */
private static final int MINIMAL_INFIX = 0;
private JFactoryList elementList = null;
private ElementTree elementTree = null;
private JScrollPane listScrollPane = null;
private JScrollPane treeScrollPane = null;
private JPanel panel1 = null;
private JToggleButton treeToggleButton = null;
private JPanel listPanel = null;
/**
 * Document of the prefix field that this panel listens to once initialize has run. The document
 * property listener set up in initConnections keeps it equal to the field's document. It is
 * transient, so it is left out when the panel is serialized.
 */
private transient Document prefixDocument = null;
/**
 * Class that returned elements must be instances of. It may be null, which disables the class test
 * in showInputDialog.
 */
private Class<?> elementClass;
/**
 * Source of the list data. It is set only by setFactory, which only showInputDialog calls.
 */
private Factory factory;
private JTextField prefixField = null;
private JLabel label1 = null;
private JLabel classLabel = null;

/**
 * Konstruktor SelectElementDialog.<BR>
 */
public SelectElementDialog() {
    super();
    initialize();
}

/**
 * Konstruktor SelectElementDialog.<BR>
 * @param layout LayoutManager
 */
public SelectElementDialog(LayoutManager layout) {
    super(layout);
}

/**
 * Konstruktor SelectElementDialog.<BR>
 * @param layout LayoutManager
 * @param isDoubleBuffered boolean
 */
public SelectElementDialog(LayoutManager layout, boolean isDoubleBuffered) {
    super(layout, isDoubleBuffered);
}

/**
 * Konstruktor SelectElementDialog.<BR>
 * @param isDoubleBuffered boolean
 */
public SelectElementDialog(boolean isDoubleBuffered) {
    super(isDoubleBuffered);
}

/**
 * changedUpdate Methode der Klasse SelectElementDialog.<BR>
 * <BR>
 * Geerbt von {@link DocumentListener}<BR>
 * @param e DocumentEvent
 */
public void changedUpdate(DocumentEvent e) {
}

/**
 * filterList Methode der Klasse SelectElementDialog.<BR>
 * <BR>
 * Setzt den Filter für die Elementliste anhand des Präfixfeldes.<BR>
 */
private void filterList() {
    // The cast holds because getElementList installs a FactorySubstringListModel when it creates
    // the list.
    FactorySubstringListModel listModel = (FactorySubstringListModel) getElementList().getModel();
    // Each call starts its own thread with the current factory, element class and prefix text,
    // using ConfigMode.ALL; the two null arguments are passed as they are. Typing three characters
    // therefore starts three threads, one per insert event.
    UpdateListThread thread = new UpdateListThread(
            getFactory(),
            getElementClass(),
            listModel,
            null ,
            ConfigMode.ALL,
            getPrefixField().getText(),
            MINIMAL_INFIX,
            null);
    thread.start();
}

/**
 * getClassLabel Methode der Klasse SelectElementDialog.<BR>
 * @return javax.swing.JLabel
 */
private javax.swing.JLabel getClassLabel() {
    if (classLabel == null) {
        classLabel = new JLabel();
        classLabel.setName("ClassLabel");
        // This text is replaced in showInputDialog by the class name, or by null when no class is
        // given.
        classLabel.setText("JLabel2");
    }
    return classLabel;
}

/**
 * getElementClass Methode der Klasse SelectElementDialog.<BR>
 * @return Class
 */
private Class<?> getElementClass() {
    return elementClass;
}

/**
 * getElementList Methode der Klasse SelectElementDialog.<BR>
 * @return de.evrirel.eedb.network.ui.dialog.JFactoryList
 */
private JFactoryList getElementList() {
    if (elementList == null) {
        elementList = new JFactoryList();
        elementList.setName("ElementList");
        elementList.setModel(new FactorySubstringListModel());
        // Asks the enclosing scroll pane for a viewport about 25 rows high.
        elementList.setVisibleRowCount(25);
        elementList.setBounds(0, 0, 152, 35);
        // showInputDialog later overwrites this single selection mode with the caller's mode.
        elementList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
    return elementList;
}

/**
 * getElementTree Methode der Klasse SelectElementDialog.<BR>
 * @return de.evrirel.eedb.network.ui.tree.ElementTree
 */
private ElementTree getElementTree() {
    if (elementTree == null) {
        elementTree = new ElementTree();
        elementTree.setName("ElementTree");
        elementTree.setVisibleRowCount(25);
        elementTree.setBounds(0, 0, 147, 21);
    }
    return elementTree;
}

/**
 * Method getFactory.<BR>
 * @return Factory
 */
private Factory getFactory() {
    return factory;
}

/**
 * getJLabel1 Methode der Klasse SelectElementDialog.<BR>
 * @return javax.swing.JLabel
 */
private javax.swing.JLabel getJLabel1() {
    if (label1 == null) {
        label1 = new JLabel();
        label1.setName("JLabel1");
        // The text comes from the GUI resource bundle; a missing key throws
        // MissingResourceException when the label is first built.
        label1.setText(resGUI.getString("Element.Label.Name"));
    }
    return label1;
}

/**
 * getJPanel1 Methode der Klasse SelectElementDialog.<BR>
 * @return javax.swing.JPanel
 */
private javax.swing.JPanel getJPanel1() {
    if (panel1 == null) {
        panel1 = new JPanel();
        panel1.setName("JPanel1");
        panel1.setLayout(new GridLayout());
        // The call to getJPanel1 inside its own creation branch does not recurse, because panel1
        // is already assigned. The button's name is passed as the add constraint, which GridLayout
        // does not use.
        getJPanel1().add(getTreeToggleButton(), getTreeToggleButton().getName());
    }
    return panel1;
}

/**
 * getListPanel Methode der Klasse SelectElementDialog.<BR>
 *
 * @return javax.swing.JPanel
 */
private javax.swing.JPanel getListPanel() {
    if (listPanel == null) {
        listPanel = new JPanel();
        listPanel.setName("ListPanel");
        listPanel.setLayout(new java.awt.GridBagLayout());
        // Places a label in column 0 and the prefix field in column 1 of row 1, with the list
        // scroll pane below in row 2 spanning both columns. Only the scroll pane has vertical
        // weight, so it takes all spare height, while the field takes spare width.
        java.awt.GridBagConstraints constraintsListScrollPane = new GridBagConstraints();
        constraintsListScrollPane.gridx = 0;
        constraintsListScrollPane.gridy = 2;
        constraintsListScrollPane.gridwidth = 2;
        constraintsListScrollPane.fill = java.awt.GridBagConstraints.BOTH;
        constraintsListScrollPane.weightx = 1.0;
        constraintsListScrollPane.weighty = 1.0;
        constraintsListScrollPane.insets = new java.awt.Insets(4, 4, 4, 4);
        // getListPanel returns the listPanel just assigned, so this self-call does not recurse.
        getListPanel().add(getListScrollPane(), constraintsListScrollPane);
        java.awt.GridBagConstraints constraintsPrefixField = new GridBagConstraints();
        constraintsPrefixField.gridx = 1;
        constraintsPrefixField.gridy = 1;
        constraintsPrefixField.fill = java.awt.GridBagConstraints.HORIZONTAL;
        constraintsPrefixField.weightx = 1.0;
        constraintsPrefixField.insets = new java.awt.Insets(4, 4, 4, 4);
        getListPanel().add(getPrefixField(), constraintsPrefixField);
        java.awt.GridBagConstraints constraintsJLabel1 = new GridBagConstraints();
        constraintsJLabel1.gridx = 0;
        constraintsJLabel1.gridy = 1;
        constraintsJLabel1.insets = new java.awt.Insets(4, 4, 4, 4);
        getListPanel().add(getJLabel1(), constraintsJLabel1);
    }
    return listPanel;
}

/**
 * getListScrollPane Methode der Klasse SelectElementDialog.<BR>
 * @return javax.swing.JScrollPane
 */
private javax.swing.JScrollPane getListScrollPane() {
    if (listScrollPane == null) {
        listScrollPane = new JScrollPane();
        listScrollPane.setName("ListScrollPane");
        // The viewport shows the list from getElementList, which creates the list on first use.
        getListScrollPane().setViewportView(getElementList());
    }
    return listScrollPane;
}

/**
 * getPrefixDocument Methode der Klasse SelectElementDialog.<BR>
 * @return Document
 */
private Document getPrefixDocument() {
    return prefixDocument;
}

/**
 * getPrefixField Methode der Klasse SelectElementDialog.<BR>
 * @return javax.swing.JTextField
 */
private javax.swing.JTextField getPrefixField() {
    if (prefixField == null) {
        prefixField = new JTextField();
        prefixField.setName("PrefixField");
    }
    return prefixField;
}

/**
 * getSelectedElement Methode der Klasse SelectElementDialog.<BR>
 * @return Object
 */
public Object getSelectedElement() {
    // Reports only the tree's selection, not the list's; showInputDialog reads both views itself.
    return getElementTree().getSelectedElement();
}

/**
 * getTreeScrollPane Methode der Klasse SelectElementDialog.<BR>
 * @return javax.swing.JScrollPane
 */
private javax.swing.JScrollPane getTreeScrollPane() {
    if (treeScrollPane == null) {
        treeScrollPane = new JScrollPane();
        treeScrollPane.setName("TreeScrollPane");
        // Visible at creation; showInputDialog hides it so the list view is shown first.
        treeScrollPane.setVisible(true);
        getTreeScrollPane().setViewportView(getElementTree());
    }
    return treeScrollPane;
}

/**
 * getTreeToggleButton Methode der Klasse SelectElementDialog.<BR>
 * @return javax.swing.JToggleButton
 */
private javax.swing.JToggleButton getTreeToggleButton() {
    if (treeToggleButton == null) {
        treeToggleButton = new JToggleButton();
        treeToggleButton.setName("TreeToggleButton");
        // The icon is loaded from the classpath at /Icons/Tree32.gif, and getResource returns null
        // if it is absent.
        treeToggleButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Icons/Tree32.gif")));
        treeToggleButton.setAlignmentX(JToggleButton.LEFT_ALIGNMENT);
        treeToggleButton.setText("Baumansicht"); //XXX I18N
    }
    return treeToggleButton;
}

/** initConnections Methode der Klasse SelectElementDialog.<BR> */
private void initConnections() {
    // A change of the tree's selectedElement property is copied into the list, but selectInList
    // ignores it unless the tree has focus.
    getElementTree().addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("selectedElement")) {
                selectInList(getElementTree().getSelectedElement());
            }
        }
    });
    // An ItemListener fires on both selection and deselection, so every press of the toggle button
    // swaps the views once.
    getTreeToggleButton().addItemListener(new java.awt.event.ItemListener() {
        public void itemStateChanged(java.awt.event.ItemEvent e) {
            toggleVisibility();
        }
    });
    // Keeps prefixDocument equal to the field's document whenever the field is given a new one.
    getPrefixField().addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("document")) { //NON-NLS
                setPrefixDocument(getPrefixField().getDocument());
            }
        }
    });
    getElementList().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            // Adjusting events from an ongoing drag are skipped, so the tree is updated once, when
            // the selection settles.
            if (!e.getValueIsAdjusting()) { selectInTree(e); }
        }
    });
    // Captures the field's initial document. This must happen before initialize calls
    // addDocumentListener through getPrefixDocument.
    setPrefixDocument(getPrefixField().getDocument());
}

/** initialize Methode der Klasse SelectElementDialog.<BR> */
private void initialize() {
    this.setName("SelectElementDialog");
    setLayout(new java.awt.GridBagLayout());
    this.setSize(355, 289);
    // The panel forms two columns. The toggle button panel in row 0 and the class label in row 1
    // span both columns, and row 2 holds the list panel in column 0 and the tree scroll pane in
    // column 1, both taking spare space. GridBagLayout skips invisible components, so the hidden
    // view takes no space.
    java.awt.GridBagConstraints constraintsTreeScrollPane = new GridBagConstraints();
    constraintsTreeScrollPane.gridx = 1;
    constraintsTreeScrollPane.gridy = 2;
    constraintsTreeScrollPane.fill = java.awt.GridBagConstraints.BOTH;
    constraintsTreeScrollPane.weightx = 1.0;
    constraintsTreeScrollPane.weighty = 1.0;
    constraintsTreeScrollPane.insets = new java.awt.Insets(4, 4, 4, 4);
    this.add(getTreeScrollPane(), constraintsTreeScrollPane);
    java.awt.GridBagConstraints constraintsJPanel1 = new GridBagConstraints();
    constraintsJPanel1.gridx = 0;
    constraintsJPanel1.gridy = 0;
    constraintsJPanel1.gridwidth = 2;
    constraintsJPanel1.fill = java.awt.GridBagConstraints.BOTH;
    constraintsJPanel1.weightx = 1.0;
    constraintsJPanel1.insets = new java.awt.Insets(4, 4, 4, 4);
    this.add(getJPanel1(), constraintsJPanel1);
    java.awt.GridBagConstraints constraintsListPanel = new GridBagConstraints();
    constraintsListPanel.gridx = 0;
    constraintsListPanel.gridy = 2;
    constraintsListPanel.fill = java.awt.GridBagConstraints.BOTH;
    constraintsListPanel.weightx = 1.0;
    constraintsListPanel.weighty = 1.0;
    constraintsListPanel.insets = new java.awt.Insets(4, 4, 4, 4);
    this.add(getListPanel(), constraintsListPanel);
    java.awt.GridBagConstraints constraintsClassLabel = new GridBagConstraints();
    constraintsClassLabel.gridx = 0;
    constraintsClassLabel.gridy = 1;
    constraintsClassLabel.gridwidth = 2;
    constraintsClassLabel.insets = new java.awt.Insets(4, 4, 4, 4);
    this.add(getClassLabel(), constraintsClassLabel);
    // Must run before the listener below is added, because it sets prefixDocument; until then
    // getPrefixDocument returns null.
    initConnections();
    // From here on, every insert or remove in the prefix field triggers filterList, except the
    // clearing done by selectInList.
    getPrefixDocument().addDocumentListener(this);
}

/**
 * insertUpdate Methode der Klasse SelectElementDialog.<BR>
 * <BR>
 * Geerbt von {@link DocumentListener}<BR>
 * @param docEvent DocumentEvent
 */
public void insertUpdate(DocumentEvent docEvent) {
    // Inserts and removals both refilter the list; attribute changes reach only changedUpdate,
    // which does nothing.
    filterList();
}

/**
 * removeUpdate Methode der Klasse SelectElementDialog.<BR>
 * <BR>
 * Geerbt von {@link DocumentListener}<BR>
 * @param docEvent DocumentEvent
 */
public void removeUpdate(DocumentEvent docEvent) {
    filterList();
}

/**
 * select Methode der Klasse SelectElementDialog.<Br>
 * @param selectedElement <CODE>Object</CODE> Das vorselektierte Element in der List.
 */
public void selectInList(Object selectedElement) {
    // The focus test lets only selections the user makes in the tree reach the list. When
    // selectInTree sets the tree selection, the list holds the focus, so the change is not sent
    // back.
    if (getElementTree().hasFocus()) {
        FactorySubstringListModel listModel = (FactorySubstringListModel) getElementList().getModel();
        if (selectedElement != null) {
            // The prefix is cleared without starting a filter thread, and the list is refilled at
            // once with all elements, so indexOf searches the refilled model.
            getPrefixDocument().removeDocumentListener(this);
            getPrefixField().setText("");
            getPrefixDocument().addDocumentListener(this);
            listModel.setListData(getFactory(), getElementClass(), "", ConfigMode.ALL, null);
            // Example: if the refilled list holds A, B and C and the tree selected C, index 2 is
            // selected and scrolled into view. An element not in the list gives -1, and the list
            // selection is cleared.
            int index = listModel.indexOf(selectedElement);
            if (index > -1) {
                getElementList().setSelectedIndex(index);
                getElementList().ensureIndexIsVisible(getElementList().getSelectedIndex());
            } else {
                getElementList().clearSelection();
            }
        } else {
            // A cleared tree selection clears the list selection too.
            getElementList().clearSelection();
        }
    }
}

/**
 * selectInTree Methode der Klasse SelectElementDialog.<BR>
 * @param listSelectionEvent javax.swing.event.ListSelectionEvent
 */
public void selectInTree(ListSelectionEvent listSelectionEvent) {
    // Same focus guard as selectInList. A list selection set by selectInList happens while the
    // tree has focus, so it is not sent back to the tree.
    if (getElementList().hasFocus() && !listSelectionEvent.getValueIsAdjusting()) {
        // getSelectedValue returns the value at the lowest selected index, so under multiple
        // selection only that element is copied into the tree. The cast needs the list entries to
        // be Element instances.
        Element elem = (Element) getElementList().getSelectedValue();
        if (elem != null) { getElementTree().setSelection(elem); } else { getElementTree().clearSelection(); }
    }
}

/**
 * setElementClass Methode der Klasse SelectElementDialog.<BR>
 * @param newElementClass java.lang.Class
 */
private void setElementClass(Class<?> newElementClass) {
    elementClass = newElementClass;
}

/**
 * setFactory Methode der Klasse SelectElementDialog.<BR>
 * @param factory de.evrirel.eedb.network.factory.Factory
 */
private void setFactory(Factory factory) {
    this.factory = factory;
}

/**
 * Setzt das Dokument des Präfixfeldes.<BR>
 * @param newValue Document
 */
private void setPrefixDocument(Document newValue) {
    prefixDocument = newValue;

    // Wenn das Feld selbst verändert wurde, update die prefix field's document property.
    if (prefixDocument != null) { getPrefixField().setDocument(prefixDocument); }
}

/**
 * showInputDialog Methode der Klasse SelectElementDialog.<BR>
 * @param comp java.awt.Component
 * @param factory de.evrirel.eedb.network.factory.Factory
 * @param elementClass java.lang.Class
 * @param listSelectionMode int
 * @return java.util.Collection
 */
public static Collection showInputDialog(Component comp,
        Factory factory,
        Class<?> elementClass,
        ElementTreeModelFilter filter,
        int listSelectionMode) {
    // Public entry point with no preselected element, so the dialog opens on the list view with
    // nothing selected in the tree.
    return showInputDialog(comp, factory, elementClass, filter, null, listSelectionMode);
}

/**
 * showInputDialog Methode der Klasse SelectElementDialog.<BR>
 * @param comp java.awt.Component
 * @param factory de.evrirel.eedb.network.factory.Factory
 * @param elementClass java.lang.Class
 * @param selectedElement de.evrirel.eedb.network.businessobjects.Element
 * @param listSelectionMode int
 * @return java.util.Collection
 */
private static Collection showInputDialog(Component comp,
        Factory factory,
        java.lang.Class<?> elementClass,
        de.evrirel.eedb.network.ui.tree.ElementTreeModelFilter filter,
        de.evrirel.eedb.network.businessobjects.Element selectedElement,
        int listSelectionMode) {
    SelectElementDialog dialog = new SelectElementDialog();
    if (elementClass != null) {
        dialog.getClassLabel().setIcon(ElementResources.getIcon(elementClass));
        dialog.getClassLabel().setText(ElementResources.getName(elementClass));
    } else {
        dialog.getClassLabel().setText(null);
    }
    // Class and factory are set before filterList, whose thread reads them. The prefix field is
    // still empty here, so the first fill uses an empty prefix.
    dialog.setElementClass(elementClass);
    dialog.setFactory(factory);
    dialog.getElementList().setFactory(factory);
    // Replaces the single selection mode set in getElementList with the caller's
    // ListSelectionModel mode.
    dialog.getElementList().setSelectionMode(listSelectionMode);
    dialog.filterList();

    // A null renderer leaves the list's existing renderer in place.
    ListCellRenderer cellRenderer = ElementResources.getListCellRenderer(elementClass);
    if (cellRenderer != null) { dialog.getElementList().setCellRenderer(cellRenderer); }
    dialog.getElementTree().setModel(new ElementTreeModel(filter));
    // The tree follows the list's mode: SINGLE_SELECTION maps to single tree selection, and both
    // interval modes map to discontiguous tree selection.
    if (listSelectionMode == ListSelectionModel.SINGLE_SELECTION) {
        dialog.getElementTree().getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
    } else {
        dialog.getElementTree().getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }
    dialog.getElementTree().setFactory(factory);
    if (selectedElement != null) { dialog.getElementTree().setSelection(selectedElement); }
    // Starts with the list shown and the tree hidden, giving toggleVisibility opposite states to
    // swap.
    dialog.getListPanel().setVisible(true);
    dialog.getTreeScrollPane().setVisible(false);
    // doClick selects the toggle button and so calls toggleVisibility through the item listener,
    // which opens the dialog on the tree holding the preselected element.
    if (selectedElement != null) { dialog.getTreeToggleButton().doClick(); }

    String message = resGUI.getString("SelectElementDialog.Message.Text");
    String title = resGUI.getString("SelectElementDialog.Title.Text");

    // Any answer other than OK_OPTION yields the empty list.
    int i = JExtendedOptionPane.showDialog(comp, message, dialog, title, JOptionPane.OK_CANCEL_OPTION);
    if (i == JOptionPane.OK_OPTION) {
        // Collects the tree selection first and then the list selection. It keeps only instances
        // of elementClass and skips entries already present by equals. Example: if the tree
        // selects A and B and the list selects B and C, all of the class, the result is A, B, C.
        Collection selectedElementsOfClass = new ArrayList<Object>();
        for (Iterator selectedElementsIterator = dialog.getElementTree().getSelectedElements().iterator(); selectedElementsIterator.hasNext();) {
            Object newSelectedElement = selectedElementsIterator.next();
            if ((elementClass == null || elementClass.isInstance(newSelectedElement)) &&
                !selectedElementsOfClass.contains(newSelectedElement)) {
                selectedElementsOfClass.add(newSelectedElement);
            }
        }
        for (Object newSelectedElement : dialog.getElementList().getSelectedValues()) {
            if ((elementClass == null || elementClass.isInstance(newSelectedElement)) &&
                !selectedElementsOfClass.contains(newSelectedElement)) {
                selectedElementsOfClass.add(newSelectedElement);
            }
        }
        return selectedElementsOfClass;
    } else {
        // Collections.EMPTY_LIST is the shared immutable empty list, so callers cannot add to it.
        return Collections.EMPTY_LIST;
    }
}

/**
 * Wechselt zwischen Listen- und Baumansicht.<BR>
 */
public void toggleVisibility() {
    // Flips each view's visibility on its own. The opposite starting states from showInputDialog
    // keep exactly one view visible.
    getListPanel().setVisible(!getListPanel().isVisible());
    getTreeScrollPane().setVisible(!getTreeScrollPane().isVisible());
    // Makes the layout run again so the newly shown view receives the space.
    revalidate();
}

}
