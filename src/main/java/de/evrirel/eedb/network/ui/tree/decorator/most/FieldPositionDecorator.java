/*
 * Wraps a parameter field position. The position is kept here, while the field it points to
 * becomes the user object that the MOSTParameterDecorator logic works on. setUserObject must run
 * before getSharedName or getDecoratorObject, because both read pos. getSharedName builds a label
 * from every position in the same owner that refers to the same field.
 */
package de.evrirel.eedb.network.ui.tree.decorator.most;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.tellevo.collection.CollectionsOps;

import java.util.HashSet;
import java.util.TreeMap;

public class FieldPositionDecorator
extends MOSTParameterDecorator {

    private AbstractParameterFieldPosition pos;

    public void setUserObject(Object pUserObject) {
        // The cast throws ClassCastException for anything that is not an
        // AbstractParameterFieldPosition. The field is handed to the superclass, so getUserObject
        // later yields that field, cast to AbstractParameter.
        pos = (AbstractParameterFieldPosition)pUserObject;
        super.setUserObject(pos.getField());
    }

    //Joins the names of all positions of this field within the owner,
    //sorted and separated by "|"
    protected String getSharedName() {
        TreeMap<String,String> names = new TreeMap<String,String>();
        // A HashSet drops repeated positions. An owner that is neither a record property nor a
        // stream case leaves it empty, so no names are collected.
        HashSet<AbstractParameterFieldPosition> fields = new HashSet<AbstractParameterFieldPosition>();

        if(pos.getOwner() instanceof AbstractParameterRecordProperty) {
            fields.addAll(((AbstractParameterRecordProperty)pos.getOwner()).getFieldPositions());
        } else if(pos.getOwner() instanceof ParameterStreamCase) {
            fields.addAll(((ParameterStreamCase)pos.getOwner()).getFieldPositions());
        }

        for(AbstractParameterFieldPosition field : fields) {
            if (field.getField().equals(pos.getField())) {
                String name = getItalicName(field, getUserObject());
                // Keys strip only the opening <i> tag, so italic and plain names sort together:
                // for example, names <i>B and A give keys B and A and the joined result A|<i>B.
                // Two names with the same key keep only the last one seen.
                names.put(name.replaceAll("<i>", ""), name);
            }
        }
        return CollectionsOps.insertSeparator(names.values(), "|");
    }

    public Object getDecoratorObject() {
        return pos;
    }
    
    public AbstractParameter getUserObject() {
        return (AbstractParameter)super.getUserObject();
    }       
}
