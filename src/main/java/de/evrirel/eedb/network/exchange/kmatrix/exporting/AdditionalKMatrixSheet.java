package de.evrirel.eedb.network.exchange.kmatrix.exporting;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.flexray.KMatrixFlexRaySheet;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

/**
 * Abstract class for an additional sheet which is exported beside an already created KMatrix sheet
 * in the same workbook.
 */
public abstract class AdditionalKMatrixSheet extends DefaultExcelSheet
{
  
  protected KMatrixSheet  kMatrixSheet;

  public AdditionalKMatrixSheet (KMatrixSheet kMatrixSheet)
  {
    // The workbook is taken from the matrix sheet, so this sheet is always written into the same
    // workbook as the matrix it describes.
    super(kMatrixSheet.getExcelWorkbook());
    this.kMatrixSheet = kMatrixSheet;
  }
  
  protected Bus getBus ()
  {
    return kMatrixSheet.getBus();
  }
  
  protected final Configuration getConfiguration ()
  {
    return kMatrixSheet.getConfiguration();
  }
  
  /**
   * @return true if the sheet is a matrix of a FlexRay bus system
   */
  protected boolean isFlexRay ()
  {
    // Only the runtime type of the matrix sheet decides this; a FlexRay bus handed to another
    // sheet type still counts as not FlexRay.
    return kMatrixSheet instanceof KMatrixFlexRaySheet;
  }

  public abstract void createContent ();

}
