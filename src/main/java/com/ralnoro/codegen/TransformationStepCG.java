package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Job;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.TransformationActivity;
import com.ralnoro.metadata.TransformationStep;

/**
 * Like SyncStepCG, but members may also be Jobs, which are generated through their own codegen
 * class.
 */
public class TransformationStepCG extends CodeGenRoot
{
  public TransformationStepCG()
  {
  }

  public void codeGen(CodegenRequest req) throws MdException
  {
    TransformationStep ts = (TransformationStep) getMetadataClass();

    // The FQID check and add come before codeGenSelfOnly, so generating this step again within the
    // same request returns at once.
    if (req.onContextList(ts.getFQID()))
      return;

    req.addContextList(ts.getFQID());
    req.setCurrentTransformation(ts);

    codeGenSelfOnly(req);
  }

  public void codeGenSelfOnly(CodegenRequest req) throws MdException
  {
    TransformationStep ts = (TransformationStep) getMetadataClass();

    if (TransformationActivityCG.isContentsStep(ts))
      req.setGlobalData("ContentsStep", "Y");

    AssociationList act = ts.getTransformations(false);
    // Step metadata is fetched when the transformations list has state 0, before its size is
    // tested below.
    if (act.getState() == 0)
      GetMetadataUtil.getTransformationStepMetadata(ts);
    
    // The transformation step wherein the user can also
    // choose the transformations will also have to check it's active
    // property.  If it's inactive, then it must stop.
    if (ts.getTransformations().size() > 1 && ts.getIsActive() == 0)      
    {
      if (TransformationActivityCG.isContentsStep(ts))
        req.removeGlobalData("ContentsStep");
      return;    
    }

    // "Process Stats" is read once and tested again at the end, so the start time and the
    // statistics table are emitted together.
    String processStats = req.getGlobalData("Process Stats");
    if (processStats.equals("Y"))
    {

      // This is the start time that must be used to populate the
      // Start_Date and Start_Time of the processing statistics table.
      req.addSourceCode("%let etls_stepStart").
            addSourceCode(" = %sysfunc(datetime(), datetime19.2); \n\n");

    }

    // The step itself may be in inactive mode, but at least one
    // of the nested steps may be active.
    // So, do *not* add code in the if (m_active == false) case.
    AssociationList tc = ts.getTransformations(false);
    ClassifierMap cm;
    int sz = tc.size();
    // The else branch runs only for a user-defined step with no members, which gets user-written
    // code.
    if (sz > 0 || ts.getIsUserDefined() <= 0)
      for (int i = 0; i < sz; i++)
      {
        if (tc.get(i) instanceof ClassifierMap) {
          cm = (ClassifierMap) tc.get(i);
          CodeGenUtil.getCodeGenClass(cm).codeGen(req);
        }
        else if (tc.get(i) instanceof Job) {
          Job job = (Job) tc.get(i);
          CodeGenUtil.getCodeGenClass(job).codeGen(req);          
        }
      }
    else
    {
      req.addStepComment(ts);
      req.genUWC(ts);
    }

    if (TransformationActivityCG.isContentsStep(ts))
      req.removeGlobalData("ContentsStep");

    if (processStats.equals("Y"))
    {
      req.incrementProcessNumber(); // Bump the process number for the next step.

      // This requires the step to have at least one activity, and that activity to have at least
      // one job.
      Job job = (Job) ((TransformationActivity) ts.
                        getActivities(false).get(0)).getJobs(false).get(0);
      
      req.genCreateProcessStatTable(job,
                                ts,
                                "\"&etls_stepStart\"dt",
                                "datetime()",
                                "&trans_rc");
    }
  }
}
