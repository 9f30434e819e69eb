/*
 * Static helpers that fill the short name, long name and description of a FIBEX named element from
 * business objects. Short names pass through FIBEXExportHelper.convertShortName, and long names
 * are cut to 255 characters before they are added.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.ho;

import de.evrirel.eedb.network.businessobjects.Descriptive;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;

import fibex3.net.asam.xml.fbx.NAMEDELEMENTTYPE;

import java.util.Collection;

public final class VersionExportHelper {
	
	private final static int MAX_LONGNAME_LENGTH = 255;

	private VersionExportHelper() {
	}
	
	public static void fillVersion(IVersion bo, NAMEDELEMENTTYPE xo){
		fillName(bo, xo);
		fillLongNameDesc(bo,xo);
		
	}
	public static void fillName(INameable bo, NAMEDELEMENTTYPE xo){
		fillName(bo.getName(), xo);
	}
	
	public static void fillName(String name, NAMEDELEMENTTYPE xo){
		xo.setSHORTNAME(FIBEXExportHelper.convertShortName(name));
	}

	public static void fillLongNameDesc(IVersion bo, NAMEDELEMENTTYPE xo) {
		fillLongName(bo,xo);
		fillDesc(bo,xo);
	}
	
	/**
	 * Adds LONGNAME only for a non-empty name-and-number; fillLongName routes IVersion objects
	 * here, while other nameables use their plain name.
	 */
	public static void fillLongNameFromVersion(IVersion bo, NAMEDELEMENTTYPE xo) {
		if (bo.getNameAndNumber().length() > 0){
			xo.addNewLONGNAME().setStringValue( cutLongnameToSize(bo.getNameAndNumber()) );
		}
	}

	public static void fillLongName(INameable be, NAMEDELEMENTTYPE xo) {
		if (be instanceof IVersion){
			fillLongNameFromVersion( (IVersion) be, xo);
		}
		else{
			xo.addNewLONGNAME().setStringValue( cutLongnameToSize(be.getName()) );
		}
		
	}
	
	/**
	 * Joins names as prefix[a, b]: with prefix Sig and names A and B the buffer holds "Sig[A, B,
	 * ", and dropping its last two characters before appending ] gives Sig[A, B]. When the
	 * substring index is out of range, the prefix followed by [N/A] is used instead.
	 */
	public static void fillLongNameFromCollection(String _prefix, Collection<? extends INameable> _namables, NAMEDELEMENTTYPE xo) {
		String longName = "";
		try{
			StringBuffer buffy = new StringBuffer((_prefix==null)?"":_prefix);
			buffy.append("[");
			for (INameable iNameable : _namables) {
				buffy.append( iNameable.getName() ).append(", ");
			} 
			longName =  cutLongnameToSize(buffy.toString()).substring(0, buffy.toString().length()-2) + "]";
		}catch(IndexOutOfBoundsException e){
			longName = _prefix + "[N/A]"; 
		}
		xo.addNewLONGNAME().setStringValue(longName);
	}
	
	
	/**
	 * DESC is added only for a non-empty description.
	 */
	public static void fillDesc(Descriptive bo, NAMEDELEMENTTYPE xo){
		if ( bo.getDescription().length() > 0){
			xo.addNewDESC().setStringValue(bo.getDescription());
		}
	}
	
	/**
	 * Null passes through unchanged, and longer strings keep their first 255 characters.
	 */
	private static String cutLongnameToSize(String _str){
		if (_str != null && _str.length() > MAX_LONGNAME_LENGTH){
			_str = _str.substring(0, MAX_LONGNAME_LENGTH);
		}
		return _str;
	}

}
