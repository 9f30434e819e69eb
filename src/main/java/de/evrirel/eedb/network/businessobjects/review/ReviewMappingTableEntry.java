/*
 * One row of a review mapping table: a backslash-separated mapping path plus an identifier, a rule
 * and positions. getMappingPath splits the mapping once and caches the parts. The getters for
 * review, version, interface, module and requirement each read one fixed index of that path
 * through getPath, which yields null past its end. The requirement element may carry a " > Wert"
 * suffix followed by a number, and getRequirement and getCurrentPosition split the two apart.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.DependentElement;
import de.evrirel.eedb.network.businessobjects.Independent;
import de.evrirel.eedb.network.factory.Factory;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@javax.persistence.Table(name = "S_REVIEW_MAPPING_ENTRY")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class ReviewMappingTableEntry extends DependentElement {
	
	/**
	 * Regex patterns for String.split. This one matches a single backslash, and the rule
	 * separators match a literal colon and a literal question mark.
	 */
	public static final String MAPPING_PATH_SEPARATOR = "\\\\";
	public static final String MAPPING_VALUE_STRING = " > Wert";
	public static final String RULE_VALUE_SEPARATOR = "\\:";
	public static final String RULE_QUESTION_SEPARATOR = "\\?";
	public static final String RULE_COLUMN_STRING = "D";
	
	/**
	 * Indices into the split mapping path. For the mapping Rev\2\IF\Mod\Req > Wert 3, REVIEW_POS
	 * gives "Rev" and REQ_POS gives "Req > Wert 3".
	 */
	public static final int REVIEW_POS = 0;
	public static final int VERSION_POS = 1;
	public static final int INTERFACE_POS = 2;
	public static final int MODUL_POS = 3;
	public static final int REQ_POS = 4;
	
	@ManyToOne(targetEntity = ReviewMappingTable.class)
	@JoinColumn(name = "REVIEW_MAPPING_ID")
	private ReviewMappingTable mappingTable;
	
	@Column(name = "IDENT")
	private String identifier;
	@Column(name = "REL_IDENT_ROW")
	private int relatedIdentRow;
	@Column(name = "MAPPING")
	private String mapping;
	@Column(name = "RULE")
	private String rule;
	@Column(name = "POS")
	private int position;
	
	/**
	 * Cache of the split mapping. It is transient, so it is not persisted and is rebuilt on first
	 * use after loading.
	 */
	private transient String[] mappingPath;
	
	public ReviewMappingTable getMappingTable() {
		return mappingTable;
	}
	
	public void setMappingTable(ReviewMappingTable table) {
		this.mappingTable = table;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getMapping() {
		return mapping;
	}

	public void setMapping(String mapping) {
		this.mapping = mapping;
	}

	@Override
	public String getName() {
		return identifier;
	}
	
	@Override
	public void release(Factory fct) {
		
	}
	
	/**
	 * The name is the identifier, so renaming is refused with UnsupportedOperationException.
	 */
	@Override
	public void setName(String name) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The owning table is the independent element this entry depends on.
	 */
	@Override
	public Independent getIndependent() {
		return mappingTable;
	}
	
	public int getPosition() {
		return position;
	}

	/**
	 * Returns the number after " > Wert" in the requirement element: "Req > Wert 3" splits into
	 * "Req" and " 3", which trims and parses to 3. Returns null when the element is missing, lacks
	 * the marker, has it more than once or has nothing after it, or when the number does not
	 * parse.
	 */
	public Integer getCurrentPosition() {
		//the requirement path element has the form "<requirement> > Wert <number>"
		if(getPath(ReviewMappingTableEntry.REQ_POS) != null) {
			String[] reqAndValue = getPath(ReviewMappingTableEntry.REQ_POS).split(ReviewMappingTableEntry.MAPPING_VALUE_STRING);
			if(reqAndValue.length == 2){
				Integer value = null;
				try {
					value = Integer.parseInt(reqAndValue[1].trim());
				}catch(NumberFormatException e) {
					return null;
				}
				return value;
			}
		}
		return null;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getRelatedIdentRow() {
		return relatedIdentRow;
	}

	public void setRelatedIdentRow(int relatedIdentRow) {
		this.relatedIdentRow = relatedIdentRow;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	/**
	 * A null mapping yields an empty array, so every path getter then returns null.
	 */
	public String[] getMappingPath() {
		if(mappingPath == null) {
			mappingPath = mapping != null ? mapping.split(MAPPING_PATH_SEPARATOR): new String[0];
		}
		
		return mappingPath;
	}
	
	public String getModule() {
		return getPath(ReviewMappingTableEntry.MODUL_POS);
	}
	
	public String getReview() {
		return getPath(ReviewMappingTableEntry.REVIEW_POS);
	}
	
	public String getReviewVersion() {
		return getPath(ReviewMappingTableEntry.VERSION_POS);
	}
	
	public String getInterface() {
		return getPath(ReviewMappingTableEntry.INTERFACE_POS);
	}
	
	public String getPositionElement(int pos) {
		return getPath(pos);
	}
	
	/**
	 * Returns the part before " > Wert", for example "Req" for "Req > Wert 3". Returns null when
	 * the element is missing or does not split into exactly two parts.
	 */
	public String getRequirement() {
		//the requirement path element has the form "<requirement> > Wert <number>"
		if(getPath(ReviewMappingTableEntry.REQ_POS) != null) {
			String[] reqAndValue = getPath(ReviewMappingTableEntry.REQ_POS).split(ReviewMappingTableEntry.MAPPING_VALUE_STRING);
			return reqAndValue.length != 2 ? null : reqAndValue[0];
		}
		return null;
	}
	
	/**
	 * Returns null when pos lies past the last element. For example, a three-part mapping gives
	 * null for MODUL_POS.
	 */
	private String getPath(int pos) {
		return getMappingPath().length-1 < pos ? null : getMappingPath()[pos];
	}
}
