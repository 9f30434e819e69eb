package de.evrirel.eedb.network.businessobjects.baselining;

/**
 * The IBaselineSchema interface is only used as an indicator that this object
 * is used in a specific baseline schema.
 */
public interface IBaselineSchema {}
