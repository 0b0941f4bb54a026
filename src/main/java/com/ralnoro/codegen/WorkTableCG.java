package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.StepPrecedence;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.workspace.WAdminResource;

/**
 * Code generation for temporary work tables. Creates the SAS work library
 * for such a table and determines the host it is deployed on.
 */
public class WorkTableCG extends PhysicalTableCG
{
  private static WAdminResource bundle = WAdminResource.getBundle(WorkTableCG.class);

  /**
   * Matched case-insensitively as a substring of a step's transform role.
   */
  private static final String TRANSFER_ROLE = "SASDATATRANSFER";
  public static final String WORK_LIBRARY = "Temp Work Library";

  /**
   * Creates a preassigned "work" SASLibrary for the table and registers it
   * with the deployment and the table's data host.
   *
   * @param request
   * @param deployment
   * @param physicalTable
   * @throws MdException
   */
  public static void getWorkLib(CodegenRequest request,
                   Deployment deployment,
                   PhysicalTable physicalTable)
      throws MdException
  {
    // The library is created in the same object store and repository as the table it serves.
    SASLibrary library = (SASLibrary) MdObjectFactory.createComplexMetadataObject(physicalTable.getObjectStore(),
                          null,
                          WORK_LIBRARY,
                          "SASLibrary",
                          physicalTable.getRepositoryID());
    // The libref is fixed to "work", and the library is marked preassigned.
    library.setLibref("work");
    library.setIsPreassigned(1);

    // This links the library to the table as one of its packages.
    physicalTable.getTablePackages().add(library);

    CodeGenUtil.getCodeGenClass(library);
    // Without a deployment, the table's best deployment is used. The table's code generation class
    // must be a WorkTableCG for this cast.
    if (deployment == null)
    {
      deployment = ((WorkTableCG)CodeGenUtil.getCodeGenClass(physicalTable)).getBestDeployment(request);
    } // end if
    deployment.setLibrary(library);
    // The same host goes to both the deployment and the library's deployed components.
    DeployedComponent deployedComponent = getDataHost(request, physicalTable);
    deployment.setHost(deployedComponent);
    AssociationList deployedComponents = new AssociationList(
                    "DeployedComponents",
                    deployedComponent);
    library.setDeployedComponents(deployedComponents);
  } // end method getWorkLib(CodegenRequest, Deployment, PhysicalTable)

  /**
   * Determine the DeployedComponent associated with the temporary work tablePackage.
   * This is the compute location of the step loading the table, or, for
   * SAS Data Transfer, that of the following step.
   *
   * @param request - CodeGenRequest
   * @param physicalTable - for example, a work table
   */
  public static DeployedComponent getDataHost(CodegenRequest request, PhysicalTable physicalTable)
      throws MdException
  {
    DeployedComponent hostDeployed = null;
    TransformationStep transformationStep = null;
    // errKey is updated before each lookup that may fail. The catch then reports the association
    // missing at the point of failure.
    String errKey = "WorkTableCG.NoTargetClassifierMaps.msg.txt";
    AssociationList targetClassifierMaps = physicalTable.getTargetClassifierMaps(false);
    try
    {
      if (!targetClassifierMaps.isEmpty())
      {
        int size = targetClassifierMaps.size();
        for (int i = 0; i < size; i++)
        {
          ClassifierMap source = (ClassifierMap)targetClassifierMaps.get(i);
          // The first target classifier map that has any step decides the host.
          if (!source.getSteps().isEmpty())
          {
            transformationStep = (TransformationStep)source.getSteps().get(0);
            break;
          }
        }
      }
      // A work table that no step loads has no host to take
      if (transformationStep == null)
        throw new CodegenException(bundle.getString(errKey));
      // A step that is not SAS Data Transfer runs where it computes. Transfer steps take their
      // host from the step after them.
      if ((transformationStep != null)
          && (transformationStep.getTransformRole().toUpperCase().indexOf(TRANSFER_ROLE) == -1))
      {
        // Check compute locations of the transformation
        errKey = "WorkTableCG.NoComputeLocations.msg.txt";
        // Only the first compute location is used. None at all falls back to the application
        // server.
        AssociationList computeLocations = transformationStep.getComputeLocations();
        if (computeLocations.size() > 0)
        {
          hostDeployed = (DeployedComponent)computeLocations.get(0);
        }
        else
        {
          // Fall back to the application server
          hostDeployed = request.getAppServerContext();
        }
      } // end if not SAS Data Transfer
      else
      {
        // For the temp work table dependent on SAS Data Transfer,
        // figure out which host it should register with.
        // first, get my last predecessor dependency
        errKey = "WorkTableCG.NoPredecessorDependencies.msg.txt";
        // Only the first predecessor dependency and its first successor are read.
        StepPrecedence pred = (StepPrecedence)transformationStep.getPredecessorDependencies().get(0);
        // now, get the next step in the current transformation
        errKey = "WorkTableCG.NoSuccessors.msg.txt";
        TransformationStep nextStep = (TransformationStep)pred.getSuccessors().get(0);
        // If my successor is ALSO SAS Data Transfer then I dont care what I register
        // to, so register with the appServer
        if (nextStep.getTransformRole().toUpperCase().indexOf(TRANSFER_ROLE) > -1)
        {
          // Two transfer steps in a row give no compute location to follow, so the application
          // server is used.
          hostDeployed = request.getAppServerContext();
        }
        else
        {
          // Otherwise, figure out compute locations of the dest table
          errKey = "WorkTableCG.NoClassifierMaps.msg.txt";
          // This is the compute location of the next step's first transformation.
          ClassifierMap destMap = (ClassifierMap)nextStep.getTransformations().get(0);
          errKey = "WorkTableCG.NoComputeLocations.msg.txt";
          hostDeployed = (DeployedComponent)destMap.getComputeLocations().get(0);
        } // end else nextstep is sas data transfer
      } // end else SAS Data Transfer
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      // A required association was missing; report which one
      throw new CodegenException(bundle.getString(errKey));
    } // end catch
    return hostDeployed;
  } // end method getDataHost(CodegenRequest, PhysicalTable)
}
