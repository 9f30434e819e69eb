/*
 * Element stored in the ELEMENT table that owns its configuration assignments through their owner
 * mapping. Cascade ALL with orphan removal makes the set authoritative: assignments removed from
 * it are deleted. The read view is unmodifiable, so changes go through add and remove, which keep
 * both sides linked.
 */
package de.evrirel.eedb.network.businessobjects;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;

@Entity
@Table(name="ELEMENT")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class StandardElement extends Element
{
  @OneToMany(mappedBy="owner",cascade=CascadeType.ALL,orphanRemoval=true)
  @BatchFetch(BatchFetchType.JOIN)
  private Set<ConfigurationAssignment4Element> configAssignments;

  public StandardElement()
  { }

  public StandardElement(String name)
  { super(name);
  }

  @Override
  public void initializeAssociations()
  { super.initializeAssociations();
    // Add and remove use this set, so it must exist (here or from loading) before they run.
    configAssignments = new HashSet<ConfigurationAssignment4Element>();
  }

  @Override
  public final Collection<ConfigurationAssignment4Element> getConfigurationAssignments()
  { return Collections.unmodifiableCollection(configAssignments);
  }

  @Override
  public ConfigurationAssignment4Element createNewConfigurationAssignment()
  { return new ConfigurationAssignment4Element();
  }

  @Override
  protected final void addConfigurationAssignment(ConfigurationAssignment ca)
  { ConfigurationAssignment4Element tca = (ConfigurationAssignment4Element) ca;
    configAssignments.add(tca);
    // Sets the back-reference so the owner mapping matches the set.
    tca.primSetOwner(this);
  }

  @Override
  public final void removeConfigurationAssignment(ConfigurationAssignment cfgAss)
  { cfgAss.release();
    configAssignments.remove(cfgAss);
  }
}
