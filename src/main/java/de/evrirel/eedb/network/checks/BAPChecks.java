/*
 * Groups five global checks for BAP functions and BAP operation packages, each a static nested
 * subclass of AbstractGlobalCheck. Each constructor passes an identifying number, the object type
 * it applies to (BAPFunction or AbstractBAPLsg) and a name and description read through getString.
 * Each perform casts the object to that type and creates a fresh ConstraintCheckResult. It lets
 * one constraint routine fill that result and hands it to sendError together with the check's
 * name.
 */
package de.evrirel.eedb.network.checks;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.most.AbstractBAPLsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;
import de.evrirel.eedb.network.businessobjects.most.constraints.FunctionXMLConstraintBAP;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.factory.Factory;

public class BAPChecks
{
	/**
	 * Must be static because the static nested classes and the arguments to super(...) can reach
	 * only static members of the outer class.
	 */
	private static String getString(String string)
	{
		return ExchangeResources.getString(string);
	}

	/**
	 * <h3>Funktion - XML Constraints verwenden nur korrekte Attribute/Assoziationen</h3>
	 * <p>
	 * Überprüft, ob die Constraints einer Funktion korrekte Daten verwenden.
	 * </p>
	 */
	public static class BAP_FUNCTION_CHECK extends AbstractGlobalCheck
	{
		public BAP_FUNCTION_CHECK()
		{
			// Registers BAPFunction.class as the type this check runs on; name and description
			// come from resource keys, not literals.
			super(16, BAPFunction.class, getString("Checks.BAPFunctionChecks.BAP_FUNCTION_CHECK.Name"),
				getString("Checks.BAPFunctionChecks.BAP_FUNCTION_CHECK.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception
		{
			// A new result per call keeps the findings of one checked object out of the report for
			// another.
			ConstraintCheckResult result = new ConstraintCheckResult();
			// The cast throws ClassCastException if o is not a BAPFunction; the static checker in
			// FunctionXMLConstraintBAP fills result, whereas FUNCTION_CONSTRAINTS lets the
			// function fill it itself.
			FunctionXMLConstraintBAP.checkConstraint((BAPFunction) o, result );
			// The whole result is passed on with the check's name; whether anything is reported
			// for an empty result is decided inside sendError.
			sendError(monitor, fct, o, getName(), result);
		}
	}

	/**
	 * <h3>Funktion hat valide Constraints</h3>
	 * <p>
	 * Überprüft, ob die an einer Funktion definierten Constraints 
	 * valide Daten beinhalten.
	 * </p>
	 */
	public static class FUNCTION_CONSTRAINTS extends AbstractGlobalCheck
	{
		public FUNCTION_CONSTRAINTS()
		{
			super(17, BAPFunction.class, getString("Checks.BAPFunctionChecks.FUNCTION_CONSTRAINTS.Name"),
				getString("Checks.BAPFunctionChecks.FUNCTION_CONSTRAINTS.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception
		{
			BAPFunction function= (BAPFunction) o;
			ConstraintCheckResult result = new ConstraintCheckResult();
			// Unlike BAP_FUNCTION_CHECK, the function object collects its own constraint findings
			// into result.
			function.getConstraintsResult(result);
			sendError(monitor, fct, o, getName(), result);
		}
	}

	/**
	 * <h3>FunctionID-Constraints vorhanden</h3>
	 * <p>
	 * Überprüft, ob die an einOperationspaket definierten Constraints 
	 * korrekte Daten beinhalten.
	 * </p>
	 */
	public static class LSG_CONSTRAINTS_TRANSFER_FUNCTION extends AbstractGlobalCheck
	{
		public LSG_CONSTRAINTS_TRANSFER_FUNCTION()
		{
			// This and the next two checks run on AbstractBAPLsg objects and differ only in which
			// routine of the package fills result.
			super(18, AbstractBAPLsg.class, getString("Checks.AbstractBAPLsg.TRANSFER_FUNCTION.Name"),
				getString("Checks.AbstractBAPLsg.TRANSFER_FUNCTION.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception
		{
			AbstractBAPLsg lsg= (AbstractBAPLsg) o;
			ConstraintCheckResult result = new ConstraintCheckResult();
			// Fills result with the findings of the package's function-ID constraint check.
			lsg.checkFunctionIdConstraint(result);
			sendError(monitor, fct, o, getName(), result);
		}
	}
	
	/**
	 * <h3>(transferFunction) BAP-interne-Constraints vorhanden</h3>
	 * <p>
	 * Überprüft, ob die an einer BAP-Operationspaket definierten Modellierungen 
	 * korrekt sind.
	 * </p>
	 */
	public static class LSG_CONSTRAINTS_TRANSFER_FUNCTION_BAP extends AbstractGlobalCheck
	{
		public LSG_CONSTRAINTS_TRANSFER_FUNCTION_BAP()
		{
			super(19, AbstractBAPLsg.class, getString("Checks.AbstractBAPLsg.TRANSFER_FUNCTION_BAP.Name"),
				getString("Checks.AbstractBAPLsg.TRANSFER_FUNCTION_BAP.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception
		{
			AbstractBAPLsg lsg= (AbstractBAPLsg) o;
			ConstraintCheckResult result = new ConstraintCheckResult();
			// Fills result with the findings of the BAP-internal constraint routine.
			lsg.checkBAPConstraints(result);
			sendError(monitor, fct, o, getName(), result);
		}
	}
	
	/**
	 * <h3>(transferFunction) Allgemeine-Constraints vorhanden</h3>
	 * <p>
	 * Überprüft, ob die an einer BAP-Operationspaket definierten Modellierungen 
	 * korrekt sind.
	 * </p>
	 */
	public static class LSG_CONSTRAINTS_COMMON_CONSTRAINTS_BAP extends AbstractGlobalCheck
	{
		public LSG_CONSTRAINTS_COMMON_CONSTRAINTS_BAP()
		{
			super(41, AbstractBAPLsg.class, getString("Checks.AbstractBAPLsg.LSG_CONSTRAINTS_COMMON_CONSTRAINTS_BAP.Name"),
				getString("Checks.AbstractBAPLsg.LSG_CONSTRAINTS_COMMON_CONSTRAINTS_BAP.Description"));
		}

		@Override
		protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception
		{
			AbstractBAPLsg lsg= (AbstractBAPLsg) o;
			ConstraintCheckResult result = new ConstraintCheckResult();
			// Fills result with the findings of the common-constraint routine, registered under a
			// separate number and resource keys.
			lsg.checkCommonConstraints(result);
			sendError(monitor, fct, o, getName(), result);
		}
	}

}
