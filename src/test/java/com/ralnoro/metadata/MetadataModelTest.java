package com.ralnoro.metadata;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import com.ralnoro.codegen.CodeGenUtil;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.GetMetadataUtil;
import com.ralnoro.codegen.SyncStepCG;
import com.ralnoro.codegen.WorkTableCG;
import com.ralnoro.metadata.impl.MdObjectImpl;
import com.ralnoro.metadata.impl.TransformationStepImpl;

/** The rules the metadata model and the metadata server stand-in rest on (repository.xml beside). */
public class MetadataModelTest {
    private MdObjectStore store;

    @Before
    public void connect() throws Exception {
        com.ralnoro.codegen.Generated.useSettings("/com/ralnoro/metadata/settings.properties");
        store = MdObjectFactory.createObjectStore(null, "test");
    }

    private CMetadata bind(String type, String id) {
        return MdObjectFactory.createComplexMetadataObject(store, null, null, type, "A5TEST01." + id);
    }

    @Test
    public void associationsLoadOnFirstGetAndUnknownIdsFail() throws Exception {
        TransformationStep step = (TransformationStep) bind("TransformationStep", "S1");
        AssociationList held = step.getTransformations(false);
        assertEquals(0, held.getState());
        assertTrue(held.isEmpty());
        assertEquals(0, step.getTransformations(false).getState());
        assertEquals(1, step.getTransformations().size());
        assertEquals(1, step.getTransformations(false).getState());
        PhysicalTable table = (PhysicalTable) bind("PhysicalTable", "T1");
        assertEquals("CUST", table.getSASTableName());
        assertEquals("Customers", table.getName());

        Job missing = (Job) bind("Job", "NOSUCH");
        try {
            GetMetadataUtil.getJobMetadata(missing);
            fail("unknown id read");
        } catch (MdException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("A5TEST01.NOSUCH"));
        }
    }

    @Test
    public void storeHoldsOneObjectPerId() throws Exception {
        TransformationActivity flow = (TransformationActivity) bind("TransformationActivity", "A1");
        TransformationStep first = (TransformationStep) flow.getSteps().get(0);
        StepPrecedence link = (StepPrecedence) ((TransformationStep) flow.getSteps().get(1)).getSuccessorDependencies().get(0);
        assertSame(first, link.getPredecessors().get(0));
        assertSame(first, bind("TransformationStep", "S1"));
        MdObjectStore other = MdObjectFactory.createObjectStore(store);
        assertNotSame(first, MdObjectFactory.createComplexMetadataObject(other, null, null, "TransformationStep", "A5TEST01.S1"));
    }

    @Test
    public void jobTemplateLoadsAllDepthsInOneCall() throws Exception {
        Job job = (Job) bind("Job", "J1");
        GetMetadataUtil.getJobMetadata(job);
        store.setIsGotToServerForMetadata(false); // from here on only what the one call loaded
        TransformationActivity flow = (TransformationActivity) job.getJobActivities().get(0);
        TransformationStep step = (TransformationStep) flow.getSteps().get(0);
        assertEquals("Extract", step.getTransformRole());
        ClassifierMap map = (ClassifierMap) step.getTransformations().get(0);
        PhysicalTable source = (PhysicalTable) map.getClassifierSources().get(0);
        assertEquals("id", ((Column) source.getColumns().get(0)).getSASColumnName());
        assertEquals("SRCLIB", ((SASLibrary) source.getTablePackage()).getLibref());
        assertEquals("SASApp", ((CMetadata) source.getTablePackage().getDeployedComponents().get(0)).getName());
        WorkTable target = (WorkTable) map.getClassifierTargets().get(0); // DataTable template, as subtype
        assertEquals(1, ((MdObjectImpl) target).getAssociation("Columns", false).getState());
        assertEquals(1, target.getColumns().size());
        assertEquals(0, source.getUniqueKeys().getState()); // not in any template
    }

    @Test
    public void xmlSelectFindsByAttributesAndAssociationPaths() throws Exception {
        String column = "<XMLSelect search=\"Column[@SASColumnName='NAME'][Table/PhysicalTable[@SASTableName='cust']"
            + "[TablePackage/SASLibrary[@LibRef='%s']]]\"/><Templates><Column SASColumnName=\"\"></Column></Templates>";
        List found = MetadataUtil.getMetadataObjectsSubset(store, "A0000001.A5TEST01", "Column", 8596, String.format(column, "srclib"));
        assertEquals(1, found.size());
        assertSame(bind("Column", "C2"), found.get(0));
        assertTrue(MetadataUtil.getMetadataObjectsSubset(store, "A0000001.A5TEST01", "Column", 8596, String.format(column, "other")).isEmpty());

        String group = "<XMLSELECT Search=\"Group[@Name= 'Actions']\"/><TEMPLATES><Group Id=\"\" Name=\"\" Desc=\"\"><Members/><Properties/></Group></TEMPLATES>";
        Group actions = (Group) MetadataUtil.getMetadataObjectsSubset(store, "A0000001.A5TEST01", "Group", 24972, group).get(0);
        assertEquals(1, actions.getProperties(false).getState());
        assertEquals("Email", ((Property) actions.getProperties().get(0)).getDefaultValue());
    }

    @Test
    public void linksStatedOnceAnswerFromBothEnds() throws Exception {
        PhysicalTable table = (PhysicalTable) bind("PhysicalTable", "T1");
        Column column = (Column) bind("Column", "C1");
        assertSame(table, column.getTable());
        assertSame(table, ((Index) table.getIndexes().get(0)).getOwningPhysicalTable());
        ClassifierMap map = (ClassifierMap) table.getSourceClassifierMaps(true).get(0);
        assertSame(bind("TransformationStep", "S1"), map.getSteps().get(0));
        SyncStep wait = (SyncStep) bind("SyncStep", "S2");
        assertSame(bind("StepPrecedence", "P1"), wait.getSuccessorDependencies().get(0));
        assertEquals(2, ((TransformationActivity) bind("TransformationActivity", "A1")).getSteps().size()); // stated on both sides
        assertTrue(((Job) bind("Job", "J1")).getJobActivities().contains(wait.getActivities(true).get(0)));
    }

    @Test
    public void newAndCopiedObjectsStayInTheStore() throws Exception {
        PhysicalTable table = (PhysicalTable) bind("PhysicalTable", "T1");
        SASLibrary library = (SASLibrary) MdObjectFactory.createComplexMetadataObject(store, null, "Work", "SASLibrary", table.getRepositoryID());
        assertTrue(library.isNewObject());
        assertEquals("A5TEST01", library.getRepositoryID());
        assertTrue(library.getUsingPackages().isEmpty()); // nothing read from the server
        PhysicalTable copy = (PhysicalTable) MdObjectFactory.createComplexMetadataObject(store, store, table);
        copy.setTablePackage(library);
        assertEquals("CUST", copy.getSASTableName());
        Column column = (Column) copy.getColumns().get(0);
        assertNotSame(table.getColumns().get(0), column);
        assertSame(copy, column.getTable());
        assertSame(column, ((Index) copy.getIndexes().get(0)).getColumns().get(0));
        assertEquals("SRCLIB", ((SASLibrary) table.getTablePackage()).getLibref());
        assertSame(library, copy.getTablePackage());
    }

    @Test
    public void generatorIsChosenByTheFirstDeclaredInterface() throws Exception {
        assertEquals(SyncStepCG.class, CodeGenUtil.getCodeGenClass(bind("SyncStep", "S2")).getClass());
        assertTrue(CodeGenUtil.getCodeGenClass(bind("WorkTable", "W1")) instanceof WorkTableCG);
    }

    @Test
    public void getMetadataAllFillsObjectsThroughTheirSetters() throws Exception {
        CodegenRequest request = new CodegenRequest(bind("Job", "J1"), (com.ralnoro.workspace.AppServer) null, CodegenRequest.GENAll, true);
        TransformationStepImpl step = new TransformationStepImpl();
        step.setFQID("A5TEST01.S1");
        step.setCMetadataType("TransformationStep");
        Vector attrs = new Vector(List.of("Name", "TransformRole"));
        Vector assocs = new Vector(List.of("Transformations"));
        Vector props = new Vector(List.of("<ClassifierMap><ClassifierTargets/></ClassifierMap>"));
        request.getMetadataAll(step, attrs, assocs, props, new Vector[1], 4);
        assertEquals("Extract", step.getTransformRole());
        AssociationList maps = step.getTransformations(false);
        assertEquals(1, maps.getState());
        ClassifierMap map = (ClassifierMap) maps.get(0);
        assertEquals(1, ((MdObjectImpl) map).getAssociation("ClassifierTargets", false).getState());
        assertEquals("WorkTable", ((CMetadata) map.getClassifierTargets().get(0)).getCMetadataType());
    }
}
