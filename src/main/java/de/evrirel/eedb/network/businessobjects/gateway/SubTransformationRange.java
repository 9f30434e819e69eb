/*
 * Holds one bit window of a transformation: a start bit in the source message structure, a start
 * bit in the destination structure and one length shared by both, plus the sub-transformations
 * that route the signals inside that window. createSubTransformations finds the signal positions
 * inside the window on each side. It pairs source and destination positions that overlap once
 * shifted by the difference of the two start bits, and links every result both to this range and
 * to the parent transformation. fixSubTransformationRanges rebuilds that set after the window
 * changed, carrying the settings of one old sub-transformation over to the new ones.
 * getInvalidSubTransformations then checks each pair for equal signal and equal offset inside the
 * window.
 */
package de.evrirel.eedb.network.businessobjects.gateway;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IOwner;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.MessageSubInfo;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Assert;
import de.tellevo.util.CompareTo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Dieses Objekt dient als Container für die fein granulare Aufteilung einer <code>Transformation</code>. Es reichen die
 * definierten Positionen in Quell- und Zielbus, inklusive Längenangabe, um die <b>exakte</b> Kommunikationsbeziehung
 * innerhalb der Transformation zu beschreiben. Jede so definierte Kommunikationskomponente mit homogenem, exakt
 * abgegrenztem Übertragungsbereich wird über diese Klasse verwaltet.
 */
@Entity
@Table(name = "G_SIGTRAFO_RANGE")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class SubTransformationRange extends VersionPart
{
    /**
     * Referenz auf Elternkomponente
     */
    @ManyToOne(targetEntity = Transformation.class)
    @JoinColumn(name = "G_TRAFO_ID")
    private ValueHolderInterface backTransformation;

    /**
     * Menge der SubTransformations dieses Bereichs.
     */
    @OneToMany(mappedBy = "backSubTransformationRange", cascade = CascadeType.ALL, orphanRemoval = true)
    protected Set<SubTransformation> subTransformations;

    /**
     * Sprechender Name für diesen Container.
     */
    @Column(name = "NAME")
    protected String name;

    /**
     * Start des Bereiches im Quellbus (Komponenten innerhalb von Message-Struktur).
     */
    @Column(name = "SRC_START")
    private Integer startBitSrc;

    /**
     * Start des Bereiches im Zielbus (Komponenten innerhalb von Message-Struktur).
     */
    @Column(name = "DST_START")
    private Integer startBitDst;

    /**
     * Länge des Übertragungsbereiches (gilt für Quelle und Senke).
     */
    @Column(name = "LENGTH")
    private Integer length;

    @Override
    public void initializeAssociations()
    {
        // Calls the parent first, then replaces the back-reference and the child set with empty
        // ones, so a freshly initialised range has no parent and no sub-transformations.
        super.initializeAssociations();
        backTransformation = new ValueHolder();
        subTransformations = new HashSet<SubTransformation>();
    }

    @Override
    public SubTransformationRange copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap)
    {
        // The copy itself comes from the parent class. Its sub-transformations are filled here one
        // by one, each copied with the same registry and copy map. Each is attached through
        // addSubTransformation, so its back-reference points at the copy rather than at this
        // range.
        SubTransformationRange copy = (SubTransformationRange) super.copy(reg, copyMap);

        for (SubTransformation subTransformation : getSubTransformations())
        {
            SubTransformation stCopy = subTransformation.copy(reg, copyMap);

            copy.addSubTransformation(stCopy);
        }
        return copy;
    }

    public List<SubTransformation> getSubTransformations(Configuration cfg)
    {
        // Filters the full set down to the sub-transformations active in the given configuration;
        // the result is a new list, so changing it leaves the range untouched.
        List<SubTransformation> stActive = new ArrayList<SubTransformation>();

        for (SubTransformation subTransformation : getSubTransformations())
        {
            if (subTransformation.isActive(cfg))
            {
                stActive.add(subTransformation);
            }
        }
        return stActive;
    }

    /**
     * Verbindung zwischen den Elementen wird hergestellt.
     * 
     * @param subTransformation
     */
    public void addSubTransformation(SubTransformation subTransformation)
    {
        // Sets both sides of the link: the set gains the child and the child's back-reference
        // points to this range. The parent transformation is not updated here;
        // createSubTransformations does that separately.
        subTransformations.add(subTransformation);
        subTransformation.primSetSubTransformationRange(this);
    }

    /**
     * Verbindung zu allen SubTransformations wird aufgelöst.
     */
    public void removeSubTransformations()
    {
        // Iterates over a copy because removeSubTransformation shrinks the set being walked, which
        // a direct loop over the HashSet would not allow. Every element is cast to
        // Auf1SubTransformation, and it is removed from the parent transformation before it is
        // unlinked from this range.
        Collection<SubTransformation> subTrafos = new HashSet<SubTransformation>(getSubTransformations());
        for (SubTransformation subTrafo : subTrafos)
        {
            getTransformation().removeSubTransformation((Auf1SubTransformation) subTrafo);
            removeSubTransformation((Auf1SubTransformation) subTrafo);
        }
    }

    public void removeSubTransformation(Auf1SubTransformation subTransformation)
    {
        // Releases the child first, then drops it from the set and clears its back-reference;
        // removal from the parent transformation is left to the caller, as
        // removeSubTransformations does.
        subTransformation.release();
        subTransformations.remove(subTransformation);
        subTransformation.primSetSubTransformationRange(null);
    }

    public Collection<SubTransformation> getSubTransformations()
    {
        // Returns the live set, not a copy, so adding or removing children while a caller iterates
        // it affects that iteration.
        return subTransformations;
    }

    public Auf1Transformation getTransformation()
    {
        // Reading the parent back casts it to Auf1Transformation, so the value stored through
        // primSetTransformation has to be of that kind.
        return (Auf1Transformation) backTransformation.getValue();
    }

    void primSetTransformation(Transformation transformation)
    {
        // Sets only this side of the link; the transformation's own collection is not touched.
        backTransformation.setValue(transformation);
    }

    @Override
    public IOwner getOwner()
    {
        return getTransformation();
    }

    public Integer getStartBitSrc()
    {
        return startBitSrc;
    }

    public void setStartBitSrc(Integer startBitSrc)
    {
        this.startBitSrc = startBitSrc;
    }

    public Integer getStartBitDst()
    {
        return startBitDst;
    }

    public void setStartBitDst(Integer startBitDst)
    {
        this.startBitDst = startBitDst;
    }

    public Integer getStartWithinByte(boolean useSrc)
    {
        Integer start = useSrc ? startBitSrc : startBitDst;
        // Bit offset inside its byte: a start bit of 13 gives 13 % 8 = 5. Null when the chosen
        // start bit is unset.
        return (start != null) ? start % 8 : null;
    }

    public Integer getLength()
    {
        return length;
    }

    public void setLength(Integer length)
    {
        this.length = length;
    }

    public Integer getStartBit(CommNode.Direction dir)
    {
        // IN selects the source start bit; every other direction selects the destination start
        // bit.
        return (dir == CommNode.Direction.IN) ? getStartBitSrc() : getStartBitDst();
    }

    /**
     * Berechnet zur Laufzeit die im Range liegenden Signale im Quell- bzw. Zielbus.
     * 
     * @param cfg
     * @param structure MessageStructure, auf die geprüft wird.
     * @param dir bestimmt, ob auf der Sende- bzw. Empfangsseite geprüft wird.
     * @return die im Bereich liegenden SignalPositionen.
     */
    public List<SignalPosition> computeSignalPositions(Configuration cfg, MessageStructure structure,
            CommNode.Direction dir)
    {
        if (structure == null)
        {
            // Without a message structure there is nothing to search, so an empty immutable list
            // is returned.
            return Collections.emptyList();
        }

        // The chosen start bit and the length are unboxed here, so both must be set. The range
        // passed on is inclusive: start 16 with length 8 asks for bits 16 to 23.
        int startBit = (dir == CommNode.Direction.IN) ? getStartBitSrc() : getStartBitDst();

        return structure.getSignalPositionsInRange(cfg, startBit, startBit + getLength() - 1);
    }

    /**
     * Ermittelt die Zielpositionen, die sich - um den Versatz zwischen Quell- und Zielbereich verschoben - mit der
     * Quellposition überschneiden.
     */
    public List<SignalPosition> computeIntersectingSignalPositions(SignalPosition srcPos,
            List<SignalPosition> dstPositions)
    {
        // A source position without both bit bounds cannot overlap anything, so the result is
        // empty; destination positions lacking a bound are skipped in the loop.
        if ((srcPos == null) || (srcPos.getFirstBitPosition() == null) || (srcPos.getLastBitPosition() == null))
        {
            return Collections.emptyList();
        }
        List<SignalPosition> matchingTargets = new ArrayList<SignalPosition>();

        // Shifts each destination position into source coordinates. With source start 16 and
        // destination start 8 the offset is 8, so a destination position on bits 8 to 15 is tested
        // as bits 16 to 23 against the source position.
        int offset = getStartBitSrc() - getStartBitDst();
        for (SignalPosition dstPos : dstPositions)
        {
            if ((dstPos.getFirstBitPosition() == null) || (dstPos.getLastBitPosition() == null))
            {
                continue;
            }
            if (srcPos.intersectsWith(dstPos.getFirstBitPosition() + offset, dstPos.getLastBitPosition() + offset))
            {
                matchingTargets.add(dstPos);
            }
        }
        return matchingTargets;
    }

    public Collection<Auf1SubTransformation> createSubTransformations(Factory fct)
    {
        // Liste aller Signal-Positionen in Source- und Destination-MessageStructure
        List<SignalPosition> srcColl =
                computeSignalPositions(null, getTransformation().getSourceStructure(), CommNode.Direction.IN);
        List<SignalPosition> dstColl =
                computeSignalPositions(null, getTransformation().getDestinationStructure(), CommNode.Direction.OUT);

        // A source position overlapping several destination positions yields one
        // sub-transformation per pair, so one source can appear in several results.
        Collection<Auf1SubTransformation> subTrafos = new HashSet<Auf1SubTransformation>();

        // Sonderfall: Diese Transformation hat weder Eingänge noch Ausgänge. Pipe-Option
        if (srcColl.isEmpty() && dstColl.isEmpty())
        {
            // Pipe case: a single sub-transformation with neither source nor destination sub-info.
            subTrafos.add(createSubTrafo(fct, null, null));
        }
        else
        {
            // Records every destination matched by at least one source, so the destinations left
            // after the loop are exactly those no source reaches.
            Collection<SignalPosition> handledTargets = new HashSet<SignalPosition>();
            for (SignalPosition srcPos : srcColl)
            {
                Collection<SignalPosition> matchingTargets = computeIntersectingSignalPositions(srcPos, dstColl);
                for (SignalPosition dstPos : matchingTargets)
                {
                    subTrafos.add(createSubTrafo(fct, srcPos, dstPos));
                    handledTargets.add(dstPos);
                }

                // Quelle ohne Senke
                if (matchingTargets.isEmpty())
                {
                    subTrafos.add(createSubTrafo(fct, srcPos, null));
                }
            }
            // removeAll alters the destination list obtained above; each remaining position gets a
            // destination-only sub-transformation.
            dstColl.removeAll(handledTargets);
            for (SignalPosition dstPos : dstColl)
            {
                subTrafos.add(createSubTrafo(fct, null, dstPos));
            }
        }
        for (Auf1SubTransformation subTrafo : subTrafos)
        {
            // Each new sub-transformation is linked to this range and also added to the parent
            // transformation, since addSubTransformation alone does not update the parent.
            addSubTransformation(subTrafo);
            getTransformation().addSubTransformation(subTrafo);
        }
        return subTrafos;
    }

    public void fixSubTransformationRanges(Factory fct)
    {
        // Requires at least one existing sub-transformation, which serves as the template for the
        // settings of the rebuilt ones.
        Assert.isFalse(getSubTransformations().isEmpty());

        // The template is taken in the set's iteration order, so with several old
        // sub-transformations it is any one of them; its flags, rx length and configuration
        // assignments are read after the factory delete below.
        SubTransformation oldTrafo = getSubTransformations().iterator().next();
        for (SubTransformation st : getSubTransformations())
        {
            fct.delete(st);
        }

        // Hebe alte Trafos auf. Die allein verwalteten Elemente wurden schon
        // durch das Factory-Delete weggefegt.
        this.removeSubTransformations();

        // New sub-transformations are generated from the current start bits and length, so those
        // must already hold their new values.
        Collection<Auf1SubTransformation> subTrafos = createSubTransformations(fct);

        for (Auf1SubTransformation subTrafo : subTrafos)
        {
            subTrafo.setBaes(oldTrafo.isBaes());
            subTrafo.setBaf(oldTrafo.isBaf());
            subTrafo.setRxLength(oldTrafo.getRxLength());

            // Copies the template's selection state for every configuration it is assigned to onto
            // each new sub-transformation.
            for (ConfigurationAssignment ass : oldTrafo.getConfigurationAssignments())
            {
                subTrafo.setSelected(ass.getConfiguration(), ass.getSelected());
            }
        }
    }

    private Auf1SubTransformation createSubTrafo(Factory fct, SignalPosition srcPos, SignalPosition dstPos)
    {
        // Only the MessageSubInfo objects are registered with the factory here; the
        // sub-transformation is returned unregistered and linked by the caller. A null position
        // leaves that side's sub-info null.
        Auf1SubTransformation subTrafo = new Auf1SubTransformation();

        subTrafo.setSourceSubInfo((srcPos != null) ? fct.registerNewObject(new MessageSubInfo(srcPos))
                : null);

        subTrafo.setDestinationSubInfo((dstPos != null) ? fct.registerNewObject(new MessageSubInfo(
                dstPos)) : null);

        return subTrafo;
    }

    public String getNameWithPosition(CommNode.Direction dir)
    {
        Integer startBit = getStartBit(dir);
        // Formats byte number, start bit and inclusive end bit: start bit 13 with length 4 gives
        // (2:13..16) followed by the name. Start bit and length must be set.
        return String.format("(%d:%d..%d) %s", startBit / 8 + 1, startBit, startBit + getLength() - 1, getName());
    }

    public boolean isEqual(SubTransformationRange range)
    {
        // Equality covers only destination start, source start and length; name and
        // sub-transformations are not compared.
        return CompareTo.lexCompareTo(
                getStartBitDst(), range.getStartBitDst(),
                getStartBitSrc(), range.getStartBitSrc(),
                getLength(), range.getLength()) == 0;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    // Setter für Trafo-Zusatzinfos

    public void setRxLength(Integer length)
    {
        // The range keeps no value of its own; the setting is written to each current
        // sub-transformation, so nothing is kept when there are none yet.
        for (SubTransformation subTrafo : getSubTransformations())
        {
            subTrafo.setRxLength(length);
        }
    }

    public void setBaes(boolean baes)
    {
        // Like setRxLength, this reaches only the sub-transformations that exist at the time of
        // the call.
        for (SubTransformation subTrafo : getSubTransformations())
        {
            subTrafo.setBaes(baes);
        }
    }

    public void setBaf(boolean baf)
    {
        for (SubTransformation subTrafo : getSubTransformations())
        {
            subTrafo.setBaf(baf);
        }
    }

    public boolean isBaf()
    {
        // Reads the flag from the first sub-transformation in iteration order and is false when
        // there are none; it reflects all of them only while they carry the same value, as setBaf
        // leaves them.
        return !getSubTransformations().isEmpty() && getSubTransformations().iterator().next().isBaf();
    }

    public Collection<SignalPosition> getOverlappingPositions(Configuration cfg, CommNode.Direction direction)
    {
        // Delegates to the parent transformation with the inclusive bit window of the chosen side.
        return getTransformation().getOverlappingPositions(cfg,
                getStartBit(direction), getStartBit(direction) + getLength() - 1, direction);
    }

    public Collection<SubTransformation> getInvalidSubTransformations(Configuration cfg)
    {
        // Collects active sub-transformations that break the mapping rules below; pipe entries
        // without a signal on either side are accepted.
        Collection<SubTransformation> invalisSubTrafos = new ArrayList<SubTransformation>();

        for (SubTransformation st : getSubTransformations(cfg))
        {
            SignalPosition src = st.getSourceSignalPosition();
            SignalPosition dst = st.getDestinationSignalPosition();

            // Es ist kein Fehler das pipen einer Message
            if ((src == null) && (dst == null))
            {
                continue;
            }
            // Nur Senken-Signal angegeben: ungültig.
            if ((src == null) && (dst != null))
            {
                invalisSubTrafos.add(st);
                continue;
            }
            // Nur Quellsignal angegeben: ungültig.
            if ((src != null) && (dst == null))
            {
                invalisSubTrafos.add(st);
                continue;
            }
            // A complete pair passes only if both signals are the same and sit at the same offset
            // inside their windows. Source first bit 18 with source start 16 gives 2, destination
            // first bit 10 with destination start 8 gives 2, so with equal signals it passes.
            if (CompareTo.lexCompareTo(
                    src.getFirstBitPosition() - getStartBitSrc(), dst.getFirstBitPosition() - getStartBitDst(),
                    src.getSignal(), dst.getSignal()) != 0)
            {
                invalisSubTrafos.add(st);
            }
        }
        return invalisSubTrafos;
    }

    public Integer getStartByteSrc()
    {
        // One-based byte number: start bit 13 gives 13 / 8 + 1 = 2; null when unset.
        return (startBitSrc != null) ? (startBitSrc / 8) + 1 : null;
    }

    public Integer getStartByteDst()
    {
        return (startBitDst != null) ? (startBitDst / 8) + 1 : null;
    }
}
