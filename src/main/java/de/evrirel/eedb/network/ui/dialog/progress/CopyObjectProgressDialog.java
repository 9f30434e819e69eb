/*
 * Copies a business object inside a factory registration and names the copy, optionally several
 * times under different names. perform opens the registration, calls copyObject once per requested
 * name, announces the last copy on the main model and commits. copyObject picks a copy path by the
 * object's type. The three deep methods toggle the shared copyStructure flag in copyParams so that
 * their recursive copyObject calls take the plain path for the container and the deep path for its
 * parts. setName and setVisibility finish each copy from the same parameters.
 */
package de.evrirel.eedb.network.ui.dialog.progress;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ReferringTriggeringsException;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.global.PDUPosition;
import de.evrirel.eedb.network.businessobjects.review.Requirement;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.ConfigurationException;
import de.evrirel.eedb.network.ui.controller.ElementController;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.dialog.element.CopyElementDialog;

import java.util.ArrayList;
import java.util.List;

public class CopyObjectProgressDialog extends NewProgressDialog {

    /**
     * Holds the result of the last copyObject call, so with several names only the copy for the
     * final index stays here.
     */
    public DBObject copy;
    private Factory fct;
    private CopyElementDialog.CopyParameters copyParams;
    private DBObject dbObject;

    public CopyObjectProgressDialog(final Factory pFactory, final DBObject pDBObject,
            final CopyElementDialog.CopyParameters pCopyParameters) {

        super(resGUI.getString("MainController.copyObject.copyElement"), resGUI.getString("MainController.copyObject.elementIsBeingCopied"));
        fct = pFactory;
        copyParams = pCopyParameters;
        dbObject = pDBObject;
    }

    @Override
    protected List<LocalizedException> perform() throws Exception {
        // Nothing is added to this list, so it is returned empty.
        final List<LocalizedException> exceptionList = new ArrayList<LocalizedException>();
        fct.startRegister();
        copy = null;
        // With getStrings() of size 3, copyObject runs for indices 0, 1 and 2, each copy is named
        // from its index, and copy ends as the one made for index 2.
        if (copyParams.isMultiple()) {
            for (int i = 0; i < copyParams.getStrings().size(); i++) {
                copy = copyObject(dbObject, i);
            }
        } else {
            copy = copyObject(dbObject, 0);
        }
        // Listeners receive the source object as the old value and the last copy as the new value,
        // and this happens before the commit.
        MainController.getInstance().getMainModel().firePropertyChange("copy", dbObject, copy, this);
        // A single commit covers every copy, and it pairs with the startRegister above.
        fct.commitAndResume();
        return exceptionList;
    }

    /**
     * The three structured types take their deep path only while copyStructure is set. Any other
     * Element is registered and copied, a Requirement is copied through getCopy, and any other
     * object yields null.
     */
    protected DBObject copyObject(final DBObject pDBObject, final int pCount) throws ConfigurationException {
        if (pDBObject instanceof MessageStructure && copyParams.isCopyStructure()) {
            return copyDeepMessageStructure((MessageStructure) pDBObject, pCount);
        } else if (pDBObject instanceof Message && copyParams.isCopyStructure()) {
            return copyDeepMessage((Message) pDBObject, pCount);
        } else if (pDBObject instanceof EthernetFrame && copyParams.isCopyStructure()) {
            return copyDeepEthernetFrame((EthernetFrame) pDBObject, pCount);
        } else if (pDBObject instanceof Element) {
            final Element objectClone = (Element) fct.registerObject(pDBObject);
            // isDeepCopy chooses copyDeep. Otherwise copyAsNew is called with a null second
            // argument.
            final Element objectCopyClone = (Element) (copyParams.isDeepCopy() ? objectClone.copyDeep(fct) : objectClone
                    .copyAsNew(fct, null));
            // Visibility and insertion into the configuration come before naming, so setName sees
            // the name the clone has after copying.
            setVisibility(objectCopyClone);
            ElementController.insertElementIntoConfigurationWithUserRights(objectCopyClone, fct);
            setName(objectCopyClone, pCount);
            return objectCopyClone;
        } else if (pDBObject instanceof Requirement) {
        	// The copied requirement's category and picture are replaced by their registered
        	// counterparts before the requirement itself is registered as a new object.
        	final Requirement lNewRequirement = ((Requirement) pDBObject).getCopy();
			lNewRequirement.setRequirementCategory(fct.registerObject(lNewRequirement.getRequirementCategory()));
        	lNewRequirement.setReviewPicture(fct.registerObject(lNewRequirement.getReviewPicture()));
        	fct.registerNewObject(lNewRequirement);

        	// The current user is registered in the factory and made manager of the new
        	// requirement.
        	final UserAsRole currentUserClone = fct.registerObject(fct.getUser());
        	lNewRequirement.addManager(currentUserClone);
            setName(lNewRequirement, pCount);
			return lNewRequirement;
        }
        return null;
    }

    protected DBObject copyDeepEthernetFrame(final EthernetFrame frame, final int pCount) throws ConfigurationException {
        // Clearing copyStructure keeps the recursive copyObject call from re-entering this method
        // for the frame itself. The flag is set again before the PDUs are copied, so they can take
        // a deep path where their type qualifies.
        copyParams.setCopyStructure(false);
        final EthernetFrame copyClone = (EthernetFrame) copyObject(frame, pCount);
        copyParams.setCopyStructure(true);
        // Each position of the copied frame is reset to a fresh copy of its PDU, made with the
        // same index pCount, so the PDU names follow the same scheme.
        for (final PDUPosition pos : copyClone.getPDUPositions()) {
            final EthernetPDU newPDU = (EthernetPDU) copyObject(pos.getPdu(), pCount);
            pos.resetPDU(newPDU);
        }
        return copyClone;
    }

    protected DBObject copyDeepMessage(final Message pDBObject, final int pCount) throws ConfigurationException {
        copyParams.setCopyStructure(false);
        final Message copyClone = (Message) copyObject(pDBObject, pCount);
        copyParams.setCopyStructure(true);
        // The structure is copied while copyStructure is set, so it goes through
        // copyDeepMessageStructure, and its signals are copied too when isCopySignals holds.
        final MessageStructure str = copyClone.getMessageStructure();
        if (str != null) {
            final MessageStructure newStr = (MessageStructure) copyObject(str, pCount);
            try {
                copyClone.setMessageStructure(newStr);
            } catch (final ReferringTriggeringsException e) {
                // The checked exception from setMessageStructure is rethrown unchecked, so it
                // leaves perform as a RuntimeException.
                throw new RuntimeException(e);
            }
        }
        return copyClone;
    }

    protected DBObject copyDeepMessageStructure(final MessageStructure pDBObject, final int pCount)
            throws ConfigurationException {
        copyParams.setCopyStructure(false);
        final MessageStructure copyClone = (MessageStructure) copyObject(pDBObject, pCount);
        // copyStructure stays false while the signals are copied and is set again only after the
        // loop. Without isCopySignals, the positions are not reset.
        if (copyParams.isCopySignals()) {
            for (final SignalPosition pos : copyClone.getSignalPositions()) {
                final Signal newSignal = (Signal) copyObject(pos.getSignal(), pCount);
                pos.resetSignal(newSignal);
            }
        }
        copyParams.setCopyStructure(true);
        return copyClone;
    }

    /**
     * In multiple mode the name comes from copyParams.getName, given the clone's current name and
     * the index. Otherwise the single configured name is used.
     */
    public void setName(final Nameable clone, final int pCount) {
        if (this.copyParams.isMultiple()) {
            clone.setName(this.copyParams.getName(clone.getName(), pCount));
        } else {
            clone.setName(this.copyParams.getName());
        }
    }

    public void setVisibility(final DBObject clone) {
		if (clone instanceof IVisibilityFlag) {
			final IVisibilityFlag vis = (IVisibilityFlag) clone;
			// Only an internal user outside the MOST editor gets the visibility chosen in the copy
			// parameters. Every other user gets visibility initialized from the user, and objects
			// without IVisibilityFlag are left unchanged.
			if (!ApplicationContext.isMOSTEditor() && fct.getUser().isInternalUser()) {
				vis.setVisibility(this.copyParams.isVisible());
			} else {
				vis.initializeVisibility(fct.getUser());
			}
		}
    }
}
