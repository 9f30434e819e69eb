package de.evrirel.eedb.network.businessobjects.baselining;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IndependentElement;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.factory.Factory;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The BaselineControl class stores the information about a baseline: its name,
 * schema name, working state, type and create date.
 * 
 */
@Entity
@Table(name = BaselineControl.TABLE)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class BaselineControl extends IndependentElement implements IBaselineSchema {

	/**
	 * Constant for the table name of the baseline control.
	 */
	public static final String TABLE = "BASELINE_CONTROL";
	/**
	 * Constant for the column name which presents the schema name of the
	 * related baseline.
	 */
	public static final String COLUMN_SCHEMA = "SCHEMA_NAME";
	/**
	 * Constant for the column name which presents the create date of the
	 * baseline.
	 */
	private static final String COLUMN_DATE = "CREATE_DATE";
	/**
	 * Constant for the column name which presents the type of the baseline.
	 */
	private static final String COLUMN_TYPE = "TYPE";
	/**
	 * Constant for the column name which presents the working state of the
	 * baseline.
	 */
	private static final String COLUMN_STATE = "WORKING_STATE";
	/**
	 * Constant for the column name which presents the name of the baseline.
	 */
	public static final String COLUMN_NAME = "NAME";
	/**
	 * Working state of a baseline.
	 * 
	 */
	public static enum State {
		/**
		 * Baseline is ready.
		 */
		RDY("Bereit"),
		/**
		 * Baseline is empty.
		 */
		EMPTY("Leer"),
		/**
		 * Baseline is working, and blocked for other jobs.
		 */
		WORK("Gesperrt");
		/**
		 * The caption of this working state, which may be used in GUIs.
		 */
		private String caption;

		/**
		 * The caption is display text only; persistence uses the constant name, so renaming a
		 * constant changes stored values while changing a caption does not.
		 */
		private State(String caption) {
			this.caption = caption;
		}

		/**
		 * Returns the caption of this working state.
		 * 
		 * @return The caption of this working state.
		 */
		public String getCaption() {
			return this.caption;
		}
	}

	/**
	 * Type for baseline.
	 * 
	 */
	public static enum Type {
		/**
		 * Baseline is a master, editable.
		 */
		MASTER("Master", true),
		/**
		 * Baseline is a tag, not editable.
		 */
		TAG("Tag", false),
		/**
		 * Baseline is a branch, editable.
		 */
		BRANCH("Branch", true);
		/**
		 * The caption of this type, which may be used in GUIs.
		 */
		private final String caption;
		/**
		 * Only TAG is created with false; MASTER and BRANCH are editable.
		 */
		private final boolean editable;

		private Type(String caption, boolean editable) {
			this.caption = caption;
			this.editable = editable;
		}

		/**
		 * Returns the caption of this type.
		 * 
		 * @return The caption of this type.
		 */
		public String getCaption() {
			return this.caption;
		}

		public boolean isEditable() {
			return this.editable;
		}
	}

	/**
	 * Creates an instance of BaselineControl from the information stored in the
	 * current database, provided by the given {@link ResultSet}.
	 * 
	 * @param rs
	 *            A {@link ResultSet} containing all the information needed to
	 *            create the BaselineControl object.
	 * @return the instance of {@link BaselineControl} which represents the table
	 *         related to the current rs.
	 * @throws SQLException
	 *             if the behavior of rs fails.
	 */
	public static BaselineControl create(ResultSet rs) throws SQLException {
		BaselineControl bs = new BaselineControl();
		// The id is read as a long, so an ID column beyond the long range cannot be represented
		// here although the field type is BigInteger.
		bs.setId(BigInteger.valueOf(rs.getLong("ID")));
		bs.setName(rs.getString(COLUMN_NAME));
		bs.setSchemeName(rs.getString(COLUMN_SCHEMA));
		// valueOf throws IllegalArgumentException on an unknown state name and
		// NullPointerException on a null column value, so every row must hold RDY, EMPTY or WORK.
		bs.setState(State.valueOf(rs.getString(COLUMN_STATE)));
		// Same rule as for the state: the TYPE column must hold exactly MASTER, TAG or BRANCH,
		// matching the enum names stored by the STRING mapping.
		bs.setType(Type.valueOf(rs.getString(COLUMN_TYPE)));
		// getDate yields java.sql.Date, a subclass of Date, holding only the day, in line with the
		// DATE temporal mapping of the field.
		bs.setDate(rs.getDate(COLUMN_DATE));
		return bs;
	}

	/**
	 * Name for the baseline.
	 */
	@Column(name = COLUMN_NAME, length = 200)
	private String name;

	/**
	 * Working state for the baseline.
	 */
	@Column(name = BaselineControl.COLUMN_STATE, length = 10)
	@Enumerated(EnumType.STRING)
	private State state;
	/**
	 * Type for the baseline.
	 */
	@Column(name = BaselineControl.COLUMN_TYPE, length = 10)
	@Enumerated(EnumType.STRING)
	private Type type;
	/**
	 * Create Date for the baseline.
	 */
	@Column(name = BaselineControl.COLUMN_DATE)
	@Temporal(TemporalType.DATE)
	private Date date;
	/**
	 * Schema name for the baseline.
	 */
	@Column(name = COLUMN_SCHEMA, length = 50)
	private String schemeName;

	/**
	 * The default constructor creates a BaselineControl object.
	 */
	public BaselineControl() {
		super();
	}

	/**
	 * Name for the baseline.
	 * 
	 * @return the name of the baseline.
	 */
	@Override
	public final String getName() {
		return this.name;
	}

	/**
	 * Name for the baseline.
	 * 
	 * @param name
	 *            the name of the baseline.
	 */
	@Override
	public final void setName(final String name) {
		this.name = name;
	}

	/**
	 * Current working state for the baseline.
	 * 
	 * @return {@link State}.
	 */
	public final State getState() {
		return this.state;
	}

	/**
	 * Current working state for the baseline.
	 * 
	 * @param state
	 *            To be set
	 */
	public final void setState(final State state) {
		this.state = state;
	}

	/**
	 * Returns the bare name, possibly null, so GUI lists that render the object show the baseline
	 * name.
	 */
	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * Retrieves the current Type
	 * 
	 * @return {@link Type} for the baseline.
	 */
	public final Type getType() {
		return this.type;
	}

	/**
	 * Set the type for the baseline.
	 * 
	 * @param type
	 *            To be set.
	 */
	public final void setType(final Type type) {
		this.type = type;
	}

	/**
	 * Retrieves the current Date
	 * 
	 * @return {@link Date} of the baseline.
	 */
	public final Date getDate() {
		return this.date;
	}

	/**
	 * Sets the create date for this baseline.
	 * 
	 * @param date
	 *            to be set.
	 */
	public final void setDate(final Date date) {
		this.date = date;
	}

	public final void setSchemeName(String schemeName) {
		this.schemeName = schemeName;
	}

	public final String getSchemeName() {
		return this.schemeName;
	}

	@Override
	public void release(Factory fct) {

	}

	@Override
	public void releaseCheck(UserAsRole pUser, Factory pReg) throws ReleaseException {

	}

	/**
	 * Baselines are never deletable through this permission check, whatever the user's role.
	 */
	@Override
	public boolean isAllowedToDelete(UserAsRole pUser) {
		return false;
	}

	/**
	 * Baselines are never modifiable through this permission check, whatever the user's role;
	 * editability of content is expressed by Type.isEditable instead.
	 */
	@Override
	public boolean isAllowedToModify(UserAsRole pUser) {
		return false;
	}

	/**
	 * False when the type is null, as are isBranch and isTag, so an object without a type is none
	 * of the three.
	 */
	public boolean isMaster() {
		return this.type == Type.MASTER;
	}

	public boolean isBranch() {
		return this.type == Type.BRANCH;
	}

	public boolean isTag() {
		return this.type == Type.TAG;
	}
}
