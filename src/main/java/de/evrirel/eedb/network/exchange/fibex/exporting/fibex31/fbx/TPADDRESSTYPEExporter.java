/*
 * Writes TP addresses into a TP config and fills references to them. Both sides derive the element
 * ID from the address value through id, so a reference made by fillTPAddressRef matches the
 * TPADDRESS exported for the same value.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx;

import fibex3.net.asam.xml.fbx.TPADDRESSREFDocument;
import fibex3.net.asam.xml.fbx.TPADDRESSTYPE;
import fibex3.net.asam.xml.fbx.TPCONFIGTYPE;

import java.math.BigDecimal;
import java.util.Set;

// TPADDRESSES
public class TPADDRESSTYPEExporter {
    
    public TPADDRESSTYPEExporter() {
	
    }
    
    /**
     * Each call adds a new TPADDRESSES container; the Set keeps values within one call distinct,
     * so their IDs differ.
     */
    public void export(TPCONFIGTYPE fxRet, Set<Long> values) {
        TPCONFIGTYPE.TPADDRESSES fxAddrCont = fxRet.addNewTPADDRESSES();
        for (Long tp :  values)
        {
            TPADDRESSTYPE fx = fxAddrCont.addNewTPADDRESS();
    	fx.setID(id(tp));
    	fx.setBigDecimalValue(   BigDecimal.valueOf(tp.longValue())    );
        }
    }

    // target address references
    public static void fillTPAddressRef(TPADDRESSREFDocument.TPADDRESSREF xoMCRef, 
	    long ta,
	    boolean bPhysical) {
	String idRef = id(ta);
	if (bPhysical)
	    xoMCRef.setADDRESSING(TPADDRESSREFDocument.TPADDRESSREF.ADDRESSING.PHYSICAL);
	else
	    xoMCRef.setADDRESSING(TPADDRESSREFDocument.TPADDRESSREF.ADDRESSING.FUNCTIONAL);
	xoMCRef.setIDREF(idRef);
    }


    public static String id(Long tp) {
	// For example, 255 yields "tpAddress_0xFF".
	return "tpAddress_0x" + 	Long.toHexString(tp.longValue()).toUpperCase();
    }

}
