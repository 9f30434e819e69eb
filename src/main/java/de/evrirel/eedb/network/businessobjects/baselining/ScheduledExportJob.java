package de.evrirel.eedb.network.businessobjects.baselining;

import de.evrirel.eedb.network.businessobjects.DefaultDifferentiable;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.sql.Timestamp;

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

/**
 * The ScheduledExportJob stores a scheduled export job on a baseline, together
 * with its start date, working state and log data.
 * 
 */
@Entity
@Table(name = ScheduledExportJob.TABLE_NAME)
public class ScheduledExportJob extends DefaultDifferentiable implements IBaselineSchema {

	public static final String TABLE_NAME = "REFERENCE_EXPORT_JOB";
	public static final String STATUS_COLUMN = "STATUS";
	private static final Charset CHARSET = Charset.forName("ISO-8859-1");

	public static enum WorkingState {
		/** des testen der alten exporte wird geplant. */
		NEW_REF,
		/** der test der alten exporte wird geplant. */
		NEW_TEST,
		/** der test der alten exporte wird gerade ausgefuehrt. */
		WORKING_TEST,
		/** des testen der alten exporte wird gerade ausgefuehrt. */
		WORKING_REF,
		/** fehler beim des testen der alten exporte. */
		ERROR_REF,
		/** fehler beim ausfuehren des tests. */
		ERROR_TEST,
		/** des testen der alten exporte wurde erfolgreich ausgefuehrt. */
		DONE_REF,
		/** der test wurde erfolgreich ausgefuehrt */
		DONE_TEST;
		
		public boolean isTest() {
			// The TEST states form one group and all others the REF group; getStateWorking,
			// getStateError and getStateDone use this to stay within the group of the current
			// state.
			return this == NEW_TEST || this == ERROR_TEST || this == WORKING_TEST || this == DONE_TEST;
		}
	}

	@Column(name = "START_DATE")
	private Timestamp date;
	@Column(name = STATUS_COLUMN)
	@Enumerated(EnumType.STRING)
	private WorkingState state;
	@Column(name = "REFERENCE_EXPORT_JOB_ID")
	private BigInteger referenceExportJobID;
	@ManyToOne
	@JoinColumn(name = "BASELINE_CONTROL_ID")
	private BaselineControl baseline;
	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "LOG_DATA", columnDefinition = "BLOB")
	private byte[] logData;

	/**
	 * The default constructor creates a ScheduledExportJob object.
	 */
	public ScheduledExportJob() {}

	public final WorkingState getState() {
		return this.state;
	}

	public final WorkingState getStateWorking() {
		// Maps the current state to the running state of its group, e.g. NEW_TEST gives
		// WORKING_TEST and NEW_REF gives WORKING_REF. Throws NullPointerException while no state
		// is set, since the field has no default.
		return this.state.isTest() ? WorkingState.WORKING_TEST : WorkingState.WORKING_REF;
	}

	public final WorkingState getStateError() {
		return this.state.isTest() ? WorkingState.ERROR_TEST : WorkingState.ERROR_REF;
	}

	public final WorkingState getStateDone() {
		return this.state.isTest() ? WorkingState.DONE_TEST : WorkingState.DONE_REF;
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

	@Override
	public String[] getDiffAttributes() {
		return null;
	}

	public final BigInteger getReferenceExportJobID() {
		return this.referenceExportJobID;
	}

	public final void setReferenceExportJobID(final BigInteger id) {
		this.referenceExportJobID = id;
	}

	public final BaselineControl getBaseline() {
		return this.baseline;
	}

	public final void setBaseline(final BaselineControl source) {
		this.baseline = source;
	}

	public final String getLogData() {
		return this.logData == null ? null : new String(this.logData, CHARSET);
	}

	public final void setLogData(final String data) {
		// A null argument throws NullPointerException; the text is stored as ISO-8859-1 bytes.
		this.logData = data.getBytes(CHARSET);
	}

	public boolean isStatusNewTest() {
		return this.state == WorkingState.NEW_TEST;
	}

	public boolean isStatusNew() {
		return this.state == WorkingState.NEW_REF || this.state == WorkingState.NEW_TEST;
	}

	public boolean isRunning() {
		return this.state == WorkingState.WORKING_TEST || this.state == WorkingState.WORKING_REF;
	}

	public boolean isTest() {
		// Throws NullPointerException while the state is null.
		return this.state.isTest();
	}

	public boolean isDeletable() {
		// Only jobs that have not started yet, NEW_REF or NEW_TEST, may be deleted.
		return isStatusNew();
	}
}
