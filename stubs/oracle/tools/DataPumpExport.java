/*
 * Stand-in for Oracle's Data Pump export client (expdp), which cannot be had here; the command
 * stubs/bin/expdp starts it. The DB tool's archive calls it as
 *   expdp <user>/<password>@//<host>:<port>/<service> schemas=<schema> directory=<dir> dumpfile=<file> logfile=<file>
 * It logs in as SqlPlus does (through the stand-in driver) and writes the schema, its owner,
 * tables, sequences, views and rows, to the dump file in the directory: the SQL script of H2's
 * SCRIPT command, where Oracle writes a dump of its own format. The directory, on Oracle a
 * directory object of the server, is here the folder itself. Its messages go to the error output,
 * as expdp's do, and to the log file in the directory; errors are ORA- lines and exit status 1.
 */
package oracle.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public final class DataPumpExport {

	private DataPumpExport() {
	}

	public static void main(String[] args) {
		Map<String, String> parameters = new HashMap<String, String>();
		for (String arg : args) {
			if (arg.indexOf('=') > 0) {
				// Parameters other than directory, schemas, dumpfile and logfile are kept but
				// never read, where expdp acts on them or rejects them.
				parameters.put(arg.substring(0, arg.indexOf('=')).toLowerCase(), arg.substring(arg.indexOf('=') + 1));
			}
		}
		String directory = parameters.getOrDefault("directory", "");
		PrintStream log;
		try {
			if (!new File(directory).isDirectory()) {
				throw new FileNotFoundException("directory name " + directory + " is invalid");
			}
			log = new PrintStream(new File(directory, parameters.getOrDefault("logfile", "export.log")));
		} catch (FileNotFoundException e) {
			System.err.println("ORA-39002: invalid operation");
			System.err.println("ORA-39070: Unable to open the log file: " + e.getMessage());
			System.exit(1);
			return;
		}
		String schema = parameters.getOrDefault("schemas", args[0].substring(0, args[0].indexOf('/'))).toUpperCase();
		File dump = new File(directory, parameters.getOrDefault("dumpfile", "expdat.dmp")).getAbsoluteFile();
		message(log, "Starting export of schema " + schema);
		try (Connection c = SqlPlus.connect(args[0]);
				PreparedStatement script = c.prepareStatement("SCRIPT TO ? SCHEMA \"" + schema.replace("\"", "\"\"") + '"')) {
			script.setString(1, dump.getPath());
			script.execute();
		} catch (SQLException e) {
			message(log, e.getMessage().startsWith("ORA-") ? e.getMessage() : "ORA-39006: internal error: " + e.getMessage());
			log.close();
			System.exit(1);
		}
		message(log, "Dump file set for " + schema + " is:");
		message(log, "  " + dump.getPath());
		message(log, "Job successfully completed");
		log.close();
	}

	private static void message(PrintStream log, String line) {
		System.err.println(line);
		log.println(line);
	}
}
