package de.evrirel.eedb.network.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an XML file into a DOM tree and finds elements and values in it by tag names and
 * attributes, as the architecture data import needs them.
 */
public class XMLHelper {

	private final Document document;

	/**
	 * Parses the file at once.
	 * 
	 * @param _xmlPath path to the XML file
	 * @throws Exception if the file cannot be read or is no well-formed XML
	 */
	public XMLHelper(String _xmlPath) throws Exception {
		// A new factory with default settings, which is not namespace aware, so tag names are
		// compared with their prefixes as written in the file.
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		document = builder.parse(new File(_xmlPath));
	}

	/**
	 * Follows a path of tag names such as "/AR-PACKAGES/AR-PACKAGE/SHORT-NAME" from below the root
	 * element (or from the root element itself, if it is named like the first step) and returns
	 * every node at its end, in document order.
	 */
	public List<Node> getNode(String path) {
		List<Node> current = new ArrayList<Node>();
		Element root = document.getDocumentElement();
		// The leading slash is dropped, so "/A/B" and "A/B" give the same steps; an empty path
		// gives one empty step, which matches no child and so returns an empty list.
		String[] steps = path.replaceFirst("^/", "").split("/");
		current.add(root);
		// Without this skip a path starting with the root's name would look for a child of the
		// root with that same name and find nothing.
		int first = steps[0].equals(root.getTagName()) ? 1 : 0;
		for (int i = first; i < steps.length; i++) {
			List<Node> next = new ArrayList<Node>();
			for (Node node : current) {
				// The cast holds: the list starts with the root and only ever receives elements
				// from getImmediateChildrenOfTag.
				next.addAll(getImmediateChildrenOfTag((Element) node, steps[i]));
			}
			// Each step replaces the whole level, so once a step matches nothing the result stays
			// empty.
			current = next;
		}
		return current;
	}

	/**
	 * The trimmed text of the first element with this tag below the given one, or of the element
	 * itself if it has this tag and nothing below it does; null if there is none.
	 */
	public static String getValueFromTag(Element element, String tag) {
		// getElementsByTagName searches all descendants in document order but never the element
		// itself, hence the separate check below.
		NodeList nodes = element.getElementsByTagName(tag);
		if (nodes.getLength() > 0) {
			return nodes.item(0).getTextContent().trim();
		}
		if (element.getTagName().equals(tag)) {
			return element.getTextContent().trim();
		}
		return null;
	}

	/**
	 * The direct child elements with this tag, in document order.
	 */
	public static List<Element> getImmediateChildrenOfTag(Element element, String tag) {
		List<Element> children = new ArrayList<Element>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && ((Element) node).getTagName().equals(tag)) {
				children.add((Element) node);
			}
		}
		return children;
	}

	/**
	 * The first element of the list whose attribute has this value, or null.
	 */
	public static Element findElementWithAttribute(List<Element> elements, String attribute, String value) {
		for (Element element : elements) {
			// getAttribute gives "" for a missing attribute, so a search for "" also matches
			// elements without it.
			if (value.equals(element.getAttribute(attribute))) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Looks in the element of the list whose attribute outerAttribute is outerValue for an element
	 * with tag innerTag whose attribute innerAttribute is innerValue, and returns its trimmed text.
	 * For example the SDG with GID "General" and in it the SD with GID "Validity".
	 * 
	 * @return the text, or null if either element is missing
	 */
	public static String getValueFromTagWithAttributeInsideOfTag(List<Element> elements, String outerAttribute,
			String outerValue, String innerTag, String innerAttribute, String innerValue) {
		Element outer = findElementWithAttribute(elements, outerAttribute, outerValue);
		if (outer == null) {
			return null;
		}
		NodeList nodes = outer.getElementsByTagName(innerTag);
		for (int i = 0; i < nodes.getLength(); i++) {
			// The cast holds because getElementsByTagName returns only elements; the search covers
			// all descendants of the outer element, not just its children.
			Element inner = (Element) nodes.item(i);
			if (innerValue.equals(inner.getAttribute(innerAttribute))) {
				return inner.getTextContent().trim();
			}
		}
		return null;
	}
}
