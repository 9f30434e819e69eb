package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.util.IntegerRange;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Customizer;

/**
 * Diese Klasse beschreibt einen Bit-Bereich eines Bitfeld-Parameters.
 * 
 */
@Entity
@Table(name = "M_PROP_CASE")
@DiscriminatorValue( "BitField" )
@Customizer(DBObject.Customizer.class)
public class BitFieldPosition extends ParameterPropertyCase
{
   /**
    * Field names listed here are the attributes compared when two bit positions are diffed; keep
    * them in step with the fields below.
    */
   public static final String[] DIFF_ATTRIBUTES = new String[] {"trueDescription", "falseDescription"};

   @Column(name = "BIT_TRUEDESC")
   protected String trueDescription = "";

   @Column(name = "BIT_FALSEDESC")
   protected String falseDescription = "";
   
   /**
    * Not persisted, so the name is lost after reloading from the database and falls back to the
    * empty string only on a fresh object.
    */
   @Transient
   protected String name = "";

   public BitFieldPosition() {}


	/**
	 * The bit position becomes a range with a null upper bound, so a single bit is addressed, e.g.
	 * bitPos 3 gives the range starting at 3.
	 */
	public BitFieldPosition(short bitPos, String trueDesc, String falseDesc)
	{
		this.setTrueDescription(trueDesc);
		this.setFalseDescription(falseDesc);
		this.setPosition(new IntegerRange(Integer.valueOf(bitPos), null));
	 }

	public BitFieldPosition(short bitPos, String trueDesc, String falseDesc, String name)
	{
		this.setTrueDescription(trueDesc);
		this.setFalseDescription(falseDesc);
		this.setName(name);
		this.setPosition(new IntegerRange(Integer.valueOf(bitPos), null));
	 }
 
	private void setName(String newName)
	{
		name = newName;
	}
	
	public String getName()
   {
      return name;
   }
   
	/**
		Liefert die Beschreibung eines Falsch-Bits
	
		@return die Beschreibung eines Falsch-Bits
	*/
	public String getFalseDescription()
	{
		// Returns the empty string instead of null, so callers never need a null check even after
		// setFalseDescription(null).
		return falseDescription != null ? falseDescription : "";
	}

	/**
	 * Liefert das Bit an welcher dieser Bit-Bereich Position und Breite in einem
	 * Parameter besitzt.
	 * 
	 * @see #getPosition()
	 */
	public IntegerRange getIndicator()
	{
		// An empty range switches a static flag on IntegerRange, which affects every range, not
		// just this one.
		if (indicator.isEmptyRange()) {
			IntegerRange.setLeereGrenze(true);
		}

		return indicator;
	}

	/**
	 * Liefert das Bit an welcher dieser Bit-Bereich Position und Breite in einem
	 * Parameter besitzt.
	 * 
	 * @see #getIndicator()
	 */
	public IntegerRange getPosition()
	{
		// Position and indicator are the same value; both getters and setters go through the
		// inherited indicator.
		return getIndicator();
	}

	/**
		Liefert die Beschreibung eines Wahr-Bits
	
		@return die Beschreibung eines Wahr-Bits
	*/
	public String getTrueDescription()
	{
		return trueDescription != null ? trueDescription : "";
	}

	private boolean isEqualTo(BitFieldPosition position, AbstractComparisonContext pComparisonContext)
	{
      // Only the descriptions are compared here; the inherited attributes are checked first by the
      // superclass.
      if (!super.isEqualTo(position, pComparisonContext)) {
         return false;
      }

      // The getters never return null, so only the equals branches take effect.
      if (this.getFalseDescription() == null) {
         if (position.getFalseDescription() != null) {
            return false;
         }
      } else if (!this.getFalseDescription().equals(position.getFalseDescription())) {
         return false;
      }

      if (this.getTrueDescription() == null) {
         if (position.getTrueDescription() != null) {
            return false;
         }
      } else if (!this.getTrueDescription().equals(position.getTrueDescription())) {
         return false;
      }

      return true;
   }

	public boolean isEqualTo(Object obj, AbstractComparisonContext pComparisonContext) {
      if (this == obj) {
         return true;
      }

      if (obj == null) {
         return false;
      }

      // Any other type, including other property cases, is never equal to a bit position.
      if (obj instanceof BitFieldPosition) {
         return this.isEqualTo((BitFieldPosition)obj, pComparisonContext);
      } else {
         return false;
      }
   }

	/**
		Aendert die Beschreibung eines Falsch-Bits.
	
		@param newFalseDescription neue Beschreibung eines Falsch-Bits
	*/
	public void setFalseDescription(String newFalseDescription)
	{
		falseDescription = newFalseDescription;
	}

	/**
	 * Aendert die Bit Position bzw. den Bit-Bereich.
	 * 
	 * @param newPosition Bit Position
	 */
	public void setPosition(IntegerRange newPosition)
	{
		setIndicator(newPosition);
	}

	/**
		Aendert die Beschreibung eines Wahr-Bits
	
		@param newTrueDescription neue Beschreibung eines Wahr-Bits
	*/
	public void setTrueDescription(String newTrueDescription)
	{
		trueDescription = newTrueDescription;
	}
}
