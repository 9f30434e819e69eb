/*
 * Represents an object that exists only on the newer side of a comparison. The constructor stores
 * the object and copies its diff arguments and a translated class name into the node's arguments.
 * getProtokoll prints the node as a single line marked with a plus sign.
 */
package de.evrirel.eedb.network.diff;

import de.evrirel.eedb.network.businessobjects.Differentiable;

public class AddNode extends DiffNode {

    public static final String TYPE = "add";
    
    private Differentiable differentiable = null;
    
    public AddNode(String name, Differentiable differentiable) {
        super(name);
        setDifferentiable(differentiable);
        addArguments(differentiable.getAllDiffArguments());
        addArgument("translatedClass", DiffResources.translateClassName(getDifferentiable().getClass().getSimpleName()));
    }

    public AddNode(Differentiable differentiable) {
        this(differentiable.getDiffName(), differentiable);
    }

    @Override
    public String getProtokoll(String lpad) {
        StringBuffer protokoll = new StringBuffer();
        // For lpad "\t" and name "X" this yields "\t+X" plus a newline; unlike ChangeNode, no
        // attributes or children follow.
        protokoll.append(lpad).append("+").append(getName()).append('\n');
        return protokoll.toString();
    }

    /**
     * @return the differentiable
     */
    public Differentiable getDifferentiable() {
        return differentiable;
    }

    /**
     * @param differentiable the differentiable to set
     */
    public void setDifferentiable(Differentiable differentiable) {
        this.differentiable = differentiable;
    }

    @Override
    public String getType() {
        return TYPE;
    }
    
}
