/*
 * Persistent table of ID ranges. addEntry builds an IDRangeTableEntry with bounds and type, links
 * it back to this table and puts it in a set that cascades every operation to its entries.
 * getIDRangeTableEntryWhichContains scans that set for an entry whose contains accepts a value. A
 * second cascaded set holds the table's user rights, read, added and removed through the protected
 * hooks.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.accessmanagement.UserRight;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Tabelle, die verschiedene IDBereiche (Ranges) enthaelt.
 * Die einzelnen Ranges sind durch IDRangeTableEntry-Instanzen bestimmt.
 */
@Entity
@Table(name="C_ID_RANGE")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class IDRangeTable extends IndependentElementUserBased
{
	//Ranges
	@OneToMany(targetEntity=IDRangeTableEntry.class, mappedBy="idRangeTable",  cascade = CascadeType.ALL, orphanRemoval=true)
    private Set<IDRangeTableEntry> idRangeTable = new HashSet<IDRangeTableEntry>();
	
	@OneToMany(targetEntity=IDRangeTableUserRight.class, mappedBy="privilegedObject", cascade = CascadeType.ALL, orphanRemoval=true)
	private Set<IDRangeTableUserRight> rights = new HashSet<IDRangeTableUserRight>();
	
	public Collection<IDRangeTableEntry> getEntries() {
		// Read-only view, so changes have to go through addEntry and removeEntry.
		return Collections.unmodifiableCollection(idRangeTable);
	}
	
	public IDRangeTableEntry addEntry(BigInteger minID, BigInteger maxID, IDRangeTableEntry.RangeType rangeType) {
		IDRangeTableEntry newEntry = new IDRangeTableEntry();
		newEntry.setMinID(minID);
		newEntry.setMaxID(maxID);
		newEntry.setRangeType(rangeType);
		// The collection is mapped by idRangeTable on the entry side, so this back-link is what
		// stores the relation.
		newEntry.setIDRangeTable(this);
		idRangeTable.add(newEntry);
		return newEntry;
	}
	
	public void removeEntry(IDRangeTableEntry entry) {
		// With orphan removal, an entry taken out of the set is also deleted when persisted.
		idRangeTable.remove(entry);
	}

	/**
	 * Find the range-Entry which contains the given value
	 * @return the entry that holds the given value or null if no entry contains it
	 */
	public IDRangeTableEntry getIDRangeTableEntryWhichContains(BigInteger value) {
		// HashSet order is unspecified, so if ranges overlap, which matching entry is returned is
		// not fixed.
		for (IDRangeTableEntry entry : idRangeTable) {
			if(entry.contains(value)) {
				return entry;
			}
		}
		return null;
	}

	protected Collection<? extends UserRight> getUserRights() {
		return rights;
	}
	protected void removeUserRight(UserRight right) {
		this.rights.remove(right);
	}
	protected UserRight addNewUserRight() {
		final IDRangeTableUserRight right = new IDRangeTableUserRight();
		// Being in the cascaded set, the new right is persisted together with this table.
		this.rights.add(right);
		return right;
	}
}
