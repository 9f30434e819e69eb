package de.evrirel.eedb.network.ui.dialog;

import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.ui.controller.MainController;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingWorker;

/**
 *  
 * Dialog that performs an action in background and shows progress.
 * 
 */
public abstract class NewProgressDialog extends ProgressDialog
{
   protected static final ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
   
   /**
    * TRUE, if exceptions, which occur during performa shall be re-thrown after 
    * closing the dialog. If FALSE, the errors must be rendered by the caller recalling 
    * the exceptions property after the open method has been called. 
    */
   public boolean throwException = true;
   
   /** 
    * Associated exception to the action performed when opening. If the opening succeeds, this field will be NULL, otherwise 
    * will contain the exception that occurred. Usefull if execptions should not be rethrow from within the open method.
    */
   public List<LocalizedException> exceptions = null;
   
   /**
    * If an error occurs while doInBackgound is executed.
    */
   public Exception throwable = null;

   /** Set on the event thread when the work has ended and its results are stored. */
   private boolean finished = false;

   
   public NewProgressDialog(String title, String description)
   {
      // The cancel button is always off, because the work cannot be cancelled from the dialog.
      super(MainController.getDefaultParentStaticFrame(), title, description, false);
   }
   
   public NewProgressDialog(String title, String description, boolean throwException)
   {
      super(MainController.getDefaultParentStaticFrame(), title, description, false);
      this.throwException = throwException;
   }

   /**
    * @throws Exception any throwable is allowed to be not interrupt EDT.
    */
   protected abstract List<LocalizedException> perform() throws Exception;
   
   
   /**
    * Starts the worker before the blocking dialog opens; close in done ends the dialog, and only
    * then is a stored failure rethrown on the caller's thread.
    */
   @Override 
   public void open() 
   {
      SwingWorker<List<LocalizedException>, Object> worker = new SwingWorker<List<LocalizedException>, Object>()
      {
         @Override
         protected List<LocalizedException> doInBackground() throws Exception
         {
            return perform();
         }
         
         @Override
         protected void done()
         {
            // The results are stored before the dialog closes, as a caller off the event thread
            // reads them once it is closed; it is closed before they are shown.
            try
            {
               // get wraps failures of perform in an ExecutionException; that wrapper, not the
               // cause, is stored and rethrown.
               NewProgressDialog.this.exceptions = get();
            }
            catch (Exception throwable)
            {
               NewProgressDialog.this.throwable = throwable;
            }
            finished = true;
            close();
            try
            {
               handleExceptions();
            }
            catch (Exception throwable)
            {
               NewProgressDialog.this.throwable = throwable;
            }
         }
      };
      // Off the event thread done may close the dialog before it shows; then it closes once shown.
      addComponentListener(new ComponentAdapter()
      {
         @Override
         public void componentShown(ComponentEvent e)
         {
            if (finished)
            {
               close();
            }
         }
      });
      worker.execute();
      
      super.open();
      
      // see if exception occured and retrhow it if needed
      if (this.throwException && this.throwable != null)
      {
         if (this.throwable instanceof RuntimeException)
         {
            throw (RuntimeException) this.throwable;
         }
         else
         {
            throw new RuntimeException(this.throwable);
         }
      }
      
   }
   
   /**
    * Closing by the user is ignored while the work runs; only the worker may close the dialog.
    */
   @Override
   protected void doCloseWindow()
   {
      // do nothing because the background worker closes the dialog when done
   }

   /**
    * Reported errors are shown together, one localized message per line; with throwException false
    * the caller reads exceptions itself.
    */
   protected void handleExceptions()
   {
      if (throwException && exceptions != null && !exceptions.isEmpty())
      {
         StringBuilder buf = new StringBuilder();
         for (LocalizedException ex : exceptions)
         {
            buf.append(String.format("%s%n", ex.getLocalizedMessage()));
         }
         
         EEDBOptionPane.showDialog(0, buf.toString());
      }
   }
   
   /* (non-Javadoc)
    * @see java.awt.Window#getPreferredSize()
    */
   @Override
   public Dimension getPreferredSize()
   {
      return new Dimension(400, 200);
   }
   
}
