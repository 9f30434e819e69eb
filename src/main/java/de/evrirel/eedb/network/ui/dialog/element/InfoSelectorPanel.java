/*
 * Panel stacking a text filter field, a configuration mode filter, a structure filter and a
 * scrolling info tree. Both filter panels register the single lazily created tree as their
 * listener, so mode changes go straight to the tree. Each edit of the filter text posts a deferred
 * update that passes the field's current text to the tree.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.common.ConfigFilterPanel;
import de.evrirel.eedb.network.ui.common.StructureFilterPanel;
import de.evrirel.eedb.network.ui.infotree.InfoTree;

import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel consisting of text info tree and filter panel
 */
public class InfoSelectorPanel extends JPanel
{
	private static ResourceBundle resGUI = GUIResources.getBundle();

	private JScrollPane scrollPane;

	private InfoTree infoTree;
	private JTextField filterText;

	private ConfigFilterPanel configFilterPanel;
	private StructureFilterPanel structureFilterPanel;

	public InfoSelectorPanel()
	{
		initializeWithConfigToggle();
	}

	private void initializeWithConfigToggle()
	{
		// Column 1 takes the label's width and column 2 grows. Rows 1, 3 and 5 hold the filters,
		// and row 7 gives the tree all the remaining height.
		setLayout(new FormLayout(// 2 columns, 7 rows
				new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, ColumnSpec.decode("default:grow(1.0)"), }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)"), }));

		setName("infoPanel");

		add(new JLabel("Filter "), new CellConstraints(1, 1));

		add(getFilterText(), new CellConstraints(2, 1));

		add(getConfigFilterPanel(), new CellConstraints(1, 3, 2, 1));
		add(getStructureFilterPanel(), new CellConstraints(1, 5, 2, 1));

		add(getScrollPane(), new CellConstraints(1, 7, 2, 1));
	}

	/**
	 * Runs later on the event thread and reads the text only when the task runs. A quick series of
	 * edits queues one task per edit, and each task applies whatever text is current at that
	 * moment.
	 */
	private void filterModel()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				getInfoTree().setFilter(filterText.getText());
			}
		});
	}

	public JTextField getFilterText()
	{
		if (filterText == null)
		{
			filterText = new JTextField();
			filterText.setName("filterText");
			filterText.setToolTipText(resGUI.getString("ElementDetailsUI.SearchField.tooltip"));
			// All three document events refilter, so typing, deleting and pasting each update the
			// tree.
			filterText.getDocument().addDocumentListener(new DocumentListener()
			{
				public void insertUpdate(DocumentEvent e)
				{
					filterModel();
				}

				public void removeUpdate(DocumentEvent e)
				{
					filterModel();
				}

				public void changedUpdate(DocumentEvent e)
				{
					filterModel();
				}
			});
		}
		return filterText;
	}

	protected ConfigFilterPanel getConfigFilterPanel()
	{
		if (configFilterPanel == null)
		{
			// Starts in CONTEXT mode, with the shared tree as the listener for mode changes.
			configFilterPanel = new ConfigFilterPanel(ConfigMode.CONTEXT);
			configFilterPanel.addConfigModeListener(getInfoTree());
			configFilterPanel.setName("configFilterPanel");
		}
		return configFilterPanel;
	}

	protected StructureFilterPanel getStructureFilterPanel()
	{
		if (structureFilterPanel == null)
		{
			// Starts in STRUCTURE mode and forwards mode changes to the same tree.
			structureFilterPanel = new StructureFilterPanel(StructureFilterPanel.TreeStructureMode.STRUCTURE);
			structureFilterPanel.addTreeStructureModeListener(getInfoTree());
			structureFilterPanel.setName("structureFilterPanel");
		}
		return structureFilterPanel;
	}

	/**
	 * Creates the single tree on first request. The filter panels, the scroll pane and filterModel
	 * all get this same instance, whichever of them asks first.
	 */
	public InfoTree getInfoTree()
	{
		if (infoTree == null)
		{
			infoTree = new InfoTree();
			infoTree.setName("infoTree");
		}
		return infoTree;
	}

	private JScrollPane getScrollPane()
	{
		if (scrollPane == null)
		{
			scrollPane = new JScrollPane();
			scrollPane.setViewportView(getInfoTree());
			scrollPane.setName("scrollPane");
		}
		return scrollPane;
	}

}
