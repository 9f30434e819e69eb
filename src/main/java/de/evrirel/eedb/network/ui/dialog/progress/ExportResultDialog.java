/*
 * Runs one export filter's exporter as a progress task and keeps the run result in the public
 * field. The title and description are looked up from the filter class's simple name plus .Name
 * and .Description.
 */
package de.evrirel.eedb.network.ui.dialog.progress;

import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.IFilterCalledExport;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;

import java.util.List;

public class ExportResultDialog extends NewProgressDialog {

    public ExportRunResult result;
    AbstractExportFilter filter;

    public ExportResultDialog(final AbstractExportFilter filter) {
        super(ExchangeResources.getString(filter.getClass().getSimpleName() + ".Name"), ExchangeResources
                .getString(filter.getClass().getSimpleName() + ".Description"));
        this.filter = filter;
    }

    @Override
    protected List<LocalizedException> perform() throws Exception {
        try {
    		// Any exception from creating or running the exporter becomes a technical error in a
    		// new result instead of propagating, so result is non-null whenever perform returns.
    		final IFilterCalledExport exporter = filter.createExporter();
			result = exporter.export(filter);
        } catch (final Exception e) {
            result = new ExportRunResult();
            result.addTechnicalError(e);
        }
        return null;
    }

    @Override
    protected void handleExceptions() {
        super.handleExceptions();
        // The filter reference is dropped after the base handling, while result stays available.
        filter = null;
    }
}
