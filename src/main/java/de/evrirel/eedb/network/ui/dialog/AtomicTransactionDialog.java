package de.evrirel.eedb.network.ui.dialog;

import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.Factory;

import java.util.List;

/** 
 * Dialog that performs an action in background and shows progress.  
 * 
 * The operation will be performed with a single factory transaction (from begin to commit/revert). 
 * 
 */
public abstract class AtomicTransactionDialog extends NewProgressDialog
{

   /** 
    * The factory this action is performed on. 
    */
   protected final Factory fct;
      
   /**
    * Performs commit or revert according to function success. 
    */
   @Override
   protected final List<LocalizedException> perform() throws Exception
   {
      // The factory transaction is always ended here, either by commit or by revert, before
      // returning or rethrowing.
      try
      {
         List<LocalizedException> res = performAtomicTransaction(); 
         
         // A non-empty error list counts as failure and reverts; null or an empty list commits.
         if (res != null && !res.isEmpty())
         {
            fct.revertAndResume(true);
         }
         else
         {
            fct.commitAndResume();
         }
         
         return res;
      }
      catch (Exception ex)
      {
         // on fail revert
         fct.revertAndResume(true);
         
         // then only throw
         throw ex;
      }
   }
   
   /**
   * @param fct factory to operate on.
   * @param title title of the dialog.
   * @param description description of the dialog.
   */
   public AtomicTransactionDialog(Factory fct, String title, String description)
   {
      super(title, description);
      this.fct = fct; 
   }
   
   /**
    * Returns the errors of the transaction; null or an empty list means success and leads to a
    * commit.
    */
   protected abstract List<LocalizedException> performAtomicTransaction() throws Exception;
   
   
}
