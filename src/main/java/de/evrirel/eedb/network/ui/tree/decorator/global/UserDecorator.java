/*
 * Presents a User as a leaf labelled with the user's complete name. SVA pilots are set apart by a
 * dedicated icon, loaded once into a static field, and by an italic version of the inherited font.
 * Both checks go through isSVAPilot, which treats a missing partial object as not a pilot. The
 * node's parents are the user's rights followed by the user's review rights, both fetched from the
 * factory.
 */
package de.evrirel.eedb.network.ui.tree.decorator.global;

import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.global.panels.UserUIDetails;
import de.evrirel.eedb.network.ui.global.panels.UserUIIdentification;
import de.evrirel.eedb.network.ui.tree.decorator.PartialNameDecorator;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

public class UserDecorator extends PartialNameDecorator
{
	/**
	 * 16x16-Icon für SVAPiloten
	 */
	public static final Icon SVA_PILOT_ICON = ResourceUtils.readImageIcon("Icons/ant16.png");
	
	public UserDecorator()
	{
	}

	@Override
	public boolean isContained() {
		return true;
	}

	@Override
	public boolean isContainer() {
		return false;
	}

	private static Class[] detailPanels = { UserUIIdentification.class, UserUIDetails.class };

	@Override
	public Class[] getDetailPanels() {
		return detailPanels;
	}
	
	@Override
	public Icon getIcon() {
		return isSVAPilot() ? SVA_PILOT_ICON : ElementResources.getIcon(User.class);
	}

	@Override
	public String getText() {
		return getPartialObject().getCompleteName();
	}

	/**
	 * Kursiv für SVA-Piloten
	 */
	@Override
	public Font getFont()
	{
		// deriveFont builds a new Font on each call and leaves the inherited font unchanged.
		return isSVAPilot() ? super.getFont().deriveFont(Font.ITALIC) : super.getFont();
	}

	@Override
	public Collection getContainedObjects()
	{
		return Collections.EMPTY_LIST;
	}
	
    @Override
    public Collection<Object> getContainingObjects()
    {
		// A list rather than a set, so regular rights come first, and a right returned by both
		// queries appears twice.
		Collection<Object> objList = new ArrayList<Object>();
		objList.addAll(getFactory().getUsersRights(getUserObject()));
        objList.addAll(getFactory().getReviewUsersRights(getUserObject()));
		return objList;
    }
	
	private boolean isSVAPilot()
	{
    	// The null check lets getIcon and getFont run before a partial object is set.
    	return getPartialObject() != null && getPartialObject().isSVAPilot();
	}

	@Override
	public User getPartialObject() {
		return (User)super.getPartialObject();
	}
	
    @Override
    public User getUserObject()
    {
    	return (User)super.getUserObject();
    }
}
