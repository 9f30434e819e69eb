/*
 * Switch-specific port parameter entity in E_PORT_PARAM, versioned under EthernetModule, with no
 * version children and no diff attributes. It resolves the ports that reference it in a
 * configuration, then the modules of those ports.
 */
package de.evrirel.eedb.network.businessobjects.ethernet;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "E_PORT_PARAM")
@DiscriminatorValue("SwitchPortParameter")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class SwitchPortParameter extends AbstractPortParameter
{ 
  public static final String[] DIFF_ATTRIBUTES = 
  {
      
  };

  /**
   * The static accessors return these arrays directly, so every caller shares the same instances.
   */
  private static final Class<?>[] PARENT_VERSION_CLASSES = new Class<?>[] 
  {EthernetModule.class};
  private static final Class<?>[] CHILDREN_VERSION_CLASSES = new Class<?>[] 
  {};
  
  public SwitchPortParameter()
  {
    super();
  }
  
  public SwitchPortParameter(String name)
  {
    super(name);
  }
  
  public static Class<?>[] getParentVersionClasses()
  {
    return PARENT_VERSION_CLASSES;
  }

  public static Class<?>[] getChildrenVersionClasses()
  {
    return CHILDREN_VERSION_CLASSES;
  }
  
  @Override
  protected SwitchPortParameter copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap)
  {
    return (SwitchPortParameter) super.copy(reg, copyMap);
  }
  
  public Set<Port> getPorts(Configuration cfg)
  {
    // Narrows the unfiltered port set to those that, in cfg, reference this parameter through
    // SWITCH_PORT_PARAMETER_REF.
    return ConfigurationAssignment.filterToOneSourcesFor(getPorts(), Port.SWITCH_PORT_PARAMETER_REF, this, cfg);
  }
  
  @Override
  public Collection<Module> getModules(Configuration cfg)
  {
    // A set, so several ports on one module give one entry: ports P1 and P2 both on module M yield
    // {M}.
    Collection<Module> modules = new HashSet<Module>();
    // A null cfg takes every port without any configuration filtering.
    Set<Port> ports = (cfg!=null)? getPorts(cfg) : getPorts();
    for (Port port : ports)
    {
      // A port whose getModule() returns null adds null to the set, which HashSet accepts.
      modules.add(port.getModule());
    }
    return modules;
  }
}
