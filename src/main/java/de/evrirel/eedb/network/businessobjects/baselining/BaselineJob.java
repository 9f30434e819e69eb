/*
 * Persisted record of a job that works from a source baseline towards a target baseline, named by
 * targetName. It holds a start timestamp, an alive timestamp, a working state that starts as NEW,
 * the requesting user's id, an editable flag and a log. The log is kept as a byte array in a
 * lazily loaded BLOB but read and written as text through one fixed charset. Jobs sort by their
 * source baseline, and deletion is allowed only for planned jobs whose start lies far enough
 * ahead.
 */
package de.evrirel.eedb.network.businessobjects.baselining;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DefaultDifferentiable;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * The BaselineJob stores a job working on a source baseline and a target
 * baseline, together with its start date, working state and log data.
 * 
 */
@Entity
@Table(name = "BASELINE_JOB")
public class BaselineJob extends DefaultDifferentiable implements IBaselineSchema, Comparable<BaselineJob> {

	/**
	 * Log text is encoded and decoded with this one charset, so characters it cannot represent are
	 * replaced when stored.
	 */
	private static final Charset CHARSET = Charset.forName("ISO-8859-1");
	/**
	 * 3,600,000 ms per hour times 5 gives 18,000,000 ms, the lead time isDeletable requires.
	 */
	private static final long MILLIS_5_HOURS = 3600000L * 5;

	public static enum WorkingState {
		NEW, FAILED, DONE, WORKING;
	}

	@Column(name = "START_DATE")
	private Timestamp date;
	@Column(name = "ALIVE_TIMESTAMP")
	private Timestamp aliveTimestamp;
	@Column(name = "STATUS")
	@Enumerated(EnumType.STRING)
	private WorkingState state = WorkingState.NEW;
	@Column(name = "EDITABLE")
	@Convert("BooleanConverter")
	private boolean editable = false;
	@Column(name = "USER_ID")
	private BigInteger userID;
	@ManyToOne
	@JoinColumn(name = "BASELINE_CONTROL_ID")
	private BaselineControl source;
	@ManyToOne
	@JoinColumn(name = "BASELINE_CONTROL_TARGET_ID")
	private BaselineControl target;
	@Column(name = "TARGET")
	private String targetName;
	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "LOG_DATA", columnDefinition = "BLOB")
	private byte[] logData;

	/**
	 * The default constructor creates a BaselineJob object.
	 */
	public BaselineJob() {}

	public final WorkingState getState() {
		return this.state;
	}

	public final void setState(final WorkingState state) {
		this.state = state;
	}

	public final Timestamp getDate() {
		return this.date;
	}

	public final void setDate(final Timestamp date) {
		this.date = date;
	}

	public final Timestamp getAliveTimestamp() {
		return this.aliveTimestamp;
	}

	public final void setAliveTimestamp(final Timestamp aliveTimestamp) {
		this.aliveTimestamp = aliveTimestamp;
	}

	@Override
	public String[] getDiffAttributes() {
		return null;
	}

	public final BigInteger getUserID() {
		return this.userID;
	}

	/**
	 * A null or administrator role leaves userID unchanged, so administrator jobs keep whatever id
	 * was set before (null on a new job); other roles are cast to User to read the id.
	 */
	public final void setUserID(final UserAsRole userAsRole) {
		if (userAsRole != null && !userAsRole.isAdministrator()) {
			this.userID = ((User) userAsRole).getId();
		}
	}

	public final BaselineControl getTarget() {
		return this.target;
	}

	public final void setTarget(final BaselineControl target) {
		this.target = target;
	}

	public final String getTargetName() {
		return this.targetName;
	}

	public final void setTargetName(final String targetName) {
		this.targetName = targetName;
	}

	public final BaselineControl getSource() {
		return this.source;
	}

	public final void setSource(final BaselineControl source) {
		this.source = source;
	}

	public final String getLogData() {
		// Null when no log has been stored yet.
		return this.logData == null ? null : new String(this.logData, CHARSET);
	}

	public final void setLogData(final String data) {
		// A null argument throws NullPointerException, because getBytes is called on it directly.
		this.logData = data.getBytes(CHARSET);
	}

	public boolean isPlanned() {
		return this.state == WorkingState.NEW;
	}

	public final boolean isEditable() {
		return this.editable;
	}

	public final void setEditable(final boolean editable) {
		this.editable = editable;
	}

	@Override
	public int compareTo(final BaselineJob o) {
		// Ordering comes only from the source baselines' own compareTo.
		return this.getSource().compareTo(o.getSource());
	}

	public boolean isDeletable() {
		// True only for NEW jobs whose start is more than 5 hours in the future; start at now+6h
		// gives 21,600,000 > 18,000,000, so true, while now+4h or any past start gives false. A
		// NEW job needs a start date here.
		return this.state == WorkingState.NEW && this.getDate().getTime() - new Date().getTime() > MILLIS_5_HOURS;
	}

	@Override
	public String toString() {
		return "BaselineJob [date=" + this.date + ", status=" + this.state + ", source=" + this.source + ", target=" + this.target + "]";
	}
}
