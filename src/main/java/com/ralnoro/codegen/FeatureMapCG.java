/*
 * Turns a feature map into SQL-style select items or data-step assignments. codeGen runs once per
 * request by tracking the map's FQID on the request's context list, then codeGenSelfOnly indents
 * and appends the select item from makeAsStatement. Both builders use only the first target column
 * and, when no source code text is stored, only the first source column; otherwise the text's code
 * generator supplies the expression. Either builder returns an empty string when a needed target
 * or source is absent.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.FeatureMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.Text;

/**
 * Generate SAS Code for FeatureMap instance.
 */
public class FeatureMapCG extends CodeGenRoot {
    private static final String ONE_TO_ONE_ROLE = "ONETOONE";

    /* CodegenRequest >> class */
    public void codeGen(CodegenRequest request) throws MdException {
        FeatureMap fmap = (FeatureMap) this.getMetadataClass();

        // If we have been here before .. nothing more to do
        if (request.onContextList(fmap.getFQID())) {
            return;
        } else {
            request.addContextList(fmap.getFQID());
        }

        //No Generation of component instace for optimiation
        this.codeGenSelfOnly(request);
    }

    /* CodegenRequest >> class */
    public void codeGenSelfOnly(CodegenRequest request) throws MdException {
        String text = this.makeAsStatement(request);
        if (text.length() > 0) {
            // Nothing is appended for an empty item, so a map without a target or needed source
            // adds no text.
            request.addSourceCode("      ").addSourceCode(text);
        }
    }

    public String makeAsStatement(CodegenRequest request) throws MdException {

        StringBuffer expr = new StringBuffer();
        ColumnCG codeGenClass, codeGenClass2;
        FeatureMap fmap = (FeatureMap) this.getMetadataClass();
        Text storeCode = fmap.getSourceCode();
        AssociationList fTargets = fmap.getFeatureTargets();//(Column == 1 fTarget)
        if (fTargets.size() <= 0)
            return "";

        Column column = (Column) fTargets.get(0);
        codeGenClass = (ColumnCG) CodeGenUtil.getCodeGenClass(column);
        // regular mappings can be in the for for "... as D_PATIENT
        if (storeCode != null) {
            // With stored code, the expression comes from the text's code generator and is aliased
            // to the target column plus its select attributes.
            String result = ((TextStoreCG) CodeGenUtil.getCodeGenClass(storeCode)).makeExpression(request, fmap);
            expr.append(result).append(" as ");
            /*attributes*/
            expr.append(codeGenClass.getSelectAttrib(request, false, true));
        } else if (fmap.getTransformRole().equals(ONE_TO_ONE_ROLE) ||
                (storeCode == null)) {

            //Get the only source Column
            AssociationList fSources = fmap.getFeatureSources();
            if (fSources.size() <= 0)
                return "";
            Column fSource = (Column) fSources.get(0);
            codeGenClass2 = (ColumnCG) CodeGenUtil.getCodeGenClass(fSource);

            // Names are compared on the SAS column names, but the output uses each ColumnCG's
            // getColumnName.
            String srcColName = fSource.getSASColumnName();
            String trgColName = column.getSASColumnName();

            //determine if source and target names are the same...if so dont' add column name

            if (!srcColName.equals(trgColName)) { //name differ... need to assign

                // Example: source AGE and target PAT_AGE give AGE as PAT_AGE, while equal names
                // give just the target name with no alias.
                expr.append(codeGenClass2.getColumnName(request))
                        .append(" as ")
                        .append(codeGenClass.getColumnName(request));

            } else {
                expr.append(codeGenClass.getColumnName(request));

            }

            //Determine attrbutes
            int sLength = fSource.getSASColumnLength();
            String sFormat = codeGenClass2.getColumnFormat(request);
            String sInformat = codeGenClass2.getColumnInformat(request);

            int tLength = column.getSASColumnLength();
            String tFormat = codeGenClass.getColumnFormat(request);
            String tInformat = codeGenClass.getColumnInformat(request);

            // An attribute is written only when the target's value differs from the source's and
            // is set: source length 8 and target 20 give length = 20, while a target length of 0
            // adds nothing.
            if ((tLength != sLength) && (tLength > 0)) {
                expr.append(" length = ").append(String.valueOf(tLength));
            }

            // Formats and informats are compared ignoring case, so date9. against DATE9. adds no
            // format clause.
            if (!tFormat.equalsIgnoreCase(sFormat) && (tFormat.length() > 0)) {
                expr.append(" format = ").append(tFormat);
            }
            if (!tInformat.equalsIgnoreCase(sInformat) && (tInformat.length() > 0)) {
                expr.append(" informat = ").append(tInformat);
            }

        }

        return expr.toString();

    }

    /**
     * Builds data-step text: a first statement with the target column's attributes, then target =
     * expression; from stored code, or target = source; from the first source column.
     */
    public String makeAsssignmentStatement(CodegenRequest request) throws MdException {

        StringBuffer expr = new StringBuffer();
        ColumnCG codeGenClass, codeGenClass2;
        FeatureMap fmap = (FeatureMap) this.getMetadataClass();

        Text storeCode = fmap.getSourceCode();
        AssociationList fTargets = fmap.getFeatureTargets();//(Column == 1 fTarget)

        if (fTargets.size() <= 0)
            return "";

        codeGenClass = (ColumnCG) CodeGenUtil.getCodeGenClass((Column) fTargets.get(0));
        String targColName = codeGenClass.getColumnName(request);

        //Write column attributes
        expr.append(codeGenClass.getColumnAttrib(request, false, true))
                .append("; \n");

        // regular mappings can be in the for for "... as D_PATIENT
        if (storeCode != null) {

            String result = ((TextStoreCG) CodeGenUtil.getCodeGenClass(storeCode)).makeExpression(request, fmap);

            expr.append(targColName)
                    .append(" = ")
                    .append(result)
                    .append("; \n");
        } else if (fmap.getTransformRole().equals(ONE_TO_ONE_ROLE) ||
                (storeCode == null)) {

            //Get the only source Column
            AssociationList fSources = fmap.getFeatureSources();
            // Without stored code this branch is taken whatever the transform role, since
            // storeCode == null then holds; with no source column the whole result, attribute
            // statement included, is dropped.
            if (fSources.size() <= 0)
                return "";
            Column fSource1 = (Column) fSources.get(0);
            codeGenClass2 = (ColumnCG) CodeGenUtil.getCodeGenClass(fSource1);
            String srcColName = codeGenClass2.getColumnName(request);
            expr.append(targColName)
                    .append(" = ")
                    .append(srcColName)
                    .append(";\n"); //we would have diff'd...so create transform

        }
        return expr.toString();
    }

}
