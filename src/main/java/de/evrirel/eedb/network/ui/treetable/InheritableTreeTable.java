package de.evrirel.eedb.network.ui.treetable;

import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.treetable.editor.InheritedCellEditor;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

/**
 * Base tree table for inheritable values; subclasses supply the model and may change the initial
 * expansion.
 */
@SuppressWarnings("serial")
abstract public class InheritableTreeTable extends JXTreeTable
{
    /**
     * Renderer für die Knoten
     * 
     */
    static class NodeRenderer extends DefaultTreeCellRenderer
    {

        /**
         * {@inheritDoc}
         */
        @Override
        public Component getTreeCellRendererComponent(
                JTree pTree,
                Object pValue,
                boolean pSelected,
                boolean pExpanded,
                boolean pLeaf,
                int pRow,
                boolean pHasFocus)
        {
            // Knoten als TreeNode cast
            final ConfigurableNode node = (ConfigurableNode) pValue;
            // The default renderer is called first for colours and selection, then its icon and
            // text are replaced by the node's.
            final Component res = super.getTreeCellRendererComponent(
                    pTree,
                    pValue,
                    pSelected,
                    pExpanded,
                    pLeaf,
                    pRow,
                    pHasFocus);
            this.setIcon(node.getIcon()); // Bild des Knotens setzen
            this.setText(node.getText()); // Text setzen
            return res;
        }
    }

    /**
     * Standard-Konstruktor
     * 
     * @param pParent
     *            Das Parent-Element, damit der Root-Cursor gesetzt werden kann
     */
    public InheritableTreeTable(final Component pParent, final InheritableTreeTableModel tableModel)
    {
        // The model keeps a reference to this table; rows and columns in setValueAt are resolved
        // through it.
        super(tableModel);
        // Client property read by the SwingX tree cell renderer; it is turned off here.
        this.putClientProperty("useDTCRColorMemoryHack", Boolean.FALSE);
        this.parent = pParent;
        tableModel.setTable(this);
        // The selection getters return the first selected node, which is unambiguous only with
        // single selection.
        this.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.setRootVisible(false);
        this.setShowGrid(true, true);
        this.setHorizontalScrollEnabled(true);
        this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.setGridColor(JNewSortingTable.GRID_COLOR);

        this.addTreeWillExpandListener(new TreeWillExpandListener()
        {

            @Override
            public void treeWillExpand(final TreeExpansionEvent e) throws ExpandVetoException
            {
                try
                {
                    // Children are loaded before the expansion so the tree already knows them; a
                    // wait cursor is shown while they load.
                    InheritableTreeTable.this.getRoot().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    ConfigurableNode node = (ConfigurableNode) e.getPath().getLastPathComponent();
                    node.getChildren();
                }
                finally
                {
                    // In finally, so the cursor is restored even if loading the children throws.
                    InheritableTreeTable.this.getRoot().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }

            @Override
            public void treeWillCollapse(final TreeExpansionEvent event) throws ExpandVetoException
            {
            }
        });

    }

    /**
     * Überschreibt die Methode von JXTreeTable und wird immer dann
     * aufgerufen, wenn ein Zeileninhalt überschrieben wurde
     * 
     * @param aValue
     *            InheritableValue, der auf die betreffende Zelle gesetzt werden
     *            soll
     * @param row
     *            Zeile
     * @param column
     *            Spalte
     */
    @Override
    public void setValueAt(final Object aValue, final int row, final int column)
    {
        // Non-null values must be InheritableValue, or the cast fails. The model decides whether
        // the cell may be set at all.
        if (aValue != null
                && this.getTreeTableModel().isAllowedSetInheritableValueAt((InheritableValue) aValue, row, column))
            this.setInheritableValueAt((InheritableValue) aValue, row, column);
    }

    /**
     * Setzt den neuen Inheritable Value in das Model
     * 
     * @param aValue
     *            InheritableValue, der auf die betreffende Zelle gesetzt werden
     *            soll
     * @param row
     *            Zeile
     * @param column
     *            Spalte
     */
    private void setInheritableValueAt(final InheritableValue<?> aValue, final int row, final int column)
    {
        try
        {
            this.getRoot().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Setze den neuen Wert im Model
            ((InheritedValueProvider) this.getTreeTableModel()).setInheritableValue(row, column, aValue);

            // Refreshing later lets the editor finish first, so it does not redraw while the cell
            // is still being edited.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    InheritableTreeTable.this.updateUI();
                }
            });
        }
        finally
        {
            // The cursor is reset right after the model update, before the deferred refresh has
            // run.
            this.getRoot().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * @return liefert Root-Parent dieser Komponente
     */
    private Component getRoot()
    {
        // The top-level window of the given parent. If that parent is not yet in a window, the
        // component itself or null is returned.
        return SwingUtilities.getRoot(this.parent);
    }

    /**
     * Liefert den Knoten an einer Zeile
     * 
     * @param row
     *            Die zu untersuchende Zeile
     * @return Gibt den Knoten an der angegebenen Zeile zurück
     */
    public ConfigurableNode getNodeAtRow(final int row)
    {
        // Rows outside the visible tree give a null path, and then null is returned.
        TreePath path = this.getPathForRow(row);
        return path != null ? (ConfigurableNode) path.getLastPathComponent() : null;
    }

    /**
     * @return Liste von Nodes, für die alle Zeilen/Elemente im Baum
     *         selektiert sind
     */
    public Collection<ConfigurableNode> getSelectedNodes()
    {
        Collection<ConfigurableNode> res = new ArrayList<ConfigurableNode>();
        // Rows are indices in the view; nodes collapsed out of view cannot be selected.
        for (int row : this.getSelectedRows())
            res.add(this.getNodeAtRow(row));
        return res;
    }

    /**
     * @return die Konfiguration des ersten ausgewählten Knotens
     */
    public Object getSelectedObject()
    {
        // Returns the configuration of the node, not its element; null when nothing is selected.
        return this.getSelectedNodes().isEmpty() ? 
                null : this.getSelectedNodes().iterator().next().getConfig();
    }

    /**
     * @param event
     *            EventObjekt dessen Position geprüft wird
     * @return Den Tooltiptext des jeweiligen TreePaths
     */
    @Override
    public String getToolTipText(final MouseEvent event)
    {
        // Tooltips are given per cell by the model; no tooltip over an empty area.
        if (event != null)
        {
            final int selRow = this.rowAtPoint(event.getPoint());
            final int selCol = this.columnAtPoint(event.getPoint());
            final TreePath path = this.getPathForRow(selRow);
            if (path != null && path.getLastPathComponent() instanceof ConfigurableNode)
                return this.getTreeTableModel().getToolTipText((ConfigurableNode) path.getLastPathComponent(), selCol);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InheritableTreeTableModel getTreeTableModel(){
        return (InheritableTreeTableModel) super.getTreeTableModel();
    }
    
    /**
     * Must run after the model is set. Column sizes, renderers and editors are taken from the
     * model in column order.
     */
    protected void initRenderer(Factory fct) {
        // Setzt die Initialwerte der Spaltenbreiten
        for (int i = 0; i < this.getTreeTableModel().getColumnCount(); i++)
            this.getColumnModel().getColumn(i).setPreferredWidth(this.getTreeTableModel().getColumnSize()[i]);

        // Setzt die Renderer
        int i = 1;
        // Renderers and editors start at column 1, because column 0 holds the tree.
        for (InheritedCellRenderer renderer : this.getTreeTableModel().getCellRenderers())
            this.getColumnModel().getColumn(i++).setCellRenderer(renderer);

        // Setzt die Editoren
        i = 1;
        for (InheritedCellEditor editor : this.getTreeTableModel().getCellEditors(fct))
            this.getColumnModel().getColumn(i++).setCellEditor(editor);

        // Setzt den Renderer
        this.setTreeCellRenderer(new NodeRenderer());

        // Mouse-Motion-Listener zum Erzeugen der Header-Tooltips
        if (this.getTableHeader() != null)
        {
            this.getTableHeader().addMouseMotionListener(new MouseMotionAdapter()
            {
                @Override
                public void mouseMoved(final MouseEvent evt)
                {
                    int column;
                    JTableHeader header = (JTableHeader) evt.getSource();
                    column = header.getTable().getColumnModel().getColumnIndexAtX(evt.getX());
                    // getColumnIndexAtX returns -1 outside all columns; no tooltip is set then.
                    if (column >= 0)
                    {
                        final ConfigurableAttributeRef<?, ?> ref = 
                        InheritableTreeTable.this.getTreeTableModel().getAttributeRef(column);
                        if (ref != null)
                            header.setToolTipText(ref.getTooltip());
                    }
                }
            });
        }
        // Expansion comes last so that renderers are set before nodes load and draw.
        initialExpand();
    }

    /**
     * By default every row is expanded, which loads the whole tree; subclasses may limit this.
     */
    protected void initialExpand(){
        this.expandAll();
    }
    
    // Ankerdaten

    /** Pane in dem die Treetable liegt */
    private final Component parent;
}
