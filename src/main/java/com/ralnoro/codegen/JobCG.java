package com.ralnoro.codegen;

/**
 * Generator of a Job, loaded only by name ("Job" + "CG") by CodeGenUtil for a request whose root is a Job (CR:680) and for sub-job steps (TSCG:84). Public no-argument constructor; codeGen(request) generates the whole job inline. It is the natural (and only possible) caller of several package methods that nothing else calls: GetMetadataUtil.getJobMetadata(job), request.setCurrentJob(job) / endCurrentJob(), request.setJobStatus(job) (without it genJobStatusUpdateBefore/After emit nothing), request.addJobComment(job), request.setGlobalData("Process Stats", "Y") and ("Macro Variables", "Y") (read by TransformationStepCG, SyncStepCG, ClassifierMapCG), and genCreateProcessStatTable(job, null, ...) for the job record. Expected flow: context-list guard on the job FQID, load the job metadata, header comment, generate each getJobActivities() element through CodeGenUtil.getCodeGenClass(activity).codeGen(request) (TransformationActivityCG), or request.genUWC(job) for a user-written job.
 */
public class JobCG extends CodeGenRoot {

}
