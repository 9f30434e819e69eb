package de.evrirel.eedb.network.exchange.fibex.importing.most;

import de.evrirel.eedb.network.businessobjects.ModelViolation;

import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Eine ModelViolationFIBEXMOSTImportException wird geworfen, wenn das
 * Model einer Domaene verletzt wird.
 * 
 */
public class ModelViolationFIBEXMOSTImportException extends FIBEXMOSTImportException {
    private ModelViolation modelViolation;
    private XmlObject xmlObject;
    
    /**
     * Erzeugt eine neue ModelViolationFIBEXMOSTImportException.
     * 
     * @param pModelViolation ModelViolation
     *          die zur dieser Exception passende ModelViolation.
     */
    public ModelViolationFIBEXMOSTImportException( final ModelViolation pModelViolation ) {
        // The XML object stays null here, so getLocalizedMessage omits the element position.
        super();
        
        setModelViolation( pModelViolation );
    }
    
    /**
     * Erzeugt eine neue ModelViolationFIBEXMOSTImportException mit ModelViolation und XmlObject.
     * 
     * @param pModelViolation ModelViolation
     *          die zur dieser Exception passende ModelViolation.
     * @param pXMLObject XmlObject
     *          das XML Object, welches die Exception erzeugt hat. 
     */
    public ModelViolationFIBEXMOSTImportException( final ModelViolation pModelViolation, final XmlObject pXMLObject ) {
        // Delegates so the ModelViolation is set before the XML object.
        this( pModelViolation );
        setXmlObject( pXMLObject );
    }

    /**
     * Liefert eine ModelViolation die zur dieser Exception passende ModelViolation.
     * 
     * @return ModelViolation die zur dieser Exception passende ModelViolation.
     */
    public ModelViolation getModelViolation() {
        return modelViolation;
    }

    /**
     * Setzt eine ModelViolation die zur dieser Exception passende ModelViolation.
     * 
     * @param pModelViolation ModelViolation
     *          die zur dieser Exception passende ModelViolation.
     */
    public void setModelViolation( final ModelViolation pModelViolation ) {
        modelViolation = pModelViolation;
    }


    @Override
    public String getLocalizedMessage() {
        final String elementPosition = getElementPosition();
        // The element position is appended only when an XML object was set; otherwise the message
        // ends with " : " and nothing after it. Throws NullPointerException if no ModelViolation
        // was given.
        return getModelViolation().getLocalizedMessage() + " : "  + (elementPosition != null ? elementPosition : "");
    }
    
    /**
     * Bestimmt die Position des Elements, welches die Exception ausgeloest hat.
     * 
     * @return String
     *          die XML-Postion des XML Elements welches die Exception ausgeloest hat,
     *          oder null, wenn kein XML Object gesetzt ist.
     */
    private String getElementPosition() {
        if ( getXmlObject() == null ) {
            return null;
        }
        final Node node = getXmlObject().getDomNode();
        return getElementPosition( node );
    }
    
    /**
     * Bestimmt die Position des Elements, welches die Exception ausgeloest hat.
     * 
     * @param pNode Node
     *          der dazugehoerige Knoten.
     *           
     * @return String
     *          die XML-Postion des XML Elements welches die Exception ausgeloest hat.
     */
    private String getElementPosition( final Node pNode ) {
        // Builds the path from this element up to, but not including, the document root, e.g. "a1@
        // SIGNAL . SIGNALS . " for an element with ID "a1" under a top-level SIGNALS element.
        final String name = pNode.getNodeName();
        final Node parentNode = pNode.getParentNode();
        String parentPosition = "";
        
        String id = null;

        // The root is skipped because it has no parent; the recursion stops at the child of the
        // root.
        if ( parentNode != null ) {
            if ( parentNode.getParentNode() != null ) {
                parentPosition = getElementPosition( parentNode );
            }
        }

        // Assumes the node is an element; a node without attributes would make getAttributes
        // return null here.
        final NamedNodeMap attributes = pNode.getAttributes();
        
        for ( int i = 0; i < attributes.getLength(); i++ ) {
            final Node attribute = attributes.item( i );
            final String localName = attribute.getNodeName();
            
            // The attribute name is matched ignoring case, so "id" and "Id" count too; only the
            // first match is used.
            if ( "ID".equalsIgnoreCase( localName ) ) {
                id = attribute.getNodeValue();
                break;
            }
        }

        return (( id != null ) ? id + "@ " : "" )+ name + " . " + parentPosition;
    }
    
    /**
     * Liefert das XML Object, welches die Exception erzeugt hat.
     * 
     * @return XmlObject
     *          das XML Object, welches die Exception erzeugt hat.
     */
    public XmlObject getXmlObject() {
        return xmlObject;
    }

    /**
     * Setzt das XML Object, welches die Exception erzeugt hat.
     * 
     * @param pXmlObject XmlObject
     *          das XML Object, welches die Exception erzeugt hat.
     */
    public void setXmlObject( final XmlObject pXmlObject ) {
        xmlObject = pXmlObject;
    }
}
