/*
 * Models a bus system as a persisted entity that carries a bus type and a many-to-many link to
 * interface mappings. The bus type lives in a transient enum field and reaches the BUSTYPE column
 * only through the property-access pair getBustypeName and setBustypeName, which translate between
 * enum constants and fixed display strings. Mappings are linked from both sides by
 * addInterfaceMapping and removeInterfaceMapping. The ECU types reached through those mappings'
 * reviews are gathered on demand, and release is refused while any mapping still refers to the bus
 * system.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.ExistingReferencesException;
import de.evrirel.eedb.network.businessobjects.IndependentElementRoleBased;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.factory.Factory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "S_BUSSYSTEM")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class Bussystem extends IndependentElementRoleBased {

    /**
     * Bus kinds known to the model; Not_Defined has no display string and is left out of
     * getAllBustypes.
     */
    public enum Bustype {

        HighSpeed_CAN, LowSpeed_CAN, MOST, FlexRay, Lin, CAN_FD_2_Mbit_s, CAN_FD_5_Mbit_s, Ethernet_100_MBit_s_100BASE_T1, Ethernet_1_GBit_s_1000BASE_T1, Ethernet_1_GBit_s_Coax, Not_Defined;

        @Override
        public String toString() {
            // Maps each constant to its display string, for example CAN_FD_2_Mbit_s to "CAN-FD 2
            // Mbit/s"; Not_Defined falls through to the default and yields an empty string.
            switch (this) {
            case HighSpeed_CAN:
                return HIGHSPEED_CAN;
            case LowSpeed_CAN:
                return LOWSPEED_CAN;
            case MOST:
                return Bussystem.MOST;
            case FlexRay:
                return FLEXRAY;
            case Lin:
                return LIN;
            case CAN_FD_2_Mbit_s:
                return CAN_FD_2_MBIT_S;
            case CAN_FD_5_Mbit_s:
                return CAN_FD_5_MBIT_S;
            case Ethernet_100_MBit_s_100BASE_T1:
                return ETHERNET_100_MBIT_S_100BASE_T1;
            case Ethernet_1_GBit_s_1000BASE_T1:
                return ETHERNET_1_GBIT_S_1000BASE_T1;
            case Ethernet_1_GBit_s_Coax:
                return ETHERNET_1_GBIT_S_COAX;
            default:
                return "";
            }
        }

    }

    /**
     * The same string constants serve toString, getBustypeName and setBustypeName. Changing one
     * changes what is written to the column, and rows holding the old string can then be read back
     * only if it equals an enum constant name.
     */
    private static final String HIGHSPEED_CAN = "HighSpeed_CAN";

    private static final String LOWSPEED_CAN = "LowSpeed_CAN";

    private static final String MOST = "MOST";

    private static final String FLEXRAY = "FlexRay";

    private static final String LIN = "Lin";

    private static final String CAN_FD_2_MBIT_S = "CAN-FD 2 Mbit/s";
    private static final String CAN_FD_5_MBIT_S = "CAN-FD 5 Mbit/s";
    private static final String ETHERNET_100_MBIT_S_100BASE_T1 = "Ethernet 100 MBit/s 100BASE-T1";
    private static final String ETHERNET_1_GBIT_S_1000BASE_T1 = "Ethernet 1 GBit/s 1000BASE-T1";
    private static final String ETHERNET_1_GBIT_S_COAX = "Ethernet 1 GBit/s Coax";

    /**
     * Inverse side of the many-to-many relation; the owning side is the mBussystems field of
     * InterfaceMapping.
     */
    @ManyToMany(mappedBy = "mBussystems", targetEntity = InterfaceMapping.class)
    private Set<InterfaceMapping> interfaceMappings = new HashSet<InterfaceMapping>();

    /**
     * Not mapped directly but persisted through getBustypeName; new instances start as
     * LowSpeed_CAN.
     */
    @Transient
    private Bustype bustype = Bustype.LowSpeed_CAN;

    public Bussystem() {
        super();
    }

    public Bussystem(String pName) {
        super();
        setName(pName);
    }

    /**
     * Shows the bus system by its name alone, so the bus type does not appear.
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Builds a new list of the ten selectable bus types in a fixed order starting with FlexRay;
     * Not_Defined is excluded, so callers offering these as choices cannot pick it.
     */
    public static List<Bustype> getAllBustypes() {
        List<Bustype> result = new ArrayList<>();
        result.add(Bustype.FlexRay);
        result.add(Bustype.HighSpeed_CAN);
        result.add(Bustype.LowSpeed_CAN);
        result.add(Bustype.Lin);
        result.add(Bustype.MOST);
        result.add(Bustype.CAN_FD_2_Mbit_s);
        result.add(Bustype.CAN_FD_5_Mbit_s);
        result.add(Bustype.Ethernet_100_MBit_s_100BASE_T1);
        result.add(Bustype.Ethernet_1_GBit_s_1000BASE_T1);
        result.add(Bustype.Ethernet_1_GBit_s_Coax);

        return result;
    }

    /**
     * Nothing is detached on release; releaseCheck rejects a bus system that still has interface
     * mappings.
     */
    @Override
    public void release(Factory fct) {
    }

    @Override
    public void releaseCheck(UserAsRole pUser, Factory pObjectRegistry) throws ReleaseException {
        super.releaseCheck(pUser, pObjectRegistry);
        // Any remaining interface mapping blocks release with ExistingReferencesException, checked
        // after the inherited checks have passed.
        if (!getInterfaceMappings().isEmpty()) {
            throw new ExistingReferencesException(this);
        }
    }

    public Bustype getBustype() {
        return this.bustype;
    }

    public void setBustype(Bustype pBustype) {
        this.bustype = pBustype;
    }

    public Collection<InterfaceMapping> getInterfaceMappings() {
        return this.interfaceMappings;
    }

    /**
     * The contains check makes a repeated call with the same mapping do nothing, so the mapping's
     * own side is updated only when this side changes.
     */
    public void addInterfaceMapping(InterfaceMapping pInterfaceMapping) {
        if (!getInterfaceMappings().contains(pInterfaceMapping)) {
            getInterfaceMappings().add(pInterfaceMapping);
            // bidirectional
            pInterfaceMapping.addBussystem(this);
        }
    }

    /**
     * Mirror of addInterfaceMapping: only a mapping that is present is removed here, and that
     * mapping is then told to drop this bus system.
     */
    public void removeInterfaceMapping(InterfaceMapping pInterfaceMapping) {
        if (getInterfaceMappings().contains(pInterfaceMapping)) {
            getInterfaceMappings().remove(pInterfaceMapping);
            // bidirectional
            pInterfaceMapping.removeBussystem(this);
        }
    }

    /**
     * Collects the distinct ECU types reached through each mapping's review, skipping mappings
     * without a review and reviews without an ECU type; the HashSet drops duplicates when several
     * mappings share one ECU type.
     */
    public Collection<EcuType> getEcuTypes() {
        Collection<EcuType> lEcuTypeCollection = new HashSet<>();
        for (InterfaceMapping interfaceMapping : getInterfaceMappings()) {
            Review review = interfaceMapping.getReview();
            if (review != null && review.getEcuType() != null) {
                EcuType lEcuType = review.getEcuType();
                if (lEcuType != null) {
                    lEcuTypeCollection.add(lEcuType);
                }
            }
        }
        return lEcuTypeCollection;
    }

    // ///////////////////////////////
    // CODE FOR ENUM
    // ///////////////////////////////

    @Column(name = "BUSTYPE")
    @Access(AccessType.PROPERTY)
    public String getBustypeName() {
        // Property-access getter that supplies the BUSTYPE column value; since the class otherwise
        // uses field access, this getter and setBustypeName are how the transient bustype is
        // stored and loaded.
        String result;
        switch (this.bustype) {
        case HighSpeed_CAN:
            result = HIGHSPEED_CAN;
            break;
        case LowSpeed_CAN:
            result = LOWSPEED_CAN;
            break;
        case MOST:
            result = MOST;
            break;
        case FlexRay:
            result = FLEXRAY;
            break;
        case Lin:
            result = LIN;
            break;
        case CAN_FD_2_Mbit_s:
            result = CAN_FD_2_MBIT_S;
            break;
        case CAN_FD_5_Mbit_s:
            result = CAN_FD_5_MBIT_S;
            break;
        case Ethernet_100_MBit_s_100BASE_T1:
            result = ETHERNET_100_MBIT_S_100BASE_T1;
            break;
        case Ethernet_1_GBit_s_1000BASE_T1:
            result = ETHERNET_1_GBIT_S_1000BASE_T1;
            break;
        case Ethernet_1_GBit_s_Coax:
            result = ETHERNET_1_GBIT_S_COAX;
            break;
        // Not_Defined has no stored string, so saving a bus system of that type throws
        // IllegalStateException.
        default:
            throw new IllegalStateException();
        }
        return result;
    }

    /**
     * Turns the stored column string back into a constant when loading; a null value fails on the
     * first equals call with NullPointerException.
     */
    protected void setBustypeName(String pBusTypeName) {
        if (pBusTypeName.equals(HIGHSPEED_CAN)) {
            this.bustype = Bustype.HighSpeed_CAN;
        } else if (pBusTypeName.equals(LOWSPEED_CAN)) {
            this.bustype = Bustype.LowSpeed_CAN;
        } else if (pBusTypeName.equals(MOST)) {
            this.bustype = Bustype.MOST;
        } else if (pBusTypeName.equals(FLEXRAY)) {
            this.bustype = Bustype.FlexRay;
        } else if (pBusTypeName.equals(LIN)) {
            this.bustype = Bustype.Lin;
        } else if (pBusTypeName.equals(CAN_FD_2_MBIT_S)) {
            this.bustype = Bustype.CAN_FD_2_Mbit_s;
        } else if (pBusTypeName.equals(CAN_FD_5_MBIT_S)) {
            this.bustype = Bustype.CAN_FD_5_Mbit_s;
        } else if (pBusTypeName.equals(ETHERNET_100_MBIT_S_100BASE_T1)) {
            this.bustype = Bustype.Ethernet_100_MBit_s_100BASE_T1;
        } else if (pBusTypeName.equals(ETHERNET_1_GBIT_S_1000BASE_T1)) {
            this.bustype = Bustype.Ethernet_1_GBit_s_1000BASE_T1;
        } else if (pBusTypeName.equals(ETHERNET_1_GBIT_S_COAX)) {
            this.bustype = Bustype.Ethernet_1_GBit_s_Coax;
        } else {
            // Strings that match no display constant are tried as enum constant names, so
            // "Not_Defined" loads as Not_Defined, while an unknown string makes valueOf throw
            // IllegalArgumentException.
            this.bustype = Bustype.valueOf(pBusTypeName);
        }
    }
}
