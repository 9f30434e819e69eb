/*
 * Holds an object, a warning string and its arguments, set only in the constructor; getArgs
 * returns the same array it received.
 */
package de.evrirel.eedb.network.businessobjects;

public abstract class ReleaseWarning
{
  private Object object;
  private String mWarning;
  private Object[] args;

  public ReleaseWarning(Object pObject, String pWarning, Object[] pArgs)
  { mWarning = pWarning;
    args = pArgs;
    object = pObject;
  }

  public String getWarningString()
  { return mWarning;
  }

  public Object[] getArgs()
  { return args;
  }

  public Object getObject()
  { return object;
  }
}
