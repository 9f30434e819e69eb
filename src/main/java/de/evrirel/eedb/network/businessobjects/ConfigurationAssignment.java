/*
 * Records, for one configuration, which settings an owner object overrides, and resolves what each
 * configuration in the tree ends up with. The base class keeps the configuration plus selected,
 * versionNumber and mappingFile, each a value with an inherit flag; subclasses tie an assignment
 * to an owner and add values of their own. The static helpers find an assignment by configuration,
 * then climb through super configurations or descend into sub configurations to resolve
 * inheritance. setValueFor creates an assignment only for an explicit value and drops it once
 * isRedundant reports that all values inherit.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.attributeRefs.ConfigurableGetterAttributeRef;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.attributeRefs.PrimitiveAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableMappingFile;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.inheritable.InheritableVersionNumber;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.inheritable.MappingFileObject;
import de.tellevo.inheritable.VersionNumber;
import de.tellevo.util.Equal;
import de.tellevo.util.ObjectUtilities;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "CONFIGASS")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "OWNER_TYPE", discriminatorType = DiscriminatorType.STRING)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class ConfigurationAssignment extends VersionPart {

    /**
     * Refs like this let the static helpers read and write one inheritable value on any
     * assignment.
     */
    public static final InheritableAttributeRef<Boolean, InheritableBoolean> SELECTED_REF =
            InheritableAttributeRef.createIAR(ConfigurationAssignment.class, "selected",
                    InheritableBoolean.class);
    public static final InheritableAttributeRef<VersionNumber, InheritableVersionNumber> VERSION_NUMBER_REF =
            InheritableAttributeRef.createIAR(ConfigurationAssignment.class, "versionNumber",
                    InheritableVersionNumber.class);
    public static final InheritableAttributeRef<MappingFileObject, InheritableMappingFile> MAPPING_FILE_REF =
            InheritableAttributeRef.createIAR(ConfigurationAssignment.class, "mappingFile",
                    InheritableMappingFile.class);

    /**
     * find matches on this configuration, and getValueFor compares it by reference to tell own
     * values from inherited ones.
     */
    @ManyToOne
    @JoinColumn(name = "CONFIG_ID")
    private Configuration configuration = null;

    // Selected
    @Embedded
    @AttributeOverride(name = "val", column = @Column(name = "SELECTED"))
    private InheritableBoolean selected = new InheritableBoolean();

    // Version Number
    @Embedded
    private InheritableVersionNumber versionNumber = new InheritableVersionNumber();

    // MappingFileObject
    @Embedded
    @AttributeOverrides({
        @AttributeOverride(name = "fileName", column = @Column(name = "MAPPING_FILE_NAME")),
        @AttributeOverride(name = "inherit", column = @Column(name = "MAPPING_FILE_INHERIT")),
                @AttributeOverride(name = "content", column = @Column(name = "MAPPING_FILE_CONTENT")) })
    private InheritableMappingFile mappingFile = new InheritableMappingFile();

    // ###################### Constructor ###################################
    public ConfigurationAssignment() {

    }

    // ###################### Methoden ###################################
    @Override
    public ConfigurationAssignment copy(ObjectRegistry reg,
                                        Map<VersionPart, VersionPart> copyMap) {
        // The superclass builds the copy; selected, versionNumber and mappingFile get their own
        // copies so the original and the copy do not share the values.
        ConfigurationAssignment res = (ConfigurationAssignment) super.copy(reg, copyMap);
        res.selected = this.selected.copy();
        res.versionNumber = this.versionNumber.copy();
        res.mappingFile = this.mappingFile.copy();
        return res;
    }

    /**
     * Adds cfg and descends into its children while cfg has no explicit selection (no assignment,
     * null selected or inherit set). An explicit value ends the descent; explicitly selected
     * configurations are added by the loop in getConfigurations instead.
     */
    private static void checkInheritanceRecursively(Collection<? extends ConfigurationAssignment> cas,
                                                    Configuration cfg, Set<Configuration> res) {
        ConfigurationAssignment ca = find(cas, cfg);
        if (ca == null || ca.getSelected() == null || ca.getSelected().getInherit()) {
            res.add(cfg);
            for (Configuration child : cfg.getSubConfigurations()) {
                checkInheritanceRecursively(cas, child, res);
            }
        }
    }

    /**
     * Configurations where the owner is selected: each explicitly selected assignment adds its
     * configuration plus the descendants reached through inheriting children. Example: root '+',
     * child A without assignment, grandchild A1 '-', A1's child inheriting gives {root, A}.
     */
    public static Set<Configuration> getConfigurations(Collection<? extends ConfigurationAssignment> cas) {
        HashSet<Configuration> res = new HashSet<>();
        for (ConfigurationAssignment ca : cas) {
            if (ca.getSelected() != null && ! ca.getSelected().getInherit() && ca.getSelected().getValue()) {
                res.add(ca.getConfiguration());
                for (Configuration child : ca.getConfiguration().getSubConfigurations()) {
                    checkInheritanceRecursively(cas, child, res);
                }
            }
        }
        return res;
    }

    /**
     * Linear search returning the first assignment whose configuration matches cfg by
     * ObjectUtilities.sameID, or null; the helpers treat null as inheriting everything.
     */
    public static <T extends ConfigurationAssignment> T find(
            Collection<T> cas, Configuration cfg) {
        for (T a : cas) {
            if (ObjectUtilities.sameID(a.getConfiguration(), cfg)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Only an explicit value returns false; a missing assignment, a null value or a set inherit
     * flag all count as inheriting.
     */
    private static boolean inheritsValueFor(ConfigurationAssignment ca,
                                            PrimitiveAttributeRef<? extends InheritableValue<?>> ref, Object... args) {
        if (ca == null) {
            return true;
        }
        InheritableValue<?> val = ref.get(ca, args);
        return val == null || val.getInherit();
    }

    /**
     * Climbs from cfg through super configurations and returns the nearest assignment with an
     * explicit value for ref, or null once past the root. Example: C under B under A, C without
     * assignment, B inheriting, A explicit: A's assignment is returned.
     */
    public static <T extends ConfigurationAssignment> T findDominatingAssignment(Collection<T> cas,
                                                                                PrimitiveAttributeRef<? extends InheritableValue<?>> ref, Configuration cfg, Object... args) {
        T ca;
        for (Configuration c = cfg; c != null; c = c.getSuperConfiguration()) {
            ca = find(cas, c);
            if (! inheritsValueFor(ca, ref, args)) {
                return ca;
            }
        }
        return null;
    }

    /**
     * Adds cfg and every descendant that inherits ref's value through it to affected, and the
     * first descendant on each path that sets its own value to stableBorder, without descending
     * past it. cfg is added whatever its own setting; either collection may be null.
     */
    public static void findDominatedConfigurations(Collection<? extends ConfigurationAssignment> cas,
                                                   Configuration cfg,
                                                   PrimitiveAttributeRef<? extends InheritableValue<?>> ref, Collection<Configuration> affected,
                                                   Collection<Configuration> stableBorder) {
        if (affected != null) {
            affected.add(cfg);
        }
        for (Configuration subCfg : cfg.getSubConfigurations()) {
            ConfigurationAssignment ca = find(cas, subCfg);
            if (inheritsValueFor(ca, ref)) {
                findDominatedConfigurations(cas, subCfg, ref, affected, stableBorder);
            } else if (stableBorder != null) {
                stableBorder.add(subCfg);
            }
        }
    }

    /**
     * Example: explicit 5 on the parent and nothing on cfg gives (5, inherited); the same 5 set on
     * cfg itself gives (5, not inherited). With no dominating assignment the result is
     * (defaultValue, inherited).
     */
    public static <T, U extends InheritableValue<T>> InheritedValue<T> getValueFor(
            Collection<? extends ConfigurationAssignment> cas,
            InheritableAttributeRef<T, U> ref, T defaultValue, Configuration cfg,
            Object... args) {
        ConfigurationAssignment ca = findDominatingAssignment(cas, ref, cfg, args);
        T t = defaultValue;
        boolean inh = true;
        if (ca != null) {
            t = ref.get(ca, args).getValue();
            inh = ca.getConfiguration() != cfg;
        }
        return InheritedValue.create(t, inh);
    }

    /**
     * Keeps the rule that an assignment exists only while it holds an explicit setting.
     */
    public static <T, U extends InheritableValue<T>> void setValueFor(Configurable c,
                                                                      InheritableAttributeRef<T, U> ref, U u, Configuration cfg, Object... args) {
        ConfigurationAssignment ca = find(c.getConfigurationAssignments(), cfg);
        if (ca == null) {
            if (u == null || u.getInherit()) {
                return;
            }

            ca = c.addConfigurationAssignment(cfg);
        }
        ref.set(ca, u, args);
        // When u turned the last explicit value back to inherit, the now empty assignment is
        // removed from its owner.
        if (ca.isRedundant()) {
            c.removeConfigurationAssignment(ca);
        }
    }

    /**
     * A null cfg skips both activity checks; otherwise src and the target must both be active in
     * cfg, else null is returned.
     */
    public static <T extends IConfigurable> T getToOneTarget(IConfigurable src,
                                                             ConfigurableAttributeRef<T, InheritableToOneRelation<T>> ref, Configuration cfg,
                                                             Object... args) {
        if (cfg == null || src.isActive(cfg)) {
            InheritedValue<T> rel = ref.get(src, cfg, args);
            T t = rel.getValue();
            if (t != null) {
                if (cfg == null || t.isActive(cfg)) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Every explicit, non-null target that any assignment of src sets, regardless of
     * configuration.
     */
    public static <T extends IConfigurable, U extends InheritableValue<T>> Set<T> getToOneTargets(IConfigurable src,
                                                                                                  InheritableAttributeRef<T, InheritableToOneRelation<T>> ref, Object... args) {
        Set<T> res = new HashSet<>();
        InheritableToOneRelation<T> val;
        for (ConfigurationAssignment ca : src.getConfigurationAssignments()) {
            val = ref.get(ca);
            if (!val.getInherit() && val.getValue() != null) {
                res.add(val.getValue());
            }
        }
        return res;
    }

    /**
     * Mutates and returns sources, keeping only those whose target at cfg is trg itself (reference
     * comparison).
     */
    public static <S, T> Set<S> filterToOneSourcesFor(Set<S> sources, ConfigurableGetterAttributeRef<T> ref, T trg,
                                                      Configuration cfg) {
        Iterator<S> i = sources.iterator();
        while (i.hasNext() ) {
            if (ref.get(i.next(), cfg) != trg) {
                i.remove();
            }
        }
        return sources;
    }

    /**
     * A null cfg leaves col unchanged; col's iterator must support remove.
     */
    public static final void filterActive(Configuration cfg, Collection<? extends Activatable> col) {
        if (cfg != null) {
            Iterator<? extends Activatable> i = col.iterator();
            while (i.hasNext() ) {
                if (!i.next().isActive(cfg)) {
                    i.remove();
                }
            }
        }
    }

    /**
     * True when ca's explicit value equals that of the nearest super configuration with an
     * explicit value, so inheriting would give the same result; a different value, no explicit ca
     * value or no explicit ancestor gives false. Example: grandparent 3, parent inheriting, ca 3:
     * true.
     */
    public static boolean hasRedundantSettingFor(Collection<? extends ConfigurationAssignment> cas,
                                                 ConfigurationAssignment ca, PrimitiveAttributeRef<? extends InheritableValue<?>> ref) {
        InheritableValue<?> val = ref.get(ca);
        if (val != null && ! val.getInherit()) {
            for (Configuration parent = ca.getConfiguration().getSuperConfiguration();
                 parent != null; parent = parent.getSuperConfiguration()) {
                ConfigurationAssignment pca = find(cas, parent);
                if (pca != null) {
                    InheritableValue<?> pval = ref.get(pca);
                    if (pval != null && !pval.getInherit()) {
                        if (Equal.areObjectsEqual(val.getValue(), pval.getValue())) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    // #########################################################################################

    @Override
    public abstract Configurable getOwner();

    // ##################### getter und setter  #################################

    public Configuration getConfiguration() {
        return this.configuration;
    }

    /**
     * Only sets this field; the Configuration side is not updated.
     */
    public void primSetConfiguration(Configuration cfg) {
        this.configuration = cfg;
    }

    public InheritableBoolean getSelected() {
        return this.selected;
    }

    /**
     * A null makes isRedundant true and makes getConfigurations skip this assignment.
     */
    public void setSelected(InheritableBoolean selected) {
        this.selected = selected;
    }

    public InheritableMappingFile getMappingFile() {
        return mappingFile;
    }

    public void setMappingFile(InheritableMappingFile mappingFile) {
        this.mappingFile = mappingFile;
    }

    /**
     * Redundant when selected is null, or when selected, mappingFile and versionNumber all
     * inherit; subclasses extend this test with their own values.
     */
    public boolean isRedundant() {
        return selected == null || (selected.getInherit() && this.mappingFile.getInherit()
                && this.selected.getInherit() && this.getVersionNumber().getInherit());
    }

    public InheritableVersionNumber getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(InheritableVersionNumber versionNumber) {
        this.versionNumber = versionNumber;
    }

    public void release() {
    }

    /**
     * '=' for inheriting, '+' explicitly selected, '-' explicitly deselected, empty when selected
     * is null, followed by the configuration name or 'null', e.g. '+Base'.
     */
    @Override
    public String toString() {
        String sign = "";
        if (getSelected() != null) {
            if (getSelected().getInherit()) {
                sign = "=";
            } else if (getSelected().getValue()) {
                sign = "+";
            } else {
                sign = "-";
            }
        }
        String name = "null";
        if (getConfiguration() != null && getConfiguration().getName() != null) {
            name = getConfiguration().getName();
        }

        return sign + name;
    }

}
