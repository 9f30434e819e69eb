/*
 * Builds a JDOM element tree by recursion over a tree of export objects, each wrapping one
 * business object in its element field. createXml asks a subclass for the element to return and
 * the tail element that children attach to. It then turns each child business object from
 * getChildElements into a child export through newChildExport, adds an XML comment holding the
 * child's name and appends the child's own createXml result. The default hooks yield no element
 * and no children, so subclasses override them.
 */
package de.evrirel.eedb.network.exchange.xml.exporting;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassification;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.FunctionClassificationExport;
import de.evrirel.eedb.network.exchange.xml.exporting.param.ParameterUseExport;
import de.tellevo.util.CompareTo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Comment;
import org.jdom.Element;

public abstract class AbstractExport extends XmlSupport
{
    protected static final Logger logger = Logger.getLogger(AbstractExport.class);
    protected Object element;
    protected AbstractExport parent;


    /**
     * Constructor for the AbstractExport object
     */
    public AbstractExport() {
        super();
    }


    /**
     * Hook for the element that createXml returns. The default null only works when there are no
     * child elements, because children are added to the tail derived from it.
     */
    protected Element createLocalXml(ExportContext context) {
        return null;
    }


    /**
     * Returns the element that child exports are appended to. The default uses the root itself, so
     * an override may return a nested element while createXml still returns the root.
     */
    protected Element createTailXml(Element root, ExportContext context) {
        return root;
    }


    /**
     * Creates an xml Element for this object and returns it.
     *
     * @return the newly created Element.
     */
    public Element createXml(ExportContext context) {
        // create xml for the root element.
        Element root = createLocalXml(context);
        Element tail = createTailXml(root, context);
        // add xml for every child export of this element.
        for (AbstractExport childExport : newChildExports(tail, context)) {
            Object obj = childExport.getElement();
            // add comment for every element which has a name
            if (obj instanceof INameable) {
                INameable currentElement = (INameable) obj;
                String elementName = currentElement.getName();
                if (elementName != null) {
                    if (elementName.indexOf("--") == -1) {
                        // avoid creation of illegal comments (containing '--')
                        tail.addContent(new Comment(" " + elementName + " "));
                    }
                }
            }

            // When this export is a FunctionClassificationExport, every child is cast to
            // ParameterUseExport and given the classification before its XML is built. Such an
            // export must therefore produce only ParameterUseExport children, or a
            // ClassCastException follows.
            if (this instanceof FunctionClassificationExport) {
                FunctionClassificationExport functionClassificationExport = (FunctionClassificationExport) this;
                ParameterUseExport paramUseExport = (ParameterUseExport) childExport;
                paramUseExport.setFunctionClassification(
                        (AbstractFunctionClassification) functionClassificationExport.getElement());
            }

            tail.addContent(childExport.createXml(context));
        }
        return root;
    }


    protected Collection<?> getChildElements(ExportContext context) {
        return new HashSet<Object>();
    }


    public Object getElement() {
        return element;
    }


    public AbstractExport getParent() {
        return parent;
    }


    /**
     * The default creates no export. A subclass that returns child elements must override this,
     * because createXml calls getElement on every entry and a null entry fails.
     */
    protected AbstractExport newChildExport(Element parentXmlElement, Object childElement) {
        return null;
    }


    /**
     * Children keep the iteration order of getChildElements; with the default HashSet that order
     * is unspecified.
     */
    public Collection<AbstractExport> newChildExports(Element parentXmlElement, ExportContext context) {
        Collection<AbstractExport> childs = new ArrayList<AbstractExport>();
        for (Object name : getChildElements(context)) {
            childs.add(newChildExport(parentXmlElement, name));
        }
        return childs;
    }


    public void setElement(Object newElement) {
        element = newElement;
    }


    public void setParent(AbstractExport newParent) {
        parent = newParent;
    }


    /**
     * Copies the input into a new list so the caller's collection is left unchanged, then sorts by
     * date using CompareTo.lexCompareTo. Collections.sort is stable, so records with equal dates
     * keep their input order.
     */
    protected List<? extends Modification<?>> sortedModifications(Collection<? extends Modification<?>> modifications) {
        List<Modification<?>> modificationsSorted = new ArrayList<Modification<?>>(modifications);
        Collections.sort(modificationsSorted, new Comparator<Modification<?>>() {
            public int compare(Modification<?> pO1, Modification<?> pO2) {
                return CompareTo.lexCompareTo(pO1.getDate(), pO2.getDate());
            }
        });
        return modificationsSorted;
    }
}
