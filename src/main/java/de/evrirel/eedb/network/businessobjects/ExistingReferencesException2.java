/*
 * A ReleaseException that also keeps a second object, fromObject, and offers both objects with
 * their class translations as message arguments.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.diff.DiffResources;

import java.util.Arrays;
import java.util.Collection;

public class ExistingReferencesException2 extends ReleaseException {

	private Object fromObject;

	public ExistingReferencesException2(Object object, Object fromObject) {
		super(object);
		this.fromObject = fromObject;
	}
	
	protected Object getFromObject() {
		return this.fromObject;
	}

    /**
     * Four arguments in fixed order: object, its class translation, fromObject, its class
     * translation.
     */
    protected Collection<Object> getMsgArgs() {
    	return Arrays.asList(getObject(), DiffResources.getTranslationForClass(getObject().getClass()),  
    	getFromObject(), DiffResources.getTranslationForClass(getFromObject().getClass()));
    }

}
