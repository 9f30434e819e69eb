package de.evrirel.eedb.network.sessionmanagement;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.DefaultDifferentiable;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Marks one export check, by its check id, as deselected for a configuration, so exports of that
 * configuration skip it.
 */
@Entity
@Table(name = "CONFIG_EXPORT_CHECK")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class ConfigurationExportCheck extends DefaultDifferentiable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only testId is compared when diffing; config is not.
	 */
	public static final String[] DIFF_ATTRIBUTES = { "testId" };

	@ManyToOne(targetEntity = Configuration.class)
	@JoinColumn(name = "CONFIG_ID")
	private Configuration config;

	/**
	 * Id of the deselected check (AbstractCheck.getId()).
	 */
	@Column(name = "TEST_ID")
	private int testId;

	/**
	 * For the persistence layer only.
	 */
	protected ConfigurationExportCheck() {
	}

	/**
	 * config stays null until setConfig links the configuration.
	 */
	public ConfigurationExportCheck(int testId) {
		this.testId = testId;
	}

	@Override
	public String[] getDiffAttributes() {
		return DIFF_ATTRIBUTES;
	}

	public int getTestId() {
		return testId;
	}

	public Configuration getConfig() {
		return config;
	}

	public void setConfig(Configuration config) {
		this.config = config;
	}
}
