package com.ralnoro.codegen;

/**
 * Generator that CodeGenUtil loads for a ServerContext. A server has no code of its own, so the
 * defaults of CodeGenRoot apply.
 */
public class DeployedComponentCG extends CodeGenRoot {

}
