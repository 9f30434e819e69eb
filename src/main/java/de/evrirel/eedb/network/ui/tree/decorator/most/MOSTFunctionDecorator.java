/*
 * Turns a MOSTFunction into a tree node whose children are its optype calls followed by its
 * parameters, and whose label and panels depend on ApplicationContext.isMOSTEditor. In the MOST
 * editor the label comes from the static getSharedName, fed by getSharedReference. This class
 * returns null there, so the label falls back to the function's name and reference count.
 * Subclasses such as MOSTFunctionInstanceDecorator supply a reference and thereby get the HTML
 * label with the function id.
 */
package de.evrirel.eedb.network.ui.tree.decorator.most;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.SharedReference;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.most.panels.MOSTFunctionUIDetails;
import de.evrirel.eedb.network.ui.most.panels.SharedFunctionReferencesUI;
import de.tellevo.util.NumberOps;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Icon;

public class MOSTFunctionDecorator
	extends MOSTSharedReferenceDecorator
{

	/**
	 * Full panel list used outside the MOST editor; detailPanelsMOST keeps only its first four
	 * entries, dropping the consistency check, document link and authorization panels.
	 */
	private static Class[] detailPanels = new Class[] {ElementVersionUIIdent.class, MOSTFunctionUIDetails.class, ElementUIReferences.class, SharedFunctionReferencesUI.class, ConsistencyChecksDetailsUI.class, DocumentLinkUI.class, AuthorizationUI.class};

	private static Class[] detailPanelsMOST = new Class[] {ElementVersionUIIdent.class, MOSTFunctionUIDetails.class, ElementUIReferences.class, SharedFunctionReferencesUI.class};

	public static String getSharedName(AbstractFunction f, SharedReference ref, boolean showVersion)
	{
		// With a reference, the label is HTML: the name, the number in parentheses when
		// showVersion is set and the number is not empty, the hex function id in italics, and the
		// reference count only when it is above one. For example, name Foo, showVersion false and
		// a count of 3 give <html>Foo [<i>H</i>] (3)</html>, where H is the hex text of getFctId;
		// a count of 1 leaves off the (3).
		if (ref != null)
		{
			int count = f.getReferenceCount();
			StringBuffer sb = new StringBuffer("<html>");
			sb.append(f.getName());
			if (showVersion && StringUtilities.notEmpty(f.getNumber()))
			{
				sb.append(" (");
				sb.append(f.getNumber());
				sb.append(")");
			}
			sb.append(" [<i>");
			sb.append(NumberOps.convertToHexString(ref.getFctId()));
			sb.append("</i>]");
			if (count > 1)
			{
				sb.append(" (" + count + ")");
			}
			sb.append("</html>");
			return sb.toString();
		}
		else
		{
			// Without a reference, the label is whatever getNameAndReferenceCount returns, with no
			// number even when showVersion is true.
			return f.getNameAndReferenceCount();
		}
	}

	public Collection getContainedObjects()
	{
		Collection objs = new ArrayList();
		// The partial object must be a MOSTFunction, since the getPartialObject override casts it.
		// Optype calls, sorted by optype, come first, then parameters sorted by name.
		objs.addAll(getPartialObject().getOptypeCallsOrderByOptype());
		objs.addAll(getPartialObject().getAllParametersOrderByName());
		return objs;
	}

	public Class[] getDetailPanels()
	{
		return ApplicationContext.isMOSTEditor() ? detailPanelsMOST : detailPanels;
	}

	public Icon getIcon()
	{
		return ElementResources.getIcon(MOSTFunction.class);
	}

	public boolean isContainer()
	{
		return true;
	}

	public MOSTFunction getPartialObject()
	{
		return (MOSTFunction) super.getPartialObject();
	}

	public MOSTFunction getUserObject()
	{
		return (MOSTFunction) super.getUserObject();
	}

	public String getText()
	{
		if (!ApplicationContext.isMOSTEditor())
		{
			return super.getText();
		}

		// Numbers are never shown here, because showVersion is passed as false.
		return getSharedName(getPartialObject(), getSharedReference(), false);
	}

	protected SharedReference getSharedReference()
	{
		return null;
	}
}
