/*
 * Persistent base for an export result. It holds the pickup timestamp and the output bytes in a
 * lazily fetched BLOB, and answers the release and diff hooks of its base types with no checks and
 * null results.
 */
package de.evrirel.eedb.network.businessobjects.s3;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DefaultDifferentiable;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.ReleaseWarning;
import de.evrirel.eedb.network.businessobjects.UnmodifiableReason;
import de.evrirel.eedb.network.factory.Factorable;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class AbstractResult extends DefaultDifferentiable implements Factorable, IServerExport {

	/**
	 * Empty, so results define no sort attributes.
	 */
	private static final String[] sortAttributes = new String[] {};

	@Column(name = "PICKUP_DATE")
	private Timestamp pickupDate;

	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "OUT_DATA", columnDefinition = "BLOB")
	private byte[] data;

	public final Timestamp getPickupDate() {
		return pickupDate;
	}

	public final void setPickupDate(final Timestamp requiredDate) {
		pickupDate = requiredDate;
	}

	public final byte[] getData() {
		return data;
	}

	public final void setData(final byte[] pData) {
		data = pData;
	}

	@Override
	public String[] getDiffAttributes() {
		// Returns null rather than an empty array, so callers must handle null.
		return null;
	}

	@Override
	public void releaseCheck(final UserAsRole pUser, final Factory pReg) throws ReleaseException {
		// nothing to check
	}

	@Override
	public List<ReleaseWarning> releaseWarn() {
		// Returns null, not an empty list; callers that iterate must check for null first, as with
		// getUnmodifiableReasons below.
		return null;
	}

	@Override
	public List<UnmodifiableReason> getUnmodifiableReasons(final UserAsRole pUser, final ObjectRegistry pReg) {
		return null;
	}

	public static String[] sortBy() {
		return sortAttributes;
	}
}
