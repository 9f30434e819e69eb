/*
 * Tree table that shows elements. initModel replaces the model with a newly built one and only
 * then sets up column widths, renderers and editors, because initRenderer reads all of these from
 * the current model.
 */
package de.evrirel.eedb.network.ui.treetable;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.factory.Factory;

import java.awt.Component;
import java.util.Collection;

@SuppressWarnings("serial")
public class ElementTreeTable extends InheritableTreeTable
{

	public ElementTreeTable(Component parent)
            {
		super(parent, new ElementTreeTableModel());
	}

	
	public void initModel(Factory f, Collection<Element> elements)
    {
		final ElementTreeTableModel model = new ElementTreeTableModel();
		model.setTable(this);
		model.initModel(f, elements);
		setTreeTableModel(model);
		this.initRenderer(f);
	}

	
	public Configurable getSelectedElement()
    {
        return getSelectedNodes().isEmpty() ? 
                null : getSelectedNodes().iterator().next().getConfigurable();
	}

	/** {@inheritDoc} */
	@Override
	public ElementTreeTableModel getTreeTableModel(){
		return (ElementTreeTableModel) super.getTreeTableModel();
	}

	@Override
	protected void initialExpand(){
		// The root is hidden, so row 0 is the first top-level element; only that row is expanded
		// instead of the whole tree.
		this.expandRow(0);
	}
}
