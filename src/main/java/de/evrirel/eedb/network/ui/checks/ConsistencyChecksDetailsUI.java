/*
 * Puts a ConsistencyCheckPanel without the global/all combo inside a caption panel classified as
 * CHECKS. setModel passes the panel either a ReviewMappingTable itself or the factory's original
 * version of the object. disableInput keeps the check controls usable after the base class
 * disables input.
 */
package de.evrirel.eedb.network.ui.checks;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTable;
import de.tellevo.util.LOG;

public class ConsistencyChecksDetailsUI extends CaptionPanel
{
	private ConsistencyCheckPanel consistencyCheckPanel;

	public ConsistencyChecksDetailsUI()
	{
		super();

		// Any Throwable thrown during setup is only logged, so the panel may remain without
		// content.
		try
		{
			initialize();
			// The grid is a growing cell of at least 125dlu by 9dlu with 1px strips beside and
			// below it. A default CellConstraints places the check panel in cell 1,1.
			setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("125dlu:grow(1.0)"), ColumnSpec.decode("1px")
			}, new RowSpec[] { RowSpec.decode("9dlu:grow(1.0)"), RowSpec.decode("1px")
			}));
			this.add(getConsistencyCheckPanel(), new CellConstraints());
		}
		catch (Throwable t)
		{
			LOG.logger().error(t);
		}
	}

	private void initialize()
	{
		setBorder(Borders.DIALOG_BORDER);
		setCaption("Prüfungen");
		setPanelClassification(CHECKS);
	}

	public ConsistencyCheckPanel getConsistencyCheckPanel()
	{
		if (consistencyCheckPanel == null)
		{
			consistencyCheckPanel = new ConsistencyCheckPanel(false);
			consistencyCheckPanel.setName("consistencyCheckPanel");
		}		
		return consistencyCheckPanel;
	}

	@Override
	public void setModel(Object object)
	{
		// Any other object is cast to DBObject and replaced by its original version from the
		// factory.
		if (object instanceof ReviewMappingTable)
			getConsistencyCheckPanel().setData(getFactory(), (DBObject) object);
		else
			getConsistencyCheckPanel().setData(getFactory(), getFactory().getOriginalVersionOfObject((DBObject) object));
	}

	@Override
	public void disableInput()
	{
		// Runs after the base class, so these controls end up enabled. Calling
		// getGlobalSelectionBox here creates the combo even though this panel never shows it.
		super.disableInput();
		getConsistencyCheckPanel().getGlobalSelectionBox().setEnabled(true);
		getConsistencyCheckPanel().getButtonCheck().setEnabled(true);
		getConsistencyCheckPanel().getButtonCheckServer().setEnabled(true);		
		getConsistencyCheckPanel().getButtonSelectAll().setEnabled(true);
		getConsistencyCheckPanel().getButtonDeselectAll().setEnabled(true);
		getConsistencyCheckPanel().getButtonSave().setEnabled(true);
		getConsistencyCheckPanel().getTableChecks().setEditable(true);
	}
}
