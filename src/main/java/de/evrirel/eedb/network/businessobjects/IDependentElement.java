/*
 * Contract for named, diffable elements where name is both the only lookup key attribute and the
 * only compared attribute.
 */
package de.evrirel.eedb.network.businessobjects;

public interface IDependentElement extends IDefaultDifferentiable, INameable {
    public static final String[] DIFF_KEY_ATTRIBUTES = { "name" };    
    public static final String[] DIFF_ATTRIBUTES = { "name" };

    String[] getDiffAttributes();

    String getName();
}
