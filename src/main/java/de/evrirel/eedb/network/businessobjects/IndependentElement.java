/*
 * Mapped base class for standalone named entities. It stores the persisted name and orders
 * instances by locale-aware collation of that name. It adds the name to the diff values collected
 * by the superclass and lists the reasons a user may not edit the object. Subclasses may override
 * releaseWarn to report warnings.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.factory.Factorable;
import de.evrirel.eedb.network.factory.ObjectRegistry;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class IndependentElement extends DefaultDifferentiable implements IIndependentElement, Nameable, Factorable, Independent {
    public static final String[] DIFF_KEY_ATTRIBUTES = { "name" };
    public static final String[] DIFF_ATTRIBUTES = { "name" };

    @Column(name = "NAME")
    private String name = "new IndependentElement";

    /**
     * Maps a null name to an empty string, so callers of getName get no null from this
     * implementation.
     */
    public String getName() {
        return (name != null) ? name : "";
    }

    public void setName(String pName) {
        name = pName;
    }

    /*
     * Zum Sortieren
     */
    private final static String[] SORT_ATTRIBUTES = { "name" };

    /**
     * Compares this object's own name field against the other object's getName, using a
     * default-locale Collator at TERTIARY strength, so differences in case and accents still
     * count. A null own name sorts before a non-null other name.
     */
    public int compareTo(IndependentElement pIndependentElement) {
        int compareResult = 0;
        if (name == null) {
            if (pIndependentElement.getName() != null) {
                compareResult = -1;
            }
        } else {
            if (pIndependentElement.getName() != null) {
                Collator collator = Collator.getInstance();
                collator.setStrength(Collator.TERTIARY);
                CollationKey key1 = collator.getCollationKey(name);
                CollationKey key2 = collator.getCollationKey(pIndependentElement.getName());
                compareResult = key1.compareTo(key2);
            }
        }
        // Equal names yield 0 only for the same instance. Distinct objects with equal names return
        // -1, so sorted sets keep both instead of dropping one as a duplicate; a.compareTo(b) and
        // b.compareTo(a) then both return -1.
        return compareResult == 0 ? (this == pIndependentElement ? 0 : -1) : compareResult;
    }

    /**
     * Throws ClassCastException for any argument that is not an IndependentElement.
     */
    public int compareTo(Object pObject) {
        return compareTo((IndependentElement) pObject);
    }

    public static String[] sortBy() {
        return SORT_ATTRIBUTES;
    }

    @Override
    public String[] getDiffAttributes() {
        return DIFF_ATTRIBUTES;
    }

    @Override
    public Map<String, Object> getAllDiffArguments() {
        // Adds the current name, empty if the field is null, to the map built by the superclass.
        Map<String, Object> lArguments = super.getAllDiffArguments();
        lArguments.put("name", getName());
        return lArguments;
    }

    /**
     * Diese Implementierung liefert eine leere Liste zurück. Wenn Warnungen erzeugt werden sollen, muss man diese
     * Methode in der Kindklasse neu implementieren.
     * 
     */
    public List<ReleaseWarning> releaseWarn() {
        return Collections.emptyList();
    }

    @Override
    public List<UnmodifiableReason> getUnmodifiableReasons(UserAsRole pUser, ObjectRegistry pReg) {
    	// Collects every reason that applies instead of stopping at the first. A registry that is
    	// not editable for this class adds one message, and a missing modify right adds another;
    	// an empty list means the object is editable.
    	List<UnmodifiableReason> lResultList = new ArrayList<UnmodifiableReason>();
    	if (!pReg.isEditable(this.getClass()))
    		lResultList.add(new UnmodifiableReason("Datenbank ist nicht editierbar"));
    	if (!this.isAllowedToModify(pUser))
    		lResultList.add(new UnmodifiableReason("Benutzer hat kein Recht, das Objekt zu \u00e4ndern."));
    	return lResultList;
    }
}
