package de.evrirel.eedb.network.checks;

import de.evrirel.eedb.network.accessmanagement.Authorized;
import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Date;
import java.util.Objects;

/**
 * One finding of a check on one object: its status, a short name and a description. Results are
 * created by the checks and handed to a CheckMonitor.
 */
public class CheckResult {

	/**
	 * Severity of a result, in ascending order; FAILURE means the check itself broke down.
	 */
	public enum Status {
		/**
		 * Declaration order is the severity order. Inserting a constant changes the ordinal of
		 * every constant after it.
		 */
		INFO, WARNING, ERROR, FAILURE
	}

	private final AbstractCheck check;

	private final Configuration configuration;

	private final IDBObject object;

	private final Status status;

	private final String name;

	private final String description;

	/** milliseconds the check ran until this result, null until set */
	private Long duration;

	/**
	 * @param check the check that produced the result
	 * @param configuration the configuration that was checked
	 * @param object the checked object
	 * @param status the severity
	 * @param name the short name of the result
	 * @param description what was found
	 */
	public CheckResult(AbstractCheck check, Configuration configuration, IDBObject object, Status status, String name,
			String description) {
		this.check = check;
		this.configuration = configuration;
		this.object = object;
		this.status = status;
		this.name = name;
		this.description = description;
	}

	/**
	 * True if one of the results is an ERROR or a FAILURE.
	 */
	public static boolean hasErrors(Collection<CheckResult> results) {
		for (CheckResult result : results) {
			// INFO and WARNING do not count, and an empty collection gives false.
			if (result.getStatus() == Status.ERROR || result.getStatus() == Status.FAILURE) {
				return true;
			}
		}
		return false;
	}

	public AbstractCheck getCheck() {
		return check;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public IDBObject getObject() {
		return object;
	}

	public Status getStatus() {
		return status;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Long getDuration() {
		return duration;
	}

	/**
	 * The setter takes a primitive, so once the duration is set it cannot go back to null.
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * The names of the users responsible for the checked object, separated by commas; empty if the
	 * object has no members.
	 */
	public String getResponsibles() {
		StringBuilder names = new StringBuilder();
		// Objects that are not Authorized have no members and give an empty string.
		if (object instanceof Authorized) {
			for (User user : ((Authorized) object).getMembersOrderByName()) {
				if (names.length() > 0) {
					names.append(", ");
				}
				names.append(user.getName());
			}
		}
		return names.toString();
	}

	/**
	 * Date of the change that an SVA result reports; results of other checks have none.
	 */
	public Date getSVADate() {
		// SVAHistoryResult overrides this, and so does getSVAConfig.
		return null;
	}

	/**
	 * Configuration that an SVA result reports; results of other checks have none.
	 */
	public String getSVAConfig() {
		return null;
	}

	/**
	 * True if both results report the same finding: a check of the same id, an equal object, the
	 * same status, name and description. The duration is not compared.
	 */
	public boolean isSame(CheckResult other) {
		// Checks are compared by ID, not by identity, so the results of two instances of one check
		// match. Two results without a check also match.
		return other != null && (check == null ? other.check == null : other.check != null && check.getId() == other.check.getId())
				&& Objects.equals(object, other.object) && status == other.status
				&& Objects.equals(name, other.name) && Objects.equals(description, other.description);
	}

	/**
	 * One line for logs and error files, e.g. "ERROR - Message1: Overlap: Signal A overlaps B".
	 */
	public String getFullString() {
		StringBuilder buf = new StringBuilder();
		buf.append(status);
		// Objects without a name leave out the " - name" part, e.g. "WARNING: Name: text".
		if (object instanceof INameable) {
			buf.append(" - ").append(((INameable) object).getName());
		}
		buf.append(": ").append(name).append(": ").append(description);
		return buf.toString();
	}

	@Override
	public String toString() {
		return getFullString();
	}
}
