/*
 * Persists a signal delete requirement in SBT_SIG_REQ, the kind newRequirement returns when the
 * request is marked Delete.
 */
package de.evrirel.eedb.network.businessobjects.sbt;

import de.evrirel.eedb.network.businessobjects.DBObject;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "SBT_SIG_REQ")
@DiscriminatorValue("Delete")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class SignalDeleteRequirement extends AbstractSignalRequirement {

	/**
	 * No-argument constructor needed by JPA to load rows.
	 */
	public SignalDeleteRequirement() {
	}

	public SignalDeleteRequirement(SBTRequest request) {
		super(request);
	}

}
