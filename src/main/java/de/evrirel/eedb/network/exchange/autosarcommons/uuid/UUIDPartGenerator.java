/*
 * Builds the database part of a UUID from an array of database objects. The part is a four-hex
 * hash of the summed ids of all objects after the first, a hyphen, then the first object's id as
 * twelve hex characters. Objects without an id are given one from the shared standalone sequence,
 * which changes those objects. The first object's part is cached per instance, and cleanup
 * discards that cache, so the generator is not usable afterwards.
 */
package de.evrirel.eedb.network.exchange.autosarcommons.uuid;

import de.evrirel.eedb.network.businessobjects.IDBObject;

import java.math.BigInteger;
import java.util.HashMap;

public class UUIDPartGenerator {
	private static final String DELIMITER = "-";

	private final UUIDHelper uuidHelper;
	private HashMap<IDBObject, String> dbObjectIDCache = new HashMap<IDBObject, String>();

	public UUIDPartGenerator(UuidData uuidData) {
		uuidHelper = new UUIDHelper(uuidData);
	}

	public String generateDBPart(IDBObject[] uuidRelevants) {
		// A null array, an empty array or a null first entry all yield null.
		if (uuidRelevants == null || uuidRelevants.length < 1 || uuidRelevants[0] == null) {
			return null;
		} else {
			return new StringBuilder(buildAdditionalDBObjectIDPart(uuidRelevants)).append(DELIMITER).append(buildDBObjectIDPart(uuidRelevants[0]))
					.toString();
		}
	}

	private String buildDBObjectIDPart(IDBObject elem) {
		// The cache means the first object's id is read or assigned only once per generator.
		String idPart = dbObjectIDCache.get(elem);
		if (idPart == null) {
			if (elem.getId() == null) {
				elem.setId(UUIDStandaloneIDSequence.getInstance().next());
			}
			idPart = UUIDHelper.toHexString(elem.getId(), 12);
			dbObjectIDCache.put(elem, idPart);
		}

		return idPart;
	}

	private String buildAdditionalDBObjectIDPart(IDBObject[] uuidRelevants) {
		BigInteger idSum = BigInteger.ZERO;
		// Summing is skipped entirely when the second entry is null, even if later entries are
		// set.
		if (uuidRelevants.length >= 2 && uuidRelevants[1] != null) {

			for (int i = 1; i < uuidRelevants.length; ++i) {
				if (uuidRelevants[i] != null) {

					if (uuidRelevants[i].getId() == null) {
						uuidRelevants[i].setId(UUIDStandaloneIDSequence.getInstance().next());
					}
					
					idSum = idSum.add(uuidRelevants[i].getId());
				}
			}
		}

		// With no further objects the sum is zero, so the part is the hash of the string "0".
		return UUIDHelper.toHexString(idSum.toString(), 4);
	}

	public void cleanup() {
		dbObjectIDCache = null;
	}
}
