/*
 * Stores the object found only on the second side and copies the object's diff arguments, plus its
 * translated class name, into the argument map.
 */
package de.evrirel.eedb.network.diff;

import de.evrirel.eedb.network.businessobjects.Differentiable;

/**
 * This type indicates, that an object is contained only in network 2.
 * 
 */

public class RemoveNode extends DiffNode {
	public Differentiable differentiable;

	public static final String TYPE = "remove";

	public RemoveNode(String name, Differentiable differentiable) {
		super(name);
		setDifferentiable(differentiable);

		addArguments(differentiable.getAllDiffArguments());
		addArgument("translatedClass", DiffResources.translateClassName(getDifferentiable().getClass().getSimpleName()));
	}

	public RemoveNode(Differentiable differentiable) {
		// The object's getDiffName becomes the node name.
		this(differentiable.getDiffName(), differentiable);
	}

	public String getProtokoll(String lpad) {
		StringBuffer protokoll = new StringBuffer();
		// Renders "-" and the name followed by a newline, without any arguments.
		protokoll.append(lpad).append("-").append(getName()).append('\n');
		return protokoll.toString();
	}

	public Differentiable getDifferentiable() {
		return differentiable;
	}

	public void setDifferentiable(Differentiable differentiable) {
		this.differentiable = differentiable;
	}

	public String getType() {
		return TYPE;
	}
}
