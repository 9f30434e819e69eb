/*
 * Persistent base for an export schedule with a description and an XML BLOB stored as ISO-8859-1
 * bytes. Any user may modify or delete it, and release adds no checks. Subclasses supply whether
 * it is a reference export, how requests are attached and how ownership moves from one user to
 * another.
 */
package de.evrirel.eedb.network.businessobjects.s3;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.Descriptive;
import de.evrirel.eedb.network.businessobjects.IndependentElement;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.factory.Factory;

import java.nio.charset.Charset;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class AbstractSchedule extends IndependentElement implements Descriptive {

	/**
	 * One byte per character; characters outside Latin-1 are lost between setXmlData and
	 * getXmlData.
	 */
	private static final Charset CHARSET = Charset.forName("ISO-8859-1");

	@Column(name = "DESCRIPTION")
	private String description;

	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "XML_DATA", columnDefinition = "BLOB")
	private byte[] xml;

	@Override
	public void releaseCheck(final UserAsRole pUser, final Factory pReg) throws ReleaseException {
		// no additional validation
	}

	@Override
	public boolean isAllowedToDelete(final UserAsRole pUser) {
		return true; // always allowed to delete
	}

	@Override
	public boolean isAllowedToModify(final UserAsRole pUser) {
		return true; // always allowed to modify
	}

	public abstract boolean isReferenceExport();

	public final byte[] getXml() {
		return xml;
	}

	public final void setXml(final byte[] pXml) {
		xml = pXml;
	}

	public final String getXmlData() {
		return xml == null ? null : new String(xml, CHARSET);
	}

	/**
	 * data must not be null, as getBytes is called on it directly.
	 */
	public final void setXmlData(final String data) {
		xml = data.getBytes(CHARSET);
	}

	public abstract void addExportRequest(AbstractRequest pRequest);

	/**
	 * Default of no pending requests; subclasses that track requests may override it.
	 */
	public boolean hasPendingRequests() {
		return false;
	}

	public abstract void transferUser(User pOldUser, User pNewUser);

	@Override
	public final String getDescription() {
		// A missing description is reported as an empty string, never null.
		return description != null ? description : "";
	}

	@Override
	public final void setDescription(final String description) {
		this.description = description;
	}
}
