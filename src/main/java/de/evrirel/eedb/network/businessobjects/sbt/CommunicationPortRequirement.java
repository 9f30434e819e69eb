package de.evrirel.eedb.network.businessobjects.sbt;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.HashSet;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Entity class for a SBT communication port requirement (called 'SBT-Antrag')
 */
@Entity
@Table(name = "SBT_PORT_REQ")
@DiscriminatorValue("Communication")
@org.eclipse.persistence.annotations.Customizer(value = DBObject.Customizer.class)
public class CommunicationPortRequirement extends AbstractPortRequirement {

    /**
     * No-argument constructor needed by JPA.
     */
    public CommunicationPortRequirement() {
    }

    /**
     * Creates a new instance from a SBT request for a port, i.e. with information such as
     * quality, direction, etc.
     *
     * @param _request the request to create the instance from
     */
    public CommunicationPortRequirement(SBTRequest _request) {
        super(_request);
    }

    public String getSendType(){
        return getRequest().getSendType();
    }

    public BigDecimal getCycleTime(){
        return getRequest().getCycleTime();
    }

    public BigDecimal getCycleTimeFast(){
        return getRequest().getCycleTimeFast();
    }

    public BigDecimal getInhibitTime(){
        return getRequest().getInhibitTime();
    }

    public Integer getNrOfRepetition(){
        return getRequest().getNrOfRepetition();
    }

    public Integer getActiveRepetitions(){
        return getRequest().getActiveRepetitions();
    }

    public Integer getInactiveValue(){
        return getRequest().getInactiveValue();
    }

    public AbstractTransfer.KLEMME15AUS getKlemme15Aus(){
        return getRequest().getKlemme15Aus();
    }

    public BigInteger getInitValue(){
        return getRequest().getInitValue();
    }

    /**
     * Returns the name of this port with a prefix at first, which indicates
     * the communication direction and other prefixes set on todo/feature level.
     *
     * @see #getPrefix()
     */
    public String getExtendedName() {
        // Returns an empty string when the name is empty, so no prefix is shown on its own.
        return StringUtilities.notEmpty(getName()) ? getPrefix() + " " + getName() : "";
    }

    @Override
    public String getPrefix() {
        if (getDirection() == null)
            return "(R)";

        return String.format("(%s)%s", getDirection().getSBTShortcut(), super.getPrefix());
    }

    @Override
    public boolean canBeDeletedByUser(Factory fct, HashSet<String> reasons) {
        // Outside a baseline, deletion is allowed only in CONFIRMED_BUT_MORE_TODO and also needs
        // the delete right; in a baseline the base rule applies.
        if(!fct.isBaseline()){
            if(getTaskStatus() != TaskStatus.CONFIRMED_BUT_MORE_TODO){
                reasons.add("Der Signalverwendungsantrag befindet sich in einen nicht löschbaren Status");
                return false;
            } else {
                return fct.getUser().isAllowedToDelete(this.getClass());
            }
        } else {
            return super.canBeDeletedByUser(fct, reasons);
        }
    }

    public final Collection<String> getServiceProtocols() {
        return getRequest().getServiceProtocols();
    }
}
