package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.INotRemovableByUser;
import de.evrirel.eedb.network.businessobjects.IndependentElement;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.StringUtilities;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Convert;

@Entity
@Table(name = "C_PDU_CONSTANT")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class PDUConstant extends IndependentElement implements INotRemovableByUser {
    public enum VERGABE_STATUS {NONE, mehrfach, eindeutig}
    public final static List<Integer> NULLFOLGE = Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    /**
     * Matches exactly 16 comma-separated two-digit hex bytes, each with a 0x or 0X prefix and
     * optional surrounding whitespace, and captures each byte as groups 1 to 16; any other count
     * or form fails.
     */
    private static final Pattern PDU_CONSTANTS_PATTERN = Pattern.compile("\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])\\s*"
            + "" + "\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])\\s*" + "\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])\\s*" +
            "\\s*," + "\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])\\s*" + "\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])\\s*" +
            "\\s*," + "\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])\\s*" + "\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])\\s*" +
            "\\s*," + "\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])\\s*" + "\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])\\s*" +
            "\\s*," + "\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])\\s*" + "\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])\\s*" +
            "\\s*," + "\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])\\s*" + "\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])\\s*" +
            "\\s*," + "\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])\\s*" + "\\s*,\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])\\s*" +
            "\\s*," + "\\s*0[xX]([0-9a-fA-F][0-9a-fA-F])\\s*");
    @Column(name = "VALUE")
    private String value = "";
    @Column(name = "EXCLUDED_LENGTHS")
    private String excludedLengths = "";
    @Column(name = "DESCRIPTION")
    private String description = "";
    @Column(name = "RESPONSIBLE")
    private String responsible = "";
	@Column(name="ASSIGNMENT_DATE")
	private Timestamp assignmentDate;
	@Column(name="STATUS")
	private String vergabeStatus;
    @Column(name = "IS_STATIC")
	@Convert("BooleanConverter")
    private boolean staticKennfolge = false;
    @SuppressWarnings("unused")
    @OneToMany(targetEntity = MessageStructure.class, mappedBy = "staticPDUConstant")
    private final Set<MessageStructure> backStaticStructures = new HashSet<MessageStructure>();
    @SuppressWarnings("unused")
    @OneToMany(targetEntity = MessageStructure.class, mappedBy = "dynamicPDUConstant")
    private final Set<MessageStructure> backDynamicStructures = new HashSet<MessageStructure>();
    @Transient
    private int[] excludedLengthsArray;
    private static final String[] SORT_ATTRIBUTES = {"length(name)", "name"};

    /**
     * Default-Konstruktor für OR-Mapping
     */
    public PDUConstant() {
        super();
    }

    /**
     * erzeugt eine Kennfolge mit den übergebenen Werten
     *
     * @param id              Name der Kennfolge
     * @param value           Kennfolge als Text
     * @param excludedLengths ausgeschlossene Laengen, durch Komma getrennt
     * @param comment         Beschreibung
     * @param responsible     Personalkuerzel
     */
    public PDUConstant(String id, String value, String excludedLengths, String comment, String responsible) {
        this.value = value;
        this.excludedLengths = excludedLengths;
        this.description = comment;
        this.responsible = responsible;
        setName(id);
    }

    /**
     * liefert einen 16-zeiligen-Vektor der als Text übergebenen Kennfolge
     *
     * @param value Kennfolge aus 128 Bit Text
     * @return Vektor der transformierten Kennfolge, ODER <code>null</code> falls
     * der zu transformierende Wert <code>null</code> ist
     * @throws NumberFormatException Ist die übergebene Kennfolge nicht korrekt, so kann ein :
     *                               {@linkplain NumberFormatException NumberFormatException} auftreten.
     */
    private static List<Integer> getValueAsNumbers(String value) {
        if (value != null) {
            final List<Integer> res = new ArrayList<Integer>(16);
            Matcher m = PDU_CONSTANTS_PATTERN.matcher(value);
            // A value that does not match the full 16-byte pattern is reported as
            // NumberFormatException, the same type Integer.valueOf throws, so callers need to
            // handle only one failure.
            if (!m.matches()) throw new NumberFormatException();
            for (int i = 1; i <= 16; i++) {
                // Each captured group is always two hex digits, so every element lies in 0..255;
                // for example "0x1F" gives 31.
                res.add(Integer.valueOf(m.group(i), 16));
            }
            return res;
        }
        return null;
    }

    /**
     * @return Attribute für die Sortierung
     */
    public static String[] sortBy() {
        return SORT_ATTRIBUTES;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String comment) {
        this.description = comment;
    }

    /**
     * @return Personalkuerzel des Ansprechpartners für die PDU-Kennfolge
     */
    public final String getResponsible() {
        return responsible;
    }

    /**
     * @param responsible Personalkuerzel
     */
    public final void setResponsible(String responsible) {
        this.responsible = responsible;
    }

    /**
     * @return <code>true</code> wenn die KF bereits vergeben ist
     */
    public final boolean isUsed() {
        // Also counts structures reached through getSelfAndBackTargetStructure, not only direct
        // assignments.
        return !getBackStructures().isEmpty();
    }

    /**
     * @param length Wunschlaenge
     * @return <code>true</code> wenn die KF mit der gewünschten Laenger bereits vergeben ist
     */
    public final boolean isUsed(int length) {
        for (MessageStructure struct : getBackStructures()) {
            // Structures whose length is null never count as a match.
            if (struct.getLength() != null && struct.getLength() == length) return true;
        }
        return false;
    }

    /**
     * @return string encoded excluded lengths of this pdu constant
     */
    public final String getExcludedLengths() {
        return excludedLengths;
    }

    /**
     * @param excludedLengths string encoded excluded lengths of this pdu constant
     */
    public final void setExcludedLengths(String excludedLengths) {
        this.excludedLengths = excludedLengths;
    }

    @Override
    public void release(Factory reg) {
        // Iterates over a copy because clearing the reference on the registered structure may call
        // back into primRemoveStaticStructure and change this set during the loop.
        for (MessageStructure s : new ArrayList<MessageStructure>(backStaticStructures)) {
            MessageStructure struct = reg.registerObject(s);
            struct.setStaticPDUConstant(null);
        }
        // Copied for the same reason as the static loop above.
        for (MessageStructure s : new ArrayList<MessageStructure>(backDynamicStructures)) {
            MessageStructure struct = reg.registerObject(s);
            struct.setDynamicPDUConstant(null);
        }
    }

    @Override
    public void releaseCheck(UserAsRole pUser, Factory pReg) throws ReleaseException {
    }

    @Override
    public boolean isAllowedToDelete(UserAsRole pUser) {
        return false;
    }

    @Override
    public boolean isAllowedToModify(UserAsRole pUser) {
        return false;
    }

    /**
     * @return <code>true</code> falls die KF statisch vergeben ist
     */
    public final boolean isStaticKennfolge() {
        return staticKennfolge;
    }

    /**
     * liefert <code>true</code> falls die Laenge nicht 0 und nicht ausgeschlossen ist
     *
     * @param length Wunschlaenge
     * @return <code>true</code> wenn die KF mit der gewünschten Laenge verwendet werden darf
     */
    public boolean isUsageAllowedForLength(int length) {
        // Length zero is never allowed, whatever the exclusion list says.
        if (length == 0) {
            return false;
        } else {
            for (int i = 0; i < getExcludedLengthsArray().length; i++) {
                if (getExcludedLengthsArray()[i] == length) return false;
            }
            return true;
        }
    }

    /**
     * @return array of excluded lengths
     */
    private int[] getExcludedLengthsArray() {
        // Parsed from the current string on each call, so an import that changed it shows at once.
        initExcludedLengthArray();
        return excludedLengthsArray;
    }

    /**
     * initializes the array of excluded lengths
     */
    private void initExcludedLengthArray() {
        if (StringUtilities.notEmpty(excludedLengths)) {
            // Duplicate entries collapse in the set, so "8,8,16" yields two excluded lengths;
            // whitespace around inner entries is not trimmed, and such entries make parseInt throw
            // NumberFormatException.
            HashSet<String> lengths = new HashSet<String>(Arrays.asList(excludedLengths.trim().split("\\,")));
            excludedLengthsArray = new int[lengths.size()];
            int i = 0;
            for (String s : lengths) {
                excludedLengthsArray[i++] = Integer.parseInt(s);
            }
        } else
            excludedLengthsArray = new int[0];
    }

    final void primAddStaticStructure(MessageStructure structure) {
        backStaticStructures.add(structure);
		// Each new assignment overwrites the assignment date with the current time; removal leaves
		// it unchanged.
		this.setAssignmentDate(new Timestamp(System.currentTimeMillis()));
    }

    final void primRemoveStaticStructure(MessageStructure structure) {
        backStaticStructures.remove(structure);
    }

    final void primAddDynamicStructure(MessageStructure structure) {
        backDynamicStructures.add(structure);
		this.setAssignmentDate(new Timestamp(System.currentTimeMillis()));
    }

    final void primRemoveDynamicStructure(MessageStructure structure) {
        backDynamicStructures.remove(structure);
    }

    public final Collection<MessageStructure> getDynamicStructures() {
        return backDynamicStructures;
    }

    public final Collection<MessageStructure> getStaticStructures() {
        return backStaticStructures;
    }

    /**
     * Returns a new list on each call; a structure reachable from more than one path can appear
     * more than once.
     */
    public Collection<MessageStructure> getBackStructures() {
        List<MessageStructure> backStructures = new ArrayList<MessageStructure>();
        for (MessageStructure messageStructure : getDynamicStructures()) {
            backStructures.addAll(messageStructure.getSelfAndBackTargetStructure());
        }
        for (MessageStructure messageStructure : getStaticStructures()) {
            backStructures.addAll(messageStructure.getSelfAndBackTargetStructure());
        }
        return backStructures;
    }

    /**
     * liefert von der Kennfolge abhängige {@linkplain MessageStructure} Objekte
     * gewünschter länge
     *
     * @param length Länge der MessageStructure
     * @return Liste der MessageStructure-Objekte gewünschter Laenge
     */
    public List<MessageStructure> findBackStructures(int length) {
        final List<MessageStructure> structures = new ArrayList<MessageStructure>();
        for (MessageStructure struct : getBackStructures()) {
            // Compares the declared length, whereas isUsed(int) compares getLength.
            if (struct.getDeclaredLength() != null && struct.getDeclaredLength() == length) structures.add(struct);
        }
        return structures;
    }


	/**
	 * @return Vergabestatus der Kennfolge
	 */
    public String getVergabeStatus() {
        // Counts direct static and dynamic assignments only, not the target structures that
        // getBackStructures adds.
        int size = (backDynamicStructures != null ? backDynamicStructures.size() : 0) + (backStaticStructures != null ?
			backStaticStructures.size() : 0);
        // Two or more assignments give "mehrfach", exactly one gives "eindeutig", and none gives
        // an empty string instead of NONE.
        if (size > 1)
            return VERGABE_STATUS.mehrfach.toString();
        else if (size > 0)
            return VERGABE_STATUS.eindeutig.toString();
        else
            return "";
    }

	/**
	 * @return die Kommentare der entsprechenden Messagestructure / Eintragsdatum
	 */
	public String getCommentForStructure() {
		StringBuffer sb = new StringBuffer();
		// Each part that is present ends with a newline, and empty parts are left out, so a
		// constant without data yields an empty string.
		sb.append(StringUtilities.notEmpty(description) ? description +"\n" : "");
		sb.append(StringUtilities.notEmpty(getPlatform()) ? getPlatform() +"\n" : "");
		sb.append(StringUtilities.notEmpty(vergabeStatus) ? vergabeStatus +"\n" : "");
		sb.append(assignmentDate != null ? assignmentDate +"\n" : "");
		sb.append(StringUtilities.notEmpty(responsible) ? responsible+"\n" : "");
		return sb.toString();
	}

	public final String getPlatform()
	{
		List<String> configNames = new ArrayList<String>();
		for (MessageStructure struct : getBackStructures())
		{
			for (ConfigurationAssignment4MessageStructure ca4ms : struct.getConfigurationAssignments())
			{
				if (ca4ms != null)
				{
					if (ca4ms.getSelected() != null)
					{
						if (ca4ms.getSelected().getValue() != null)
						{
							// Only selections that are set to true and not inherited add a
							// configuration name; duplicate names are skipped.
							if (ca4ms.getSelected().getValue() && !ca4ms.getSelected().getInherit())
							{
								if (!configNames.contains(ca4ms.getConfiguration().getName()))
									configNames.add(ca4ms.getConfiguration().getName());
							}
						}
					}
				}
			}
		}
		return CollectionsOps.sortedCommaSeparatedList(configNames);
	}

    public int getDecimalStaticValue() {
        if (!isStaticKennfolge()) throw new RuntimeException("no static PDU constant");

        // Only one split element is read, and the HashSet makes the choice among differing
        // elements arbitrary, so this is meaningful only when every byte of a static value is the
        // same.
        String s = new HashSet<String>(Arrays.asList(value.split("\\,"))).iterator().next();

        try {
            // substring(2) drops the "0x" prefix, so " 0x1F" with leading whitespace or an element
            // shorter than two characters fails here and is rethrown as "invalid static value".
            return Integer.parseInt(s.substring(2), 16);
        } catch (Exception e) {
            throw new RuntimeException("invalid static value", e);
        }
    }

    /**
     * setzt Eigenschaft der Kennfolge, (nicht) Systemweit eindeutig zu sein
     *
     * @param isStatic <code>true</code> soll die KF statisch sein
     */
    public final void setStaticKennfolge(boolean isStatic) {
        staticKennfolge = isStatic;
    }

	/**
     * liefert Zahlenwert der Kennfolge; gedacht für "natürliche" Sortierung der Kennfolgen. Dient nur der Sortierung
     * und sollte den Anwender nicht "interessieren"!
     *
     * @return Ganzzahliger Wert der Kennfolge
     */
    public Integer getNumber() {
        try {
            // Skips the first two characters of the name and lets Integer.decode read the rest, so
            // a remainder such as "0x10" gives 16 and "42" gives 42.
            return Integer.decode(getName().substring(2));
        } catch (NumberFormatException e) {
            // Names that do not parse get the largest value, so they sort after all numeric names.
            return Integer.MAX_VALUE;
        }
    }

    /**
     * @return ganzzahlige Repräsentation der Kennfolge
     * @throws NumberFormatException Dieser Fehler wird geworfen, wenn der Inhalt der Kennfolge
     *                               nicht dem erwarteten Textmuster entspricht (d.h. 16 Zahlen, jeweils
     *                               duch Komma getrennt)
     */
    public List<Integer> getValueAsNumbers() {
        return getValueAsNumbers(getValue());
    }

    @Override
    public String toString() {
        return getName() + "-" + getValue();
    }

	/**
     * setzt Datum der Belegung einer Messagestructure
     */
	public void setAssignmentDate(Timestamp assignmentDate) {
		this.assignmentDate = assignmentDate;
	}

	/**
	 * @return Datum der Belegung einer Messagestructure
	 */
	public Timestamp getAssignmentDate() {
		return assignmentDate;
	}

	/**
	 * @return Datum der Belegung einer Messagestructure
	 */
	public String getAssignmentDateString() {
		// The result is a fresh formatter on each call, giving day.month.year, for example
		// 05.03.2020.
		return assignmentDate != null ? new SimpleDateFormat("dd.MM.yyyy").format(assignmentDate) : "";
	}
}
