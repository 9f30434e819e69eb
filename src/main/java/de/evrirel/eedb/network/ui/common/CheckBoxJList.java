/*
 * Swing list that draws a check box in front of each entry and keeps the checked state per index
 * in a boolean array parallel to the list model. The array is sized from the model in init, grown
 * by a data listener when entries are added, and reset to the default past the end when entries
 * are removed. Space, Enter and plain left clicks on the check box column toggle entries and
 * notify the registered ItemListeners. getSelectedElements and getSelectedValues report checked
 * entries rather than the list's row selection, and the nested renderer reads the same array when
 * it paints a row.
 */
package de.evrirel.eedb.network.ui.common;

import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * CheckBoxJList
 */
public class CheckBoxJList extends JList {

    /**
     * Read once from the current look and feel when the class loads, so a later look-and-feel
     * change does not update them.
     */
    public static final Color LIST_FOREGROUND;
    public static final Color LIST_BACKGROUND;

    static {
        UIDefaults uid = UIManager.getLookAndFeel().getDefaults();
        LIST_FOREGROUND = uid.getColor("List.foreground");
        LIST_BACKGROUND = uid.getColor("List.background");
    }

    /** Holds the checked state per list index */
    protected boolean[] checked;

    /**
     * Wrapping renderer installed by setCellRenderer; clickContainsCheckBox and invokeListeners
     * use its check box, so it must exist before any event arrives.
     */
    protected CheckBoxListCellRenderer checkBoxRenderer;

    /**
     * State given to every slot by setAllChecked, to slots past the list's end after a removal,
     * and to all slots after rize.
     */
    private boolean defaultChecked = false;

    /**
     * Told about check changes the user makes by key or mouse; setChecked on its own does not call
     * them.
     */
    private ArrayList<ItemListener> listeners;

    public CheckBoxJList() {
        // Backed by a DefaultListModel, which clear and addElement need because they cast the
        // model to that type.
        this(new DefaultListModel());
    }

    public CheckBoxJList(ListModel model) {
        super(model);
        checked = null;
        init();
    }

    @Override
    public void setModel(ListModel pModel) {
        // A new data listener is registered so the checked array follows the new model's size; the
        // array only grows here, when the new model has more entries than slots.
        pModel.addListDataListener(getListDataListener());
        super.setModel(pModel);
        if (checked != null && pModel.getSize() > checked.length) {
            rize(pModel.getSize());
        }
    }

    /**
     * adds the listener unless it is already registered
     * @param listener -
     * @return true if the listener was added, else false
     */
    public boolean addItemListener(ItemListener listener) {
        // contains compares by equals, so a listener is registered at most once and is called once
        // per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            return true;
        }
        return false;
    }

    public boolean removeItemListener(ItemListener listener) {
        // Returns whether the listener was registered.
        return listeners.remove(listener);
    }

    private void init() {
        listeners = new ArrayList<ItemListener>();
        // Passing a DefaultListCellRenderer makes setCellRenderer wrap it in the check box
        // renderer.
        setCellRenderer(new DefaultListCellRenderer());
        // An empty model still gets 10 slots, so the first entries added need no growth; otherwise
        // there is one slot per entry.
        if (getModel().getSize() == 0) {
            checked = new boolean[10];
        } else {
            checked = new boolean[getModel().getSize()];
        }

        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {

                // Each selected row is flipped on its own, so in a multi-row selection checked
                // rows become unchecked and unchecked rows become checked.
                int[] indices = getSelectedIndices();

                if (indices.length > 0
                        && (e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_ENTER)) {
                    for (int i : indices) {
                        // internalEdit false marks this as a user change; listeners are then
                        // called with the new state.
                        setChecked(i, !checked[i], false);
                        invokeListeners(checked[i], i);
                    }
                    validate();
                    repaint();
                }
            }
        });

        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // The row comes from the list selection, not from the pressed point.
                int i = getSelectedIndex();
                // Only a plain left click toggles, which leaves Shift and Ctrl clicks free to
                // extend the selection.
                if (i != -1 && e.getButton() == MouseEvent.BUTTON1 && !e.isShiftDown()
                        && !e.isControlDown()) {
                    if (clickContainsCheckBox(e.getPoint())) {
                        setChecked(i, !checked[i], false);
                        invokeListeners(checked[i], i);

                        validate();
                        repaint();
                    } else if (e.getClickCount() == 2
                            && CheckBoxJList.this.getSelectedElements().isEmpty()) {
                        // Reached by a double click outside the box while no entry is checked; the
                        // row is checked without notifying listeners.
                        setChecked(i, true, false);
                    }
                }
            }
        });

        // Keeps the array in step with the model that was passed to the constructor.
        getModel().addListDataListener(getListDataListener());
        // Every slot, spare ones included, starts at the default state.
        setAllChecked(defaultChecked);
    }

    /**
     * @param select the checked state for all entries
     */
    public void setAllChecked(boolean select) {
        // Walks the whole array, including spare slots beyond the model's size.
        for (int i = 0; i < checked.length; i++) {
            setChecked(i, select, true);
        }
        repaint();
    }

    private ListDataListener getListDataListener() {
        return new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                // Grows with 20 percent spare room, e.g. 10 slots and 11 entries gives 13 slots.
                // The checked states are copied back after rize, so the user's checks survive.
                if (getModel().getSize() > checked.length) {
                    boolean[] old = checked;
                    rize((int) (getModel().getSize() * 1.2f));
                    System.arraycopy(old, 0, checked, 0, old.length);
                }
            }

            public void intervalRemoved(ListDataEvent e) {
                // Slots from the new size to the end of the array are reset to the default, e.g.
                // with 13 slots and 8 entries, slots 8 to 12 are reset; the array never shrinks.
                if (getModel().getSize() < checked.length) {
                    for (int x = getModel().getSize(); x < checked.length; x++) {
                        setChecked(x, defaultChecked, true);
                    }
                }
            }

            // Changed contents keep their checked states by index.
            public void contentsChanged(ListDataEvent e) {
            }
        };
    }

    /**
     * check if the point contains the checkBox
     * @param p the point
     * @return true if the checkbox is clicked
     */
    private boolean clickContainsCheckBox(Point p) {
        boolean bRet = false;
        JCheckBox tmp = checkBoxRenderer.checkbox;
        if (tmp.contains(p)) {
            bRet = true;
        } else {
            // a click within the horizontal range of the checkbox column counts as well
            int x = (int) p.getX();
            // x2 is the check box's left edge in the renderer; a box at x 0 with width 21 accepts
            // x from 0 to 20 in any row.
            int x2 = (int) tmp.getBounds().getX();
            if (x >= x2 && x < x2 + tmp.getBounds().getWidth()) {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * invokes all listeners which were added with addItemListener
     * @param newValue the new value of the checkbox
     * @param index the index of the checkbox
     */
    private void invokeListeners(boolean newValue, int index) {
        // The event uses the check box as source, the index as id and this list as item, with
        // SELECTED or DESELECTED taken from the new state.
        ItemEvent itemEvent = new ItemEvent(checkBoxRenderer.checkbox, index, this,
                newValue ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
        for (int x = 0; listeners != null && x != listeners.size(); x++) {
            ItemListener listener = listeners.get(x);
            listener.itemStateChanged(itemEvent);
        }
    }

    /**
     * @param i the index of the entry
     * @param select the selected value
     * @param internalEdit true if the change does not come from the user
     */
    public void setChecked(int i, boolean select, boolean internalEdit) {
        checked[i] = select;
        // Notifies ListSelectionListeners for this single row with isAdjusting false; the index
        // must be below the array length.
        fireSelectionValueChanged(i, i, false);
    }

    public String getToolTipText(MouseEvent e) {
        String tip = null;
        // locationToIndex returns the nearest row even below the last one, so the bounds check
        // limits tips to points inside a real cell; anywhere else the null result shows no tip.
        int x = locationToIndex(e.getPoint());
        if (x != -1 && x < getModel().getSize()) {
            Rectangle cellBounds = getCellBounds(x, x);
            if (cellBounds != null && cellBounds.contains(e.getPoint())) {
                return PartialElementDecorator.getToolTipText(getModel().getElementAt(x));
            }
        }
        return tip;
    }

    @Override
    public void setCellRenderer(ListCellRenderer pCellRenderer) {
        // With null the previous wrapper stays; any other renderer is wrapped in a new one, and
        // the list always gets the wrapper rather than the renderer passed in.
        if (pCellRenderer != null) {
            initCellRenderer(pCellRenderer);
        }
        super.setCellRenderer(checkBoxRenderer);
    }

    protected void initCellRenderer(ListCellRenderer pCellRenderer) {
        // Subclasses can override this to install a different wrapper.
        checkBoxRenderer = new CheckBoxListCellRenderer(pCellRenderer);
    }

    /**
     * @return A collection with all selected Objects.
     */
    public Collection<Object> getSelectedElements() {
        Collection<Object> coll = new ArrayList<Object>();
        for (int i = 0; i < getModel().getSize(); i++) {
            // An object that is checked at several indices appears once; the order follows the
            // model.
            if (checked[i] && !coll.contains(getModel().getElementAt(i))) {
                coll.add(getModel().getElementAt(i));
            }
        }
        return coll;
    }

    @Override
    public Object[] getSelectedValues() {
        // Callers of getSelectedValues get the checked entries, not the highlighted rows.
        return getSelectedElements().toArray();
    }

    protected void rize(int newLength) {
        // Copies the old array, reallocates it at newLength and copies back the shorter of the two
        // lengths, e.g. growing 10 to 13 keeps 10 values and shrinking 13 to 8 keeps 8.
        boolean[] tmp = new boolean[checked.length];
        System.arraycopy(checked, 0, tmp, 0, tmp.length);
        checked = new boolean[newLength];
        System.arraycopy(tmp, 0, checked, 0, checked.length > tmp.length ? tmp.length : checked.length);
        tmp = null;
        // Every entry, kept ones included, is then overwritten with the default; intervalAdded
        // copies the checked states back where a list grows.
        setAllChecked(defaultChecked);
    }

    /**
     * Row renderer that puts the check box at WEST and the wrapped renderer in the CENTER; the
     * wrapped renderer must itself be a Component, because the constructor casts it.
     */
    class CheckBoxListCellRenderer extends JComponent implements ListCellRenderer {

        protected transient ListCellRenderer defaultComp;

        protected JCheckBox checkbox;

        public CheckBoxListCellRenderer(ListCellRenderer listRenderer) {

            this.setLayout(new BorderLayout());
            defaultComp = listRenderer;
            checkbox = new JCheckBox();
            checkbox.setName("checkbox");
            checkbox.setMargin(new Insets(0, 5, 0, 5));
            add(checkbox, BorderLayout.WEST);
            add((Component) defaultComp, BorderLayout.CENTER);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            // The wrapped renderer sets up its component first, and its colors are then copied
            // onto both children so they share the row's selection colors.
            Component c = defaultComp.getListCellRendererComponent(list, value, index, isSelected,
                    cellHasFocus);
            if (c instanceof DefaultListCellRenderer) {
                // Version entries show getNameAndNumber for the current configuration instead of
                // their default text.
                if (value instanceof Version) {
                    Version elem = (Version) value;
                    ((DefaultListCellRenderer) c).setText(elem.getNameAndNumber(UIController
                            .getConfiguration()));
                }
            }
            // set background and foreground for comps 
            Component[] comps = this.getComponents();
            for (Component comp : comps) {
                comp.setForeground(c.getForeground());
                comp.setBackground(c.getBackground());
            }
            // One component is returned for every row, so the check state has to be set again on
            // each call.
            checkbox.setSelected(CheckBoxJList.this.checked[index]);
            return this;
        }

        public void setDefaultRenderer(ListCellRenderer pDefaultComp) {
            // Changes only the delegate used for painting; the component added to the CENTER at
            // construction stays in place.
            defaultComp = pDefaultComp;
        }
    }

    /**
     * Needs a DefaultListModel; the removal fires intervalRemoved, which resets the slots to the
     * default.
     */
    public void clear() {
        ((DefaultListModel) getModel()).removeAllElements();
    }

    /**
     * The addition fires intervalAdded, which grows the array when it is full.
     */
    public void addElement(Object e) {
        ((DefaultListModel) getModel()).addElement(e);
    }

    /**
     * @return the defaultChecked
     */
    public boolean isDefaultChecked() {
        return defaultChecked;
    }

    /**
     * @param pDefaultChecked the defaultChecked to set
     */
    public void setDefaultChecked(boolean pDefaultChecked) {
        // The new default is applied to every slot at once, so current checks are dropped.
        defaultChecked = pDefaultChecked;
        setAllChecked(pDefaultChecked);
    }

}
