package de.evrirel.eedb.network.businessobjects.review.warnings;

import de.evrirel.eedb.network.businessobjects.ReleaseWarning;
import de.evrirel.eedb.network.businessobjects.review.Requirement;

public class ReleaseWarningRequirementInModuls extends ReleaseWarning {

	/**
	 * text for requirements that are used in a module (modul release)
	 */
	public static final String REQUIREMENT_IS_USED_IN_MODULS = "ANFORDERUNG_IS_USED_IN_MODULS";

	/**
	 * Constructor provides basic information for module requirements
	 *
	 * @param pRequirement the requirement used in modules
	 */
	public ReleaseWarningRequirementInModuls(final Requirement pRequirement) {
		// The requirement name is the single message argument; a null requirement fails here with
		// a NullPointerException.
		super(pRequirement, REQUIREMENT_IS_USED_IN_MODULS, new Object[] { pRequirement.getName() });
	}
}
