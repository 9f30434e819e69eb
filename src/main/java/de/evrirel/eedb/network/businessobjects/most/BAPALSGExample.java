/*
 * Builds a sample data set holding one BAP ALSG named ALSG1 in its alsgs list, next to empty
 * parameter, unit, function and block collections. The getters return the live lists, so callers
 * can fill them directly.
 */
package de.evrirel.eedb.network.businessobjects.most;

import java.util.ArrayList;
import java.util.Collection;

public class BAPALSGExample {

  private Collection<BAPParameter> bapParameters = new ArrayList<BAPParameter>();
  private Collection<MOSTUnit> units = new ArrayList<MOSTUnit>();
  private Collection<BAPFunction> functions = new ArrayList<BAPFunction>();
  private Collection<BAPFBlock> blocks = new ArrayList<BAPFBlock>();
  private Collection<BAPALsg> alsgs = new ArrayList<BAPALsg>();
  private BAPALsg alsg1;


  public BAPALsg getAlsg1() {
    // Created on the first call and cached, so repeated calls and the alsgs list share one
    // instance.
    if (alsg1 == null) {
      alsg1 = new BAPALsg("ALSG1");
    }
    return alsg1;
  }

  public static BAPALSGExample getBAPALSGExample1(){
    BAPALSGExample alsgExample = new BAPALSGExample ();
    // Goes through the getter so that lazy creation runs before the add.
    alsgExample.alsgs.add(alsgExample.getAlsg1());
    return alsgExample;
  }

  public Collection<BAPParameter> getBapParameters() {
    return bapParameters;
  }

  public Collection<BAPFBlock> getBlocks() {
    return blocks;
  }

  public Collection<BAPFunction> getFunctions() {
    return functions;
  }

  public Collection<MOSTUnit> getUnits() {
    return units;
  }

  public Collection<BAPALsg> getAlsgs() {
    return alsgs;
  }

}
