package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Event;
import com.ralnoro.metadata.Job;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.SyncStep;
import com.ralnoro.metadata.TransformationActivity;

/**
 * Generates code for a SyncStep. A step with no transformations gets its code from user-written
 * code or from its first triggered event, and only when it is active.
 */
public class SyncStepCG extends CodeGenRoot
{
  public void codeGen(CodegenRequest req) throws MdException
  {
    SyncStep ss = (SyncStep) getMetadataClass();
    // The FQID check and add come before codeGenSelfOnly, so generating this step again within the
    // same request returns at once.
    if (req.onContextList(ss.getFQID()))
      return;

    req.addContextList(ss.getFQID());
    req.setCurrentTransformation(ss);

    codeGenSelfOnly(req);
  }


  /**
   * This will codegen for THIS component only, without
   * checking or updating the context list.
   */
  public void codeGenSelfOnly(CodegenRequest req) throws MdException
  {
    SyncStep ss = (SyncStep) getMetadataClass();

    if (ss.getTransformations().size() == 0)
    {
      // If the transformation step does not contain any
      // transformations, assume they're hidden.  Better
      // call GetMetadataUtil to make sure it returns
      // the correct value.
      AssociationList al = ss.getTriggeredEvents(false);
      
      // Step metadata is fetched when the triggered-events list has state 0, before the checks
      // below read the step's properties.
      if (al.getState() == 0)
        GetMetadataUtil.getTransformationStepMetadata(ss);
      
      req.addStepComment(ss);
      
      // An inactive step still gets its step comment, because addStepComment runs before this
      // check, but it gets no code.
      if (ss.getIsActive() == 0)
        return;

      if (ss.getIsUserDefined() > 0)
        req.genUWC(ss);
      else
      {
        al = ss.getTriggeredEvents();
        if (al.size() > 0)
        {
          // Only the first triggered event generates code; any further events are ignored.
          Event e = (Event) al.get(0);
          CodeGenUtil.getCodeGenClass(e).codeGen(req);
        }
      }
      return;
    }

    if (TransformationActivityCG.isContentsStep(ss))
      req.setGlobalData("ContentsStep", "Y");

    AssociationList act = ss.getTransformations(false);
    if (act.getState() == 0)
      GetMetadataUtil.getTransformationStepMetadata(ss);
    
    // The transformation step wherein the user can also
    // choose the transformations will also have to check it's active
    // property.  If it's inactive, then it must stop.
    if (ss.getTransformations().size() > 1 && ss.getIsActive() == 0)      
      return;    

    // "Process Stats" is read once and tested again at the end, so the start-time macro and the
    // statistics table are always emitted as a pair.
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
    AssociationList tc = ss.getTransformations(false);
    ClassifierMap cm;
    int sz = tc.size();
    // The else branch runs only when the step has no members and is user-defined. Members that are
    // not ClassifierMaps are skipped.
    if (sz > 0 || ss.getIsUserDefined() <= 0)
      for (int i = 0; i < sz; i++)
      {
        if (tc.get(i) instanceof ClassifierMap)
        {
          cm = (ClassifierMap) tc.get(i);
          CodeGenUtil.getCodeGenClass(cm).codeGen(req);
        }
      }
    else
    {
      req.addStepComment(ss);
      req.genUWC(ss);
    }

    if (TransformationActivityCG.isContentsStep(ss))
      req.removeGlobalData("ContentsStep");

    if (processStats.equals("Y"))
    {
      req.incrementProcessNumber(); // Bump the process number for the next step.

      // This requires the step to have at least one activity, and that activity to have at least
      // one job.
      Job job = (Job) ((TransformationActivity) ss.
                        getActivities(false).get(0)).getJobs(false).get(0);
      
      req.genCreateProcessStatTable(job,
                                ss,
                                "\"&etls_stepStart\"dt",
                                "datetime()",
                                "&trans_rc");
    }
  }
}
