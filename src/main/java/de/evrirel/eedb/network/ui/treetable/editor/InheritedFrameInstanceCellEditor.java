/*
 * Lets the user choose which other instance of the same frame a frame instance inherits from,
 * within the configuration selected in the tree table. The combo box starts empty. Each time
 * editing begins, isCellEditable records the table's selected configuration and computeComboValues
 * rebuilds the items for it, so the list follows the current configuration and the current
 * inheritance links. The stored configuration is then read by getItemForeground to grey out
 * instances absent from it. getInheritableValue wraps the chosen instance, or a marker, as a
 * to-one relation.
 */
package de.evrirel.eedb.network.ui.treetable.editor;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.treetable.ConfigTreeTable;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.util.Assert;
import de.tellevo.util.CompareTo;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;

import javax.swing.JComboBox;

public class InheritedFrameInstanceCellEditor extends InheritedEnumCellEditor {

    /**
     * Null until the first edit starts through isCellEditable.
     */
    private Configuration selectedCfg;
    private FrameInstance frameInstance;

    public InheritedFrameInstanceCellEditor(final ConfigurableAttributeRef<?, ?> pRef,
            final FrameInstance t) {
        super(pRef, new JComboBox<Object>(), t);
        Assert.isTrue(pRef == FrameInstance.INHERITED_FRAME_PRIM_REF);
        this.frameInstance = t;
    }

    /**
     * Items are rebuilt from scratch on each call: markers first, then candidate parents sorted by
     * owner with CompareTo.lexCompareTo.
     */
    private void computeComboValues( final Configuration cfg) {
        getComponent().removeAllItems();

        // The inherit choice is offered only while the instance holds its own value rather than an
        // inherited one.
        if (!frameInstance.getInheritedFramePrim( cfg).isInherited()){
                        getComponent().addItem(INHERIT_ITEM);
        }

        // Reset, stored as a null relation, is offered only while an inherited frame is set.
        if (frameInstance.getInheritedFrame(cfg) != null) {
            getComponent().addItem(RESET_ITEM);
        }

        final List<FrameInstance> frameInstances = new ArrayList<FrameInstance>();
        if (frameInstance.getFrame().getFrameInstances() != null){
        for (FrameInstance f : frameInstance.getFrame().getFrameInstances()) {
            // Candidates come from the frame's full instance list, not only the selected
            // configuration; those outside it are shown grey rather than hidden.
            if (isParent(this.frameInstance, f, cfg)) {
                frameInstances.add(f);
            }
        }
        }
        Collections.sort(frameInstances, new Comparator<FrameInstance>() {
            @Override
            public int compare(FrameInstance lhs, FrameInstance rhs) {
                return CompareTo.lexCompareTo(lhs.getOwner(), rhs.getOwner());
            }
        });

        for (FrameInstance f : frameInstances) {
            getComponent().addItem(f);
        }

        getComponent().setMaximumRowCount(20);
    }

    @Override
    protected Color getItemForeground(Object value) {
        if (value == INHERIT_ITEM || value == RESET_ITEM || frameInstance.getFrame() == null) {
            return super.getItemForeground(value);
        } else {
            // Black for frame instances present in the configuration captured when editing
            // started, grey for the rest.
            return frameInstance.getFrame().getFrameInstances(selectedCfg).contains(value) ? Color.black : Color.gray;
        }
    }

    /**
     * Walks the inheritance chain upward from the candidate and rejects it when the chain reaches
     * toCheck, so choosing it cannot close a loop. Example: editing A, with C inheriting from A,
     * isParent(A, C) recurses to isParent(A, A) and returns false, while an unlinked B returns
     * true at once.
     */
    private boolean isParent(FrameInstance toCheck, FrameInstance parent, Configuration cfg) {
        if (toCheck.equals(parent)) { // we only want strict parents
            return false;
        }

        FrameInstance inheritedFrame = parent.getInheritedFrame(cfg);
        if (inheritedFrame == null) {
            return true; // if no parent, this is a valid parent
        } else {
            return isParent(toCheck, inheritedFrame, cfg);
        }

    }

    @Override
    protected InheritableValue<?> getInheritableValue() {
        Object value = delegate.getCellEditorValue();

        if (value == null) {
            return null;
        } else if (value == INHERIT_ITEM) {
            return new InheritableToOneRelation<FrameInstance>();
        } else if (value == RESET_ITEM) {
            return new InheritableToOneRelation<FrameInstance>(null);
        } else {
            Factory fct = getFactory();
            // The instance returned by the UI controller's factory is stored, not the combo item
            // itself.
            FrameInstance t = (FrameInstance) fct.registerObject((DBObject) value);
            return new InheritableToOneRelation<FrameInstance>(t);
        }
    }

    private Factory getFactory(){
    	return UIController.getUIController().getFactory();    	
    }
    
    @Override
    public boolean isCellEditable(EventObject e) {
        boolean editable = super.isCellEditable(e);
        if (editable && e.getSource() != null) {            
            // Assumes the event source is a ConfigTreeTable; the configuration must be captured
            // here, before computeComboValues and the renderer read it.
            selectedCfg = ((ConfigTreeTable)e.getSource()).getSelectedConfiguration();
            this.computeComboValues( selectedCfg);
        }

        return editable;
    }

}
