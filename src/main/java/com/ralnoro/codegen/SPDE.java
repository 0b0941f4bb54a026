package com.ralnoro.codegen;

import com.ralnoro.metadata.MdException;

/**
* This is the code generator for SAS tables that use the SPDE engine.
*
* <P><B> Use Limitations and Assumptions </B></P>
* <P>See the class documentation for
* <CODE><A href="com/ralnoro/codegen/DBMSStore.html">DBMSStore</A></CODE>
* for a list of use assumptions and limitations.</P>
*/

public class SPDE extends SAS
{ 

   /**
    * Constraint support is switched off here, and createConstraints is overridden to emit nothing,
    * so no constraint code is generated.
    */
   public SPDE()
   {
      // constraints are not generated for SPDE tables
      setConstraintSupport(false);
   }
 /**
    * Constraints are not generated for SPDE tables.
    */
   public void createConstraints(CodegenRequest request)
      throws MdException
   {
   }

}
