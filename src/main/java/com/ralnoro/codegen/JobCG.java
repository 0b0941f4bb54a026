package com.ralnoro.codegen;

import com.ralnoro.metadata.AbstractTransformation;
import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.Job;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.TransformationStep;

/**
 * Generates a job: its header comment and then each of its activities (or its user-written
 * code), with the job registered as the request's current job meanwhile. Loaded by CodeGenUtil
 * for a request on a Job and for a job inside a step.
 */
public class JobCG extends CodeGenRoot {

    public void codeGenSelfOnly(CodegenRequest request) throws MdException {
        Job job = (Job) getMetadataClass();
        AbstractTransformation caller = request.getCurrentTransformation();
        boolean nested = caller instanceof TransformationStep
                && ((TransformationStep) caller).getTransformations(false).contains(job);

        // One call loads the activities, their steps and the steps' transformations.
        GetMetadataUtil.getJobMetadata(job);

        request.setCurrentJob(job);
        try {
            // Job status (record counts before and after each target) is asked for by the caller.
            if (CodegenRequest.GLOBAL_YES.equals(request.getGlobalData(CodegenRequest.JOB_STATUS)))
                request.setJobStatus(job);

            request.addJobComment(job);

            // addJobComment notes that an inactive job gets no code.
            if (job.getIsActive() <= 0)
                return;

            // The return codes (and the start time of the statistics, as the steps keep
            // etls_stepStart) are set up by the outermost job: a job inside a step shares them
            // with the job around it.
            boolean processStats =
                CodegenRequest.GLOBAL_YES.equals(request.getGlobalData(CodegenRequest.PROCESS_STATS));
            if (!nested) {
                request.genReturnCodeSetup();
                if (processStats)
                    request.addSourceCode("%let etls_startTime = %sysfunc(datetime(), datetime19.2); \n")
                           .addSourceCode("libname " + CodegenRequest.PARALLEL_WORK_LIBREF + " (work); \n\n");
            }

            if (job.getIsUserDefined() > 0) {
                request.genUWC(job);
            } else {
                AssociationList activities = job.getJobActivities();
                for (int i = 0; i < activities.size(); i++)
                    CodeGenUtil.getCodeGenClass((CMetadata) activities.get(i)).codeGen(request);
            }

            if (processStats) {
                request.incrementProcessNumber();
                request.genCreateProcessStatTable(job, null, "\"&etls_startTime\"dt", "datetime()",
                                                  "&job_rc");
            }
        } finally {
            request.endCurrentJob();
        }
    }
}
