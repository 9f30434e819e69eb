/*
 * Base for export dialogs: open builds the dialog, lets the subclass fill it from an export filter
 * through prepareData, and shows it only if that succeeds. It reports true only when the user did
 * not cancel.
 */
package de.evrirel.eedb.network.ui.dialog.export;

import com.jgoodies.swing.AbstractDialog;

import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.dialog.IEditableExportDialog;

import java.awt.Dialog;
import java.awt.Frame;

public abstract class AbstractExportDialog extends AbstractDialog implements IEditableExportDialog {

	protected AbstractExportDialog(Frame pOwner, String pTitle) {
		super(pOwner, pTitle);
	}

	protected AbstractExportDialog(Frame pOwner) {
		super(pOwner);
	}

	public AbstractExportDialog(Dialog pOwner) {
		super(pOwner);
	}

	@Override
	public boolean open(final Factory fct, final AbstractExportFilter filter) {
		build();
		if (!prepareData(fct, filter))
			return false;
		setVisible(true);
		return !hasBeenCanceled();
	}

}
