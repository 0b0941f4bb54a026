package com.ralnoro.codegen;

import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.OptionsPropertyHandler;
import com.ralnoro.workspace.PropertyHandler;
import com.ralnoro.workspace.WAdminResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

/** Model class for use with the TableLoaderPanel.
    * This class provides consistent data buffering between the model (saved in metadata)
    * and the GUI, and acts as a translation tool (ComboBoxModels
    * like "Replace" and "AppendToExisting" come from a map of names and values -
    * the values represent valid internal/metadata values.)
    * This class provides valid options meaningful for the selected table, too. For example,
    * MatchingRows_ModifyByColumn is only available if a table supports accessing by column.
*/
public class TableLoaderModel
{
	private static WAdminResource bundle = WAdminResource.getBundle(TableLoaderModel.class);

	private ClassifierMap m_classifierMap = null;

    private PhysicalTable m_physicalTable = null;
    /**
     * Codegen peer of the target table, and the source of every capability check.
     */
    private DBMSSTORE m_physicalTableCG = null;

	private MdObjectStore m_store = null;

    private OptionsPropertyHandler m_phlOptions = null;
	private static final String PROPERTY_NAME_LOADTIME_COLUMN = "LoadTime";

	private NameValueComboBoxModel m_mdlLoadStyle;
    private PropertyHandler m_phlTableEngine = null;
    /**
     * The same string serves as both the option set name and the value name.
     */
    private static final String PROPERTY_SET_NAME_TABLE_ENGINE = "EngineForOptions";
    private static final String PROPERTY_NAME_ENGINE = "EngineForOptions";

    public static final String LOADSTYLE_UPDATE = "Update";
    public static final String LOADSTYLE_APPEND_EXISTING = "AppendToExisting";
    public static final String LOADSTYLE_REPLACE = "Replace";

    private PropertyHandler m_phlRowActions = null;
    public static final String PROPERTY_SET_NAME_ROW_ACTIONS = "RowActions";
    public static final String PROPERTY_NAME_MATCH_COLUMNS = "MatchColumns";
    public static final String PROPERTY_NAME_MODIFY_INDEX = "ModifyIndex";

    private PropertyHandler m_phlLoadStyle = null;
    /**
     * The DEFAULT_* fields are instance fields, not constants, because the reset methods recompute
     * them for each target table and selection.
     */
    private String DEFAULT_LOAD_STYLE = LOADSTYLE_REPLACE;
    private static final String PROPERTY_SET_NAME_LOAD_STYLE = "LoadStyle";
    private static final String PROPERTY_NAME_STYLE = "Style";
    private static final String PROPERTY_NAME_REPLACE_TYPE = "ReplaceType";

    private NameValueComboBoxModel m_mdlMatchingRows = null;
    private String DEFAULT_MATCHING_ROWS = MATCHING_ROWS_SQLSET;
    private String DEFAULT_NEW_ROWS = NEW_ROWS_APPEND_PROC;

    private NameValueComboBoxModel m_mdlNewRows = null;
    public static final String PROPERTY_NAME_NOMISSINGCHECK = "nomissingcheck";

	private static final String PROPERTY_NAME_MATCHING_ROWS = "MatchingRows";
	private static final String PROPERTY_NAME_NEW_ROWS = "NewRows";

	public static final String MODIFYBYCOLUMN = "ModifyByColumn";
	public static final String MODIFYUSINGINDEX = "ModifyUsingIndex";
	public static final String SKIP = "Skip";

	public static final String MATCHING_ROWS_SQLSET = "SQLSet";

	public static final String NEW_ROWS_INSERT_SQL = "InsertSQL";
	public static final String NEW_ROWS_APPEND_PROC = "AppendProc";

    private PropertyHandler m_phlAdditionalAction = null;
    private static final String PROPERTY_SET_NAME_ADDITIONAL_ACTION = "AdditionalActions";
    private static final String PROPERTY_NAME_INDEX_BEFORE = "IndexActionBefore";
    private static final String PROPERTY_NAME_INDEX_AFTER = "IndexActionAfter";
    private static final String PROPERTY_NAME_CONSTRAINT_BEFORE = "ConstraintActionBefore";
    private static final String PROPERTY_NAME_CONSTRAINT_AFTER = "ConstraintActionAfter";

    private DefaultComboBoxModel m_mdlModifyIndexes = null;

    private NameValueComboBoxModel m_mdlIndexBefore = null;
    private NameValueComboBoxModel m_mdlConstraintBefore = null;
    private NameValueComboBoxModel m_mdlConstraintAfter = null;
    private NameValueComboBoxModel m_mdlIndexAfter = null;

    public static final String CI_ACTION_NONE = "ASIS";
	public static final String CI_ACTION_ON = "ON";
	public static final String CI_ACTION_OFF = "OFF";
	public static final String CI_ACTION_INITIAL_LOAD = "INIT";

    private String DEFAULT_INDEX_BEFORE = CI_ACTION_INITIAL_LOAD;
    private String DEFAULT_CONSTRAINT_BEFORE = CI_ACTION_INITIAL_LOAD;
    private String DEFAULT_CONSTRAINT_AFTER = CI_ACTION_NONE;
    private String DEFAULT_INDEX_AFTER = CI_ACTION_NONE;

    public static final boolean DEFAULT_NOMISSING_CHECK = true;
    private String DEFAULT_REPLACE_TYPE = REPLACE_ENTIRE_TABLE;
    public static final String REPLACE_ALL_ROWS_DELETE = "Delete";
    public static final String REPLACE_ALL_ROWS_TRUNCATE = "Truncate";
    public static final String REPLACE_ENTIRE_TABLE = "EntireTable";

    private static final String PROPERTY_NAME_UNIQUE = "unique";

    /**
     * Replaced by the list read from metadata in moveDataToModel.
     */
    private List m_aMatchColumns = new ArrayList();
    private Index m_modifyIndex;
    private boolean m_noMissingCheck;
    private boolean m_indexUnique;
    private NameValueComboBoxModel m_mdlReplaceType = null;

    /** Create a TableLoaderModel backed by a ClassifierMap
     * @param classifier  should be a TableLoader
     * @throws MdException
     */
    public TableLoaderModel(ClassifierMap classifier)throws MdException {
        m_classifierMap=classifier;
        m_store = m_classifierMap.getObjectStore();

        m_phlOptions= new OptionsPropertyHandler(m_classifierMap);

        m_phlRowActions = new PropertyHandler(m_classifierMap, PROPERTY_SET_NAME_ROW_ACTIONS, true);
        m_phlLoadStyle = new PropertyHandler(m_classifierMap, PROPERTY_SET_NAME_LOAD_STYLE, true);
        m_phlAdditionalAction = new PropertyHandler(m_classifierMap, PROPERTY_SET_NAME_ADDITIONAL_ACTION, true);
        m_phlTableEngine = new PropertyHandler(m_classifierMap, PROPERTY_SET_NAME_TABLE_ENGINE, true);

        m_mdlLoadStyle = new NameValueComboBoxModel("TableLoaderModel.LoadStyle", true);
        m_mdlLoadStyle.addItem(LOADSTYLE_UPDATE);
        m_mdlLoadStyle.addItem(LOADSTYLE_REPLACE);
        m_mdlLoadStyle.addItem(LOADSTYLE_APPEND_EXISTING);

        m_mdlMatchingRows = new NameValueComboBoxModel("TableLoaderModel.MatchingRows", true);
        m_mdlMatchingRows.addItem(MATCHING_ROWS_SQLSET).addItem(MODIFYBYCOLUMN).addItem(MODIFYUSINGINDEX).addItem(SKIP);

        // New Rows and Replace Type start empty and are filled by resetNewRowsModel and
        // resetReplaceTypeModel.
        m_mdlNewRows = new NameValueComboBoxModel("TableLoaderModel.NewRows", true);

        m_mdlReplaceType = new NameValueComboBoxModel("TableLoader.ReplaceType", true);

        // The four action models share one resource prefix, so each action starts with the same
        // base text; resetCIComboText later replaces it with text that depends on context.
        m_mdlIndexBefore = new NameValueComboBoxModel("TableLoaderModel.CIAction", true);
        m_mdlIndexAfter = new NameValueComboBoxModel("TableLoaderModel.CIAction", true);
        m_mdlConstraintBefore = new NameValueComboBoxModel("TableLoaderModel.CIAction", true);
        m_mdlConstraintAfter = new NameValueComboBoxModel("TableLoaderModel.CIAction", true);

        // Loads stored values into the models just built, so a new instance already reflects
        // metadata.
        moveDataToModel();
    }

    /** <p>Change the target table for this model. This sets the PhysicalTable and its codegen peer,
     * too.
     * @param pTable must be a PhysicalTable, or null.
     * @throws MdException
     */
    public void setTargetTable(PhysicalTable pTable) throws MdException {
        m_physicalTable = pTable;
        m_physicalTableCG = null;
        if (m_physicalTable != null) {
            // The peer supplies the engine capabilities that every is*Enabled and is*Supported
            // check uses. The replace default depends on it, so it is recomputed below.
            m_physicalTableCG = (DBMSSTORE) CodeGenUtil.getCodeGenClass(m_physicalTable, true);
        }
        setReplaceDefault();
    }


    /** <p>Take the target table from the classifier map and update the models to reflect
     * its supported features and the values stored in metadata.
     * @throws MdException
     */
    public void moveDataToModel() throws MdException {
        // The target must be set before the models below are filled, because every capability
        // check reads the codegen peer that setTargetTable derives from it. Only the first
        // classifier target is used.
        if (!m_classifierMap.getClassifierTargets().isEmpty()) setTargetTable((PhysicalTable) m_classifierMap.getClassifierTargets().get(0));

        // Order matters: New Rows reads the Load Style and Matching Rows selections, the index and
        // constraint models read the Replace Type selection, and each "after" model reads its
        // "before" selection, so those are filled first.
        getLoadStyleModel();

        getMatchingRowsModel();
        getReplaceTypeModel();
        getIndexBeforeModel();
        getIndexAfterModel();
        getConstraintBeforeModel();
        getConstraintAfterModel();
        getNewRowsModel();

        m_aMatchColumns = m_phlRowActions.getPropertyMetadataObjects(PROPERTY_NAME_MATCH_COLUMNS);
        m_noMissingCheck = getNoMissingCheck();
        m_indexUnique = getIndexUniqueValue();

        // Update Model to have collection of indexes

        List lMdl = getAvailableIndexes(); // if null target, then empty set.
        m_mdlModifyIndexes = new DefaultComboBoxModel(lMdl.toArray());

        // setSelectedItem to saved value (or default [first index])
        CMetadata cMd = m_phlRowActions.getPropertyMetadataObject(PROPERTY_NAME_MODIFY_INDEX);
        if (cMd != null)
            m_modifyIndex = (Index)cMd;
        else if (!lMdl.isEmpty())
            m_modifyIndex = (Index)lMdl.get(0);
        else
            m_modifyIndex = null; // there won't be anything modifyable, anyway.
        if (m_physicalTable != null) {
            // This runs after the Load Style model already has its selection, so it only changes
            // the default used by later lookups and by resetModelDefaults.
            resetLoadStyleDefault();
        }
    } // end moveDataToModel()

    /** <p>Move state from model to metadata.
     * @throws MdException
     */
    public void moveDataToStore() throws MdException {
        // save status into MdClass in store
        String engine = "";
        // The engine is recorded as the codegen peer's class name, or "" when no target table is
        // set.
        if (m_physicalTableCG != null) engine = m_physicalTableCG.getClass().getName();
        m_phlTableEngine.setSpecificProperty(PROPERTY_NAME_ENGINE, engine, PROPERTY_NAME_ENGINE, "", 0, null);

        // Load Style
        m_phlLoadStyle.setSpecificProperty(PROPERTY_NAME_STYLE, m_mdlLoadStyle.getSelectedValue(), PROPERTY_NAME_STYLE, "", 0, null);
        m_phlRowActions.setPropertyMetadataObjects(m_store, PROPERTY_NAME_MATCH_COLUMNS, m_aMatchColumns);
        m_phlRowActions.setPropertyMetadataObject(m_store, PROPERTY_NAME_MODIFY_INDEX, m_modifyIndex);
        m_phlLoadStyle.setSpecificProperty(PROPERTY_NAME_REPLACE_TYPE, m_mdlReplaceType.getSelectedValue(), PROPERTY_NAME_REPLACE_TYPE, "", 0, null);
        // Stored as the option name or as ""; getNoMissingCheck treats any non-empty value as
        // true.
        m_phlRowActions.setSpecificProperty(PROPERTY_NAME_NOMISSINGCHECK, m_noMissingCheck  ? "nomissingcheck" : "", PROPERTY_NAME_NOMISSINGCHECK, "", 1, null);
        m_phlRowActions.setSpecificProperty(PROPERTY_NAME_MATCHING_ROWS, m_mdlMatchingRows.getSelectedValue(), PROPERTY_NAME_MATCHING_ROWS, "", 0, null);
        m_phlRowActions.setSpecificProperty(PROPERTY_NAME_NEW_ROWS, m_mdlNewRows.getSelectedValue(), PROPERTY_NAME_NEW_ROWS, "", 0, null);

        // Additional actions
        m_phlAdditionalAction.setSpecificProperty(PROPERTY_NAME_CONSTRAINT_BEFORE, m_mdlConstraintBefore.getSelectedValue(), PROPERTY_NAME_CONSTRAINT_BEFORE, "", 0, null);
        m_phlAdditionalAction.setSpecificProperty(PROPERTY_NAME_CONSTRAINT_AFTER, m_mdlConstraintAfter.getSelectedValue(), PROPERTY_NAME_CONSTRAINT_AFTER, "", 0, null);
        m_phlAdditionalAction.setSpecificProperty(PROPERTY_NAME_INDEX_AFTER, m_mdlIndexAfter.getSelectedValue(), PROPERTY_NAME_INDEX_AFTER, "", 0, null);
        m_phlAdditionalAction.setSpecificProperty(PROPERTY_NAME_INDEX_BEFORE, m_mdlIndexBefore.getSelectedValue(), PROPERTY_NAME_INDEX_BEFORE, "", 0, null);
        // Written with booleanToString so getIndexUniqueValue can read it back with
        // stringToBoolean.
        m_phlRowActions.setSpecificProperty(PROPERTY_NAME_UNIQUE, m_phlRowActions.booleanToString(m_indexUnique), PROPERTY_NAME_UNIQUE, "", 1, null);
    } // end movetoStore method.

    /** Should the index options be available for this target table? True if the target
     * table supports indexes.
     * @throws MdException
     * @return true if the index options are available.
     */
    private boolean isRefreshIndexesAvailable() throws MdException {
        if (isIndexEnabled()) return true;
        return false;
    }

    /** Utility method to return the value of this TableLoader's "LoadTime" option.
     * @throws MdException
     * @return  the LoadTime column name
     */
    public String getLoadTimeSASColumnName() throws MdException {
        return m_phlOptions.getSpecificOptionValue(PROPERTY_NAME_LOADTIME_COLUMN);
    }


    /** <p>Return a ComboBoxModel for the Load Style field. This method also sets the current value
     * of this combobox from the metadata property (OptionSet "LoadStyle", ValueName="Style").
     * @throws MdException
     */
    public NameValueComboBoxModel getLoadStyleModel() throws MdException {
        m_mdlLoadStyle.setSelectedValue(getLoadStyleValue());
        return m_mdlLoadStyle;
    }

    /** <p>Return a ComboBoxModel for the Replace options field. If the target table engine doesn't support
     * these options, the model will not include them ("Delete" or "Truncate").
     * This method also sets the current value of this combobox from
     * the metadata property (OptionSet "LoadStyle", ValueName="ReplaceType").
     * @throws MdException
     */
    public NameValueComboBoxModel getReplaceTypeModel() throws MdException {
        resetReplaceTypeModel();
        m_mdlReplaceType.setSelectedValue(getReplaceType());
        return m_mdlReplaceType;
    }


    /** <p>Find best default value for 'delete' replaceType.
     * @throws MdException
     */
    public void setReplaceDefault() throws MdException {
        // Start from EntireTable so a table without delete support never keeps an earlier table's
        // default.
        DEFAULT_REPLACE_TYPE = REPLACE_ENTIRE_TABLE;

        // if deleting all rows is allowed, then find default.
        if (isDeleteAllRowsEnabled()) {
        	// Adjust defaults: prefer truncate to delete; but sas has no truncate, so prefer delete over replace
        	if (isTruncateSupported()) {
                // Preference is Truncate, then Delete, then EntireTable; a SAS peer that cannot
                // truncate keeps EntireTable. Example: a non-SAS engine that can delete but not
                // truncate gets Delete.
                DEFAULT_REPLACE_TYPE = REPLACE_ALL_ROWS_TRUNCATE;
        	} else if (m_physicalTableCG != null && !(m_physicalTableCG instanceof SAS)) {
                DEFAULT_REPLACE_TYPE = REPLACE_ALL_ROWS_DELETE;
        	}
        }
    }


    /** <p>Based on the driver capabilities, does the specified driver allow "free" deletion
     * (Delete, Truncate SQL commands)?
     */
    public boolean isDeleteAllRowsEnabled(){
    	// With no codegen peer, deleting all rows is treated as allowed.
    	boolean bReturn = true;

    	if (m_physicalTableCG != null) {
    		bReturn = m_physicalTableCG.getDeleteAllRowsSupport();
    	}

    	return bReturn;
    }

    /** <p>Reset the default LoadStyle value to Replace.
     * @throws MdException
     */
    public void resetLoadStyleDefault() throws MdException {
        setLoadStyleDefault(LOADSTYLE_REPLACE);
    }

    /** <p>Set the default LoadStyle value.
     */
    public void setLoadStyleDefault(String defaultValue) {
    	DEFAULT_LOAD_STYLE = defaultValue;
    }

    /** <p>Retrieve the LoadStyle value from driver-specific options.
     * @throws MdException
     */
    public String getLoadStyleValue() throws MdException {
		String sReturn = m_phlLoadStyle.getSpecificOptionValue(PROPERTY_NAME_STYLE);

		// "" means nothing is stored, so the current default is used.
		if ("".equals(sReturn)) {
            sReturn = DEFAULT_LOAD_STYLE;
		}

        return sReturn;
    }

    /** Return the name of the panel to use based on current settings of LoadStyle, MatchingRows and NewRows.
     * @return  key tied to a single panel ("ModifyByColumn", "ModifyUsingIndex"), or "" if not updating.
     */
    public String getModifyPanel() {
        // Any Update that does not use an index gets the ModifyByColumn panel, including SQLSet
        // and Skip matching. ModifyUsingIndex in either the matching or the new-rows choice
        // selects the index panel.
        String sPanelName = "";
        // default Modify panel
        if (m_mdlLoadStyle.getSelectedValue().equals(LOADSTYLE_UPDATE) &&
            !(m_mdlMatchingRows.getSelectedValue().equals(MODIFYUSINGINDEX) || m_mdlNewRows.getSelectedValue().equals(MODIFYUSINGINDEX))) {
            sPanelName = MODIFYBYCOLUMN;
        } else if (m_mdlLoadStyle.getSelectedValue().equals(LOADSTYLE_UPDATE) &&
            (m_mdlMatchingRows.getSelectedValue().equals(MODIFYUSINGINDEX) || m_mdlNewRows.getSelectedValue().equals(MODIFYUSINGINDEX))) {
            sPanelName = MODIFYUSINGINDEX;
        }
        return sPanelName;
    }

    /** <p>This is the table's columns minus the selected match columns; empty if there
     * is no target table.
     * @throws MdException
     */
    public List getAvailableMatchColumns() throws MdException {
        // get global set
        List lMdl = (m_physicalTable != null) ? new ArrayList(m_physicalTable.getColumns()) : new ArrayList();

        // remove selected set
        for (int i=lMdl.size()-1;i>=0;i--) {
            // The loop walks backwards so removing an entry does not shift the entries still to be
            // checked.
            if (m_aMatchColumns.contains(lMdl.get(i))) {
                lMdl.remove(i);
            }
        }
        return lMdl;
    }

    /** <p>The match columns currently held by the model.
     * @see validateData()
     * @throws MdException
     */
    public List getSelectedMatchColumns() throws MdException {
        // This returns the model's own list, so changes to it change the model before
        // moveDataToStore.
        return m_aMatchColumns ;
    }

    /** Permit setting the value of match columns. Not stored in metadata until moveDataToStore() method.
     * @param aColumns
     * @throws MdException
     */
    public void setSelectedMatchColumns(List aColumns) throws MdException {
        // The given list itself is kept; it is written to metadata by moveDataToStore.
        m_aMatchColumns = aColumns;
    }

    /** Set the value of noMissingCheck (just changes the model data).
     * Not stored in metadata until moveDataToStore() method.
     * @param bCheck
     * @throws MdException
     */
    public void setNoMissingCheck(boolean bCheck) throws MdException {
        m_noMissingCheck = bCheck;
    }

    /** Return null if there isn't an index, or is not indexable. This is taken from metadata,
     * or the first available index.
     * @throws MdException
     */
    public Index getModifyUsingIndex() throws MdException {
        // Reads metadata, so an index passed to setModifyUsingIndex is not returned until it has
        // been stored.
        CMetadata cMd = m_phlRowActions.getPropertyMetadataObject(PROPERTY_NAME_MODIFY_INDEX);
        Index m = null;
        if (cMd != null)
           m = (Index) cMd;
        else if (!getAvailableIndexes().isEmpty())
           m = (Index) getAvailableIndexes().get(0);
        return  m;
    }

    public void setModifyUsingIndex(Index m) throws MdException {
        m_modifyIndex = m;
    }

    /** <p>Return the model of available indexes, with the index to modify by selected.
     * @see validateData() method.
     */
    public DefaultComboBoxModel getMatchIndexModel() throws MdException {
        // match by index metadata, or first index available if no metadata
        Index ii = getModifyUsingIndex();

        if (ii == null) { // then get first index available
            List li = getAvailableIndexes();
            if (!li.isEmpty()) ii = (Index) li.get(0);
        }
        // Only a found index is selected; with none, the model keeps its current selection.
        if (ii != null) m_mdlModifyIndexes.setSelectedItem(ii);

        return m_mdlModifyIndexes;
    }

    /** Indexes of the target table; empty if there is no target table.
     * @throws MdException
     */
    public List getAvailableIndexes() throws MdException {
        // A new list each call, so edits to it leave the table's index list unchanged.
        return (m_physicalTable != null) ? new ArrayList(m_physicalTable.getIndexes()) : new ArrayList();
    }

    // Sets the model value only; stored in metadata by moveDataToStore().
    public void setIndexUniqueValue(boolean bUnique) throws MdException {
        m_indexUnique = bUnique;
    }

    /** This property is FALSE by default.
     * @return Is this an index that has the Unique option?
     * @throws MdException
     */
    public boolean getIndexUniqueValue() throws MdException {
    	String s = m_phlRowActions.getSpecificOptionValue(PROPERTY_NAME_UNIQUE);
    	// false is the fallback passed to stringToBoolean.
    	boolean bReturn= m_phlRowActions.stringToBoolean(s, false);
        return bReturn;
    }

    /** Get the "replace type" attribute for the DBMS_TABLE. If none is stored in metadata, then use
     * this class default.
     * @throws MdException
     */
    public String getReplaceType() throws MdException {
        String sReturn = m_phlLoadStyle.getSpecificOptionValue(PROPERTY_NAME_REPLACE_TYPE);
        if ("".equals(sReturn)) sReturn = DEFAULT_REPLACE_TYPE;
        return sReturn;
    }

    public void resetReplaceTypeModel() throws MdException {
        // Note: the replace type default is set by setReplaceDefault - set back to it.
        // REPLACE_ENTIRE_TABLE comes first

        String sCurrent = m_phlLoadStyle.getSpecificOptionValue(PROPERTY_NAME_REPLACE_TYPE);

        // The model is sorted by display text, so the order of these calls does not fix the order
        // shown.
        m_mdlReplaceType.removeAllElements();
        m_mdlReplaceType.addItem(REPLACE_ENTIRE_TABLE);
        if (isDeleteAllRowsEnabled()) {
            m_mdlReplaceType.addItem(REPLACE_ALL_ROWS_DELETE);
        }
        if (isTruncateSupported()) {
            m_mdlReplaceType.addItem(REPLACE_ALL_ROWS_TRUNCATE);
        }

        // Keep the stored type while the current engine still offers it; otherwise use the default
        // from setReplaceDefault.
        if (m_mdlReplaceType.getValueList().contains(sCurrent)) {
            m_mdlReplaceType.setSelectedValue(sCurrent);
        } else {
        	m_mdlReplaceType.setSelectedValue(DEFAULT_REPLACE_TYPE);
        }
    }

    /** If Load Style == Replace on a valid target table, then it is enabled.
     * @throws MdException
     */
    public boolean isReplaceTypeEnabled() throws MdException {
        // Needs a target table and Replace selected in the Load Style model.
        return (m_physicalTable != null && m_mdlLoadStyle.getSelectedValue().equals(LOADSTYLE_REPLACE));
    }

    public String getReplaceTypeDefault() {
        return DEFAULT_REPLACE_TYPE;
    }

    /**Convenience method
     * @throws MdException
     */
    public boolean isReplacingTable() throws MdException {
        // This reads the stored replace type, not the combo selection, and compares it ignoring
        // case.
        return isReplaceTypeEnabled() && getReplaceType().equalsIgnoreCase(REPLACE_ENTIRE_TABLE);
    }

    /**
     * Convenience method
     */
    public boolean isTruncateSupported() throws MdException {
    	boolean bReturn = false;
    	if (m_physicalTableCG != null) {
    		bReturn = m_physicalTableCG.getTruncateSupport();
    	}
    	return bReturn;
    }


    public boolean isRefreshConstraintsAvailable() throws MdException {
    	boolean bReturn = false;
    	if (m_physicalTableCG != null) {
    		// True when the engine names at least one droppable constraint type.
    		bReturn = !(m_physicalTableCG.getConstraintTypesDroppable().equals(""));
    	}
    	return bReturn;
    }

    public boolean isIndexEnabled() throws MdException {
		boolean bReturn = false;
		if (m_physicalTableCG != null) {
			// Only indexes outside the primary key count, so a table whose only index is its
			// primary key reports false.
			bReturn = (m_physicalTableCG.getIndexSupport() && !(m_physicalTableCG.getIndexesNotInPrimaryKey().isEmpty()));
		}
		return bReturn;
    }

    public boolean isConstraintEnabled() throws MdException {
		boolean bReturn = false;
		if (m_physicalTableCG != null) {
			bReturn = (m_physicalTableCG.getConstraintSupport() && m_physicalTableCG.hasConstraints() );
		}
		return bReturn;
    }

    public NameValueComboBoxModel getMatchingRowsModel() throws MdException{
    	boolean bIndexExists = false;
    	boolean bRandomAccess = false;

    	if (m_physicalTable != null) {
    		// Whenever m_physicalTable is non-null, setTargetTable has set m_physicalTableCG, so
    		// the peer is not tested separately here.
    		bIndexExists = m_physicalTableCG.getIndexSupport() && !(getAvailableIndexes().isEmpty());
    		bRandomAccess = m_physicalTableCG.getRandomAccessSupport();
    	}

    	// Entries are added only when absent, so repeated calls never duplicate them. SQLSet and
    	// Skip are always kept.
    	if (!bIndexExists) {
    		m_mdlMatchingRows.removeItem(MODIFYUSINGINDEX);
    	} else if (!m_mdlMatchingRows.getValueList().contains(MODIFYUSINGINDEX)) {
    		m_mdlMatchingRows.addItem(MODIFYUSINGINDEX);
    	}

    	if (!bRandomAccess) {
    		m_mdlMatchingRows.removeItem(MODIFYBYCOLUMN);
    	} else if (!m_mdlMatchingRows.getValueList().contains(MODIFYBYCOLUMN)) {
    		m_mdlMatchingRows.addItem(MODIFYBYCOLUMN);
    	}

        // The selection comes from metadata. If the stored value is no longer in the list,
        // setSelectedValue leaves the selection as it was.
        m_mdlMatchingRows.setSelectedValue(getMatchingRowsValue());
        return m_mdlMatchingRows;
    }

    public void setMatchingRowsDefault(String newDefault) {
    	DEFAULT_MATCHING_ROWS = newDefault;
    }

    public String getMatchingRowsValue() throws MdException {
        String sReturn = m_phlRowActions.getSpecificOptionValue(PROPERTY_NAME_MATCHING_ROWS);

        if ("".equals(sReturn)) sReturn = DEFAULT_MATCHING_ROWS;
        return sReturn;
    }

    public boolean isMatchingRowsEnabled() {
        boolean bReturn = false;

    	if (m_physicalTable != null && m_mdlLoadStyle.getSelectedValue().equals(LOADSTYLE_UPDATE)) {
    		bReturn = true;
    	}

        return bReturn;
    }


    public NameValueComboBoxModel getNewRowsModel() throws MdException{
        resetNewRowsModel();
        m_mdlNewRows.setSelectedValue(getNewRowsValue());
        return m_mdlNewRows;
    }

    /** Refit models based on what LoadStyle and MatchingRows are.
     */
    public void resetNewRowsModel() {
        // Read before the model is cleared so the user's choice survives whenever the rebuilt list
        // still offers it.
        String sCurrent = m_mdlNewRows.getSelectedValue();

        m_mdlNewRows.removeAllElements();
        // Each Update matching mode offers its own new-row choices. For example, matching by
        // ModifyByColumn offers only ModifyByColumn and Skip, with ModifyByColumn as the default.
        if (m_mdlMatchingRows.getSelectedValue().equals(MATCHING_ROWS_SQLSET) && m_mdlLoadStyle.getSelectedValue().equals(LOADSTYLE_UPDATE)) {
            DEFAULT_NEW_ROWS = NEW_ROWS_APPEND_PROC;
            m_mdlNewRows.addItem(NEW_ROWS_APPEND_PROC);
            m_mdlNewRows.addItem(NEW_ROWS_INSERT_SQL);
            m_mdlNewRows.addItem(SKIP);
        } else if (m_mdlMatchingRows.getSelectedValue().equals(MODIFYBYCOLUMN) && m_mdlLoadStyle.getSelectedValue().equals(LOADSTYLE_UPDATE)) {
            DEFAULT_NEW_ROWS = MODIFYBYCOLUMN;
            m_mdlNewRows.addItem(MODIFYBYCOLUMN);
            m_mdlNewRows.addItem(SKIP);
        } else if (m_mdlMatchingRows.getSelectedValue().equals(MODIFYUSINGINDEX) && m_mdlLoadStyle.getSelectedValue().equals(LOADSTYLE_UPDATE)) {
            DEFAULT_NEW_ROWS = MODIFYUSINGINDEX;
            m_mdlNewRows.addItem(MODIFYUSINGINDEX);
            m_mdlNewRows.addItem(SKIP);
        } else if (m_mdlMatchingRows.getSelectedValue().equals(SKIP) && m_mdlLoadStyle.getSelectedValue().equals(LOADSTYLE_UPDATE)) {
            // Create a complete list! But choose a good default.
        	DEFAULT_NEW_ROWS = NEW_ROWS_APPEND_PROC;

            // With Skip matching, every new-row method the table supports is offered, but
            // AppendProc stays the default.
            m_mdlNewRows.addItem(NEW_ROWS_APPEND_PROC);
            m_mdlNewRows.addItem(NEW_ROWS_INSERT_SQL);

            try {
            	boolean bIndexExists = false;
            	boolean bRandomAccess = false;

            	if (m_physicalTable != null) {
            		bIndexExists = m_physicalTableCG.getIndexSupport() && !(getAvailableIndexes().isEmpty());
            		bRandomAccess = m_physicalTableCG.getRandomAccessSupport();
            	}

            	if (bIndexExists) {
            		m_mdlNewRows.addItem(MODIFYUSINGINDEX);
            	}
            	if (bRandomAccess) {
            		m_mdlNewRows.addItem(MODIFYBYCOLUMN);
            	}
            } catch (MdException me) {
            	// On a metadata error the append and insert entries remain, and the index and
            	// column methods are left out.
            	MessageUtil.displayMetadataExceptionMessage(me, "Accessing");
            }
        } else {
            // Any other combination, such as a load style other than Update, offers only the
            // append and insert methods.
            DEFAULT_NEW_ROWS = NEW_ROWS_APPEND_PROC;
            m_mdlNewRows.addItem(NEW_ROWS_APPEND_PROC);
            m_mdlNewRows.addItem(NEW_ROWS_INSERT_SQL);
        }

        // Keep the earlier choice when it is still offered; otherwise fall back to the default
        // chosen above.
        if (m_mdlNewRows.getValueList().contains(sCurrent)) {
            m_mdlNewRows.setSelectedValue(sCurrent);
        } else {
        	m_mdlNewRows.setSelectedValue(DEFAULT_NEW_ROWS);
        }

    }


    public void resetConstraintBeforeModel() {
    	boolean bConstraintOptionAvailable= false;
    	boolean bReplaceTable = false;
    	boolean bConstraints = false;

    	// A metadata error leaves all three flags false, so the list falls back to ASIS alone.
    	try {
    		bConstraintOptionAvailable = isRefreshConstraintsAvailable();
    		bReplaceTable = isReplaceTypeEnabled() && m_mdlReplaceType.getSelectedValue().equals(REPLACE_ENTIRE_TABLE);
    		bConstraints = isConstraintEnabled();
    	} catch (MdException me) {
    		MessageUtil.displayMetadataExceptionMessage(me, "Accessing");
    	}

        m_mdlConstraintBefore.removeAllElements();
        m_mdlConstraintBefore.addItem(CI_ACTION_NONE);

        // INIT is offered only when the table has constraints; otherwise ASIS is the only possible
        // default.
        if (bConstraints) {
        	DEFAULT_CONSTRAINT_BEFORE = CI_ACTION_INITIAL_LOAD;
            m_mdlConstraintBefore.addItem(CI_ACTION_INITIAL_LOAD);
        } else {
        	DEFAULT_CONSTRAINT_BEFORE = CI_ACTION_NONE;
        }

        // OFF and ON need an engine that can drop some constraint type, and are not offered when
        // the whole table is being replaced.
        if (bConstraintOptionAvailable && !bReplaceTable) {
            m_mdlConstraintBefore.addItem(CI_ACTION_OFF);
            m_mdlConstraintBefore.addItem(CI_ACTION_ON);
        }

    	// This selects the computed default; getConstraintBeforeModel then overrides it with the
    	// stored value when that value is offered.
    	m_mdlConstraintBefore.setSelectedValue(DEFAULT_CONSTRAINT_BEFORE);

        resetCIComboText(m_mdlConstraintBefore, null);
    }


    public void resetIndexBeforeModel() {
    	boolean bIndexOptionAvailable= false;
    	boolean bReplaceTable= false;
    	boolean bIndexes = false;

    	try {
    		bIndexOptionAvailable = isRefreshIndexesAvailable();
    		bReplaceTable = isReplaceTypeEnabled() && m_mdlReplaceType.getSelectedValue().equals(REPLACE_ENTIRE_TABLE);
    		bIndexes = isIndexEnabled();
    	} catch (MdException me) {
    		MessageUtil.displayMetadataExceptionMessage(me, "Accessing");
    	}

        m_mdlIndexBefore.removeAllElements();
        m_mdlIndexBefore.addItem(CI_ACTION_NONE);

        // INIT needs index support and at least one index outside the primary key.
        if (bIndexes) {
        	DEFAULT_INDEX_BEFORE = CI_ACTION_INITIAL_LOAD;
            m_mdlIndexBefore.addItem(CI_ACTION_INITIAL_LOAD);
        } else {
        	DEFAULT_INDEX_BEFORE = CI_ACTION_NONE;
        }

        // OFF and ON are left out when the whole table is being replaced, as for constraints.
        if (bIndexOptionAvailable && !bReplaceTable) {
            m_mdlIndexBefore.addItem(CI_ACTION_OFF);
            m_mdlIndexBefore.addItem(CI_ACTION_ON);
        }

    	m_mdlIndexBefore.setSelectedValue(DEFAULT_INDEX_BEFORE);

        resetCIComboText(m_mdlIndexBefore, null);
    }



    /** Fill the Constraint After model based on what Constraint options were
     * selected for the pre-execute.
     */
    public void resetConstraintAfterModel() {
    	boolean bConstraint = false;
    	boolean bReplaceTable = false;

    	try {
    		bConstraint = isRefreshConstraintsAvailable();
    		bReplaceTable = isReplaceTypeEnabled() && m_mdlReplaceType.getSelectedValue().equals(REPLACE_ENTIRE_TABLE);
    	} catch (MdException me) {
    		MessageUtil.displayMetadataExceptionMessage(me, "Accessing");
    	}

        m_mdlConstraintAfter.removeAllElements();

    	// The after choices depend on the before selection; for example, before OFF offers ASIS
    	// and ON. If the before selection is none of the four actions, the after list stays empty.
    	if (m_mdlConstraintBefore.getSelectedValue().equals(CI_ACTION_INITIAL_LOAD)) {
        	DEFAULT_CONSTRAINT_AFTER = CI_ACTION_NONE;
    		m_mdlConstraintAfter.addItem(CI_ACTION_NONE);
    		if (bConstraint) {
                m_mdlConstraintAfter.addItem(CI_ACTION_OFF);
    		}
    	} else if (m_mdlConstraintBefore.getSelectedValue().equals(CI_ACTION_OFF)) {
        	DEFAULT_CONSTRAINT_AFTER = CI_ACTION_NONE;
    		m_mdlConstraintAfter.addItem(CI_ACTION_NONE);
    		m_mdlConstraintAfter.addItem(CI_ACTION_ON);
    	} else if (m_mdlConstraintBefore.getSelectedValue().equals(CI_ACTION_ON)) {
        	DEFAULT_CONSTRAINT_AFTER = CI_ACTION_NONE;
    		m_mdlConstraintAfter.addItem(CI_ACTION_NONE);
    		m_mdlConstraintAfter.addItem(CI_ACTION_OFF);
    	} else if (m_mdlConstraintBefore.getSelectedValue().equals(CI_ACTION_NONE)) {
        	DEFAULT_CONSTRAINT_AFTER = CI_ACTION_NONE;
    		m_mdlConstraintAfter.addItem(CI_ACTION_INITIAL_LOAD);
    		m_mdlConstraintAfter.addItem(CI_ACTION_NONE);
    		if (bConstraint && !bReplaceTable) {
        		m_mdlConstraintAfter.addItem(CI_ACTION_OFF);
        		m_mdlConstraintAfter.addItem(CI_ACTION_ON);
    		}
    	}

    	m_mdlConstraintAfter.setSelectedValue(DEFAULT_CONSTRAINT_AFTER);

    	// The labels of the after entries depend on the before selection, so they are set only
    	// after both lists are filled.
    	resetCIComboText(m_mdlConstraintBefore, m_mdlConstraintAfter);

    }

    /** Fill the Index After model based on what Index options were
     * selected for the pre-execute.
     */
    public void resetIndexAfterModel() {
    	boolean bIndexAvailable = false;
    	boolean bReplaceType = false;

    	try {
    		bReplaceType = isReplaceTypeEnabled() && m_mdlReplaceType.getSelectedValue().equals(REPLACE_ENTIRE_TABLE);
    		bIndexAvailable = isRefreshIndexesAvailable();
    	} catch (MdException me) {
    		MessageUtil.displayMetadataExceptionMessage(me, "Accessing");
    	}

    	m_mdlIndexAfter.removeAllElements();

    	if (m_mdlIndexBefore.getSelectedValue().equals(CI_ACTION_INITIAL_LOAD)) {
        	DEFAULT_INDEX_AFTER = CI_ACTION_NONE;
    		m_mdlIndexAfter.addItem(CI_ACTION_NONE);
    		if (bIndexAvailable) {
    			m_mdlIndexAfter.addItem(CI_ACTION_OFF);
    		}
    	} else if (m_mdlIndexBefore.getSelectedValue().equals(CI_ACTION_OFF)) {
    		// Unlike constraints, the index defaults follow the before choice: before OFF defaults
    		// to ON after, and before ASIS defaults to INIT after.
    		DEFAULT_INDEX_AFTER = CI_ACTION_ON;
    		m_mdlIndexAfter.addItem(CI_ACTION_NONE);
    		m_mdlIndexAfter.addItem(CI_ACTION_ON);
    	} else if (m_mdlIndexBefore.getSelectedValue().equals(CI_ACTION_ON)) {
    		DEFAULT_INDEX_AFTER = CI_ACTION_NONE;
    		m_mdlIndexAfter.addItem(CI_ACTION_NONE);
    		m_mdlIndexAfter.addItem(CI_ACTION_OFF);
    	} else if (m_mdlIndexBefore.getSelectedValue().equals(CI_ACTION_NONE)) {
    		DEFAULT_INDEX_AFTER = CI_ACTION_INITIAL_LOAD;
    		m_mdlIndexAfter.addItem(CI_ACTION_INITIAL_LOAD);
    		m_mdlIndexAfter.addItem(CI_ACTION_NONE);
    		if (bIndexAvailable && !bReplaceType) {
    			m_mdlIndexAfter.addItem(CI_ACTION_OFF);
    			m_mdlIndexAfter.addItem(CI_ACTION_ON);
    		}
    	}

    	m_mdlIndexAfter.setSelectedValue(DEFAULT_INDEX_AFTER);

    	resetCIComboText(m_mdlIndexBefore, m_mdlIndexAfter);

    }

    /** Set the display text of the combo entries. With no second model, the entries of the
     * first ("before") model are labelled; otherwise the entries of the second ("after") model
     * are labelled using the selected value of the first.
     * @param beforeModel
     * @param afterModel
     */
    private void resetCIComboText(NameValueComboBoxModel beforeModel, NameValueComboBoxModel afterModel) {
    	String k = null;
    	boolean bReplaceType = false;

    	try {
    		bReplaceType = isReplaceTypeEnabled() && m_mdlReplaceType.getSelectedValue().equals(REPLACE_ENTIRE_TABLE);
        } catch (MdException me) {
            MessageUtil.displayMetadataExceptionMessage(me, "Accessing");
        }

    	// The key for a before model is VALUE_*_TABLE, for example "INIT_*_NEW" when the whole
    	// table is replaced. For an after model it is BEFORE_AFTER_TABLE; before OFF and after ON
    	// on an existing table gives "OFF_ON_OLD", which is shown with the "On" text.
    	if (afterModel == null) {
    		for (int i=0; i<beforeModel.getSize();i++) {
    			k = beforeModel.getElementValueAt(i) + "_*_" + (bReplaceType ? "NEW" : "OLD");
    			beforeModel.setElementNameAt(i, getCIComboText(k));
    		}
    	} else {
    		for (int i=0; i<afterModel.getSize();i++) {
    			k = beforeModel.getSelectedValue() + "_" + afterModel.getElementValueAt(i) + "_" + (bReplaceType ? "NEW" : "OLD");

    			afterModel.setElementNameAt(i, getCIComboText(k));
    		}
    	}

    }

    // Key is BEFORE_AFTER_TABLE (or BEFORE_*_TABLE); maps to a resource key suffix.
    private String getCIComboText(String k) {
    	String s = "";

    	HashMap h = new HashMap();
		h.put("INIT_*_OLD","OnInit");
		h.put("INIT_*_NEW","OnInitNewTable");
		h.put("OFF_*_OLD","Off");
		h.put("ON_*_OLD","OnFix");
		h.put("ASIS_*_OLD","DoNothing");
		h.put("ASIS_*_NEW","LeaveOff");

		h.put("INIT_OFF_OLD","Off");
		h.put("INIT_OFF_NEW","Off");
		h.put("INIT_ASIS_OLD","LeaveOn");
		h.put("INIT_ASIS_NEW","LeaveOn");

		h.put("OFF_ON_OLD","On");
		h.put("OFF_ASIS_OLD","LeaveOff");

		h.put("ON_OFF_OLD","Off");
		h.put("ON_ASIS_OLD","LeaveOn");

		h.put("ASIS_INIT_OLD","OnInit");
		h.put("ASIS_INIT_NEW","OnInitNewTable");
		h.put("ASIS_OFF_OLD","Off");
		h.put("ASIS_ON_OLD","OnFix");
		h.put("ASIS_ASIS_OLD","DoNothing");
		h.put("ASIS_ASIS_NEW","LeaveOff");

    	// A key not listed here is shown as "NF:" plus the key. A listed key whose resource text
    	// is missing is shown as "NF: " plus its suffix.
    	if (h.containsKey(k)) {
    		s = h.get(k).toString();
    		String sBundle = bundle.getRawString("TableLoaderModel.CIComboChoices."+s+".txt");
    		s = (sBundle == null) ? "NF: "+s : sBundle;
    	} else {
    		s = "NF:"+k;
    	}
    	return s;
    }

    public String getNewRowsValue() throws MdException {
        String sReturn = m_phlRowActions.getSpecificOptionValue(PROPERTY_NAME_NEW_ROWS);

        if ("".equals(sReturn)) sReturn = DEFAULT_NEW_ROWS;
        return sReturn;
    }

    public void setNewRowsDefault(String newDefault) {
    	DEFAULT_NEW_ROWS = newDefault;
    }

    public boolean isNewRowsEnabled() {
        boolean bReturn = false;

    	if (m_physicalTable != null) {
    		bReturn = true;
    	}

        return bReturn;
    }

    public boolean getNoMissingCheck() throws MdException {
        String sReturn = m_phlRowActions.getSpecificOptionValue(PROPERTY_NAME_NOMISSINGCHECK);
        // Any non-empty stored value counts as set; an empty value means off.
        return !"".equals(sReturn);
    }

    public boolean isNoMissingCheckEnabled() {
        boolean bNoMissingCheckEnabled = false;
    	if (m_physicalTable != null) {
        	// Skip matching is excluded; the option applies only to the three matching modes.
        	if (m_mdlLoadStyle.getSelectedValue().equals(LOADSTYLE_UPDATE)
        			&& (m_mdlMatchingRows.getSelectedValue().equals(MATCHING_ROWS_SQLSET)
        					|| m_mdlMatchingRows.getSelectedValue().equals(MODIFYBYCOLUMN)
        					|| m_mdlMatchingRows.getSelectedValue().equals(MODIFYUSINGINDEX))) {
        		bNoMissingCheckEnabled = true;
        	}

    	}

    	return bNoMissingCheckEnabled;
    }


    public NameValueComboBoxModel getIndexBeforeModel() throws MdException{
        resetIndexBeforeModel();
        m_mdlIndexBefore.setSelectedValue(getIndexBeforeValue());
    	return m_mdlIndexBefore;
    }

    public NameValueComboBoxModel getConstraintBeforeModel() throws MdException{
        resetConstraintBeforeModel();
        m_mdlConstraintBefore.setSelectedValue(getConstraintBeforeValue());
    	return m_mdlConstraintBefore;
    }

    public NameValueComboBoxModel getConstraintAfterModel() throws MdException{
        resetConstraintAfterModel();
        m_mdlConstraintAfter.setSelectedValue(getConstraintAfterValue());
    	return m_mdlConstraintAfter;
    }

    public NameValueComboBoxModel getIndexAfterModel() throws MdException{
        resetIndexAfterModel();
        m_mdlIndexAfter.setSelectedValue(getIndexAfterValue());
    	return m_mdlIndexAfter;
    }


    public String getIndexBeforeValue() throws MdException {
        String sReturn = m_phlAdditionalAction.getSpecificOptionValue(PROPERTY_NAME_INDEX_BEFORE);

        if ("".equals(sReturn)) sReturn = DEFAULT_INDEX_BEFORE;
        return sReturn;
    }

    public String getConstraintBeforeValue() throws MdException {
        String sReturn = m_phlAdditionalAction.getSpecificOptionValue(PROPERTY_NAME_CONSTRAINT_BEFORE);

        if ("".equals(sReturn)) sReturn = DEFAULT_CONSTRAINT_BEFORE;
        return sReturn;
    }

    public String getConstraintAfterValue() throws MdException {
        String sReturn = m_phlAdditionalAction.getSpecificOptionValue(PROPERTY_NAME_CONSTRAINT_AFTER);

        if ("".equals(sReturn)) sReturn = DEFAULT_CONSTRAINT_AFTER;
        return sReturn;
    }

    public String getIndexAfterValue() throws MdException {
        String sReturn = m_phlAdditionalAction.getSpecificOptionValue(PROPERTY_NAME_INDEX_AFTER);

        if ("".equals(sReturn)) sReturn = DEFAULT_INDEX_AFTER;
        return sReturn;
    }


    /** Return the constraint before/after and index before/after actions as one string,
     * in that order, joined by the separator.
     * @param separator     text placed between the values
     * @param bQuote    true -> enclose each value in single quotes.
     * @throws MdException
     */
    public String getCIActionsSelected(String separator, boolean bQuote) throws MdException {
        String sQ = (bQuote ? "'" : "");
        StringBuffer out = new StringBuffer();
        // Disabled features report ASIS whatever is stored, and values come from metadata, not
        // from the combo selections. Example: with separator "," and bQuote true, only indexes
        // enabled, and INIT before and ASIS after stored, the result is
        // 'ASIS','ASIS','INIT','ASIS'.
        out.append(sQ+( isConstraintEnabled() ? getConstraintBeforeValue() : CI_ACTION_NONE));
        out.append(sQ+separator+sQ+( isConstraintEnabled() ? getConstraintAfterValue() : CI_ACTION_NONE));
        out.append(sQ+separator+sQ+( isIndexEnabled() ? getIndexBeforeValue() : CI_ACTION_NONE));
        out.append(sQ+separator+sQ+( isIndexEnabled() ? getIndexAfterValue() : CI_ACTION_NONE)+sQ);
        return out.toString();
    }

    public boolean isSyncCIPreLoadNeeded() throws MdException {
        boolean bPre = false;

    	// Replacing the whole table overrides every before action.
    	if (isReplacingTable()) {  // if replacing, then should not be in the "before" section.
    		bPre = false;
    	} else if (isIndexEnabled() && getIndexBeforeValue().equals(CI_ACTION_ON)) {
    		bPre = true;
    	} else if (isConstraintEnabled() && getConstraintBeforeValue().equals(CI_ACTION_ON)) {
    		bPre = true;
    	}
        return bPre;
    }

    /*
     @see getPostLoadCActionNeeded()
     */
    public boolean isSyncCIPostLoadNeeded() throws MdException {
        // before 'asis' and after 'on' need a post-sync.
        boolean bPost = (  !isReplacingTable()   // If target table is being replaced, then no post-sync will be needed
                        && ( (getIndexBeforeValue().equals(CI_ACTION_NONE) && getIndexAfterValue().equals(CI_ACTION_ON))
                           || (getConstraintBeforeValue().equals(CI_ACTION_NONE) && getConstraintAfterValue().equals(CI_ACTION_ON)) ));
        // Only the stored pairs of before ASIS and after ON count here. Whether indexes or
        // constraints are enabled is not tested.
        return bPost;
    }


    public boolean isCIPostLoadNeeded() throws MdException {
    	return !getPostLoadCActionNeeded().equals("") || !getPostLoadIActionNeeded().equals("");
    }

    public String getPostLoadCActionNeeded() throws MdException {
    	String sReturn = "";

    	// A table without constraint support never needs a post-load action.
    	if (!isConstraintEnabled()) return sReturn;

    	// Outcome for each before/after pair: ASIS then OFF drops, INIT or ON then OFF drops, and
    	// ASIS or OFF then ON or INIT creates. Every other pair returns "". For example, before
    	// OFF and after ON gives "CREATE".
    	if (getConstraintBeforeValue().equals(CI_ACTION_NONE) && getConstraintAfterValue().equals(CI_ACTION_OFF)) {
    		sReturn = "DROP";
    	} else if (!getConstraintBeforeValue().equals(CI_ACTION_NONE) && !getConstraintBeforeValue().equals(CI_ACTION_OFF)) {
    		if (getConstraintAfterValue().equals(CI_ACTION_OFF)) sReturn = "DROP"; // regardless of previous state or newness
    	} else if (getConstraintBeforeValue().equals(CI_ACTION_NONE) || getConstraintBeforeValue().equals(CI_ACTION_OFF)) {
    		if (getConstraintAfterValue().equals(CI_ACTION_ON) || getConstraintAfterValue().equals(CI_ACTION_INITIAL_LOAD)) sReturn = "CREATE";
    	}

    	return sReturn;
    }

    /**
     * @see getPostLoadCActionNeeded
     */
    public String getPostLoadIActionNeeded() throws MdException {
    	String sReturn = "";

    	// The same rules as getPostLoadCActionNeeded, applied to the index actions.
    	if (!isIndexEnabled()) return sReturn;

    	if (getIndexBeforeValue().equals(CI_ACTION_NONE) && getIndexAfterValue().equals(CI_ACTION_OFF)) {
    		sReturn = "DROP";
    	} else if (!getIndexBeforeValue().equals(CI_ACTION_NONE) && !getIndexBeforeValue().equals(CI_ACTION_OFF)) {
    		if (getIndexAfterValue().equals(CI_ACTION_OFF)) sReturn = "DROP"; // regardless of previous state or newness
    	} else if (getIndexBeforeValue().equals(CI_ACTION_NONE) || getIndexBeforeValue().equals(CI_ACTION_OFF)) {
    		if (getIndexAfterValue().equals(CI_ACTION_ON) || getIndexAfterValue().equals(CI_ACTION_INITIAL_LOAD)) sReturn = "CREATE";
    	}
    	return sReturn;
    }

    public boolean isIndexAfterInit() throws MdException {
        return (getIndexAfterValue().equals(CI_ACTION_INITIAL_LOAD)) ? true : false;
    }

    public boolean isConstraintAfterInit() throws MdException {
        return (getConstraintAfterValue().equals(CI_ACTION_INITIAL_LOAD)) ? true : false;
    }

    // reset each model selected index - get defaults from the locally-saved defaults
    public void resetModelDefaults() {
        try {
            resetLoadStyleDefault();
            // Defaults are recomputed first so the selections below use the current table's
            // values.
            setReplaceDefault();
        } catch (MdException me) {
            MessageUtil.displayMetadataExceptionMessage(me, "Accessing");
        }


        // setSelectedValue ignores a default that the current list does not offer and leaves the
        // previous selection.
        m_mdlLoadStyle.setSelectedValue(DEFAULT_LOAD_STYLE);

        m_mdlMatchingRows.setSelectedValue(DEFAULT_MATCHING_ROWS);
        m_mdlNewRows.setSelectedValue(DEFAULT_NEW_ROWS);

        m_mdlIndexBefore.setSelectedValue(DEFAULT_INDEX_BEFORE);
        m_mdlIndexAfter.setSelectedValue(DEFAULT_INDEX_AFTER);
        m_mdlConstraintBefore.setSelectedValue(DEFAULT_CONSTRAINT_BEFORE);
        m_mdlConstraintAfter.setSelectedValue(DEFAULT_CONSTRAINT_AFTER);

        m_mdlReplaceType.setSelectedValue(DEFAULT_REPLACE_TYPE);
    }

    // return false if an OK-like button should not be made available.
    public boolean validateData() throws MdException {
        boolean bIsValid = true;  // innocent until proven guilty

        boolean bNoMatchColumns = m_aMatchColumns.isEmpty();

        // Only the first matching case applies. An index mode needs a selected index; otherwise
        // match columns must exist; a non-SAS ModifyByColumn load only warns and stays valid;
        // SQLSet needs at least one column left to set.
        if (m_physicalTable != null && m_mdlLoadStyle.getSelectedValue().equals(LOADSTYLE_UPDATE)) {
		    // Non-existence of any one column or index prevents running proc
            if (m_mdlNewRows.getSelectedValue().equals(MODIFYUSINGINDEX) || m_mdlMatchingRows.getSelectedValue().equals(MODIFYUSINGINDEX)) {
                if (m_mdlModifyIndexes.getSelectedItem() == null) {
                    MessageUtil.displayMessage(bundle.getString("TableLoaderModel.NoSelectedIndex.Error.txt") , JOptionPane.ERROR_MESSAGE);
                    bIsValid = false;
                }
            } else if (bNoMatchColumns) {
                MessageUtil.displayMessage(bundle.getString("TableLoaderModel.NoSelectedColumns.Error.txt") , JOptionPane.ERROR_MESSAGE);
                bIsValid = false;
            } else  if ((m_physicalTableCG != null && (!(m_physicalTableCG instanceof SAS))) &&
                (m_mdlNewRows.getSelectedValue().equals(MODIFYBYCOLUMN) || m_mdlMatchingRows.getSelectedValue().equals(MODIFYBYCOLUMN))) {
                SASLibrary lib = CodeGenUtil.getLibrary(m_physicalTable);
                // the table may have no library
                if (lib != null) {
                    // The warning text depends on whether the library is preassigned (value 1).
                    // Either way, validation still passes.
                    if (lib.getIsPreassigned() == 1)
                        MessageUtil.displayMessage(bundle.getString("TableLoaderModel.PreassignedDBMSLibraryReread.Warning.txt"), JOptionPane.WARNING_MESSAGE);
                    else
                        MessageUtil.displayMessage(bundle.getString("TableLoaderModel.DBMSLibraryReread.Warning.txt"), JOptionPane.WARNING_MESSAGE);
                }
            } else if (m_mdlMatchingRows.getSelectedValue().equals(MATCHING_ROWS_SQLSET)) {
                // Example: if all three columns of a table are match columns, none remain to be
                // set and the data is invalid.
                if (getAvailableMatchColumns().isEmpty()) {
                    MessageUtil.displayMessage(bundle.getString("TableLoaderModel.NoSetColumns.Error.txt") , JOptionPane.ERROR_MESSAGE);
                    bIsValid = false;
                }
            }

        }
        return bIsValid;
    }


    /** Class for the contents of a ComboBox that maintains a list of ValueName
     *  objects. Takes a resource key as an argument, and fetches appropriate text
     *  description for each valueName.
     */
    public static class NameValueComboBoxModel extends DefaultComboBoxModel {
        /**
         * Prefix for the resource keys of this model's entries.
         */
        private String m_bundleKey;
        private boolean m_bSorted = false;


        /**
         * When bSorted is true, entries are kept ordered by display text as they are added.
         */
        public NameValueComboBoxModel(String bundleKey, boolean bSorted) {
    		super();
            m_bundleKey = bundleKey;
            m_bSorted = bSorted;
        }
        public NameValueComboBoxModel addItem(String value) {
        	// Display text comes from the resource key bundleKey.value.txt. A missing entry gives
        	// "", which sorts first.
        	String name = bundle.getRawString(m_bundleKey+"."+value+".txt");
        	if (name == null) name = "";
            NameValueObject nvo = new NameValueObject(value, name);
            if (m_bSorted) {
                String s = nvo.toString();
                int ii=0;
                for (ii=0;ii<getSize();ii++) {
                    // Inserts before the first entry whose text is greater ignoring case, so equal
                    // texts keep insertion order. Example: with "Append" and "Skip" present,
                    // "Insert" goes to index 1.
                    if (s.compareToIgnoreCase(getElementAt(ii).toString()) < 0) {
                        break;
                    }
                }
                insertElementAt(nvo,ii);

            }
            else {
                addElement(nvo);
            }
            return this;
        }


        public NameValueComboBoxModel removeItem(String value) {
            for (int i=0; i<getSize();i++) {
                if (((NameValueObject) this.getElementAt(i)).getValue().equals(value)) {
                	removeElementAt(i);
                }
            }
            return this;
        }


        /**
         * Never returns null; callers call equals on the result directly.
         */
        public String getSelectedValue() {
            String ret = "";
            if (getSelectedItem() instanceof NameValueObject) {
                ret = ((NameValueObject) getSelectedItem()).getValue();
            }
            else if( getSelectedItem() != null) {
                ret = getSelectedItem().toString();
            }
            return ret;
        }
        /**
         * value must not be null. When no entry has the value, the selection is left unchanged.
         */
        public void setSelectedValue(String value) {
        	NameValueObject nvo = null;
            for (int i=0; i<getSize();i++) {
                nvo = (NameValueObject) this.getElementAt(i);
            	if (value.equals(nvo.getValue())) {
            		super.setSelectedItem(nvo);
                    return;
            	}
            }
        }

        /**
         * Changes the shown text in place; the list is not sorted again.
         */
        public void setElementNameAt(int ii, String text) {
        	((NameValueObject) this.getElementAt(ii)).m_name = text;
        }
        public String getElementValueAt(int ii) {
        	return ((NameValueObject) this.getElementAt(ii)).m_value;
        }
        public List getValueList() {
        	List l = new ArrayList();
            for (int i=0; i<getSize();i++) {
                l.add(((NameValueObject) this.getElementAt(i)).getValue());
            }
        	return l;
        }

        public String getBundleKey() {
            return this.m_bundleKey;
        }
        public void setBundleKey(String m_bundleKey) {
            this.m_bundleKey = m_bundleKey;
        }

    	/**
    	 * Pairs an internal metadata value with its display text.
    	 */
    	private class NameValueObject {
    		private String m_name;
    		private String m_value;
            public NameValueObject(String value, String name) {
                m_name = name;
                m_value = value;
            }
            /**
             * The combo box shows toString, so the display text appears rather than the value.
             */
            public String toString() {
                return m_name;
            }
            public String getName() {
                return m_name;
            }
            public String getValue() {
                return m_value;
            }
        }

    }

}
