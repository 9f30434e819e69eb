package de.evrirel.eedb.network.ui.dialog;

import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.factory.Factory;

/**
  * Interface must be implemented by all export dialogs, that make it possible
  * to automatically implement open(Factory, AbstractExportFilter) method.
  */
public interface IEditableExportDialog
{
     /**
      * Is called before any manipulation at exportFilter object.
      * @param factory Factory to be used in dialog
      * @param exportFilter empty export filter to be filled based on user input.
      * @return true if data could be prepared by dialog.
      */
     boolean prepareData(Factory factory, AbstractExportFilter exportFilter);

     /**
      * <p>
      * This method has to be implemented to open a dialog (modal) using its open
      * method.
      *
      * @param factory Factory to be used in dialog
      * @param exportFilter empty export filter to be filled based on user input.
      */
     boolean open(Factory factory, AbstractExportFilter exportFilter);
}
