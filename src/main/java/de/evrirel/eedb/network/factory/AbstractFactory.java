/*
 * Base factory that brings imported business-object trees into its configuration.
 * mergeObjectsWithFactory and addObjectsToFactory walk each root and its child versions
 * recursively. Where an equal element already exists they reuse it; otherwise they register a new
 * clone, make the current user a manager of it and add it to the registered configuration.
 * Whenever a child is swapped for a different object, redirectAssociation rewires the parent's
 * link to the replacement. The class also holds the configuration, the controller that receives
 * commit and delete notices, and the function catalog attributes, and it defaults to not being a
 * baseline and to being editable.
 */
package de.evrirel.eedb.network.factory;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.DeepComparable;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IElement;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.evrirel.eedb.network.businessobjects.can.FlexibleUserOfSignal;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.AbstractFBlock;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.FlexibleUserOfFunction;
import de.evrirel.eedb.network.businessobjects.most.FlexibleUserOfMOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.FlexibleUserOfParameter;
import de.evrirel.eedb.network.businessobjects.most.FunctionCatalogAttributes;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionGroup;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.sessionmanagement.ConfigurationException;
import de.tellevo.util.Assert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractFactory implements Factory, Serializable {

    public AbstractFactory(IFactoryController pController) {
        controller = pController;
    }

    /**
     * May be null; notifyCommit and notifyDelete check for that before forwarding.
     */
    protected IFactoryController controller = null;

    /**
     * While null, getRootVersionsFromConfiguration falls back to getElements.
     */
    private Configuration configuration = null;

    @Override
    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public boolean isPersistent(Class pClass) {
        return getPersistentClasses().contains(pClass);
    }

    /**
     * Searches first among configuration objects of the same class and name, then among objects
     * created earlier in the same merge whose class matches exactly; the first equal hit wins and
     * null means none. elem must also be Nameable for the name lookup.
     */
    public DeepComparable lookupElementEqualTo(DeepComparable elem, Collection newObjects,
            AbstractComparisonContext pComparisonContext) {
        Collection candidates = readAllObjectsWithNameFromConfiguration(elem.getClass(), ((Nameable) elem).getName());
        for (Iterator i1 = candidates.iterator(); i1.hasNext();) {
            Element e = (Element) i1.next();
            if (elem.isEqualTo(e, pComparisonContext)) {
                return e;
            }
        }
        for (Iterator i = newObjects.iterator(); i.hasNext();) {
            Object o = i.next();
            if (o.getClass() != elem.getClass())
                continue;
            Element e = (Element) o;
            if (elem.isEqualTo(e, pComparisonContext)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Filters col in place, so col's iterator must support remove.
     */
    private static void removeNonEqualElements(Collection<? extends DeepComparable> col, DeepComparable e,
            AbstractComparisonContext cc) {
        for (Iterator<? extends DeepComparable> i = col.iterator(); i.hasNext();) {
            if (!e.isEqualTo(i.next(), cc)) {
                i.remove();
            }
        }
    }

    /**
     * Falls back to all objects with that class and name only when no configuration object is
     * equal. Among equal candidates the lowest id wins, e.g. ids 7 and 3 give the object with id
     * 3; the result is null when nothing is equal.
     */
    public DeepComparable lookupElementEqualToGlobal(Element element, AbstractComparisonContext pComparisonContext) {
        Collection candidates = readAllObjectsWithNameFromConfiguration(element.getClass(), element.getName());
        removeNonEqualElements(candidates, element, pComparisonContext);
        if (candidates.isEmpty()) {
            candidates = readAllObjectsWithName(element.getClass(), element.getName());
            removeNonEqualElements(candidates, element, pComparisonContext);
        }
        // the equal candidate with the smallest id wins
        DBObject result = null;
        for (Object o : candidates) {
            if (result == null || result.getId().compareTo(((DBObject) o).getId()) > 0) {
                result = (DBObject) o;
            }
        }
        return (DeepComparable) result;
    }

    /**
     * The returned list keeps input order, but mergeObjectsWithFactory ignores it and uses
     * newObjects instead.
     */
    private List<Element> mergeElementsWithFactory(Collection<AbstractFBlock> elements, Collection<Element> newObjects,
            AbstractComparisonContext pComparisonContext) throws ConfigurationException {
        List<Element> mergeResult = new ArrayList<Element>();
        for (Element element : elements) {
            mergeResult.add(mergeElementWithFactory(element, newObjects, pComparisonContext));
        }
        return mergeResult;
    }

    /**
     * Reuses an equal element without descending into its children. Otherwise the clone joins
     * newObjects before its children are merged, so an equal child met later in the same tree
     * resolves to that clone through the second loop of lookupElementEqualTo.
     */
    private Element mergeElementWithFactory(Element element, Collection<Element> newObjects,
            AbstractComparisonContext pComparisonContext) throws ConfigurationException {
        Element elementClone;
        DeepComparable equalObjectInFactory = lookupElementEqualTo(element, newObjects, pComparisonContext);
        // The configuration returned by registerObject, not the field itself, receives the new
        // element after its children are done.
        Configuration cfg = registerObject(getConfiguration());
        if (equalObjectInFactory == null) {
            elementClone = registerNewObject(element);
            newObjects.add(elementClone);
            UserAsRole user = getUser();
            UserAsRole userClone = registerObject(user);
            elementClone.addManager(userClone);

            // Iterates the clone's children, so redirected links end up on the clone and not on
            // the imported original.
            for (Element child : elementClone.getChildrenVersions()) {
                Element registeredChildFromDB = mergeElementWithFactory(child, newObjects, pComparisonContext);
                redirectAssociation(elementClone, child, registeredChildFromDB);
            }
            cfg.addElement(elementClone);

        } else {
            elementClone = registerObject((Element) equalObjectInFactory);
        }
        return elementClone;
    }

    /**
     * Only AbstractFBlock entries are merged and other objects are ignored; the result lists only
     * newly created clones, not reused elements.
     */
    @Override
    public List mergeObjectsWithFactory(Collection businessObjects, AbstractComparisonContext pComparisonContext)
            throws ConfigurationException {
        List<AbstractFBlock> blocks = new ArrayList<AbstractFBlock>();
        List newObjects = new ArrayList();
        for (Iterator it = businessObjects.iterator(); it.hasNext();) {
            Object object = it.next();
            if (object instanceof AbstractFBlock) {
                blocks.add((AbstractFBlock) object);
            }
        }
        mergeElementsWithFactory(blocks, newObjects, pComparisonContext);

        return newObjects;
    }

    /**
     * Returns the imported objects themselves, not their registered clones. Functions and
     * parameters only count as roots when the comparison context is for the MOST XSD.
     */
    @Override
    public List<Element> addObjectsToFactory(Collection businessObjects, AbstractComparisonContext pComparisonContext)
            throws ConfigurationException {
        List<Element> newObjects = new ArrayList<Element>();
        List<Element> allTreeObjects = new ArrayList<Element>();

        for (Object object : businessObjects) {
            // Shared MOST parameters are registered before any tree is walked; the clones returned
            // here are not kept.
            if (pComparisonContext.isMOSTXSD() && object instanceof MOSTParameter) {
                MOSTParameter mostParam = (MOSTParameter) object;
                if (mostParam.isShared()) {
                    registerNewObject(object);
                }
            }
        }
        for (Object object : businessObjects) {
            if (object instanceof AbstractFBlock) {
                addElementToFactory((AbstractFBlock) object, allTreeObjects, newObjects, pComparisonContext);
            } else if (pComparisonContext.isMOSTXSD() && object instanceof AbstractFunction) {
                addElementToFactory((AbstractFunction) object, allTreeObjects, newObjects, pComparisonContext);
            } else if (pComparisonContext.isMOSTXSD() && object instanceof MOSTParameter) {
                addElementToFactory((MOSTParameter) object, allTreeObjects, newObjects, pComparisonContext);
            }
        }
        return newObjects;
    }

    /**
     * MOSTUnits are deduplicated by value, first against objects already seen in this import and
     * then globally. Other elements are skipped only when the same object was already visited,
     * which also stops a shared subtree from being cloned twice.
     */
    private Element addElementToFactory(Element element, Collection<Element> allTreeObjects,
            Collection<Element> newObjects, AbstractComparisonContext pComparisonContext) throws ConfigurationException {
        Element elementClone;
        if (element instanceof MOSTUnit) {
            for (Element obj : allTreeObjects) {
                if (element.isEqualTo(obj, pComparisonContext)) {
                    return obj;
                }
            }

            Element found = (Element) lookupElementEqualToGlobal(element, pComparisonContext);
            if (found != null) {
                found = registerObject(found);
                allTreeObjects.add(found);
                return found;
            }
        }
        // A repeated element comes back uncloned, so redirectAssociation sees original equal to
        // replacement and leaves the parent's link as it is.
        if (allTreeObjects.contains(element)) {
            return element;
        }
        allTreeObjects.add(element);
        newObjects.add(element);

        Configuration cfg = registerObject(getConfiguration());
        elementClone = registerNewObject(element);

        UserAsRole user = getUser();
        UserAsRole userClone = registerObject(user);
        elementClone.addManager(userClone);

        for (Element child : elementClone.getChildrenVersions()) {
            Element childClone = addElementToFactory(child, allTreeObjects, newObjects, pComparisonContext);
            redirectAssociation(elementClone, child, childClone);
        }
        cfg.addElement(elementClone);
        return elementClone;
    }

    /**
     * Does nothing when the child was kept. Otherwise both must be of the same class, and the
     * parent must implement the matching FlexibleUserOf interface, or be a MOSTFBlock for function
     * groups. Any other child type fails the final assertion.
     */
    private void redirectAssociation(Element parent, Element original, Element replacement) {
        if (original != replacement) {
            Assert.isEqual(original.getClass(), replacement.getClass());
            if (original instanceof Signal) {
                ((FlexibleUserOfSignal) parent).exchangeSignal((Signal) original, (Signal) replacement);
            } else if (original instanceof MOSTUnit) {
                ((FlexibleUserOfMOSTUnit) parent).exchangeMOSTUnit((MOSTUnit) original, (MOSTUnit) replacement);
            } else if (original instanceof AbstractParameter) {
                ((FlexibleUserOfParameter) parent).exchangeParameter((AbstractParameter) original,
                        (AbstractParameter) replacement);
            } else if (original instanceof AbstractFunction) {
                ((FlexibleUserOfFunction) parent).exchangeFunction((AbstractFunction) original, (AbstractFunction) replacement);
            } else if (original instanceof MOSTFunctionGroup) {
                ((MOSTFBlock) parent).exchangeGroup((MOSTFunctionGroup) original, (MOSTFunctionGroup) replacement);
            } else
                Assert.isTrue(false);
        }
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Sums the partial-object counts over every persistent class.
     */
    @Override
    public int size() {
        int size = 0;
        for (Iterator i = getPersistentClasses().iterator(); i.hasNext();) {
            Class objectClass = (Class) i.next();
            Collection objects = readAllPartialObjects(objectClass);
            size += objects.size();
        }
        return size;
    }

    @Override
    public Collection<? extends IElement> getRootVersionsFromConfiguration() {
        if (getConfiguration() == null) {
            return getElements();
        } else {
            return getConfiguration().getRootElements(this);
        }
    }

    /**
     * Non-Element persistent classes are skipped.
     */
    public Collection<? extends IElement> getElements() {
        Collection<IElement> versions = new ArrayList<IElement>();
        for (Class<? extends DBObject> clazz : getPersistentClasses()) {
            if (Element.class.isAssignableFrom(clazz)) {
                versions.addAll(readAllObjectsFromConfiguration((Class<? extends Element>) clazz));
            }
        }
        return versions;

    }

    @Override
    public String getWindowTitle(String p_baseTitle) {
        return p_baseTitle;
    }

    protected IFactoryController getMainController() {
        return controller;
    }


    @Override
    public void commitAndNew() {
        commitAndNew(true);
    }

    protected void notifyCommit() {
        if (getMainController() != null)
            getMainController().notifyCommit();
    }

    protected void notifyDelete(Factorable oldObj) {
        if (getMainController() != null)
            getMainController().notifyDelete(oldObj);
    }

    @Override
    public List<String> getAllTPChannelTypes() {
        return Arrays.asList(new String[] { "Diagnose", "KS" });
    }

    /**
     * Does nothing in this class.
     */
    @Override
    public void delete(DBObject obj) {
    }

    private FunctionCatalogAttributes fAttributes = new FunctionCatalogAttributes();

    @Override
    public final FunctionCatalogAttributes getAttributes() {
        return fAttributes;
    }

    @Override
    public void setAttributes(FunctionCatalogAttributes pAttr) {
        fAttributes = pAttr;
    }

    @Override
    public boolean hasAccess(UserAsRole.ROLE requiredRole) {
        return getUser().hasAccess(requiredRole);
    }

    /**
     * Defaults shared by the methods below: not a baseline, no baseline name or control, and every
     * class editable.
     */
    @Override
    public boolean isBaseline() {
        return false;
    }

    @Override
    public String getBaselineName() {
        return null;
    }

    @Override
    public BaselineControl getBaseline() {
        return null;
    }

    @Override
    public boolean isEditable(Class<? extends DBObject> class1) {
        return true;
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
