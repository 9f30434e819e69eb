/*
 * Declares an empty exporter class with no fields or methods.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem;

public class COMPOSITESExporter {

}
