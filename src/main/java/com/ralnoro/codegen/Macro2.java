/*
 * Writes the SAS %let statements that set up a macro-based transformation before its code runs.
 * These cover input and output table locations, option values taken from the transformation's
 * entity descriptor or from its stored option properties, a keep list built from the first
 * target's columns, and return-code calls. executeUtility drives the whole sequence. It sorts the
 * step's prototype association properties into inputs and outputs, names each source and target
 * macro variable, loads a codegen utility through the plugin class loader to obtain the entity,
 * and then emits the options. The remaining helpers locate Entity Container properties, build
 * XMLSelect search strings that query the default repository for libraries, tables and columns,
 * and run a lookup query on an application server. Each executeUtility call creates its own
 * MdObjectStore and disposes it when it exits.
 */
package com.ralnoro.codegen;

import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.Entity;
import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.AssociationProperty;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.MetadataUtil;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.PropertySet;
import com.ralnoro.metadata.Prototype;
import com.ralnoro.metadata.Root;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.Transformation;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.metadata.entities.MdOMAEntityUtility;
import com.ralnoro.plugins.PluginLoader;
import com.ralnoro.rio.MVAResultSet;
import com.ralnoro.workspace.DBMSNamesPropertyHandler;
import com.ralnoro.workspace.DBMSNamesUtil;
import com.ralnoro.workspace.LibraryUtil;
import com.ralnoro.workspace.PropertyHandler;
import com.ralnoro.workspace.SASCodeGeneration;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerCodeException;
import com.ralnoro.workspace.WsAppServerFailException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public class Macro2
{
    /**
     * The bundle is keyed by this class.
     */
    private static WAdminResource bundle =
        WAdminResource.getBundle(Macro2.class);

    /**
     * Role of the step's property set that holds option values the user has stored; those values
     * take precedence over entity defaults in executeUtility.
     */
    public final static String OPTIONS_ROLE = "MACROOPTIONS";
    public final static String PARAMETERS_ENTITY_CONTAINER_NAME = "Parameters";
    /**
     * Compared case-insensitively with each prototype association property's metadata type to sort
     * it into the output list.
     */
    private final static String OUTPUT = "OUTPUT";
    /**
     * Compared case-insensitively like OUTPUT; association properties whose type matches neither
     * constant are ignored.
     */
    private final static String INPUT = "INPUT";
    public final static String SQL = "SQL";
    /**
     * Fallback macro variable prefixes, suffixed with the table's position: the third unmatched
     * source becomes _INPUT2 and the first unmatched target _OUTPUT0.
     */
    private final static String INPUT_MACRO_PREFIX = "_INPUT";
    private final static String OUTPUT_MACRO_PREFIX = "_OUTPUT";

    /**
     * Entity attribute type names, compared case-insensitively; Library and Table defaults are
     * resolved through metadata searches and Lookup defaults through a server query.
     */
    public final static String TYPE_LIBRARY  = "Library";
    public final static String TYPE_TABLE    = "Table";
    public final static String TYPE_LOOKUP   = "Lookup";

    /**
     * If the entity has an attribute with this name, executeUtility writes no delete code for the
     * targets; if the attribute is absent, delete code is generated.
     */
    public final static String ATTRIBUTE_OPTION_TABLE_DELETE = "ADMIN.DONTDELETEOUTPUTS";

    private Macro2()
    {
    }

    /**
     * Appends code to request in a fixed order: source %lets, target %lets with delete code,
     * entity option defaults that have no stored value, stored option properties, the keep list,
     * additionalCode, the VALIDVARNAME restore, and the return-code calls. It throws
     * CodegenException when the utility class cannot be loaded, no entity is found, or a required
     * option has no value.
     */
    public static void executeUtility( CodegenRequest request,
                                    ClassifierMap su,
                                    StringBuffer additionalCode )
                               throws MdException
    {

    // validVarNameFlag becomes true once generateMetadataObject has saved the VALIDVARNAME
    // setting; the flag is then passed back in so that the save is written at most once, and it
    // gates the restore near the end.
    boolean validVarNameFlag  = false;
    String validVarNameValue  = "";
    Entity uiEntity = null;

            // Both checks run before any code is generated, sources first and then targets.
            request.checkSourcesForExternalTable(su);

            request.checkTargetsForExternalTable(su);

            // Only the first step of the classifier map is used; if getSteps(false) is empty,
            // elementAt throws.
            TransformationStep trfStep = (TransformationStep)su.getSteps(false).elementAt(0);

            List inList = new ArrayList();
            List outList = new ArrayList();
            boolean hasInput = false;
            boolean hasOutput = false;


            // hasInput and hasOutput decide whether the source and target sections are written at
            // all, so a prototype with no INPUT properties produces no source %lets even when the
            // map has sources.
            if( !trfStep.getUsingPrototypes().isEmpty() )
            {
                Prototype prt = trfStep.getUsingPrototype();

                AssociationList assoclist = prt.getPrototypeProperties();

                for( int i = 0;  i < assoclist.size(); i++ )
                {
                    AssociationProperty assocprop = (AssociationProperty)assoclist.get(i);

                    if(assocprop.getMetadataType().equalsIgnoreCase(OUTPUT))
                    {
                        hasOutput = true;
                        outList.add(assocprop);
                    }
                    else if (assocprop.getMetadataType().equalsIgnoreCase(INPUT))
                    {
                        hasInput = true;
                        inList.add(assocprop);
                    }
                }
            }

            AssociationList sourceAssocList = su.getClassifierSources();
            if( hasInput && !sourceAssocList.isEmpty() )
            {

                StringBuffer codeStringBuffer = new StringBuffer();

                for( int j = 0; j < sourceAssocList.size(); j++ )
                {
                    DataTable sourceDt = (DataTable)sourceAssocList.get(j);

                    // The name comes from a matching INPUT association property's partner name; a
                    // null or empty result falls back to the positional name.
                    String macroVariable = getTableMacroVariable(inList, sourceDt, trfStep);

                    if(macroVariable == null || macroVariable.length() <= 0)
                        macroVariable = INPUT_MACRO_PREFIX + Integer.toString( j );


                    // Each source's codegen class is assumed to be a DataTableCG; a different
                    // class raises ClassCastException here.
                    DataTableCG sourceDtCG = (DataTableCG)CodeGenUtil.getCodeGenClass(sourceDt);

                    String sourceLocation = sourceDtCG.getDataLocation(request);
                    codeStringBuffer.append("%let ")
                      .append(macroVariable)
                      .append(" = ")
                      .append(sourceLocation)
                      .append(";\n");
                }

                // The comment line is added before the buffered %let statements, so it appears
                // above them in the output.
                request.addCommentLine(bundle.getString("Macro.SourceTable.comment.txt") );
                request.addSourceCode( codeStringBuffer );
                request.addSourceCode("\n");
            }

            String pluginClass = null;
            CodegenUtilityInterface codegenUtility = null;
            try
            {
                pluginClass = CodeGenUtil.getPluginClass(su);

                // MacroLoader is resolved through the plugin class loader. A load failure leaves
                // codegenUtility null, which stops the generation below.
                Class codeGenUtilityClass = Class.forName(ClassifierMapCG.MACRO_CLASS, true, PluginLoader.getClassLoader());
                // newInstance needs an accessible no-argument constructor; the three exceptions
                // caught below are swallowed, and the null check after them turns any of these
                // failures into a CodegenException.
                codegenUtility = (CodegenUtilityInterface)codeGenUtilityClass.newInstance();
            }
            catch( ClassNotFoundException e )
            {
              // ignore
            }
            catch( IllegalAccessException e )
            {
              // ignore
            }
            catch( InstantiationException e )
            {
              // ignore
            }

            if( codegenUtility == null )
                throw new CodegenException(bundle.messageString("PROCESS.NoClassName.msg.txt", ClassifierMapCG.MACRO_CLASS));

            // A fresh store is created to hold the prototype that the entity is read from; every
            // path after this point leaves through exceptionAndCleanup or the finally block, and
            // both dispose it.
            MdObjectStore store = MdObjectFactory.createObjectStore(null, "Macro2: EntityStore" );
            try {
            // Returns null when the utility has no public getPrototype(MdObjectStore), when that
            // call throws, or when the prototype has no entity container.
            uiEntity = getEntityFromTransform(store, trfStep, codegenUtility.getCodegenTransform( pluginClass ));
            if( uiEntity == null )
                exceptionAndCleanup(store, bundle.messageString("Macro.NoEntity.msg.txt", pluginClass));


            AssociationList targetAssocList = su.getClassifierTargets();
            if( hasOutput && !targetAssocList.isEmpty() )
            {

                StringBuffer codeStringBuffer = new StringBuffer();

                List tgtTables = new ArrayList();

                for( int k = 0; k < targetAssocList.size(); k++ )
                {
                    DataTable targetDt = (DataTable)targetAssocList.get(k);

                    String macroVariable = getTableMacroVariable(outList, targetDt, trfStep);

                    // Each target's codegen class is assumed to be a PhysicalTableCG.
                    PhysicalTableCG targetDtCG = (PhysicalTableCG)CodeGenUtil.getCodeGenClass(targetDt);

                    // The first target is also written as _OUTPUT, so it can be referenced by that
                    // name as well as its own. For example, two targets without partner names
                    // produce _OUTPUT, _OUTPUT0 and _OUTPUT1.
                    if( k == 0 )
                        codeStringBuffer.append("%let ")
                                     .append(OUTPUT_MACRO_PREFIX)
                                     .append(" = ")
                                     .append(targetDtCG.getDataLocation(request, false, true))
                                     .append("; \n");

                    if(macroVariable == null || macroVariable.length() <= 0)
                          macroVariable =(OUTPUT_MACRO_PREFIX + Integer.toString( k ));

                    codeStringBuffer.append("%let ")
                                     .append(macroVariable)
                                     .append(" = ")
                                     .append( targetDtCG.getDataLocation(request, false, true) )
                                     .append("; \n");

                    // Every target is collected here so that genTableDelete can handle all of them
                    // in one call.
                    tgtTables.add(targetDt);
                }

                request.addCommentLine(bundle.getString("Macro.TargetTable.comment.txt"));
                request.addSourceCode( codeStringBuffer ).addSourceCode("\n");

                // We generate delete code for the outputs depending on the DontDeleteOutputs attribute
                AttributeDescriptorInterface dontDelete = null;
                // The attribute counts as absent whether getAttributeDescriptor returns null or
                // throws NoSuchElementException; both cases lead to delete code.
                try {
                    dontDelete = uiEntity.getAttributeDescriptor(ATTRIBUTE_OPTION_TABLE_DELETE);
                } catch(NoSuchElementException e) {}

                if(dontDelete==null) {
                    request.addCommentLine(bundle.getString("Macro.SourceTableDelete.comment.txt"));
                    request.genTableDelete(tgtTables);
                }

            }


            PropertyHandler propHandler = new PropertyHandler(trfStep, OPTIONS_ROLE);

            PropertySet pSet = propHandler.getPropertySet();

            AttributeDescriptorInterface attrs[] = uiEntity.getAttributeDescriptors();

            AssociationList propList = null;

            if (pSet != null)
               propList = pSet.getProperties();

            // The comment header is written only when the entity has more than one attribute, even
            // though attributes without the OPTION. prefix produce no code.
            if( attrs.length > 1 )
                request.addCommentLine(bundle.getString("Macro.Options.comment.txt"));

            // Only attributes whose name starts with "OPTION." are considered, and they get a %let
            // from their default only when no stored property carries the same real name (compared
            // case-insensitively); stored values are written by the next loop.
            for( int  i = 0;  i < attrs.length; i++ )
            {
                boolean found = false;
                AttributeDescriptorInterface prop = attrs[i];
                String name = prop.getName();
                if( name.indexOf("OPTION.") == 0 )
                {
                    // The name returned by getRealOptionName serves both as the macro variable
                    // name and as the key matched against stored property names.
                    String actualOptionName = SASCodeGeneration.getRealOptionName(name);

                    for(int j=0; propList != null && j<propList.size(); j++)
                    {
                        if( actualOptionName.equalsIgnoreCase( ((Property)propList.get(j)).getPropertyName() ) )
                        {
                            found = true;
                            break;
                        }
                    }
                    if( !found )
                    {
                            // For Library and Table types the default is treated as a name to look
                            // up in metadata: a libref for Library, or a dotted libref.table or
                            // libref.schema.table for Table.
                            if( prop.getType().getName().equalsIgnoreCase(TYPE_LIBRARY) || prop.getType().getName().equalsIgnoreCase(TYPE_TABLE) )
                            {
                                String uriType;

                                if( prop.getType().getName().equalsIgnoreCase(TYPE_LIBRARY) )
                                    uriType = "SASLibrary";
                                else
                                    uriType = "PhysicalTable";


                                String defaultValue = prop.getDefault().toString();
                                CMetadata defaultTableLibObject = getEntityDefaultValueObject(su, defaultValue, uriType);

                                // There are four outcomes. A metadata object that is found gives a
                                // %let with its location. A required option with a blank default
                                // throws. A non-blank default that cannot be found produces a
                                // warning comment and the raw default, for example %let opt =
                                // mylib.sales; and anything else gives an empty %let.
                                if( defaultTableLibObject != null )
                                {
                                  validVarNameFlag = generateMetadataObject(request, defaultTableLibObject, validVarNameFlag, validVarNameValue, actualOptionName);
                                }
                                else if(prop.isRequired() && defaultValue.trim().length()==0)
                                    exceptionAndCleanup(store, bundle.messageString("Macro.OptionRequired.Error.txt", prop.getLabel(Locale.getDefault()) ) );
                                else if(defaultValue.trim().length() > 0)
                                {
                                    request.addCommentLine(bundle.messageString("Macro.DefaultMetadataObjectNotFound.Warning.txt", actualOptionName));
                                    request.addSourceCode("%let ").addSourceCode(actualOptionName).addSourceCode(" = ").addSourceCode(prop.getDefault().toString()).addSourceCode(";\n");
                                }
                                else
                                    request.addSourceCode("%let ").addSourceCode(actualOptionName).addSourceCode(" = ").addSourceCode(";\n");
                            }
                            else if( prop.getType().getName().equalsIgnoreCase(TYPE_LOOKUP) )
                            {
                                // The value comes from a query run on the application server and
                                // is wrapped in %nrquote; if the lookup fails,
                                // getDefaultLookupValue returns "", which produces %let name =
                                // %nrquote(); with no error.
                                request.addSourceCode("%let ").addSourceCode(actualOptionName).addSourceCode(" = %nrquote(").addSourceCode(getDefaultLookupValue(su,prop)).addSourceCode(");\n");
                            }
                            else if( prop.getDefault().toString().length() > 0 )
                            {
                                // Other types use their default wrapped in %nrquote. If the
                                // default is empty, a required option throws through
                                // exceptionAndCleanup and an optional one gets an empty %let, so
                                // the macro variable is still defined.
                                request.addSourceCode("%let ").addSourceCode(actualOptionName).addSourceCode(" = %nrquote(").addSourceCode(prop.getDefault().toString()).addSourceCode(");\n");
                            }
                            else if(prop.isRequired())
                                exceptionAndCleanup(store, bundle.messageString("Macro.OptionRequired.Error.txt", prop.getLabel(Locale.getDefault()) ) );
                            else
                                request.addSourceCode("%let ").addSourceCode(actualOptionName).addSourceCode(" = ").addSourceCode(";\n");
                    }

                }
            }

            // Writes each stored option property. A property whose name matched an OPTION.
            // attribute was skipped above, so the stored value is used instead of the default.
            if( propList != null && propList.size() > 0 )
            {

                for( int  i = 0;  i < propList.size(); i++ )
                {
                    String parmValue = null;

                    Property prop = (Property)propList.get(i);

                    String propName = prop.getPropertyName();

                    // A blank PropertyName falls back to the metadata Name.
                    if (propName == null || propName.trim().length() == 0)
                        propName = prop.getName();

                    // The && binds first: either an OPTION role with no target transformations, or
                    // an empty role whatever its transformations, counts as a plain value. That
                    // value is escaped and wrapped in %nrquote, and the loop moves to the next
                    // property.
                    if( (prop.getSpecTargetTransformations().isEmpty() && prop.getPropertyRole().equalsIgnoreCase("OPTION")) || prop.getPropertyRole().length() == 0 )
                    {
                        parmValue = request.getEscapedMacroValue(prop.getDefaultValue());
                        request.addSourceCode("%let ").addSourceCode(propName).addSourceCode(" = %nrquote(").addSourceCode(parmValue).addSourceCode(");\n");
                        continue;
                    }

                    // Every other property must have at least one target transformation;
                    // elementAt(0) throws otherwise. Only the first transformation's source
                    // specifications determine the value.
                    Transformation trf = (Transformation)prop.getSpecTargetTransformations().elementAt(0);

                    AssociationList sourceList = trf.getSourceSpecifications(false);

                    boolean columnValue = false;

                    CMetadata mdObject = null;

                    // Only the first source object decides whether the property becomes a column
                    // list or a single table or library reference.
                    if( !sourceList.isEmpty() )
                    {
                        mdObject = (CMetadata)sourceList.get(0);
                        if( mdObject instanceof Column )
                            columnValue = true;
                    }

                    if( columnValue )
                    {
                        String colList = " ";
                        boolean qualify = false;
                        boolean quoteEach = false;

                        // Roles that contain SQL use this class's makeColumnList. In that call
                        // quoteEach fills the oneLine slot and qualify fills quoteAll, so the
                        // result is a ", "-separated, table-qualified list that wraps at 80
                        // characters. Other roles use the request's own makeColumnList with a
                        // blank seed.
                        if( prop.getPropertyRole().indexOf(SQL) >= 0 )
                            colList = makeColumnList(sourceList, quoteEach, "        ", qualify, ",", request);
                        else
                            colList = request.makeColumnList(sourceList, quoteEach, "        ", qualify, colList, "");

                        request.addSourceCode("%let ").addSourceCode(propName).addSourceCode(" = ").addSourceCode(colList.trim()).addSourceCode(";\n");
                    }
                    else if( mdObject != null )
                    {
                        // Only a PhysicalTable or a SASLibrary source produces a %let; for any
                        // other metadata type generateMetadataObject writes nothing.
                        validVarNameFlag = generateMetadataObject(request, mdObject, validVarNameFlag, validVarNameValue, propName);
                    }
                    else
                    {
                        // With no source specification an empty %let is still written, so the
                        // macro can reference the variable.
                        request.addSourceCode("%let ").addSourceCode(propName).addSourceCode(" = ;\n");
                    }
                }
            }

            request.addSourceCode("\n");

            String columnListValue = " ";

            // The keep list is written only when the first target is a DataTable; its columns are
            // joined by the request's column-list builder and trimmed.
            if( su.getClassifierTargets().size() > 0 && (su.getClassifierTargets().elementAt(0) instanceof DataTable) )
            {
                DataTable targetDt = (DataTable)su.getClassifierTargets().elementAt(0);

                columnListValue = request.makeColumnList( targetDt.getColumns(), false, "        ", false, columnListValue, "");

                request.addCommentLine(bundle.getString("Macro.Keep.comment.txt")).addSourceCode("%let keep = ").addSourceCode(columnListValue.trim()).addSourceCode(";\n\n");
            }

            // Caller-supplied code comes after every %let, so it can use the variables defined
            // above.
            if( additionalCode != null )
                request.addSourceCode(additionalCode).addSourceCode("\n\n");

            // The restore reads etls_vvnOption, which is only set when generateMetadataObject
            // wrote the save, so the flag keeps the restore from referencing a variable that was
            // never set.
            if( validVarNameFlag && !validVarNameValue.equals("ANY") )
                request.addSourceCode("options validVarname = &etls_vvnOption;\n\n");

            request.genRCSetCall("&syserr", false);
            request.genRCSetCall("&sysrc", false);
            request.genRCSetCall("&sqlrc");

            }
            finally {
            // The store created for the entity lookup is released on every exit.
            if(store!=null)
                store.dispose();
            }

    }

    /**
     * Always throws. Because CodegenException is thrown without a throws clause it is unchecked,
     * so callers need no return after the call. The store is disposed first.
     */
    private static void exceptionAndCleanup(MdObjectStore store, String errorMsg)
    {
        if(store!=null) store.dispose();
        throw new CodegenException(errorMsg);
    }



    /**
     * A property matches when its owning prototype's first user is this exact step instance (==
     * identity) and its first using prototype has the table's FQID (compared case-insensitively).
     * The part of the partner name before the first colon becomes the name: "SRC:Table" gives SRC,
     * while "DEFAULT:x" and names without a colon give nothing. A later match overwrites an
     * earlier one, and null means the caller uses the positional fallback.
     */
    private static String getTableMacroVariable( List mList, DataTable sourceDt, TransformationStep trfStep ) throws MdException
    {

       String mVar = null;

       for( int i = 0; i < mList.size(); i++ )
       {
           AssociationProperty prop = (AssociationProperty)mList.get(i);

           Prototype protoTp =prop.getOwningPrototype();

           if( !protoTp.getUsedByPrototypes(false).isEmpty())
           {
               if( protoTp.getUsedByPrototypes(false).get(0) == trfStep )
               {
                   if( !prop.getUsingPrototypes().isEmpty() && ((CMetadata)prop.getUsingPrototypes().get(0)).getFQID().equalsIgnoreCase(sourceDt.getFQID()) )
                   {
                       String spName = prop.getPartnerName();
                       if( spName.indexOf(":") > - 1 && spName.indexOf("DEFAULT") == -1 )
                       {
                          mVar = spName.substring(0, spName.indexOf(":"));
                       }
                   }

               }
           }
       }

       return mVar;
    }


    /**
     * getPrototype is found by reflection, so the utility interface need not declare it. getMethod
     * only finds a public method whose single parameter is exactly MdObjectStore. All reflective
     * failures yield null, which executeUtility reports as a missing entity.
     */
    private static Entity getEntityFromTransform(MdObjectStore store, TransformationStep trfStep, ClassifierMapUtilityInterface clmUtility )throws MdException
    {
        Entity result = null;

        try {

          Method method = clmUtility.getClass().getMethod("getPrototype", new Class[] {MdObjectStore.class});
          // The prototype is created in the caller's store, which executeUtility disposes when it
          // finishes.
          Prototype prototype = (Prototype)method.invoke(clmUtility, store);
          result = getEntity(store, prototype);
        }
        catch(NoSuchMethodException e)
        {
          // ignore
        }
        catch (InvocationTargetException e)
        {
          // ignore
        }
        catch(IllegalAccessException e)
        {
          // ignore
        }
        return result;
    }

    /**
     * Get the IWF Entity object associated with the given Prototype.
     * The Entity is built from the Prototype's Entity Container, a Property
     * whose default value is "com.ralnoro.entities.RemoteEntityInterface"
     * or whose name is "Entity".
     *
     * @param store the MdObjectStore
     * @param prototype the Prototype holding the Entity Container
     * @return The IWF Entity representation, or null if the Prototype
     *          does not have an Entity Container.
     * @throws MdException
     */
    public static Entity getEntity (MdObjectStore store, Prototype prototype)
       throws MdException
    {

        Property entityContainer = getEntityContainerFromPrototype (prototype);
        if (entityContainer == null) return null;

        // The container is re-read through the template, and the entity is populated from this
        // reloaded copy rather than from the property found in the prototype.
        Property pContainer = (Property)MetadataUtil.getMetadataAllDepths(entityContainer,
                                                             null,
                                                             null,
                                                             "<TEMPLATES>   <Property Id=\"\" Name=\"\">      <ExternalIdentities/>      <UsingPrototype/>      <Customizers/>      <PrimaryPropertyGroup/>      <OwningType/>      <Properties/>      <LocalizedAttributes/>      <StoredConfiguration/>      <Editors/>      <Resources/>      <Properties/>   </Property></TEMPLATES>",
                                                             268, true);

        Entity ne = new Entity();

        MdOMAEntityUtility.populateEntityFromOMRProperty(ne, pContainer);

        return ne;
    }



   /**
     * Gets the Entity Container Property: the first Property whose default
     * value is "com.ralnoro.entities.RemoteEntityInterface" or whose name is
     * "Entity". A ClassifierMap's own properties are searched first; otherwise
     * the properties of an "EntitySet" or "Parameters" property set are used,
     * or, for a PropertySet, its own properties.
     *
     * @param root The ETL Metadata Object
     * @return The Entity Container Property, or null if none is found
     * @throws MdException
     */
    public static Property getEntityContainerFromPrototype(Root root) throws MdException
    {
        // If several sets are named EntitySet or Parameters, the last one in list order provides
        // entryList.
        AssociationList assocList = root.getPropertySets();

        AssociationList entryList = null;
        for (int i = 0; i < assocList.size(); i++)
        {
            PropertySet propSet = (PropertySet)assocList.get(i);
            if (propSet.getName().equalsIgnoreCase("EntitySet") || propSet.getName().equalsIgnoreCase(PARAMETERS_ENTITY_CONTAINER_NAME))
            {
                entryList = propSet.getProperties();
            }
        }

        // A ClassifierMap returns at its first matching own property. If none matches, the search
        // falls through to the property-set entries. For a PropertySet root, its own properties
        // replace any set found above.
        if (root instanceof ClassifierMap)
        {

           AssociationList classifierMapList = ((ClassifierMap)root).getProperties();

           for (int k = 0; k < classifierMapList.size(); k++)
           {

                Property prop = (Property)classifierMapList.get(k);

                // getDefaultValue() is compared with equals, so each property's default value must
                // be non-null.
                if (prop.getDefaultValue().equals("com.ralnoro.entities.RemoteEntityInterface") ||
                    prop.getName().equalsIgnoreCase("Entity"))
                {
                    return prop;
                }
            }
        }
        else if (root instanceof PropertySet)
        {
           entryList = ((PropertySet)root).getProperties();
        }

        if (entryList == null)
            return null;

        for (int k = 0; k < entryList.size(); k++)
        {

            Property prop = (Property)entryList.get(k);

            // first property whose default value is the RemoteEntityInterface
            // class name or whose name is "Entity"

            if (prop.getDefaultValue().equals("com.ralnoro.entities.RemoteEntityInterface") ||
                prop.getName().equalsIgnoreCase("Entity"))
                return prop;
        }

        return null;
    }

    /**
     * Gets the Entity Container Property: the first Property whose default
     * value is "com.ralnoro.entities.RemoteEntityInterface" or whose name is
     * "Entity". A ClassifierMap's own properties are searched first; otherwise
     * the properties of an "EntitySet" or "Parameters" property set are used,
     * or, for a PropertySet, its own properties.
     *
     * @param root The ETL Metadata Object
     * @param subTree flag passed on to getProperties
     * @return The Entity Container Property, or null if none is found
     * @throws MdException
     */
    public static Property getEntityContainerFromPrototype(Root root, boolean subTree) throws MdException
    {
        // Follows the same search order as the single-argument overload; subTree is forwarded to
        // every getProperties call.
        AssociationList assocList = root.getPropertySets();

        AssociationList entryList = null;
        for (int i = 0; i < assocList.size(); i++)
        {
            PropertySet propSet = (PropertySet)assocList.get(i);
            if (propSet.getName().equalsIgnoreCase("EntitySet") || propSet.getName().equalsIgnoreCase(PARAMETERS_ENTITY_CONTAINER_NAME))
            {
                entryList = propSet.getProperties(subTree);
            }
        }

        // The ClassifierMap's own properties are searched before the property-set entries, just as
        // in the other overload.
        if (root instanceof ClassifierMap)
        {

           AssociationList classifierMapList = ((ClassifierMap)root).getProperties(subTree);

           for (int k = 0; k < classifierMapList.size(); k++)
           {

                Property prop = (Property)classifierMapList.get(k);

                if (prop.getDefaultValue().equals("com.ralnoro.entities.RemoteEntityInterface") ||
                    prop.getName().equalsIgnoreCase("Entity"))
                {
                    return prop;
                }
            }
        }
        else if (root instanceof PropertySet)
        {
           entryList = ((PropertySet)root).getProperties(subTree);
        }

        if (entryList == null)
            return null;

        for (int k = 0; k < entryList.size(); k++)
        {

            Property prop = (Property)entryList.get(k);

            // first property whose default value is the RemoteEntityInterface
            // class name or whose name is "Entity"

            if (prop.getDefaultValue().equals("com.ralnoro.entities.RemoteEntityInterface") ||
                prop.getName().equalsIgnoreCase("Entity"))
                return prop;
        }

        return null;
    }




    /**
     * Builds a list of table.column names joined by separator. Entries that are not Column objects
     * are skipped. Each column's table must be a PhysicalTable, and its SAS table name is used as
     * the qualifier. An empty list returns "".
     */
    public static String makeColumnList(List columnList,
                                            boolean oneLine,
                                            String startingIndent,
                                            boolean quoteAll,
                                            String separator,
                                            CodegenRequest request)
                                            throws MdException
    {
        // When the request asks for quoting, each column name goes through getQuotedString with
        // quoteAll; otherwise it is used as is.
        boolean useQuotes = request.getQuoting();

        int size = columnList.size();

        if (size == 0)
            return "";

        // any separator other than a single blank gets a trailing blank
        if (!separator.equals(" "))
            separator = separator + " ";

        StringBuffer dataList = new StringBuffer();

        String qtable;
        int len = startingIndent.length();

        for (int i = 0; i < size; i++)
        {
            Object listObj = columnList.get(i);

            if (listObj instanceof Column)
            {
                Column column = (Column)listObj;

                qtable = ((PhysicalTable)column.getTable()).getSASTableName();

                String qfield;
                if (useQuotes)
                    qfield =qtable+'.'+DBMSNamesUtil.getQuotedString(column.getSASColumnName(), quoteAll);
                else
                    qfield =qtable+'.'+column.getSASColumnName();


                // Disallow the ability to delimit a newline if the
                // list of columns should be generated on one line.
                if (oneLine)
                {
                    // When oneLine is true, every name after the first starts a new line after the
                    // separator and indent, and no length count is kept.
                    if ( i > 0 )
                        dataList.append(separator).append("\n").append(startingIndent);
                }
                else
                {
                    // len starts at the indent length, and a name that would push the line past 80
                    // characters starts a new line. For example, with an indent of 8 and separator
                    // ", ", the first name SALES.AMOUNT (12 characters) brings len to 8 + 12 + 2 =
                    // 22.
                    if ( (len + qfield.length()) > 80 )
                    {
                        dataList.append(separator).append("\n").append(startingIndent);
                        len = startingIndent.length();
                    }
                    else if ( i > 0 )
                    {
                        dataList.append(separator);
                    }

                    // The separator length is counted even after the first name, before any
                    // separator has been written.
                    len += qfield.length() + separator.length();
                }

                dataList.append(qfield);
            }
        }
        return dataList.toString();
    }

 /**
  * Returns the updated VALIDVARNAME flag, and the caller must keep the result. accessPath runs
  * first, so whatever it adds to request comes before the %let. A table becomes libref.table, with
  * the table name quoted when its DBMS naming needs it. A library becomes its escaped libref. Any
  * other object type writes nothing and returns the flag unchanged.
  */
 private static boolean generateMetadataObject(CodegenRequest request, CMetadata mObject, boolean validVarNameFlag, String validVarNameValue, String parmName)
        throws MdException
 {
       if( mObject instanceof PhysicalTable )
       {
          PhysicalTable dt = (PhysicalTable)mObject;
          PhysicalTableCG physicalTableCG = (PhysicalTableCG)CodeGenUtil.getCodeGenClass(dt);
          physicalTableCG.accessPath(request);
          boolean needQuotes = DBMSNamesPropertyHandler.needQuotes(dt);

          String tablePath = physicalTableCG.getDataLocation(request, false, false);
          String libref = PhysicalTableCG.getLibref(tablePath);
          String tmppath = PhysicalTableCG.getTableName(tablePath);
          String mVar;

          // A quoted name needs VALIDVARNAME=ANY. The current setting is saved in etls_vvnOption
          // first, unless the global ValidVarName is already ANY or it was saved before; the
          // returned flag tells the caller to restore it.
          if( needQuotes )
          {
                 mVar = libref + "." + DBMSNamesUtil.getQuotedString(tmppath, false);

                 if( !validVarNameFlag && !request.getGlobalData("ValidVarName").equals("ANY") )
                 {
                     validVarNameFlag = true;
                     request.addSourceCode("%let etls_vvnOption = %sysfunc(getOption(VALIDVARNAME)); \n");
                     request.addSourceCode("options validVarname = ANY; \n\n");
                 }
          }
          else
               mVar = libref + "." + tmppath;

          request.addSourceCode("%let ").addSourceCode( parmName ).addSourceCode( " = ").addSourceCode( mVar ).addSourceCode( ";\n" );
       }
       else if( mObject instanceof SASLibrary  )
       {
          SASLibrary lib = (SASLibrary)mObject;

          ((SASLibraryCG)CodeGenUtil.getCodeGenClass(lib)).accessPath(request);

          // The libref is escaped for macro use before it is assigned.
          String useLibref = request.getEscapedMacroValue( lib.getLibref() );
          request.addSourceCode("%let ").addSourceCode( parmName ).addSourceCode( " = ").addSourceCode( useLibref ).addSourceCode( ";\n" );
       }
       return validVarNameFlag;
 }

 /**
  * A null or empty name returns null without any search. PhysicalTable names are split on literal
  * dots, so "lib.dbo.orders" becomes three parts. SASLibrary names are searched as a single
  * libref. Any other type returns null.
  */
 public static CMetadata getEntityDefaultValueObject(ClassifierMap clmap, String objectOMRURI, String objectType )
   throws MdException
 {
   CMetadata cm = null;

   if( objectOMRURI != null && objectOMRURI.length() > 0 )
   {
     if( objectType.equals("PhysicalTable") )
     {
       String tmpName[] = objectOMRURI.split("\\.");
       cm = findTable(tmpName, clmap.getObjectStore());
     }
     else if( objectType.equals("SASLibrary") )
     {
       cm = findLibrary(objectOMRURI, clmap.getObjectStore());
     }
   }

   return cm;
 }

 public static SASLibrary findLibrary(String libref, MdObjectStore mdosStore) throws MdException
 {
   StringBuffer XMLSearch = new StringBuffer(100);

   XMLSearch.append("<XMLSelect search=\"");
   generateXMLLibrarySelect(libref, XMLSearch);
   XMLSearch.append("\"/>");
   XMLSearch.append("<Templates>");
   XMLSearch.append("<SASLibrary Libref=\"\"></SASLibrary>");
   XMLSearch.append("</Templates>");

   int flags = 8580;
   // The store's server-lookup setting is forced on for the query and restored afterwards, so the
   // caller's setting is unchanged once the call returns normally.
   boolean prevSetting = mdosStore.getIsGoToServerForMetadata();
   mdosStore.setIsGotToServerForMetadata(true);
   List sasLibList = MetadataUtil.getMetadataObjectsSubset(mdosStore, Workspace.getWorkspace().getDefaultRepository().getFQID(), "SASLibrary", flags, XMLSearch.toString());
   mdosStore.setIsGotToServerForMetadata(prevSetting);

   SASLibrary tmpSASLibrary = null;

   if( !sasLibList.isEmpty() )
   {
     tmpSASLibrary = (SASLibrary)sasLibList.get(0);
   }

   return tmpSASLibrary;
 }

 public static PhysicalTable findTable(String tmpName[], MdObjectStore mdosStore)
   throws MdException
 {
   PhysicalTable tmpTable = null;
   StringBuffer XMLSearch = new StringBuffer(100);
   String libref = tmpName[0];
   String schemaName = null;
   String tableName = tmpName[tmpName.length-1];

   if( tmpName.length == 3 )
      schemaName = tmpName[1];

   XMLSearch.append("<XMLSelect search=\"");
   generateXMLTableSelect(libref, schemaName, tableName, XMLSearch);
   XMLSearch.append("\"/>");
   XMLSearch.append("<Templates>");
   XMLSearch.append("<PhysicalTable SASTableName=\"\"></PhysicalTable>");
   XMLSearch.append("</Templates>");

   int flags = 8596;
   boolean prevSetting = mdosStore.getIsGoToServerForMetadata();
   mdosStore.setIsGotToServerForMetadata(true);

   List tableList = MetadataUtil.getMetadataObjectsSubset(mdosStore, Workspace.getWorkspace().getDefaultRepository().getFQID(), "PhysicalTable", flags, XMLSearch.toString());
   mdosStore.setIsGotToServerForMetadata(prevSetting);

   if( !tableList.isEmpty() )
   {
     tmpTable = (PhysicalTable)tableList.get(0);
   }

   return tmpTable;
 }

 /**
  * The last part is the column, the second-to-last the table, and the first the libref; a schema
  * is used only when there are exactly four parts. A null, empty or one-element array, or a null
  * libref, returns null before any search.
  */
 public static Column findColumn(String tmpName[], MdObjectStore mdosStore)
   throws MdException
 {
   Column tmpColumn = null;
   StringBuffer XMLSearch = new StringBuffer(100);
   if (tmpName == null) return null;
   if (tmpName.length <= 0) return null;
   String libref = tmpName[0];
   if (libref == null) return null;
   String schemaName = null;
   if (tmpName.length-2 < 0) return null;
   if (tmpName.length-1 < 0) return null;
   String tableName = tmpName[tmpName.length-2];
   String columnName = tmpName[tmpName.length-1];

   if( tmpName.length == 4 )
      schemaName = tmpName[1];

   XMLSearch.append("<XMLSelect search=\"");
   generateXMLColumnSelect(libref, schemaName, tableName, columnName, XMLSearch);
   XMLSearch.append("\"/>");
   XMLSearch.append("<Templates>");
   XMLSearch.append("<Column SASColumnName=\"\"></Column>");
   XMLSearch.append("</Templates>");

   int flags = 8596;
   boolean prevSetting = mdosStore.getIsGoToServerForMetadata();
   mdosStore.setIsGotToServerForMetadata(true);

   List columnList = MetadataUtil.getMetadataObjectsSubset(mdosStore, Workspace.getWorkspace().getDefaultRepository().getFQID(), "Column", flags, XMLSearch.toString());
   mdosStore.setIsGotToServerForMetadata(prevSetting);

   if( !columnList.isEmpty() )
   {
     tmpColumn = (Column)columnList.get(0);
   }

   return tmpColumn;
 }

 /**
  * Appends a Column predicate whose Table association is restricted by the table select, so the
  * column is matched only within the named table and library.
  */
 public static void generateXMLColumnSelect( String libref, String schemaName, String tableName, String columnName, StringBuffer XMLSearch )
   throws MdException
 {
   XMLSearch.append("Column");
   XMLSearch.append("[@SASColumnName='").append( MetadataUtil.cleanStringForXML(columnName) ).append("']");
   XMLSearch.append("[Table/");
   generateXMLTableSelect( libref, schemaName, tableName, XMLSearch );
   XMLSearch.append("]");
 }

 public static void generateXMLLibrarySelect( String libref, StringBuffer XMLSearch )
   throws MdException
 {
   XMLSearch.append("SASLibrary");
   XMLSearch.append("[@LibRef='").append( MetadataUtil.cleanStringForXML(libref) ).append("']");
 }

 /**
  * Restricts a schema by name and by a library that uses it; generateXMLTableSelect calls this
  * only when a schema name is given.
  */
 public static void generateXMLSchemaSelect( String libref, String schemaName, StringBuffer XMLSearch )
   throws MdException
 {
   XMLSearch.append("DatabaseSchema");
   XMLSearch.append("[@SchemaName='").append( MetadataUtil.cleanStringForXML(schemaName) ).append("']");
   XMLSearch.append("[UsedByPackages/");
   generateXMLLibrarySelect(libref, XMLSearch);
   XMLSearch.append("]");
 }

 /**
  * The table is matched through its TablePackage association, which is a schema when schemaName is
  * non-null and otherwise the library directly.
  */
 public static void generateXMLTableSelect( String libref, String schemaName, String tableName, StringBuffer XMLSearch )
   throws MdException
 {
   XMLSearch.append("PhysicalTable");
   XMLSearch.append("[@SASTableName='").append( MetadataUtil.cleanStringForXML(tableName) ).append("']");
   XMLSearch.append("[TablePackage/");
   if( schemaName != null)
     generateXMLSchemaSelect( libref, schemaName, XMLSearch );
   else
     generateXMLLibrarySelect( libref, XMLSearch );
   XMLSearch.append("]");
 }

 /**
  * Returns the value of the node's first child, or "" when there are no children. Under DOM rules
  * getNodeValue is null for an element child, so a null result is possible.
  */
 private static String getValueForNode(Node node)
 {
   String result = "";
   Node results = node.getChildNodes().item(0);
   if (results != null) return results.getNodeValue();
   return result;
 }

 /**
  * Returns the first element with the tag in document order, or null for a null document or no
  * match.
  */
 private static Node getNodeForTag(Document doc, String tagName)
 {
   if (doc == null) return null;
   if(doc.getElementsByTagName(tagName) == null) return null;
   if(doc.getElementsByTagName(tagName).getLength() > 0) return doc.getElementsByTagName(tagName).item(0);
   return null;
 }

 /**
  * Reads LookupColumn (a dotted libref[.schema].table.column) and an optional LimitObservations
  * from the attribute's configuration XML. It then opens the default application server, submits
  * the library access code, and runs a SELECT DISTINCT on the column. The first non-null trimmed
  * value is returned. Every failure returns "", and the server is disposed on each path after it
  * is created.
  */
 private static String getDefaultLookupValue(CMetadata clmap, AttributeDescriptorInterface prop)
 {
   String result = "";

   String configXML = prop.getConfigurationXML();
   Document doc = null;
   if (configXML != null && configXML.length() > 0)
   {
     try
     {
       doc = MetadataUtil.parseXML(configXML);
     }
     catch (MdException e)
     {
       return result;
     }

     Node node = getNodeForTag(doc, "LookupColumn");

     String colValue = getValueForNode(node);

     String[] typedInColumnName = colValue.split("\\.");

     // -1 means no observation limit; a LimitObservations value of 0 still produces obs=0.
     int obs = -1;

     Node limitObsNode = getNodeForTag(doc, "LimitObservations");

     if( limitObsNode != null )
     {
        String limitString = getValueForNode(limitObsNode);
        if (limitString != null && limitString.length() > 0)
          obs = Integer.parseInt(limitString);
     }

     WsAppServer as = WsAppServer.createDefaultAppServer();

     try
     {
       as.open();
     }
     catch( WsAppServerFailException e )
     {
       if( as != null )
         as.dispose();

       return result;
     }

     SASCodeGeneration sgc = new SASCodeGeneration();

     StringBuffer sqlSelect = new StringBuffer();
     String sqlFrom = "";

     String fullPath = "";

     for( int i = 0; i < typedInColumnName.length; i++ )
     {
        fullPath += typedInColumnName[i].trim() + '.';
     }

     fullPath = fullPath.substring(0, fullPath.length()-1);

     MVAResultSet rs = null;

     try
     {
       // The library is found from the first path part, and its libref also names the table in the
       // query, whatever library the column's table belongs to.
       SASLibrary sl = findLibrary(typedInColumnName[0], clmap.getObjectStore());
       StringBuffer codeStringBuffer = new StringBuffer();

       // The return-code setup is placed at the start of the submitted code, ahead of the library
       // access statements.
       codeStringBuffer.append(sgc.getReturnCodeSetup());

       codeStringBuffer.append( LibraryUtil.accessPath( sl, as.getServerContext() ) );

       Column col = findColumn(typedInColumnName, clmap.getObjectStore());

       // If the column is not found, the method returns before anything is submitted, and the
       // server is disposed here because the finally block below does not cover this path.
       if( col == null )
       {
           if( as != null )
              as.dispose();
           return result;
       }

       PhysicalTable pt = (PhysicalTable)col.getTable();

       // Quoting of the table and column names depends on the physical table's DBMS naming.
       String tmpTableName = DBMSNamesUtil.getQuotedString(pt.getSASTableName(), pt, false);
       String tmpColumnName = DBMSNamesUtil.getQuotedString(col.getSASColumnName(), pt, false);

       String outputTable = sl.getLibref() + "." + tmpTableName;

       try
       {
         as.submitSASCode( codeStringBuffer.toString() );
       }
       catch( WsAppServerCodeException e )
       {
         if( as != null )
            as.dispose();

         return result;
       }
       catch( WsAppServerFailException e )
       {
         if( as != null )
            as.dispose();

         return result;
       }

       sqlSelect.append("select distinct ");
       sqlSelect.append(tmpColumnName);

       sqlFrom = " from ";
       sqlFrom += outputTable;
       sqlFrom += "(keep=" + tmpColumnName;
       // For libref L, table T, column C and a limit of 10, the statement becomes select distinct
       // C from L.T(keep=C obs=10 ).
       if( obs > -1 )
         sqlFrom += " obs=" + String.valueOf(obs) + " ";

       sqlFrom +=  ")" ;
     }
     catch( MdException e )
     {
          if( as != null )
             as.dispose();

          return result;
     }

     try
     {
        rs = as.submitSQLStatement( sqlSelect.append(sqlFrom).toString() );

        List values = new ArrayList();

        // Rows whose first column is null are skipped, and only the first kept value is returned,
        // so the result follows the order in which the server returns rows.
        while( rs.next() )
        {
          Object val = rs.getObject(1);
          if( val != null )
            values.add(val.toString().trim());
        }

        if( !values.isEmpty() )
        {
           result = values.get(0).toString();
        }
     }catch( WsAppServerFailException e )
     {
          return result;
     }
     catch( SQLException e )
     {
          return result;
     }
     finally
     {
          // The result set is closed and the server disposed on every exit from the query,
          // including the early returns in the catch blocks.
          if( rs != null )
          {
             try
             {
               rs.close();
             }
             catch (SQLException e)
             {
             }
          }

          if( as != null )
             as.dispose();
          }
   }

   return result;
 }

}
