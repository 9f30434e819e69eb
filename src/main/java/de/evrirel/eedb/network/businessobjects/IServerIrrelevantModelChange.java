package de.evrirel.eedb.network.businessobjects;

/*
 * Ermöglicht die Modifikation ohne Zugriffsrecht auf dem INDEPENDENT Objekt
 */
public interface IServerIrrelevantModelChange {

}
