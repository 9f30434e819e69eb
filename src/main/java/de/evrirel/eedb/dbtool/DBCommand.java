/*
 * Holds fixed Oracle command text as strings: a PL/SQL procedure that empties the current user's
 * schema, and format templates for a Data Pump export (expdp) and for running a SQL script with
 * SQL*Plus. Each builder method chooses the TNS-name or Easy Connect template through
 * DBToolProperties.useTNSNames. It fills host, port and SID from DBToolProperties, while the
 * caller supplies schema, password and file names. Nothing here executes the commands; callers run
 * them.
 */
package de.evrirel.eedb.dbtool;

/**
 * Class holding various SQL-Script commands for exporting/ importing the Oracle database (database dump)
 *
 */
public class DBCommand {
	
	/** Stored Procedure which can be used to clean up a schema: DELETESCHEMA 	 */
	public static final String CMD_CLEAN_SCHEMA;

	static {
		// The result is a CREATE OR REPLACE statement, so running it installs or redefines
		// DELETESCHEMA, and calling the procedure is a separate step.
		StringBuffer sb_deleteSchema = new StringBuffer();
		sb_deleteSchema.append("\n");
		// The quoted name is case-sensitive, and because it is all upper case it matches the
		// OBJECT_NAME excluded in the allprocs cursor.
		sb_deleteSchema.append("CREATE OR REPLACE PROCEDURE ").append('\"').append("DELETESCHEMA").append('\"').append("\n");
		sb_deleteSchema.append("AS\n");
		// %TYPE ties each variable to the dictionary column it is fetched from.
		sb_deleteSchema.append("tablename      user_tables.table_name%TYPE;\n");
		sb_deleteSchema.append("sequencename   user_sequences.sequence_name%TYPE;\n");
		sb_deleteSchema.append("viewname       user_views.view_name%TYPE;\n");
		sb_deleteSchema.append(" procname       user_objects.object_name%TYPE;\n");
		sb_deleteSchema.append("funcname       user_objects.object_name%TYPE;\n");
		// All cursors read user_* views, so only objects owned by the user running the procedure
		// are dropped.
		sb_deleteSchema.append("CURSOR alltables IS SELECT table_name  FROM user_tables;\n");
		sb_deleteSchema.append("CURSOR allsequences IS SELECT sequence_name FROM user_sequences;\n");
		sb_deleteSchema.append("CURSOR allviews IS SELECT view_name FROM user_views;\n");
		// DELETESCHEMA is excluded so the procedure does not drop itself while it runs.
		sb_deleteSchema.append(	"CURSOR allprocs  IS SELECT OBJECT_NAME FROM user_objects  WHERE OBJECT_TYPE = 'PROCEDURE' " +
								"AND OBJECT_NAME != 'DELETESCHEMA';\n");
		sb_deleteSchema.append("CURSOR allfuncs IS SELECT OBJECT_NAME FROM user_objects WHERE OBJECT_TYPE = 'FUNCTION';\n");
		sb_deleteSchema.append("BEGIN\n");
		// Tables go first. Cascade constraints removes foreign keys pointing at each table, so the
		// order among tables does not matter, and purge skips the recycle bin.
		sb_deleteSchema.append(" OPEN alltables;\n");
		sb_deleteSchema.append(" LOOP\n");
		sb_deleteSchema.append("FETCH alltables INTO tablename;\n");
		// %NOTFOUND turns true after a fetch finds no row, which ends the loop; an empty schema
		// exits on the first fetch.
		sb_deleteSchema.append("EXIT WHEN alltables%NOTFOUND;\n");
		// DDL cannot be written statically inside PL/SQL, so each drop is built as text and run
		// with EXECUTE IMMEDIATE.
		sb_deleteSchema.append("EXECUTE IMMEDIATE 'drop table ' || tablename || ' cascade constraints purge';\n");
		sb_deleteSchema.append("END LOOP;\n");
		sb_deleteSchema.append("CLOSE alltables;\n");
		// Sequences, views, procedures and functions follow in separate passes, since dropping
		// tables only invalidates dependent views and code without removing them.
		sb_deleteSchema.append("OPEN allsequences;\n");
		sb_deleteSchema.append("LOOP\n");
		sb_deleteSchema.append("FETCH allsequences INTO sequencename;\n");
		sb_deleteSchema.append("EXIT WHEN allsequences%NOTFOUND;\n");
		sb_deleteSchema.append("EXECUTE IMMEDIATE 'drop sequence ' || sequencename;\n");
		sb_deleteSchema.append("END LOOP;\n");
		sb_deleteSchema.append("CLOSE allsequences;\n");
		sb_deleteSchema.append("OPEN allviews;\n");
		sb_deleteSchema.append("LOOP\n");
		sb_deleteSchema.append("FETCH allviews INTO viewname;\n");
		sb_deleteSchema.append("EXIT WHEN allviews%NOTFOUND;\n");
		sb_deleteSchema.append(" EXECUTE IMMEDIATE 'drop view ' || viewname;\n");
		sb_deleteSchema.append(" END LOOP;\n");
		sb_deleteSchema.append("CLOSE allviews;\n");
		sb_deleteSchema.append("OPEN allprocs;\n");
		sb_deleteSchema.append("LOOP\n");
		sb_deleteSchema.append(" FETCH allprocs INTO procname;\n");
		sb_deleteSchema.append("EXIT WHEN allprocs%NOTFOUND;\n");
		sb_deleteSchema.append(" EXECUTE IMMEDIATE 'drop procedure ' || procname;\n");
		sb_deleteSchema.append("END LOOP;\n");
		sb_deleteSchema.append("CLOSE allprocs;\n");
		sb_deleteSchema.append(" OPEN allfuncs;\n");
		sb_deleteSchema.append("LOOP\n");
		sb_deleteSchema.append("FETCH allfuncs INTO funcname;\n");
		sb_deleteSchema.append("EXIT WHEN allfuncs%NOTFOUND;\n");
		sb_deleteSchema.append(" EXECUTE IMMEDIATE 'drop function ' || funcname;\n");
		sb_deleteSchema.append("END LOOP;\n");
		sb_deleteSchema.append("CLOSE allfuncs;\n");
		sb_deleteSchema.append(" END DELETESCHEMA;\n");

		// Built once when the class loads, and constant afterwards.
		CMD_CLEAN_SCHEMA = sb_deleteSchema.toString();
	}

	/** Connect via TNS names. */
	private static final String CMD_EXPORT_SCHEMA_VIA_TNSNAMES =
		"expdp %s/%s@%s schemas=%s directory=%s dumpfile=%s logfile=%s";

	/** Easy Connect. 	 */
	private static final String CMD_EXPORT_SCHEMA_VIA_EZCONNECT =
		"expdp %s/%s@//%s:%s/%s schemas=%s directory=%s dumpfile=%s logfile=%s";

	/** Connect via TNS names. */
	private static final String CMD_MIGRATE_VIA_TNSNAMES = "sqlplus %s/%s@%s @\"%s\"";

	/** Easy Connect. */
	private static final String CMD_MIGRATE_VIA_EZCONNECT = "sqlplus %s/%s@//%s:%s/%s @\"%s\"";

	/**
	 * @param schema schema to export
	 * @param pwd schema user password
	 * @param oracleDir Oracle db directory
	 * @param fileName exported db filename (dmp// log file)
	 * @return exportschema command 
	 */
	public static String getCmdExportSchema(String schema, String pwd, String oracleDir, String fileName) {
		// Example: schema "S", pwd "p", SID "ORCL", oracleDir "DIR" and fileName "dump" give
		// "expdp S/p@ORCL schemas=S directory=DIR dumpfile=dump.dmp logfile=dump.log". The schema
		// serves as both login user and exported schema.
		if (DBToolProperties.useTNSNames()) {
			return String.format(
				CMD_EXPORT_SCHEMA_VIA_TNSNAMES,
				schema,
				pwd,
				DBToolProperties.getSid(),
				schema,
				oracleDir,
				fileName + ".dmp",
				fileName + ".log");
		} else {
			// Easy Connect form: the same example with host "h" and port "1521" gives "expdp
			// S/p@//h:1521/ORCL schemas=S ...", with the same .dmp and .log suffixes.
			return String.format(
				CMD_EXPORT_SCHEMA_VIA_EZCONNECT,
				schema,
				pwd,
				DBToolProperties.getHost(),
				DBToolProperties.getPort(),
				DBToolProperties.getSid(),
				schema,
				oracleDir,
				fileName + ".dmp",
				fileName + ".log");
		}
	}

	/**
	 * @param schema schema user
	 * @param pwd schema user password
	 * @param sqlFile SQL-Script to run (e.g. exported databse dump)
	 * @return command running the SQL-Script in the schema 
	 */
	public static String getCmdMigrate(String schema, String pwd, String sqlFile) {
		// The script path is wrapped in double quotes after @, so paths containing spaces stay one
		// argument; for example "sqlplus S/p@ORCL @\"x.sql\"".
		if (DBToolProperties.useTNSNames()) {
			return String.format(CMD_MIGRATE_VIA_TNSNAMES, schema, pwd, DBToolProperties.getSid(), sqlFile);
		} else {
			// Easy Connect example: host "h", port "1521" and SID "ORCL" give "sqlplus
			// S/p@//h:1521/ORCL @\"x.sql\"".
			return String.format(
				CMD_MIGRATE_VIA_EZCONNECT,
				schema,
				pwd,
				DBToolProperties.getHost(),
				DBToolProperties.getPort(),
				DBToolProperties.getSid(),
				sqlFile);
		}
	}
}
