/*
 * Scans every Java source under src/main/java with regular expressions and checks that each
 * resource key found has a text. Keys read from bundles or passed to dialog, error-file and
 * constraint-result calls must appear in one of five bundles. Compared attribute names need a
 * Diff.Attribute entry, and attributes created through AttributeRef need a NAME entry. A last test
 * calls a few message producers directly and checks that their texts carry the given arguments.
 */
package de.evrirel.eedb.network.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.format.ServicePrefixNameCheck;
import de.evrirel.eedb.network.diff.DiffResources;
import de.evrirel.eedb.network.exchange.SampleModel;
import de.evrirel.eedb.network.exchange.gateway.exporting.NoGatewayForGatewayMatrixExportException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.dialog.export.ExportGatewayDialog.ExportGatewayTableModel;
import de.evrirel.eedb.network.ui.util.MOSTCmdLineParser;
import de.tellevo.inheritable.InheritableMappingFile;
import de.tellevo.inheritable.MappingFileObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * The texts the windows show: every key that the code names, as a literal or a constant of its
 * class, in a bundle read, a message or question, an error file offer or a constraint result, is in
 * one of the bundles; the compare view names every attribute it compares; the configuration tables
 * name every attribute they show; messages show their arguments.
 */
public class BundleTextsTest {

	/**
	 * Matches one key argument, captured as group 1: either a double-quoted literal without inner
	 * quotes, or an upper-case name taken as a String constant, such as TITLE or ERR_2.
	 */
	private static final String KEY = "(\"[^\"]+\"|[A-Z][A-Z0-9_]*)";

	/**
	 * Group 1 of each pattern is the key argument. The first skips getString calls whose text just
	 * before the dot ends in rs. The second takes the key as the first or second argument of
	 * EEDBOptionPane dialogs; an optional first argument of word characters, dots and parentheses
	 * is skipped unless it is a bare number or starts with JOptionPane. The third takes the
	 * earliest key followed by a comma after showErrorFile's first argument, and the fourth the
	 * first argument of addError or addWarning.
	 */
	private static final Pattern[] READS = {
			Pattern.compile("(?<!rs)\\.getString\\s*\\(\\s*" + KEY + "\\s*\\)"),
			// the key overloads, not the ones that take a message type and a text
			Pattern.compile("EEDBOptionPane\\s*\\.\\s*show(?:MessageDialog|InfoDialog|ErrorDialog|ConfirmDialog)\\s*\\(\\s*"
					+ "(?:(?!\\d+\\s*,|JOptionPane)[\\w.()]+\\s*,\\s*)?" + KEY),
			Pattern.compile("showErrorFile\\s*\\([^;]*?,\\s*" + KEY + "\\s*,"),
			Pattern.compile("add(?:Error|Warning)\\s*\\(\\s*" + KEY) };

	/**
	 * Captures name and value of a String constant set to one literal, for example static final
	 * String TITLE = "Dialog.Title"; a value built by concatenation is not captured.
	 */
	private static final Pattern CONSTANT = Pattern.compile("static\\s+final\\s+String\\s+([A-Z][A-Z0-9_]*)\\s*=\\s*\"([^\"]*)\"\\s*;");

	/**
	 * Searched in this order; a key counts as present as soon as any of them has it.
	 */
	private static final String[] BUNDLES = { "GUI", "busnetExchange", "busnetModel", "ExceptionDescription",
			"de.evrirel.eedb.network.Resource" };

	@Test
	public void everyKeyTheCodeNamesIsInABundle() throws IOException {
		List<String> missing = new ArrayList<>();
		for (Path source : sources()) {
			String text = new String(Files.readAllBytes(source), StandardCharsets.UTF_8);
			Map<String, String> constants = new HashMap<>();
			// Constants are collected per file, so a key named through another class's constant
			// resolves to null and is not checked.
			for (Matcher m = CONSTANT.matcher(text); m.find();) {
				constants.put(m.group(1), m.group(2));
			}
			for (Pattern read : READS) {
				for (Matcher m = read.matcher(text); m.find();) {
					String arg = m.group(1);
					// A literal loses its quotes, and a constant name is replaced by its value, so
					// getString(TITLE) with the constant above yields Dialog.Title.
					String key = arg.startsWith("\"") ? arg.substring(1, arg.length() - 1) : constants.get(arg);
					if (key != null && !inSomeBundle(key)) {
						// The file name is kept with the key, so the failure shows where each
						// missing key is used.
						missing.add(key + " (" + source.getFileName() + ")");
					}
				}
			}
		}
		// Comparing with an empty list puts every missing key into the failure message at once.
		assertEquals(Collections.emptyList(), missing);
	}

	@Test
	public void compareViewNamesEveryAttributeItCompares() throws IOException {
		// Matches a DIFF_ATTRIBUTES initialiser written as a brace list, with or without new
		// String[], up to the first closing brace. Each quoted word inside needs a Diff.Attribute.
		// entry, so "name" needs Diff.Attribute.name.
		Pattern attributes = Pattern.compile("DIFF_ATTRIBUTES\\s*=\\s*(?:new\\s+String\\s*\\[\\s*\\]\\s*)?\\{([^}]*)\\}");
		List<String> unnamed = new ArrayList<>();
		for (Path source : sources()) {
			Matcher m = attributes.matcher(new String(Files.readAllBytes(source), StandardCharsets.UTF_8));
			while (m.find()) {
				for (Matcher name = Pattern.compile("\"(\\w+)\"").matcher(m.group(1)); name.find();) {
					if (!DiffResources.getBundle().containsKey("Diff.Attribute." + name.group(1))) {
						unnamed.add(name.group(1));
					}
				}
			}
		}
		assertEquals(Collections.emptyList(), unnamed);
	}

	@Test
	public void configurationTablesNameEveryAttributeTheyShow() throws IOException {
		// the attributes of the elements (the stored side, createIAR, is never shown)
		Pattern created = Pattern.compile("AttributeRef\\w*\\s*\\.\\s*create\\s*\\(\\s*(\\w+)\\.class\\s*,\\s*\"(\\w+)\"");
		ResourceBundle names = ResourceBundle.getBundle("AttributeRef");
		List<String> unnamed = new ArrayList<>();
		for (Path source : sources()) {
			for (Matcher m = created.matcher(new String(Files.readAllBytes(source), StandardCharsets.UTF_8)); m.find();) {
				// The key joins the word before .class, the attribute name and NAME, so
				// create(CANBus.class, "speed") needs CANBus.speed.NAME. The pattern needs a
				// parenthesis right after create, so other create methods never match.
				String key = m.group(1) + "." + m.group(2) + ".NAME";
				if (!names.containsKey(key)) {
					unnamed.add(key);
				}
			}
		}
		assertEquals(Collections.emptyList(), unnamed);
	}

	@Test
	public void messagesShowTheirArguments() {
		// The path is absolute and does not exist, so the check's message must repeat it. The
		// exception's message must keep no unfilled placeholder brace. The prefix check, given
		// prefix name Prefix and the start get, must render the full text with service name,
		// prefix and element type.
		String missingFile = Paths.get("no-such-catalog.xml").toAbsolutePath().toString();
		assertTrue(MOSTCmdLineParser.checkCmdLineArgs(new String[] { "--check", missingFile }).contains(missingFile));
		assertTrue(!new NoGatewayForGatewayMatrixExportException().getLocalizedMessage().contains("{"));
		assertEquals("Name \"getClimate\" beginnt mit \"get\" und entspricht damit nicht der Konvention \"Prefix\" für Elemente vom Typ \"Service\".",
				new ServicePrefixNameCheck("Prefix", Collections.singleton("get")).check(null, new Service("getClimate")).toString());

		// the gateway dialog's mapping file column, as a table's default renderer shows it
		Factory factory = SampleModel.empty();
		// The bus is registered with the factory and given a mapping file for the factory's
		// configuration, and the table is filled with that one bus. Row 0's mapping cell must
		// print as the file name, since a default renderer shows a cell through toString.
		CANBus bus = new CANBus("Gateway_CAN");
		factory.registerNewObject(bus);
		bus.setMappingFile(factory.getConfiguration(), new InheritableMappingFile(new MappingFileObject("gateway.map", "")));
		ExportGatewayTableModel table = new ExportGatewayTableModel(factory);
		table.resetBusses(Collections.singletonList(bus));
		assertEquals("gateway.map", table.getValueAt(0, ExportGatewayTableModel.COL_MAPPING_FILE).toString());
	}

	/**
	 * Tries each base name in turn. getBundle throws MissingResourceException for a bundle it
	 * cannot find and getString does so for an absent key; either way the next bundle is tried.
	 */
	private static boolean inSomeBundle(String key) {
		for (String bundle : BUNDLES) {
			try {
				ResourceBundle.getBundle(bundle).getString(key);
				return true;
			} catch (MissingResourceException e) {
				// look in the next bundle
			}
		}
		return false;
	}

	/**
	 * The path is relative to the working directory, so the scans must run from the project root,
	 * or Files.walk throws an IOException. try-with-resources closes the stream, which holds open
	 * directory handles.
	 */
	private static List<Path> sources() throws IOException {
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			return files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
		}
	}
}
