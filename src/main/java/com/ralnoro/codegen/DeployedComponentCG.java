package com.ralnoro.codegen;

/**
 * Generator that CodeGenUtil.getCodeGenClass loads by name for a ServerContext (CGU:133). No code in the package passes a ServerContext there, so it is needed only if a request is started on a server object. Public no-argument constructor.
 */
public class DeployedComponentCG extends CodeGenRoot {

}
