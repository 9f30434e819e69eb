/*
 * Base helpers for building JDOM element trees, which differ in how they treat null text.
 */
package de.evrirel.eedb.network.exchange.xml.exporting;

import org.jdom.Element;

public abstract class XmlSupport {

    /**
     * Public marker constants; this class itself never reads them.
     */
    public static final String NULL_STRING = "#NULL#"; 

    public static final String BIT_ENCODED_STRING = "#BitEncoded#";

    protected Element addChildNode(Element parent, String tag) {
        Element childNode = new Element(tag);
        parent.addContent(childNode);
        return childNode;
    }

    /**
     * Adds nothing and returns null when contents is null, so callers must check the return value
     * before using it.
     */
    protected Element addOptionalTextedChildNode(Element parent, String tag, String contents) {
        if (contents != null) {
            Element childNode = addChildNode(parent, tag);
            childNode.setText(contents);
            return childNode;
        }
        return null;
    }
    
    /**
     * Always adds the element; null contents leave it empty, as in <Tag/>.
     */
    protected Element addTextedChildNode(Element parent, String tag, String contents) {
        Element childNode = addChildNode(parent, tag);
        if (contents != null) {
            childNode.setText(contents);
        }        
        return childNode;
    }

    protected String notYetImplemented() {
        return "Not yet implemented";
    }

}
