package de.evrirel.eedb.network.factory;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.businessobjects.ApplicationProtocolable;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.DependentElement;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDUConstant;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.IManualFunction;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Requirement;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.ReviewItemAttributeValue;
import de.evrirel.eedb.network.businessobjects.review.ReviewRequirementExportAttribute;
import de.evrirel.eedb.network.businessobjects.s3.ExportJob;
import de.evrirel.eedb.network.businessobjects.s3.ExportRequest;
import de.evrirel.eedb.network.businessobjects.s3.ExportStatus;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.Assert;
import de.tellevo.util.LOG;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Table;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DataReadQuery;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ValueReadQuery;

public class DBFactoryQueryBuilder {

	private static final Class[] NO_CLASSES = new Class[0];
	/** Max values for Oracle IN clauses (listing values)*/
	private static final int MAX_IN_CLAUSE_VALUES = 1000;

	/**
	 * Creates a read all query to get a list of all protocol elements of type
	 * {@link PDUConstant} of the given length, which are neither static nor
	 * dynamic to another message. The list is ordered by the length in ascending
	 * order and then alphabetically.
	 *
	 * @param dbApplicationUser database user used in query
	 * @param useStatic true to use static constants, false for dynamic constants
	 * @param length length of the constants in bits
	 * @return read all query to get a list to free protocol constants
	 */
	public static ReadAllQuery readNextFreePDUConstant(String dbApplicationUser, boolean useStatic, int length) {
		String tableNameConst = PDUConstant.class.getAnnotation(Table.class).name();
		String tableNameStruct = MessageStructure.class.getAnnotation(Table.class).name();
		String tableNameConstFull = String.format("%s.%s", dbApplicationUser, tableNameConst);
		String tableNameStructFull = String.format("%s.%s", dbApplicationUser, tableNameStruct);
		ReadAllQuery query = new ReadAllQuery();
		query.setReferenceClass(PDUConstant.class);
		// The inner NOT IN removes constants of the wanted static kind that a message structure
		// references, whether as its static or its dynamic constant, for the given declared
		// length. The outer filter keeps the same kind and drops constants that list this length
		// in EXCLUDED_LENGTHS. That column is matched as a comma-separated list, with separate
		// patterns for the middle, the start and the end. The list is sorted shortest name first,
		// then alphabetically, and rownum = 1 is applied outside the ordered subquery so that
		// exactly the first free constant, or none, is returned.
		query.setSQLString("SELECT * FROM (" +
			"SELECT * FROM " + tableNameConstFull + " CON " + 
			"WHERE CON.ID NOT IN(" +
				"SELECT CON.ID FROM " + tableNameConstFull + " CON " +
				"LEFT OUTER JOIN " + tableNameStructFull + " STR " +
				"ON (STR.C_STATIC_PDU_CONSTANT_ID=CON.ID " +
					"OR STR.C_DYNAMIC_PDU_CONSTANT_ID=CON.ID) " +
				"WHERE DECLARED_LENGTH='" + length + "' " +
				"AND CON.IS_STATIC" + (useStatic ? "!=" : "=") + "'NEIN' " +
			") " + 
			"AND CON.IS_STATIC" + (useStatic ? "!=" : "=") + "'NEIN' " +
			"AND " +
			"(CON.EXCLUDED_LENGTHS IS NULL OR " +
				"(CON.EXCLUDED_LENGTHS NOT LIKE ('%," + length + ",%') " +
				"AND CON.EXCLUDED_LENGTHS NOT LIKE ('" + length + ",%') " + 
				"AND CON.EXCLUDED_LENGTHS NOT LIKE ('%," + length + "'))" + 
			") ORDER BY LENGTH(NAME), NAME " +
		") WHERE rownum = 1");
		return query;
	}

	/**
	 * Use SQL to fetch the given object from the DB.
	 * This will return all objects of a certain object class
	 * in a given configuration (and on the same time the ones of its given super configurations)
	 *
	 * @param cfg Configuration to filter for
	 * @param objectClass object class to query
	 * @param dbApplicationUser the database user to be used in this query.
	 * 			This user name is needed as we provide pure SQL, so it is prepended to the table names here.
	 *
	 * @return Query instance template which can already be executed
	 *
	 */
	public static ReadAllQuery readAllObjectsFromConfiguration(String dbApplicationUser,
	Configuration cfg, Class<? extends Element> objectClass) {
		ReadAllQuery query = new ReadAllQuery();

		ArrayList<BigInteger> cfgIDs = new ArrayList<BigInteger>();
		// The order of these ids decides which configuration's assignment counts first in the
		// aggregation below. If the list is empty, ids becomes an empty string and the IN clause
		// has nothing to match.
		for (Configuration c: cfg.getAllSuperConfigurations(true)) {
			cfgIDs.add(c.getId());
		}
		String ids = CollectionsOps.commaSeparatedList(cfgIDs);
		String table = dbApplicationUser + "." + objectClass.getAnnotation(Table.class).name();
		String elementTable = dbApplicationUser + "." + Element.class.getAnnotation(Table.class).name();
		String configAssTable = dbApplicationUser + "." + ConfigurationAssignment.class.getAnnotation(Table.class).name();
		String discriminator = null;
		if (objectClass.isAnnotationPresent(DiscriminatorValue.class)) {
			// optimize for elements with discriminator
			// this fastens execution of sql
			discriminator = objectClass.getAnnotation(DiscriminatorValue.class).value();
		}

		String type = "Element";
		// The first map key that is a supertype of objectClass decides OWNER_TYPE. The map's
		// iteration order therefore matters when more than one key matches. Element is used if
		// none matches.
		for (Class<? extends Element> cls: DBFactory.ELEMENT_CONFIG_ASS_MAP.keySet()) {
			if (cls.isAssignableFrom(objectClass)) {
				type = DBFactory.ELEMENT_CONFIG_ASS_MAP.get(cls).getAnnotation(DiscriminatorValue.class).value();
				break;
			}
		}
		query.setReferenceClass(objectClass);
		StringBuffer sb = new StringBuffer();
		// The Table annotation name carries no user prefix, but table does, so for Element itself
		// the names are compared before the prefix is added. When the class has its own table, it
		// is joined to the element table on id.
		if (table.equals(Element.class.getAnnotation(Table.class).name())) {
			sb.append("select * from " + table + " e where e.id in (" );
		} else {
			sb.append("select * from " + table + " x, " + elementTable + " e where e.id = x.id and x.id in (" );
		}
		// Inner query groups each owner's SELECTED flags in the order the configuration ids appear
		// in the id list: INSTR finds each CONFIG_ID enclosed in commas inside the list with a
		// comma added at each end, so ids "5,3" give positions 1 for 5 and 3 for 3. The enclosing
		// commas keep id 5 from matching inside 55 or 15. An owner is kept only when its first
		// aggregated flag, the one from the earliest configuration in the list, starts with 'JA'.
		sb.append(" select owner_id from ( SELECT owner_id, listagg(SELECTED, ',') within group (order by INSTR(',").append(ids).append(",' , ',' || TO_CHAR(CONFIG_ID) || ',')) as agg")
		.append(" FROM (select * from ").append(configAssTable).append(" where CONFIG_ID in (").append(ids).append(")")
		.append(" and OWNER_ID IN (select id from ").append(table).append(")")
		.append(" and OWNER_TYPE = '").append(type).append("')")
		.append(" GROUP BY owner_id)")
		.append(" where agg like 'JA%')");
		// Restricts the rows to the exact subtype, because the table can also hold rows of other
		// element types.
		if (discriminator != null) {
			sb.append(" and e.ELEMENT_TYPE = '" + discriminator + "'");
		}
		query.setSQLString(sb.toString());
		return query;
	}

	/**
	 * Use SQL to fetch config assignments of given concrete Element classes.
	 * This is used to optimize performance of queries on many partial objects.
	 * <p>The returned data objects have the following attributes:
	 * <ul>
	 * <li>OWNER_ID
	 * <li>CONFIG_ID
	 * <li>SELECTED
	 * <li>VERSION_NUMBER
	 * <li>VERSION_NUMBER_INHERIT
	 * <li>VERSION_NUMBER_CONFIG_ID
	 * </ul>
	 *
	 * @param concreteClasses the Element classes whose config assignments to fetch.
	 * 	Only most concrete classes are allowed.
	 * @param assignmentClasses the desired config assignment classes.
	 * @param dbApplicationUser database user used in query
	 *
	 * @return low level query template
	 *
	 *
	 * @see DBFactoryQueryBuilder#readAllObjectsFromConfiguration(String, Configuration, Class)
	 */
	public static DataReadQuery readConfigAssignmentOfPartialObjects(String dbApplicationUser,
	Set<Class<? extends Element>> concreteClasses, Set<Class<? extends ConfigurationAssignment>> assignmentClasses) {

		// Both lists are placed inside IN (...). An empty set gives "IN ()", which is not valid
		// SQL.
		String sql = String.format("SELECT c.OWNER_ID, c.CONFIG_ID, c.SELECTED, c.VERSION_NUMBER, c.VERSION_NUMBER_INHERIT, c.VERSION_NUMBER_CONFIG_ID FROM %1$s.CONFIGASS c, %1$s.ELEMENT e WHERE c.owner_id = e.id and " +
		"e.element_type IN (%2$s) and " +
		"c.owner_type IN (%3$s)",
		dbApplicationUser,
		buildElementTypeListSQLPart(concreteClasses),
		buildOwnerTypeListSQLPart(assignmentClasses));

		DataReadQuery query = new DataReadQuery(sql);
		// Signals get a larger JDBC fetch size, 10000 rows per round trip instead of 1000.
		query.setFetchSize(concreteClasses.contains(Signal.class) ? 10000 : 1000);
		return query;
	}

	/**
	 * Builds querypart to filter elements with given element types.
	 *
	 * @param concreteClasses filter with given element types
	 *
	 * @return querypart to filter elements with given element types
	 *
	 * @see DBFactoryQueryBuilder#readConfigAssignmentOfPartialObjects(String, Set, Set)
	 */
	private static String buildElementTypeListSQLPart(Set<Class<? extends Element>> concreteClasses) {
		StringBuilder buf = new StringBuilder();
		boolean first = true;
		for (Class<?> c: concreteClasses) {
			if (!first) buf.append(", ");
			first = false;
			buf.append('\'');
			// Discriminator is always simple class name.
			buf.append(c.getSimpleName());
			buf.append('\'');
		}
		return buf.toString();
	}

	/**
	 * Builds querypart to filter config assignments with given owner types.
	 *
	 * @param assignmentClasses filter for given assignment types
	 *
	 * @return querypart to filter config assignments with given owner types
	 *
	 * @see DBFactoryQueryBuilder#readConfigAssignmentOfPartialObjects(String, Set, Set)
	 */
	private static String buildOwnerTypeListSQLPart(Set<Class<? extends ConfigurationAssignment>> assignmentClasses) {
		StringBuilder buf = new StringBuilder();
		boolean first = true;
		String prefix = "ConfigurationAssignment4";
		for (Class<?> c: assignmentClasses) {
			String name = c.getSimpleName();
			// Mapping and discriminator have different pattern.
			// Mapping: ConfigurationAssignment4PDUConstant
			// Discriminator: PDUConstant
			Assert.isTrue(name.startsWith(prefix));
			if (!first) buf.append(", ");
			first = false;
			buf.append('\'');
			buf.append(name.substring(prefix.length()));
			buf.append('\'');
		}
		return buf.toString();
	}

	/**
	 * Creates a Toplink ReportQuery, which allows to retrieve
	 * the following attributes:
	 *
	 * NameType: A Distinct List of name types for ReviewItemAttributes
	 * Name: The name of the ReviewItems
	 *
	 * @return computed query ready to be called.
	 */
	public static ReportQuery computeNetworkDataTableElements() {
		ExpressionBuilder emp = new ExpressionBuilder();
		ReportQuery query = new ReportQuery(emp);
		query.setReferenceClass(ReviewItemAttributeValue.class);
		query.addAttribute("mName");
		query.addAttribute("revItemName", emp.get("mReviewItem").get("mName"));
		// 1 sets the query to distinct, so each (name, review item name) pair is returned once.
		query.setDistinctState((short) 1);
		return query;
	}

	/**
	 * Retrieve a list of all used tptypes from the knoten.
	 */
	public static DataReadQuery getAllTPChannelTypes(String dbApplicationUser, String rowName) {
		String tableName = "TP_CHANNEL_TYPE";

		return new DataReadQuery(String.format("SELECT %s FROM %s.%s", rowName, dbApplicationUser, tableName));
	}

	/**
	 * Creates a read object query for the given query class, which checks if there are any references
	 * or dependencies to the given value.
	 *
	 * @param objectClass for which object class to build the query
	 * @param exp the expression to expect.
	 *
	 * @return a query which can be executed which checks if there is any value within the given object class for the given value
	 *
	 */
	public static ReadObjectQuery hasAnyReferenceTo(Class<?> objectClass, Expression exp) {
		ReadObjectQuery query = new ReadObjectQuery();
		query.setReferenceClass(objectClass);
		query.addPartialAttribute("mId");
		// Only the id is read, and results bypass the cache, so partial objects are not cached as
		// if they were complete.
		query.dontMaintainCache();
		query.setSelectionCriteria(exp);
		return query;
	}

	/**
	 * Returns null for any object that is neither a User nor a Configuration.
	 */
	public static Expression getReferenceExpression(Object obj) {
		ExpressionBuilder eb = new ExpressionBuilder();
		Expression exp = null;
		if (obj instanceof User)
			exp = eb. anyOf("rights").get("user").equal(obj);
		if (obj instanceof Configuration)
			exp = eb. anyOf("configurations").equal(obj);
		return exp;
	}

	public static ValueReadQuery hasReviewsWithReminderDateUntilToday(String dbApplicationUser) {
		String tableName = Review.class.getAnnotation(Table.class).name();
		// Returns 1 when at least one review is due today or earlier, and no row when none is due.
		// sysdate is evaluated on the database side.
		return new ValueReadQuery(String.format("select distinct 1 FROM %s.%s where reminder is not null and reminder <=  sysdate", dbApplicationUser, tableName));
	}

	/**
	 * Creates a read object query for the given query class, which checks if the
	 * RequirementAttributeValue is to be exported or not so that
	 * it can be highlighted in the Review application.
	 *
	 * @param revItemName ( Here the name is the code Ex: 4G0009630DAAM)
	 * Required Requirement Attribute Value, that
	 * @param attrName ( Here the name is the 1670 etc.)
	 * needs to be checked.
	 *
	 * @return a query which can be executed which checks if there is any
	 * value for the given Id.
	 *
	 */
	public static ReadObjectQuery isExportable(String revItemName, String attrName) {
		ReadObjectQuery query = new ReadObjectQuery();
		query.setReferenceClass(ReviewRequirementExportAttribute.class);
		ExpressionBuilder rrexp = new ExpressionBuilder();
		Expression exp1 = rrexp.get("name").equal(attrName);
		Expression exp2 = rrexp.get("mReviewItemName").equal(revItemName);
		Expression exp = exp1.and(exp2);
		query.setSelectionCriteria(exp);
		return query;
	}

	public static ReadAllQuery readAllActiveExportJobs(String dbApplicationUser, User user, Timestamp finishDate) {
		String jobTable = String.format("%s.%s", dbApplicationUser, ExportJob.class.getAnnotation(Table.class).name());
		String requestTable = String.format("%s.%s", dbApplicationUser, ExportRequest.class.getAnnotation(Table.class).name());
		String timeQuery = "";
        if (finishDate != null) {
                // The pattern uses a 24-hour clock, HH, to match HH24 in TO_DATE, so afternoon
                // times are not misread. Only jobs that finished after finishDate are kept.
                SimpleDateFormat dateFormat=new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                timeQuery = String.format(" and j.FINISHED_DATE > TO_DATE('%s', 'DD.MM.YYYY HH24:MI:SS') ", dateFormat.format(finishDate));
        }

		ReadAllQuery query = new ReadAllQuery();
		query.setReferenceClass(ExportJob.class);
		query.setSQLString("select j.* from " + jobTable + " j, " + requestTable + " r " +
				"where j." + "EXPORT_REQUEST_ID" + " = r.id " +
			" and j." + "STATUS" + " != '" + ExportStatus.DONE.name() + "'" +
			timeQuery + (user == null ? "" : " and r.USER_ID = " + user.getId().toString()) +
			" order by r." + "REQUEST_DATE" + " desc");

		return query;
	}

	public static ReadAllQuery readAllExportJobsWithStatus(String dbApplicationUser, ExportStatus status) {
		String jobTable = String.format("%s.%s", dbApplicationUser, ExportJob.class.getAnnotation(Table.class).name());
		String requestTable = String.format("%s.%s", dbApplicationUser, ExportRequest.class.getAnnotation(Table.class).name());

		ReadAllQuery query = new ReadAllQuery();
		query.setReferenceClass(ExportJob.class);
		query.setSQLString("select j.* from " + jobTable + " j, " + requestTable + " r " +
				"where j." + "EXPORT_REQUEST_ID" + " = r.id " +
			" and j." + "STATUS" + " = '" + status.name() + "'" +
			" order by r." + "REQUEST_DATE" + " desc");

		return query;
	}


	public static ReadAllQuery readAllReviewsWithReminderDateUntilToday(String dbApplicationUser) {
		String tableName = Review.class.getAnnotation(Table.class).name();

		ReadAllQuery query = new ReadAllQuery();
		query.setReferenceClass(Review.class);
		query.setSQLString(String.format("SELECT * FROM %s.%s where reminder is not null and reminder <= sysdate", dbApplicationUser, tableName));
		return query;
	}

	/**
	 * Build an "in" for an attribute, which respects Oracles maximum size of 1000 elements allowed in an in().
	 *
	 * @param attributeName the attribute name within the 'get("attributeName")' part.
	 * @param values values allowed in the in clause
	 *
	 * @return computed condtion
	 */
	public static Expression buildInClause(String attributeName, Collection<?> values) {
		// Below the limit a single IN is enough. At exactly 1000 values the chunked path is taken
		// and gives one full chunk and no remainder.
		if (values.size() < MAX_IN_CLAUSE_VALUES) {
			return new ExpressionBuilder().get(attributeName).in(values);
		}
		// Values are split into chunks of MAX_IN_CLAUSE_VALUES joined by OR. For example, 2500
		// values give two full chunks of 1000 and a final chunk of 500. Chunks go through a
		// HashSet, so duplicate values within a chunk collapse and a chunk can hold fewer than
		// 1000 entries.
		Expression exp = null;
		Collection<Object> tmpValues = new HashSet<Object>();

		int count = 0;
		for (Object object : values) {
			tmpValues.add(object);
			count++;
			if (count >= MAX_IN_CLAUSE_VALUES) {
				count = 0;
				if (exp == null) {
					exp = new ExpressionBuilder().get(attributeName).in(tmpValues);
				} else {
					exp = exp.or(new ExpressionBuilder().get(attributeName).in(tmpValues));
				}
				tmpValues = new HashSet<Object>();
			}
		}

		// The remainder chunk is ORed onto exp, which the loop has already set, because this path
		// needs at least 1000 values. The test uses values.size(), not the number of distinct
		// values.
		if ((values.size() % MAX_IN_CLAUSE_VALUES) != 0) {
			exp = exp.or(new ExpressionBuilder().get(attributeName).in(tmpValues));
		}
		return exp;
	}

	/**
	 * Build an "in" for an database column, which respects Oracles maximum size of 1000 elements allowed in an in().
	 *
	 * @param attributeName the column name.
	 * @param values values allowed in the in clause
	 *
	 * @return computed condtion
	 */
	public static String buildNativeInClause(String attributeName, Collection<?> values) {
		if (values.size() < MAX_IN_CLAUSE_VALUES) {
			return String.format("%s IN (%s)",
				attributeName, CollectionsOps.commaSeparatedList(values));
		}
		// Same chunking as buildInClause, but on SQL text: 2500 values give "col IN (...) OR col
		// IN (...) OR col IN (...)". Because the chunks are ORed, callers that combine the result
		// with other conditions need to wrap it in parentheses.
		String sql = null;
		Collection<Object> tmpValues = new HashSet<Object>();

		int count = 0;
		for (Object object : values) {
			tmpValues.add(object);
			count++;
			if (count >= MAX_IN_CLAUSE_VALUES) {
				count = 0;
				if (sql == null) {
					sql = String.format("%s IN (%s)",
						attributeName, CollectionsOps.commaSeparatedList(tmpValues));
				} else {
					sql += String.format(" OR %s IN (%s)",
						attributeName, CollectionsOps.commaSeparatedList(tmpValues));
				}
				tmpValues.clear();
			}
		}

		// sql is not null here, since this path starts at 1000 values and the first full chunk
		// already set it.
		if ((values.size() % MAX_IN_CLAUSE_VALUES) != 0) {
			sql += String.format(" OR %s IN (%s)",
					attributeName, CollectionsOps.commaSeparatedList(tmpValues));
		}
		return sql;
	}

	public static ReadAllQuery getModifications(User user) {
		ReadAllQuery query = new ReadAllQuery();
		query.setReferenceClass(Modification.class);
		ExpressionBuilder eb = new ExpressionBuilder();
		Expression elemToUser = eb.getField("EEUSER_ID").equal(user.getId());
		query.setSelectionCriteria(elemToUser);
		return query;
	}

	public static ReadAllQuery getReviewUsersRights(String dbApplicationUser, User user, Class cls, String[] columns) {
		ReadAllQuery query = new ReadAllQuery();
		query.setReferenceClass(cls);
		query.addBatchReadAttribute("rights");
		ExpressionBuilder eb = new ExpressionBuilder();
		// columns is read as {element table, link table, link column pointing to the element}. It
		// must hold at least three entries.
		Expression linkTable = eb.getTable(dbApplicationUser + "." + columns[1]);
		Expression elemToUser = eb.getField(columns[0] + ".ID").equal(linkTable.getField(columns[1] + "." + columns[2])).and(
				(linkTable.getField(columns[1] + ".EEUSER_ID")).equal(user.getId()));
		query.setSelectionCriteria(elemToUser);
		return query;
	}

	public static ReadAllQuery getUsersRights(String dbApplicationUser, User user) {
		ReadAllQuery query = new ReadAllQuery();
		query.setReferenceClass(Version.class);
		query.addBatchReadAttribute("rights");
		ExpressionBuilder eb = new ExpressionBuilder();
		Expression linkTable = eb.getTable(dbApplicationUser + ".ELEMENT_EEUSER");
		Expression elemToUser = eb.getField("ELEMENT.ID").equal(linkTable.getField("ELEMENT_EEUSER.ELEMENT_ID")).and(
				(linkTable.getField("ELEMENT_EEUSER.EEUSER_ID")).equal(user.getId()));
		query.setSelectionCriteria(elemToUser);
		return query;
	}

	/**
	 * Creates a query to return all objects of the given class.
	 *
	 * @param objectClass of which class to receive all objects.
	 *
	 * @return the query to be executed
	 */
	public static <TB extends DBObject> ReadAllQuery readAllObjects(Class<TB> objectClass) {
		ReadAllQuery query = new ReadAllQuery();
		query.setReferenceClass(objectClass);
		addOrderingAttributes(query, objectClass);
		addOptimizations(query, objectClass);
		return query;
	}

	/**
	 * Adds all ordering attributes to the query, as defined by the static sortBy method
	 * of the implementation class.
	 *
	 * @param query the query to be altered.
	 * @param objectClass the type of the class containing the attributes for ordering (as a static method named 'sortBy').
	 */
	protected final static void addOrderingAttributes(ReadAllQuery query, Class objectClass) {
		try {
			Method sortByMethod = objectClass.getMethod("sortBy", NO_CLASSES);
			// sortBy must be a public static method with no arguments that returns String[]. It is
			// invoked with a null receiver.
			String[] sortAttributes = (String[]) sortByMethod.invoke(null);
			ExpressionBuilder expBuilder = query.getExpressionBuilder();

			for (String sortAttribute : sortAttributes) {
				if (sortAttribute.equalsIgnoreCase("name")) {
					// Name ordering sorts with underscores replaced by spaces, so "a_b" sorts as
					// "a b".
					query.addOrdering(expBuilder.get(sortAttribute).replace("_", " ").ascending());
				}
				else if (sortAttribute.startsWith("length(")) {
					// "length(x)" is turned into an ascending sort by the length of attribute x.
					// The 7 is the length of "length(".
					String cleaned = sortAttribute.substring(7, sortAttribute.lastIndexOf(")"));
					query.addOrdering(expBuilder.get(cleaned).getFunction("length").ascending());
				}
				else if (sortAttribute.startsWith("requestDate")) {
					// Attributes starting with requestDate sort newest first. Every other
					// attribute sorts ascending.
					query.addOrdering(expBuilder.get(sortAttribute).descending());
				}
				else
					query.addOrdering(expBuilder.get(sortAttribute).ascending());
			}
		}
		catch (NoSuchMethodException e) {
			// A class without sortBy is only logged. The query is still returned, without any
			// ordering.
			LOG.logger().error("The class " + objectClass + " must implement a static method 'sortBy'"); // the method is mandatory
		}
		catch (IllegalAccessException e) {
			LOG.logger().error("Illegal Access Exception", e);
		}
		catch (InvocationTargetException e) {
			LOG.logger().error("Invocation Target Exception", e);
		}
	}

	/**
	 * For some classes, it makes sense to properly fetch joins. This method adds the additional
	 * attributes which need to be joined or batch read during loading data.
	 *
	 * @param query for which we add optimizations
	 * @param objectClass the type of the class containing the optimizations
	 */
	protected static void addOptimizations(ReadAllQuery query, Class objectClass) {
		if(objectClass == Requirement.class) {
			// The join tolerates a null category, so requirements without one are still returned.
			query.addJoinedAttribute(new ExpressionBuilder().getAllowingNull("mRequirementCategory"));
		}
		if (objectClass == Review.class) {
			// batch this
			query.addBatchReadAttribute("reviewRatings");
		}
	}

	/**
	 * Adds all attributes needed for partial object init and filtering to avoid to load all properties.
     *
     * @param query the query to be altered
     * @param objectClass the type of the objects to be read
     */
	protected final static void addPartialAttributes(ReadAllQuery query, Class objectClass) {
		query.dontMaintainCache(); // we don't need cache here
		// Requirement classes and their subclasses get no partial attributes, so they load in
		// full. The cache is still switched off above.
		if (!Requirement.class.isAssignableFrom(objectClass)) { // requirements get no partial attributes here

			query.addPartialAttribute("mId");
			// Dependent elements are not given the name attribute even when they are Nameable.
			if (Nameable.class.isAssignableFrom(objectClass) && !DependentElement.class.isAssignableFrom(objectClass))
				query.addPartialAttribute("name");
			if (User.class.isAssignableFrom(objectClass)) {
				query.addPartialAttribute("firstName");
				query.addPartialAttribute("department");
				query.addPartialAttribute("dbUserName");
			}
			if (CANMessage.class.isAssignableFrom(objectClass)) {
				query.addPartialAttribute("messageType");
			}
			if (EcuType.class.isAssignableFrom(objectClass)) {
				query.addPartialAttribute("mDiagnosticAddress");
			}
			if (Version.class.isAssignableFrom(objectClass)) {
				query.addPartialAttribute("number");
			}
			if (IManualFunction.class.isAssignableFrom(objectClass) || Module.class.isAssignableFrom(objectClass)) {
				query.addPartialAttribute("markedAsDeleted");
				query.addPartialAttribute("manuallyCreated");
			}
			if (Review.class.isAssignableFrom(objectClass)) {
				query.addPartialAttribute("reviewRatings");
			}
			if (ApplicationProtocolable.class.isAssignableFrom(objectClass)) {
				// Messages expose their protocol id through identifier. Other protocolable types
				// use protocolId.
				if (Message.class.isAssignableFrom(objectClass))
					query.addPartialAttribute("identifier");
				else
					query.addPartialAttribute("protocolId");
			}
			if(AbstractRequirement.class.isAssignableFrom(objectClass)) {
				query.addPartialAttribute("exportId");
				query.addPartialAttribute("sigNameRef");
			}
			if(AbstractPortRequirement.class.isAssignableFrom(objectClass)) {
				query.addPartialAttribute("ecuNameRef");
				query.addPartialAttribute("fBlockNameRef");
				query.addPartialAttribute("todo");
				query.addPartialAttribute("useSVAPilot");
				query.addPartialAttribute("timeStamp");
			}
			if(WUSFunctionCluster.class.isAssignableFrom(objectClass)) {
				query.addPartialAttribute("orderNumber");
			}
			if(MOSTUnit.class.isAssignableFrom(objectClass)) {
				query.addPartialAttribute("siUnit");
			}
			if(SignalPosition.class.isAssignableFrom(objectClass)) {
				query.addPartialAttribute("signalId");
			}
			if (Signal.class.isAssignableFrom(objectClass)) {
				query.addPartialAttribute("dbcGenSigFuncType");
			}
			if (PortConfigConnection.class.isAssignableFrom(objectClass)) {
				query.addPartialAttribute("portId");
				query.addPartialAttribute("configNameRef");
				query.addPartialAttribute("include");
				query.addPartialAttribute("delete");
				query.addPartialAttribute("direction");
				query.addPartialAttribute("logData");
				query.addPartialAttribute("todoSelectionsBytes");
			}
			if (Version.class.isAssignableFrom(objectClass) || IVisibilityFlag.class.isAssignableFrom(objectClass)) {
				query.addPartialAttribute("visibility");
			}
		}
	}

}
