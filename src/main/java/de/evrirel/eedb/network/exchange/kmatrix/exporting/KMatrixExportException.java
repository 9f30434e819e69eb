package de.evrirel.eedb.network.exchange.kmatrix.exporting;

import de.evrirel.eedb.network.errorhandling.LocalizedException;

/**
 * @brief Ausnahme im Export der K-Matrix.
 * 
 */
public class KMatrixExportException extends LocalizedException
{
   /**
    * Create an empty KMatrixExportException.
    */
   public KMatrixExportException()
   {
   }

   /**
    * Create a KMatrixExportException with the specified message.
    * 
    * @param pMessage Message.
    */
   public KMatrixExportException(String pMessage)
   {
      // The message is handed to LocalizedException unchanged.
      super(pMessage);
   }

}
