/*
 * Builds the commented header text of an LDF file for one LIN bus by writing sections into a
 * HeaderBuilder and returning its string. export() writes, in order, the description block, the
 * system parameters, the change history and up to three free comments; the history-only flag drops
 * the first two. Slave ECUs are collected once, sorted by name, and shared by the description and
 * system sections. The master ECU and the owning LDFExporter, which supplies the master's display
 * name, are set only by the first constructor.
 */
package de.evrirel.eedb.network.exchange.lin.exporting;

import de.evrirel.eedb.network.businessobjects.Modification4Version;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINBusMasterEntry;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTable;
import de.evrirel.eedb.network.exchange.lin.exporting.HeaderBuilder.Paragraph;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.NumberOps;
import de.tellevo.util.StringUtilities;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class HeaderExporter implements ILDFExporter {

	LDFExporter exporter;

	private final LINBus linBus;
	private final Configuration configuration;
	private final Factory factory;
	private ECU linBusMaster;
	private boolean exportOnlyHistory = false;

	/**
	 * Takes bus, configuration and factory from the owning exporter and turns the history-only
	 * flag off.
	 */
	public HeaderExporter(final LDFExporter exporter, final ECU master) {
		this(exporter.getLinBus(), exporter.getConfiguration(), exporter
				.getFactory(), false);
		// Assigned after the chained call because this(...) must come first; the field is not
		// final for that reason.
		linBusMaster = master;
		this.exporter = exporter;
	}

	/**
	 * Sets neither master nor LDF exporter, so linBusMaster and exporter stay null here.
	 */
	public HeaderExporter(final LINBus linBus,
			final Configuration configuration, final Factory factory, boolean onlyHistory) {

		this.linBus = linBus;
		this.configuration = configuration;
		this.factory = factory;
		exportOnlyHistory = onlyHistory;
	}

	public String export() {
		final HeaderBuilder headerBuilder = new HeaderBuilder();

		final List<ECU> slaves = getLinSlaves();

		// Add all values of the description header
		if (!exportOnlyHistory) {
			exportLINDescription(headerBuilder, slaves);

			exportSystemParameter(headerBuilder, slaves);
		}
		exportHistory(headerBuilder);

		exportComments(headerBuilder);

		return headerBuilder.toString();
	}

	/**
	 * Returns only the first line of the master's description, or "" when there is no master or
	 * the description is empty.
	 */
	private String getMasterDescription() {
		if (linBusMaster != null &&  StringUtilities.notEmpty(linBusMaster.getDescription())) {
			return linBusMaster.getDescription().split("\n")[0];
		}
		return "";
	}

	/**
	 * Each active comment is framed by a paragraph and empty lines, and one closing paragraph is
	 * always added, even when no comment is active.
	 */
	private void exportComments(HeaderBuilder headerBuilder) {
		// Comment One
		if (getLinBus().isCommentOneActive()) {
			headerBuilder.addParagraph();
			headerBuilder.addEmptyLine();
			headerBuilder.addFloatingText(getLinBus().getCommentOneText());
			headerBuilder.addEmptyLine();
		}

		// Comment Two
		if (getLinBus().isCommentTwoActive()) {
			headerBuilder.addParagraph();
			headerBuilder.addEmptyLine();
			headerBuilder.addFloatingText(getLinBus().getCommentTwoText());
			headerBuilder.addEmptyLine();
		}

		// Comment Three
		if (getLinBus().isCommentThreeActive()) {
			headerBuilder.addParagraph();
			headerBuilder.addEmptyLine();
			headerBuilder.addFloatingText(getLinBus().getCommentThreeText());
			headerBuilder.addEmptyLine();
		}

		headerBuilder.addParagraph();
	}

	private void exportHistory(HeaderBuilder headerBuilder) {
		// With no modifications the whole history section, heading included, is left out.
		if (!getLinBus().getModifications().isEmpty()) {
			// History
			headerBuilder.addParagraph();
			headerBuilder.addEmptyLine();
			headerBuilder.addFloatingText("AENDERUNGSHISTORIE");
			headerBuilder.addEmptyLine();

			// Sorting a copy leaves the bus's own collection in its order.
			List<Modification4Version> mods = new ArrayList<>(getLinBus()
					.getModifications());

			// Sort history
			Collections.sort(mods, new Comparator<Modification4Version>() {

				// Ascending by date, so the oldest change is written first.
				public int compare(final Modification4Version o1,
						final Modification4Version o2) {
					return o1.getDate().compareTo(o2.getDate());
				}
			});

			Calendar oldDate = null;

			for (Modification4Version mod : mods) {
				// Entries with neither change nor reason are skipped and do not count as the last
				// printed date.
				if (mod.getChange() == null && mod.getReason() == null) {
					continue;
				}
				Calendar curDate = new GregorianCalendar();
				curDate.setTime(mod.getDate());
				// A date heading is written only when day of year or year differs from the
				// previous heading, e.g. three changes on one day share one heading and a change
				// on the same day one year later gets its own.
				if (oldDate == null
						|| oldDate.get(Calendar.DAY_OF_YEAR) != curDate
								.get(Calendar.DAY_OF_YEAR)
						|| oldDate.get(Calendar.YEAR) != curDate
								.get(Calendar.YEAR)) {

					// Uses the default-locale date format.
					headerBuilder.addName(DateFormat.getDateInstance().format(
							mod.getDate()), Paragraph.HISTORY);
					oldDate = curDate;
				}
				// Add value if exist
				if (mod.getChange() != null) {
					headerBuilder.addValue(mod.getChange(), Paragraph.HISTORY);
				}
				if (mod.getReason() != null) {
					headerBuilder.addValue(mod.getReason(), Paragraph.HISTORY);
				}

			}
			headerBuilder.addEmptyLine();
		}
	}

	/**
	 * Keeps only ECUs flagged as LIN slaves among those the bus lists for this configuration,
	 * sorted by name.
	 */
	private List<ECU> getLinSlaves() {
		final List<ECU> slaves = new ArrayList<ECU>();
		for (final ECU ecu : getLinBus().getECUs(getConfiguration())) {
			if (ecu.isLinSlave()) {
				slaves.add(ecu);
			}
		}
		// Sort ECUs
		Collections.sort(slaves, new Comparator<ECU>() {

			public int compare(final ECU o1, final ECU o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		return slaves;
	}

	private void exportLINDescription(final HeaderBuilder headerBuilder,
			List<ECU> slaves) {

		// Write this definitions
		headerBuilder.addParagraph();
		headerBuilder.addEmptyLine();
		headerBuilder.addFloatingText("LIN DESCRIPTION FILE");
		headerBuilder.addEmptyLine();

		// Add Date
		headerBuilder.addName("Date:", Paragraph.DESCRIPTION);
		// The description carries the export date, not a stored one.
		headerBuilder.addValue(DateFormat.getDateInstance()
				.format(new Date()), Paragraph.DESCRIPTION);

		// Add Project
		headerBuilder.addName("Project:", Paragraph.DESCRIPTION);
		headerBuilder.addValue(StringUtilities.notNull(getConfiguration()
				.getName()), Paragraph.DESCRIPTION);

		// Add Version
		headerBuilder.addName("Version:", Paragraph.DESCRIPTION);
		headerBuilder.addValue(StringUtilities.notNull(getLinBus().getNumber(
				getConfiguration())), Paragraph.DESCRIPTION);
		headerBuilder.addEmptyLine();

		// Add Network
		headerBuilder.addName("Network:", Paragraph.DESCRIPTION);
		
	
		String networkName = getBusName();
		
		// Falls back to the bus name when the master's entry for this bus gives no name.
		if (StringUtilities.isEmpty(networkName) ||  StringUtilities.isBlank(networkName)) {
			networkName = StringUtilities.notNull(getLinBus().getName());
		}
		headerBuilder.addValue(StringUtilities.notNull(networkName), Paragraph.DESCRIPTION);

		// Slaves
		headerBuilder.addName("Slave(s):", Paragraph.DESCRIPTION);
		if (slaves.isEmpty()) {
			// An empty name/value pair keeps the "Slave(s):" line present when there are no
			// slaves.
			headerBuilder.addValueNameAsValue("", "", Paragraph.DESCRIPTION);
		} else {
			for (final ECU slave : slaves) {
				String description = null;
				if (slave.getDescription() == null) {
					description = "";
				} else {
					// Only the first line of a multi-line description is written.
					description = slave.getDescription().split("\n")[0];
				}
				headerBuilder.addValueNameAsValue(slave.getName(), description,
						Paragraph.DESCRIPTION);
			}
		}

		// Master
		headerBuilder.addName("Master:", Paragraph.DESCRIPTION);
		headerBuilder.addValueNameAsValue(exporter
				.getBusMasterOrEcuName(linBusMaster), getMasterDescription(),
				Paragraph.DESCRIPTION);
		headerBuilder.addEmptyLine();

		// Add Ersteller
		headerBuilder.addName("Ersteller:", Paragraph.DESCRIPTION);
		final String user = StringUtilities.notNull(getLinBus().getAuthor());
		final String company = StringUtilities.notNull(getLinBus().getCompany());
		// Both parts go through notNull, so missing author and company yield a single space.
		headerBuilder.addValue(user + " " + company, Paragraph.DESCRIPTION);
		headerBuilder.addEmptyLine();
		headerBuilder.addParagraph();
		headerBuilder.addEmptyLine();
	}

	private void exportSystemParameter(final HeaderBuilder headerBuilder,
			List<ECU> slaves) {

		// Write this definitions
		headerBuilder.addFloatingText("SYSTEMPARAMETER");
		headerBuilder.addEmptyLine();

		// Supply
		headerBuilder.addName("Spannungsversorgung:", Paragraph.SYSTEM);
		// The master is listed first; with no master the supply reads "Kl.15", and "Kl.30" means
		// the ECU stays active with terminal 15 off.
		headerBuilder.addValueNameAsValue(exporter
				.getBusMasterOrEcuName(linBusMaster),
				linBusMaster != null
						&& linBusMaster.getActiveAtClmap15off(getConfiguration()) ? "Kl.30"
						: "Kl.15", Paragraph.SYSTEM);
		for (final ECU slave : slaves) {
			headerBuilder.addValueNameAsValue(slave.getName(), slave
					.getActiveAtClmap15off(getConfiguration()) ? "Kl.30"
					: "Kl.15", Paragraph.SYSTEM);
		}

		// Sleep / Wakeup
		headerBuilder.addEmptyLine();
		headerBuilder.addName("Sleep / WakeUp:", Paragraph.SYSTEM);
		// buildWusText and buildDiagnosticAdresseValue return "" for a null master, so a missing
		// master still gets a row.
		headerBuilder.addValueNameAsValue(exporter
				.getBusMasterOrEcuName(linBusMaster), buildWusText(linBusMaster),
				Paragraph.SYSTEM);

		for (final ECU slave : slaves) {
			headerBuilder.addValueNameAsValue(slave.getName(),
					buildWusText(slave), Paragraph.SYSTEM);
		}

		// Diagnoseclasse/Address
		headerBuilder.addEmptyLine();
		headerBuilder.addName("Diagnoseklasse/Adresse:", Paragraph.SYSTEM);
		headerBuilder
				.addValueNameAsValue(exporter
						.getBusMasterOrEcuName(linBusMaster),
						buildDiagnosticAdresseValue(linBusMaster),
						Paragraph.SYSTEM);

		for (final ECU slave : slaves) {
			headerBuilder.addValueNameAsValue(slave.getName(),
					buildDiagnosticAdresseValue(slave), Paragraph.SYSTEM);
		}

		// Schedule Tables
		headerBuilder.addEmptyLine();
		headerBuilder.addName("ScheduleTable:", Paragraph.SYSTEM);
		for (final ScheduleTable st : getLinBus().getScheduleTables(
				getConfiguration())) {
			final String name = st.getNameAndActive();
			// Schedule tables with an empty name-and-active text are left out.
			if (StringUtilities.notEmpty(name)) {
				headerBuilder.addValue(name, Paragraph.SYSTEM);
			}
		}
		headerBuilder.addEmptyLine();
	}

	/**
	 * Returns the diagnostic class name run through fillBlanks with 6, followed by the protocol id
	 * as a 4-digit hex string, or "" when the ECU is null.
	 */
	private String buildDiagnosticAdresseValue(final ECU ecu) {
		if (ecu == null) {
			return "";
		}

		// A protocol id whose hex form is "0x0000" is written as nothing, leaving just the class
		// part.
		final String protocolID = NumberOps.convertToHexString(
				ecu.getProtocolId(), 4).trim().equals("0x0000") ? ""
				: NumberOps.convertToHexString(ecu.getProtocolId(), 4);

		// No diagnostic class gives an empty name before padding.
		String diagnosticClass = (ecu
				.getDiagnosticClass(getConfiguration()) != null ? ecu
				.getDiagnosticClass(getConfiguration()).getName() : "");

		diagnosticClass = StringUtilities.fillBlanks(diagnosticClass, 6);
		return diagnosticClass + protocolID;
	}

	private String buildWusText(final ECU ecu) {
		final StringBuilder result = new StringBuilder();
		if (ecu == null) {
			return result.toString();
		}
		// "Ja" or "Nein" from the wake-up flag, followed by ", " and the wake-up text only when
		// that text is not empty, e.g. "Ja, CAN-Wakeup".
		result.append(ecu.getLinWUSFlag(getConfiguration()) ? "Ja" : "Nein");
		if (!StringUtilities.isEmpty(ecu.getLinWUSText(getConfiguration()))) {
			result.append(", " + ecu.getLinWUSText(getConfiguration()));
		}
		return result.toString();
	}

	public final LINBus getLinBus() {
		return linBus;
	}

	public final Configuration getConfiguration() {
		return configuration;
	}

	public final Factory getFactory() {
		return factory;
	}
	/**
	 * Returns the bus name stored in the master's entry for this bus, or null when there is no
	 * master, no entry or an empty name; exportLINDescription then falls back to the bus name.
	 */
	protected String getBusName() {
		if (linBusMaster != null) {
			LINBusMasterEntry entry = linBusMaster.findLinBusMasterEntry(linBus);
			if (entry != null && StringUtilities.notEmpty(entry.getBusName())) {
				return entry.getBusName();
			}
		}
		return null;
	}
}
