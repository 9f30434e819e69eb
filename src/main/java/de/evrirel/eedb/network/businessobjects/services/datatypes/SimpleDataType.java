/*
 * Serves as the abstract base for data types measured by a length. When no explicit base type is
 * set, it derives an unsigned base type from that length. Enum-type status defaults to true, and
 * it adds upper-camel-case, keyword and uniqueness checks on the type name.
 */
package de.evrirel.eedb.network.businessobjects.services.datatypes;

import de.evrirel.eedb.network.businessobjects.services.format.ServiceNameCheckRepository;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceWarning;
import de.evrirel.eedb.network.factory.Factory;

import java.util.List;

import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class SimpleDataType extends AbstractDataType {

    @Override
    public boolean isEnumType() {
        // This default is inherited by EnumDataType; FixedCommonDataType overrides it to false.
        return true;
    }

    public abstract long getLength();
    
	@Override
    public final BaseType getBaseType() {
        if (super.getBaseType() == null) {
        	// derive the smallest unsigned type that holds the length
            if (getLength() > 32) {
                return BaseType.UINT64;
            }
            if (getLength() > 16) {
                return BaseType.UINT32;
            }
            if (getLength() > 8) {
                return BaseType.UINT16;
            }
            return BaseType.UINT8;
        }
        // An explicitly set base type always takes precedence over the derived one.
        return super.getBaseType();
    }

	@Override
	public List<ServiceWarning> getCalculatedWarnings(Factory fct) {
	    List<ServiceWarning> warnings = super.getCalculatedWarnings(fct);
	    ServiceNameCheckRepository.CHECK_UPPERCAMELCASE.check(fct, this, warnings);
        ServiceNameCheckRepository.CHECK_PROGRAMMINGKEYWORDS_SIMPLE.check(fct, this, warnings);
        ServiceNameCheckRepository.CHECK_UNIQUE_ELEMENT.check(fct, this, warnings);
        return warnings;
    }

}
