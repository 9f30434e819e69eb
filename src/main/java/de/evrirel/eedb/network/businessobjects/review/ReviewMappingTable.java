/*
 * Holds a persistent set of review mapping entries that cannot be deleted. The table owns its
 * entries: addEntry sets each entry's back-reference before storing it, and the cascade with
 * orphan removal persists new entries and deletes dropped ones along with the table. Callers read
 * entries only through a read-only view, and findEntry looks one up by identifier. Deletion is
 * refused both by the permission check and by release itself, while modification depends on the
 * user's right to import reviews.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.INotRemovableByUser;
import de.evrirel.eedb.network.businessobjects.IndependentElement;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.factory.Factory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@javax.persistence.Table(name = "S_REVIEW_MAPPING")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class ReviewMappingTable extends IndependentElement implements INotRemovableByUser {

	/**
	 * Inverse side of the entry's mappingTable field, so the link is stored on the entry row. The
	 * HashSet keeps at most one entry per the entries' equals.
	 */
	@OneToMany(targetEntity = ReviewMappingTableEntry.class, mappedBy = "mappingTable", cascade = {CascadeType.ALL}, orphanRemoval = true)
	private final Set<ReviewMappingTableEntry> entries = new HashSet<ReviewMappingTableEntry>();

	/**
	 * Throws UnsupportedOperationException on every call, in line with isAllowedToDelete always
	 * returning false.
	 */
	@Override
	public void release(Factory fct) {
		//not to delete
		throw new UnsupportedOperationException("Elements from this type can't be deleted !");
	}

	@Override
	public void releaseCheck(UserAsRole pUser, Factory pReg) throws ReleaseException {
		//releasable
	}

	@Override
	public boolean isAllowedToDelete(UserAsRole pUser) {
		return false;
	}

	@Override
	public boolean isAllowedToModify(UserAsRole pUser) {
		return pUser.isAllowedToImportReview();
	}

	/**
	 * A read-only view backed by the set, so it shows later additions and removals. Changes must
	 * go through addEntry or removeEntry.
	 */
	public Collection<ReviewMappingTableEntry> getEntries() {
		return Collections.unmodifiableCollection(entries);
	}
	
	/**
	 * Sets the back-reference first so the entry is persisted with its table link, then returns
	 * the argument for chaining.
	 */
	public ReviewMappingTableEntry addEntry(ReviewMappingTableEntry e) {
		e.setMappingTable(this);
		entries.add(e);
		return e;
	}
	
	public ReviewMappingTableEntry addNewEntry() {
		return addEntry(new ReviewMappingTableEntry());
	}
	
	/**
	 * Scans the entries in turn and returns the first whose identifier equals mappingId, or null
	 * when none matches.
	 */
	public ReviewMappingTableEntry findEntry(String mappingId) {
		for(ReviewMappingTableEntry entry : getEntries()) {
			if(entry.getIdentifier().equals(mappingId)) {
				return entry;
			}
		}
		return null;
	}
	
	public void removeEntry(ReviewMappingTableEntry entry) {
		entries.remove(entry);
		entry.setMapping(null);
	}
}
