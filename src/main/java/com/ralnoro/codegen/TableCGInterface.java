package com.ralnoro.codegen;

/**
 * Implemented by DataTableCG (DTCG:17); no variable, parameter or cast uses it, and no member of it is called. It may declare only methods DataTableCG implements publicly; it must not declare getSchemaName(..) (protected in DataTableCG) nor getHost(CodegenRequest) (PhysicalTableCG returns void, ExternalTableCG returns DeployedComponent).
 */
public interface TableCGInterface extends CodeGenInterface {

}
