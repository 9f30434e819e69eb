/*
 * Implements a 1-to-1 transformation that owns a set of Auf1SubTransformations, each pairing a
 * sub-info of the source info with one of the destination info. Sub-transformations are either
 * added directly or brought in through SubTransformationRange objects. Both kinds sit in the same
 * subTransformations set and are told apart by belongsToRange, which copy and the info setters
 * check so that range members are handled only through their range. The configuration-filtered
 * view getSubTransformations(cfg) feeds getSubInfos and getActiveSignalPositions, while
 * fixObsoleteSubInfos works on the unfiltered sub-infos.
 */
package de.evrirel.eedb.network.businessobjects.gateway;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;

/**
 * Eine 1-auf-1 Transformation mit Subtransformationen, die Unterinformationen (Subinfos) der Quell- und der
 * Zielinformation miteinander verbinden.
 * 
 */
@Entity
@Table(name = "G_TRAFO")
@DiscriminatorValue(value = "Auf1Transformation")
@Customizer(DBObject.Customizer.class)
public class Auf1Transformation extends Aus1Transformation implements DetailedTransformation {

    /**
     * @see DBObject#DIFF_COMPONENTS
     */
    public static final String[] DIFF_COMPONENTS = { "subTransformations" };

    // =============================================== AssoziationsRole ==============================================

    @Override
    @SuppressWarnings("unchecked")
    public void initializeAssociations() {
        super.initializeAssociations();
        // A HashSet ignores duplicate additions and keeps no order, so callers must not rely on
        // iteration order.
        subTransformations = new HashSet<>();
    }

    // =============================================== Copy & Migration ==============================================

    @Override
    public Auf1Transformation copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        // The super copy already covers the source port and source info; this method only adds the
        // sub-transformations.
        Auf1Transformation copy = (Auf1Transformation) super.copy(reg, copyMap);
        for (Auf1SubTransformation subTransformation : getSubTransformations()) {
            // Range members are skipped here because they are copied with their range below;
            // copying them in both places would give the copy two instances of each.
            if (!subTransformation.belongsToRange()) {
                Auf1SubTransformation stCopy = 
                    (Auf1SubTransformation) subTransformation.copy(reg, copyMap);
                copy.addSubTransformation(stCopy);
            }
        }
        for (SubTransformationRange range : getSubTransformationRanges()) {
            SubTransformationRange rangeCopy = range.copy(reg, copyMap);
            copy.addSubTransformationRange(rangeCopy);
            // The sub-transformations created by the range copy must also be registered on the
            // copy itself, and the cast assumes that a range of a 1-to-1 transformation holds only
            // Auf1SubTransformations.
            for (SubTransformation st : rangeCopy.getSubTransformations()) {
                copy.addSubTransformation((Auf1SubTransformation) st);
            }
        }
        return copy;
    }

    // =============================================== Deletion ==============================================

    @Override
    public void release() {
        // Aus1Transformation.release calls setSourceInfo(null), which dispatches to the override
        // below and clears the direct source sub-infos before each sub-transformation is released
        // here.
        super.release();
        for (Auf1SubTransformation subTransformation : getSubTransformations()) {
            subTransformation.release();
        }
    }

    // =============================================== Verbindungstabellen ==============================================

    @Override
    public void setSourceInfo(AbstractInfo info) {
        // Sub-infos belong to the old info, so the directly added sub-transformations lose their
        // source sub-info before the info changes; range members are left to their range.
        for (SubTransformation subTrafo : getSubTransformations()) {
            if (!subTrafo.belongsToRange()) {
                subTrafo.setSourceSubInfo(null);
            }
        }
        super.setSourceInfo(info);
    }

    @Override
    public void setDestinationInfo(AbstractInfo info) {
        for (SubTransformation subTrafo : getSubTransformations()) {
            if (!subTrafo.belongsToRange()) {
                subTrafo.setDestinationSubInfo(null);
            }
        }
        super.setDestinationInfo(info);
    }

    // =============================================== Verbindungsmethoden ==============================================

    @Override
    @SuppressWarnings("unchecked")
    public Collection<Auf1SubTransformation> getSubTransformations() {
        // The shared field is cast, unchecked, to Auf1SubTransformation, which holds only as long
        // as every addition goes through addSubTransformation.
        return (Collection) subTransformations;
    }

    @Override
    public Auf1SubTransformation addSubTransformation() {
        // Creating and linking happen together, so the new sub-transformation can already reach
        // its parent when it is returned.
        Auf1SubTransformation subTransformation = new Auf1SubTransformation();
        addSubTransformation(subTransformation);
        return subTransformation;
    }

    protected void addSubTransformation(Auf1SubTransformation subTransformation) {
        subTransformations.add(subTransformation);
        // The back link is what Auf1SubTransformation's delegating getters read.
        subTransformation.primSetTransformation(this);
    }

    public void removeSubTransformation(Auf1SubTransformation subTransformation) {
        // Release runs while the sub-transformation still points to this transformation; only
        // afterwards is it dropped from the set and unlinked.
        subTransformation.release();
        subTransformations.remove(subTransformation);
        subTransformation.primSetTransformation(null);
    }

    @Override
    public Collection<Element> getChildrenVersions() {
        // This relies on the super implementation returning a mutable collection, to which every
        // sub-transformation's children are appended.
        Collection<Element> children = super.getChildrenVersions();
        for (SubTransformation subTr : getSubTransformations()) {
            children.addAll(subTr.getChildrenVersions());
        }
        return children;
    }

    @Override
    public Collection<AbstractSubInfo> getSubInfos(Configuration cfg, AbstractInfo info) {
        Collection<AbstractSubInfo> res = new java.util.ArrayList<AbstractSubInfo>();
        // Matching is by identity. If the source and the destination are the same object, only
        // destination sub-infos are returned, and an info matching neither side gives an empty
        // list.
        if (info == getDestinationInfo()) {
            for (SubTransformation tr : getSubTransformations(cfg)) {
                if (tr.getDestinationSubInfo() != null) {
                    res.add(tr.getDestinationSubInfo());
                }
            }
        } else if (info == getSourceInfo()) {
            for (SubTransformation tr : getSubTransformations(cfg)) {
                if (tr.getSourceSubInfo() != null) {
                    res.add(tr.getSourceSubInfo());
                }
            }
        }
        return res;
    }

    /**
     * Unlike the configuration variant, this covers every sub-transformation and both sides,
     * destination first for each one; null sub-infos are skipped.
     */
    public Collection<AbstractSubInfo> getSubInfos() {
        Collection<AbstractSubInfo> res = new ArrayList<AbstractSubInfo>();
        for (SubTransformation tr : getSubTransformations()) {
            if (tr.getDestinationSubInfo() != null) {
                res.add(tr.getDestinationSubInfo());
            }
            if (tr.getSourceSubInfo() != null) {
                res.add(tr.getSourceSubInfo());
            }
        }
        return res;
    }

    // =============================================== ueberschriebeneMethoden ==============================================

    @Override
    public String getKind() {
        return "1auf1";
    }

    @Override
    public Collection<? extends SubTransformation> getSubTransformations(Configuration cfg) {
        // The method builds a new list on each call, holding only the sub-transformations active
        // in cfg.
        List<SubTransformation> subTransformations = new ArrayList<SubTransformation>();
        for (SubTransformation subTransformation : getSubTransformations()) {
            if (subTransformation.isActive(cfg)) {
                subTransformations.add(subTransformation);
            }
        }
        return subTransformations;
    }

    @Override
    public void removeSubTransformationRange(SubTransformationRange range) {
        // The range first removes its own sub-transformations and is then dropped and unlinked.
        range.removeSubTransformations();
        subTransformationRanges.remove(range);
        range.primSetTransformation(null);
    }

    public void fixSubTransformationRanges(Factory fct) {
        for (SubTransformationRange range : getSubTransformationRanges()) {
            range.fixSubTransformationRanges(fct);
        }
    }

    /**
     * The caller's collection is changed in place: sub-infos still used by any sub-transformation
     * are removed from it, and of the rest only those without an owner are deleted. For example,
     * with a, b and c where a is still used and b has an owner, only c is deleted and the
     * collection ends as b and c.
     */
    public void fixObsoleteSubInfos(Factory fct, Collection<AbstractSubInfo> obsoleteSubInfos) {
        obsoleteSubInfos.removeAll(getSubInfos());
        for (AbstractSubInfo obsoleteSubInfo : obsoleteSubInfos) {
            if (obsoleteSubInfo.getOwner() == null) {
                fct.delete(obsoleteSubInfo);
            }
        }
    }

    @Override
    public List<SignalPosition> getActiveSignalPositions(Configuration cfg, boolean isSourceSide) {
        List<SignalPosition> list = new ArrayList<SignalPosition>();
        // Each active sub-transformation adds at most one position, and a null position is
        // skipped.
        for (SubTransformation subTrafo : getSubTransformations(cfg)) {
            SignalPosition activeSignalPosition = subTrafo.getActiveSignalPosition(cfg, isSourceSide);
            if (activeSignalPosition != null) {
                list.add(activeSignalPosition);
            }
        }
        return list;
    }

}
