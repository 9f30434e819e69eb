/*
 * Embeddable inheritable holder for a LIN diagnostic class, whose enum carries fixed display names
 * ("0", "1", "2", "2F", "3", "4") separate from its constant names. Persistence and the
 * getTLValue/setTLValue string form use the constant names. namedValues and fromName work with the
 * display names. For example, TWOF persists and converts to "TWOF", while getName gives "2F",
 * fromName("2F") returns TWOF and fromName("TWOF") returns null.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.Nameable;
import de.tellevo.inheritable.InheritableNonNullValue;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Embeddable
@Access(AccessType.FIELD)
public class InheritableLinDiagnosticClass extends InheritableNonNullValue<InheritableLinDiagnosticClass.LinDiagnosticClass> {
   public enum LinDiagnosticClass implements Nameable {
      ZERO("0"), ONE("1"), TWO("2"), TWOF("2F"), THREE("3"), FOUR("4");
      
      /**
       * Display name, fixed per constant by the constructor.
       */
      private final String name;
      
      private LinDiagnosticClass(String name) {
         this.name = name;
      }
      
      @Override
      public String getName() {
         return name;
      }
      
      @Override
      public String toString() {
         return getName();
      }

	@Override
	public void setName(String name) {
		// nothing is done
	}
	
    /**
     * Collects the display names in declaration order, giving ["0", "1", "2", "2F", "3", "4"], as
     * plain Objects.
     */
    public static List<Object> namedValues() {
        List<Object> namedValues = new ArrayList<>();

        for (int i = 0; i < LinDiagnosticClass.values().length; ++i) {
            namedValues.add(LinDiagnosticClass.values()[i].getName());
        }
        return namedValues;
    }
      
      /**
       * Linear search over display names; an unmatched or null name yields null, since
       * equals(null) is false.
       */
      public static LinDiagnosticClass fromName(String name){
    	  LinDiagnosticClass result = null;
    	  for (LinDiagnosticClass ldc: LinDiagnosticClass.values()){
    		  if (ldc.getName().equals(name)){
    			  result = ldc;
    			  break;
    		  }
    	  }
    	  return result;
      }
      
   }
   
   @Enumerated(EnumType.STRING)
   private LinDiagnosticClass val;
   
   public InheritableLinDiagnosticClass() {
      val = null;
   }
   
   public InheritableLinDiagnosticClass(LinDiagnosticClass value) {
      setValue(value);
   }
   
   @Override
   public LinDiagnosticClass getValue() {
      return val;
   }
   
   @Override
   protected void primSetValue(LinDiagnosticClass value) {
      val = value;
   }
   
   @Override
   public InheritableLinDiagnosticClass copy() {
      return (InheritableLinDiagnosticClass) super.copy();
   }
   
   @Override
   public Class<?> getBaseClass() {
      return LinDiagnosticClass.class;
   }
   
   public String getTLValue() {
      // Uses the constant name, not the display name, and expects a value whenever inheritance is
      // off.
      return getInherit() ? null : getValue().name();
   }
   
   public void setTLValue(String value) {
      // valueOf expects a constant name such as "TWOF", not "2F", and null sets inheritance.
      if (value != null)
         setValue(LinDiagnosticClass.valueOf(value));
      else
         setInherit();
   }
}
