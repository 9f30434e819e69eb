/*
 * Per-requirement counterpart of the module user-right entity, with the requirement reference
 * forming part of each row's identity.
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

/**
 * User-Object link table for access management of instances of {@link Requirement}.
 *
 */
@Entity
@Table(name = "S_REQ_X_EEUSER")
@Customizer(DBObject.Customizer.class)
public class RequirementUserRight extends ObjectUserRight {
	/**
	 * Joined through REQ_ID and mapped as an identifier, so the referenced requirement is part of
	 * each row's key.
	 */
	@Id
	@ManyToOne(targetEntity = Requirement.class)
	@JoinColumn(name = "REQ_ID")
	protected Requirement privilegedObject;

	public RequirementUserRight() {
		super();
	}

	@Override
	public void setPrivilegedObject(Authorized po) {
		// Passing an Authorized that is not a Requirement makes the cast throw ClassCastException.
		privilegedObject = (Requirement) po;
	}
	

}
