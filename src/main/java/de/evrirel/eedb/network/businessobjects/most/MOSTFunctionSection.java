/*
 * Splits the MOST function ID range into four fixed, named sections and finds the section that
 * holds a given ID. The sections are created once as constants and collected into a shared list by
 * a static initializer. Lookups scan that list in order.
 */
package de.evrirel.eedb.network.businessobjects.most;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MOSTFunctionSection extends AbstractFunctionSection 
{
	
  /**
   * This is filled only by initClass and is never cleared. The private constructor means no other
   * instances can be added.
   */
  protected static final List functionSections = new ArrayList();
  public static final String PROPRIETARY = "Proprietary";
  public static final String UNIQUE = "Unique";
  public static final String APPLICATION = "Application";
  public static final String COORDINATION = "Coordination";
  /**
   * Both bounds are inclusive and the ranges touch without overlapping: 0–511, 512–2559,
   * 2560–3071, 3072–4094.
   */
  public static final MOSTFunctionSection SECTION_COORDINATION = new MOSTFunctionSection("Coordination", 0, 511);
  public static final MOSTFunctionSection SECTION_APPLICATION = new MOSTFunctionSection("Application", 512, 2559);
  public static final MOSTFunctionSection SECTION_UNIQUE = new MOSTFunctionSection("Unique", 2560, 3071);
  public static final MOSTFunctionSection SECTION_PROPRIETARY = new MOSTFunctionSection("Proprietary", 3072, 4094);
  
  /**
   * Static fields are initialized in textual order, so the list and all four constants exist
   * before this block adds them.
   */
  static 
  {
    MOSTFunctionSection.initClass();
  }

  private static void initClass()
  {
    MOSTFunctionSection.functionSections.add(SECTION_COORDINATION);
    MOSTFunctionSection.functionSections.add(SECTION_APPLICATION);
    MOSTFunctionSection.functionSections.add(SECTION_UNIQUE);
    MOSTFunctionSection.functionSections.add(SECTION_PROPRIETARY);
  }

  private static List<MOSTFunctionSection> getAllInstances()
  {
    return MOSTFunctionSection.functionSections;
  }

  public static MOSTFunctionSection getMOSTFunctionSection(int pId)
  {
    Iterator i = MOSTFunctionSection.getAllInstances().iterator();
    while (i.hasNext())
    {
      MOSTFunctionSection current = (MOSTFunctionSection)i.next();
      // For example, 2559 falls in Application and 2560 in Unique. An ID of 4095 or above, or a
      // negative ID, matches no section.
      if ((pId >= current.getLowerIDBound()) && (pId <= current.getHigherIDBound()))
      {
        return current;
      }
    }
    return null; 
  }

  public static String getMOSTFunctionSectionName(int pId)
  {
    MOSTFunctionSection fs = MOSTFunctionSection.getMOSTFunctionSection(pId);
    // The result is null when the ID lies outside every section.
    return fs != null?fs.getName():null;
  }

  private MOSTFunctionSection(String pName, int pLowerIDBound, int pHigherIDBound)
  {
    super();
    setName(pName);
    setLowerIDBound(pLowerIDBound);
    setHigherIDBound(pHigherIDBound);
  }
  
}
