/*
 * Holds one key with a numeric value of layout data for an element within a configuration, as a
 * JPA entity. The links to configuration and element live in value holders that
 * initializeAssociations creates; the getters dereference these holders, so it has to run before
 * them. resetElement keeps the element's own layout-info collection in step through its prim
 * methods, and copy reuses it.
 */
package de.evrirel.eedb.network.sessionmanagement;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;

import java.math.BigDecimal;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Diese Klasse dient zur Speicherung von Layoutinformationen des
 * Netzwerktopologie-Editors.
 *
 */
@Entity
@Table(name = "TOPOINFO")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class LayoutInfo extends ConfigPart {

	/**
	 * Konfiguration, zu der diese Layout Daten gehören, wird sich gemerkt
	 */
	@ManyToOne(targetEntity = Configuration.class)
	@JoinColumn(name = "CONFIG_ID")
	private ValueHolderInterface backConfiguration;

	/**
	 * @brief Von dem Geometrischen Element, zu dem diese Layout Daten gehören, wird
	 *        ein Objekt der wirklichen ELemente referenziert
	 */
	@ManyToOne(targetEntity = Element.class)
	@JoinColumn(name = "ELEMENT_ID")
	private ValueHolderInterface element;

	/**
	 * Key der Layout Information
	 */
	@Column(name = "KEY")
	private String key;

	/**
	 * Value der Layout Information, wird als Zahl gespeichert
	 */
	@Column(name = "VALUE")
	private BigDecimal value;

	/**
	 * Fresh, empty holders here are what make getElement and getConfiguration return null instead
	 * of failing.
	 */
	@Override
	public void initializeAssociations() {
		super.initializeAssociations();

		backConfiguration = new ValueHolder();
		element = new ValueHolder();
	}

	@Override
	public LayoutInfo copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		// The copy is linked to the same element through resetElement, so that element also lists
		// the copy and not only the original.
		LayoutInfo copy = (LayoutInfo) super.copy(reg, copyMap);
		if (this.getElement() != null) {
			copy.resetElement(this.getElement());
		}

		return copy;
	}

	/**
	 * Detaching goes through the configuration; getConfiguration must not be null here.
	 */
	@Override
	public void release() {
		this.getConfiguration().removeLayoutInfo(this);
	}

	public Element getElement() {
		return (Element) (element.getValue());
	}

	void primSetElement(Element obj) {
		element.setValue(obj);
	}

	void resetElement(Element obj) {
		// The old element drops this entry before the link changes, so no element keeps listing it
		// after a switch; passing null only detaches it.
		if (this.getElement() != null)
			this.getElement().primRemoveLayoutInfo(this);

		this.primSetElement(obj);

		if (this.getElement() != null)
			this.getElement().primAddLayoutInfo(this);
	}

	public String getKey() {
		return key;
	}

	void primSetKey(String key) {
		this.key = key;
	}

	public BigDecimal getValue() {
		return value;
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}

	void primSetConfiguration(Configuration cfg) {
		backConfiguration.setValue(cfg);
	}

	@Override
	public Configuration getConfiguration() {
		return (Configuration) backConfiguration.getValue();
	}
}
