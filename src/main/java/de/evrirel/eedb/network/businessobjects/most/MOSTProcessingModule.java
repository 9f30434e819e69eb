/*
 * Persistent processing module for MOST networks, stored in table MOD under the discriminator
 * MOSTProcessingModule, with OptypeTransfer as its transfer type. It accepts only one port, and
 * findFreePort answers with that port whatever info or direction is asked for. The static
 * versioning lists name ECU as the parent and the MOST function block, function and parameter
 * classes as children.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.AbstractProcessingModule;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.tellevo.util.Assert;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "MOD")
@DiscriminatorValue("MOSTProcessingModule")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class MOSTProcessingModule extends AbstractProcessingModule<OptypeTransfer> {

    /**
     * Parent and child classes for versioning, exposed through the static getters below.
     */
    private static final Class<?>[] PARENT_VERSION_CLASSES = new Class[] { ECU.class };

    private static final Class<?>[] CHILDREN_VERSION_CLASSES = {
            MOSTFBlock.class,
            MOSTFunction.class,
            MOSTParameter.class
    };

    // ===============================================================================

    /**
     * Defaultkonstruktor.
     */
    public MOSTProcessingModule() {
    }

    /**
     * Konstruktor zum initialisieren des Namens
     *
     * @param name Name des SG,Codierer und so
     */
    public MOSTProcessingModule(String name) {
        super(name);
    }

    @Override
    public void addPort(Port p) {
        // The assertion fails when a port is already present, so a module holds at most one port.
        Assert.isTrue(getPorts().isEmpty()); // only one port allowed
        super.addPort(p);
    }

//##################################################################################################

    @Override
    protected OptypeTransfer createNewTransfer(AbstractInfo newInfo) {
        // The info argument is not used; each call yields a newly constructed OptypeTransfer.
        return new OptypeTransfer();
    }

//##################################################################################################
//  Versioning
//##################################################################################################

    public static Class<?>[] getChildrenVersionClasses() {
        // Returns the shared array itself, not a copy.
        return CHILDREN_VERSION_CLASSES;
    }

    public static Class<?>[] getParentVersionClasses() {
        return PARENT_VERSION_CLASSES;
    }

    @Override
    public Port findFreePort(AbstractInfo info, AbstractSubInfo subInfo,
    String direction) {      // hier the one and only
        // All arguments are ignored, because with a single port there is no choice to make; the
        // result is whatever getPort returns.
        return getPort();   // unabhängig von SubInfo usw.
    }

}
