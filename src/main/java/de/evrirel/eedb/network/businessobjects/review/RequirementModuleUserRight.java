/*
 * Access-right link entity tying a right record to one requirement module, stored in
 * S_REQ_MODULE_X_EEUSER.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.accessmanagement.Authorized;
import de.evrirel.eedb.network.accessmanagement.ObjectUserRight;
import de.evrirel.eedb.network.businessobjects.DBObject;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;

@Entity
@Table(name = "S_REQ_MODULE_X_EEUSER")
@Customizer(DBObject.Customizer.class)
public class RequirementModuleUserRight extends ObjectUserRight {

	/**
	 * Part of the row identity and the owning side of RequirementModule's rights mapping, which
	 * names this field.
	 */
	@Id
	@ManyToOne(targetEntity = RequirementModule.class)
	@JoinColumn(name = "REQ_MODULE_ID")
	protected RequirementModule privilegedObject;
	
	@Override
	public void setPrivilegedObject(Authorized p) {
		// Any Authorized that is not a RequirementModule makes the cast throw ClassCastException.
		privilegedObject = (RequirementModule) p;
	}

}
