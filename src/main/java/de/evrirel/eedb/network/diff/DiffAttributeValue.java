/*
 * Converts an attribute value to the string stored in a DiffAttribute. The Object overload uses
 * reflection to find an overload of the same name whose parameter type is exactly the value's
 * runtime class, then calls it. The typed overloads return an enum name, a business-object name or
 * toString. When no exact match exists or the call fails, the value's own toString is used, and
 * null always becomes an empty string.
 */
package de.evrirel.eedb.network.diff;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.ethernet.AbstractPortParameter;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.global.EPortParamPacketsPriority;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;

public final class DiffAttributeValue {

    private DiffAttributeValue() {
    }

    public static String getAttributeValueAsString(Object object) {
        if (object == null) {
            return "";
        }
        // Passende Ueberladung fuer den Laufzeittyp per Reflection suchen
        Class clazz = object.getClass();
        Method method = null;
        try {
            // getDeclaredMethod needs an exact parameter match. The primitive overloads are
            // therefore never found here, because values arrive boxed, and the Number overload is
            // found only for a value whose class is Number itself. A Float, for example, has no
            // exact overload and falls through to toString.
            method = DiffAttributeValue.class.getDeclaredMethod("getAttributeValueAsString", clazz);
        } catch (NoSuchMethodException ex) {
            // A missing overload is the normal case for unlisted types; the trace is printed and
            // method stays null.
            ex.printStackTrace();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
        if (method != null) {
            try {
                // The overloads are static, so the invocation target is null. An exception thrown
                // by the overload arrives wrapped in InvocationTargetException and also leads to
                // the toString fallback.
                return (String) method.invoke(null, new Object[] {object});
            } catch (InvocationTargetException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        }
        // Reached when no overload matched or the invocation failed; for example, a Character 'x'
        // yields "x".
        return object.toString();
    }

    public static String getAttributeValueAsString(OptypeCall.Channel pChannel) {
        // This overload and the next also map null to an empty string; the others are reached from
        // the dispatcher only with non-null values.
        return pChannel != null ? pChannel.name() : "";
    }

    public static String getAttributeValueAsString(MOSTFunction.Occurrence pOccurrence) {
        return pOccurrence != null ? pOccurrence.name() : "";
    }

    public static String getAttributeValueAsString(String string) {
        return string;
    }

    public static String getAttributeValueAsString(Integer integer) {
        return integer.toString();
    }

    public static String getAttributeValueAsString(BigInteger integer) {
        return integer.toString();
    }

    public static String getAttributeValueAsString(Double dbl) {
        return dbl.toString();
    }

    public static String getAttributeValueAsString(BigDecimal pBigDecimal) {
        return pBigDecimal.toString();
    }

    public static String getAttributeValueAsString(Signal.DbcGenSigFuncType pDbcGenSigFuncType) {
        return pDbcGenSigFuncType.toString();
    }

    public static String getAttributeValueAsString(double dbl) {
        return String.valueOf(dbl);
    }

    public static String getAttributeValueAsString(int i) {
        return String.valueOf(i);
    }

    public static String getAttributeValueAsString(short s) {
        return String.valueOf(s);
    }

    public static String getAttributeValueAsString(Boolean bool) {
        return bool.toString();
    }

    public static String getAttributeValueAsString(boolean bool) {
        return String.valueOf(bool);
    }

    public static String getAttributeValueAsString(Signal signal) {
        return signal.getName();
    }

    public static String getAttributeValueAsString(Number number) {
        return String.valueOf(number);
    }

    public static String getAttributeValueAsString(SubTransformation.Type type) {
        return type.name();
    }

    public static String getAttributeValueAsString(Long l) {
        return l.toString();
    }

    public static String getAttributeValueAsString(MOSTOptype pOptype) {
        return pOptype.getName();
    }

    public static String getAttributeValueAsString(EthernetPDU.PDUType pType) {
        return pType.name();
    }

    /**
     * Frame, AbstractPortParameter and EPortParamPacketsPriority supply the display names for
     * these enum values instead of name().
     */
    public static String getAttributeValueAsString(Frame.FrameLayout pType) {
        return Frame.getFrameLayoutName(pType);
    }

    public static String getAttributeValueAsString(EthernetFrame.EthernetFrameType pType) {
        return pType.name();
    }

    public static String getAttributeValueAsString(AbstractPortParameter.PortType pType) {
        return AbstractPortParameter.getPortTypeName(pType);
    }

    public static String getAttributeValueAsString(EPortParamPacketsPriority.ShaperType sType) {
        return EPortParamPacketsPriority.getShaperTypeName(sType);
    }

    public static String getAttributeValueAsString(AbstractPortParameter.ArbiterType aType) {
        return AbstractPortParameter.getArbiterTypeName(aType);
    }

}
