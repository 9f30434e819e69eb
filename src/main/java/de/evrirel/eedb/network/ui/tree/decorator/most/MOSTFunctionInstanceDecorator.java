/*
 * Shows a function instance through its function: setUserObject passes the instance's function to
 * MOSTFunctionDecorator, while the instance itself stays the decorator object and supplies the
 * shared reference used for the MOST editor label.
 */
package de.evrirel.eedb.network.ui.tree.decorator.most;

import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionInstance;
import de.evrirel.eedb.network.businessobjects.most.SharedReference;

public class MOSTFunctionInstanceDecorator
extends MOSTFunctionDecorator {

    private MOSTFunctionInstance inst;

    public void setUserObject(Object pUserObject) {
        inst = (MOSTFunctionInstance)pUserObject;
        super.setUserObject(inst.getFunction());
    }

    protected SharedReference getSharedReference() {
        return inst.getSharedReference();
    }

    public Object getDecoratorObject() {
        return inst;
    }    
}
