/*
 * Adds one user to a collection of versions as a progress task, as either manager or member, and
 * then commits. perform registers the user and each version with the factory and picks the role
 * for each version. It calls commitAndResume once, after the loop has finished.
 */
package de.evrirel.eedb.network.ui.dialog.progress;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;

import java.util.Collection;
import java.util.List;

public class AddRightsProgressDialog extends NewProgressDialog {

    final User user;
    final Collection<Version> selectedElements;
    final boolean setManager;
    final Factory factory;

    public AddRightsProgressDialog(final User pUser,
            final Collection<Version> pSelectedElements, final boolean pSetManager, final Factory pFactory) {
        super(GUIResources.getString("MainController.addRights.userRights"), GUIResources
                .getString("MainController.addRights.userRightsAreBeingAdded"));
        user = pUser;
        selectedElements = pSelectedElements;
        setManager = pSetManager;
        factory = pFactory;
    }

    @Override
    protected List<LocalizedException> perform() throws Exception {
        // The object returned by registration, not the User passed in, is the one added to every
        // version.
        final UserAsRole registeredUser = factory.registerObject(user);
        for (final Version v : selectedElements) {
            final Version registeredVersion = factory.registerObject(v);
            //Versionen nur wo kein Manager vorhanden ist erstellt man den User als Manager
            if (setManager && registeredVersion.getManagers().isEmpty()) {
                registeredVersion.addManager(registeredUser);
            }else{
                registeredVersion.addMember(registeredUser);
            }
        }
        factory.commitAndResume();
        return null;
    }
}
