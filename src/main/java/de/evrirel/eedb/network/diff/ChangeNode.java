/*
 * Holds the difference between two versions of an object: attributes whose values differ, and
 * child nodes for added, removed or changed sub-objects, so nested ChangeNodes form a tree whose
 * nodes know their parent. Constructors number each node from a static counter shared by all
 * instances and copy both objects' diff arguments. Children are stored in insertion order in a
 * list but read back through a sorted, de-duplicated copy, which getProtokoll walks to print the
 * tree one tab deeper per level. Transformers use getParent, addSubDiffNodes and removeSubDiffNode
 * to restructure the tree after it is built.
 */
package de.evrirel.eedb.network.diff;

import de.evrirel.eedb.network.businessobjects.Differentiable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Beschreibt das Versionsdelta zwischen zwei Objekten.
 * 
 */
public class ChangeNode extends DiffNode {

    /**
     * Next id to hand out; it is read and incremented only while holding the DiffNode class lock,
     * which clearMaxId also takes.
     */
    private static int maxId = 0;
    
    public static final String TYPE = "change";
    
    private Differentiable differentiable1 = null;
    
    private Differentiable differentiable2 = null;
    
    private List<DiffNode> subDiffNodes = new ArrayList<>();
    
    private Collection diffAttributes = new ArrayList();
    
    public ChangeNode( String name, Differentiable differentiable1, Differentiable differentiable2 ) {
        super(name);
        // The post-increment stores the current value and then advances the counter, so after
        // clearMaxId the first node gets id "0" and the next one "1".
        synchronized (DiffNode.class) {
            addArgument("changeNodeId", Integer.toString(maxId++));
        }
        setDifferentiable1(differentiable1);
        setDifferentiable2(differentiable2);
        // The prefixes o1_ and o2_ go with the first and second object; the translated class name
        // below comes from the first object only.
        addArguments("o1_", differentiable1.getAllDiffArguments());
        addArguments("o2_", differentiable2.getAllDiffArguments());
        addArgument("translatedClass", DiffResources.translateClassName(getDifferentiable1().getClass().getSimpleName()));
    }

    public ChangeNode(Differentiable differentiable1, Differentiable differentiable2) {
        this(differentiable1.getDiffName(), differentiable1, differentiable2);
    }
    
    @Override
    public String getProtokoll(String lpad) {
        StringBuffer protokoll = new StringBuffer();
        protokoll.append(lpad).append(getName()).append('\n');
        // Each attribute becomes one line of the form name:value1:value2, e.g. length:8:16 for a
        // value that changed from 8 to 16; children are then printed one tab deeper than this
        // node.
        for (DiffAttribute diffAttribute : (Collection<DiffAttribute>)getDiffAttributes()) {
            protokoll.append(lpad).append(diffAttribute.getName()).append(":").append(diffAttribute.getValue1()).append(":").append(diffAttribute.getValue2()).append('\n');
        }
        for (DiffNode diffNode : getSubDiffNodes()) {
            protokoll.append(diffNode.getProtokoll("\t" + lpad)).append('\n');
        }
        return protokoll.toString();
    }
    
    /**
     * @return Unveränderliche, geordnete Collection mit {@link DiffNode}s.
     */
    public Collection<DiffNode> getSubDiffNodes() {
        // Builds a new TreeSet on every call, so the result is a snapshot ordered and
        // de-duplicated by DiffNode's compareTo. Callers may change the tree while iterating it,
        // and later changes do not show up in it.
        return Collections.unmodifiableCollection(new TreeSet<>(subDiffNodes));
    }
    
    public void addChangeNode(ChangeNode changeNode) {
        // Empty change nodes are dropped, so only real differences reach the tree.
        if (changeNode != null && !changeNode.isEmpty()) {
            addSubDiffNode(changeNode);
        }
    }

    public void addAddNode(Differentiable differentiable) {
        if (differentiable != null) {
            addSubDiffNode(new AddNode(differentiable));
        }
    }

    public void addRemoveNode(Differentiable differentiable) {
        if (differentiable != null) {
            addSubDiffNode(new RemoveNode(differentiable));
        }
    }

    public void addSubDiffNode(DiffNode diffNode) {
        // The duplicate check runs against the sorted copy, so it compares by compareTo rather
        // than equals.
        if (!getSubDiffNodes().contains(diffNode)) {
            subDiffNodes.add(diffNode);
        }
        // The parent link is set even when the node was a duplicate and was not added.
        diffNode.setParent(this);
    }

    public void removeSubDiffNode(DiffNode diffNode) {
        subDiffNodes.remove(diffNode);
    }

    /**
     * @param diffNodes Element Typ: {@link DiffNode}
     */
    public void addSubDiffNodes(Collection diffNodes) {
        Iterator iter = diffNodes.iterator();
        while (iter.hasNext()) {
            DiffNode diffNode = (DiffNode) iter.next();
            this.addSubDiffNode(diffNode);
        }
    }

    /**
     * @return Unveränderliche Collection mit {@link DiffAttribute}s.
     */
    public Collection getDiffAttributes() {
        return Collections.unmodifiableCollection(diffAttributes);
    }
    
    public void addDiffAttribute(DiffAttribute diffAttribute) {
        diffAttributes.add(diffAttribute);
    }

    public void addDiffAttribute(String diffAttributeName) {
        try {
            Object value1 = DiffCalculator.getValue(differentiable1, diffAttributeName);
            Object value2 = DiffCalculator.getValue(differentiable2, diffAttributeName);
            addDiffAttribute(diffAttributeName, value1, value2);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void addDiffAttribute(String diffAttributeName, Object value1, Object value2) {
        DiffAttribute diffAttribute = new DiffAttribute(diffAttributeName);
        diffAttribute.setValue1(value1);
        diffAttribute.setValue2(value2);
        diffAttributes.add(diffAttribute);
    }
    
    /**
     * Fuegt Attribute hinzu. Erlaubte Elemente:
     * <ul>
     * <li>{@link String}: Attributname, die Werte werden aus beiden Objekten gelesen</li>
     * <li>{@link DiffAttribute}: Objekt mit altem Wert und neuem Wert</li>
     * </ul>
     * Andere Elemente werden ignoriert.
     * 
     * @param diffAttributes Collection mit Attributnamen oder {@link DiffAttribute}s
     */
    public void addDiffAttributes(Collection diffAttributes) {
        Iterator iter = diffAttributes.iterator();
        while (iter.hasNext()) {
            Object diffAttribute = iter.next();
            if (diffAttribute instanceof String) {
                addDiffAttribute((String) diffAttribute);
            } else if (diffAttribute instanceof DiffAttribute) {
                addDiffAttribute((DiffAttribute) diffAttribute);
            }
        }
    }

    public boolean isEmpty() {
        // addChangeNode relies on this to discard nodes that have neither attributes nor children.
        return getSubDiffNodes().isEmpty() && getDiffAttributes().isEmpty();
    }

    /**
     * @return the differentiable1
     */
    public Differentiable getDifferentiable1() {
        return differentiable1;
    }

    /**
     * @param differentiable1 the differentiable1 to set
     */
    public void setDifferentiable1(Differentiable differentiable1) {
        this.differentiable1 = differentiable1;
    }

    /**
     * @return the differentiable2
     */
    public Differentiable getDifferentiable2() {
        return differentiable2;
    }

    /**
     * @param differentiable2 the differentiable2 to set
     */
    public void setDifferentiable2(Differentiable differentiable2) {
        this.differentiable2 = differentiable2;
    }

    @Override
    public String getType() {
        return TYPE;
    }
    
    /**
     * Setzt den ID-Zaehler zurueck, damit IDs neu ab 0 vergeben werden.
     */
    public static void clearMaxId() {
        synchronized (DiffNode.class) {
            maxId = 0;
        }
    }
    
}
