/*
 * Persists a list of distinct strings in one STRINGS column as SEP-joined text and exposes it as a
 * lazily parsed transient list. Every mutator edits the list returned by getStrings and then
 * rebuilds the column text through updateRawString, so the two views stay in step. forceReload
 * drops the cached list so the next read parses the column again. Release, delete and modify
 * checks always permit the action.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.factory.Factory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="COPY_LIST")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class CopyList extends IndependentElement {

	// separator between entries
	public static final String SEP = ",";
	
    @Column(name="TYPE")
    private String type = "";
    /**
     * The list entries, joined by the separator.
     */
    @Column(name="STRINGS")
	private String rawString = "";
    
    @Transient
    private List<String> strings;
	
	/**
	 * Get the entries of the list.
	 * @return the list entries. Never null.
	 */
	public List<String> getStrings() {
		// The list is parsed once and cached. An empty column yields an empty list rather than one
		// empty entry, because "".split(SEP) would return a single "".
		if (strings == null) {
			strings = new ArrayList<>();
			
			if (!getRawString().isEmpty()) {
				strings.addAll(Arrays.asList(getRawString().split(SEP)));
			}
		}
		return strings;
	}
	
	public void forceReload() {
		strings = null;
	}
    
    public String getType() {
    	return type;
    }
    
    public void setType(String t) {
    	type = t;
    }
    
    private String getRawString() {
		return rawString == null ? "" : rawString;
	}

	private void setRawString(String s) {
		this.rawString = s;
	}
	
	private void updateRawString() {
		StringBuffer sb = new StringBuffer();
		Iterator<String> i = getStrings().iterator();
		while (i.hasNext()) {
			// Joins without a trailing separator, e.g. [a, b] gives "a,b".
			sb.append(i.next() + (i.hasNext() ? SEP : ""));
		}
		setRawString(sb.toString());
	}

	public void setString(int index, String s) {
		getStrings().set(index, s);
		updateRawString();
	}
	/**
	 * Add a new entry to the list.
	 * @param string
	 */
	public void addString(String string) {
		// Duplicates are ignored. After the column is written, the cached list is dropped, so the
		// next read parses it again.
		if (!this.getStrings().contains(string)) {
			getStrings().add(string);
			updateRawString();
			strings = null;
		}
	}
	
	/**
	 * Remove an entry from the list.
	 * @param string
	 */
	public void removeString(String string) {
		if (getStrings().remove(string)) {
			updateRawString();
		}
	}

	@Override
	public void release(Factory fct) {
		// nothing to do
	}

	@Override
	public void releaseCheck(UserAsRole pUser, Factory pReg)
			throws ReleaseException {
		// releasing is always allowed
	}

	@Override
	public boolean isAllowedToDelete(UserAsRole pUser) {
		return true;
	}

	@Override
	public boolean isAllowedToModify(UserAsRole pUser) {
		return true;
	}
	
	
	/**
	 * The given list becomes the cached list itself. Later changes the caller makes to it show up
	 * here, but reach the column only on the next mutator call.
	 */
	public void setStrings(List<String> entries) {
		this.strings = entries;
		updateRawString();
	}
	
	public String getPreviewString(int numberOfEntries) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < numberOfEntries; i++) {
			if (getStrings().size() > i) {
				// E.g. entries a, b, c with numberOfEntries 2 give "a,b..."; with 3 or more no
				// ellipsis is added.
				sb.append(i == 0 ? "" : SEP).append(getStrings().get(i));
			}
		}
		sb.append(getStrings().size() > numberOfEntries ? "..." : "");
		return sb.toString();
	}
}
