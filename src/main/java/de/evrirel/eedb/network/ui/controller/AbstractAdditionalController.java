package de.evrirel.eedb.network.ui.controller;

import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.tool.MainModel;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.MainStatusBar;

import java.awt.Cursor;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public abstract class AbstractAdditionalController {

   protected final static ResourceBundle resGUI = ResourceBundle.getBundle( "GUI" );
   protected final static Logger MLOGGER = Logger.getLogger( AbstractAdditionalController.class );

   private MainFrame defaultFrame;
   private final MainModel mainModel;

   /**
    * Creates a sub controller
    * @param _mainModel
    */
   public AbstractAdditionalController( final MainModel _mainModel ) {
      mainModel = _mainModel;
   }
   
   /**
    * @return located default frame
    */
   protected MainFrame getDefaultParentFrame() {
      // Null until setDefaultFrame is called; nothing here assigns it otherwise.
      return defaultFrame;
   }
   
//###########################################################################################################
//
// Tools
//
//###########################################################################################################

   /**
    * Sets the default frame
    * @param defaultFrame
    */
   public void setDefaultFrame( MainFrame defaultFrame ) {
      this.defaultFrame = defaultFrame;
   }
   

   /**
    * @return the actual factory to work with
    */
   protected Factory getFactory() {
      // Resolved on each call through the main model, so a factory swapped in the model is picked
      // up.
      return getMainModel().getFactory();
   }

   /**
    * @return the mainModel
    */
   public MainModel getMainModel() {
      return mainModel;
   }
   
   /**
    * @return the default parent frame of the main controller
    */
   protected static MainFrame getDefaultParentStaticFrame() {
      // Shared across all sub controllers, unlike the per instance default frame.
      return MainController.getDefaultParentStaticFrame();
   }

   /**
    * @return the status bar of the main page
    */
   protected static MainStatusBar getStatusBar() {
      // Requires the main controller's static frame and its main page to exist; before that this
      // fails on null.
      return getDefaultParentStaticFrame().getMainPage().getStatusBar();
   }
   
   /**
    * Changes the cursor to wait cursor
    */
   protected void setCursorWait() {
      // Both the frame and its main page get the cursor, since the page sets its own and would
      // otherwise keep showing the old one.
      getDefaultParentStaticFrame().setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
      getDefaultParentStaticFrame().getMainPage().setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
   }
   
   /**
    * Sets the cursor back to default
    */
   protected void setCursorDefault() {
      // Resets both components set by setCursorWait; calls should be paired, ideally in a finally
      // block, or the wait cursor stays.
      getDefaultParentStaticFrame().setCursor( Cursor.getDefaultCursor() );
      getDefaultParentStaticFrame().getMainPage().setCursor( Cursor.getDefaultCursor() );
   }

}
