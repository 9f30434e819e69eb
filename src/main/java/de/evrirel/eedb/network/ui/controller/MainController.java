/*
 * Turns menu commands into actions on the current Factory, which lives in the MainModel, and hands
 * exports, imports, permissions, element edits and login to five sub-controllers built in the
 * constructor. Most commands first commit the selected element through cmdSaveElement(true), then
 * call a sub-controller and pass its boolean outcome through handleResult, which tells the export
 * controller when a run did not go through. initialize must run before getInstance, and
 * setDefaultParentFrame before any command that touches the main page, status bar or title, since
 * those read the frame. As the IFactoryController it also receives commit, rollback, delete and
 * optimistic-lock callbacks from the factory and rebroadcasts them as MainModel property changes.
 * An export monitor is stopped before logins, refreshes and the export dialog, and
 * cmdOpenExportDialog starts it again afterwards.
 */
package de.evrirel.eedb.network.ui.controller;

import com.jgoodies.uif_lite.application.ResourceUtils;
import com.jgoodies.uifextras.convenience.DefaultAboutDialog;
import com.jgoodies.uifextras.convenience.DefaultSupportDialog;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Differentiable;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.evrirel.eedb.network.businessobjects.can.CANExample;
import de.evrirel.eedb.network.businessobjects.can.PDUConstant;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.businessobjects.global.IElementWithUniqueName;
import de.evrirel.eedb.network.businessobjects.most.AbstractFBlock;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.BAPALsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFBlock;
import de.evrirel.eedb.network.businessobjects.most.BAPFLsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.businessobjects.most.FlexibleUserOfParameter;
import de.evrirel.eedb.network.businessobjects.most.FunctionCatalogAttributes;
import de.evrirel.eedb.network.businessobjects.most.IReferenceCount;
import de.evrirel.eedb.network.businessobjects.most.ISharedReferenceTarget;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionGroup;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionInstance;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.SharedReference;
import de.evrirel.eedb.network.businessobjects.review.Bussystem;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Requirement;
import de.evrirel.eedb.network.businessobjects.review.RequirementCategory;
import de.evrirel.eedb.network.businessobjects.review.RequirementModule;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTable;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;
import de.evrirel.eedb.network.businessobjects.s3.ExportReferenceStatus;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExport;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExportJob;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.CommunicationPortRequirement;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.diff.ui.CompareHelper;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.kennfolgen.importer.KennfolgenImporter;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.factory.Factorable;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.IFactoryController;
import de.evrirel.eedb.network.factory.INISettings;
import de.evrirel.eedb.network.factory.MemDBFactory;
import de.evrirel.eedb.network.factory.MemoryFactory;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.ActionLogger;
import de.evrirel.eedb.network.tool.MainModel;
import de.evrirel.eedb.network.tool.kennfolgen.KennfolgenHelper;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.MainPage;
import de.evrirel.eedb.network.ui.MainStatusBar;
import de.evrirel.eedb.network.ui.baselining.BaselineJobsDialog;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurationMembershipDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.dialog.element.SelectElementFromTreeDialog;
import de.evrirel.eedb.network.ui.dialog.element.SelectElementListDialog;
import de.evrirel.eedb.network.ui.dialog.user.TransferRightsDialog;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.filesystem.SecureFileOpener;
import de.evrirel.eedb.network.ui.filesystem.XLSXFilter;
import de.evrirel.eedb.network.ui.filesystem.XMLFilter;
import de.evrirel.eedb.network.ui.s3.ExportMonitor;
import de.evrirel.eedb.network.ui.s3.ExportOverviewDialog;
import de.evrirel.eedb.network.ui.s3.admin.ExportOverviewDialogAdmin;
import de.evrirel.eedb.network.ui.s3.panels.ReferenceExportJobDialog;
import de.evrirel.eedb.network.ui.sbt.svapilot.importer.SVAMultiImportDialog;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.evrirel.eedb.network.ui.tree.ElementTreeModelFilter;
import de.tellevo.util.FileUtils;
import de.tellevo.util.LOG;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * Controller class for the main application. Receives notifications from the view (menu) and performs the actions.
 */
public final class MainController implements IFactoryController {

    /**
     * Relative path; cmdUserManual resolves it against the process working directory, so the PDF
     * is looked up relative to where the application was started, not relative to the class path.
     */
    private static final String         MOST_EDITOR_USER_MANUAL_FILE = "doc/MOST_Editor_User_Manual.pdf";

    // //////////////////////////////////////////////////////////////////////////////////
    // STATIC CONSTANTS
    // //////////////////////////////////////////////////////////////////////////////////
    private final static List<Class> MOST   = new ArrayList<Class>();

    static {
        // Each class-group list is filled once in a static initializer when the class loads; the
        // lists are private and mutable.
        MOST.add(MOSTFBlock.class);
        MOST.add(MOSTFunctionGroup.class);
        MOST.add(MOSTFunction.class);
        MOST.add(MOSTParameter.class);
        MOST.add(MOSTUnit.class);
    }

    private final static List<Class> BAP    = new ArrayList<Class>();

    static {
        BAP.add(BAPALsg.class);
        BAP.add(BAPFLsg.class);
        BAP.add(BAPFBlock.class);
        BAP.add(BAPFunction.class);
        BAP.add(BAPParameter.class);
        // MOSTUnit is listed here as well as in MOST, so unit elements belong to both the MOST and
        // the BAP group.
        BAP.add(MOSTUnit.class);
    }

    private final static List<Class> REVIEW = new ArrayList<Class>();

    static {
        REVIEW.add(Vehicle.class);
        REVIEW.add(EcuType.class);
        REVIEW.add(Bussystem.class);
        REVIEW.add(RequirementModule.class);
        REVIEW.add(RequirementCategory.class);
        REVIEW.add(Requirement.class);
        REVIEW.add(Review.class);
    }

    /**
     * liste von nicht erstellbaren
     */
    public final static List<Class<?>> UNCREATABLES = new ArrayList<Class<?>>();

    static {
        // Public and mutable, so other code can read or change it at runtime. Membership is by
        // exact Class object, so a contains check does not match subclasses of these types.
        UNCREATABLES.add(FunctionCatalogAttributes.class);
        UNCREATABLES.add(PDUConstant.class);
        UNCREATABLES.add(ReviewMappingTable.class);
        UNCREATABLES.add(Function.class);
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // ENUMS
    // //////////////////////////////////////////////////////////////////////////////////
    public static enum FIBEXVersion {
        /**
         * Selects the output format of the FlexRay cluster export: cmdExportFlexRayCluster passes
         * fibexPlus and cmdExportFIBEX31FlexRayCluster passes fibex31.
         */
        fibexPlus, fibex31
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // ATTRIBUTES
    // //////////////////////////////////////////////////////////////////////////////////
    private static MainController  instance;

    /**
     * The sub-controllers are final and created once in the constructor, all on the same
     * MainModel, so they always see the same current factory and selection as this controller.
     */
    private final ExportController exportController;
    private final ImportController importController;
    private final PermissionController permissionController;
    private final ElementController elementController;
    private final LoginController loginController;
    private final MainModel        mainModel;

    /**
     * Null until setDefaultParentFrame is called; getMainPage, getStatusBar and setTitle
     * dereference it.
     */
    private MainFrame              defaultParentFrame;

    /**
     * Replaced by startExportMonitor; stopExportMonitor stops it but keeps the reference, so a
     * later stop reaches the same, already stopped monitor again.
     */
    private ExportMonitor          exportMonitor;

    /**
     * Static copy of the frame, kept in step by setDefaultParentFrame, for callers without an
     * instance and as dialog parent in the Kennfolgen, import and reference-export commands.
     */
    private static MainFrame       defaultParentStaticFrame;

    // //////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    // //////////////////////////////////////////////////////////////////////////////////
    private MainController(MainModel pMainModel) {
        super();
        mainModel = pMainModel;
        // LoginController is the only sub-controller that receives this controller as well as the
        // model, so it can call back into it during login.
        loginController = new LoginController(pMainModel, this);
        exportController = new ExportController(pMainModel);
        importController = new ImportController(pMainModel);
        permissionController = new PermissionController(pMainModel);
        // ElementController shares the PermissionController created just above instead of creating
        // its own, so the two work on one permission instance; that is why permissionController is
        // built first.
        elementController = new ElementController(pMainModel, permissionController);
    }

    /**
     * Each call replaces the singleton; getInstance returns the newest instance, and any earlier
     * instance keeps its own sub-controllers.
     */
    public static MainController initialize(MainModel pMainModel) {
        instance = new MainController(pMainModel);
        return instance;
    }

    /**
     * Throws before initialize has run, so callers fail early instead of working on a null
     * controller.
     */
    public static MainController getInstance() {
        if(instance == null)
            throw new RuntimeException("MainController not initialized yet!");
        return instance;
    }

    /**
     * Returns at once when a non-file factory such as a database session is active, so this
     * command never discards database data.
     */
    public void cmdNewFile() {
        if(getFactory() != null && !getFactory().isFileBased()) // eigentlich nur für xml!
            return;
        // Only a CANCEL_OPTION answer stops the command; every other result, including closing the
        // dialog, goes on to build the new model.
        if(EEDBOptionPane.showConfirmDialog(JOptionPane.CANCEL_OPTION, "Aktuelle Daten verwerfen und neues Modell erstellen ?") == JOptionPane.CANCEL_OPTION)
            return;
        // The new in-memory factory opens registration before the example configuration is
        // registered into it, so the configuration becomes a managed object of that factory.
        MemoryFactory lFactory = new MemDBFactory(this);
        lFactory.startRegister();
        CANExample canExample = CANExample.example5();
        lFactory.registerNewObject(canExample.getConfiguration());
        // updateTitle and showStatus read getFactory(), which here still returns the previous
        // factory; the new factory becomes current only at setFactory below.
        updateTitle();
        getStatusBar().showStatus(getFactory());
        getStatusBar().showActionKey("fileNew");
        getMainModel().setFactory(lFactory);
        // The configuration is set after the factory is installed in the model, so the new factory
        // starts with the example configuration selected.
        lFactory.setConfiguration(canExample.getConfiguration());
    }

    public void cmdNewXMLFile() {
        // savePossibleOpenFile only prompts for a file-based factory; for a database factory it
        // returns true and the following check then ends the command.
        if(!savePossibleOpenFile())
            return;
        if(getFactory() != null && !getFactory().isFileBased())
            return;
        // The model builds and installs the new XML factory itself, so getFactory() returns it
        // from here on.
        getMainModel().newXMLFactory(this);
        // Only the MOST editor seeds the new model with the default units; other modes start with
        // an empty file.
        if(ApplicationContext.isMOSTEditor())
            importController.readDefaultUnits(this);
        updateTitle();
        getMainPage().getTaskPane().showMOSTFBlockView();
        getStatusBar().showStatus(getFactory());
        getStatusBar().showActionKey("fileNew");
    }

    public void cmdNewTestData() {
        // The model creates and installs the sample factory, with this controller passed as its
        // IFactoryController for callbacks.
        getMainModel().loadSampleFactory(this);
    }

    public void cmdNewEmptyData() {
        // Same as cmdNewTestData but the model installs an empty factory.
        getMainModel().loadEmptyFactory(this);
    }

    /**
     * Creates a new Factory with a selected XML File. If invoked via the menu there will be a dialog to choose the
     * File. If the File is null the Dialog will be fired otherwise not.
     * 
     * @param pFile
     *            null or a XML File from which the factory should be created.
     * @return <code>true</code> if the file has been opened
     */
    public boolean cmdOpenXMLFile(File pFile, boolean waitDialog) {
        // Opening a file is refused while a database session is active, and the user may cancel
        // via the save prompt before anything is read.
        if(getFactory() != null && !getFactory().isFileBased())
            return false;
        if(!savePossibleOpenFile())
            return false;
        // The fresh factory gets the stored XML directory; user and configuration are null because
        // no session is involved.
        XMLFactory factory = new XMLFactory(this, EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.XML, null, null));
        // Runs before importFile, so the new factory already holds those units when the file
        // content is read into it.
        importController.readUnitsFromEmptyFCAT(factory, this);
        File file = importController.importFile(factory,
                                                true,
                                                false,
                                                false,
                                                pFile,
                                                waitDialog);
        // A null result means nothing was opened; the new factory is dropped and the previously
        // current factory stays active.
        if(file == null)
            return false;
        // The file is recorded on the factory so cmdSaveFile and savePossibleOpenFile can later
        // write back to it without asking for a path.
        factory.setFile(file);
        // we have read it with success so we set the factory
        setFactory(factory);
        getMainPage().getTaskPane().showMOSTFBlockView();
        getStatusBar().showStatus(factory);
        getStatusBar().showActionKey("fileOpened");
        updateTitle();
        return true;
    }

    /**
     * Saves the current model in place. The MOST editor writes an XMLFactory to its stored file;
     * the test editor writes a MemDBFactory, falling back to Save As when no file is known yet. In
     * any other mode nothing is written.
     */
    public boolean cmdSaveFile() {
        if(ApplicationContext.isMOSTEditor() && getFactory() instanceof XMLFactory) {
            exportController.exportMostDB((XMLFactory) getFactory(), ((XMLFactory) getFactory()).getFile());
            getStatusBar().showActionKey("fileSaved");
            updateTitle();
        } else if(ApplicationContext.getApplicationMode() == ApplicationContext.Mode.TEST_EDITOR) {
            // The assert only runs with assertions enabled; without them a different factory type
            // fails at the cast below.
            assert getFactory() instanceof MemDBFactory;
            MemDBFactory fct = (MemDBFactory) getFactory();
            // A model never saved before has no file; Save As chooses one. Its result is not
            // passed on, so the method still returns true.
            if(fct.getFile() == null) {
                cmdSaveAsFile();
                return true;
            }
            exportController.exportBusnetDB(fct, fct.getFile());
            getStatusBar().showActionKey("fileSaved");
            updateTitle();
        }
        // Every path returns true, so savePossibleOpenFile treats a YES answer as permission to
        // continue.
        return true;
    }

    /**
     * Picks the busnet export for the test editor and the MOST export for every other mode; both
     * ask for a target file.
     */
    public boolean cmdSaveAsFile() {
        boolean saved;
        if(ApplicationContext.getApplicationMode() == ApplicationContext.Mode.TEST_EDITOR) {
            saved = handleResult(exportController.exportBusnetDBWithDialog());
        } else {
            saved = handleResult(exportController.exportMostDBWithDialog());
        }
        // The title changes only after a successful save, since the file name shown in it may have
        // changed.
        if(saved)
            updateTitle();
        return saved;
    }

    public void cmdExportFile() {
        cmdSaveElement(true); // falls noch ungespeichert, wird vorher synchronisiert
        // handleResult returns the export result and calls exportCancelled on the export
        // controller when it is false.
        handleResult(exportController.cmdExportXML());
    }

    public void cmdExportHTMLFile() {
        // As with each export command below, the selected element is committed silently first, so
        // the exported file reflects pending edits.
        cmdSaveElement(true);
        handleResult(exportController.cmdExportHTML());
    }

    public void cmdExportSSWFile() {
        cmdSaveElement(true);
        handleResult(exportController.cmdExportSSWWithDialog(true));
    }

    public void cmdExportKennungsfolgen() {
        cmdSaveElement(true);
        handleResult(exportController.cmdExportKennungsfolgen());
    }

    public void cmdImportXMLFile(File pFile) {
        // The pending edit is committed before the factory null check; cmdSaveElement itself
        // returns quietly when no factory is set.
        cmdSaveElement(true);
        if(getFactory() == null)
            return;
        // Importing XML into an existing model needs the importer privilege on the logged-in user;
        // without it a message is shown and nothing is read.
        if(!getFactory().getUser().isAllowedToImportXML()) {
            EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "OPERATION_NEEDS_IMPORTER_PRIVILEGE");
            return;
        }
        // Imports into the current factory; the returned file is non-null only when something was
        // imported.
        File file = importController.importFile(getFactory(),
                                                true,
                                                true,
                                                true,
                                                pFile,
                                                true);
        if(file != null) {
            // Detail views are closed only after a successful import, since the objects they
            // display may have been changed by it.
            getMainPage().closeDetailViews();
            ActionLogger.log(ActionLogger.Type.import_xml_most, file.getAbsolutePath());
        }
    }

    public void cmdImportBusnetDB() {
        // The busnet file is read into a brand new factory with registration already open, so the
        // current model is untouched unless the import returns a file.
        MemDBFactory newFactory = new MemDBFactory(this);
        newFactory.startRegister();

        File file = importController.importBusnetFile(newFactory, null);
        if(file != null) {
            // Only after a successful import does the new factory replace the current one, and its
            // file is then recorded for later saves.
            setFactory(newFactory);
            newFactory.setFile(file);
            getMainPage().closeDetailViews();
            updateTitle();
            ActionLogger.log(ActionLogger.Type.import_xml_most, file.getAbsolutePath());
        }
    }

    public void cmdImportSBT() {
        // The editable check comes first so a read-only database shows its message and no commit
        // or refresh runs.
        if(!checkEditable()) {
            return;
        }
        cmdSaveElement(true);
        // Commits pending changes and reloads the cache before the SBT import, so the import works
        // on current data.
        cmdRefreshDatabase(true);
        importController.importSBT();
    }

    public void cmdCloseXMLFile() {
        // Only the MOST editor asks whether to save; in other modes the model is closed without a
        // prompt.
        if(ApplicationContext.isMOSTEditor() && !savePossibleOpenFile()) { // nette abfrage, ob weitergemacht wird oder nicht
            return;
        }
        // The selection is reset before the factory is cleared, so views do not keep pointing at
        // objects of the closed model.
        getMainModel().resetSelection();
        setFactory(null);
        updateTitle();

        getStatusBar().clearStatus();
        getStatusBar().showActionKey("fileClosed");

    }

    public void cmdLoginToDatabase() {
        // The monitor belongs to the old session and is stopped before switching users.
        stopExportMonitor();
        // Clearing the selection first lets views drop objects of the old session before the login
        // replaces the factory.
        if(getMainModel().getSelection() != null)
            getMainModel().setSelection(null, this);
        // A failed or cancelled interactive login leads to application exit; there is no session
        // to fall back to.
        if(!loginController.login())
            aboutToExitApplication();
        Factory fct = getFactory();
        // Post-login actions run only for non-administrator users and only outside server mode;
        // they also need a factory and a user after login.
        if(fct != null && fct.getUser() != null && !fct.getUser().isAdministrator() && !ApplicationContext.isServer())
            MainControllerHelper.doPostLoginNonAdminActions(fct);
    }

    public void cmdLoginToDatabase(String user, String pwd, BaselineControl baseline) {
        stopExportMonitor();
        if(getMainModel().getSelection() != null)
            getMainModel().setSelection(null, this);
        // The user name is stored in the properties before the login attempt, so it is kept even
        // when the login then fails.
        EEDBProperties.setUser(user);
        // logoff old user and login with new user
        if(getFactory() instanceof DBFactoryClient) {
            ActionLogger.log(ActionLogger.Type.logout, getFactory().getUser());
            ((DBFactoryClient) getFactory()).logoutOfDatabase();
        }
        if(!loginController.loginToDatabase(user, pwd, baseline))
            return;
        // After a successful login, cached element lists are marked for reload so they are rebuilt
        // with the new user's view.
        ElementCache.markReload();
        Factory fct = getFactory();
        if(fct != null && fct.getUser() != null && !fct.getUser().isAdministrator() && !ApplicationContext.isServer())
            MainControllerHelper.doPostLoginNonAdminActions(fct);
    }

    /**
     * RefreshDatabase
     * 
     * @param commit
     *            soll ein commit erzwungen werden?
     */
    public synchronized void cmdRefreshDatabase(boolean commit) {
        // Synchronized with setFactory, so a refresh and a factory switch do not interleave. The
        // monitor is stopped and not restarted here.
        stopExportMonitor();
        if(getFactory() != null)
            getFactory().clearCache(/* reload */commit);
        ElementCache.markReload();
        // All UI caches and the element cache are cleared together, so no view keeps objects read
        // before the refresh.
        UIController.getUIController().clearAll();

        mainModel.setFactory(getFactory()); // reread user rights !!!!
        // Re-runs the last task action so the view the user was on is rebuilt from the refreshed
        // data.
        getMainPage().getTaskPane().runLastTaskAction();
    }

    /**
     * Monitors the factory passed in, but the administrator and baseline checks read getFactory();
     * administrators and baseline sessions never get a monitor.
     */
    void startExportMonitor(Factory fct) {
        if(getFactory().getUser().isAdministrator())
            return;
        if(getFactory().isBaseline())
            return;
        // Any running monitor is stopped before its replacement starts, so at most one monitor
        // runs at a time.
        stopExportMonitor();
        exportMonitor = new ExportMonitor(fct, getStatusBar());
        exportMonitor.start();
        // rememberLastVisit is called after start, on the new monitor.
        exportMonitor.rememberLastVisit();
    }

    private void stopExportMonitor() {
        if(exportMonitor != null)
            exportMonitor.stop();
    }

    private MainStatusBar getStatusBar() {
        // Goes through the main page, so it needs the default frame to be set.
        return getMainPage().getStatusBar();
    }

    public void cmdChangeVisibilityWithDialog() {
        permissionController.changeVisibilityWithDialog();
    }

    public void setConfiguration(Configuration config) {
        // The model changes first so updateTitle already sees the new configuration when the title
        // is rebuilt.
        mainModel.setConfiguration(config);
        updateTitle();
        // The configuration is logged after the change, including when the title update found no
        // factory.
        ActionLogger.log(ActionLogger.Type.change_configuration, config);
    }

    public void cmdExportGatewayMatrix() {
        // Without a factory the command does nothing, not even the silent save.
        if(getFactory() != null) {
            cmdSaveElement(true);
            handleResult(exportController.cmdExportGatewayMatrixFileWithDialog());
        }
    }

    public void cmdNewElement() {
        // Passes a null type with a transaction, leaving the choice of type to ElementController.
        cmdNewElementOfType(null, true);
    }

    public void cmdNewElementOfTypeOfSelected() {
        Object lSelectedObject = mainModel.getSelection();
        // Nothing is created without a selection or in a read-only database; the read-only case
        // shows a message.
        if(lSelectedObject == null || !checkEditable())
            return;
        // Uses the runtime class of the selected object, not the model's selection type used by
        // cmdNewElementOfSameType.
        Object lNewObject = cmdNewElementOfType(lSelectedObject.getClass());
        // Only a successful creation is logged.
        if(lNewObject != null)
            ActionLogger.log(ActionLogger.Type.new_same_type, lNewObject);
    }

    public Object cmdNewElementOfType(Class pType) {
        return cmdNewElementOfType(pType, true);
    }

    /**
     * Creates a new element of the given type without a transaction.
     * 
     * @param pType
     */
    public Object cmdNewElementOfTypeNoTransaction(Class pType) {
        // Passing false makes ElementController create the element without starting its own
        // transaction.
        return cmdNewElementOfType(pType, false);
    }

    public Object cmdNewElementOfType(Class pType, boolean pTransactionNeeded) {
        // All element-creation commands end here; the result is the new object or null.
        return elementController.createNewElementOfType(pType, pTransactionNeeded);
    }

    /**
     * Represents the "Unmerge Element" command. The element will be removed from one of the FBlocks and a copy will be created as a new element.
     */
    public void cmdUnMergeElement() {

        // Splits one shared element into separate copies so each user gets its own instance. Only
        // MOSTParameter and MOSTFunction are handled; other types pass the checks and the
        // confirmation but change nothing.
        Collection<?> selectedObjects = mainModel.getSelections();

        if(!ElementController.filterUnremovableElements(getFactory(),
                                                        selectedObjects))
            return;

        // Unmerging needs exactly one selected element; any other count ends the command silently.
        if(selectedObjects.size() != 1)
            return;

        Object selectedElement = selectedObjects.iterator().next();

        // An element referenced once or less has nothing to split, so no confirmation is shown.
        if((selectedElement instanceof IReferenceCount) && (((IReferenceCount) selectedElement).getReferenceCount() <= 1))
            return;

        int res = EEDBOptionPane.showConfirmDialog(getDefaultParentFrame(),
                                                   "CONFIRM_UNMERGE_ELEMENTS");
        if(res != JOptionPane.YES_OPTION)
            return;

        try {
            if(selectedElement instanceof MOSTParameter)
                unMergeParameter((MOSTParameter) selectedElement);
            if(selectedElement instanceof MOSTFunction)
                unMergeFunction((MOSTFunction) selectedElement);

            // Commit and forceTreeExpand events are only fired for the two handled types, so the
            // tree reloads and shows the new copies.
            if((selectedElement instanceof MOSTParameter) || (selectedElement instanceof MOSTFunction)) {
                ElementCache.markReload();
                getMainModel().firePropertyChange("commit", null, selectedElement, this);
                getMainModel().firePropertyChange("forceTreeExpand", null, selectedElement, this);
            }
        } catch(Exception e) {
            // Any exception is logged at info level and swallowed; the user sees no dialog, and
            // changes made before the failure are not reverted here.
            LOG.logger().info("Exception by setting context: " + e.getMessage() + "\n");
        }
    }

    private void unMergeFunction(MOSTFunction function) {
        // A shared function is split per shared-reference target; an unshared one is split per
        // FBlock that uses it.
        if(function.isShared()) {

            Collection<ISharedReferenceTarget> targets = function.computeTargets();

            for(ISharedReferenceTarget target: targets)
                unMergeSharedFunction(function, target);

        } else {
            List<?> blocks = new ArrayList<Object>(function.getFBlocks());
            // Starts at index 1, so the first FBlock keeps the original function and each later
            // FBlock gets its own deep copy; for FBlocks [A, B, C], A keeps it and B and C receive
            // two new copies.
            for(int i = 1; i < blocks.size(); i++) {
                // The FBlocks are copied into a list first, so exchangeFunction changing
                // getFBlocks() inside the loop does not shift the indices.
                AbstractFBlock block = (AbstractFBlock) blocks.get(i);
                MOSTFunction clone = (MOSTFunction) function.copyDeep(getFactory());
                // Each copy is inserted into the configuration with the user's rights before it
                // replaces the original in the block.
                ElementController.insertElementIntoConfigurationWithUserRights(clone,
                                                                               getFactory());
                block.exchangeFunction(function, clone);
            }
        }
    }

    /**
     * Only MOSTFunctionInstance targets are supported; any other target type throws
     * UnsupportedOperationException.
     */
    public void unMergeSharedFunction(MOSTFunction function, ISharedReferenceTarget target) {
        if(!(target instanceof MOSTFunctionInstance))
            throw new UnsupportedOperationException("Invalid target !");

        // The function id stored on the shared reference is read before the reference is removed
        // at the end, since it is applied to the object that serves this target.
        Integer fctId = SharedReference.getFctId(target, function);

        MOSTFunction clone = function;

        // keep original if it is used only once
        if(function.computeTargets().size() > 1) {
            clone = (MOSTFunction) function.copyDeep(getFactory());
            clone.setDirectlyShared(false);
            ElementController.insertElementIntoConfigurationWithUserRights(clone,
                                                                           getFactory());
            ((MOSTFBlock) target.getTargetVersion()).exchangeFunction(function, clone);
        } else
            clone.setDirectlyShared(false);

        // The protocol id goes to the copy or, in the single-target case, to the original.
        clone.setProtocolId(fctId);

        // The shared reference to this target is removed from the original function in both
        // branches.
        function.removeSharedReference(target);
    }

    private void unMergeParameter(MOSTParameter param) {
        // Like unMergeFunction: shared parameters are split per shared-reference target, unshared
        // ones per parent version.
        if(param.isShared()) {

            Collection<ISharedReferenceTarget> targets = param.computeTargets();

            for(ISharedReferenceTarget target: targets)
                unMergeSharedParameter(param, target);

        } else {
            List<?> parents = new ArrayList<Object>(param.getParentVersions());

            // Index 0 keeps the original; only later parents that are FlexibleUserOfParameter get
            // a copy, so for parents [P0, P1, P2] where P2 is not such a user, only P1 receives a
            // new parameter and P2 keeps sharing the original.
            for(int i = 1; i < parents.size(); i++)
                if(parents.get(i) instanceof FlexibleUserOfParameter) {
                    AbstractParameter clone = (AbstractParameter) param.copyDeep(getFactory());
                    ElementController.insertElementIntoConfigurationWithUserRights(clone, getFactory());
                    ((FlexibleUserOfParameter) parents.get(i)).exchangeParameter(param, clone);
                }
        }
    }

    public void unMergeSharedParameter(MOSTParameter param, ISharedReferenceTarget target) {
        // Name and description are read from the shared reference for this target before it is
        // removed, because the object serving this target takes them over below.
        String name = SharedReference.getName(target, param);
        String description = SharedReference.getDescription(target, param);

        MOSTParameter clone = param;

        // keep original version for the last target
        if(param.computeTargets().size() > 1) {
            clone = (MOSTParameter) param.copyDeep(getFactory());
            clone.setDirectlyShared(false);
            ElementController.insertElementIntoConfigurationWithUserRights(clone,
                                                                           getFactory());
            // The exchange is done on the target itself, unlike unMergeSharedFunction, which
            // exchanges on the target's FBlock version.
            target.exchangeParameter(param, clone);
        } else if(clone.isShared())
            clone.setDirectlyShared(false);

        // The per-target name and description are written to whichever object now serves this
        // target, the copy or the original.
        clone.setName(name);
        clone.setDescription(description);

        param.removeSharedReference(target);
    }

    /**
     * Represents the "Add New Object of same Type of Selected" command.
     */
    public Object cmdNewElementOfSameType() {
        // Uses the model's selection type, which is also passed to checkEditable so the read-only
        // check can be specific to that class; the dialog is shown when it is not editable.
        Class selectedClass = mainModel.getSelectionType();

        if(!checkEditable(selectedClass, true)) {
            return null;
        }

        // Returns the new object, or null when the check failed or nothing was created.
        Object newObject = cmdNewElementOfType(selectedClass);
        if(newObject != null)
            ActionLogger.log(ActionLogger.Type.new_same_type, newObject);
        return newObject;
    }

    public void cmdSaveElement(boolean silentSave) {
        // With silentSave a read-only database returns quietly; otherwise the read-only message is
        // shown. Without a factory or a selection there is nothing to commit.
        if(getFactory() == null || !checkEditable(null, !silentSave))
            return;
        Object obj = mainModel.getSelection();
        if(obj == null)
            return;
        ActionLogger.log(ActionLogger.Type.save, obj);
        UIController.startWaiting();
        try {
			// Listeners receive prepareCommit with the selected object before the commit, so
			// anything they write into it is part of that commit.
			mainModel.firePropertyChange("prepareCommit", obj, null, this);
			// commitAndResume commits and keeps working in the factory; refreshObject then reloads
			// the selected object from the committed state.
			getFactory().commitAndResume();
			getFactory().refreshObject(obj);
		} finally {
			// The wait cursor is reset in finally, so a failing commit does not leave the UI in
			// waiting state.
			UIController.stopWaiting();
		}
    }

    public void cmdSaveElement(boolean silentSave, Class<? extends DBObject> clazz) {
        // Same steps as the other overload, but the read-only check is asked for the given class
        // instead of in general.
        if(getFactory() == null || !checkEditable(clazz, !silentSave))
            return;
        Object obj = mainModel.getSelection();
        if(obj == null)
            return;
        ActionLogger.log(ActionLogger.Type.save, obj);
        UIController.startWaiting();
        try {
            mainModel.firePropertyChange("prepareCommit", obj, null, this);
            getFactory().commitAndResume();
            getFactory().refreshObject(obj);
        } finally {
            UIController.stopWaiting();
        }
    }

    public void cmdUndoElement() {
        // The selection is read before the factory check; with no factory nothing is reverted or
        // logged.
        Object obj = mainModel.getSelection();
        if(getFactory() == null)
            return;
        // Reverts all pending changes of the factory, not only those of the selected object, then
        // reloads the selected object and tells listeners via the undo event.
        getFactory().revertAndResume(true);
        getFactory().refreshObject(obj);
        mainModel.firePropertyChange("undo", obj, null, this);
        ActionLogger.log(ActionLogger.Type.undo, obj);
    }

    public void cmdCopyElement() {
        if(checkEditable())
            elementController.copyElement();
    }

    /**
     * General read-only check that always shows the message when the database is not editable.
     */
    private boolean checkEditable() {
        return checkEditable(null, true);
    }

    public boolean checkEditable(Class<? extends DBObject> clazz, boolean showDialog) {
        // Needs a current factory; a null class asks the factory whether it is editable in
        // general.
        if(!getFactory().isEditable(clazz)) {
            if(showDialog) {
                EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "DATABASE_READONLY");
            }
            return false;
        }
        return true;
    }

    public void cmdDeepCopyElement() {
        if(checkEditable())
            elementController.deepCopyElement();
    }

    public void cmdDeleteElement() {
        Collection<Object> selection = mainModel.getSelections();
        // An empty selection returns before the editable check, so no read-only message is shown.
        if(selection == null || selection.size() == 0)
            return;
        if(!checkEditable())
            return;
        // filterUnremovableElements returning false ends the command before any confirmation.
        if(!ElementController.filterUnremovableElements(getFactory(), selection)) {
            return;
        }
        // deleteElements gets its own ArrayList copy, so a selection change during the
        // confirmation or deletion does not alter the collection being deleted.
        deleteElements(new ArrayList<Object>(selection));
    }

    public void cmdDeleteElementDeep() {
        if(!checkEditable())
            return;
        Collection<?> selectedObjects = mainModel.getSelections();
        if(!ElementController.filterUnremovableElements(getFactory(), selectedObjects))
            return;
        if(selectedObjects == null || selectedObjects.isEmpty())
            return;
        // A Configuration anywhere in the selection blocks the whole deep delete with an info
        // message.
        for(Object object: selectedObjects)
            if((object instanceof Configuration)) {
                EEDBOptionPane.showInfoDialog("DELETE_DEEP_CONFIG_NOT_SUPPORTED");
                return;
            }
        // Computes the full list of elements the deep delete would remove for the current user;
        // that list, not the selection, is shown for confirmation and then deleted.
        List<Element> elementsToDelete = ElementController.deleteElementsDeep(getFactory(),
                                                                              selectedObjects,
                                                                              getFactory().getUser());
        if(elementsToDelete.isEmpty()) {
            EEDBOptionPane.showInfoDialog("DELETE_DEEP_NO_ELEMENTS_FOUND");
        } else if(SelectElementListDialog.showSingleSelectionConfirmDialog(getDefaultParentFrame(),
                                                                           Configuration.orderByClassAndName(elementsToDelete),
                                                                           "SelectElementListDialog.ShowDeleteElements.Message.Text") == JOptionPane.OK_OPTION) {
            // Only the first element of the computed list decides whether the mapping-table
            // reminder is shown.
            Object object = elementsToDelete.iterator().next();
            if((object instanceof Requirement) || (object instanceof RequirementModule)) {
                EEDBOptionPane.showInfoDialog("REMINDER_UPDATE_MAPPING_TABLE_REQUIRED");
            }
            // The second argument is true in every mode except the MOST editor.
            elementController.deleteElementsWithWaitDialog(elementsToDelete, !ApplicationContext.isMOSTEditor());
        }
    }

    public void deleteElements(Collection pObjects) {
        // Empty or null input returns without a prompt.
        if(pObjects == null || pObjects.isEmpty())
            return;
        if(EEDBOptionPane.showConfirmDialog(getDefaultParentFrame(), "CONFIRM_DELETE_ELEMENTS") == JOptionPane.YES_OPTION) {
            // The reminder and the SVA log-link removal both look only at the first element of the
            // collection.
            Object object = pObjects.iterator().next();
            if((object instanceof Requirement) || (object instanceof RequirementModule)) {
                EEDBOptionPane.showInfoDialog("REMINDER_UPDATE_MAPPING_TABLE_REQUIRED");
            }
            if(object instanceof AbstractRequirement)
                SBTHelper.removeSVAPilotLogLinks(getFactory(), (AbstractRequirement) object);
            // The deletion runs with a wait dialog; the status bar then shows elementDeleted once
            // the call returns.
            elementController.checkAndDeleteElementsWithWaitDialog(pObjects);
            getStatusBar().showActionKey("elementDeleted");
        }
    }

    public void cmdExportFlexRayCluster() {
        if(getFactory() != null) {
            cmdSaveElement(true);
            handleResult(exportController.exportFlexRayClusterWithDialog(FIBEXVersion.fibexPlus));
        }
    }

    public void cmdExportFIBEX31FlexRayCluster() {
        if(getFactory() != null) {
            cmdSaveElement(true);
            handleResult(exportController.exportFlexRayClusterWithDialog(FIBEXVersion.fibex31));
        }
    }

    public void cmdImportFIBEX30ASTsUpdateBitsFlexRayCluster() {
        // The read-only check and the silent save run before the factory null check below.
        if(!checkEditable())
            return;
        cmdSaveElement(true);
        if(getFactory() != null) {
            importController.importFIBEX31ASTsUpdateBitsFlexRayClusterWithDialog();
        }
    }

    public void cmdExportReviewVersion(ExchangeResources.LANG reportLanguage) {
        cmdSaveElement(true);
        // Two-step pick: first a Review, then one of its versions. Cancelling or confirming
        // without a selection at either step ends the command without exporting.
        ElementListDialog lElementListDialog = new ElementListDialog(getFactory(), Review.class, false);

        lElementListDialog.openWithForcedSelection();
        if(lElementListDialog.hasBeenCanceled() || (lElementListDialog.getSelectedObject() == null))
            return;

        Review lReview = (Review) lElementListDialog.getSelectedObject();
        Collection<ReviewVersion> lReviewVersionCollection = lReview.getReviewVersions();

        // The second list is built from that review's own versions with the current user, so only
        // versions of the chosen review can be picked.
        lElementListDialog = new ElementListDialog(lReviewVersionCollection, ReviewVersion.class,
                        getFactory().getUser(), false);
        lElementListDialog.openWithForcedSelection();
        if(lElementListDialog.hasBeenCanceled() || (lElementListDialog.getSelectedObject() == null))
            return;

        ReviewVersion lReviewVersion = (ReviewVersion) lElementListDialog.getSelectedObject();
        createReviewVersionDocument(lReviewVersion, reportLanguage);
        // Logging happens after the document call, whatever its result.
        ActionLogger.log(ActionLogger.Type.export_review_version, lReviewVersion);

    }

    public void createReviewVersionDocument(ReviewVersion lReviewVersion, ExchangeResources.LANG reportLanguage) {
        handleResult(exportController.createReviewVersionDocument(lReviewVersion, reportLanguage));
    }

    public void cmdExportReviewVersionSelected(ExchangeResources.LANG reportLanguage) {
        cmdSaveElement(true);
        Object lObject = mainModel.getSelection();

        // Any selection that is not a ReviewVersion is ignored without a message.
        if(lObject instanceof ReviewVersion) {
            handleResult(exportController.createReviewVersionDocument((ReviewVersion) lObject, reportLanguage));
            ActionLogger.log(ActionLogger.Type.export_review_version, lObject);
        }
    }

    public void cmdExportReviewComplete(ExchangeResources.LANG repLanguage) {
        cmdSaveElement(true);
        ElementListDialog lElementListDialog = new ElementListDialog(getFactory(), Review.class, false);

        lElementListDialog.openWithForcedSelection();
        if(lElementListDialog.hasBeenCanceled() || (lElementListDialog.getSelectedObject() == null))
            return;

        Review lReview = (Review) lElementListDialog.getSelectedObject();

        // The complete-review export uses only the Review picked here; versions are not selected
        // separately.
        createReviewComplete(lReview, repLanguage);
        ActionLogger.log(ActionLogger.Type.export_review, lReview);
    }

    public void createReviewComplete(Review lReview, ExchangeResources.LANG repLanguage) {
        handleResult(exportController.createReviewComplete(lReview, repLanguage));
    }

    public void cmdExportReviewCompleteSelectedObject(ExchangeResources.LANG repLanguage) {
        cmdSaveElement(true);
        Object lSelectedObject = mainModel.getSelection();

        // Only a selected Review is exported; anything else is ignored silently.
        if(lSelectedObject instanceof Review) {
            handleResult(exportController.createReviewComplete((Review) lSelectedObject, repLanguage));
            ActionLogger.log(ActionLogger.Type.export_review, lSelectedObject);
        }
    }

    public void cmdExportReviewOverviewECU() {
        cmdSaveElement(true);
        handleResult(exportController.createReviewECUOverview());
        // Logged with the same action type as the Vernetzungsdaten export and logged whatever the
        // export returned.
        ActionLogger.log(ActionLogger.Type.export_review_vernetzung, null);
    }

    public void cmdExportReviewOverviewVehicle() {
        cmdSaveElement(true);

        ElementListDialog lElementListDialog = new ElementListDialog(getFactory(), Vehicle.class, false);
        // open() returns the selected vehicles as a collection; the loop below keeps the last one,
        // so with vehicles A and B selected only B is exported.
        lElementListDialog.open();
        if(lElementListDialog.hasBeenCanceled())
            return;

        Collection<Vehicle> lFahrzeugCollection = lElementListDialog.getSelectedObjects();
        Vehicle lVehicle = null;

        for(Vehicle fahrzeug: lFahrzeugCollection)
            lVehicle = fahrzeug;

        // No vehicle, or a vehicle without reviews, ends with a message instead of an empty
        // overview.
        if((lVehicle == null) || (lVehicle.getReviews().size() == 0)) {
            EEDBOptionPane.showMessageDialog("NO_REVIEW_FOR_THIS_VEHICLE");
            return;
        }
        handleResult(exportController.createReviewOverview(lVehicle));
        ActionLogger.log(ActionLogger.Type.export_vehicle_overview, lVehicle);
    }

    public void cmdExportReviewOverviewVehicleSelected() {
        cmdSaveElement(true);
        Object lSelectedObject = mainModel.getSelection();

        // Only a selected Vehicle is exported; it is not checked for reviews here, unlike the
        // dialog variant.
        if(lSelectedObject instanceof Vehicle) {
            handleResult(exportController.createReviewOverview((Vehicle) lSelectedObject));
            ActionLogger.log(ActionLogger.Type.export_vehicle_overview, lSelectedObject);
        }
    }

    public void cmdExportReviewVernetzungsdaten() {
        cmdSaveElement(true);
        // Logged whatever the export returned.
        handleResult(exportController.createReviewNetData());
        ActionLogger.log(ActionLogger.Type.export_review_vernetzung, null);
    }

    public void cmdReviewReopen() {
        Object lSelectedObject = mainModel.getSelection();

        if(lSelectedObject instanceof Review) {
            ReviewVersion lLastVersion = ((Review) lSelectedObject).getLastVersion();

            // Only a last version in status Finished is changed; a missing or otherwise set last
            // version leaves the review as it is.
            if((lLastVersion != null) && lLastVersion.getStatus().equals(ReviewVersion.Status.Finished)) {
                // registerObject returns the factory's working copy, which is the one changed;
                // nothing is committed here, so the change stays pending until a later commit.
                lLastVersion = getFactory().registerObject(lLastVersion);
                lLastVersion.setStatus(ReviewVersion.Status.Closed);
                UIController.getUIController().repaintTree(this);
            }
        }
    }

    public void cmdTransferRights() {
        // Transferring rights needs an editable database; the dialog does the rest.
        if(!checkEditable())
            return;
        TransferRightsDialog dialog = new TransferRightsDialog(getDefaultParentFrame(),
                                                               getFactory());
        dialog.open();
    }

    public void cmdAddRights() {
        if(!checkEditable())
            return;
        Object obj = mainModel.getSelection();

        User user;
        // A selected User is used directly; otherwise the user is picked from a list, and cancel
        // or no pick ends the command.
        if(obj instanceof User)
            user = (User) obj;
        else {
            ElementListDialog dialog = new ElementListDialog(getDefaultParentFrame(),
                                                             getFactory(),
                                                             User.class,
                                                             false);
            dialog.open();
            if(dialog.hasBeenCanceled() || (dialog.getSelectedObject() == null))
                return;
            user = (User) dialog.getSelectedObject();
        }

        // Elements are picked from a tree filtered to bus and MOST/BAP types; a null result means
        // the dialog was cancelled.
        Collection elements = SelectElementFromTreeDialog.showInputDialogMultiSelect(getDefaultParentFrame(),
                                                                                     getFactory(),
                                                                                     ElementTreeModelFilter.CAN_LIN_MOST_BAP_FLEXRAY_ETHERNET);
        if(elements != null) {
            // Registration is started before the rights change so the permission controller's
            // edits are recorded by the factory.
            getFactory().startRegister();
            // false grants normal rights; cmdSetManager passes true to make the user manager.
            permissionController.addRightsToSelectedElementsWithWaitDialog(user, elements, false);
        }
    }

    public void cmdRemoveRights() {
        if(!checkEditable())
            return;
        Object obj = mainModel.getSelection();

        User user;
        if(obj instanceof User)
            user = (User) obj;
        else {
            ElementListDialog dialog = new ElementListDialog(getDefaultParentFrame(),
                                                             getFactory(),
                                                             User.class,
                                                             false);
            dialog.open();
            if(dialog.hasBeenCanceled() || (dialog.getSelectedObject() == null))
                return;
            user = (User) dialog.getSelectedObject();
        }

        Collection elements = SelectElementFromTreeDialog.showInputDialogMultiSelect(getDefaultParentFrame(),
                                                                                     getFactory(),
                                                                                     ElementTreeModelFilter.CAN_LIN_MOST_BAP_FLEXRAY_ETHERNET);
        if(elements == null)
            return;
        // Objects the current user does not manage are dropped from the picked collection before
        // any rights are removed.
        DBObject.removeUnmanagedObjects(getFactory().getUser(), elements);
        getFactory().startRegister();
        permissionController.removeRightsOfSelectedElementsWithWaitDialog(user,
                                                                          elements);
    }

    public void cmdSetManager() {
        if(!checkEditable())
            return;
        Object obj = mainModel.getSelection();

        User user;
        if(obj instanceof User)
            user = (User) obj;
        else {
            ElementListDialog dialog = new ElementListDialog(getDefaultParentFrame(),
                                                             getFactory(),
                                                             User.class,
                                                             false);
            dialog.open();
            if(dialog.hasBeenCanceled() || (dialog.getSelectedObject() == null))
                return;
            user = (User) dialog.getSelectedObject();
        }

        // Unlike add and remove, the filter here does not include Ethernet elements.
        Collection elements = SelectElementFromTreeDialog.showInputDialogMultiSelect(getDefaultParentFrame(),
                                                                                     getFactory(),
                                                                                     ElementTreeModelFilter.CAN_LIN_MOST_BAP_FLEXRAY);
        if(elements != null) {
            getFactory().startRegister();
            permissionController.addRightsToSelectedElementsWithWaitDialog(user, elements, true);
        }
    }

    public void cmdCompareElement() {
        Object object1 = mainModel.getSelection();
        // CompareHelper decides whether the selection can be compared and shows its own message
        // when not.
        if(!CompareHelper.checkForComparison(getDefaultParentFrame(), object1))
            return;
        // The second element is chosen from objects of exactly the first one's runtime class.
        ElementListDialog dialog = new ElementListDialog(getFactory(), object1.getClass(), false);
        dialog.open();
        if(dialog.hasBeenCanceled() || (dialog.getSelectedObject() == null))
            return;
        // Both objects are cast to Differentiable; checkForComparison is what must exclude other
        // types.
        CompareHelper.compareElements(getFactory(), (Differentiable) object1, (Differentiable) dialog.getSelectedObject());
        ActionLogger.log(ActionLogger.Type.compare, object1, dialog.getSelectedObject());
    }

    public void cmdCompareElements() {
        Collection<Object> lSelectedObjects = mainModel.getSelections();
        // Uses the first two entries in the selection's iteration order; further selected objects
        // are ignored.
        Object lObject1 = lSelectedObjects.toArray()[0];
        Object lObject2 = lSelectedObjects.toArray()[1];

        if(!CompareHelper.checkForComparison(getDefaultParentFrame(),
                                             lObject1, lObject2))
            return;

        Element lElement1 = (Element) lObject1;
        Element lElement2 = (Element) lObject2;

        CompareHelper.compareElements(getFactory(), lElement1,
                                      lElement2);
        ActionLogger.log(ActionLogger.Type.compare, lElement1, lElement2);
    }

    public void cmdChangePassword() {
        // false is passed to the login controller's password change for this interactive menu
        // command.
        loginController.changePassword(false);
    }

    /**
     * Returns whether the caller may go on. A null factory, a non-file factory or an empty XML
     * model returns true without asking.
     */
    private boolean savePossibleOpenFile() {

        String dialogTitle = "dialog.saveFile.title.label";
        String dialogSave = "dialog.saveFile.save.label";
        Factory factory = getFactory();
        boolean weiter = true;
        if((factory != null) && factory.isFileBased()) {
            // A file-based factory is assumed to be an XMLFactory here.
            XMLFactory xmlFactory = (XMLFactory) factory;
            if(!xmlFactory.isEmpty()) { // kein file erzeugt wenn kein Inhalt
                // A model that already has a file gets a Yes/No/Cancel prompt naming that file; a
                // model never saved goes straight to Save As.
                if(xmlFactory.getFile() != null) { // Schon einmal vorher verwendet
                    String[] args = { xmlFactory.getFileName() };
                    String message = MessageFormat.format(ResourceUtils.getString(dialogSave),
                                                          (Object[]) args);
                    // The message text comes from the resource bundle with the file name inserted
                    // at its first placeholder.
                    int answer = JOptionPane.showConfirmDialog(getDefaultParentFrame(),
                                                               message,
                                                               ResourceUtils.getString(dialogTitle),
                                                               JOptionPane.YES_NO_CANCEL_OPTION,
                                                               JOptionPane.WARNING_MESSAGE);
                    switch(answer) {
                        case JOptionPane.CANCEL_OPTION:
                        // Closing the prompt counts as cancel, so the caller stops.
                        case JOptionPane.CLOSED_OPTION:
                            weiter = false;
                            break;
                        case JOptionPane.YES_OPTION:
                            // YES saves in place; cmdSaveFile returns true in every path, so the
                            // caller then continues.
                            weiter = cmdSaveFile();
                            break;
                        case JOptionPane.NO_OPTION:
                            // NO continues without saving and the unsaved changes are lost by the
                            // caller's next step.
                            weiter = true;
                    }
                } else {
                    // The caller continues only if Save As really saved.
                    weiter = cmdSaveAsFile();
                }
            }
        }
        return weiter;
    }

    public void cmdAboutDialog() {
        new DefaultAboutDialog(getDefaultParentFrame()).open();
    }

    /**
     * Opens a document that contains the release notes for the project.
     */
    public void cmdHistory() {
        try {
            // The path comes from the ReleaseNotesLocation INI parameter; an IOException from
            // opening the PDF is shown as a throwable dialog.
            File releaseFile = new File(INISettings.getParameter("ReleaseNotesLocation"));
            SecureFileOpener.showPDF(getDefaultParentFrame(), releaseFile);
        } catch(IOException ioE) {
            MainControllerHelper.showThrowable(ioE);
        }
    }

    public void cmdSupport() {
        new DefaultSupportDialog(getDefaultParentFrame()).open();
    }

    public MainModel getMainModel() {
        return mainModel;
    }

    /**
     * Declared as Frame; callers that need MainFrame methods cast it, as setTitle and
     * aboutToExitApplication do.
     */
    public Frame getDefaultParentFrame() {
        return defaultParentFrame;
    }

    /**
     * Static so code without a controller instance can reach the frame; it is set with every
     * setDefaultParentFrame call.
     */
    public static MainFrame getDefaultParentStaticFrame() {
        return defaultParentStaticFrame;
    }

    private static void setDefaultParentStaticFrame(MainFrame frame) {
        defaultParentStaticFrame = frame;
    }

    public MainPage getMainPage() {
        // Fails with a NullPointerException until setDefaultParentFrame has been called.
        return defaultParentFrame.getMainPage();
    }

    public Factory getFactory() {
        // The factory is held by the model, not by this controller, so views bound to the model
        // see every change.
        return getMainModel().getFactory();
    }

    @Override
    public synchronized void setFactory(Factory pFactory) {
        getMainModel().setFactory(pFactory);
        updateTitle();
    }

    public void setDefaultParentFrame(MainFrame pDefaultParentFrame) {
        // The frame is pushed to each sub-controller and to the static field, so calling this
        // again after replacing the frame keeps all dialog parents consistent.
        defaultParentFrame = pDefaultParentFrame;
        exportController.setDefaultFrame(pDefaultParentFrame);
        importController.setDefaultFrame(pDefaultParentFrame);
        loginController.setDefaultFrame(pDefaultParentFrame);
        elementController.setDefaultFrame(pDefaultParentFrame);
        permissionController.setDefaultFrame(pDefaultParentFrame);
        setDefaultParentStaticFrame(pDefaultParentFrame);
    }

    public void cmdExportBAPFile() {
        cmdSaveElement(true);
        handleResult(exportController.cmdExportBAPWithDialog(true));
    }

    public void cmdImportBAPFile() {
        // The silent save runs first; then a missing factory, a read-only database or a user
        // without the importer privilege ends the command in that order.
        cmdSaveElement(true);
        if(getFactory() == null)
            return;
        if(!checkEditable()) {
            return;
        }
        if(!getFactory().getUser().isAllowedToImportXML()) {
            EEDBOptionPane.showMessageDialog(getDefaultParentFrame(),
                                             "OPERATION_NEEDS_IMPORTER_PRIVILEGE");
            return;
        }
        // A null file argument makes the import ask for the file itself.
        File file = importController.importFile(getFactory(),
                                                false,
                                                true,
                                                true,
                                                null,
                                                true);
        if(file != null) {
            getMainPage().closeDetailViews();
            // The import is logged with the export_bap action type and the file's absolute path.
            ActionLogger.log(ActionLogger.Type.export_bap, file.getAbsolutePath());
        }
    }

    public void aboutToExitApplication() {
        // The exit is logged with the current user only when a factory exists.
        if(getFactory() != null)
            ActionLogger.log(ActionLogger.Type.exit, getFactory().getUser());
        MainFrame mainFrame = (MainFrame) getDefaultParentFrame();
        // Exit itself is handed to the main frame with the frame's owner; without a frame nothing
        // happens beyond the log entry.
        if(mainFrame != null)
            mainFrame.aboutToExitApplication(mainFrame.getOwner());
    }

    public void cmdUserManual() {
        File manual;
        try {
            // new File("") resolves to the current working directory, so the manual is looked up
            // there; an IOException from opening it is shown in a dialog.
            manual = new File(new File("").getAbsolutePath(), MOST_EDITOR_USER_MANUAL_FILE);
            SecureFileOpener.showFile(manual.toString());
        } catch(IOException e) {
            EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), e);
        }
    }

    public void cmdExportBus(Class<? extends Bus> cl, ExportType... exps) {
        cmdSaveElement(true);
        // The result is inverted before handleResult, so exportCancelled runs when cmdExportBus
        // returns true.
        handleResult(!getExportController().cmdExportBus(cl, exps));
    }

    public void updateTitle() {
        // Without a factory the plain global window title is shown; with one, the factory builds
        // its title around that global title.
        if(getFactory() == null) {
            setTitle(ApplicationContext.getGlobals().getWindowTitle());
        } else
            setTitle(getFactory().getWindowTitle(ApplicationContext.getGlobals().getWindowTitle()));
    }

    public void setTitle(String pTitle) {
        // Casts the parent frame to MainFrame, so the frame must be set before any title update.
        MainFrame mainFrame = (MainFrame) (getDefaultParentFrame());
        mainFrame.setTitle(pTitle);
    }

    public void cmdFIBEXCompatibility() {
        cmdSaveElement(true);
        // Commits the selection, then lets the import controller run the FIBEX compatibility step.
        importController.fibexCompatibility();
    }

    public void cmdExportCommunicationTable() {
        cmdSaveElement(true);
        handleResult(getExportController().cmdExportCommunicationTable());
    }

    public void cmdReplaceElements() {
        // Delegates to the element controller, which works on its own view of the selection.
        elementController.replaceElements();
    }

    public void cmdSearchStructure4Signal() {
        Object selObj = mainModel.getSelection();
        // The selection may be null; searchStructure4Signal receives it as is.
        elementController.searchStructure4Signal(selObj);
    }

    public void cmdSearchStructure4SignalLength() {
        elementController.searchStructure4SignalLength();
    }

    /**
     * Es wird gefragt in welchen Konfigurationen das Objekt drin ist
     */
    public void cmdAddToConfigurationWithDialog() {
        // User and configuration are read before any check, so a current factory is required.
        UserAsRole lUser = getFactory().getUser();
        Object selObj = mainModel.getSelection();
        Configuration config = getFactory().getConfiguration();
        // Only objects whose class can be part of a configuration are handled; other selections
        // end the command silently.
        if(selObj == null || !Configuration.canBePartOfAConfiguration(selObj.getClass()))
            return;
        if(!checkEditable())
            return;
        // Changing membership needs add/remove rights on the current configuration, not only an
        // editable database.
        if(!config.isAllowedToAddOrRemoveElements(lUser)) {
            EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "UNSUFFICIENT_RIGHTS_TO_ADD_ELEMENT_TO_CONFIGURATION");
            return;
        }
        ConfigurationMembershipDialog dialog = new ConfigurationMembershipDialog(getFactory(),
                                                                                 getDefaultParentFrame(),
                                                                                 (DBObject) selObj);
        dialog.open();
        UIController.startWaiting();
        try {
        	// The dialog's changes are committed when it was confirmed and reverted when
        	// cancelled, so no membership edit stays pending either way.
        	if(!dialog.hasBeenCanceled())
        		getFactory().commitAndResume();
        	else
        		getFactory().revertAndResume(true);
        } finally {
            UIController.stopWaiting();
        }
    }

    @Override
    public void notifyRollback() {
        // Fired with both values null, so listeners only learn that a rollback happened, not which
        // objects changed.
        mainModel.firePropertyChange("rollback", null, null, this);
    }

    @Override
    public void notifyCommit() {
        // Also fired with null values; cmdUnMergeElement fires the same event name with the
        // changed element as new value.
        mainModel.firePropertyChange("commit", null, null, this);
    }

    @Override
    public void notifyDelete(Factorable oldObj) {
        // with no file open (a file being opened deletes its default units) no cached list is shown
        if (getFactory() != null)
            ElementCache.removeFromCache(oldObj, getFactory());
        // The deleted object is the event's old value and the new value is null, matching the
        // other delete-style events.
        mainModel.firePropertyChange("delete", oldObj, null, this);
    }

    public void cmdExportWusVSDE() {
        cmdSaveElement(true);
        handleResult(exportController.cmdExportVSDEWithDialog());
    }

    public void cmdExportAUTOSAR32() {
        cmdSaveElement(true);
        handleResult(exportController.cmdExportAUTOSAR32WithDialog());
    }

    public void cmdExportAUTOSAR41() {
        cmdSaveElement(true);
        handleResult(exportController.cmdExportAUTOSAR41WithDialog());
    }

    public boolean cmdImportServices(Service preSelectedService, String versionNumber, File file) {
        cmdSaveElement(true);
        // Returns the import result directly without handleResult, since this is not an export.
        return importController.importServices(file, preSelectedService, versionNumber);
    }

    public boolean cmdImportServicesWithDialog() {
        cmdSaveElement(true);
        // Same as cmdImportServices but the import controller asks for the file and service.
        return importController.importServicesWithDialog();
    }

    public void cmdExportServicesFLEXRAY() {
        cmdSaveElement(true);
        handleResult(exportController.cmdExportServicesFLEXRAYWithDialog());
    }

    @Override
    public String getEnvironmentDescription() {
        // Builds a three-line block after the header: product name, full version and JRE version,
        // each tab-separated and joined with the platform line separator.
        return "ENVIRONMENT:" + FileUtils.LINE_SEPARATOR + "Application:\t" + ApplicationContext.getGlobals().getProductName()
                        + FileUtils.LINE_SEPARATOR + "Version:\t" + ApplicationContext.getGlobals().getFullVersion() + FileUtils.LINE_SEPARATOR + "JRE Version:\t"
                        + System.getProperty("java.version");
    }

    public ExportController getExportController() {
        // Exposes the shared export controller; cmdExportBus and the reference-export commands
        // call it through this getter.
        return this.exportController;
    }

    public void runCopySignal(SignalPosition selection) {
        // Copies the given signal position within the current factory via the element controller.
        elementController.runCopySignal(selection, getFactory());
    }

    public void cmdOpenExportDialog() {
        // The monitor is stopped while the dialog is shown; administrators get the admin variant
        // of the dialog.
        stopExportMonitor();
        ExportOverviewDialog dialog = getFactory().getUser().isAdministrator() ? new ExportOverviewDialogAdmin(getFactory())
                        : new ExportOverviewDialog(getFactory());
        dialog.setVisible(true);
        // Restarted once setVisible returns; startExportMonitor itself skips administrators and
        // baseline sessions.
        startExportMonitor(getFactory());
    }

    public void cmdOpenBaselineDialog() {
        // Opens the baseline jobs dialog on the current factory; no save or editable check runs
        // first.
        BaselineJobsDialog dialog = new BaselineJobsDialog(getFactory());
        dialog.setVisible(true);
    }

    private boolean handleResult(boolean exportResult) {
        // Returns its input unchanged; only a false result has the side effect of telling the
        // export controller the export was cancelled.
        if(!exportResult)
            exportController.exportCancelled();
        return exportResult;
    }

    public boolean checkElementUniqueName(String name, Version element, Class<? extends Version> elementClazz, boolean showInfo) {
        // Only classes implementing IElementWithUniqueName are checked; for any other class the
        // name is accepted at once.
        if(IElementWithUniqueName.class.isAssignableFrom(elementClazz))
            for(Version e: getFactory().readAllObjects(elementClazz))
                if((element == null || !e.isSame(element)) && e.getName().equalsIgnoreCase(name)) {
                    if(showInfo)
                        EEDBOptionPane.showDialog(JOptionPane.INFORMATION_MESSAGE,
                                                  "Dieser Name wird bereits verwendet.\nBitte wählen Sie einen eindeutigen Namen.");
                    return false;
                }
        return true;
    }

    public void cmdKennungsfolgenCheck() {
        // The chooser shows XLSX files and starts in the stored XLS directory for the current user
        // and configuration.
        SecureFileChooser lFileDialog = new SecureFileChooser();
        lFileDialog.setFileFilter(new XLSXFilter());
        lFileDialog.setName("I hate this stupid naming");
        lFileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.XLS,
                                                                             getFactory().getUser(),
                                                                             getFactory().getConfiguration())));
        // Anything but APPROVE_OPTION, including cancel, ends the command without a check.
        int lResult = lFileDialog.showOpenDialog(getDefaultParentStaticFrame());
        if(lResult != JFileChooser.APPROVE_OPTION)
            return;
        KennfolgenHelper.checkKennfolgen(getFactory(), lFileDialog.getSelectedFile());
    }

    public void cmdKennungsfolgenImport() {
        // The import runs only while the importer's static ALLOW_IMPORT flag is set; otherwise the
        // message key tells the user to run the check first.
        if(!KennfolgenImporter.ALLOW_IMPORT) {
            EEDBOptionPane.showMessageDialog(getDefaultParentStaticFrame(), "Kennfolgen.Check.StartFirst");
            return;
        }
        KennfolgenHelper.importKennfolgen(getFactory());
    }

    public void cmdOpenArchitectureDataImport() {
        // An editable database is required before any file is chosen.
        if(!checkEditable()) {
            return;
        }
        SecureFileChooser iFileDialog = new SecureFileChooser();
        iFileDialog.setName("importArchData");
        // Starts in the stored AUTOSAR 4.1 directory for the current user and configuration.
        iFileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.AUTOSAR41, getFactory().getUser(), getFactory().getConfiguration())));

        // The chooser's default filter is removed so only the ARXML and generic XML filters are
        // offered.
        iFileDialog.removeChoosableFileFilter(iFileDialog.getFileFilter());
        iFileDialog.addChoosableFileFilter(XMLFilter.ARXML_FILTER);
        iFileDialog.addChoosableFileFilter(XMLFilter.GENERIC_XML_FILTER);
        int lResult = iFileDialog.showOpenDialog(getDefaultParentStaticFrame());
        if(lResult != JFileChooser.APPROVE_OPTION)
            return;
        try {
            File file = iFileDialog.getSelectedFile();
            // Exceptions from the import are logged at info level and swallowed; the user gets no
            // dialog.
            importController.importArchitecturedata(file);
        } catch(Exception e) {
            LOG.logger().info("Exception by setting context: " + e.getMessage() + "\n");
        }
    }

    @Override
    public void notifyOptimisticLockException() {
        // A lock conflict triggers a refresh with commit=false, which reaches clearCache as its
        // reload flag and rebuilds the views.
        cmdRefreshDatabase(false);
    }

    public void cmdRunSVAMultiimport() {
        // Only CommunicationPortRequirement objects are collected; the HashSet drops duplicates
        // from the selection.
        Collection<AbstractPortRequirement> selectedReuirements = new HashSet<AbstractPortRequirement>();
        for(Object o: mainModel.getSelections())
            if(o instanceof CommunicationPortRequirement)
                selectedReuirements.add((AbstractPortRequirement) o);

        // The dialog opens only when at least one requirement was found and the user confirms with
        // OK.
        if(selectedReuirements.size() > 0 && EEDBOptionPane.showConfirmDialog(getDefaultParentFrame(), "CONFIRM_SBT_MULTIIMPORT") == JOptionPane.OK_OPTION) {
            SVAMultiImportDialog pilot = new SVAMultiImportDialog(getFactory(), selectedReuirements, null);
            pilot.open();
        }
    }

    public void cmdRunReferenceExports() {
        // Only ReferenceExport objects from the selection are used; with none the command ends
        // without a prompt.
        Collection<ReferenceExport> selectedRefExports = new HashSet<ReferenceExport>();
        for(Object o: mainModel.getSelections())
            if(o instanceof ReferenceExport)
                selectedRefExports.add((ReferenceExport) o);

        if(selectedRefExports.isEmpty())
            return;

        // Button indexes decide the mode: 0 creates reference exports, 1 creates test exports, and
        // 2 or closing the dialog aborts.
        String[] options = new String[] { "Referenzausleitungen erzeugen", "Testausleitungen erzeugen", "Abbrechen" };
        int response = JOptionPane.showOptionDialog(getDefaultParentStaticFrame(),
                                                    "Bitte wählen Sie die gewünschte Aktion",
                                                    ApplicationContext.getGlobals().getWindowTitle(),
                                                    JOptionPane.DEFAULT_OPTION,
                                                    JOptionPane.PLAIN_MESSAGE,
                                                    null,
                                                    options,
                                                    options[2]);
        if(!(response == 0 || response == 1))
            return;
        boolean isTest = response == 1;
        // The job dialog gets the test flag; cancelling it ends the command.
        ReferenceExportJobDialog d = new ReferenceExportJobDialog(isTest);
        d.open();
        if(d.hasBeenCanceled())
            return;

        boolean exportOnServer = !d.exportLocal();

        // Wraps each button label in centered HTML so multi-line labels render centered.
        String s = "<html><p style=\"text-align:center\">%s</p></html>";
        options = new String[] { String.format(s, "Yep<br>(Trust me I know<br>what I'm doing)"), String.format(s, " <br>Abbrechen<br>  <br> ") };

        // Only the first option (index 0) goes ahead. The second option aborts and is the default
        // button, and closing the dialog (CLOSED_OPTION) aborts as well.
        if(JOptionPane.showOptionDialog(getDefaultParentStaticFrame(),
                                        String.format("Möchten Sie wirklich alle %s "
                                                        + (exportOnServer ? "am Server beauftragen" : "lokal erzeugen")
                                                        + " ?",
                                                      response == 0 ? "Referenzausleitungen" : "Testausleitungen"),
                                        ApplicationContext.getGlobals().getWindowTitle(),
                                        JOptionPane.DEFAULT_OPTION,
                                        JOptionPane.PLAIN_MESSAGE,
                                        null,
                                        options,
                                        options[1]) != 0)
            return;

        // Server mode: jobs are read from each export's original version, and a job that already
        // has a live scheduled job on the server is skipped instead of being scheduled again.
        if(exportOnServer) {
            boolean alreadyScheduled = false;
            Collection<ReferenceExportJob> jobs = new ArrayList<ReferenceExportJob>();
            for(ReferenceExport e: selectedRefExports) {
                ReferenceExport export = getFactory().getOriginalVersionOfObject(e);
                for(ReferenceExportJob job: export.getReferenceExportJobs())
                    if(UIController.getDbFactoryControl().getAliveScheduledJob(getFactory().getBaseline(), job) != null)
                        alreadyScheduled = true;
                    else
                        jobs.add(job);
            }
            // Called even when every job was skipped and the list is empty; the server date comes
            // from the job dialog.
            getExportController().cmdCreateReferenceExportsServer(jobs, isTest, d.getServerDate());
            // The info message is shown after scheduling whenever at least one job was skipped.
            if(alreadyScheduled)
                EEDBOptionPane.showDialog(JOptionPane.INFORMATION_MESSAGE,
                                          "Für die Auswahl gab es bereits Exporte die aktuell am Server beauftragt sind.\nDiese wurde ignoreitert und nicht nochmal neu beauftragt.");
        } else {
            // Local mode: each original export is registered in the factory and its job count
            // added to the progress maximum; exports without an original version are skipped. For
            // two exports with 3 and 2 jobs the maximum is 5.
            Collection<ReferenceExport> registeredExports = new ArrayList<ReferenceExport>();
            int amount = 0;
            for(ReferenceExport e: selectedRefExports) {
                ReferenceExport export = getFactory().getOriginalVersionOfObject(e);
                if(export != null) {
                    export = getFactory().registerObject(export);
                    registeredExports.add(export);
                    amount += e.getReferenceExportJobs().size();
                }
            }

            // A modeless, undecorated, always-on-top dialog holding only the progress bar, shown
            // while the jobs run on this thread.
            JDialog dialog = new JDialog(getDefaultParentStaticFrame());
            dialog.setName("dialog");
            dialog.setAlwaysOnTop(true);
            dialog.setUndecorated(true);

            JProgressBar progressBar = new JProgressBar(0, amount);
            progressBar.setName("progressBar");
            progressBar.setStringPainted(true);
            dialog.getContentPane().add(progressBar);
            dialog.setSize(new Dimension(385, 30));
            dialog.setLocationRelativeTo(getDefaultParentStaticFrame());
            dialog.setAlwaysOnTop(true);
            dialog.setVisible(true);
            try {
                int total = 0;
                for(ReferenceExport e: registeredExports) {
                    Collection<ReferenceExportJob> jobs = e.getReferenceExportJobs();
                    int sub = 0;
                    for(ReferenceExportJob job: jobs) {
                        // The value is set before each job, so it shows the number of jobs done so
                        // far; the percentage uses integer division, so 2 of 5 shows 40%.
                        progressBar.setValue(total);
                        progressBar.setString(String.format("%s (%d/%d)   Gesamt: %d/%d (%d%%)",
                                                            e.getName(),
                                                            sub,
                                                            jobs.size(),
                                                            progressBar.getValue(),
                                                            progressBar.getMaximum(),
                                                            total * 100 / progressBar.getMaximum()));
                        // In a test run, jobs whose diff status is REF_ERROR or NEW are counted as
                        // done without being exported.
                        if(response == 1 && (job.getDiffStatus() == ExportReferenceStatus.REF_ERROR || job.getDiffStatus() == ExportReferenceStatus.NEW)) {
                            sub++;
                            total++;
                            continue;
                        }
                        // A false result from a local export stops the whole run: the dialog is
                        // hidden and the remaining jobs are not processed.
                        if(getExportController().cmdCreateReferenceExportLocal(job, response == 1, true)) {
                            sub++;
                            total++;
                            progressBar.setString(String.format("%s (%d/%d)   Gesamt: %d/%d (%d%%)",
                                                                e.getName(),
                                                                sub,
                                                                jobs.size(),
                                                                progressBar.getValue(),
                                                                progressBar.getMaximum(),
                                                                total * 100 / progressBar.getMaximum()));
                        } else {
                            dialog.setVisible(false);
                            return;
                        }
                    }
                    // After all jobs of one export, the data is refreshed with commit=false before
                    // the next export starts.
                    cmdRefreshDatabase(false);
                }
            } catch(Exception e) {
                dialog.setVisible(false);
                MainControllerHelper.showThrowable(e);
            } finally {
                dialog.setVisible(false);
            }
        }
    }
}
