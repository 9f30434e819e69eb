/*
 * Shows an element's parent versions in a list and its configurations in a tree table, stacked in
 * one caption panel. The constructor builds the layout once, and each child is created lazily by
 * its getter. setModel casts to Element, and setElement refills both views only when a different
 * instance arrives. The tree is initialised with the factory set at that moment, so a factory set
 * later reaches the tree only when the element next changes. setFactory hides the configuration
 * part in the MOST editor.
 */
package de.evrirel.eedb.network.ui.general.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ElementList;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.treetable.ConfigTreeTable;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

import java.awt.Color;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class ElementUIReferences extends CaptionPanel
{

    /**
     * Static, so it is loaded once when the class is initialised and shared by every instance.
     */
    private static ResourceBundle resGUI = GUIResources.getBundle();
	
	private JScrollPane referencesScrollPane;

	private JScrollPane configurationTreeScrollPane;

	private JList referencesList;

	private JComponent referencesSeparator;

	private ConfigTreeTable configurationTree;

	private JComponent configurationsSeparator;

	private Element element;
	
	public ElementUIReferences()
	{
		initialize();
	}

	@Override
	public void setModel(Object pObject)
	{
		// A non-Element argument throws ClassCastException here; null passes the cast.
		setElement((Element) pObject);
	}

	protected Element getElement()
	{
		return element;
	}

	protected void setElement(Element pElement)
	{
		// Compares identity, so passing the same instance again leaves both views untouched, while
		// an equal but distinct instance refreshes them.
		if (element != pElement)
		{
			this.element = pElement;
			// With null, only the field is cleared; the list and tree keep showing the previous
			// element's data.
			if (element != null)
			{
				// The element is both the single root entry and the context object, and
				// Element.SELECTED_REF is the only attribute column requested.
				getConfigurationTree().initModel(this.getFactory(),
						Collections.singletonList(pElement), pElement,
						new ConfigurableAttributeRef[]{Element.SELECTED_REF},
						true);
				
				// Parent versions are ordered by Configuration.orderByClassAndName, then turned
				// into an array because setListData takes Object[]; this replaces the whole list
				// content.
				getReferencesList().setListData(
						Configuration.orderByClassAndName(
								element.getParentVersions()).toArray());
			}
		}
	}

	@Override
	public void setFactory(Factory pFactory)
	{
		super.setFactory(pFactory);
		// Only visibility changes: the components stay added to the layout, and nothing in this
		// class makes them visible again.
		if(ApplicationContext.isMOSTEditor())
    	{
    		this.getConfigurationsSeparator().setVisible(false);
    		this.getConfigurationTree().setVisible(false);
    		this.getConfigurationTreeScrollPane().setVisible(false);
    	}
	}

	/**
	 * Single growing column and seven rows: separator in row 1, list in row 3, separator in row 5,
	 * tree in row 7, with gaps in the even rows. Rows 3 and 7 both grow with weight 1.0, so list
	 * and tree split extra height equally.
	 */
	private void initialize()
	{
		this.setCaption(resGUI.getString("ElementUIReferences.caption.text"));
		this.setPanelClassification(REFERENCES);
		this.setBorder(Borders.DIALOG_BORDER);
		this.setLayout(new FormLayout(new ColumnSpec[]
		{ ColumnSpec.decode("default:grow(1.0)")}, new RowSpec[]
		{ FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("fill:default:grow(1.0)"),
				FormFactory.PARAGRAPH_GAP_ROWSPEC,
				RowSpec.decode("top:default"), FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("fill:default:grow(1.0)") }));

		this.add(this.getReferencesSeparator(), new CellConstraints(1, 1));
		// The scroll-pane getters create the list and tree as their viewport views, so no separate
		// add is needed for them.
		this.add(this.getReferencesScrollPane(), new CellConstraints(1, 3));
		this.add(this.getConfigurationsSeparator(), new CellConstraints(1, 5));
		this.add(this.getConfigurationTreeScrollPane(), new CellConstraints(1, 7));
	}
	
	protected JComponent getConfigurationsSeparator()
	{
		if (this.configurationsSeparator == null)
		{
			// Unlike the references separator, this caption is a literal string, not a
			// resource-bundle key.
			this.configurationsSeparator = DefaultComponentFactory
					.getInstance().createSeparator("Konfigurationen");
			this.configurationsSeparator
					.setName("configurationsSeparator");
		}
		return this.configurationsSeparator;
	}

	protected ConfigTreeTable getConfigurationTree()
	{
		if (this.configurationTree == null)
		{
			// The panel passes itself to the tree table's constructor.
			this.configurationTree = new ConfigTreeTable(this); 
			this.configurationTree
					.setName("configurationTree");
		}
		return this.configurationTree;
	}

	protected JComponent getReferencesSeparator()
	{
		if (this.referencesSeparator == null)
		{
			this.referencesSeparator = DefaultComponentFactory
					.getInstance().createSeparator(resGUI.getString("ElementUIReferences.label.references"));
			this.referencesSeparator
					.setName("referencesSeparator");
		}
		return this.referencesSeparator;
	}

	protected JList getReferencesList()
	{
		if (this.referencesList == null)
		{
			this.referencesList = new ElementList();
			this.referencesList
					.setName("referencesList");
		}
		return this.referencesList;
	}

	protected JScrollPane getConfigurationTreeScrollPane()
	{
		if (this.configurationTreeScrollPane == null)
		{
			this.configurationTreeScrollPane = new JScrollPane();
			this.configurationTreeScrollPane
					.setName("configurationTreeScrollPane");
			this.configurationTreeScrollPane.setViewportView(this
					.getConfigurationTree());
			// Paints the viewport white, so the area below the last tree row is white as well.
			this.configurationTreeScrollPane.getViewport().setBackground(
					Color.WHITE);
		}
		return this.configurationTreeScrollPane;
	}

	protected JScrollPane getReferencesScrollPane()
	{
		if (this.referencesScrollPane == null)
		{
			this.referencesScrollPane = new JScrollPane();
			this.referencesScrollPane
					.setName("referencesScrollPane");
			this.referencesScrollPane.setViewportView(this
					.getReferencesList());
		}
		return this.referencesScrollPane;
	}

}
