package de.evrirel.eedb.network.businessobjects.sbt;

import de.evrirel.eedb.network.businessobjects.DBObject;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * This shares SBT_PORT_REQ with the other requirement types and is told apart by the "Protection"
 * discriminator.
 */
@Entity
@Table(name = "SBT_PORT_REQ")
@DiscriminatorValue("Protection")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ProtectionPortRequirement extends AbstractPortRequirement{

	/**.
	 * Creates an empty instance
	 **/
	public ProtectionPortRequirement(){}

	/**.
	 * Creates an instance
	 * @param pRequest a SBTRequest
	 **/
	public ProtectionPortRequirement(SBTRequest pRequest){super(pRequest);}

	/**(see usage).
	 * @return <b>reason</b> - the reason
	 **/
	public String getReason() { return getRequest().getReason(); }

	/**(see usage).
	 * @return <b>asil</b> - the asil
	 **/
	public String getAsil() { return getRequest().getAsil(); }
	
	
	
	
}
