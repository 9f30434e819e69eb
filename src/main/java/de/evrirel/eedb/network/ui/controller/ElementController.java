/*
 * Swing controller that creates, copies, deletes and replaces database elements in the current
 * configuration, working on the main model's selection and the controller's factory. Creation runs
 * createNewElementOfType, then newElement, then addNewObjectWithDialog. Each step can return null
 * to stop, and newElement may open a factory transaction and then commit or revert it. Deletion
 * has two phases: checkAndDeleteElementsWithWaitDialog gathers release errors and warnings and
 * asks the user about them, then deleteElementsWithWaitDialog deletes and commits. Objects are
 * passed through the factory's registerObject before they are changed inside
 * startRegister/commitAndResume brackets, and static helpers compute deep deletion order, MOST
 * unit replacement and signal copies.
 */
package de.evrirel.eedb.network.ui.controller;

import de.evrirel.eedb.network.accessmanagement.Authorized;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.ReleaseWarning;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.businessobjects.most.FlexibleUserOfMOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Requirement;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExport;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.DBFactory;
import de.evrirel.eedb.network.factory.Factorable;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.ActionLogger;
import de.evrirel.eedb.network.tool.MainModel;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.dialog.element.CopyElementDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.dialog.element.NewObjectDialog;
import de.evrirel.eedb.network.ui.dialog.element.NewTypeDialog;
import de.evrirel.eedb.network.ui.dialog.progress.CopyObjectProgressDialog;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVADialog;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAScenario;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.evrirel.eedb.network.util.AuthorizationHelper;
import de.evrirel.eedb.network.util.ConfigurationHelper;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableVersionNumber;
import de.tellevo.util.Assert;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ElementController extends AbstractAdditionalController {
    /**
     * Its askForAccess answer decides whether the interactive type chooser may be shown at all.
     */
    private final PermissionController permissionController;

    public ElementController(MainModel _mainModel, PermissionController _permissionController) {
        super(_mainModel);
        this.permissionController = _permissionController;
    }

    /**
     * Returns null when there is no factory, access is declined for the chooser, a dialog is
     * cancelled, the class is not editable or creatable, or newElement yields nothing. A null
     * pType makes the user pick the type, and a non-null pType skips the chooser.
     */
    public Object createNewElementOfType(Class<? extends DBObject> pType, boolean pTransactionNeeded) {
        if (getFactory() == null) {
            return null;
        }
        boolean showDialog = this.permissionController.askForAccess();
        Class<? extends DBObject> selectedClass;
        if (pType == null) {
            NewTypeDialog dialog = new NewTypeDialog(getDefaultParentFrame(), getFactory());
            if (!showDialog) {
                return null;
            }
            dialog.open();
            if (dialog.hasBeenCanceled()) {
                return null;
            }
            selectedClass = dialog.getSelectedType();
        } else {
            selectedClass = pType;
        }
        // The editability check runs before any concrete property subtype is picked, so it applies
        // to the type chosen first.
        if (selectedClass == null || !checkEditable(selectedClass)) {
            return null;
        }
        // The generic property type is never created directly; a second chooser limited to
        // CREATABLE_SUBCLASSES replaces it with a concrete subclass, and cancelling returns null.
        if (selectedClass == AbstractDataType.class) {
            NewTypeDialog d = new NewTypeDialog(getDefaultParentFrame(), Arrays.asList(AbstractDataType.CREATABLE_SUBCLASSES));
            d.setTitle("Bitte konkreten Typ für die Property auswählen");
            d.open();
            if (d.hasBeenCanceled() || d.getSelectedType() == null) {
                return null;
            }
            selectedClass = d.getSelectedType();
        }
        // Runs after the subtype step, so a concrete data type chosen there is checked against
        // UNCREATABLES too.
        if (MainController.UNCREATABLES.contains(selectedClass)) {
            EEDBOptionPane.showInfoDialog("INFO_NO_CREATABLE_TYPE");
            return null;
        }
        // The navigator only follows the type when the user chose it interactively, not when a
        // caller passed it in.
        if (pType == null) {
            UIController.getUIController().setNavigatorClass(selectedClass);
        }
        Object newObject = newElement(selectedClass, pTransactionNeeded);
        if (newObject != null) {
            ActionLogger.log(ActionLogger.Type.new_object, newObject);
        }
        return newObject;
    }

    /**
     * Guards run in order: requirement subtypes are refused, reference exports need the management
     * right, and a baseline factory refuses classes in BASELINE_UNSUPPORTED_CLASSES. For example,
     * a baseline factory with an unsupported class fails the condition below and shows the
     * baseline message instead.
     */
    public Object newElement(Class pObjectClass, boolean pTransactionNeeded) {
        Object newObject;
        if (AbstractRequirement.class.isAssignableFrom(pObjectClass)) {
            EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "ELEMENT_IS_NOT_CREATE_DELETABLE");
            return null;
        } else if (ReferenceExport.class.isAssignableFrom(pObjectClass) && !getFactory().getUser().isAllowedToManageReferenceExports()) {
            EEDBOptionPane.showDialog(0, "Sie besitzen nicht das Recht um Referenzexporte zu verwalten.");
            return null;
        } else if (!getFactory().isBaseline() || !DBFactory.BASELINE_UNSUPPORTED_CLASSES.contains(pObjectClass)) {
            // With pTransactionNeeded false the caller owns the transaction, so there is no
            // register, cache entry, commit, "new" event or view switch here.
            if (pTransactionNeeded) {
                getFactory().startRegister();
            }
            newObject = addNewObjectWithDialog(pObjectClass, getFactory());
            if (newObject != null) {
                if (pTransactionNeeded) {
                    // Order matters: the object is cached before the commit, and listeners and the
                    // view only see it after the commit.
                    ElementCache.registerNewObject((DBObject) newObject, getFactory());
                    getFactory().commitAndResume();
                    getMainModel().firePropertyChange("new", null, newObject, this);
                    UIController.getUIController().switchViewAndShowObject(newObject, this);
                }
            } else if (pTransactionNeeded) {
                // A null result means the dialog was cancelled or refused, so whatever it
                // registered is reverted.
                getFactory().revertAndResume(true);
            }
            return newObject;
        } else {
            EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "ELEMENT_IS_IN_BASELINE_NOT_CREATE_DELETABLE");
            return null;
        }
    }

    /**
     * Shallow copy (deep flag false): Elements and Requirements qualify, but Function instances
     * are refused even though they pass the Element test, and Configurations are refused with
     * their own message.
     */
    public void copyElement() {
        Object obj = getMainModel().getSelection();
        if (obj == null) {
            return;
        }
        // Anything that is neither Element nor Requirement, or is a Function, falls through to the
        // not-copyable message at the end.
        if (!(obj instanceof Function) && ((obj instanceof Element) || (obj instanceof Requirement))) {
            DBObject dbObject = (DBObject) obj;
            if (dbObject instanceof Configuration) {
                EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "CONFIGURATION_IS_NOT_COPYABLE");
                return;
            }
            CopyElementDialog.CopyParameters copyParameters = CopyElementDialog.openDialog(getFactory(), getDefaultParentFrame(), dbObject, false);
            if (copyParameters == null) {
                return;
            }
            copyObjectWithWaitDialog(dbObject, copyParameters);
            return;
        }
        EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "ELEMENT_IS_NOT_COPYABLE");
    }

    /**
     * Deep copy (flag true) accepts the same kinds plus MessageStructure, and does not exclude
     * Function; Configurations are still refused.
     */
    public void deepCopyElement() {
        Object obj = getMainModel().getSelection();
        if (obj == null) {
            return;
        }
        if ((obj instanceof MessageStructure) || (obj instanceof Element) || (obj instanceof Requirement)) {
            DBObject dbObject = (DBObject) obj;
            if (dbObject instanceof Configuration) {
                EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "CONFIGURATION_IS_NOT_COPYABLE");
                return;
            }
            CopyElementDialog.CopyParameters copyParameters = CopyElementDialog.openDialog(getFactory(), getDefaultParentFrame(), dbObject, true);
            if (copyParameters == null) {
                return;
            }
            copyObjectWithWaitDialog(dbObject, copyParameters);
            return;
        }
        EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "ELEMENT_IS_NOT_COPYABLE");
    }

    /**
     * Checks first that the object's class may be added to the current configuration. For Version
     * objects, every requested copy name must be unique, and the first duplicate aborts before
     * anything is copied.
     */
    private void copyObjectWithWaitDialog(DBObject pDBObject, CopyElementDialog.CopyParameters pCopyParameters) {
        Class<?> elementClass = pDBObject.getClass();
        Configuration config = getFactory().getConfiguration();
        if (!PermissionController.isAllowedToAddNewElementToTheConfiguration(getDefaultParentFrame(), getFactory(), config, elementClass)) {
            return;
        }
        if (pDBObject instanceof Version) {
            for (String name : pCopyParameters.getNames()) {
                if (!MainController.getInstance().checkElementUniqueName(name, null, (Class) pDBObject.getClass(), true)) {
                    return;
                }
            }
        }
        // The progress dialog performs the copy, and its copy field is read only after open
        // returns, for logging and selection.
        CopyObjectProgressDialog pDialog = new CopyObjectProgressDialog(getFactory(), pDBObject, pCopyParameters);
        pDialog.open();
        try {
            ActionLogger.log(ActionLogger.Type.copy, pDBObject, pDialog.copy);
            UIController.getUIController().setSelectedObject(pDialog.copy, this);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * pObjects must be mutable, because objects with release errors or declined warnings are
     * removed from it in place. Non-Factorable entries are never checked and are passed on to
     * deletion as they are.
     */
    void checkAndDeleteElementsWithWaitDialog(final Collection<Object> pObjects) {
        final Collection<Object> releaseExceptionsAndWarnings = new ArrayList();
        NewProgressDialog pDialog = new NewProgressDialog(resGUI.getString("MainController.checkAndDeleteElements.deleteElements"), resGUI.getString("MainController.checkAndDeleteElements.elementsAreBeingDeleted")) {
            @Override
            protected List<LocalizedException> perform() throws Exception {
                List<LocalizedException> exceptionList = new ArrayList<>();
                // Collect release errors and warnings first; the user decides on them afterwards
                for (Object lObject : pObjects) {
                    if (lObject instanceof Factorable) {
                        Factorable lFactorable = (Factorable) lObject;
                        try {
                            // releaseWarn is only reached when releaseCheck does not throw, so an
                            // object contributes either one error or its warnings, never both.
                            lFactorable.releaseCheck(ElementController.this.getFactory().getUser(),
                                    ElementController.this.getFactory());
                            releaseExceptionsAndWarnings.addAll(lFactorable.releaseWarn());
                        } catch (ReleaseException e) {
                            releaseExceptionsAndWarnings.add(e);
                        }
                    }
                }
                // Problems travel through releaseExceptionsAndWarnings instead, so the list handed
                // back to the dialog stays empty.
                return exceptionList;
            }
        };
        pDialog.open();
        // Runs after the progress dialog, so the user is asked one item at a time on the calling
        // thread.
        for (Object lReleaseExceptionOrWarning : releaseExceptionsAndWarnings) {
            if (lReleaseExceptionOrWarning instanceof ReleaseException) {
                EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), (ReleaseException) lReleaseExceptionOrWarning);
                pObjects.remove(((ReleaseException) lReleaseExceptionOrWarning).getObject());
            } else {
                ReleaseWarning lReleaseWarning = (ReleaseWarning) lReleaseExceptionOrWarning;
                Object obj = lReleaseWarning.getObject();
                // The contains check skips warnings for objects already removed by an earlier
                // error or a declined warning, so the user is not asked twice. Any answer other
                // than 0 drops the object.
                if (pObjects.contains(obj) && EEDBOptionPane.showConfirmDialog(lReleaseWarning.getWarningString(), lReleaseWarning.getArgs()) != 0) {
                    pObjects.remove(obj);
                }
            }
        }
        // Remaining objects are deleted with a single commit inside, then committed again and the
        // selection cleared, since it may point at deleted objects.
        if (pObjects.size() > 0) {
            deleteElementsWithWaitDialog(pObjects, false);
            getFactory().commitAndResume();
            getMainModel().resetSelection();
            return;
        }
        // Even when everything was filtered out, the pending transaction is still committed.
        getFactory().commitAndResume();
    }

    /**
     * History removal is queued on the Swing event thread with invokeLater, while deletion and
     * logging happen at once in the calling thread. A ReleaseException from deleteObject skips the
     * logging and the identity assertion.
     */
    private void deleteElement(final Factorable lObject) throws ReleaseException {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                UIController.getUIController().removeFromHistory(lObject);
            }
        });
        getFactory().deleteObject(lObject);
        ActionLogger.log(ActionLogger.Type.delete, lObject);
        // Checked after the delete, so a failing assertion leaves the object already deleted in
        // the factory.
        Assert.isNotIdentical(getFactory().getConfiguration(), getFactory().getOriginalVersionOfObject(lObject));
    }

    /**
     * With commitEveryElement true, each successful delete is committed on its own. With false,
     * one commit follows the loop, and it happens even if some deletes failed.
     */
    void deleteElementsWithWaitDialog(final Collection<?> pObjects, final boolean commitEveryElement) {
        final Collection<ReleaseException> releaseExceptions = new ArrayList();
        NewProgressDialog pDialog = new NewProgressDialog(resGUI.getString("MainController.deleteElements.deleteElements"), resGUI.getString("MainController.deleteElements.elementsAreBeingDeleted")) {
            @Override
            protected List<LocalizedException> perform() throws Exception {
                List<LocalizedException> exceptionList = new ArrayList<>();
                // Factorables are gathered into their own list first; other objects in pObjects
                // are silently ignored.
                Collection<Factorable> lFactorableObjects = new ArrayList();
                for (Object lObject : pObjects) {
                    if (lObject instanceof Factorable) {
                        lFactorableObjects.add((Factorable) lObject);
                    }
                }
                for (Factorable lObject : lFactorableObjects) {
                    try {
                        ElementController.this.deleteElement(lObject);
                        if (commitEveryElement) {
                            ElementController.this.getFactory().commitAndResume();
                        }
                    } catch (ReleaseException e) {
                        // A failed element does not stop the loop, and its error is shown after
                        // the dialog closes.
                        releaseExceptions.add(e);
                    }
                }
                if (!commitEveryElement) {
                    ElementController.this.getFactory().commitAndResume();
                }
                return exceptionList;
            }
        };
        pDialog.open();
        for (ReleaseException lReleaseException : releaseExceptions) {
            EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), lReleaseException);
        }
    }

    /**
     * Removes, in place through the iterator, every DBObject whose canBeDeletedByUser refuses,
     * collecting refusal reasons in a set so duplicates collapse. Non-DBObjects are kept. Returns
     * false without any message for null or empty input.
     */
    static boolean filterUnremovableElements(Factory fct, Collection<?> pObjects) {
        if (pObjects == null || pObjects.size() < 1) {
            return false;
        }
        HashSet<String> reasons = new HashSet<>();
        Iterator<?> iterator = pObjects.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if ((object instanceof DBObject) && !((DBObject) object).canBeDeletedByUser(fct, reasons)) {
                iterator.remove();
            }
        }
        // Messages appear only when nothing is left. For example, three objects all refused for
        // the same reason leave one entry in the set, so that reason is shown; two different
        // reasons fall back to the generic info.
        if (pObjects.isEmpty()) {
            if (reasons.size() == 1) {
                EEDBOptionPane.showDialog(1, reasons.iterator().next());
            } else {
                EEDBOptionPane.showInfoDialog("INFO_NO_DELETABLE_ELEMENTS");
            }
            return false;
        }
        return true;
    }

    /**
     * Computes, without deleting anything, the Elements that may be deleted, in an order where
     * every parent comes before its children. Returns null when filtering leaves nothing;
     * non-Element selections are ignored.
     */
    public static List<Element> deleteElementsDeep(Factory fct, Collection<?> selectedObjects, UserAsRole role) {
        List<Element> result = new ArrayList<>();
        if (!filterUnremovableElements(fct, selectedObjects)) {
            return null;
        }
        List<Element> candidatesToDelete = new ArrayList<>();
        for (Object obj : selectedObjects) {
            if (obj instanceof Element) {
                candidatesToDelete.add((Element) obj);
            }
        }
        // An element is only deleted once all of its parents are in the result
        while (!candidatesToDelete.isEmpty()) {
            int lastIdx = candidatesToDelete.size() - 1;
            Element v = candidatesToDelete.get(lastIdx);
            candidatesToDelete.remove(lastIdx);
            // Elements reached more than once, for example through two parents, are only added
            // once.
            if (!result.contains(v)) {
                Collection parents = v.getParentVersions();
                if (v.isAllowedToDelete(role) && result.containsAll(parents)) {
                    result.add(v);
                    candidatesToDelete.addAll(v.getChildrenVersions());
                }
            }
        }
        return result;
    }

    /**
     * Every original must have exactly the replacement's class. Originals identical to the
     * replacement are skipped, and only parents the user may modify that cfg contains get the
     * swap.
     */
    public static void replaceMOSTUnits(UserAsRole user, Configuration cfg, Collection<? extends MOSTUnit> originals, MOSTUnit replacement) {
        for (MOSTUnit o : originals) {
            Assert.isEqual(o.getClass(), replacement.getClass());
            if (o != replacement) {
                for (Element p : o.getParentVersions()) {
                    // Each parent of a MOST unit is cast to FlexibleUserOfMOSTUnit, so a parent of
                    // any other kind throws ClassCastException here.
                    FlexibleUserOfMOSTUnit fu = (FlexibleUserOfMOSTUnit) p;
                    if (p.isAllowedToModify(user) && cfg.contains(p)) {
                        fu.exchangeMOSTUnit(o, replacement);
                        // The replacement is also added to the parent's configurations
                        // hierarchically, so it becomes visible wherever the parent now uses it.
                        p.addConfigurationHierarchically(replacement);
                    }
                }
            }
        }
    }

    /**
     * Replaces the selected MOST units in their parents with one unit picked from a list of the
     * same class, all in one registered transaction.
     */
    public void replaceElements() {
        Collection<?> selection = getMainModel().getSelections();
        if (selection.isEmpty()) {
            return;
        }
        Class<?> cl = null;
        Iterator<?> it = selection.iterator();
        // Finds the common class of the selection, or null if it is mixed. For example, classes X,
        // X, Y give X, X, then null at Y and stop.
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object o = it.next();
            if (cl == null || o.getClass() == cl) {
                cl = o.getClass();
                continue;
            } else if (o.getClass() != cl) {
                cl = null;
                break;
            }
        }
        if (cl == null) {
            EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "ELEMENTS_MUST_HAVE_SAME_TYPE_FOR_REPLACEMENT");
        } else if (MOSTUnit.class != cl) {
            EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "WRONG_TYPE_FOR_REPLACEMENT");
        } else {
            Factory fct = getFactory();
            ElementListDialog diag = new ElementListDialog(fct, cl, false);
            diag.open();
            if (diag.getSelectedObject() != null) {
                fct.startRegister();
                UserAsRole user = fct.registerObject(fct.getUser());
                Configuration cfg = fct.registerObject(fct.getConfiguration());
                MOSTUnit replacement = fct.registerObject((MOSTUnit) diag.getSelectedObject());
                // A set, so a unit selected twice is registered and replaced only once.
                Collection<MOSTUnit> originals = new HashSet<>();
                for (Object o : selection) {
                    originals.add(fct.registerObject((MOSTUnit) o));
                }
                replaceMOSTUnits(user, cfg, originals, replacement);
                fct.commitAndResume();
            }
        }
    }

    /**
     * Casts selObj to Signal, so any other non-null object throws ClassCastException.
     */
    public void searchStructure4Signal(Object selObj) {
        SVADialog dialog = new SVADialog(getFactory(), null, SVAScenario.SEARCH_STRUCTURE, false, (Signal) selObj);
        dialog.open();
    }

    /**
     * Opens the same structure search without a preset signal.
     */
    public void searchStructure4SignalLength() {
        SVADialog dialog = new SVADialog(getFactory(), null, SVAScenario.SEARCH_STRUCTURE, false, null);
        dialog.open();
    }

    /**
     * Same as the three-argument form, with no preset name in the dialog.
     */
    public Object addNewObjectWithDialog(Class pObjectClass, Factory pFactory) {
        return addNewObjectWithDialog(pObjectClass, pFactory, null);
    }

    /**
     * Returns null if adding this class to the configuration is not permitted or a dialog is
     * cancelled. Reviews only need an EcuType chosen from a list; other classes take a name, which
     * must be unique, plus a visibility. Later steps use the controller's own factory rather than
     * pFactory.
     */
    public Object addNewObjectWithDialog(Class pObjectClass, Factory pFactory, String elementName) {
        Object newObjectClone;
        Configuration config = pFactory.getConfiguration();
        if (!PermissionController.isAllowedToAddNewElementToTheConfiguration(getDefaultParentFrame(), pFactory, config, pObjectClass)) {
            return null;
        }
        if (pObjectClass == Review.class) {
            ElementListDialog dialog = new ElementListDialog(pFactory, EcuType.class, false);
            dialog.open();
            if (dialog.hasBeenCanceled() || dialog.getSelectedObject() == null) {
                return null;
            }
            EcuType lEcuType = (EcuType) pFactory.registerObject(dialog.getSelectedObject());
            newObjectClone = pFactory.registerObject(pFactory.newInstance(pObjectClass));
            ((Review) newObjectClone).setEcuType(lEcuType);
        } else {
            NewObjectDialog dialog = new NewObjectDialog(getDefaultParentFrame(), pFactory, pObjectClass, elementName);
            dialog.setName("newObjectDialog");
            // ProcessingModule uses ConfigMode.CONTEXT in the dialog, and all other classes use
            // ConfigMode.ALL.
            dialog.setConfigMode(pObjectClass == ProcessingModule.class ? ConfigMode.CONTEXT : ConfigMode.ALL);
            dialog.open();
            if (dialog.hasBeenCanceled() || dialog.getSearchText() == null) {
                return null;
            }
            String objectName = dialog.getSearchText();
            if (!MainController.getInstance().checkElementUniqueName(objectName, null, pObjectClass, true)) {
                return null;
            }
            newObjectClone = ElementHelper.createElement(pFactory, objectName, pObjectClass);
            if (newObjectClone instanceof IVisibilityFlag) {
                AuthorizationHelper.setVisibilityForElement(pFactory, (IVisibilityFlag) newObjectClone, dialog.getVisibility());
            }
        }
        if (newObjectClone instanceof Authorized) {
            AuthorizationHelper.setAuthorizationForElement(getFactory(), (Authorized) newObjectClone);
        }
        // Elements join the current configuration. If they support inherited versions, they also
        // get an assignment in the visible root configuration.
        if (newObjectClone instanceof Element) {
            Element newElement = (Element) newObjectClone;
            ConfigurationHelper.addElementToCurrentConfiguration(getFactory(), newElement);
            if (newElement.supportsInheritedVersion()) {
                Configuration globalConfig = getFactory().registerObject(ConfigurationHelper.getVisibleRootConfig(getFactory().getConfiguration()));
                ConfigurationAssignment ca = newElement.findConfigurationAssignment(globalConfig);
                // When the element had no root assignment yet, one is created and marked
                // unselected. In both cases that assignment's version becomes 0.0.1.
                if (ca == null) {
                    ConfigurationHelper.addElementToRootConfiguration(getFactory(), newElement);
                    ca = newElement.findConfigurationAssignment(globalConfig);
                    ca.setSelected(new InheritableBoolean(false));
                }
                ca.setVersionNumber(new InheritableVersionNumber("0.0.1"));
            }
        }
        return newObjectClone;
    }

    /**
     * The copy runs in a progress dialog. Its single info text is handed back through the final
     * list and shown afterwards, with message type 1, which is JOptionPane's information type.
     */
    public void runCopySignal(final SignalPosition sigPos, final Factory fct) {
        final CopyElementDialog.CopyParameters copyParameters = CopyElementDialog.openCopySignalDialog(getFactory(), null, sigPos.getOwner(), false);
        if (copyParameters != null) {
            final List<String> infos = new ArrayList<>();
            NewProgressDialog dialog = new NewProgressDialog(resGUI.getString("CANMessageStructure.CopySignalProgress.Label"), resGUI.getString("CANMessageStructure.CopySignalProgress.Message")) {
                @Override
                protected List<LocalizedException> perform() throws Exception {
                    String result = ElementController.copySignal(fct, copyParameters, sigPos);
                    if (result != null) {
                        infos.add(result);
                    }
                    return null;
                }
            };
            dialog.open();
            if (!infos.isEmpty()) {
                JOptionPane.showMessageDialog(MainController.getDefaultParentStaticFrame(), infos.iterator().next(), "Info", 1);
            }
        }
    }

    /**
     * Returns null without copying if signals may not be added. Otherwise it returns a localized
     * summary of inserted copies against matching structures.
     */
    protected static String copySignal(Factory fct, CopyElementDialog.CopyParameters copyParameters, SignalPosition signalPosition) {
        if (!PermissionController.isAllowedToAddNewElementToTheConfiguration(getDefaultParentStaticFrame(), fct, fct.getConfiguration(), Signal.class)) {
            return null;
        }
        Signal signal = fct.registerObject(signalPosition.getSignal());
        MessageStructure struct = signalPosition.getOwner();
        int nStructures = 0;
        int nInserted = 0;
        // Each infix yields a target structure name and a signal copy name. Every structure found
        // counts, but the source structure and structures the user may not modify get no copy. For
        // example, two infixes matching two structures (one being the source) and one structure
        // give 3 structures and 2 inserted.
        for (String infix : copyParameters.getStrings()) {
            Collection<MessageStructure> targets = fct.readAllObjectsWithName(MessageStructure.class, copyParameters.getName(struct.getName(), infix));
            for (MessageStructure target : targets) {
                nStructures++;
                if (!target.isSame(struct) && target.isAllowedToModify(fct.getUser())) {
                    MessageStructure structure = fct.registerObject(target);
                    Signal signalCopy = (Signal) signal.copyAsNew(fct, null);
                    signalCopy.setName(copyParameters.getName(signal.getName(), infix));
                    SignalPosition sigPos = structure.addSignal(signalCopy);
                    // The copy keeps the original signal's first bit position in its new
                    // structure.
                    sigPos.setFirstBitPosition(signalPosition.getFirstBitPosition());
                    insertElementIntoConfigurationWithUserRights(signalCopy, fct);
                    nInserted++;
                }
            }
        }
        // The counts are passed as strings so MessageFormat prints them without number formatting
        // such as digit grouping.
        Object[] args = {String.valueOf(nInserted), String.valueOf(nStructures)};
        return MessageFormat.format(resGUI.getString("CANMessageStructure.CopySignalProgress.Info"), args);
    }

    /**
     * Only classes that can be part of a configuration are added to the current one, and they get
     * version 0.0.1 if they support inherited versions. The current user is always added as a
     * manager, whatever the class.
     */
    public static void insertElementIntoConfigurationWithUserRights(Element elementClone, Factory factory) {
        Configuration config = factory.getConfiguration();
        if (Configuration.canBePartOfAConfiguration(elementClone.getClass())) {
            Configuration configClone = factory.registerObject(config);
            configClone.addElement(elementClone);
            if (elementClone.supportsInheritedVersion()) {
                elementClone.setVersionNumber(configClone, new InheritableVersionNumber("0.0.1"));
            }
        }
        elementClone.addManager(factory.registerObject(factory.getUser()));
    }

    private boolean checkEditable(Class<? extends DBObject> clazz) {
        return MainController.getInstance().checkEditable(clazz, true);
    }
}
