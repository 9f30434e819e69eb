/*
 * Writes the content of an architecture data file into the database through the factory session.
 * validateArchitecturedata must run first: it creates the shared error list, checks the file with
 * ArchitecturedataValidator and keeps the parsed model. importArchitecturedata then takes each
 * function and each of its F-Blocks, finds or creates the database object, and links the F-Blocks
 * to configurations, an ECU, users and the function, recording failed configuration and ECU
 * lookups as errors. The session is committed only when that list stays empty. Otherwise all
 * changes are reverted and the messages are written out through writeErrorsToFile.
 */
package de.evrirel.eedb.network.exchange.architecturedata.importing;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.Modification4Version;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.architecturedata.ArFBlock;
import de.evrirel.eedb.network.exchange.architecturedata.ArFunction;
import de.evrirel.eedb.network.exchange.architecturedata.ArFunctionAtScope;
import de.evrirel.eedb.network.exchange.architecturedata.Architecturedata;
import de.evrirel.eedb.network.exchange.sbt.AbstractSBTExchanger;
import de.evrirel.eedb.network.exchange.sbt.SBTExchangeFailedTechnicallyException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.sessionmanagement.VersionHasParentsException;
import de.tellevo.inheritable.InheritableBoolean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.autosar.schema.r40.AUTOSARDocument;

public class ArchitecturedataImporter extends AbstractSBTExchanger
{
    /**
     * Splits scope tag values, and only the text after the last occurrence counts as the
     * configuration name. String.split reads it as a regex, which works here because it has no
     * special characters.
     */
    protected static final String SEPARATOR = "_XIX_";

    private File file;

    private Architecturedata ard;

    /**
     * Created by validateArchitecturedata and shared with the validator, which appends to it. It
     * is null before that call, so importArchitecturedata relies on it. Any entry makes
     * commitFactory revert the whole run.
     */
    private List<LocalizedException> errors;

    /**
     * Modules created during this run, searched by name so that a later F-Block entry with the
     * same short name reuses the new object instead of registering a second one.
     */
    private List<ProcessingModule> justCreatedFBlocks = new ArrayList<ProcessingModule>();

    /**
     * Functions created during this run, searched by numeric function id for the same reason as
     * justCreatedFBlocks.
     */
    private List<Function> justCreatedFunctions = new ArrayList<Function>();

    public ArchitecturedataImporter(Factory pFactory, File _file)
    {
        super(pFactory);
        this.file = _file;
    }

    public List<LocalizedException> importArchitecturedata()
        throws SBTExchangeFailedTechnicallyException
    {
        // Opens a registration unit. Every object changed below is registered in it and reaches
        // the database only through commitFactory.
        getFactory().startRegister();

        // find corresponding functions and fblocks to update
        for (ArFunction func : ard.getFunctions())
        {
            // find corresponding function
            Collection< ? > functions = getFactory()
                .readAllObjectsWithAttribute(Function.class, "functionId",
                    func.getFunctionListId());

            // Runs once for each file function, before its F-Blocks, because setFBlockData needs
            // the database function to link them to.
            Function dbFunction = registerFunction(functions, func);

            for (ArFunctionAtScope fcnScope : func.getFunctionAtScopes())
            {
                for (ArFBlock fBlock : fcnScope.getFunctionBlocks())
                {
                    // F-Blocks are matched by name only. If several modules share a name,
                    // registerFBlock takes the first one the collection yields.
                    Collection< ? > dbFBlocks = getFactory()
                        .readAllObjectsWithName(ProcessingModule.class,
                            fBlock.getShortName());

                    ProcessingModule dbFBlock = registerFBlock(dbFBlocks, fBlock);
                    // A null result means an inactive F-Block with no database counterpart, so
                    // there is nothing to link.
                    if (dbFBlock != null)
                    {
                        setFBlockData(dbFBlock, fBlock, dbFunction, func);
                    }
                }
            }
        }

        // Runs even when errors were recorded, since in that case it reverts instead of
        // committing.
        commitFactory();

        return errors;

    }

    /**
     * Commits only when no error was recorded. A failed commit is reverted and turned into one
     * more error. In both failure paths the error texts go to writeLocalizedExceptionsToFile, so
     * the written file matches the list the caller gets back.
     */
    private void commitFactory() throws SBTExchangeFailedTechnicallyException
    {
        if (errors.isEmpty() == true)
        {
            if (getFactory().commitAndResume() == false)
            {
                getFactory().revertAndResume(true);
                errors.add(new ArchitecturedataInvalidException("Der Import der Daten in die "
                    + "Datenbank ist fehlgeschlagen!"));
                writeLocalizedExceptionsToFile();
            }
        }
        else
        {
            writeLocalizedExceptionsToFile();
            getFactory().revertAndResume(true);
        }
    }

    /**
     * Resolves the database module for one file F-Block in this order: the first database match,
     * then a module created earlier in this run, else a new one. A new module is created only when
     * the entry is not inactive, and it starts neither deleted nor manually created. An existing
     * manually created module is not updated; an error is recorded but the module is still
     * returned, and setFBlockData then skips it.
     */
    private ProcessingModule registerFBlock(Collection< ? > pModules,
        ArFBlock fBlockFromFile)
    {
        ProcessingModule justCreated = findJustCreatedFblock(fBlockFromFile.getShortName());
        // For example, validity "Inactive" or "INACTIVE" gives true, and a null validity throws
        // NullPointerException.
        boolean markedAsDeleted = fBlockFromFile.getValidity().equalsIgnoreCase("inactive");

        ProcessingModule pModule;
        if (pModules.isEmpty())
        {
            if (justCreated == null)
            {
                if (markedAsDeleted)
                {
                    return null;
                }
                ProcessingModule newPModule = getFactory()
                    .registerNewObject(new ProcessingModule());
                newPModule.setName(fBlockFromFile.getShortName());
                newPModule.setMarkedAsDeleted(false);
                newPModule.setManuallyCreated(false);
                addModificationForElement(newPModule, "F-Block angelegt");

                justCreatedFBlocks.add(newPModule);
                return newPModule;
            }
            else
            {
                pModule = justCreated;
            }
        }
        else
        {
            // Only the first module found is used; any others with the same name are left
            // unchanged.
            pModule = (ProcessingModule)pModules.iterator().next();
        }
        // Registers the module, whether found or just created, in the open unit so the changes
        // below are tracked. The returned object is the one used from here on.
        pModule = getFactory().registerObject(pModule);
        if (pModule.isManuallyCreated())
        {
            errors.add(new ArchitecturedataInvalidException(
                "F-Block \"" + pModule.getNameAndNumber()
                    + "\" kann nicht editiert werden, da er manuell erstellt wurde."));
        }
        else
        {

            // Sets the flag both ways: an inactive entry marks an existing module deleted, and an
            // active one clears the flag again.
            pModule.setMarkedAsDeleted(markedAsDeleted);
            addModificationForElement(pModule, "F-Block editiert");
        }
        return pModule;
    }

    /**
     * Follows the same order as registerFBlock: a database match by function id, then a function
     * created in this run, else a new one. Unlike F-Blocks, inactive functions are still created
     * here, and the deleted flag is applied later in setFunctionData. A new function is returned
     * without an edit record, while found ones get one.
     */
    private Function registerFunction(Collection< ? > functions,
        ArFunction functionFromFile)
    {
        // A non-numeric functionListId throws NumberFormatException here, before the just-created
        // list is searched.
        Function justCreated = findJustCreatedFunction(
            Integer.valueOf(functionFromFile.getFunctionListId()));

        Function dbFunction;
        if (functions.isEmpty())
        {
            if (justCreated == null)
            {
                // The new function gets its name, description and id here, so later entries with
                // the same id find it among the just-created functions.
                Function newDbFunction = getFactory().registerNewObject(new Function());
                newDbFunction.setName(functionFromFile.getShortName());
                newDbFunction.setDescription(functionFromFile.getDescription().getValue());
                newDbFunction.setFunctionId(Integer.valueOf(functionFromFile.getFunctionListId()));
                addModificationForElement(newDbFunction, "Funktion angelegt");

                justCreatedFunctions.add(newDbFunction);
                return newDbFunction;
            }
            else
            {
                dbFunction = justCreated;
            }
        }
        else
        {
            dbFunction = (Function)functions.iterator().next();
        }
        dbFunction = getFactory().registerObject(dbFunction);
        addModificationForElement(dbFunction, "Funktion editiert");
        return dbFunction;
    }

    /**
     * Linear search by exact, case-sensitive name. Returns null when this run has not created such
     * a module.
     */
    private ProcessingModule findJustCreatedFblock(String name)
    {
        for (ProcessingModule jcFblock : justCreatedFBlocks)
        {
            if (jcFblock.getName().equals(name))
            {
                return jcFblock;
            }
        }

        return null;
    }

    /**
     * Uses Integer.equals, so ids compare by value rather than by Integer identity. Returns null
     * when there is no match.
     */
    private Function findJustCreatedFunction(Integer functionListId)
    {
        for (Function jcFcn : justCreatedFunctions)
        {
            // the id of a just created function is set when it is created
            if (functionListId.equals(jcFcn.getFunctionId()))
            {
                return jcFcn;
            }
        }

        return null;
    }

    /**
     * Set F-Block data after validation of import.
     *
     * @param fBlockFromDB
     *            Fblock as found in DB
     * @param fBlockFromFile
     *            FBlock as found in imported file
     * @param dbFunction
     *            The function to link
     * @param func
     *            Function as found in imported file
     */
    public void setFBlockData(ProcessingModule fBlockFromDB, ArFBlock fBlockFromFile,
        Function dbFunction, ArFunction func)
    {
        // Manually created modules are left untouched, because registerFBlock has already recorded
        // an error for them.
        if (!fBlockFromDB.isManuallyCreated())
        {
            UserAsRole user = getFactory().getUser();
            // Both lookups run before the check below, so each missing item adds its own error.
            // With no level-1 configuration, findEcuForFBlock also adds a "not active" error that
            // names the configuration "?".
            Configuration cfg = findLevel1ConfigForFBlock(fBlockFromFile);
            ECU ecu = findEcuForFBlock(fBlockFromFile, cfg);

            try
            {
                // Without both a configuration and an ECU nothing is linked, and the recorded
                // errors make commitFactory revert the run.
                if (cfg != null && ecu != null)
                {
                    cfg = getFactory().registerObject(cfg);
                    // Runs before the function is linked. If the referenced configuration is
                    // missing, it returns without selecting anything.
                    includeFBlockInConfig(fBlockFromDB, fBlockFromFile, cfg);

                    fBlockFromDB.setDescription(fBlockFromFile.getDescription().getValue());
                    // Called once for each F-Block of the function, so the function's name, scopes
                    // and flags are rewritten on each pass before this F-Block is linked to it.
                    setFunctionData(dbFunction, func, fBlockFromDB);

                    ecu = getFactory().registerObject(ecu);
                    // Checks membership first, so repeated entries for the same module do not add
                    // it to the ECU twice.
                    if (!ecu.getProcessingModules(null).contains(fBlockFromDB))
                    {
                        ecu.addModule(fBlockFromDB);
                    }
                    // Non-admin importers become managers of the module. The cast requires the
                    // session user to be a User instance; otherwise it throws ClassCastException.
                    if (!user.isAdministrator())
                    {
                        User userClone = (User)user;
                        fBlockFromDB.addManager(getFactory().registerObject(userClone));
                    }

                    // Adds each user that is a member of both the configuration and the ECU. The
                    // == test compares references, so only the same User instance in both member
                    // lists counts, and addMember is called once for each matching pair.
                    for (User cfgUser : cfg.getMembers())
                    {
                        for (User ecuUser : ecu.getMembers())
                        {
                            if (cfgUser == ecuUser)
                            {
                                fBlockFromDB.addMember(getFactory().registerObject(cfgUser));
                            }
                        }
                    }
                }
            }
            catch (VersionHasParentsException e)
            {
                // The failure becomes an import error, so commitFactory reverts instead of
                // committing.
                errors.add(new ArchitecturedataInvalidException(e.getLocalizedMessage()));
                e.printStackTrace();
            }
        }

    }

    /**
     * Selects the module in the level-1 configuration and sets its selection in the referenced one
     * from the exclusion flag. For example, exclusion false selects it in both, while exclusion
     * true selects it in level-1 and deselects it in the referenced one. If both resolve to the
     * same configuration, the second call wins, so exclusion true leaves it deselected.
     */
    private void includeFBlockInConfig(ProcessingModule fBlockFromDB,
        ArFBlock fBlockFromFile, Configuration cfg) throws VersionHasParentsException
    {
        Configuration refConfig = findReferencedConfigForFBlock(fBlockFromFile);
        if (refConfig == null)
            return;
        refConfig = getFactory().registerObject(refConfig);

        boolean excluded = fBlockFromFile.isExclusion();
        fBlockFromDB.setSelected(cfg, new InheritableBoolean(true));
        fBlockFromDB.setSelected(refConfig, new InheritableBoolean(!excluded));
    }

    /**
     * Set Function data after validation of import.
     *
     * @param functionFromDB
     *            Function as found in DB
     * @param functionFromFile
     *            Function as found in imported file
     * @param pModule
     *            The corresponding FBlock
     */
    public void setFunctionData(Function functionFromDB, ArFunction functionFromFile,
        ProcessingModule pModule)
    {
        // Each scope of the function is resolved on its own. A scope without a matching
        // configuration adds an error and is skipped, and because this method runs once per
        // F-Block, the same error can appear several times.
        UserAsRole user = getFactory().getUser();

        try
        {
            for (ArFunctionAtScope funcAtScope : functionFromFile.getFunctionAtScopes())
            {
                Configuration cfg = findConfigForFunctionScope(funcAtScope);
                if (cfg != null)
                {
                    cfg = getFactory().registerObject(cfg);
                    functionFromDB.setSelected(cfg, new InheritableBoolean(true));
                }
            }

            functionFromDB.setName(functionFromFile.getShortName());
            functionFromDB.setDescription(functionFromFile.getDescription().getValue());
            // The id is also set when a function is created, so findJustCreatedFunction can find
            // it later in the run.
            functionFromDB.setFunctionId(Integer.valueOf(functionFromFile.getFunctionListId()));
            // For example, validity "inactive" marks the function deleted and any other value
            // clears the flag. The F-Block handling below does not depend on this.
            functionFromDB.setMarkedAsDeleted(
                functionFromFile.getValidity().equalsIgnoreCase("inactive"));
            functionFromDB.setManuallyCreated(false);

            // single FBlocks of a Function may be marked as deleted,
            // so an old FBlock coupling is removed first

            functionFromDB.removeFBlock(pModule);
            // A module marked deleted by registerFBlock stays unlinked after the removal above and
            // gets a modification record instead.
            if (!pModule.isMarkedAsDeleted())
            {
                functionFromDB.addFBlock(pModule);
            }
            else
            {
                // the FBlock is marked as deleted
                addModificationForElement(pModule, "F-Block als gelöscht markiert");
            }

            if (!user.isAdministrator())
            {
                User userClone = getFactory().registerObject((User)user);
                functionFromDB.addManager(userClone);
            }
            if (functionFromDB.isMarkedAsDeleted())
            {
                addModificationForElement(functionFromDB, "Funktion als gelöscht markiert");
            }
        }
        catch (VersionHasParentsException e)
        {
            errors.add(new ArchitecturedataInvalidException(e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Validates all necessary information for Architecturedata import.
     *
     * @return A list of localized errors while validating the architecturedata file
     * @throws Exception
     *             if validation fails
     */
    public List<LocalizedException> validateArchitecturedata() throws Exception
    {
        try
        {
            // Replaces the error list, so a second call discards earlier errors.
            errors = new ArrayList<LocalizedException>();

            // The validator receives this same list and adds its findings to it directly.
            ArchitecturedataValidator validator = new ArchitecturedataValidator(this.file,
                errors, getFactory());

            AUTOSARDocument document = validator.validateAutosarSchema();
            // A null document means the schema check did not pass. ard is then not set, and it
            // stays null on a first call, so importArchitecturedata cannot run on it.
            if (document != null)
            {
                validator.validateBasicExistence();
                this.ard = validator.getArchitectureData();
            }

            if (!errors.isEmpty())
            {
                writeLocalizedExceptionsToFile();
            }
        }
        catch (Exception e)
        {
            // An unexpected exception is written to the error file and also returned as one error,
            // so the caller sees that validation did not pass.
            this.writeErrorsToFile(this.file, Arrays.asList(e.getLocalizedMessage()));
            LOGGER.warn(e.getLocalizedMessage());
            errors.add(new ArchitecturedataInvalidException(e.getLocalizedMessage()));
        }

        return errors;
    }

    /**
     * Converts each error to its localized text, in list order, and hands the texts to
     * writeErrorsToFile for the imported file.
     */
    private void writeLocalizedExceptionsToFile() throws SBTExchangeFailedTechnicallyException
    {
        List<String> errorList = new ArrayList<String>();
        for (LocalizedException exc : this.errors)
        {
            errorList.add(exc.getLocalizedMessage());
        }
        this.writeErrorsToFile(this.file, errorList);
    }

    /**
     * Looks up a configuration named by the last part of the level-1 scope tag. Takes the first
     * one when several match and records an error when none does.
     */
    private Configuration findLevel1ConfigForFBlock(ArFBlock fBlock)
    {
        // For example, "Car_XIX_Base" gives "Base", and a value without the separator is used
        // whole.
        String scopeName = getScopeNameFromTagValue(fBlock.getLevel1Scope());
        Collection< ? > cfgs = getFactory()
            .readAllObjectsWithName(Configuration.class, scopeName);
        if (!cfgs.isEmpty())
        {
            return (Configuration)cfgs.iterator().next();
        }
        else
        {
            errors.add(new ArchitecturedataInvalidException("Level1 Konfiguration für "
                + "F-Block \"" + fBlock.getShortName() + "\" in der Datenbank nicht gefunden!"));
            return null;
        }
    }

    /**
     * Same lookup for the referenced scope. Its reference is first reduced by
     * ArchitecturedataValidator.getReferencedName with "/Scopes/" and then split like a tag value.
     */
    private Configuration findReferencedConfigForFBlock(ArFBlock fBlock)
    {
        String scopeName = getScopeNameFromTagValue(
            ArchitecturedataValidator.getReferencedName(fBlock.getReferencedScope(), "/Scopes/"));
        Collection< ? > cfgs = getFactory()
            .readAllObjectsWithName(Configuration.class, scopeName);
        if (!cfgs.isEmpty())
        {
            return (Configuration)cfgs.iterator().next();
        }
        else
        {
            errors.add(new ArchitecturedataInvalidException("Referenzierte Konfiguration für "
                + "F-Block \"" + fBlock.getShortName() + "\" in der Datenbank nicht gefunden!"));
            return null;
        }
    }

    /**
     * Same two-step name resolution as for the referenced F-Block scope, applied to a function's
     * scope. The error names the function scope entry.
     */
    private Configuration findConfigForFunctionScope(ArFunctionAtScope funcAtScope)
    {
        String scopeName = getScopeNameFromTagValue(ArchitecturedataValidator
            .getReferencedName(funcAtScope.getScope(), "/Scopes/"));

        Collection< ? > cfgs = getFactory()
            .readAllObjectsWithName(Configuration.class, scopeName);
        if (!cfgs.isEmpty())
        {
            return (Configuration)cfgs.iterator().next();
        }
        else
        {
            errors.add(new ArchitecturedataInvalidException(
                "Referenzierte Konfiguration für " + "Funktion \"" + funcAtScope.getShortName()
                    + "\" in der Datenbank nicht gefunden!"));
            return null;
        }
    }

    /**
     * Returns the last part after splitting on SEPARATOR. String.split drops trailing empty parts,
     * so "Base_XIX_" yields "Base", and a null tag value throws NullPointerException.
     */
    private String getScopeNameFromTagValue(String tagValue)
    {
        String[] nameParts = tagValue.split(SEPARATOR);

        return nameParts[nameParts.length - 1];
    }

    /**
     * Returns the first ECU with the referenced name that is in the given configuration and active
     * there. If no ECU has that name, it records one error. If there are matches but none is
     * active, or the configuration is null, it records an error naming the configuration or "?".
     * In every failing case it returns null.
     */
    private ECU findEcuForFBlock(ArFBlock fBlock, Configuration cfg)
    {
        String ecuName = ArchitecturedataValidator.getReferencedName(fBlock.getEcu(), "/Ecus/");
        Collection< ? > ecus = getFactory().readAllObjectsWithName(ECU.class, ecuName);

        if (ecus.isEmpty())
        {
            errors.add(new ArchitecturedataInvalidException("Referenziertes Steuergerät für "
                + "F-Block \"" + fBlock.getShortName() + "\" in der Datenbank nicht gefunden!"));
        }
        else
        {
            for (Object obj : ecus)
            {
                ECU ecu = (ECU)obj;
                if (cfg != null && ecu.isInConfiguration(cfg) && ecu.isActive(cfg))
                {
                    return ecu;
                }
            }

            StringBuilder sb = new StringBuilder("Das Steuergerät beim F-Block \"");
            sb.append(fBlock.getShortName()).append("\" ist in der Konfiguration \"")
                .append(cfg != null ? cfg.getNameAndNumber() : "?")
                .append("\" nicht aktiv!");
            errors.add(new ArchitecturedataInvalidException(sb.toString()));
        }
        return null;
    }

    /**
     * Adds a change record to the element, attributed to the session user registered in the open
     * unit and stamped with the current time and a fixed reason. For example, the change "F-Block
     * angelegt" is stored as "Aktion: F-Block angelegt".
     */
    private void addModificationForElement(Element element, String change)
    {
        Modification4Version modification = element.addModification(
            getFactory().registerObject(getFactory().getUser()));
        modification.setDate(new Date());
        modification.setReason("Architekturdaten Importer");
        modification.setChange("Aktion: " + change);
    }

    @Override
    protected String getPrefixForLogging()
    {
        return "Importing XML-File";
    }
}
