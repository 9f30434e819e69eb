/*
 * Persistent base for one queued export job. It stores scheduling timestamps, a queue number, a
 * run count, a status and two BLOB payloads (XML input and log text), and from the status it works
 * out whether the job may be canceled, saved or completed. The status lives in a transient enum
 * field and reaches the STATUS column only through the getTLStatus/setTLStatus property pair, so
 * the enum constant name is what gets stored. Text payloads go to and from bytes with ISO-8859-1,
 * and addLogData grows the log through getLogData and setLogData.
 */
package de.evrirel.eedb.network.businessobjects.s3;

import java.nio.charset.Charset;
import java.sql.Timestamp;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

@MappedSuperclass
@Access(AccessType.FIELD)
public abstract class AbstractJob extends AbstractServerExport {

	// Table column names
	public static final String COL_STATUS = "STATUS";
	public static final String COL_FINISHED_DATE = "FINISHED_DATE";
	public static final String COL_QUEUENUMBER = "QUEUE_NUMBER";

	/**
	 * Single-byte Latin-1 charset, so each char maps to one byte; characters outside Latin-1 do
	 * not survive the getBytes/new String round trip.
	 */
	private static final Charset CHARSET = Charset.forName("ISO-8859-1");

	@Column(name = "REQUIRED_DATE")
	private Timestamp requiredDate;

	@Column(name = "START_DATE")
	protected Timestamp startDate;

	@Column(name = "FINISHED_DATE")
	protected Timestamp finishedDate;

	@Column(name = "QUEUE_NUMBER")
	private Integer queueNumber;

	@Column(name = "RUN_COUNT")
	private Integer runCount = 0;

	/**
	 * Left out of field mapping because the STATUS column is mapped through the property accessors
	 * below; a fresh job starts as NEW.
	 */
	@Transient
	private ExportStatus status = ExportStatus.NEW;

	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "XML_DATA", columnDefinition = "BLOB")
	private byte[] xml;

	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "LOG_DATA", columnDefinition = "BLOB")
	private byte[] logData;

	public final Timestamp getRequiredDate() {
		return requiredDate;
	}

	public final void setRequiredDate(final Timestamp requiredDate) {
		this.requiredDate = requiredDate;
	}

	@Override
	public Integer getQueueNumber() {
		return queueNumber;
	}

	public final void setQueueNumber(final Integer queueNumber) {
		this.queueNumber = queueNumber;
	}

	/**
	 * Persists the status as the enum constant name, so RUNNING becomes the string "RUNNING".
	 */
	@Column(name = "STATUS")
	@Access(AccessType.PROPERTY)
	protected String getTLStatus() {
		return status.toString();
	}

	/**
	 * Used when loading; a stored string that is not an ExportStatus constant name makes valueOf
	 * throw IllegalArgumentException.
	 */
	protected void setTLStatus(final String pStatus) {
		status = ExportStatus.valueOf(pStatus);
	}

	@Override
	public final ExportStatus getStatus() {
		return status;
	}

	@Override
	public final void setStatus(final ExportStatus status) {
		this.status = status;
	}

	public final String getXmlData() {
		return xml == null ? null : new String(xml, CHARSET);
	}

	/**
	 * data must not be null, since getBytes is called on it directly.
	 */
	public final void setXmlData(final String data) {
		xml = data.getBytes(CHARSET);
	}

	public boolean isRunning() {
		return status == ExportStatus.RUNNING;
	}

	/**
	 * Only the three FINISHED_* statuses count as finished, so RUNNING, DONE and CANCELED all give
	 * false.
	 */
	public boolean isFinished() {
		return status == ExportStatus.FINISHED_OK || status == ExportStatus.FINISHED_INFO
				|| status == ExportStatus.FINISHED_ERROR;
	}

	public final byte[] getXml() {
		return xml;
	}

	public final void setXml(final byte[] pXml) {
		xml = pXml;
	}

	@Override
	public final Timestamp getStartDate() {
		return startDate;
	}

	public final void setStartDate(final Timestamp startDate) {
		this.startDate = startDate;
	}

	@Override
	public final Timestamp getFinishedDate() {
		return finishedDate;
	}

	public final void setFinishedDate(final Timestamp finishedDate) {
		this.finishedDate = finishedDate;
	}

	@Override
	public boolean isJob() {
		return true;
	}

	@Override
	public boolean canBeCanceled() {
		// compareTo follows the enum declaration order, so cancel is allowed only for statuses
		// declared before RUNNING, with DONE excluded explicitly.
		return status != null && status.compareTo(ExportStatus.RUNNING) < 0 && status != ExportStatus.DONE;
	}

	@Override
	public boolean canBeSaved() {
		// Saving needs a status declared after RUNNING that is neither CANCELED nor DONE.
		return status != null && status.compareTo(ExportStatus.RUNNING) > 0 && status != ExportStatus.CANCELED
				&& status != ExportStatus.DONE;
	}

	@Override
	public boolean canBeCompleted() {
		// Unlike canBeSaved, CANCELED is not excluded here; only DONE and statuses up to RUNNING
		// are refused.
		return getStatus() != null && getStatus().compareTo(ExportStatus.RUNNING) > 0 && getStatus() != ExportStatus.DONE;
	}

	@Override
	public String toString() {
		return "ExportJob [startDate=" + startDate + ", queueNumber=" + queueNumber + ", status=" + status + "]";
	}

	@Override
	public final Integer getRunCount() {
		// A null column value is reported as 0, so callers never receive null.
		return runCount == null ? 0 : runCount.intValue();
	}

	public final void setRunCount(final Integer runCount) {
		this.runCount = runCount;
	}

	public final byte[] getLog() {
		return logData;
	}

	public final void setLog(byte[] pLog) {
		logData = pLog;
	}

	public final String getLogData() {
		return logData == null ? null : new String(logData, CHARSET);
	}

	public final void setLogData(final String data) {
		logData = data.getBytes(CHARSET);
	}

	public final void addLogData(final String data, final String separator) {
		// Appends by decoding the whole log, concatenating and re-encoding it; with no log yet the
		// separator is left out, e.g. null plus "a" gives "a", then adding "b" with "; " gives "a;
		// b".
		String text = getLogData();
		if (text == null) {
			text = data;
		} else {
			final StringBuffer sb = new StringBuffer();
			sb.append(text);
			sb.append(separator);
			sb.append(data);
			text = sb.toString();
		}
		setLogData(text);
	}

}
