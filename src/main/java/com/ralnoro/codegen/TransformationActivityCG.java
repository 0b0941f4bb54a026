package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.ExternalTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.RelationalSchema;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.metadata.StepPrecedence;
import com.ralnoro.metadata.TransformationActivity;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.metadata.Util;
import com.ralnoro.metadata.WorkTable;
import com.ralnoro.workspace.LibraryUtil;
import com.ralnoro.workspace.SASCodeGeneration;
import com.ralnoro.workspace.ServerSupport;
import com.ralnoro.workspace.WAdminResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Generates the code for a TransformationActivity, either from its steps in dependency order
 * or, for a user defined activity, from its user written code.
 */
public class TransformationActivityCG extends CodeGenRoot
{
	/**
	 * Define a resource bundle object to get messages from the properties file
	 */ 
	private static WAdminResource bundle = WAdminResource.getBundle( TransformationActivityCG.class );

	/**
	 * TRANSFORM_MACRO_NAME the code generation macro name for the step
	 */	
	private static final String TRANSFORM_MACRO_NAME = "etls_transformationStep";	
	
	/**
	 * TRANSFER_CLASS the class name for SASDataTransfer
	 */	
	private static final String TRANSFER_CLASS = "com.ralnoro.wadmin.visuals.SASDataTransfer";	
	
	/**
	 * TRANSFER_ROLE the role name for SASDataTransfer
	 */	
	private static final String TRANSFER_ROLE = "TransferStep";	
	
	/**
	 * CLASS_PROPERTY property name
	 */	
	private static final String CLASS_PROPERTY = "CLASS";

	/**
	 * CONTENTS_ROLE role name for content reader steps
	 */	
	private static final String CONTENTS_ROLE = "Contents";

	/**
	 * CONTENTS_PACKAGE transform package name for content reader steps
	 */	
	private static final String CONTENTS_PACKAGE = "com.ralnoro.wadmin.transforms.contentreaders";

   /**
    * Define the method for generating the step's code.
    * 
    * @param   cgRequest           a CodegenRequest object (@see CodegenRequest)
    * @throws  MdException         is thrown when problems exist during the MRM process
    */
    public void codeGen( CodegenRequest cgRequest ) throws MdException
    {
    	TransformationActivity trnfmAct = ( TransformationActivity ) this.getMetadataClass();

		// Check to see if this step has already been generated in this request
        if ( cgRequest.onContextList( trnfmAct.getFQID() ) ) return;

		// The step has not been generated yet, but mark it as generated for future requests
		cgRequest.addContextList( trnfmAct.getFQID() );
		
		// If the sequence of the sub-steps is not loaded then get the meta data
		if ( trnfmAct.getSteps(false).getState() == 0 ) GetMetadataUtil.getTransformationActivityMetadata( trnfmAct );
		
		List orderedSteps = buildDTree( trnfmAct );
		
		// If not a user defined transform, then need to traverse the dependency tree to generate
		// the code for the sub-steps
		codeGenForSteps( cgRequest, orderedSteps );
	}
	
	/**
    * Generate code for each of the steps in the provided list.
    * 
    * @param   cgRequest           a CodegenRequest object (@see CodegenRequest)
    * @param   orderedSteps		   List of DTreeNode objects in the order that code should be generated
    * @throws  MdException         is thrown when problems exist during the MRM process
    */	
	private void codeGenForSteps( CodegenRequest cgRequest, List orderedSteps ) throws MdException
	{
		TransformationActivity trnfmAct = ( TransformationActivity ) this.getMetadataClass();
    	
    	// Only a non-user-defined activity generates its steps. codeGenSelfOnly at the end emits
    	// code only for a user-defined one.
    	if ( trnfmAct.getIsUserDefined() == 0 )
    	{
            // get application server object. This is where setup & cleanup happens
            ServerContext asObj = cgRequest.getAppServerContext();

            try
            {
            	// determine the server to start transformation steps on
            	ServerContext startServerObj = cgRequest.getCurrentServer();

            	boolean isLoopRangeVar = true;
				TransformationStep step = null;
				Object compObj = null;

				for ( int dm = 0; dm < orderedSteps.size(); dm++)
				{
					compObj = orderedSteps.get(dm);

					// only DTreeNode entries of the sequence are generated
					if ( compObj instanceof DTreeNode )
					{
						DTreeNode tempNode = ( DTreeNode ) compObj;	
						step = tempNode.getStep();
					}
					else
						continue;

					CodeGenInterface cgObj = CodeGenUtil.getCodeGenClass( step );
					// an error while placing the step names this step
					cgRequest.setCurrentTransformation( step );

					ServerContext stepServer = getServerForStep( step, cgRequest.getCurrentServer() );

					// Client-side tasks such as the data transfer step
					// run on the server of the prior step
					if ( isTransferStep( step ) ) 
					{
						// determine appropriate server for this step
						stepServer = getPreviousServer( step, asObj );
						// The role flag stays in the request's global data only while this step
						// generates. It is removed at the end of the iteration so later steps do
						// not see it.
						cgRequest.setGlobalData( TRANSFER_ROLE, "Y" );
					}
					// Content reader steps also run on the server of the prior step
					else if ( isContentsStep( step ) )
					{
						stepServer = getPreviousServer( step, asObj );
						cgRequest.setGlobalData( "ContentsStep", "Y" );
					}

					// default to App Server context if no server specified for step
					if ( stepServer == null ) stepServer = asObj;

					if ( isLoopRangeVar )
					{
						// use the server of an external source table and validate the variable names of the map
						AssociationList inputs = step.getTransformations();
						if ( !inputs.isEmpty() && inputs.get(0) instanceof ClassifierMap )
						{
							ClassifierMap classMap = ( ClassifierMap ) inputs.get(0);

							AssociationList mapSources = classMap.getClassifierSources();
							if ( !mapSources.isEmpty() )
							{
								Object source = mapSources.get(0);
								if ( source instanceof ExternalTable )	
								{
									ExternalTableCG cgExTable = ( ExternalTableCG )CodeGenUtil.getCodeGenClass( ( ExternalTable ) source );
									ServerContext sContext = ( ServerContext ) cgExTable.getModel().getAppServerDC();
									// An external source table's application server overrides any
									// server chosen above, including the prior-step server of a
									// transfer or content reader step.
									stepServer = (sContext == null) ? asObj : sContext;
								}
							}

							// validate the variable name in the map
							AssociationList cSources = classMap.getClassifierSources();
							AssociationList cTargets = classMap.getClassifierTargets();

							if ( this.isContentsStep( step ) )
							{
								// Content Readers generate code based on the Transform Activity targets
								List actives = step.getActivities(false);
								TransformationActivity actObj = ( TransformationActivity ) actives.get(0);
								// Content readers validate variable names against the targets of
								// the step's first activity rather than the map's targets.
								cgRequest.genValidVarName( cSources, actObj.getTransformationTargets(false) );
							}
							else cgRequest.genValidVarName( cSources, cTargets );	
						}	

						// set-up a server support object for the stepServer
						ServerSupport ss = new ServerSupport( stepServer, startServerObj );

						// does this step need to be submitted to a different server for execution
						/*
						* if provider is running locally, or this is a transfer step, then
						* don't set up for a remote submit
						*/    
						boolean localSetUpReq = true;
						// A remote submit wrapper is generated only when the step server is not
						// local to the start server and the step is not a transfer step.
						if ( ss.checkLocal() || isTransferStep(step) ) localSetUpReq = false;
						boolean VVN_ANY = false;

						// The opening here is: access, return code setup, remote macro variables,
						// start submit, then a %macro wrapper. The closing below mirrors it in
						// reverse: restore VALIDVARNAME, return code ending, %mend and call, two
						// unIndents, end submit. Keep the indents and unIndents paired.
						if ( localSetUpReq )
						{
							// generate access to a different host using the ServerSupport class access() method
							cgRequest.addSourceCode( ss.access() );
							cgRequest.addSourceCode( "\n" );

							// generate code to check return codes from remote submit
							cgRequest.genReturnCodeRemoteSetup( ss.getHostName() ) ;    

							// generate macro variables setup on remote host
							cgRequest.genRemoteMacroVariablesSetup( ss.getHostName() ).addSourceCode("\n");  
 
							// Add the start submit code
							cgRequest.addSourceCode( ss.startSubmit( SASCodeGeneration.SYSRPUTSYNC_YES ) );

							cgRequest.indent();
							cgRequest.addSourceCode( "%macro " ).addSourceCode( TRANSFORM_MACRO_NAME )
								.addSourceCode("(); \n").indent();

							// If valid var name is ANY, then set VALIDVARNAME to ANY surrounding the remote submit.
							if ( cgRequest.getGlobalData( "ValidVarName" ).equals("ANY") )
							{
								VVN_ANY = true;
								// The current VALIDVARNAME is saved into vvnOption so it can be
								// restored after the step code. VVN_ANY makes sure the restore is
								// emitted only when the save was.
								cgRequest.addSourceCode(  "%let vvnOption = %sysfunc(getOption(VALIDVARNAME)); \n" )
									.addSourceCode(  "options validVarname = ANY; \n" );	
							}


							// Add an area for the return codes
							cgRequest.addSourceCode("\n");
							cgRequest.genReturnCodeMacro();

							// The request's current server is the remote step server while the
							// step generates. It is set back to startServerObj once the submit
							// block is closed.
							cgRequest.setCurrentServer( stepServer );
						
							// The parallel task is set only for a LOOP step inside a remote
							// submit, and it is cleared right after the step's code.
							if ( step.getTransformRole().equals("LOOP") )
								cgRequest.setCurrentParallelTask( step.getFQID() );  
						}    

						// Every step generates here, whether or not it was wrapped in a remote
						// submit.
						cgObj.codeGen( cgRequest );

						if ( localSetUpReq )
						{
							if ( step.getTransformRole().equals("LOOP") )
								cgRequest.setCurrentParallelTask( "" ); 
					
							/*
							 * For a remote submit, download the work tables needed by the next steps
							 * that are not local to the remote server.
							 */   

							AssociationList depend = step.getPredecessorDependencies(); 
							// Still inside the remote submit: work tables that feed the following
							// steps are downloaded when those steps' servers are not local, as
							// judged by ss. Following transfer steps are skipped.
							for ( int i = 0; i < depend.size(); i++ )
							{
								StepPrecedence sPrecedence = (StepPrecedence) depend.get(i);
						
								List checkedSteps = getCorrectNextSteps( step, sPrecedence ) ;
						
								for ( int j = 0; j < checkedSteps.size(); j ++ )
								{
									TransformationStep checkedStep = (TransformationStep) checkedSteps.get(j);
									if ( isTransferStep( checkedStep ) ) continue;
									// The start server is passed as lastServerObj. For a loader
									// step whose candidate servers include the start server, that
									// server is then chosen.
									ServerContext checkStepServer = getServerForStep( checkedStep, cgRequest.getCurrentServer(), startServerObj );
									if ( checkStepServer == null ) checkStepServer = asObj;
								
									if ( !(ss.checkLocal( checkStepServer )  ) )
									{
										// The result is the sources of the following step that
										// this step's maps produce. Only WorkTable entries are
										// moved.
										List tableList = triangulateToFindTable( checkedStep, step );
	
										for ( int k = 0; k < tableList.size(); k++ )
										{	
											DataTable iTable = (DataTable ) tableList.get(k);
								
											if ( iTable instanceof WorkTable ) 
											{
												cgRequest.addSectionComment( bundle.messageString("Transfer.ImplicitComment.msg.txt") );
												cgRequest.genDownload( iTable ).addSourceCode("\n");
											}
										}
									}
								}
							}

							if ( VVN_ANY )
							{
								// return the validvarname option
								cgRequest.addSourceCode("options validVarname = &vvnOption;\n\n");
							} 

							// generate code to check return codes from remote submit
							cgRequest.genReturnCodeRemoteEnding();

							cgRequest.unIndent();
							cgRequest.addSourceCode("\n%mend ").addSourceCode( TRANSFORM_MACRO_NAME ).addSourceCode("; \n\n")
								.addSourceCode("%").addSourceCode( TRANSFORM_MACRO_NAME ).addSourceCode( ";\n\n" ) ;

							// unindent the block
							cgRequest.unIndent();
	
							// add the end submit code form ServerSupport
							cgRequest.addSourceCode( ss.endSubmit() );		
					
							cgRequest.setCurrentServer( startServerObj );    
						}
						/*
					 	* upload the work tables needed by next steps that run on a server
					 	* other than the start server
					 	*/
						if ( !isTransferStep( step ) )
						{
							AssociationList dependTable = step.getPredecessorDependencies(); 
							for ( int i = 0; i < dependTable.size(); i++ )
							{
								StepPrecedence sPrecedence = (StepPrecedence) dependTable.get(i);
						
								List checkedSteps = getCorrectNextSteps( step, sPrecedence ) ;
								for ( int n = 0; n < checkedSteps.size(); n ++ )
								{
									TransformationStep checkStep = (TransformationStep) checkedSteps.get(n);
									if ( isTransferStep( checkStep ) ) continue;
							
									// check to see if the next step is remote
									ServerContext checkStepServer = getServerForStep( checkStep, cgRequest.getCurrentServer() );
									if ( checkStepServer == null ) checkStepServer = asObj;
							
									// if the next step is remote, do an upload to the server the next step is on
									if( !(ss.checkLocal( checkStepServer )) && !checkStepServer.getId().equalsIgnoreCase( startServerObj.getId() ) )
									{
										ServerSupport ss1 = new ServerSupport( checkStepServer, startServerObj );

										List tableList = triangulateToFindTable( checkStep, step );

										for ( int j = 0; j < tableList.size(); j++ )
										{
											DataTable iTable = (DataTable ) tableList.get(j);

											if ( iTable instanceof WorkTable ) 
											{
												// generate access to a different host using the ServerSupport class access() method
												cgRequest.addSectionComment( bundle.messageString("Transfer.ImplicitComment.msg.txt") );
												cgRequest.addSourceCode( ss1.access() );

												// generate code to check return codes from remote submit
	                        					cgRequest.genReturnCodeRemoteSetup( ss1.getHostName() ) ;    

												// generate macro variables setup on remote host
												cgRequest.genRemoteMacroVariablesSetup( ss1.getHostName() ).addSourceCode("\n");   
												// Add the start submit code
												cgRequest.addSourceCode( ss1.startSubmit( SASCodeGeneration.SYSRPUTSYNC_YES ) );
												cgRequest.indent().addSourceCode("\n");
												cgRequest.addSourceCode( "%macro " ).addSourceCode( TRANSFORM_MACRO_NAME )
													.addSourceCode("(); \n").indent();
									
												cgRequest.genUpload( iTable ).addSourceCode("\n");
								
												// check the packages still on the remote side
												if ( iTable.getTablePackages().size() > 0 )
												{
													// assign the table's library to work if it is not work
													WorkTableCG cgWTable = ( WorkTableCG )CodeGenUtil.getCodeGenClass( iTable );	
													SASLibrary lib = cgWTable.getBestDeployment( cgRequest ).getLibrary();

													// A table whose library is not work gets its libref
													// assigned to the work library on the remote side,
													// and the libname return code is recorded through
													// &syslibrc.
													if ( lib != null && !lib.getLibref().equalsIgnoreCase( "work" ) )
													{
														cgRequest.addSourceCode("libname ").addSourceCode( lib.getLibref() ).addSourceCode(" (").addSourceCode("work")
																 .addSourceCode("); \n");

														cgRequest.genRCSetCall( "&syslibrc" );      
													}
												}

												// generate code to check return codes from remote submit
	                        					cgRequest.genReturnCodeRemoteEnding();

												cgRequest.unIndent();
												cgRequest.addSourceCode("\n%mend ").addSourceCode( TRANSFORM_MACRO_NAME ).addSourceCode("; \n\n")
													.addSourceCode("%").addSourceCode( TRANSFORM_MACRO_NAME ).addSourceCode( ";\n\n" ) ;

												// unindent the block
	                                			cgRequest.unIndent();

												// add the end submit code form ServerSupport
												cgRequest.addSourceCode( ss1.endSubmit() );	
											}
										}
									}  
								}
							}
						}

						// Clear the step role flags set above
						if ( isTransferStep( step ) )
							cgRequest.removeGlobalData( TRANSFER_ROLE );
						else if ( isContentsStep( step ) )
							cgRequest.removeGlobalData( "ContentsStep" );
					}
				}
            }
            catch ( MdException me )
            {
                // The exception is rethrown unchanged. The signon cache is cleared on both the
                // normal and the failing path.
                throw me;
            }
            finally
            {
                // Always clear the signon cache when done
                ServerSupport.clearSignonCache();
            }
    	}
		codeGenSelfOnly( cgRequest );
	}

	// For a LOOP step, follow the successors until the LOOPEND step and use its successors
	private List getCorrectNextSteps( TransformationStep step, StepPrecedence tPrecedence ) throws MdException                                        
	{
		List stepsFound = new ArrayList();

		// For a LOOP step, successors are followed recursively until a LOOPEND step, and the
		// LOOPEND's successors are returned. Data movement then targets the steps after the loop.
		// If no LOOPEND is reached, the list stays empty.
		if ( step.getTransformRole().equals("LOOP") )
		{
			AssociationList tSuccessor = tPrecedence.getSuccessors();

			for ( int i = 0; i < tSuccessor.size(); i++)
			{
				TransformationStep tempStep = ( TransformationStep ) tSuccessor.get(i);
				AssociationList tDpend = tempStep.getPredecessorDependencies();    
				if ( tempStep.getTransformRole().equals("LOOPEND") )
				{    
					for ( int j = 0; j< tDpend.size(); j++)
					{
						StepPrecedence sPrecedence = (StepPrecedence) tDpend.get(j);
        				stepsFound.addAll( sPrecedence.getSuccessors() );
					}     
				}
				else
				{
					for ( int j = 0; j< tDpend.size(); j++)
					{
						StepPrecedence sPrecedence = (StepPrecedence) tDpend.get(j);
        				stepsFound.addAll( getCorrectNextSteps( step, sPrecedence) );    
					}
				}
			}    
		}
		else stepsFound = tPrecedence.getSuccessors(); 

		return stepsFound;
	}    
		
   /**
    * Define the method for generating the step's code.
    * 
    * @param   cgRequest           a CodegenRequest object (@see CodegenRequest)
    * @throws  MdException         is thrown when problems exist during the MRM process
    */
    public void codeGenSelfOnly( CodegenRequest cgRequest ) throws MdException
    {
    	TransformationActivity trnfmAct = ( TransformationActivity ) this.getMetadataClass();
    	// If the file is a user defined transformation activity, then out the code to the code accumulator
    	if ( trnfmAct.getIsUserDefined() > 0 )
		{
		    cgRequest.genUWC( trnfmAct );
		}
    }

	/**
	 * Finds the source tables of a step that are targets of the maps of the start step.
	 *
	 * @return the list of tables found
	 */
	private List triangulateToFindTable ( TransformationStep aStep, TransformationStep startStep ) throws  MdException
	{
		List workTableList = new ArrayList();

		AssociationList transforms = aStep.getTransformations();
		AssociationList sTransforms = startStep.getTransformations();

		for ( int indx = 0; indx < transforms.size(); indx++)
		{
        	if ( ! (transforms.get( indx ) instanceof ClassifierMap ) ) continue;   

            ClassifierMap map = ( ClassifierMap ) transforms.get( indx );
            AssociationList sources = map.getClassifierSources();
            
			for ( int i = 0; i< sources.size(); i++)
			{
				DataTable checkTable = (DataTable) sources.get( i );
				AssociationList mstarList = checkTable.getTargetClassifierMaps( false );
				if (mstarList.size() > 0)
				{
					ClassifierMap sourceMap = (ClassifierMap) mstarList.get(0);

					String findSourceMap = sourceMap.getId();

					for( int j = 0; j< sTransforms.size(); j++)
					{
						if ( ! (sTransforms.get( j ) instanceof ClassifierMap ) ) continue;
						ClassifierMap eachMap = ( ClassifierMap ) sTransforms.get( j );
						if ( findSourceMap.equalsIgnoreCase( eachMap.getId() ) )
						{
							if ( !workTableList.contains( checkTable ) )
								workTableList.add( checkTable );
						}
					}
				}
			}
		}

		return workTableList;
	}

	public static ServerContext getServerForStep( TransformationStep aStep, ServerContext startingServerObj ) throws MdException
	{
		return getServerForStep( aStep, startingServerObj, null);
	}
	
	/**
	 * Delegates with no CodegenRequest. A physical target table without a library therefore always
	 * throws.
	 */
	public static ServerContext getServerForStep( TransformationStep aStep, ServerContext startingServerObj, ServerContext lastServerObj ) throws MdException
	{
		return getServerForStep( aStep, startingServerObj, lastServerObj, null );
	}

	/**
	 * Loader maps take their candidate servers from the deployments of the target tables'
	 * libraries. If lastServerObj is among those candidates, it alone is kept. Other maps use the
	 * application server of an external target or source table, falling back to startingServerObj.
	 * Compute locations are used only when neither case applies.
	 */
	public static ServerContext getServerForStep( TransformationStep aStep, ServerContext startingServerObj, ServerContext lastServerObj, CodegenRequest cgRequest ) throws MdException
	{   
		List locations = new ArrayList();

		boolean loader = false;

		AssociationList transform = aStep.getTransformations();

		for ( int i = 0; i < transform.size(); i++)
		{
			if ( transform.get(i) instanceof ClassifierMap )
			{
				ClassifierMap cMap = (ClassifierMap) transform.get(i);

				// If this is a loader transformation, use the server from the associated table(s)
                if ( CodeGenUtil.isLoaderTransformation( cMap ) )
				{
					loader = true;
					AssociationList targets = cMap.getClassifierTargets();

					for ( int j=0; j < targets.size(); j++ ) 
               		{
                  		DataTable target = ( DataTable ) targets.get( j );
                  		RelationalSchema rSch = target.getTablePackage();
         
						// Throw an exception if a physical target table has no library
						if ( rSch == null && target.getCMetadataType().equals("PhysicalTable"))
						{
							String libName = target.getName();
							if ( target instanceof PhysicalTable )
								 libName = ((PhysicalTable)target).getSASTableName();
							if ( cgRequest == null || cgRequest.isThrowingExceptions() )
								throw new CodegenException( bundle.messageString("PROCESS.NoLibraryForTable.msg.txt", libName) );
						}
         
						if ( rSch instanceof SASLibrary )
                  			locations.addAll( LibraryUtil.getClientLibrary( (SASLibrary)rSch, startingServerObj ).getDeployedComponents() );
						else if ( rSch != null ) 
						{ 
                  			// A schema that is not a SAS library contributes the servers of every
                  			// SAS library that uses it.
                  			AssociationList usFrom = rSch.getUsedByPackages();

							for ( int k = 0; k < usFrom.size(); k++ )
							{
                        		SASLibrary lib = ( SASLibrary ) usFrom.get(k);
                        		locations.addAll( LibraryUtil.getClientLibrary( lib, startingServerObj ).getDeployedComponents() );
							}
						}
               		}
					if (lastServerObj != null)
					{
						boolean match = false;
						for (int k=0; k<locations.size(); k++)
							if (((ServerContext)locations.get(k)).getId().equals(lastServerObj.getId()))
							{
								match = true;
								break;
							}
						if (match)
						{
							locations.clear();
							locations.add(lastServerObj);
						}
					}
				}
				else
				{
					// Use the server of an external target table
					AssociationList targets = cMap.getClassifierTargets();
					if ( !targets.isEmpty() )
					{
						Object tOut = targets.get(0);
						if ( tOut instanceof ExternalTable )	
						{
							ExternalTableCG cgExTable = ( ExternalTableCG )CodeGenUtil.getCodeGenClass( ( ExternalTable ) tOut );
							ServerContext sContext = ( ServerContext ) cgExTable.getModel().getAppServerDC();
							if ( sContext == null ) locations.add( startingServerObj );
							else locations.add( sContext );
							loader = true;
						}
					}

					// Use the server of an external source table
					AssociationList sourceTables = cMap.getClassifierSources();
	            	if ( !sourceTables.isEmpty() )
	            	{
	                	Object soTable = sourceTables.get(0);
	                	if ( soTable instanceof ExternalTable )	
	                	{
	                    	ExternalTableCG cgExTable = ( ExternalTableCG )CodeGenUtil.getCodeGenClass( ( ExternalTable ) soTable );
							ServerContext sContext = ( ServerContext ) cgExTable.getModel().getAppServerDC();
							if ( sContext == null ) locations.add( startingServerObj );
							else locations.add( sContext );
							loader = true;
	                	}
	            	}
				}
			}
		}

		// Without a loader or external table, use the compute locations of the step
		if ( !loader )
		{ 
			List computeLocations = aStep.getComputeLocations();
			for ( int i = 0; i < computeLocations.size(); i++ )
			{  
				locations.add( (ServerContext) computeLocations.get( i ) );
			}
		}

		// No candidates gives null, and callers fall back to the application server. Several
		// candidates prefer the starting server, otherwise the first. Example: [S2,S1] with
		// starting server S1 gives S1.
		if ( locations.size() == 0 ) return null;
		else if ( locations.size() == 1 ) return ( ServerContext ) locations.get(0);
		else 
		{
			/*
		     * if the possibleLocations contains the startServer, then use the startServer as the server
             * for the step; otherwise default to using the first location in the list 
			 */
			for ( int i = 0; i < locations.size(); i++ )
			{
				ServerContext serverObj = ( ServerContext ) locations.get(i);
				if ( serverObj != null && startingServerObj != null && serverObj.getId().equals( startingServerObj.getId() ) ) 
				{
					return serverObj;
				}
			}
			return (ServerContext) locations.get(0);  
		}
	}

	/**
	 * The server of the first predecessor's first compute location is used. Without a predecessor,
	 * the server of the first source table's library is used, and that path requires the first
	 * transformation to be a ClassifierMap. The fallback is startingServer.
	 */
	public static ServerContext getPreviousServer ( TransformationStep aStep, ServerContext startingServer ) throws MdException
	{
		TransformationStep prevStep = null;
		ServerContext resultServer = startingServer;

		AssociationList depency = aStep.getSuccessorDependencies();

		if ( depency.size() > 0 )
		{
			StepPrecedence stepPrec = (StepPrecedence) depency.get(0);

			AssociationList predecessors = stepPrec.getPredecessors();
			
			prevStep = (TransformationStep) predecessors.get(0);
			AssociationList computeLocations = prevStep.getComputeLocations();
			if ( computeLocations.size() > 0 )
				resultServer = (ServerContext) computeLocations.get(0);
		}
		else
		{ 
			ClassifierMap classMap = (ClassifierMap) aStep.getTransformations().get(0);
			AssociationList srcTables = classMap.getClassifierSources();
			if ( srcTables.size() > 0 )
			{
				DataTable sTable = (DataTable) srcTables.get(0);
				SASLibrary library = LibraryUtil.getLibrary( sTable, startingServer );
				if ( library != null )
					resultServer = LibraryUtil.getServer( library, startingServer );
			}
		}

		return resultServer;
	}

	/**
	 * The server of the first successor is used, or startingServer when it has none. A step with
	 * no successor throws CodegenException.
	 */
	public static ServerContext getNextServer ( TransformationStep aStep, ServerContext startingServer ) throws MdException
	{
		TransformationStep nextStep = null;
		ServerContext serverObj = null;

        AssociationList depencyTable = aStep.getPredecessorDependencies();

		if ( depencyTable.size() > 0 )
		{
			StepPrecedence stepPrecedence = (StepPrecedence) depencyTable.get(0);
			AssociationList sucessors = stepPrecedence.getSuccessors();

			nextStep = (TransformationStep) sucessors.get(0);

			serverObj = getServerForStep( nextStep, startingServer );
			if ( serverObj == null ) serverObj = startingServer;
		}
		else 
		{
			throw new CodegenException( bundle.messageString( "Transfer.NoTarget.msg.txt" ) );
		}
		return serverObj;
	}
	// used for creating a backward pointer structure
	protected List buildDTree( TransformationActivity trnfmAct ) throws MdException
	{
		AssociationList steps = trnfmAct.getSteps(false);
		// callers of the prior-step members may hand in an activity whose steps are not loaded yet
		if ( steps.getState() == 0 ) GetMetadataUtil.getTransformationActivityMetadata( trnfmAct );
		List masterStepList = new ArrayList( steps.size() );
		List runningList = new ArrayList( steps.size() );	
		// holds the nodes fed by a view
		List staleList = new ArrayList();

		for( int i = 0; i < steps.size(); i++ )
		{
			TransformationStep permStep = (TransformationStep) steps.get(i);	
			boolean dependOnView = false;
				
			// Is a source of this step the target of a view?

			if ( !permStep.getTransformations().isEmpty() )
			{
				int loopSize = permStep.getTransformations().size();
				for ( int j = 0 ; j < loopSize; j++ )
				{	
					if ( permStep.getTransformations().get(j) instanceof ClassifierMap )
					{
						ClassifierMap cMap = (ClassifierMap) permStep.getTransformations().get(j);

						int loopTable = cMap.getClassifierSources().size();
				
						for ( int k = 0; k < loopTable; k++ )
						{
							if ( cMap.getClassifierSources().get(k) instanceof PhysicalTable )
							{
								PhysicalTable table = (PhysicalTable) cMap.getClassifierSources().get(k);
	
								PhysicalTableCG phyCG = (PhysicalTableCG) CodeGenUtil.getCodeGenClass( table );		
								AssociationList masters = table.getTargetClassifierMaps(false);
								// Only the first map producing the source table, and only that
								// map's first step, are checked for a view.
								if ( masters.isEmpty() ) continue;
	
								ClassifierMap rMap = (ClassifierMap) masters.get(0);
	
								if ( rMap.getSteps(false).isEmpty() ) continue; 
		
								// Is this a ViewTransformCG transformation step?
								if ( phyCG.isView( (TransformationStep) rMap.getSteps(false).get(0) ) )	
								{
									dependOnView = true;
									break;
								}
					
							}
						}
					}
				}	
			}
			//	Get my "previous" list

			AssociationList predecessors = permStep.getSuccessorDependencies(false);
			List myPreviousSteps = new ArrayList();
			for( int j = 0; j < predecessors.size(); j++ )
			{
				StepPrecedence tPrecedence = (StepPrecedence) predecessors.get(j);
				AssociationList predecessorSteps = tPrecedence.getPredecessors(false);
				for ( int k = 0; k < predecessorSteps.size(); k++ )
				{
					TransformationStep tempStep = (TransformationStep) predecessorSteps.get(k);
					AssociationList activities = tempStep.getActivities(false);
					for ( int n = 0; n < activities.size(); n++ )
					{
						TransformationActivity activity = (TransformationActivity) activities.get(n);
						// Only steps of this same activity count as previous steps, matched by
						// FQID. Precedences that reach into other activities therefore never hold
						// a node back.
						if ( activity.getFQID().equals( trnfmAct.getFQID() ) )
						{
							myPreviousSteps.add( tempStep);
						}
					}
				}
			}

			//	Get my "next" list
			AssociationList successors = permStep.getPredecessorDependencies(false);
			List myNextSteps = new ArrayList();
			for( int m = 0; m < successors.size(); m++ )
			{
				StepPrecedence tPrecedence = (StepPrecedence) successors.get(m);
				AssociationList sucessors = tPrecedence.getSuccessors(false);
				for ( int q = 0; q < sucessors.size(); q++ )
				{
					TransformationStep tempStep = (TransformationStep) sucessors.get(q);
					AssociationList activities = tempStep.getActivities(false);
					for ( int r = 0; r < activities.size(); r++ )
					{
						TransformationActivity activity = (TransformationActivity) activities.get(r);
						if ( activity.getFQID().equals( trnfmAct.getFQID() ) )
						{
							myNextSteps.add( tempStep);
						}
					}
				}
			}

			DTreeNode newItem = new DTreeNode( permStep, myPreviousSteps, myNextSteps, dependOnView );

			if ( dependOnView ) staleList.add( newItem );

			// The step is still in the queue
			runningList.add( newItem );
		}


		Util.printOutputln("Starting order: ");
		for( int i = 0; i < runningList.size(); i++ )
		{
			Util.printOutputln("\t" + ( (DTreeNode)runningList.get(i) ).getStepID() + "    " +
							( (DTreeNode)runningList.get(i) ).getStepName() );
		}
		
		// the nodes with no backward pointers go first in the queue, in the activity's order

		for ( int t = runningList.size() - 1; t >= 0 ; t-- )
        {
			DTreeNode iNode = (DTreeNode) runningList.get(t);
			if ( iNode.getPreviousSteps().size() == 0 )
			{
				masterStepList.add( 0, iNode );    
				runningList.remove( t );
			}
		}
		// now which ones have all dependents in the master queue, start at zero postion.
		int sequenceCode = 0;
		while ( runningList.size() > 0 )
		{
			boolean masterTrigger = false;

			// Scan the waiting nodes from index 0. A node is placed once every previous step is
			// already in masterStepList. It goes right after the predecessor that sits furthest
			// down that list. Example: master [A,B,C] and node D with previous steps A and C gives
			// mSequence 2, so D is inserted at index 3. With only A as a previous step, D goes in
			// at index 1, ahead of B. After each placement the scan restarts at 0, so nodes that
			// were skipped earlier are checked again.
			DTreeNode currentNode = (DTreeNode) runningList.get( sequenceCode );

			// the current node backward pointing steps
			int trackCount = 0;
            int depenSize = currentNode.getPreviousSteps().size();
			// what is the highest index of the backward pointer nodes already in the queue			
			int mSequence = 0;

            for ( int i = 0 ; i < depenSize; i++ )
            {
                TransformationStep checkStep = (TransformationStep) currentNode.getPreviousSteps().get(i);
				boolean fndTarget = false;
				
				for ( int j = 0; j< masterStepList.size(); j++ )
				{
					DTreeNode tNode = (DTreeNode) masterStepList.get(j);
					if ( tNode.getStep().equals( checkStep) )
                    {
						fndTarget = true;
						trackCount++;
						if ( j > mSequence ) mSequence = j;
						break;    
					}
				}
				// Stop at the first previous step not yet placed. trackCount then stays below
				// depenSize and the node waits for a later pass.
				if ( !fndTarget ) break;
			}

			if ( trackCount == depenSize ) masterTrigger = true;

			if ( masterTrigger )
			{
				masterStepList.add( mSequence + 1, currentNode ) ;
				runningList.remove( sequenceCode );  
				sequenceCode = 0;
			}
			
			else sequenceCode++;
		}


		Util.printOutputln("Verify Codegen Step order: ");
		for( int i = 0; i < masterStepList.size(); i++ )
		{
			Util.printOutputln("\t" + ( (DTreeNode)masterStepList.get(i) ).getStepID() + "    " +
							( (DTreeNode)masterStepList.get(i) ).getStepName() );
		}
		return masterStepList;
	}
	

	/**
	 * Build a hashmap of the nodes in the tree.
	 * 
     * @param   treeNodes			List of the DTreeNodes to be loaded into the map
	 */
	private HashMap buildMapOfNodes( List treeNodes )
	{
		HashMap nodeMap = new HashMap( treeNodes.size() );

		int numNodes = treeNodes.size();
		
		for( int i = 0; i < numNodes; i++)
		{
			DTreeNode currentNode = (DTreeNode) treeNodes.get(i);
			nodeMap.put( currentNode.getStepID(), currentNode );
		}

		return nodeMap;
	}

    public void codeGenPriorSteps( TransformationStep stepToAddCode, CodegenRequest cgRequest ) throws MdException
    {
		// generate code to initialize return codes
		cgRequest.genReturnCodeSetup();
		
		codeGenForSteps( cgRequest, getStepSequencePriorToStep( stepToAddCode ) );	
    }

	//	Find prior steps, get their source and target tables 
	//	add them to the list passed in  
    public void getSourceAndTargetTablesOnPriorSteps( TransformationStep stepToAddCode, CodegenRequest cgRequest,
                                              List itemSet) throws MdException
    {
		
		List priorSequence = getStepSequencePriorToStep( stepToAddCode );

		int orderedStepsSize = priorSequence.size();

		for ( int i = 0; i < orderedStepsSize; i++ )
		{
			DTreeNode dNode = (DTreeNode) priorSequence.get(i);
			TransformationStep step = dNode.getStep();
			
			List transformations = step.getTransformations();

			// if it is not a classification step continue
			if (transformations.size() <= 0 ) continue;
			if (!(transformations.get( 0 ) instanceof ClassifierMap ) ) continue;   
			
			ClassifierMap cMap = (ClassifierMap ) transformations.get(0);

			List transformItems = new ArrayList();
			transformItems.addAll( cMap.getClassifierSources() );
			transformItems.addAll( cMap.getClassifierTargets()   );

			int tSize = transformItems.size();
			for ( int j = 0; j < tSize; j++ )
			{
				if ( !itemSet.contains( transformItems.get(j) ) )
						itemSet.add( transformItems.get(j) );
			}

		}
		
	}

	/**
	 * The order is rebuilt on every call. The result is null when the step is last or not in this
	 * activity.
	 */
	public TransformationStep getNextStep( TransformationStep aStep ) throws MdException
	{
		int orderSize = 0;
		TransformationStep nextStep = null;

		TransformationActivity trnfmAct = ( TransformationActivity ) this.getMetadataClass();

		List orderedSteps = buildDTree( trnfmAct );
	    
		orderSize = orderedSteps.size();   
	
		for ( int i = 0; i < orderSize; i++ )
		{
			DTreeNode dNode = (DTreeNode) orderedSteps.get(i);

			if ( dNode.getStepID().equals( aStep.getFQID() ) )
			{
				if ( (i+1) < orderSize )	
				{
                	dNode = (DTreeNode) orderedSteps.get(i+1);
					nextStep = dNode.getStep();
				}
				else nextStep = null;

				break;
			}
		}
		return nextStep;

	}	    
   /**
    * Go backwards collecting the steps prior to the requested one.
    * 
    * @param   stepToCodeFor	the step to find the sequence for
    * @throws  MdException         is thrown when problems exist during the MRM process
    */		
	private List getStepSequencePriorToStep( TransformationStep stepToCodeFor ) throws MdException
	{
		TransformationActivity trnfmAct = ( TransformationActivity ) this.getMetadataClass();

		List orderedSteps = buildDTree( trnfmAct );
	    
		HashMap nodeMap = buildMapOfNodes( orderedSteps );

		// Build a new treeNodes which doesn't include those steps after the target step
		List nodesPriorToTarget = new ArrayList();

		DTreeNode nodeCodeFor = null;

		int nodeCodeForPosition = -1;

		int orderedStepsSize = orderedSteps.size();

		for ( int i = 0; i < orderedStepsSize; i++ )
		{
			nodeCodeFor = (DTreeNode) orderedSteps.get( i );

			if ( nodeCodeFor.getStepID().equals( stepToCodeFor.getFQID() ) )
			{		
				nodeCodeForPosition = i;
				break;
			}
		}

		// A step that is not in this activity leaves the prior sequence empty, so nothing is
		// generated for it.
		if ( nodeCodeForPosition > -1 )
		{
			nodeCodeFor = (DTreeNode) orderedSteps.get( nodeCodeForPosition );
			getStepsPriorToStep( nodeCodeFor, nodesPriorToTarget, nodeMap );
		}
		
		return nodesPriorToTarget;		
	}

	/**
	 * Depth first, each previous step is inserted at the front. Example: D has previous [B,C] and
	 * B has previous [A]. This gives [B], then [A,B], then [C,A,B]. The target step itself is not
	 * included. A step reached by two branches is added once per branch. nodeMap holds every
	 * previous step because previous steps are limited to the same activity.
	 */
	private void getStepsPriorToStep( DTreeNode aNode, List stepSequence, HashMap nodeMap )
	{
		List nodeList = aNode.getPreviousSteps();
		int listSize = nodeList.size();

		DTreeNode prevNode;

		for ( int i = 0; i < listSize; i++ )
		{
			prevNode = (DTreeNode) nodeMap.get( ( (TransformationStep) nodeList.get( i ) ).getFQID() );
			stepSequence.add( 0, prevNode ); 

			getStepsPriorToStep( prevNode, stepSequence, nodeMap);
		}
	}

	public static boolean isTransferStep(TransformationStep step) throws MdException
	{
		// A step is a transfer step if its role contains TransferStep or its first CLASS property
		// equals TRANSFER_CLASS. Any later CLASS properties are ignored.
		if(step.getTransformRole().indexOf(TRANSFER_ROLE) > -1) return true;

		AssociationList props = step.getProperties();
		
		Property prop = null;
		for ( int i = 0; i < props.size(); i++ )
		{
			prop = (Property)props.get(i);
			if ( !prop.getPropertyName().equalsIgnoreCase(CLASS_PROPERTY) ) continue;
			
			if ( prop.getDefaultValue().equals(TRANSFER_CLASS) ) return true;
			
			break;
		}

		return false;
	}

	public static boolean isContentsStep(TransformationStep step) throws MdException
	{
		// Same test as for transfer steps, but the CLASS value only has to contain the content
		// reader package name.
		if(step.getTransformRole().indexOf(CONTENTS_ROLE) > -1) return true;

		AssociationList props = step.getProperties();
		
		Property prop = null;
		for ( int i = 0; i < props.size(); i++ )
		{
			prop = (Property)props.get(i);
			if ( !prop.getPropertyName().equalsIgnoreCase(CLASS_PROPERTY) ) continue;
			
			if ( prop.getDefaultValue().indexOf(CONTENTS_PACKAGE) > -1 ) return true;
			
			break;
		}

		return false;
	}

	// A node of the step dependency tree with the previous and next steps of its step
    protected class DTreeNode
    {
        /**
         * The previous and next lists hold only steps of the same activity.
         */
        private TransformationStep m_step = null;
        private List m_previousSteps = null;
		// whether a source table of the step is the target of a view transformation
		private boolean m_bIsFedByView = false;
		private List m_nextSteps = null;

        protected DTreeNode( TransformationStep step, List backPoints, List frontPoints, boolean isViewParent )
        {
            m_step = step;
            m_previousSteps = backPoints;
            m_bIsFedByView = isViewParent;
			m_nextSteps = frontPoints;
        }
        
        public String getStepID()
		{ 
			return m_step.getFQID();
		}
		
        public String getStepName()
		{
			return m_step.getName();
		}

		public TransformationStep getStep()
		{
			return m_step;
		}

        public String toString()
        {
            return this.getStepName();
        }

		public List getPreviousSteps()
		{
			return m_previousSteps;
		}

		// is this transform being fed to by a view
		public boolean isViewSource()
		{
			return m_bIsFedByView;
		}
		public List getNextSteps()
		{
			return m_nextSteps;
		}
		// Move the child Nodes to the new position indicated within the MasterStepList
		public void moveChildNodes(List masterStepList, int position)
		{
			// limit the position to the end of the list
			if(position > masterStepList.size())
			{
				position = masterStepList.size();
			}
			// position is clamped to the list size. Each matching next step is then removed and
			// reinserted at position + j + 1. Example: position 2 and j 0 give 3.
			masterStepList.add(position, this);
			
			// Check all of the next steps to this step and move them if their step matches
			for( int j = 0; j < this.getNextSteps().size(); j++ )
			{
				TransformationStep nextStep = (TransformationStep)this.getNextSteps().get(j);
				
				// Match this nextStep with a master node and move it behind the current node
				for( int i = 0; i < masterStepList.size(); i++ )
				{                        
					DTreeNode treeNode = (DTreeNode)masterStepList.get(i);     
					if(treeNode.getStepID().equals(nextStep.getFQID()))
					{
						int newPosition = position + j + 1;
						masterStepList.remove(i);						
						treeNode.moveChildNodes(masterStepList, newPosition);
					}
				}											
			}							
		}

    }
}
