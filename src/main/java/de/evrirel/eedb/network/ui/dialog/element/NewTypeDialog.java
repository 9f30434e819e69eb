/*
 * Offers a list of element classes from which the user picks the type of object to create. Both
 * constructors fill a TreeSet ordered by CLASS_COMPERATOR and store it as the class collection;
 * the factory variant takes all persistent classes for administrators and the user's own classes
 * otherwise, then removes the five BAP classes. The list is built lazily from that collection on
 * first access, so the collection must be set before getTypeList is first called. A double click
 * closes the dialog, and callers read the choice through getSelectedType or getSelectedTypes.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import com.jgoodies.layout.Resizer;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.most.BAPALsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFBlock;
import de.evrirel.eedb.network.businessobjects.most.BAPFLsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.general.renderer.ElementClassListCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Dialog for selecting the type of an object to be created.
 */

public class NewTypeDialog extends AbstractDialog {

	private Collection classes = null;
	private JScrollPane typeScrollPane = null;
	private JList typeList = null;
	private static final String ICON = "dialog.newType.icon";
	private static final String DIALOG_TITLE = "dialog.newType.title";
	private static final String DESCRIPTION = "dialog.newType.description";
	private static final String DESCRIPTION_MULTI = "dialog.newType.description.multi";
	/**
	 * Orders classes by display name. Because the TreeSet relies on this comparator for equality,
	 * two classes whose names compare equal count as one and only the first added is kept.
	 */
	private static final Comparator<Class> CLASS_COMPERATOR = new Comparator<Class>() {
		public int compare(Class arg0, Class arg1) {
			return getName(arg0).compareTo(getName(arg1));
		}

		private String getName(Class clazz) {
			// EthernetPDU and every Frame subtype are sorted by their simple class name instead of
			// the resource name.
			if (clazz == EthernetPDU.class ||
				Frame.class.isAssignableFrom(clazz)) {
				return clazz.getSimpleName();
			} else {
				return ElementResources.getName(clazz);
			}
		}
	};

	public NewTypeDialog(java.awt.Frame owner, Factory factory) {
		super(owner);
		UserAsRole user = factory.getUser();
		SortedSet<Class> sortedClasses = new TreeSet<Class>(CLASS_COMPERATOR);
		Collection<Class<? extends StandardElement>> bapClasses = Arrays
				.asList(new Class[] { BAPALsg.class, BAPFLsg.class, BAPFBlock.class, BAPFunction.class,
					BAPParameter.class });
		if (user.isAdministrator()) {
			sortedClasses.addAll(factory.getPersistentClasses());
			sortedClasses.removeAll(bapClasses);
			setClasses(sortedClasses);
		} else {
			// Non-administrators must be User instances here; any other UserAsRole implementation
			// makes this cast throw ClassCastException.
			sortedClasses.addAll(((User) user).getUserClasses());
			sortedClasses.removeAll(bapClasses);
			setClasses(sortedClasses);
		}
		setName("NewTypeDialog");
		setPreferredSize(new Dimension(400, 700));
	}


	
	public NewTypeDialog(java.awt.Frame owner, Collection classes) {
		super(owner);
		SortedSet<Class> sortedClasses = new TreeSet<Class>(CLASS_COMPERATOR);
		sortedClasses.addAll(classes);
		setClasses(sortedClasses);
		setName("NewTypeDialog");
		setPreferredSize(new Dimension(400, 700));
	}

	protected JComponent buildHeader() {
		// getTypeList creates the list in single-selection mode, so the multi-selection
		// description appears only if the mode was switched to multiple intervals before the
		// header is built.
		return new HeaderPanel(ResourceUtils.getString(DIALOG_TITLE), getTypeList().getSelectionMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION ? ResourceUtils
				.getString(DESCRIPTION_MULTI) : ResourceUtils.getString(DESCRIPTION), ResourceUtils.getIcon(ICON));
	}

	public JComponent buildContent() {
		JPanel content = new JPanel(new BorderLayout());
		content.setName("contentPanel");
		content.add(buildMainPanel(), BorderLayout.CENTER);
		content.add(buildButtonBarWithOKCancel(), BorderLayout.SOUTH);
		return content;
	}

	private JComponent buildMainPanel() {
		return (getTypeScrollPane());
	}

	@Override
	protected void resizeHook(JComponent component) {
		Resizer.SQRT.resize(component);
	}

	private JScrollPane getTypeScrollPane() {
		if (typeScrollPane == null) {
			typeScrollPane = new JScrollPane();
			typeScrollPane.setViewportView(getTypeList());
			typeScrollPane.setName("typeScrollPane_JScrollPane_NewTypeDialog");
		}
		return typeScrollPane;
	}

	public JList getTypeList() {
		if (typeList == null) {
			typeList = new JList();
			typeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			typeList.setCellRenderer(new ElementClassListCellRenderer());
			// Visible rows equal the class count, so the list asks for its full height and the
			// scroll pane and preferred size bound it. Later setClasses calls do not refresh this
			// list, because it is created only once.
			typeList.setVisibleRowCount(getClasses().size());
			typeList.setListData(getClasses().toArray());
			typeList.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// A double click ends the dialog directly through doClose.
					if (e.getClickCount() == 2) {
						doClose();
					}
				}
			});
			typeList.setName("typeList_JList_NewTypeDialog");
		}
		return typeList;
	}

	public Class getSelectedType() {
		// Returns null when nothing is selected.
		return (Class) getTypeList().getSelectedValue();
	}

	public Class[] getSelectedTypes() {
		// With no selection this yields an empty array, not null.
		Object selected[] = getTypeList().getSelectedValues();
		Class types[] = new Class[selected.length];
		for (int i = 0; i < selected.length; i++) {
			types[i] = (Class) selected[i];
		}
		return types;
	}

	/**
	 * @return Returns the classes.
	 */
	public Collection getClasses() {
		return classes;
	}

	/**
	 * @param classes
	 *           The classes to set.
	 */
	public void setClasses(Collection classes) {
		this.classes = classes;
	}

}
