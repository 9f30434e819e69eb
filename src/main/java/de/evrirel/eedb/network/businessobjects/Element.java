package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.accessmanagement.UnsufficientRightsToRemoveElementFromConfigurationException;
import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.ConfigPart;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.sessionmanagement.LayoutInfo;
import de.evrirel.eedb.network.sessionmanagement.VersionHasParentsException;
import de.evrirel.eedb.network.util.DevelopmentError;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.inheritable.InheritableVersionNumber;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.inheritable.InheritedValueChangeException;
import de.tellevo.inheritable.VersionNumber;
import de.tellevo.util.Assert;
import de.tellevo.util.Equal;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A class representing an element.
 * A element can be configured in a product configuration.
 * Furthermore it can hold one or more document links.
 * Instances of this class can also have one or more {@link Modification4Version}s.
 */
@Entity
@Table(name="ELEMENT")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class Element extends Version implements IElement, Configurable, ITransientData {

	/**
	 * The configuration attribute "Selected".
	 * It is used to check whether this element is inconfiguration or not.
	 */
    public static final ConfigurableAttributeRef<Boolean, InheritableBoolean> SELECTED_REF = ConfigurableAttributeRef.create(Element.class, "Selected", 
		Boolean.class, InheritableBoolean.class);

	/**
	 * The configuration attribute "versionNumber".
	 * It is used to get the version number of this element in the given configuration.
	 */
    public static final ConfigurableAttributeRef<VersionNumber, InheritableVersionNumber> VERSION_NUMBER_REF = 
		ConfigurableAttributeRef.create(Element.class, "versionNumber", 
		VersionNumber.class, InheritableVersionNumber.class);

	/**
	 * Backpointer to layoutInfo-instances
	 */
    @OneToMany(targetEntity=LayoutInfo.class, mappedBy="element")
	private Set<LayoutInfo> backLayoutInfos;

	/**
	 * Transienter Cache der Auswahl je Konfiguration; wird bei Aenderungen der Auswahl geleert.
	 */
    @Transient
	private ConcurrentHashMap<Configuration, Boolean> selectedMap = new ConcurrentHashMap<Configuration, Boolean>(1);

	/**
	 * Creates a new element without a name and without a description.
	 */
	public Element() {
		super();
	}
	
	/**
	 * Creates a new element with a name and without a description.
	 * 
	 * @param name the object's name
	 */
	public Element(String name) {
		super();
		setName(name);
	}
	
	/**
	 * Compares two elements for equality.
	 * 
	 * @param e the element to compare to
	 * @return <code>true</code> if both elements are equal, otherwise <code>false</code>
	 */
	private boolean isEqualTo(Element e, AbstractComparisonContext pComparisonContext) {
		return  Equal.areObjectsEqual(getName(), e.getName()) &&
				Equal.areObjectsEqual(getDescription(), e.getDescription());
	}

	public boolean isEqualTo(Object obj, AbstractComparisonContext pComparisonContext) {
		// Identity short-circuits first; otherwise two elements are equal when name and
		// description match, and the comparison context is not consulted.
		return this == obj || obj instanceof Element && isEqualTo((Element) obj, pComparisonContext);
	}

	public void initializeAssociations() {
		super.initializeAssociations();
		this.backLayoutInfos = new HashSet<LayoutInfo>();
	}
	
	protected Element copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		
		Element copy = null;
		try {
			// Starts from a shallow clone, so every association is shared with the original until
			// initCopy rebuilds it.
			copy = (Element)clone();
		}
		catch(CloneNotSupportedException ex) {
			// Element is expected to be cloneable, so a failure here is treated as a programming
			// error rather than a checked case.
			throw new DevelopmentError(ex);
		}
		initCopy(copy, reg, copyMap);
		return copy;
	}
	
	private Element initCopy(Element copy, ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		
		// The id is cleared and the associations are reset before any copying, so the copy gets
		// its own identity and no shared collections.
		copy.resetId();
		copy.initializeAssociations();
		for (final User user : getMembers()) {
			copy.addMember(user);				
		}
		// Managers may be null, unlike members, so they are guarded before iterating.
		if(getManagers() != null) {
			for (final UserAsRole man : getManagers()) {
				copy.addManager(man);
			}
		}
		for (final Modification4Version modification : getModifications()) {
			final Modification4Version modificationCopy = copy.addModification(modification.getUser());
			modificationCopy.setUserInfo(modification.getUserInfo());
			modificationCopy.setChange(modification.getChange());
			modificationCopy.setReason(modification.getReason());
			modificationCopy.setDate(modification.getDate());
		}
		for (final DocumentLink docLink : getDocumentLinks()) {
			copy.addDocumentLink(docLink.getName(), docLink.getPath());
		}
		for (ConfigurationAssignment ca : getConfigurationAssignments()) {
			// Each assignment is copied in full first and then stripped of its selection; if it
			// carries nothing else it is dropped again.
			final ConfigurationAssignment caCopy = ca.copy(reg, copyMap);		
			/* erstmal alles kopieren */
			copy.addConfigurationAssignment(caCopy);
			/* und die unnoetigen sachen wieder loeschen */
			caCopy.setSelected(new InheritableBoolean());
			if(caCopy.isRedundant()){
				// The dropped original is also taken out of copyMap, so callers never see a
				// mapping to an assignment that is no longer attached.
				if(copyMap != null) {
					copyMap.remove(ca);
				}
				copy.removeConfigurationAssignment(caCopy);
			}
		}
		// The clone shares the original's selection cache, so the copy gets a fresh one; otherwise
		// cached selections would leak between the two.
		copy.selectedMap = new ConcurrentHashMap<Configuration, Boolean>(1);
		return copy;		
	}
	
	/**
	 * Creates a copy of this element as a new element and registers it at the given registry.
	 * 
	 * @return the new copied element
	 */
	public Element copyAsNew(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		final Element copy = copy(reg, copyMap);
		// Version attributes are cleared and the date is set before registering, so the registry
		// receives the finished copy.
		copy.clearVersionAttributes();
		copy.setDate(getCurrentTimestamp());
		return reg.registerNewObject(copy);
	}
	
	@Override
	protected Element deepCopy(ObjectRegistry reg, HashMap<DBObject, DBObject> copyMap) {

		// This has to be read before super.deepCopy runs, because that call presumably puts this
		// object into copyMap.
		final boolean isNew = copyMap.get(this) == null;
		Element deepCopy = (Element)super.deepCopy(reg, copyMap);
		if(isNew) {
			// initCopy runs only the first time the element is copied, and with a null map because
			// this copyMap has a different type.
			initCopy(deepCopy, reg, null);
		}
		return deepCopy;
	}	
	
	public void releaseCheck(UserAsRole user, Factory reg) throws ReleaseException {
		super.releaseCheck(user, reg);
		/* check, ob andere elemente von dem zu loeschenen element noch abhaengen */
		Collection<? extends Version> parents = getParentVersions();
		// Release is refused while any parent still references this element; only the first parent
		// is reported.
		if(!parents.isEmpty())	{
			throw new ExistingReferencesException2(this, parents.iterator().next());
		}
		/* Check, ob der user berechtigt ist, das element aus den konfigurationen zu entfernen */
		for (final Configuration cfg : getConfigurations()) {
			if(!cfg.isAllowedToRemoveElement(user, this)) {
				throw new UnsufficientRightsToRemoveElementFromConfigurationException(this, cfg);
			}
		}
	}

	/**
	 * Config parts and configuration assignments are released after the superclass release.
	 */
	public void release(Factory reg) {
		super.release(reg);
		for (ConfigPart cp : getConfigParts()) {
			cp.release();
		}
		for (ConfigurationAssignment ca : getConfigurationAssignments()) {
			ca.release();
		}
	}

	/**
	 * @param cfg Eine Konfiguration
	 * @return Alle ConfigParts dieses Elements, die zur Konfiguration cfg gehoeren
	 */
	public final Collection<ConfigPart> getConfigParts(Configuration cfg) {
		// getConfigParts returns a fresh list, so removing entries here leaves backLayoutInfos
		// untouched.
		Collection<ConfigPart> res = getConfigParts();
		Iterator<ConfigPart> i = res.iterator();
		while (i.hasNext()) {
			// The match is on identity, not equals.
			if (i.next().getConfiguration() != cfg) {
				i.remove();
			}
		}
		return res;
	}


	/**
	 * @return Alle LayoutInfos dieses Elements als ConfigParts.
	 * Die ConfigParts koennen zu verschiedenen Konfigurationen gehoeren.
	 */
	public Collection<ConfigPart> getConfigParts() {
		return new ArrayList<ConfigPart>(getLayoutInfos());
	}

	public Collection<LayoutInfo> getLayoutInfos() {
		return backLayoutInfos;
	}
	
	/**
	 * Adds a LayoutInfo to the backpointer set
	 */
	public void primAddLayoutInfo(LayoutInfo li) {
		backLayoutInfos.add(li);
	}

	/**
	 * Removes a LayoutInfo from the backpointer set
	 */
	public void primRemoveLayoutInfo(LayoutInfo li) {
		backLayoutInfos.remove(li);
	}

	public Collection<LayoutInfo> getLayoutInfosInConfiguration(Configuration cfg) {
		Collection<LayoutInfo> res = new HashSet<LayoutInfo>();
		for (LayoutInfo li : getLayoutInfos()) {
			// The owner is compared by identity with cfg.
			if (li.getOwner() == cfg) {
				res.add(li);
			}
		}		
		return res;
	}

	/**
	 * Sucht das LayoutInfo Element fuer die angegebene Konfiguration und den angegebenen Schluessel
	 * @return Das gefundene LayoutInfoElement, oder null, wenn eins nicht existiert
	 */
	private LayoutInfo findLayoutInfo(Configuration cfg, String key) {
		for (LayoutInfo li : getLayoutInfos()) {
			if (li.getOwner() == cfg && li.getKey().equals(key)) {
				return li;
			}
		}
		return null;		
	}


	protected BigDecimal getLayoutValue(Configuration cfg, String key) {
		LayoutInfo li = findLayoutInfo(cfg, key);
		return li != null ? li.getValue() : null;
	}

	/**
	 * Null means "no value": it removes an existing LayoutInfo or does nothing if there is none. A
	 * non-null value creates the entry or updates it in place.
	 */
	protected void setLayoutValue(Configuration cfg, String key, BigDecimal value) {
		LayoutInfo li = findLayoutInfo(cfg, key);
		if(value == null && li == null){
			return;
		}
		if(value == null && li != null){
			cfg.removeLayoutInfo(li);
		}
		else if(value != null && li == null) {
			cfg.addOrSetLayoutInfo(this, key, value); 
		}
		else{
			li.setValue(value);
		}
	}

	public Collection<ConfigurationAssignment> getAllConfigurationAssignments() {

		// A new list is returned, so changes to it do not affect the element's assignments.
		ArrayList<ConfigurationAssignment> res = new ArrayList<ConfigurationAssignment>();
		res.addAll(this.getConfigurationAssignments());
		return res;
	}
	
	protected abstract void addConfigurationAssignment(ConfigurationAssignment ca);

	/**
	 * Erzeugt ein ConfigurationAssignment fuer die angegebene Konfiguration
	 */
	public ConfigurationAssignment addConfigurationAssignment(Configuration cfg) {
		// At most one assignment may exist per configuration; a second one for the same cfg fails
		// the assertion.
		Assert.isIdentical(null, ConfigurationAssignment.find(getConfigurationAssignments(), cfg));
		ConfigurationAssignment ca = createNewConfigurationAssignment();
		addConfigurationAssignment(ca);		
		ca.primSetConfiguration(cfg);
		return ca;
	}

	/*
	 * Entfernt die angegebene Assignment-Instanz aus dieser Version
	 */
	public abstract void removeConfigurationAssignment(ConfigurationAssignment ca);

	/**
	 * Erzeugt ein neues ConfigurationAssignment fuer diesen Part und liefert Instanz zurueck.
	 */
	public abstract ConfigurationAssignment createNewConfigurationAssignment();

	public ConfigurationAssignment findConfigurationAssignment(Configuration cfg) {
		return ConfigurationAssignment.find(getConfigurationAssignments(), cfg);
	}

	public InheritedValue<Boolean> getSelected(Configuration cfg) {
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment.SELECTED_REF, false, cfg);
	}

	public void primSetSelected(Configuration cfg, InheritableBoolean val) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment.SELECTED_REF, val, cfg);
		// The cache is cleared after every write, so isInConfiguration never returns a stale
		// selection.
		selectedMap.clear();
	}

	public void setSelected(Configuration cfg, InheritableBoolean val) throws VersionHasParentsException {
		cfg.setMembership(this, val);
		resetTransientData();
	}

	public boolean isInConfiguration(Configuration cfg) {
		// A null configuration is evaluated each time and never cached, because ConcurrentHashMap
		// rejects null keys.
		if(cfg == null){
			return getSelected(cfg).getValue();
		}
		Boolean selected = selectedMap.get(cfg);
		
		if(selected == null) {
			selected = getSelected(cfg).getValue();
			selectedMap.put(cfg, selected);
		}
		return selected;
	}

	public boolean isActive(Configuration cfg) {
		return isInConfiguration(cfg);
	}
	
	public Collection<Configuration> getConfigurations() {
		return ConfigurationAssignment.getConfigurations(getConfigurationAssignments());
	}

	/**
	 * Die Methode prueft, ob die derzeitige Auswahl bereits den uebergebenen Wert fuer die 
	 * uebergebene Konfiguration enthaelt und diese Einstellung redundant ist. Wenn ja, gibt die Methode true zurueck. 
	 */
	public boolean hasRedundantSelectionFor(Configuration cfg, boolean value) {
		ConfigurationAssignment ca = findConfigurationAssignment(cfg);
		// True only if an explicit, non-inherited setting equal to value exists and the inherited
		// value would give the same result anyway.
		return ca != null && !ca.getSelected().getInherit() && ca.getSelected().getValue().booleanValue()== value && ConfigurationAssignment.hasRedundantSettingFor(this.getConfigurationAssignments(), ca, ConfigurationAssignment.SELECTED_REF);
	}

	public abstract Collection<? extends Element> getChildrenVersions();

	/**
	 * Liefert alle Kindelemente, die ihre Konfigurationen von diesem Element erben
	 */
	public Collection<? extends Element> getInheritingChildrenVersions() {
		return getChildrenVersions();
	}
	
	public abstract Collection<? extends Element> getParentVersions();

	/**
	 * Liefert alle Elterelemente, die Konfigurationen an dieses Element vererben
	 */
	public Collection<? extends Element> getBequeathingParentVersions() {
		return getParentVersions();
	}

	/**
	 * Liefert die Elemente, die in der uebergebenen Konfiguration auf das aktuelle Element
	 * zeigen.
	 */
	public Collection<? extends Element> getUsingParentVersionsInConfiguration(Configuration config) {
		return config.getIntersectionOfElements(getParentVersions());
	}

	/**
	 * Returns <code>true</code> if this element may be removed from configurations.
	 * This is the case if in the given configuration there is
	 * no bequeathing parent.
	 */
	public boolean mayBeRemovedFromConfigurations(Configuration cfg) {
		return cfg.getIntersectionOfElements(getBequeathingParentVersions()).isEmpty();
	}
	
	/**
	 * Computes the given configuration or those of its subconfigurations with inherited selection
	 * in which a parent element uses this element.
	 */
	public final List<Configuration> computeRequiredSelectedSubconfigurations(Configuration cfg) {
		final InheritedValue<Boolean> val = getSelected(cfg);
		// Precondition: the element must be explicitly selected in cfg; an inherited or false
		// selection fails the assertion.
		Assert.isTrue(!val.isInherited() && val.getValue().booleanValue());
		final List<Configuration> res = new ArrayList<Configuration>();
		computeRequiredSelectedSubconfigurations(cfg, res);
		return res;
	}
	
	/**
	 * For recursion purposes in computeRequiredSelectedSubconfigurations.
	 */
	protected void computeRequiredSelectedSubconfigurations(Configuration cfg, Collection<Configuration> res) {
		// Descent goes only into subconfigurations that inherit the selection, and stops at the
		// first level where a parent uses this element.
		if(getUsingParentVersionsInConfiguration(cfg).isEmpty()) {
			for (final Configuration subCfg : cfg.getSubConfigurations()) {
				if(getSelected(subCfg).isInherited()) {
					computeRequiredSelectedSubconfigurations(subCfg, res);
				}
			}
		}
		else {
			res.add(cfg);
		}
	}
	
	/**
	 * Returns <code>true</code> if this element shall be removed indirectly from all given configurations, i.e. if
	 * in none of the given configurations a parent element uses this element.
	 */
	public boolean shallBeRemovedIndirectlyFromConfigurations(Collection<Configuration> cfgs) {
		// An empty collection returns true.
		for (final Configuration cfg : cfgs) {
			if(!getUsingParentVersionsInConfiguration(cfg).isEmpty()) {
				return false;
			}
		}
		return true;
	}
	
	public void addConfigurationHierarchically(Element child) {
		Configuration.bequeathAllConfigurationsTo(this, child);
	}

	/**
	 * Checks whether no parent element uses this element in the given configuration.
	 */
	public boolean isRootVersion(Configuration conf) {
		return getUsingParentVersionsInConfiguration(conf).isEmpty();
	}

	public Collection<Element> getAllChildrenVersions() {
		return getAllChildrenVersionsWithRecursionCheck(new HashSet<Element>());
	}

	private Set<Element> getAllChildrenVersionsWithRecursionCheck(Set<Element> visitedVersions) {
		final Set<Element> allChildren = new HashSet<Element>();
		// The visited set stops cycles and shared children; the result includes this element
		// itself.
		if(visitedVersions.contains(this)) {
			return allChildren;
		}
		allChildren.add(this);
		visitedVersions.add(this);
		for (final Element v : getChildrenVersions()) {
			allChildren.addAll(v.getAllChildrenVersionsWithRecursionCheck(visitedVersions));
		}
		return allChildren;
	}

	public static Collection<Element> getAllChildrenVersions (Collection<? extends Element> elements) {		
		Set<Element> allChildren = new HashSet<Element>();
		for (Element v : elements) {
			allChildren.addAll(v.getAllChildrenVersions());
		}
		return allChildren;		
	}
	
	public void modifyVisibilityCheck(UserAsRole user, boolean visible) throws ExistingReferencesException, UnsufficientRightsToModifyVisibilityException {
		super.modifyVisibilityCheck(user, visible);

		/*
		 * Wenn einem Element die visibility entzogen werden soll, muss geprueft werden, ob noch andere elemente auf es verweisen.
		 */
		if(!visible) {
			// Administrators may hide an element even while it is still referenced.
			if(!user.isAdministrator() && !getParentVersions().isEmpty()) {
				throw new ExistingReferencesException(this);
			}
		}
	}

	/**
	 * Checks if the given user may change the configuration membership for the given configuration.
	 * Default implementation checks only if the user is administrator. 
	 * Should be further specified in subclasses.
	 */
	public void modifyConfigurationMembershipCheck(UserAsRole user, boolean member) throws UnsufficientRightsExceptionToModifyConfigurationMembership {
		if(!user.isAdministrator()) {
			throw new UnsufficientRightsExceptionToModifyConfigurationMembership(this);
		}
	}
	
	/**
	 * Liefert die versionNumber fuer die uebergebene Konfiguration
	 */
	public InheritedValue<VersionNumber> getVersionNumber(Configuration cfg) {
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment.VERSION_NUMBER_REF, VersionNumber.DEFAULT, cfg);
	}

	/**
	 * Setzt die versionNumber fuer die uebergebene Konfiguration
	 */
	public void setVersionNumber(Configuration cfg, InheritableVersionNumber v) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment.VERSION_NUMBER_REF, v, cfg);
	}
	
    public String toString() {
    	// Elements without inherited versions keep the number and text of the superclass.
    	if(!this.supportsInheritedVersion()) {
    		return super.toString();
    	}
    	return getNameAndNumber(null);
	}
	
    public final String getNumber() {
    	if(!this.supportsInheritedVersion()) {
    		return super.getNumber();
    	}    	
		return getInheritedNumberFromGlobal();
	}
    
	public final String getNumber(final Configuration cfg) {
    	if(!this.supportsInheritedVersion()) {
    		return this.getNumber();
    	}   
    	// A null configuration falls back to the global configuration's version number.
    	return cfg != null ? getInheritedNumber(cfg) : getInheritedNumberFromGlobal();
	}
	
    private String getInheritedNumber(Configuration cfg) {
		final InheritedValue<VersionNumber> inhValue = this.getVersionNumber(cfg);
        // A missing value or number gives "" instead of null.
        return inhValue.getValue() != null ?  StringUtilities.notNull(inhValue.getValue().getVersionNumber())  : "";
	}
    
    private String getInheritedNumberFromGlobal() {
		// The first assignment whose configuration is global is used; with none, the result is "".
		for (ConfigurationAssignment ca : this.getConfigurationAssignments()) {
			if(ca.getConfiguration().isGlobal()) {
				return ca.getVersionNumber().getValue() != null ? ca.getVersionNumber().getValue().getVersion()  : "";
			}
		}
		return "";
	}

	/**
	 * Loescht transiente Daten, hier den Cache der Auswahl je Konfiguration.
	 */
	public void resetTransientData() {
		// A null check is kept because selectedMap is transient, so it may not be initialized on
		// instances built by the persistence layer.
		if(selectedMap != null) {
			selectedMap.clear();
		}
	}
	
	public boolean isAllowedToChangeInheritedValue(ConfigurableAttributeRef<?, ?> ref, Configuration cfg, InheritableValue<?>val) throws InheritedValueChangeException {
		return true;
	}
}
