/*
 * Runs the request's source, target and external-table checks for a mapping, then hands loading to
 * load2 on the target table's code generator. SPDS targets load through their SAS instance
 * instead. A target whose generator is not a DBMSSTORE fails the cast with a ClassCastException.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.MdException;

  /**
   * Generate table loader code through the target table's DBMS store.
   */
  public class TableLoader
  {
    private TableLoader()
    {
      // Static method class
    }


    public static void codegen(CodegenRequest req,
                               ClassifierMap cm) throws MdException
    {
      req.checkSourceAndTarget(cm);
      
      req.checkSourcesForExternalTable(cm);
      req.checkTargetsForExternalTable(cm);

      DataTable targ = req.getTargetTable(cm);
      DBMSSTORE codeGen = (DBMSSTORE) CodeGenUtil.getCodeGenClass(targ);
      if (codeGen instanceof SASSPDS)
      {
        ((SASSPDS) codeGen).getSASInstance().load2(req, cm);
      }
      else
        codeGen.load2(req, cm);
    }
  }
