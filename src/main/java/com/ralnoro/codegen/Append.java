/*
 * Emits code that appends one or more source tables into a target table. It first validates the
 * mapping and writes code to delete the target. It then writes a DATA step whose set statement
 * lists every source, optionally as a view, with a keep statement that limits output to the
 * target's columns. For each source, executeUtility finds its location, emits an existence-check
 * macro through genCodeConditionCheck when the step has triggered events, and uses a work table
 * instead when AutoExtract creates one. All output goes onto the shared CodegenRequest in call
 * order, so the order of calls is the order of the generated code.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.Event;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.workspace.WAdminResource;

import java.util.ArrayList;
import java.util.List;

public class Append {
  private static WAdminResource bundle = WAdminResource.getBundle(Append.class);
  /**
   * Event role that selects which triggered events produce the table-exists macro; events with any
   * other role are skipped.
   */
  private static final String TABLE_EXIST_CONDITION = "Condition9";
  
  private Append()
  {
  }
  
  public static void executeUtility(CodegenRequest request, ClassifierMap m)
    throws MdException
  {
    request.checkSourceAndTarget(m);
    request.checkTargetsForExternalTable(m);
    request.checkSourcesForExternalTable(m);
    request.genSystemOptions(m);
    DataTable target = request.getTargetTable(m);
    request.genTableDelete(target);
    // Only the first step of the map decides the view setting and the triggered events.
    TransformationStep step = (TransformationStep)m.getSteps(false).get(0);
    PhysicalTableCG cgTarget = (PhysicalTableCG)CodeGenUtil.getCodeGenClass(target);
    boolean isView = cgTarget.isView(step);
    String targetName = cgTarget.getDataLocation(request);
    

    AssociationList events = step.getTriggeredEvents();
    boolean eventEnabled = false;
    // Any triggered event turns on the per-source check; filtering by role happens inside
    // genCodeConditionCheck.
    if (events.size() > 0) {
      eventEnabled = true;
    }
    List sourceNames = new ArrayList();
    AssociationList sources = m.getClassifierSources();
    for (int i = 0; i < sources.size(); i++) {
      DataTable table = (DataTable)sources.get(i);
      DataTableCG codeGen = (DataTableCG)CodeGenUtil.getCodeGenClass(table);
      String source = codeGen.getDataLocation(request);
      String sourceLibref = PhysicalTableCG.getLibref(source);
      // The work table name comes from the source index i, so each source gets its own temporary
      // table.
      String tmpTbl = "work." + request.getUniqueWorkTableName(i);
      if (eventEnabled == true) {
        genCodeConditionCheck(request, events, sourceLibref, table);
      }
      
      // When AutoExtract returns true, the set statement reads the work table for this source
      // instead of its original location.
      boolean createdAutoExtract = AutoExtract.columnMapping(m, request, tmpTbl, table);
      if (createdAutoExtract == true) {
        sourceNames.add(tmpTbl);
      } else {
        sourceNames.add(source);
      }
    }
    request.addSourceCode("data ").addSourceCode(targetName);
    if (isView == true) {
      request.addSourceCode(" / view=").addSourceCode(targetName);
    }
    // With two sources a and b this writes "set a" then "\n    b" and finally ";\n", one source
    // per line.
    request.addSourceCode(";\n").indent().addSourceCode("set ");
    for (int i = 0; i < sourceNames.size(); i++) {
      if (i > 0)
        request.addSourceCode("\n    ");
      request.addSourceCode((String)sourceNames.get(i));
    }
    request.addSourceCode(";\n");
    String columnList = request.makeColumnList(target, "       ");
    // An empty column list writes no keep statement, so every source column passes through.
    if (columnList.length() > 0) {
      request.addSourceCode("keep ").addSourceCode(columnList).addSourceCode("; \n");
    }
    request.unIndent().addSourceCode("run;\n\n");
    

    request.genRCSetCall("&syserr");
  }
  
  /**
   * For each event whose role matches TABLE_EXIST_CONDITION, this defines a macro that checks the
   * source exists, guards a %do block with the event's trimmed condition, and emits one action
   * macro call per property in the event's actions set. The macro is then invoked at once. A
   * matching event with no property sets raises CodegenException. The macro name is fixed, so a
   * second matching event redefines and reruns the same macro.
   */
  private static void genCodeConditionCheck(CodegenRequest request, AssociationList events, String sourceLibref, DataTable source)
    throws MdException
  {
    DataTableCG cgSource = (DataTableCG)CodeGenUtil.getCodeGenClass(source);
    String sourceName = cgSource.getDataLocation(request);
    for (int i = 0; i < events.size(); i++) {
      Event event = (Event)events.get(i);
      String role = event.getEventRole();
      if (role.equals(TABLE_EXIST_CONDITION)) {
        request.addCommentLine(bundle.getString("Append.EventMacroDesc.txt"));
        request.addSourceCode("%macro etls_tableExists; \n\n").indent();
        request.genTableExist(sourceName, "BOTH", "dbxrc");
        request.addSourceCode(event.getCondition().trim()).addSourceCode("\n").addSourceCode("%do; \n\n").indent();
        if (event.getPropertySets().size() <= 0)
        {
          throw new CodegenException(bundle.getString("ReturnCodeCheck.NoPropertySets.msg.txt"));
        }
        boolean isEvent = true;
        AssociationList actionOptions = CodeConditionOptionsUtil.getActionsPropertySet(event, isEvent).getSetProperties();
        for (int j = 0; j < actionOptions.size(); j++) {
          Property property = (Property)actionOptions.get(j);
          request.addSourceCode(CodeConditionOptionsUtil.getActionMacroCall(property, source, sourceLibref));
        }
        // The two unIndent calls undo the two indent calls above, one for the %do block and one
        // for the macro body.
        request.unIndent().addSourceCode("%end; \n\n").unIndent().addSourceCode("%mend etls_tableExists; \n").addSourceCode("%etls_tableExists; \n\n");
      }
    }
  }
}
