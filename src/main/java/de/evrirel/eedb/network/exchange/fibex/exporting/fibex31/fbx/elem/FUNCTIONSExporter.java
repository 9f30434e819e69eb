/*
 * Declares a public class with no fields or methods.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem;

public class FUNCTIONSExporter {

}
