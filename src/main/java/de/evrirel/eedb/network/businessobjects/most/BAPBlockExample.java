/*
 * Builds a sample data set with one BAP function block named bapFBlock in its blocks list, plus
 * empty parameter, unit and function collections returned as live lists.
 */
package de.evrirel.eedb.network.businessobjects.most;

import java.util.ArrayList;
import java.util.Collection;

public class BAPBlockExample {

  private Collection<BAPParameter> bapParameters = new ArrayList<BAPParameter>();
  private Collection<MOSTUnit> units = new ArrayList<MOSTUnit>();
  private Collection<BAPFunction> functions = new ArrayList<BAPFunction>();
  private Collection<BAPFBlock> blocks = new ArrayList<BAPFBlock>();

  private BAPFBlock bapFblock1;
  
  public BAPFBlock getBapFblock1() {
    // Created on the first call and cached, so the block added to blocks is the one that later
    // calls return.
    if (bapFblock1 == null) {
      bapFblock1 = new BAPFBlock("bapFBlock");
    }
    return bapFblock1;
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

  public static BAPBlockExample getBAPBlockExample1(){
    BAPBlockExample bapFblockExample = new BAPBlockExample ();
    bapFblockExample.blocks.add(bapFblockExample.getBapFblock1());
    return bapFblockExample;
  }
}
