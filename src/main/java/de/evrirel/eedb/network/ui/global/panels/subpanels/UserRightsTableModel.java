/*
 * Presents a fixed grid of entity classes against user roles. Each row is one class from the
 * role-managed set, sorted once at class load. The per-role columns show whether that role's
 * responsible classes include the row's class, and do not depend on the user. The "right" column
 * combines those same memberships with the current user's role levels. The user is set from
 * outside through setUser.
 */
package de.evrirel.eedb.network.ui.global.panels.subpanels;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserRole;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.tree.decorator.ContainerDecorator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class UserRightsTableModel extends AbstractTableModel {

	private static ResourceBundle resGUI = GUIResources.getBundle();

	/**
	 * Indexed by column number like COLUMN_NAMES; column 0 holds the row's Class itself, and the
	 * rest are rendered as boolean check cells.
	 */
	private static final Class[] COLUMN_CLASSES = new Class[] { Class.class, Boolean.class,
			Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class,
			Boolean.class };

	/**
	 * Only the first two headers come from the resource bundle; the eight role headers are fixed
	 * text in the same order as the COL_ constants below.
	 */
	private static final String[] COLUMN_NAMES = new String[] { resGUI.getString("UserRightsTable.ColumnHeader.Class"),
			resGUI.getString("UserRightsTable.ColumnHeader.Right"), "CAN", "LIN", "FlexRay", "ETHERNET", "MOST", "Review",
			"SBT", "SERVICES" };

	private static final int COL_CLASS = 0;

	private static final int COL_RIGHT = 1;

	private static final int COL_CAN = 2;

	private static final int COL_LIN = 3;

	private static final int COL_FLEXRAY = 4;

	private static final int COL_ETHERNET = 5;

	private static final int COL_MOST = 6;

	private static final int COL_REVIEW = 7;

	private static final int COL_SBT = 8;

	private static final int COL_SERVICE = 9;

	// the User, for which the CheckBoxTable is showing the rights
	private User user;

	/**
	 * Static and shared by every instance, so a given row index always maps to the same class no
	 * matter which user is shown.
	 */
	private static final List<Class> AllResponsibleClasses;

	static {
		// The roles' class set is copied into a list so it can be sorted; the comparator fixes the
		// row order for the lifetime of the JVM.
		AllResponsibleClasses = new ArrayList<Class>(UserRole.getAllResponsibleClasses());
		Collections.sort(AllResponsibleClasses, ContainerDecorator.getClassComperator());
	}

	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	@Override
	public int getRowCount() {
		// The row count depends only on the static class list, never on the user, so it stays the
		// same when setUser is called.
		return AllResponsibleClasses.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Class<?> clazz = (Class<?>) AllResponsibleClasses.get(rowIndex);

		switch (columnIndex) {
		case COL_CLASS:
			return clazz;
		case COL_RIGHT:
			// True if any role the user holds at a level other than NONE covers this class. BAP is
			// checked here although it has no column of its own. Example: a class covered only by
			// LIN, with the user's LIN role at READ, gives true; with LIN at NONE it gives false.
			// A user must be set first, because getUser() is dereferenced without a null check.
			return ((!getUser().getCanRole().equals(User.Right.NONE)) && (UserRole.CAN.getResponsibleClasses().contains(clazz))
					|| (!getUser().getLinRole().equals(User.Right.NONE)) && (UserRole.LIN.getResponsibleClasses().contains(clazz))
					|| (!getUser().getMostRole().equals(User.Right.NONE)) && (UserRole.MOST.getResponsibleClasses().contains(clazz))
					|| (!getUser().getBapRole().equals(User.Right.NONE)) && (UserRole.BAP.getResponsibleClasses().contains(clazz))
					|| (!getUser().getFlexrayRole().equals(User.Right.NONE)) && (UserRole.FLEXRAY.getResponsibleClasses().contains(clazz))
					|| (!getUser().getEthernetRole().equals(User.Right.NONE)) && (UserRole.ETHERNET.getResponsibleClasses().contains(clazz))
					|| (!getUser().getReviewRole().equals(User.Right.NONE)) && (UserRole.REVIEW.getResponsibleClasses().contains(clazz))
					|| (!getUser().getSbtRole().equals(User.Right.NONE)) && (UserRole.SBT.getResponsibleClasses().contains(clazz))
					|| (!getUser().getServiceRole().equals(User.Right.NONE)) && (UserRole.SERVICE.getResponsibleClasses().contains(clazz)));
		case COL_CAN:
			// These membership columns ignore the user and reflect only the static class
			// assignment of each role.
			return (UserRole.CAN.getResponsibleClasses().contains(clazz));
		case COL_LIN:
			return (UserRole.LIN.getResponsibleClasses().contains(clazz));
		case COL_FLEXRAY:
			return (UserRole.FLEXRAY.getResponsibleClasses().contains(clazz));
		case COL_ETHERNET:
			return (UserRole.ETHERNET.getResponsibleClasses().contains(clazz));
		case COL_MOST:
			return (UserRole.MOST.getResponsibleClasses().contains(clazz));
		case COL_REVIEW:
			return (UserRole.REVIEW.getResponsibleClasses().contains(clazz));
		case COL_SBT:
			return (UserRole.SBT.getResponsibleClasses().contains(clazz));
		case COL_SERVICE:
			return (UserRole.SERVICE.getResponsibleClasses().contains(clazz));
		default:
			return null;
		}
	}

	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return COLUMN_CLASSES[columnIndex];
	}

	/**
	 * @return Returns the user.
	 */
	public User getUser() {
		return this.user;
	}

	/**
	 * @param pUser
	 *            The user to set.
	 */
	public void setUser(User pUser) {
		// Fires no table event itself, so a caller that swaps the user must get the view refreshed
		// some other way.
		this.user = pUser;
	}

}
