/*
 * JPA entity for the import kind of signal requirement, stored in SBT_SIG_REQ under discriminator
 * "Import"; it adds no state of its own, and both constructors defer to AbstractSignalRequirement.
 */
package de.evrirel.eedb.network.businessobjects.sbt;

import de.evrirel.eedb.network.businessobjects.DBObject;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name="SBT_SIG_REQ")
@DiscriminatorValue("Import")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class SignalImportRequirement extends AbstractSignalRequirement 
{
	
	public SignalImportRequirement()
	{
		super();
	}
	
	public SignalImportRequirement(SBTRequest request)
	{
		super(request);
	}
}
