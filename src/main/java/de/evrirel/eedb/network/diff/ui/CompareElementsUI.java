/*
 * Shows a diff as a tree on the left and the attributes of the selected node in a sortable table
 * on the right. Labels for the two compared objects sit above, and a view checkbox sits below.
 * setModel stores an external and an internal ChangeNode, converts each into a
 * DefaultMutableTreeNode tree, and shows the external one. The checkbox then swaps the tree's
 * model between the two. Selecting a tree node hands its DiffNode to the shared
 * CompareElementsTableModel, and clearing the selection empties the table. The constructors create
 * and wire every component once through initialize and the lazy getters.
 */
package de.evrirel.eedb.network.diff.ui;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.util.UIFactory;

import de.evrirel.eedb.network.diff.ChangeNode;
import de.evrirel.eedb.network.diff.DiffNode;
import de.tellevo.swing.table.ColumnNameHeaderTooltips;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * 
 * This UI component displays the result of a comparision between any differentiable objects.
 */

public class CompareElementsUI extends JPanel {	
    private JLabel comparedObject1Label;
    private JLabel comparedObject2Label;
	
	/**
	 * Loaded once per class from the base name GUI; supplies the checkbox text.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
	
	/**
	 * The two ChangeNode roots passed to setModel; getChangeNode picks between them by the
	 * checkbox state.
	 */
	private ChangeNode externalViewChangeNode;

	private ChangeNode internalViewChangeNode;

	/**
	 * Tree versions of the two change nodes; null until setModel runs.
	 */
	private DefaultMutableTreeNode treeNodeExternalView;

	private DefaultMutableTreeNode treeNodeInternalView;

	private JCheckBox jCheckBoxInternalSicht;

	private JSplitPane jSplitPane = null;

	private JScrollPane jScrollPane = null;

	private JScrollPane jScrollPane1 = null;

	private JTree diffTree = null;

	private JNewSortingTable diffPropertyTable = null;

	/**
	 * The single table model; the tree selection listener replaces its DiffNode on each selection
	 * change.
	 */
	private CompareElementsTableModel compareElementsTableModel = null;

	/**
     * Diese Methode initialisiert das Panel.
     * 
     */
    public CompareElementsUI() {
        super();
        initialize();
        this.setName("CompareElementsUI");
    }

    /**
     * Diese Methode initialisiert das Panel.
     * 
     * @param isDoubleBuffered
     */
    public CompareElementsUI(boolean isDoubleBuffered) {
        // initialize calls setLayout with a FormLayout, so any layout given to these constructors
        // is replaced.
        super(isDoubleBuffered);
        initialize();
        this.setName("CompareElementsUI");
    }

    /**
     * Diese Methode initialisiert das Panel.
     * 
     * @param layout
     */
    public CompareElementsUI(LayoutManager layout) {
        super(layout);
        initialize();
        this.setName("CompareElementsUI");
    }

    /**
     * Diese Methode initialisiert das Panel.
     * 
     * @param layout
     * @param isDoubleBuffered
     */
    public CompareElementsUI(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
        initialize();
        this.setName("CompareElementsUI");
    }

    // ------------------------------------------------------------------------
	
    /**
     * This method initializes jCheckBoxInternalSicht	
     * 	
     * @return javax.swing.JCheckBox	
     */
    public JCheckBox getJCheckBoxInternalSicht() {
        // The item listener is attached only when the checkbox is first created, so toggling never
        // adds duplicate listeners.
        if (jCheckBoxInternalSicht == null) {
            jCheckBoxInternalSicht = new JCheckBox();
            jCheckBoxInternalSicht.setText(resGUI.getString("CompareElementsUI.checkBox.InternalSicht"));
            jCheckBoxInternalSicht.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Each toggle installs a new DefaultTreeModel built from the stored tree.
					// Replacing a JTree model clears its selection, and the selection listener
					// then empties the table.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						getDiffTree().setModel(new DefaultTreeModel(getTreeNodeInternalView()));
					} else {
						getDiffTree().setModel(new DefaultTreeModel(getTreeNodeExternalView()));
					}
				}
			});
            jCheckBoxInternalSicht.setName("jCheckBoxInternalSicht");
        }
        return jCheckBoxInternalSicht;
    }
    
	/**
	 * This method initializes jSplitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
            // Puts the tree's scroll pane on the left and the attribute table's scroll pane on the
            // right.
            jSplitPane = UIFactory.createStrippedSplitPane(
                    JSplitPane.HORIZONTAL_SPLIT, getJScrollPane1(), getJScrollPane(), 0.3D);
            jSplitPane.setName("jSplitPane");
		}
		return jSplitPane;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getDiffPropertyTable());
            jScrollPane.setName("jScrollPane");
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jScrollPane1
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setViewportView(getDiffTree());
            jScrollPane1.setName("jScrollPane1");
		}
		return jScrollPane1;
	}

	/**
	 * This method initializes diffTree	
	 * 	
	 * @return javax.swing.JTree	
	 */
	public JTree getDiffTree() {
		if (diffTree == null) {
			diffTree = new JTree();
			diffTree.setCellRenderer(new CompareTreeCellRenderer());
			// Single selection keeps exactly one DiffNode driving the table at a time.
			diffTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			diffTree.addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(final TreeSelectionEvent e) {
					// A null new lead path means the selection was cleared, for example after a
					// model swap, so the table is reset to no node.
					if (e.getNewLeadSelectionPath() != null) {
						final TreePath path = e.getPath();
						final Object[] nodes = path.getPath();
						// Tree nodes come from buildTreeNode, so the last element of the path is a
						// DefaultMutableTreeNode whose user object is a DiffNode.
						final DiffNode diffNode = (DiffNode) (((DefaultMutableTreeNode)nodes[nodes.length - 1]).getUserObject()); 
						// The table field is read directly. initialize creates the table together
						// with the tree, before any selection event can occur.
						final CompareElementsTableModel tableModel = (CompareElementsTableModel) diffPropertyTable.getModel();
						tableModel.setDiffNode(diffNode);
					} else { 
						final CompareElementsTableModel tableModel = (CompareElementsTableModel) diffPropertyTable.getModel();
						tableModel.setDiffNode(null);
					}
				}
			});
			diffTree.setName("diffTree");
		}
		return diffTree;
	}

	/**
	 * This method initializes diffPropertyTable	
	 * 	
	 * @return de.tellevo.swing.table.JNewSortingTable	
	 */
	private JNewSortingTable getDiffPropertyTable() {
		if (diffPropertyTable == null) {
			diffPropertyTable = new JNewSortingTable();
			diffPropertyTable.setModel(getCompareElementsTableModel());
            final JTableHeader header = diffPropertyTable.getTableHeader();
            // The header gets tooltip support because column names can be long HTML names of the
            // compared objects.
            final ColumnNameHeaderTooltips tips = new ColumnNameHeaderTooltips(diffPropertyTable);
			header.addMouseMotionListener(tips);
			diffPropertyTable.setName("diffPropertyTable");
		}
		return diffPropertyTable;
	}

	/**
	 * This method initializes compareElementsTableModel	
	 * 	
	 * @return CompareElementsTableModel	
	 */
	private CompareElementsTableModel getCompareElementsTableModel() {
		if (compareElementsTableModel == null) {
			compareElementsTableModel = new CompareElementsTableModel();			
		}
		return compareElementsTableModel;
	}

	/**
	 * Opens the panel on its own without calling setModel, so the tree keeps the sample model that
	 * a no-argument JTree starts with.
	 */
	public static void main(String[] args) {
	   final JFrame frame = new JFrame();
	   final CompareElementsUI panel = new CompareElementsUI();	   
	   frame.setSize(new Dimension(200, 200));
	   frame.getContentPane().add(panel);
	   frame.pack();
	   frame.show();
   }
    
   private void initialize() {
      // Five columns and seven rows: columns 2 and 4 grow and hold the left and right aligned
      // labels, and row 4 grows for the split pane. A constraint such as "2, 4, 3, 1" means column
      // 2, row 4, spanning three columns and one row. The split pane and checkbox therefore cover
      // columns 2 to 4.
      setLayout(new FormLayout(
              new ColumnSpec[] {
                      FormFactory.DEFAULT_COLSPEC,
                      ColumnSpec.decode("left:pref:grow"),
                      FormFactory.DEFAULT_COLSPEC,
                      ColumnSpec.decode("right:pref:grow"),
                      FormFactory.DEFAULT_COLSPEC,
              },
              new RowSpec[] {
                      FormFactory.DEFAULT_ROWSPEC,
                      RowSpec.decode("center:pref"),
                      FormFactory.DEFAULT_ROWSPEC,
                      RowSpec.decode("center:pref:grow"),
                      FormFactory.DEFAULT_ROWSPEC,
                      RowSpec.decode("center:pref"),
                      FormFactory.DEFAULT_ROWSPEC,
              }
      ));
      add(getComparedObject1Label(), "2, 2");
      add(getComparedObject2Label(), "4, 2");
      add(getJSplitPane(), "2, 4, 3, 1");
      add(getJCheckBoxInternalSicht(), "2, 6, 3, 1");
      
      new FormLayout(new ColumnSpec[0], new RowSpec[0]);
   }

 /**
  * Both trees are built up front, so later checkbox toggles only swap tree models and never
  * rebuild the trees. Call this before relying on getChangeNode, which otherwise returns null.
  */
 public void setModel(final ChangeNode externalViewChangeNode, final ChangeNode internalViewChangeNode) {
		setExternalViewChangeNode(externalViewChangeNode);
		setInternalViewChangeNode(internalViewChangeNode);
		
    setTreeNodeExternalView(buildTreeNode(externalViewChangeNode));
		setTreeNodeInternalView(buildTreeNode(internalViewChangeNode));
		getDiffTree().setModel(new DefaultTreeModel(getTreeNodeExternalView()));
	}

	/**
	 * Recursion descends only through ChangeNode children; any other DiffNode becomes a leaf.
	 * Example: a ChangeNode holding one ChangeNode, which holds one AddNode, gives three tree
	 * nodes nested three levels deep.
	 */
	private DefaultMutableTreeNode buildTreeNode(final DiffNode diffNode) {
		final DefaultMutableTreeNode defaultMutableTreeNode = new DefaultMutableTreeNode(diffNode);
		if (diffNode instanceof ChangeNode) {
			final ChangeNode changeNode = (ChangeNode) diffNode;
			final Collection subDiffNodes = changeNode.getSubDiffNodes();
			final Iterator iter = subDiffNodes.iterator();
			while(iter.hasNext()) {
				final DiffNode diffSubNode = (DiffNode) iter.next();
				final DefaultMutableTreeNode subTreeNode = buildTreeNode(diffSubNode); 
				defaultMutableTreeNode.add(subTreeNode);
			}
		}
		return defaultMutableTreeNode;
	}

	public DefaultMutableTreeNode getTreeNodeExternalView() {
		return treeNodeExternalView;
	}

	public void setTreeNodeExternalView(final DefaultMutableTreeNode treeNodeExternalView) {
		this.treeNodeExternalView = treeNodeExternalView;
	}

	public DefaultMutableTreeNode getTreeNodeInternalView() {
		return treeNodeInternalView;
	}

	public void setTreeNodeInternalView(final DefaultMutableTreeNode treeNodeInternalView) {
		this.treeNodeInternalView = treeNodeInternalView;
	}

	private ChangeNode getExternalViewChangeNode() {
		return externalViewChangeNode;
	}

	private void setExternalViewChangeNode(final ChangeNode externalViewChangeNode) {
		this.externalViewChangeNode = externalViewChangeNode;
	}

	public ChangeNode getInternalViewChangeNode() {
		return internalViewChangeNode;
	}

	public void setInternalViewChangeNode(final ChangeNode internalViewChangeNode) {
		this.internalViewChangeNode = internalViewChangeNode;
	}

	public ChangeNode getChangeNode(){
		// Follows the checkbox, so it matches the tree shown after any toggle; CompareDialog
		// exports this node.
		return getJCheckBoxInternalSicht().isSelected() ? getInternalViewChangeNode() : getExternalViewChangeNode();
	}
	
    /**
     * Diese Methode initialisiert comparedObject1Label	
     * 	
     * @return javax.swing.JLabel	
     */
    protected JLabel getComparedObject1Label() {
        if (comparedObject1Label == null) {
            comparedObject1Label = new JLabel();
            // Placeholder text; CompareDialog's constructor replaces it with the HTML name of the
            // first compared object.
            comparedObject1Label.setText("Compared Object 1");
            comparedObject1Label.setName("comparedObject1Label");
        }
        return comparedObject1Label;
    }

    /**
     * Diese Methode initialisiert comparedObject2Label	
     * 	
     * @return javax.swing.JLabel	
     */
    protected JLabel getComparedObject2Label() {
        if (comparedObject2Label == null) {
            comparedObject2Label = new JLabel();
            // Placeholder text, replaced the same way with the second object's name.
            comparedObject2Label.setText("Compared Object 2");
            comparedObject2Label.setName("comparedObject2Label");
        }
        return comparedObject2Label;
    }

}
