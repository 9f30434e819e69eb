/*
 * A versioned entity, persisted with joined inheritance, that holds an integer position and makes
 * it the only key for equality checks and diff output. Subclasses supply the parameter and whether
 * the position is cyclic.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.tellevo.collection.Positionable;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

/**
 * <ul>
 * <li><b>namespace</b>=<code>http://www.mostcooperation.com/specs/EngineeringDatabase</code></li>
 * <li><b>javaclass</b>=<code>de.evrirel.eedb.network.businessobjects.most.AbstractFieldPosition</code></li>
 * <li><b>tablename</b>=<code>M_FIELDPOS</code></li>
 * </ul>
 * 
 * 
 */

@Entity
@Table(name = "M_FIELDPOS")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "FIELD_TYPE", discriminatorType = DiscriminatorType.STRING)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class AbstractFieldPosition extends VersionPart implements Positionable {

    /**
     * The name here matches the key that getAllDiffArguments adds.
     */
    public static final String[] DIFF_KEY_ATTRIBUTES = {
            "position" };

    /**
     * Stays null until setPosition is called, and getPositionAsInteger, getAllDiffArguments and
     * getDiffName all need it set.
     */
    @Column(name = "POS")
    private Integer position;

    /**
     * Constructs a new null-reference, all references to <code>null</code>. For
     * internal use only; empty constructor for transparent persistence only.
     */
    public AbstractFieldPosition() {
        super();
    }

    public abstract AbstractParameter getParameter();

    @Override
    public Integer getPosition() {
        return position;
    }

    /**
     * Unboxing throws a NullPointerException while position is still null.
     */
    public Integer getPositionAsInteger() {
        return position.intValue();
    }

    public abstract boolean isCyclic();

    /**
     * The comparison context is unused; two positions match only when their position numbers are
     * equal, whatever their subclass or parameter.
     */
    private boolean isEqualTo(AbstractFieldPosition pFieldPos, AbstractComparisonContext pComparisonContext) {
        if (!getPosition().equals(pFieldPos.getPosition())) {
            return false;
        }
        return true;
    }

    /**
     * Same instance gives true; null or any object that is not an AbstractFieldPosition gives
     * false.
     */
    public boolean isEqualTo(Object obj, AbstractComparisonContext pComparisonContext) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof AbstractFieldPosition) {
            return isEqualTo((AbstractFieldPosition) obj, pComparisonContext);
        }
        return false;
    }

    @Override
    public void setPosition(int pPosition) {
        position = pPosition;
    }

    @Override
    public Map<String, Object> getAllDiffArguments() {
        Map<String, Object> arguments = super.getAllDiffArguments();
        // Adds to the map built by the superclass, under the same name as DIFF_KEY_ATTRIBUTES.
        arguments.put("position", getPositionAsInteger());
        return arguments;
    }

    @Override
    public String getDiffName() {
        // Leaves the {0} placeholder for the caller to fill; for example, position 3 yields "{0}
        // 3".
        return "{0} " + getPositionAsInteger();
    }

}
