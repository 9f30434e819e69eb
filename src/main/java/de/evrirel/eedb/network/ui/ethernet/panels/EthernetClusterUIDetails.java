/*
 * Details panel for an EthernetCluster that shows its connected bus instances, labelled as VLANs,
 * in a sorted list with add and remove buttons. setModel or setElement stores the cluster and
 * fills the list. Add opens an ElementListDialog of EthernetBus objects, registers each choice
 * with the factory and adds it to the cluster unless it is already there; remove detaches the
 * selected bus instances. Both actions then rebuild the list from the cluster, while the
 * configuration callbacks only refresh the list's display. The separator, panel and list are
 * created lazily on the first getter call.
 */
package de.evrirel.eedb.network.ui.ethernet.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBusInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.common.PanelAddRemoveEditConfigurable;
import de.evrirel.eedb.network.ui.dialog.JToolTipList;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.general.renderer.ConfigurableListCellRenderer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;

public class EthernetClusterUIDetails extends CaptionPanel
{
	private JComponent ethernetBusSeparator;
	private PanelAddRemove ethernetBusPanel;
	private JList ethernetBusList;
	private EthernetCluster ethernetCluster;

	public EthernetClusterUIDetails()
	{
		initialize();
		setName("EthernetClusterUIDetails");
	}

	/**
	 * The argument must be an EthernetCluster or null, otherwise the cast fails.
	 */
	public void setModel(final Object pObject)
	{
		setElement((EthernetCluster) pObject);
	}

	public void setElement(final EthernetCluster e)
	{
		// Passing the cluster already shown does nothing; passing null only clears the field, and
		// the list keeps its entries.
		if (getEthernetCluster() != e)
		{
			ethernetCluster = e;
			if (getEthernetCluster() != null)
			{
				initializeLists();
				updateContent();
			}
		}
	}

	private EthernetCluster getEthernetCluster()
	{
		return ethernetCluster;
	}

	private void initialize()
	{
		setCaption("Details");
		setPanelClassification(DETAILS);
		setBorder(Borders.DIALOG_BORDER);

		// Seven columns, three of them gaps, and three rows: the separator sits in row 1, a
		// paragraph gap follows, and the add/remove panel fills the growing row 3; both span all
		// seven columns.
		setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("50dlu"), FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("left:default"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("fill:default:grow(1.0)") }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC,
				FormFactory.PARAGRAPH_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)") }));

		add(getVlansSeparator(), new CellConstraints(1, 1, 7, 1));
		add(getVlansPanel(), new CellConstraints(1, 3, 7, 1));
	}

	protected PanelAddRemove getVlansPanel()
	{
		if (ethernetBusPanel == null)
		{
			ethernetBusPanel = new PanelAddRemoveEditConfigurable(this);
			ethernetBusPanel.getAddButton().addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					addEthernetBus();
					// addEthernetBus changes only the cluster, so the list has to be rebuilt
					// afterwards.
					initializeLists();
				}
			});
			ethernetBusPanel.getRemoveButton().addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					// Every selected instance is removed; with nothing selected the loop does
					// nothing and the list is still rebuilt.
					for (Object selectedBusObj : getVlansList().getSelectedValuesList())
					{
						getEthernetCluster().removeBusInstance((EthernetBusInstance) selectedBusObj);
					}
					initializeLists();
				}
			});

			ethernetBusPanel.getScrollPane().setViewportView(getVlansList());
			ethernetBusPanel.setName("ethernetBusPanel");
		}
		return ethernetBusPanel;
	}

	protected JList getVlansList()
	{
		if (ethernetBusList == null)
		{
			ethernetBusList = new JToolTipList();
			ethernetBusList.setCellRenderer(new ConfigurableListCellRenderer());
			ethernetBusList.setName("ethernetBusList");
		}
		return ethernetBusList;
	}

	private void addEthernetBus()
	{
		ElementListDialog dialog = new ElementListDialog(getFactory(), EthernetBus.class, 2, false);
		dialog.open();
		// Cancelling leaves the cluster unchanged.
		if (dialog.hasBeenCanceled())
		{
			return;
		}

		for (Object f : dialog.getSelectedObjects())
		{
			// The registered object is what gets checked and added, so duplicates are detected
			// against the factory's instance, not against the dialog's raw selection.
			EthernetBus eBus = (EthernetBus) getFactory().registerObject(f);
			if (!getEthernetCluster().getBusses().contains(eBus)) // cant add
																	// duplicates
			{
				getEthernetCluster().addBus(eBus);
			}
		}
	}

	protected JComponent getVlansSeparator()
	{
		if (ethernetBusSeparator == null)
		{
			ethernetBusSeparator = DefaultComponentFactory.getInstance().createSeparator("Angeschlossene VLANs");
			ethernetBusSeparator.setName("ethernetBusSeparator");
		}
		return ethernetBusSeparator;
	}

	private void initializeLists()
	{
		// The instances are sorted in a new list, so the cluster's own collection keeps its order;
		// the order is that of getNameAndNumber for the factory's current configuration, e.g. a
		// bus whose string starts with "A" comes before one starting with "B".
		List<EthernetBusInstance> ethernetBusses = new ArrayList<EthernetBusInstance>(getEthernetCluster().getBusInstances());
		Collections.sort(ethernetBusses, new Comparator<EthernetBusInstance>()
		{
			public int compare(EthernetBusInstance o1, EthernetBusInstance o2)
			{
				String s1 = o1.getBus().getNameAndNumber(getFactory().getConfiguration());
				String s2 = o2.getBus().getNameAndNumber(getFactory().getConfiguration());
				return s1.compareTo(s2);
			}
		});

		getVlansList().setListData(ethernetBusses.toArray());
	}

	private void updateContent()
	{
		// updateUI reinstalls the list's UI delegate so all cells are drawn again, letting the
		// renderer reflect configuration changes; the list data stays the same.
		getVlansList().updateUI();
	}

	@Override
	protected void contextConfigChanged()
	{
		super.contextConfigChanged();
		// A hidden panel skips the refresh.
		if (isVisible())
		{
			updateContent();
		}
	}

	@Override
	protected void configAssignmentChanged(final Object configurable, final Object source)
	{
		super.configAssignmentChanged(configurable, source);
		// Only changes for the cluster shown here trigger a refresh.
		if (getEthernetCluster() != null && getEthernetCluster().equals(configurable))
		{
			updateContent();
		}
	}

}
