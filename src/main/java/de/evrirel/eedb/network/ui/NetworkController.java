/*
 * Turns a diff tree rooted at a change node into a JDOM element tree, and can append the name
 * translation tables. toXML writes the node's arguments, both compared object names and one child
 * per differing attribute. It then recurses into sub-nodes: add and remove nodes become leaf
 * elements, and any other sub-node is cast to ChangeNode and serialised by the same method. Every
 * text value goes through normalizeXMLCharacters, so the output holds only characters that XML
 * allows. toXMLWithTranslation wraps toXML and adds two table elements at the end.
 */
package de.evrirel.eedb.network.ui;

import de.evrirel.eedb.network.businessobjects.Differentiable;
import de.evrirel.eedb.network.diff.AddNode;
import de.evrirel.eedb.network.diff.ChangeNode;
import de.evrirel.eedb.network.diff.DiffAttribute;
import de.evrirel.eedb.network.diff.DiffNode;
import de.evrirel.eedb.network.diff.DiffResources;
import de.evrirel.eedb.network.diff.RemoveNode;

import java.util.Iterator;
import java.util.Map;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Verifier;

public class NetworkController
{
	public static final Namespace NAMESPACE = Namespace.NO_NAMESPACE;

	public static Element toXML( ChangeNode changeNode)
	{
		Element changeNodeElement = new Element( changeNode.getType(), NAMESPACE);

		Iterator argumentIter = changeNode.getArgumentNames().iterator();
		while ( argumentIter.hasNext())
		{
			String argumentName = (String)argumentIter.next();
			String argumentValue = changeNode.getArgumentValue(argumentName);
			// Unlike sub-node arguments further down, top-level arguments are written even when
			// empty, and a null value is written as an empty string.
			changeNodeElement.setAttribute(argumentName, normalizeXMLCharacters(argumentValue==null?"":argumentValue));
		}

		// The two compared objects are written under their translated names as object1 and
		// object2.
		changeNodeElement.setAttribute("object1", normalizeXMLCharacters(DiffResources.getTranslatedDiffName(changeNode.getDifferentiable1())));
		changeNodeElement.setAttribute("object2", normalizeXMLCharacters(DiffResources.getTranslatedDiffName(changeNode.getDifferentiable2())));

		Iterator attributeIter = changeNode.getDiffAttributes().iterator();
		while ( attributeIter.hasNext())
		{
			DiffAttribute attribute = (DiffAttribute)attributeIter.next();
			String name = attribute.getName();
			String localName = DiffResources.translateAttributeName( name);
			String value1 = attribute.getValue1();
			String value2 = attribute.getValue2();

			// Each differing attribute becomes one "attribute" child holding its translated name
			// and both sides' values. A null on either side is written as an empty string.
			Element changeAttributeElement = new Element( "attribute", NAMESPACE);
			changeAttributeElement.setAttribute("name", normalizeXMLCharacters(localName==null?"":localName));
			changeAttributeElement.setAttribute("value1", normalizeXMLCharacters(value1==null?"":value1));
			changeAttributeElement.setAttribute("value2", normalizeXMLCharacters(value2==null?"":value2));
			changeNodeElement.addContent(changeAttributeElement);
		}

		Iterator subNodesIter = changeNode.getSubDiffNodes().iterator();
		while ( subNodesIter.hasNext())
		{
			DiffNode subDiffNode = (DiffNode)subNodesIter.next();
			Element subDiffNodeElement;
            // Add and remove nodes carry a single object, so their element holds only object1 plus
            // the arguments written below.
            if ((subDiffNode instanceof AddNode) || (subDiffNode instanceof RemoveNode))
			{
				subDiffNodeElement = new Element( subDiffNode.getType(), NAMESPACE);
				Differentiable diff;
				if (subDiffNode instanceof AddNode)
				{
					diff = ((AddNode)subDiffNode).getDifferentiable();
				} else {
					diff = ((RemoveNode)subDiffNode).getDifferentiable();
				}
				subDiffNodeElement.setAttribute("object1", normalizeXMLCharacters(DiffResources.getTranslatedDiffName(diff)));
			} else {
				// Any sub-node that is neither an add nor a remove node must be a ChangeNode, or
				// this cast fails.
				ChangeNode changeSubNode = (ChangeNode)subDiffNode;
				// The recursive call has already written this sub-node's arguments, including
				// empty ones. The loop below writes the non-empty ones again, and setAttribute
				// replaces the earlier values.
				subDiffNodeElement = toXML(changeSubNode);
			}

			Iterator subArgumentIter = subDiffNode.getArgumentNames().iterator();
			while ( subArgumentIter.hasNext())
			{
				String argumentName = (String)subArgumentIter.next();
				String argumentValue = subDiffNode.getArgumentValue(argumentName);

				// Arguments with a null or empty name or value are skipped here, unlike the
				// top-level loop.
				if ( ( argumentName != null) && ( argumentName.length() > 0) && ( argumentValue != null) && ( argumentValue.length() > 0)) {
					subDiffNodeElement.setAttribute( argumentName, normalizeXMLCharacters( argumentValue));
				}
			}

			changeNodeElement.addContent(subDiffNodeElement);
		}
		return changeNodeElement;
	}

	/**
	 * Replaces every character that is not allowed in XML with '_'.
	 */
	public static String normalizeXMLCharacters( String string)
	{
		StringBuffer normalizedXMLCharacter = new StringBuffer();
		for (int i = 0; i < string.length(); i++)
		{
			char c = string.charAt(i);
			if ( Verifier.isXMLCharacter( c)) {
				normalizedXMLCharacter.append( c);
			} else {
				normalizedXMLCharacter.append( '_');
			}
		}
		return normalizedXMLCharacter.toString();
	}

	/**
	 * Serialises the change node and appends the class name and attribute name translation tables.
	 */
	public static Element toXMLWithTranslation( ChangeNode changeNode)
	{
		Element untranslatedElement = toXML( changeNode);

		Map classNameTranslationMap = DiffResources.getClassNameTranslationMap();

		// Each map key becomes an attribute name, so keys must be legal XML names. Neither keys
		// nor values are passed through normalizeXMLCharacters.
		Element classNameTranslationElement = new Element("classNameTranslation", NAMESPACE);

		Iterator classNamesIter = classNameTranslationMap.keySet().iterator();
		while ( classNamesIter.hasNext())
		{
			String className = (String)classNamesIter.next();
			String classNameTranslation = (String)classNameTranslationMap.get(className);
			classNameTranslationElement.setAttribute(className, classNameTranslation);
		}
		// The tables are added after all diff children, so they are always the last two children.
		// Their attribute order follows the maps' own iteration order.
		untranslatedElement.addContent( classNameTranslationElement);


		Map attributeNameTranslationMap = DiffResources.getAttributeNameTranslationMap();

		Element attributeNameTranslationElement = new Element("attributeNameTranslation", NAMESPACE);
		Iterator attributeNamesIter = attributeNameTranslationMap.keySet().iterator();
		while ( attributeNamesIter.hasNext())
		{
			String attributeName = (String)attributeNamesIter.next();
			String attributeNameTranslation = (String)attributeNameTranslationMap.get(attributeName);
			attributeNameTranslationElement.setAttribute(attributeName, attributeNameTranslation);
		}
		untranslatedElement.addContent( attributeNameTranslationElement);

		return untranslatedElement;
	}

}
