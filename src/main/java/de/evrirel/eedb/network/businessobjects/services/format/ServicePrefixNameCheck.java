/*
 * Rejects names that begin with one of the given prefixes and reports the matched prefix in a
 * NAMECHECK_INVALID_PREFIXES warning.
 */
package de.evrirel.eedb.network.businessobjects.services.format;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.factory.Factory;

import java.util.Collection;

public class ServicePrefixNameCheck extends AbstractServiceNameCheck {

	public ServicePrefixNameCheck(String _name, Collection<String> _prefixes) {
		super(_name);
		this.prefixes = _prefixes;
	}

	private Collection<String> prefixes;

	/**
	 * isValid is stricter than check: it fails when the lower-cased name contains a prefix
	 * anywhere, while check fails only when the name starts with one.
	 */
	@Override
	public boolean isValid(Factory fct, String name) {
		if ((name == null) || (name.isEmpty())) {
			return false;
		}
		
		for (final String keyword : prefixes) {
			// Only the name is lower-cased, so a prefix must be given in lower case to ever match.
			if (name.toLowerCase().contains(keyword)) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public ServiceWarning check(Factory fct, INameable element) {
		if ((element == null) || (element.getName() == null) || (element.getName().isEmpty())) {
			return new ServiceWarning(ServiceWarning.ServiceWarningType.NAMECHECK_EMPTY, null, element);
		} else {
			final String name = element.getName();
			// The first prefix in the collection's iteration order that matches is the one
			// reported.
			for (final String keyword : prefixes) {
				if (name.toLowerCase().startsWith(keyword)) {
					return new ServiceWarning(ServiceWarning.ServiceWarningType.NAMECHECK_INVALID_PREFIXES, new Object[]{element.getName(), keyword, this.name, element.getClass().getSimpleName()}, element);
				}
			}
			
			return null;
		}
	}
	
		
	
}
