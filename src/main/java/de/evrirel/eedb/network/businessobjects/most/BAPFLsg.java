/*
 * Persists a function-type BAP LSG (isFunctionLSG is true) with no parent version types. It
 * creates BAPFLsgConfig instances for its configurations and offers "LargeFSG" and "SmallFSG" as
 * SG types. Its constraint check extends the inherited one with an exactly-one-config rule.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "M_LSG")
@DiscriminatorValue("BAPFLsg")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class BAPFLsg extends AbstractBAPLsg {
	private static final Class[] PARENT_VERSION_CLASSES = {};
	private static final Class[] CHILDREN_VERSION_CLASSES = { CANMessage.class, BAPFunction.class, BAPFBlock.class };
	public static final String[] BAP_SGTYPES = { "LargeFSG", "SmallFSG" };

	public BAPFLsg() {
	}

	public BAPFLsg(String name) {
		super(name);
	}

	public AbstractBAPLsgConfig getNewLsgConfig() {
		// Each call returns a new, unattached BAPFLsgConfig.
		return new BAPFLsgConfig();
	}

	public boolean isFunctionLSG() {
		return true;
	}

	/**
	 * @param result
	 */
	@SuppressWarnings("unchecked")
	public void checkBAPConstraints(ConstraintCheckResult result) {
		super.checkBAPConstraints(result);
		// exactly one LSG config is required
		if (this.getLSGConfigs().isEmpty() || this.getLSGConfigs().size() > 1) {
			// One error key covers both failing cases, e.g. zero configs or two configs each add
			// one error with the LSG name as the only argument.
			result.addError("BAPALsgConfig.constraint.ConfigIsEmpty", new Object[] { getName() });
		}
	}

	@SuppressWarnings("rawtypes")
	public static Class[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	@SuppressWarnings("rawtypes")
	public static Class[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	@Override
	public String[] getBAPSgTypes() {
		return BAP_SGTYPES;
	}
}
