/*
 * Builds two sample MOST functions, Version and NotificationCheck, and caches each in a static
 * field the first time it is requested. Their arguments come from MOSTParameterExample and are
 * grouped by optype names that are looked up at build time. If a lookup throws, the exception is
 * printed, the remaining arguments are skipped, and the partly built function stays cached and is
 * returned on every later call. The getEx methods pair a cached function with a set of the sample
 * parameters that relate to it.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.ModelViolation;

import java.util.Collection;
import java.util.HashSet;

public class MOSTFunctionExample {
	private MOSTFunction function;
	/**
	 * A set, so adding the same parameter object twice keeps only one entry.
	 */
	private Collection<MOSTParameter> parameters = new HashSet<MOSTParameter>();
	
	public MOSTFunction getFunction() {
		return function;
	}
	
	public Collection<MOSTParameter> getParameters() {
		return this.parameters;
	}
	
	private static MOSTFunction mostFunction_Version;

	public static MOSTFunction getMostFunction_Version() {
		if (mostFunction_Version == null) {
			mostFunction_Version = new MOSTFunction("Version");
			// The Version function has an error code under Error and major, minor and build values
			// under Status.
			mostFunction_Version.setProtocolIdAsHexString("0xCFF");
			try {
				mostFunction_Version.addArgumentNoException(MOSTOptype.named("Error"), MOSTParameterExample.getParameter_ErrorCode());
				mostFunction_Version.addArgumentNoException(MOSTOptype.named("Status"), MOSTParameterExample.getParameter_Major());
				mostFunction_Version.addArgumentNoException(MOSTOptype.named("Status"), MOSTParameterExample.getParameter_Minor());
				mostFunction_Version.addArgumentNoException(MOSTOptype.named("Status"), MOSTParameterExample.getParameter_Build());
				try {
					// Get is added as an optype with no arguments; a ModelViolation is printed and
					// the function is still cached.
					mostFunction_Version.addOptype(MOSTOptype.named("Get"));
				} catch (ModelViolation e) {
					e.printStackTrace();
				}
			} catch (OptypeException e) {
				e.printStackTrace();
			}
		}
		return mostFunction_Version;
	}

	private static MOSTFunction mostFunction_NotificationCheck;
	
	public static MOSTFunction getMostFunction_NotificationCheck() {
		if (mostFunction_NotificationCheck == null) {
			mostFunction_NotificationCheck = new MOSTFunction("NotificationCheck");
			mostFunction_NotificationCheck.setProtocolIdAsHexString("0x2");
			try {
				// The device ID appears under both Get and Status, and two parameters are under
				// Error.
				mostFunction_NotificationCheck.addArgumentNoException(MOSTOptype.named("Get"), MOSTParameterExample.getParameter_DeviceId());
				mostFunction_NotificationCheck.addArgumentNoException(MOSTOptype.named("Status"), MOSTParameterExample.getParameter_DeviceId());
				mostFunction_NotificationCheck.addArgumentNoException(MOSTOptype.named("Status"), MOSTParameterExample.getParameter_FktIDList());
				mostFunction_NotificationCheck.addArgumentNoException(MOSTOptype.named("Error"), MOSTParameterExample.getParameter_ErrorCode());
				mostFunction_NotificationCheck.addArgumentNoException(MOSTOptype.named("Error"), MOSTParameterExample.getParameter_ErrorInfo());
			} catch (OptypeException e) {
				e.printStackTrace();
			}
		}
        return mostFunction_NotificationCheck;
	}

	public static MOSTFunctionExample getExFunction_NotificationCheck() {
		MOSTFunctionExample mostFunctionEx = new MOSTFunctionExample();
		mostFunctionEx.function = getMostFunction_NotificationCheck();
		mostFunctionEx.parameters.add(MOSTParameterExample.getParameter_DeviceId());
		mostFunctionEx.parameters.add(MOSTParameterExample.getParameter_FktIDList());
		// The set also holds the FktID parameter, which is not one of the function's arguments
		// above.
		mostFunctionEx.parameters.add(MOSTParameterExample.getParameter_FktID());
		mostFunctionEx.parameters.add(MOSTParameterExample.getParameter_ErrorInfo());
		mostFunctionEx.parameters.add(MOSTParameterExample.getParameter_ErrorCode());
		return mostFunctionEx;
	}

	public static MOSTFunctionExample getExFunction_Version() {
		MOSTFunctionExample mostFunctionEx = new MOSTFunctionExample();
		mostFunctionEx.function = getMostFunction_Version();
		// The same four parameters as the Version function's arguments; set order does not follow
		// the order in which they are added.
		MOSTParameter parameter_errorCode = MOSTParameterExample.getParameter_ErrorCode();
		mostFunctionEx.parameters.add(parameter_errorCode);
		MOSTParameter parameter_build = MOSTParameterExample.getParameter_Build();
		MOSTParameter parameter_major = MOSTParameterExample.getParameter_Major();
		MOSTParameter parameter_minor = MOSTParameterExample.getParameter_Minor();
		mostFunctionEx.parameters.add(parameter_build);
		mostFunctionEx.parameters.add(parameter_major);
		mostFunctionEx.parameters.add(parameter_minor);
		return mostFunctionEx;
	}
}
