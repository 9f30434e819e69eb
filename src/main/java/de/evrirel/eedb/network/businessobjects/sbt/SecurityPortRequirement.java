/*
 * Persists a port requirement of the Security kind in SBT_PORT_REQ, taking its reason from the
 * owning request.
 */
package de.evrirel.eedb.network.businessobjects.sbt;

import de.evrirel.eedb.network.businessobjects.DBObject;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "SBT_PORT_REQ")
@DiscriminatorValue("Security")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class SecurityPortRequirement extends AbstractPortRequirement {

	/**
	 * No-argument constructor needed by JPA to load rows.
	 */
	public SecurityPortRequirement() {
	}

	public SecurityPortRequirement(SBTRequest request) {
		super(request);
	}

	public String getReason() {
		return getRequest().getReason();
	}

}
