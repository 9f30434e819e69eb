/*
 * Holds the header attributes of a function catalog (number, date, author, company and a DTD file
 * path) together with a history of modifications. Modifications are created through
 * addModification, kept in an unordered set and returned as a sorted, read-only snapshot. The name
 * is fixed text and cannot be changed.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.IBNObject;
import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.tellevo.util.StringUtilities;

import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.TreeSet;

public class FunctionCatalogAttributes implements Nameable, HistoryOfChanges {

	private String number;

	/**
	 * Set at construction time, so a new object already has a date before one is set.
	 */
	private java.util.Date date = new java.util.Date();

	private String author;

	private String company;

	private String dtdFilePath;

	private Collection<Modification4FunctionCatalogAttributes> modifications;

	{
		// This instance initializer creates the set before any constructor body runs, so
		// addModification and the remove methods work on every new instance.
		modifications = new HashSet<Modification4FunctionCatalogAttributes>();
	}

	public String getName() {
		return "Attribute";
	}

	public void setName(String pName) {
		// Always throws, because the name is the constant text returned by getName.
		throw new UnsupportedOperationException();
	}

	/**
	 * @see HistoryOfChanges#addModification(UserAsRole)
	 */
	public Modification4FunctionCatalogAttributes addModification(UserAsRole modifier) {
		// The new modification gets this object as its target, is stored in the history and is
		// returned to the caller.
		Modification4FunctionCatalogAttributes lModification = new Modification4FunctionCatalogAttributes(this, modifier);
		modifications.add(lModification);
		return lModification;
	}

	/**
	 * @see HistoryOfChanges#removeAllModifications()
	 */
	public void removeAllModifications() {
		modifications.clear();
	}

	/**
	 * @see HistoryOfChanges#removeModification(Modification)
	 */
	public void removeModification(Modification<? extends HistoryOfChanges> pModification) {
		modifications.remove(pModification);
	}

	public Collection<Modification4FunctionCatalogAttributes> getModifications() {
		// Copies the history into a TreeSet on each call. The result is therefore sorted by the
		// modifications' natural order, and later changes to the history do not show in it.
		return Collections.unmodifiableCollection(new TreeSet<Modification4FunctionCatalogAttributes>(modifications));
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String pAuthor) {
		this.author = pAuthor;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String pCompany) {
		this.company = pCompany;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String pNumber) {
		this.number = pNumber;
	}

	public java.util.Date getDate() {
		return date;
	}

	public void setDate(java.util.Date pDate) {
		this.date = pDate;
	}

	/**
	 * Access the <b>Date</b> of this <b>FCAttr</b> version in String
	 * representation.
	 * 
	 * @return representation of the date of this version.
	 */
	public final String getDateAsString() {
		return StringUtilities.getDateAsString(getDate());
	}

	/**
	 * Adjusts the date.
	 */
	public final void setDate(String pDateString) throws ParseException {
		// The date is assigned only after parsing succeeds, so on a ParseException the previous
		// date stays.
		this.date = StringUtilities.parseDate(pDateString);
	}

	public String getDtdFilePath() {
		return dtdFilePath;
	}

	public void setDtdFilePath(String pDtdFilePath) {
		this.dtdFilePath = pDtdFilePath;
	}

	public void getOriginal(IBNObject.OriginalValueHolder holder) {
		// Reports this object itself as its original value.
		holder.obj = this;
	}

}
