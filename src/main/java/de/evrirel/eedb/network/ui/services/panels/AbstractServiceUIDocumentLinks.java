/*
 * Document link panel for services that hides the save button, narrows the shown links through an
 * abstract filter and turns file selection into a service import. After admin and create-rights
 * checks, selectFiles shows a chooser with FIBEX, JSON and ARXML filters and a version number
 * accessory. It then imports the chosen file into the currently selected service through the main
 * controller, and returns the file only when that import reports success.
 */
package de.evrirel.eedb.network.ui.services.panels;

import de.evrirel.eedb.network.businessobjects.DocumentLink;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.VersionNumberPanel;
import de.evrirel.eedb.network.ui.filesystem.AUTOSARFilter;
import de.evrirel.eedb.network.ui.filesystem.JSONFilter;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.filesystem.XMLFilter;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.tellevo.collection.CollectionsOps;

import java.io.File;
import java.util.Collection;

import javax.swing.JFileChooser;

public abstract class AbstractServiceUIDocumentLinks extends DocumentLinkUI
{
   /**
    * Version number entered in the accessory on the last approved selection; it is kept after
    * selectFiles returns.
    */
   private String versionNumber;
   /**
    * This is the default constructor
    */
   public AbstractServiceUIDocumentLinks ()
   {
      super();
   }

   @Override
   protected void initialize()
   {
      super.initialize ();
      getButtonSave ().setVisible(false);
   }

   @Override
   protected void resetDocuments()
   {
      super.resetDocuments ();
      // The table is replaced with the subclass's filtered list only when the documented element
      // has links; otherwise the base reset stays in effect.
      if (mDocumented != null  &&  CollectionsOps.notEmpty(mDocumented.getDocumentLinks())) {
         // Filter document links if necessary
         getDocumentLinkTableModel().setRowObjects(filterDocumentLinks(mDocumented.getDocumentLinks()));
      }
   }
   
   protected abstract Collection<DocumentLink> filterDocumentLinks(Collection<? extends DocumentLink> allDocumentLinks);

   @Override
   protected void prepareFileSelection (SecureFileChooser lFileDialog)
   {
      super.prepareFileSelection(lFileDialog);
      // Limits the chooser to one file and adds AUTOSAR, FIBEX and JSON filters on top of the base
      // setup.
      lFileDialog.setMultiSelectionEnabled(false);
      lFileDialog.addChoosableFileFilter(new AUTOSARFilter ());
      lFileDialog.addChoosableFileFilter(XMLFilter.FIBEX_FILTER);
      lFileDialog.addChoosableFileFilter(new JSONFilter());
   }

   @Override
   protected File[] selectFiles()
   {
      Factory fct = MainController.getInstance().getFactory();
      // Administrators are refused before the rights check; both refusals show a message and
      // return null.
      if (getFactory().getUser().isAdministrator()) {
         EEDBOptionPane.showDialog(0, "Diese Aktion ist für Administratoren nicht verfügbar");
         return null;
      }
      if (!fct.getUser().isAllowedToCreate(Service.class)) {
         EEDBOptionPane.showMessageDialog(MainController.getDefaultParentStaticFrame (), "UNSUFFICIENT_RIGHTS_TO_CREATE_ELEMENT");
         return null;
      }
      
      SecureFileChooser sfc = new SecureFileChooser();
      sfc.setName("importServiceDialog");
      sfc.addChoosableFileFilter(XMLFilter.FIBEX_FILTER);
      sfc.addChoosableFileFilter(new JSONFilter ());
      sfc.addChoosableFileFilter(XMLFilter.ARXML_FILTER);
      // FIBEX is the preselected filter.
      sfc.setFileFilter(XMLFilter.FIBEX_FILTER);
      VersionNumberPanel versionNumberPanel = new VersionNumberPanel ();
      versionNumberPanel.setName("versionNumberPanel");
      sfc.setAccessory(versionNumberPanel);
      // process file selection
      int result = sfc.showOpenDialog(MainController.getDefaultParentStaticFrame ());
      File file = sfc.getSelectedFile();
      // A cancel, no selected file, or a current selection that is not a Service all return null
      // without importing.
      if (result == JFileChooser.APPROVE_OPTION  &&  file != null) {
         versionNumber = versionNumberPanel.getNumber();
         Object selection = MainController.getInstance ().getMainModel ().getSelection ();
         if (selection instanceof Service) {
            // Returns the one-element array only if the import reports success.
            if (MainController.getInstance ().cmdImportServices ((Service)selection, versionNumber, file)) {
               File[] fileArray = {file};
               return fileArray;
            }
         }
      }
      return null;
   }
}
