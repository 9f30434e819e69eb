/*
 * Edits a Version's name and description, together with a version sub-panel and a
 * modification-history panel, in a two-column form. setModel casts to Version; setElement always
 * forwards to the superclass, and for a new instance it records the current name and hands the
 * version to both sub-panels. Name edits pass through setElementName, which asks MainController
 * whether the name is unique and, if not, restores the recorded name. The result is then copied to
 * the cached partial element and the details title. Factory and editable state are passed on to
 * the modifications panel.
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
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.general.subpanels.ElementVersionPanel;
import de.evrirel.eedb.network.ui.tree.ElementCache;

import java.awt.Insets;

import javax.swing.JComponent;

/**
 *  Panel for editing the name and description of a version element
 */
public class ElementVersionUIIdent extends NameAndDescriptionPanel
{
	/** the leading column size in dlu's */
    protected static final int LEADING_COLUMN_SIZE_DLU = 50;
    
	/**
	 * Typed reference to the edited version, kept beside whatever super.setElement stores.
	 */
	private Version element;

	private JComponent changesSeparator;

	protected ElementVersionPanel versionPanel;

	private PanelModifications panelModifications;

	/**
	 * Set only in setElement, not after an accepted rename: if "A" is renamed to "B" and a later
	 * rename is rejected, the name falls back to "A".
	 */
	private String oldName;

	public ElementVersionUIIdent()
	{
		// initialize runs before setName, so the layout and children exist before the panel is
		// named.
		initialize();
        this.setName("ElementVersionUIIdent");
	}

	@Override
	public void setModel(Object pObject)
	{
		setElement((Version) pObject);
	}

	protected Version getElement()
	{
		return element;
	}

	protected void setElement(Version pElement)
	{
		// Called before the identity check, so the superclass sees every call, even with the same
		// instance.
		super.setElement(pElement);
		if (element != pElement)
		{
			this.element = pElement;
			// getName is called before the null test below, so a null argument that differs from
			// the current element throws NullPointerException.
			this.oldName = pElement.getName();
			if (getElement() != null)
			{
				getVersionPanel().setElement(getElement());
				getPanelModifications().setModel(pElement);
				// In the MOST editor, MOSTParameter and Signal versions lose the version panel and
				// changes separator; nothing here adds them back, so later elements shown in the
				// same panel instance also lack them.
				if(ApplicationContext.isMOSTEditor())
		    	{
		    		if(getElement() instanceof MOSTParameter || getElement() instanceof Signal)
		    		{
		    			remove(getVersionPanel());
		    			remove(getChangesSeparator());
		    		}
		    	}
			}
		}
	}

	@Override
	public void setFactory(Factory pFactory)
	{
		super.setFactory(pFactory);
		
		getPanelModifications().setFactory(pFactory);
	}

	protected void initialize()
	{
		this.setCaption(GUIResources.getString("ElementVersionUIIdent.caption.text"));
		this.setPanelClassification(IDENTIFICATION);
		this.setBorder(Borders.DIALOG_BORDER);

		// Label column fixed at LEADING_COLUMN_SIZE_DLU (50 dlu). Rows: name 1, description 3,
		// version panel 6, separator 14, modifications 16, with rows 8–12 left empty. Rows 3 and
		// 16 grow at 1.0 and 2.5, so 70 extra pixels give 20 to the description and 50 to the
		// modifications.
		FormLayout layout = new FormLayout(new ColumnSpec[]
									   { ColumnSpec.decode("right:"+LEADING_COLUMN_SIZE_DLU+"dlu"),
											FormFactory.RELATED_GAP_COLSPEC,
											ColumnSpec.decode("default:grow(1.0)")},
									   new RowSpec[]
									   { FormFactory.DEFAULT_ROWSPEC,
											FormFactory.RELATED_GAP_ROWSPEC,
									        RowSpec.decode("top:pref:grow(1.0)"),
											FormFactory.DEFAULT_ROWSPEC,
									   		FormFactory.PARAGRAPH_GAP_ROWSPEC,
									   		FormFactory.DEFAULT_ROWSPEC,
											FormFactory.RELATED_GAP_ROWSPEC,
											FormFactory.DEFAULT_ROWSPEC,
											FormFactory.RELATED_GAP_ROWSPEC,
											FormFactory.DEFAULT_ROWSPEC,
											FormFactory.RELATED_GAP_ROWSPEC,
									        FormFactory.DEFAULT_ROWSPEC, FormFactory.PARAGRAPH_GAP_ROWSPEC,
									        FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
									   		RowSpec.decode("fill:pref:grow(2.5)") });
		this.setLayout(layout);
		CellConstraints cc	= new CellConstraints(1, 3);
		// Moves the description label 3 pixels down inside its top-aligned row 3 cell.
		cc.insets			= new Insets(3, 0, 0, 0);

		// The no-argument CellConstraints places the label at column 1, row 1.
		this.add(this.getNameLabel(), new CellConstraints());
		this.add(this.getNameField(), new CellConstraints(3, 1));
		this.add(this.getBeschreibungLabel(), cc);
		this.add(this.getVersionPanel(), new CellConstraints(1, 6, 3, 1));
		this.add(this.getChangesSeparator(), new CellConstraints(1, 14, 3, 1));
		
		this.add(this.getDescriptionPane(), new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL));				
		this.add(this.getPanelModifications(), new CellConstraints(1, 16, 3, 1));
		
	}

	protected ElementVersionPanel getVersionPanel()
	{
		if (this.versionPanel == null)
		{
			// Receives the same leading width, so the sub-panel's labels line up with this form's
			// label column.
			this.versionPanel = new ElementVersionPanel(LEADING_COLUMN_SIZE_DLU);
			this.versionPanel.setName("VersionPanel");
		}
		return this.versionPanel;
	}

	protected JComponent getChangesSeparator()
	{
		if (this.changesSeparator == null)
		{
			this.changesSeparator = DefaultComponentFactory.getInstance()
					.createSeparator(GUIResources.getString("ElementVersionUIIdent.separator.changes"));
			this.changesSeparator
					.setName("changesSeparator");
		}
		return this.changesSeparator;
	}

	protected PanelModifications getPanelModifications()
	{
		if (this.panelModifications == null)
		{
			this.panelModifications = new PanelModifications();
			this.panelModifications.setName("panelModifications");
		}
		return this.panelModifications;
	}

	@Override
	public void setEditable(boolean pNewEditable)
	{
		super.setEditable(pNewEditable);

		this.getPanelModifications().setEditable(pNewEditable);
	}

	@Override
	protected void setElementName(String name)
	{
		if (getElement() != null)
		{
            // Uniqueness is checked against the element's runtime class; the rejected branch
            // restores both the model and the text field.
            if (MainController.getInstance().checkElementUniqueName(name, element, element.getClass(), true))
            {
                getElement().setName(name);
                // The name constraint is checked only after an accepted name.
                this.checkElementNameConstraint();
            }
            else
            {
                getElement().setName(this.oldName);
                this.getNameField().setText(oldName);
            }
		}
        // Runs after either branch, so the cached partial copy gets the accepted or the restored
        // name.
        Version pElement = ElementCache.getPartialElement(getElement(), getFactory());
        if (pElement != null)
        {
            pElement.setName(getElement().getName());
        }
        this.getDetailsUI().updateTitle(getElement());
	}

	@Override
	protected void setElementDescription(String desc)
	{
		if (getElement() != null)
		{
			// The description is written through with no uniqueness or constraint check.
			getElement().setDescription(desc);
		}
	}

	@Override
	protected void contextConfigChanged()
	{
		super.contextConfigChanged();
		
		// Context changes are also forwarded to the version panel, which holds its own display
		// state.
		getVersionPanel().contextConfigChanged();
		
	}

}
