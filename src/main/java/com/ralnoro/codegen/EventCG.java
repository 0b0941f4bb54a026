/*
 * Generates SAS code for an Event at most once per request: codeGen records the event's FQID on
 * the request's context list and skips repeat visits, then codeGenSelfOnly looks at the first
 * triggering transformation step. A step not marked user-defined leads to generateCreationCode,
 * which loads the event's plugin class through the plugin class loader and lets it emit code for
 * that step. A user-defined step is handed to the request as user-written code.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.Event;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.plugins.PluginLoader;
import com.ralnoro.workspace.WAdminResource;

/**
 * Generate SAS Code for Event instance.
 */
public class EventCG extends CodeGenRoot {
    private static WAdminResource bundle = WAdminResource.getBundle(EventCG.class);

    /* codegenRequest >> class */
    public void codeGen(CodegenRequest request) throws MdException {
        Event event = (Event) this.getMetadataClass();

        //If we have been here before .. nothing more to do
        if (request.onContextList(event.getFQID())) {
            return;
        } else {
            // Recording the FQID before generating means a re-entrant call for the same event
            // returns at once.
            request.addContextList(event.getFQID());
        }

        this.codeGenSelfOnly(request);
    }

    /* codeGenRequest >> class */
    public void codeGenSelfOnly(CodegenRequest request) throws MdException {
        Event event = (Event) this.getMetadataClass();
        // Only the first triggering step is used, and an event with none fails with a codegen
        // exception.
        if (event.getTriggeringTransforms(true).size() > 0) { //should be only ONE !!
            TransformationStep ts = (TransformationStep) event.getTriggeringTransforms(false).get(0);
            if (ts.getIsUserDefined() == 0)
                generateCreationCode(request);
            else
                request.genUWC(ts);
        } else {
            throw new CodegenException(bundle.messageString("EventCG.NoSyncSteps.msg.txt"));
        }
    }

    public void generateCreationCode(CodegenRequest request) throws MdException {

        TransformUtilityInterface transform = null;
        String className;

        Event event = (Event) this.getMetadataClass();
        className = CodeGenUtil.getPluginClass(event);

        try {
            // Any failure to load, instantiate or cast the plugin class ends in a CodegenException
            // naming the class.
            transform = (TransformUtilityInterface) Class.forName(className, true, PluginLoader.getClassLoader()).newInstance();
        } catch (ClassNotFoundException exc) {
            // The failed assignment leaves transform null, so this branch always throws.
            if (transform == null) {
                throw new CodegenException(bundle.messageString("PROCESS.NoClassName.msg.txt", className));
            }
        } catch (Exception ex) {
            System.out.println(ex);
            ex.printStackTrace();
            throw new CodegenException(bundle.messageString("PROCESS.NoClassName.msg.txt", className));
        }

        transform.executeUtility(request, (TransformationStep) event.getTriggeringTransforms(false).get(0));
    }
}
