package de.evrirel.eedb.network.ui.controller;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.ActionLogger;
import de.evrirel.eedb.network.tool.MainModel;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.dialog.element.ChangeVisibilityDialog;
import de.evrirel.eedb.network.ui.dialog.element.SelectElementListDialog;
import de.evrirel.eedb.network.ui.dialog.progress.AddRightsProgressDialog;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Controls the permissions and visibilities of objects.
 */
public class PermissionController extends AbstractAdditionalController
{
  //~ Constructors -----------------------------------------------------------
  public PermissionController(final MainModel _mainModel)
  {
    super(_mainModel);
  }
  //~ Methods ----------------------------------------------------------------
  /**
   * Removes the rights of the passed user from all selected
   * elements (members, managers). -> Wait dialog will be shown until all elements are processed.
   *
   * @param  pUser              user to be removed
   * @param  pSelectedElements  selected elements (members, managers)
   */
  void removeRightsOfSelectedElementsWithWaitDialog(
    final User pUser,
    Collection<? extends Element> pSelectedElements)
  {
    // A set, unlike the list in the add path, so the same version reached through several selected
    // elements is offered for removal only once.
    final Collection<Version> sortedElementsWithModificationRights = new HashSet<Version>();
    NewProgressDialog pDialog = new NewProgressDialog(
      resGUI.getString("MainController.removeRightsOfSelectedElements.removeRights"),
      resGUI.getString("MainController.removeRightsOfSelectedElements.RightsAreBeingRemoved"))
      {
        @Override
        protected List<LocalizedException> perform() throws Exception
        {
          // Works the same way as in addRightsToSelectedElementsWithWaitDialog(...)
          Collection<Element> allChildrenVersions = Element.getAllChildrenVersions(pSelectedElements);
          // Passing true keeps only versions where the user is currently a member, which are the
          // only ones a removal can change.
          sortedElementsWithModificationRights.addAll(
              PermissionController.this.getSortedElementsWithModificationRights(PermissionController.this.getFactory().getUser(),
                                                      pUser,
                                                      true,
                                                      allChildrenVersions));
          // Versions the acting user does not manage are dropped here, so the selection list
          // offers only what may really be changed.
          DBObject.removeUnmanagedObjects(
              PermissionController.this.getFactory().getUser(),
              sortedElementsWithModificationRights);
          return null;
        }
      };
    pDialog.open();
    // This runs after the progress dialog has closed, so the collection is already filled; a null
    // result means the user cancelled and nothing is changed.
    Collection elementsToBeChanged = SelectElementListDialog.showMultipleSelectionInputDialog(getDefaultParentFrame(), sortedElementsWithModificationRights, "SelectElementListDialog.ChooseElementsForRightsRemove.Message.Text");
    if (elementsToBeChanged != null)
    {
      removeRightsWithWaitDialog(pUser, elementsToBeChanged);
    }
  }
  /**
   * Removes the rights of the passed user from all passed elements (members,
   * managers). -> Wait dialog will be shown until all elements are processed.
   *
   * @param  pUser              user to be removed
   * @param  pSelectedElements  elements from which the given user should be removed
   */
  private void removeRightsWithWaitDialog(final User pUser, Collection<Version> pSelectedElements)
  {
    // Every change is made on registered copies and written in one commit at the end, so the whole
    // selection is saved together.
    NewProgressDialog pDialog = new NewProgressDialog(
      resGUI.getString("MainController.removeRightsWithWaitDialog.removeRights"),
      resGUI.getString("MainController.removeRightsWithWaitDialog.RightsAreBeingRemoved"))
      {
        @Override
        protected List<LocalizedException> perform() throws Exception
        {
          // Register user
          final UserAsRole registeredUser = PermissionController.this.getFactory().registerObject(pUser);
          // Register all elements in selection
          for (Iterator<Version> it = pSelectedElements.iterator(); it.hasNext();)
          {
            // Register the current element
            final Version v = it.next();
            Version registeredVersion = PermissionController.this.getFactory().registerObject(v);
            // A user who manages a version keeps it; only plain membership is removed, and a
            // version where the user is not a member is skipped.
            if (!registeredUser.isManager(registeredVersion) && registeredVersion.isMember(registeredUser))
            {
              registeredVersion.removeMember(registeredUser);
            }
          }
          // Nothing reaches the database before this commit, so an exception inside the loop
          // leaves all versions unchanged.
          PermissionController.this.getFactory().commitAndResume();
          return null;
        }
      };
    pDialog.open();
  }
  /**
   * Adds the rights of the passed user from all selected
   * elements (members, managers). -> Wait dialog will be shown until all elements are processed.
   *
   * @param  pUser              user to be added
   * @param  pSelectedElements  selected elements (members, managers)
   * @param  pSetManager        true, if the passed user should be added as a manager
   *                            false, if the passed user should be added as a member
   */
  void addRightsToSelectedElementsWithWaitDialog(
    final User pUser,
    Collection<? extends Element> pSelectedElements,
    final boolean pSetManager)
  {
    // A list, not a set, so a version reached twice is added twice before sorting.
    final Collection<Version> sortedElementsWithModificationRights = new ArrayList<Version>();
    final NewProgressDialog pDialog = new NewProgressDialog(
      resGUI.getString("MainController.addRightsToSelectedElements.userRights"),
      resGUI.getString("MainController.addRightsToSelectedElements.userRightsAreBeingAdded"))
      {
        @Override
        protected List<LocalizedException> perform() throws Exception
        {
          // Get all elements for which the current user has the "allowToModifyRights" right
          Collection<Element> allChildrenVersions = Element.getAllChildrenVersions(pSelectedElements);
          // Passing false keeps only versions where the user is not yet a member, so rights are
          // never added twice.
          sortedElementsWithModificationRights.addAll(
              PermissionController.this.getSortedElementsWithModificationRights(PermissionController.this.getFactory().getUser(),
                                                      pUser,
                                                      false,
                                                      allChildrenVersions));
          return null;
        }
      };
    pDialog.open();
    // The selection list is shown only if collecting the versions did not throw; after an error
    // the list could be partial.
    if (pDialog.throwable == null)
    {
      Collection elementsToBeChanged = SelectElementListDialog.showMultipleSelectionInputDialog(getDefaultParentFrame(), sortedElementsWithModificationRights, "SelectElementListDialog.ChooseElementsForRightsAdd.Message.Text");
      if (elementsToBeChanged != null)
      {
        addRightsWithWaitDialog(pUser, elementsToBeChanged, pSetManager);
      }
    }
  }
  /**
   * Adds the rights of the passed user to all passed elements (members,
   * managers). -> Wait dialog will be shown until all elements are processed.
   *
   * @param  pUser              user to be added
   * @param  pSelectedElements  selected elements (members, managers)
   * @param  pSetManager        true, if the passed user should be added as a manager
   *                            false, if the passed user should be added as a member
   */
  private void addRightsWithWaitDialog(
    final User pUser,
    final Collection<Version> pSelectedElements,
    final boolean pSetManager)
  {
    // The read-only check comes before the progress dialog, so nothing is registered against a
    // database that cannot be written.
    if (!isEditable())
    {
      // Show a message dialog
      EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "DATABASE_READONLY");
      return;
    }
    final AddRightsProgressDialog pDialog = new AddRightsProgressDialog(pUser,
                                                                  pSelectedElements,
                                                                  pSetManager,
                                                                  getFactory());
    pDialog.open();
    // Only a run that finished without an exception is logged.
    if (pDialog.throwable == null)
    {
      // Log the action
      ActionLogger.log(ActionLogger.Type.add_privilege, null);
    }
  }
  /**
   * Returns the elements whose members may be modified by the current user and
   * whose membership of the new user matches the passed flag, sorted by class and name.
   *
   * @param pCurrentUser  user performing the modification
   * @param pNewUser      user whose membership is checked
   * @param isMember      required membership state of the new user
   * @param pElements     elements to be filtered
   * @return sorted filtered elements
   */
  private Collection<Version> getSortedElementsWithModificationRights(UserAsRole pCurrentUser, UserAsRole pNewUser, boolean isMember, final Collection<? extends Version> pElements)
  {
    // Get all elements for which the current user has the "allowToModifyRights" right
    // and the membership of the new user matches isMember
    final Collection<Version> elementsWithMissingPrivilege = new ArrayList<Version>();
    // Both checks must pass: the acting user may modify members, and the new user's membership
    // equals isMember; with true this keeps current members, with false non-members.
    for (Iterator<? extends Version> elemIter = pElements.iterator(); elemIter.hasNext();)
    {
      Version elem = elemIter.next();
      if (elem.isAllowedToModifyMembers(pCurrentUser)
          && (elem.isMember(pNewUser) == isMember))
      {
        // This element will be displayed, if the user
        // is allowed to modify rights
        elementsWithMissingPrivilege.add(elem);
      }
    }
    // Sort all filtered elements
    // An empty input gives an empty result, and the caller's selection list then has nothing to
    // offer.
    return Configuration
        .orderByClassAndName(elementsWithMissingPrivilege);
  }
  /**
   * Check if edit operation are allowed.
   *
   * @return <code>true</code> if edit is possible, otherwise <code>false</code>
   */
  public static boolean isEditable()
  {
    return UIController.getUIController().getFactory().isEditable();
  }
  /**
   * Checks if a dialog should be opened, which allows the user to request access rights.
   *
   * @return  true if requesting access rights is allowed, else false.
   */
  boolean askForAccess()
  {
    UserAsRole user = getFactory().getUser();
    boolean showDialog = false;
    if (!user.isAdministrator())
    {
      // A non-administrator may ask for access only when at least one of these seven area roles is
      // WRITE; any other role values give false.
      if (((User)user).getCanRole() == User.Right.WRITE || ((User)user).getLinRole() == User.Right.WRITE
          || ((User)user).getBapRole() == User.Right.WRITE || ((User)user).getMostRole() == User.Right.WRITE || ((User)user).getFlexrayRole() == User.Right.WRITE
          || ((User)user).getEthernetRole() == User.Right.WRITE || ((User)user).getReviewRole() == User.Right.WRITE
          )
      {
        showDialog = true;
      }
    }
    else
    {
      // Administrators may always ask for access, whatever their area roles.
      showDialog = true;
    }
    return showDialog;
  }
  /**
   * Returns true, if the current user is allowed to add a
   * new element of the given class to the current configuration.
   * Returns false and shows an error message if the user isn't.
   *
   * @param   parentFrame        parent frame for the resulting dialog
   * @param   fct                factory which is used to perform the checks
   * @param   cfg                configuration to which the new element should be added
   * @param   pElementClass      class of the new element
   *
   * @return  true if the current user is allowed to add the new element else false
   */
  public static boolean isAllowedToAddNewElementToTheConfiguration(
    Component parentFrame,
    Factory   fct,
    Configuration   cfg,
    Class     pElementClass)
  {
    // The edit check runs first, so a read-only or non-editable class stops here before the create
    // right is tested.
    if (!MainController.getInstance().checkEditable(pElementClass, true))
    {
      return false;
    }
    else if (!fct.getUser().isAllowedToCreate(pElementClass))
    {
      // Show a message dialog
      EEDBOptionPane.showMessageDialog(parentFrame, "UNSUFFICIENT_RIGHTS_TO_CREATE_ELEMENT");
      return false;
    }
    else if (Configuration.canBePartOfAConfiguration(pElementClass))
    {
      // Only classes that can belong to a configuration also need the configuration right; the cfg
      // parameter is not used, the factory's configuration is checked instead.
      return isAllowedToAddElementToConfiguration(parentFrame, fct.getConfiguration(), fct.getUser());
    }
    else
    {
      // Classes outside configurations need only the create right.
      return true;
    }
  }
  /**
   * Returns true, if the passed user is allowed to edit elements
   * in the database and the configuration. Returns false and shows
   * an error message if the user isn't.
   *
   * @param   parentFrame   parent frame for the resulting dialog
   * @param   cfg           configuration to which an element should be added.
   * @param   user          user to be checked
   * @return  boolean       <code> true </code> if the passed user has the right to add elements to the configuration
   */
  public static boolean isAllowedToAddElementToConfiguration(Component parentFrame,
                                                             Configuration cfg, UserAsRole user)
  {
    // Read-only is checked before the configuration right, so a read-only database always shows
    // the read-only message instead of a rights message.
    if (!isEditable())
    {
      // Show a message dialog
      EEDBOptionPane.showMessageDialog(parentFrame, "DATABASE_READONLY");
      return false;
    }
    if (cfg.isAllowedToAddOrRemoveElements(user))
    {
      return true;
    }
    else
    {
      // Show a message dialog
      EEDBOptionPane.showMessageDialog(parentFrame, "UNSUFFICIENT_RIGHTS_TO_ADD_ELEMENT_TO_CONFIGURATION");
      return false;
    }
  }
  /** Opens a dialog to change the visibility of the selected object and its subtree. */
  public void changeVisibilityWithDialog()
  {
    UserAsRole lUser = getFactory().getUser();
    if (!isEditable())
    {
      // Show a message dialog
      EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "DATABASE_READONLY");
      return;
    }
    // Visibility can only be set up by internal user or administrator
    if (lUser.isAdministrator() || lUser.isInternalUser())
    {
      Object selObj = getMainModel().getSelection();
      if (selObj instanceof DBObject)
      {
        // Show a message box if the type of the object is one
        // of the "Requirement" classes
        if (AbstractRequirement.class.isAssignableFrom(selObj.getClass()))
        {
          // Show a message dialog
          EEDBOptionPane.showMessageDialog(getDefaultParentFrame(), "VISIBILTY_CANNOT_CHANGE_FOR_THIS_TYPE");
        }
        else
        {
          ChangeVisibilityDialog dialog = new ChangeVisibilityDialog(getFactory(), getDefaultParentFrame(),
                                                               (DBObject)selObj);
          dialog.open();
          if (!dialog.hasBeenCanceled())
          {
            // Registering starts before the loop so all changed flags go into the single commit
            // below.
            getFactory().startRegister();
            for (Map.Entry<IVisibilityFlag, Boolean> e : dialog.getElementTree().checks().entrySet())
            {
              // Only update the flags whose visibility has been changed
              if (e.getValue() != e.getKey().getVisibility())
              {
                // The flag from the dialog tree is read again through the factory and registered,
                // so the change is made on a registered copy and not on the displayed object.
                DBObject complObj = (DBObject) getFactory().readObject(e.getKey());
                IVisibilityFlag regClone = (IVisibilityFlag) getFactory().registerObject(complObj);
                regClone.setVisibility(e.getValue());
              }
            }
            getFactory().commitAndResume();
          }
        }
      }
    }
  }
}
