/*
 * Lists the buses a processing module is connected to, sorted, below a separator, in a caption
 * panel. The constructor builds the layout, and each child is created lazily by its getter. Every
 * setModel call casts and stores the module, then refills the list from getConnectedBusses, with
 * no check for an unchanged module.
 */
package de.evrirel.eedb.network.ui.general.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.AbstractProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.ui.ElementList;

import java.util.Collection;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class ModuleUIBusses extends CaptionPanel
{

	private JList busList;

	private JComponent busSeparator;

	private JScrollPane bussesPane;

	private AbstractProcessingModule<? extends AbstractTransfer> module;

	/**
	 * Loads the "GUI" bundle by its base name, not through GUIResources.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	public ModuleUIBusses()
	{
		this.setName("ModuleUIBusses");
		setCaption(resGUI.getString("Module.TabPane.Busses"));
		this.setBorder(Borders.DIALOG_BORDER);
		this.setPanelClassification(BUSSES);
		// Three columns: the separator spans all of them, while the list sits only in column 3 and
		// column 1 stays empty.
		this.setLayout(new FormLayout(new ColumnSpec[]
		{ ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow(1.0)") }, new RowSpec[]
		{ FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("fill:default:grow(1.0)") }));

		this.add(getBusSeparator(), new CellConstraints(1, 1, 3, 1));
		this.add(getBussesPane(), new CellConstraints(3, 3));
	}

	@Override
	public void setModel(Object object)
	{
		// Unchecked cast; a null argument passes it but then fails in initializeLists when
		// getConnectedBusses is called.
		setModule((AbstractProcessingModule<? extends AbstractTransfer>)object);
		initializeLists();
	}

	private void setModule(AbstractProcessingModule<? extends AbstractTransfer> module)
	{
		this.module = module;
	}

	public AbstractProcessingModule<? extends AbstractTransfer> getModule()
	{
		return this.module;
	}

	protected JComponent getBusSeparator()
	{
		if (busSeparator == null)
		{
			// A literal caption, not a resource-bundle key.
			busSeparator = DefaultComponentFactory.getInstance().createSeparator("Verbindungen mit Bussen");
			busSeparator.setName("busSeparator");
		}
		return busSeparator;
	}

	protected JScrollPane getBussesPane()
	{
		if (bussesPane == null)
		{
			bussesPane = new JScrollPane();
			bussesPane.setViewportView(getBusList());
			bussesPane.setName("bussesPane");
		}
		return bussesPane;
	}

	protected JList getBusList()
	{
		if (busList == null)
		{
			busList = new ElementList();
			busList.setName("busList");
		}
		return busList;
	}

	private void initializeLists()
	{
		Collection<Bus> busses = getModule().getConnectedBusses();
		// The TreeSet sorts the buses by their natural order and drops any that compare as equal,
		// so Bus must be Comparable and no entry may be null.
		getBusList().setListData(new TreeSet<Bus>(busses).toArray());
	}

}
