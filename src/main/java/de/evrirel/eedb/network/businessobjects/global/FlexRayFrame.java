/*
 * Maps a FlexRay frame to E_FRAME under the discriminator FlexRayFrame, as a Frame whose layout
 * starts as Dynamic. It declares FlexRay channels, transformation modules and processing modules
 * as parent version types, PDUs as children, and declaredLength as its only diff attribute.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "E_FRAME")
@DiscriminatorValue("FlexRayFrame")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class FlexRayFrame extends Frame {

    public static final String[] DIFF_ATTRIBUTES = new String[]{
        "declaredLength",};

    private static final Class<?>[] PARENT_VERSION_CLASSES = new Class<?>[]{FlexRayChannel.class, TransformationModule.class, ProcessingModule.class};
    private static final Class<?>[] CHILDREN_VERSION_CLASSES = new Class<?>[]{PDU.class};

    public static Class<?>[] getChildrenVersionClasses() {
        return CHILDREN_VERSION_CLASSES;
    }

    public static Class<?>[] getParentVersionClasses() {
        return PARENT_VERSION_CLASSES;
    }

    public FlexRayFrame() {
        // Runs for every instance, including those the persistence provider creates through this
        // no-argument constructor, so Dynamic is in place before any loaded state is applied.
        this.setFrameLayout(FrameLayout.Dynamic);
    }

}
