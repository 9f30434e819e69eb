package de.evrirel.eedb.network.exchange.xml.importing;

import de.evrirel.eedb.network.accessmanagement.Authorized;
import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.most.AbstractFBlock;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.FBlockImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.FunctionClassImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.FunctionClassificationImport;
import de.evrirel.eedb.network.exchange.xml.importing.fblock.FunctionImport;
import de.tellevo.blocks.Block;
import de.tellevo.util.FileUtils;
import de.tellevo.util.StringUtilities;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jdom.Element;

/**
 * One node of the import tree, mirroring an XML element. Conversion runs depth-first: register,
 * then children, then append to parent.
 */
abstract public class Import {
    private String importType;
    
    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }

	private Object property; // a Direction, Type, Operation, all parameters of a
								// Function are collected from the context and
								// stored in the function
	private Collection<Object> childNodes = new ArrayList<Object>(5);
	/**
	 * @uml.property name="parent"
	 * @uml.associationEnd aggregation="shared"
	 *                     inverse="childrenImports:de.evrirel.eedb.network.exchange.xml.importing.Import"
	 */
	private Import parent;
	/**
	 * @uml.property name="documentNode"
	 * @uml.associationEnd aggregation="shared"
	 */
	private Element documentNode;

	private Object businessObject;

	/**
	 * Method appendChild.
	 * 
	 * @param newChild
	 * @return Import
	 */
	Import appendChild(Import newChild) {
		// This also sets the parent, so the parent links always match the child lists.
		childNodes.add(newChild);
		newChild.setParent(this);
		return newChild;
	}

	/**
	 * Method appendToParent.
	 * 
	 * @param context
	 */
	public void appendToParent(ImportContext context) {
		// do nothing
	}

	/**
	 * Upon call of this method all model elements and their relations
	 * encountered through traversal of this import are contructed and placed
	 * within the context.
	 * 
	 * @param context
	 */
	public void basicUniqueConvert(ImportContext context) {
		// The order matters: children may look up this node's business object, and appendToParent
		// may use objects the children built.
		registerBusinessObject(context);
		basicUniqueConvertChilds(context);
		appendToParent(context);
	}

	/**
	 * @param context
	 */
	public void addModelViolation(ImportContext context,
			ModelViolation modelViolation) {
		// The position is filled in only when the violation has none and this node yields a
		// non-empty path.
		if (modelViolation.getPosition() == null
				&& !globalPosition().equals("")) {
			modelViolation.setPosition(globalPosition());
		}
		context.addModelViolation(modelViolation);
	}

	/**
	 * Purpose: Navigate down to all child nodes in the hierarchie
	 * 
	 * @param context
	 */
	public void basicUniqueConvertChilds(ImportContext context) {
		for (Iterator iter = getChildNodes().iterator(); iter.hasNext();) {
			Import childNode = (Import) iter.next();
			childNode.basicUniqueConvert(context);
		}
	}

	public Object createBusinessObject(ImportContext importContext) {
		return null;
	}
	
	/**
	 * Finds the constructor by the exact runtime classes of the arguments, so a parameter declared
	 * as a supertype or a primitive is not matched. Any failure is printed and null is returned.
	 */
	public<X extends Object> X instanciateClass(ImportContext ctx, Class<X> clazz, Object ... params) {
	    X obj=null;
		try {	
			if (params!=null && params.length>0) {
				Class<?>[] paramClasses=new Class[params.length];
				// A null argument throws NullPointerException here; it is caught below and the
				// result is null.
				for (int i=0; i<params.length; i++) paramClasses[i]=params[i].getClass();
				Constructor<X> constr = clazz.getConstructor(paramClasses);
				obj = constr.newInstance(params);
			} else {
				Constructor<X> constr = clazz.getConstructor();
				obj = constr.newInstance();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This test uses the class, so a null instance may reach authorizeElement, which ignores
		// null.
		if (Authorized.class.isAssignableFrom(clazz)) {
		    ctx.authorizeElement((Authorized)obj);
		}
		return obj;
	}

	/**
	 * Method getAttributeValue.
	 * 
	 * @param name
	 * @return String
	 */
	public String getAttributeValue(String name) {
		return getDocumentNode().getAttributeValue(name);
	}

	/**
	 * Method getBusinessObject. This object is a representative of this import
	 * within the resulting data set.
	 * 
	 * @return Object
	 */
	public Object getBusinessObject() {
		return businessObject;
	}

	/**
	 * Method getChildNodeDirectNamed.
	 * 
	 * @param name
	 * @return Import
	 */
	private Import getChildNodeDirectNamed(final String name) {
		Block block = new Block() {
			@Override
			public boolean test(Object arg) {
				Import imp = (Import) arg;
				// Compares element names, so only the first child with a given tag is found.
				return (imp.documentNode.getName().equals(name));
			}
		};
		return (Import) block.detect(getChildNodes());
	}

	/**
	 * Method getChildNodes.
	 * 
	 * @return Collection
	 */
	public Collection<?> getChildNodes() {
		return childNodes;
	}

	/**
	 * @return Element
	 */
	public Element getDocumentNode() {
		return documentNode;
	}

	/**
	 * Method getFBlock.
	 * 
	 * @return AbstractFBlock
	 */
	protected AbstractFBlock getFBlock() {
		return (AbstractFBlock) getFBlockImport().getBusinessObject();
	}

	/**
	 * Method getFBlockImport.
	 * 
	 * @return FBlockImport
	 */
	protected FBlockImport getFBlockImport() {
		// The lookup walks up the parents until a subclass answers. At the root with no override,
		// this throws NullPointerException.
		return getParent().getFBlockImport();
	}

	/**
	 * Method getFunction.
	 * 
	 * @return AbstractFunction
	 */
	protected AbstractFunction getFunction() {
		return (AbstractFunction) getFunctionImport().getBusinessObject();
	}

	/**
	 * Method getFunctionClassificationImport.
	 * 
	 * @return FunctionClassificationImport
	 */
	public FunctionClassificationImport getFunctionClassificationImport() {
		return getParent().getFunctionClassificationImport();
	}

	/**
	 * @return FunctionClassImport
	 */
	protected FunctionClassImport getFunctionClassImport() {
		return getParent().getFunctionClassImport();
	}

	/**
	 * Method getFunctionImport.
	 * 
	 * @return FunctionImport
	 */
	protected FunctionImport getFunctionImport() {
		return getParent().getFunctionImport();
	}

	/**
	 * Method getNamedBusinessObject.
	 * 
	 * @param name
	 * @return Object
	 */
	protected Object getNamedBusinessObject(String name) {
		return getNamedChildNode(name).getBusinessObject();
	}

	/**
	 * Method getNamedChildNode.
	 * 
	 * @param name
	 * @return Import
	 */
	protected Import getNamedChildNode(String name) {
		// The name is a path separated by colons. "." stays on the current node and ".." goes to
		// the parent, e.g. "..:Name" means the parent's child "Name".
		String[] pathFragments = StringUtilities.split(name, ":", true);
		Import currentNode = this;
		for (int i = 0; i < pathFragments.length; i++) {
			if (pathFragments[i].equals(".")) {
				continue;
			} else if (pathFragments[i].equals("..")) {
				currentNode = currentNode.getParent();
			} else {
				// When a fragment is not found, the node becomes null and the next fragment throws
				// NullPointerException. Only the last missing fragment yields null.
				currentNode = currentNode.getChildNodeDirectNamed(pathFragments[i]);
			}
		}
		return currentNode;
	}

	/**
	 * Method getNamedPCdata.
	 * 
	 * @param name
	 * @return String
	 */
	protected String getNamedPCdata(String name) {
		Import childNode = getNamedChildNode(name);
		if (childNode != null) {
			return childNode.getPCdata();
		} else {
			return null;
		}
	}

	/**
	 * Method getParameter.
	 * 
	 * @return AbstractParameter
	 */
	public AbstractParameter getParameter() {
		return getParent().getParameter();
	}

	/**
	 * @uml.property name="parent"
	 */
	public Import getParent() {
		return parent;
	}

	/**
	 * Method getPCdata.
	 * 
	 * @return String
	 */
	protected String getPCdata() {
		return getDocumentNode().getText();
	}

	/**
	 * @return Object
	 */
	protected Object getProperty() {
		return property;
	}

	/**
	 * @return the unqualified name
	 */
	public String getUnqualifiedName() {
		return "";
	}

	/**
	 * Method globalPosition.
	 * 
	 * @return String
	 */
	public String globalPosition() {
		// The root gives only its own segment. Deeper nodes add theirs after the ancestors' path.
		if (getParent() == null) {
			return localPosition();
		} else {
			return getParent().globalPosition() + localPosition();
		}
	}

	/**
	 * Method intFromString.
	 * 
	 * @param str
	 * @return int
	 */
	protected int intFromString(String str) {
		// Integer.decode accepts "0x", "#" and leading-zero octal forms, so "010" gives 8. Invalid
		// input throws NumberFormatException.
		return Integer.decode(str).intValue();
	}

	/**
	 * Method isCollectionImport.
	 * 
	 * @return boolean
	 */
	protected boolean isCollectionImport() {
		return false;
	}

	/**
	 * Method isContainedInCollectionImport.
	 * 
	 * @return boolean
	 */
	protected boolean isContainedInCollectionImport() {
		// Throws NullPointerException at the root unless a subclass stops the recursion first.
		return isDirectContainedInCollectionImport()
				|| getParent().isContainedInCollectionImport();
	}

	/**
	 * Method isDirectContainedInCollectionImport.
	 * 
	 * @return boolean
	 */
	protected boolean isDirectContainedInCollectionImport() {
		return getParent().isCollectionImport();
	}

	/**
	 * Method isNullString.
	 * 
	 * @param str
	 * @return boolean
	 */
	protected boolean isNullString(String str) {
		// The marker "#NULL#" is matched ignoring case. A null argument throws.
		return str.equalsIgnoreCase("#NULL#");
	}

	/**
	 * @return boolean
	 */
	public boolean isPosDescription() {
		return false;
	}

	/**
	 * Method isSuperflous. If true, the import's business object is created but
	 * neither named nor registered in the context.
	 * 
	 * @return boolean
	 */
	public boolean isSuperflous() {
		return false;
	}

	/**
	 * Method isMOST.
	 * 
	 * @return boolean
	 */
	protected boolean isMOST() {
		return "MOST".equals(importType);
	}

	/**
	 * Method localPosition.
	 * 
	 * @return String
	 */
	protected String localPosition() {
		return "";
	}

	/**
	 * Method optional.
	 * 
	 * @param block
	 * @return Object
	 */
	protected Object optional(Block block) {
		// A missing node becomes null; other exceptions from the block still propagate.
		try {
			return block.value();
		} catch (NodeNotFoundException e) {
			return null;
		}
	}

	/**
	 * Method parentBO.
	 * 
	 * @return Object
	 */
	Object parentBO() {
		return getParent().getBusinessObject();
	}

	/**
	 * Method parentLevel.
	 * 
	 * @param level
	 * @return String
	 */
	protected String parentLevel(int level) {
		// Builds a relative path for getNamedChildNode. level 3 gives "..:..:..", and level 0 or 1
		// gives "..".
		StringBuffer parentAddress = new StringBuffer("..");
		for (int i = 2; i <= level; i++) {
			parentAddress.append(":..");
		}
		return parentAddress.toString();
	}

	/**
	 * Method postProcessing. Corrects the result set of the import in the
	 * context after building the raw set using basicuniqueconvert().
	 * 
	 * @param context
	 * @throws ModelViolation
	 */
	public void postProcessing(ImportContext context) throws ModelViolation {
		postProcessingChilds(context);
	}

	/**
	 * Method postProcessingChilds.
	 * 
	 * @param context
	 * @throws ModelViolation
	 */
	protected void postProcessingChilds(ImportContext context)
			throws ModelViolation {
		for (Iterator iter = getChildNodes().iterator(); iter.hasNext();) {
			Import childNode = (Import) iter.next();
			childNode.postProcessing(context);
		}
	}

	/**
	 * Method registerBusinessObject. May be overriden if necessary. Default is
	 * registerNoNameBusinessObject().
	 * 
	 * @param importContext
	 */
	protected void registerBusinessObject(ImportContext importContext) {
		registerNoNameBusinessObject(importContext);
	}

	/**
	 * Method registerNoNameBusinessObject.
	 * 
	 * @param importContext
	 */
	protected void registerNoNameBusinessObject(ImportContext importContext) {
		setBusinessObject(createBusinessObject(importContext));
	}

	/**
	 * Method registerUniqueBusinessObject.
	 * 
	 * @param importContext
	 */
	protected void registerUniqueBusinessObject(ImportContext importContext) {
		// Superfluous imports still get an object, so children can reach it, but they are not
		// named or added to the context.
		if (isSuperflous()) {
			setBusinessObject(createBusinessObject(importContext));
		} else {
			setBusinessObject(createBusinessObject(importContext));
			setName();
			importContext.getBusinessobjects().add(getBusinessObject());
		}
	}

	/**
	 * Method setBusinessObject.
	 * 
	 * @param newBusinessObject
	 */
	protected void setBusinessObject(Object newBusinessObject) {
		businessObject = newBusinessObject;
	}

	/**
	 * @param newDocumentNode
	 */
	void setDocumentNode(Element newDocumentNode) {
		documentNode = newDocumentNode;
	}

	/**
	 * Method setName.
	 */
	void setName() {
	}

	/**
	 * @param newParent
	 * @uml.property name="parent"
	 */
	private void setParent(Import newParent) {
		parent = newParent;
	}

	/**
	 * @param newProperty
	 */
	void setProperty(Object newProperty) {
		property = newProperty;
	}

	/**
	 * Method size.
	 * 
	 * @return int
	 */
	public int size() {
		// Counts this node plus all its descendants.
		int size = 1;
		for (Iterator iter = childNodes.iterator(); iter.hasNext();) {
			Import childNode = (Import) iter.next();
			size += childNode.size();
		}
		return size;
	}

	/**
	 * Method sizeAutarky.
	 * 
	 * @return int
	 */
	public int sizeAutarky() {
		// Returns 0 unless a subclass counts itself.
		int size = 0;
		for (Iterator iter = getChildNodes().iterator(); iter.hasNext();) {
			Import childNode = (Import) iter.next();
			size += childNode.sizeAutarky();
		}
		return size;
	}

	/**
	 * Method toString.
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		return super.toString() + FileUtils.LINE_SEPARATOR + "{"
				+ getDocumentNode().toString() + "}";
	}

}
