package com.ralnoro.codegen;

import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.UniqueKey;
import com.ralnoro.workspace.DBMSNamesUtil;
import com.ralnoro.workspace.WAdminResource;

/**
 *
 * The <code>IndexCG</code> class is the root class for the codegen for all
 * indexes.
 *
 */
public class IndexCG extends CodeGenRoot {
	private static WAdminResource bundle = WAdminResource
			.getBundle(IndexCG.class);

	/**
	 * Return the quoted index name.
	 */
	public String getIndexName(CodegenRequest request) throws MdException {
		return getIndexName(request, false);
	}

	/**
	 * Return the index name quoted field
	 * @param request The <code>CodegenRequest</code>
	 * @param dbSpecific passed on to the quoting of the index name
	 */
	public String getIndexName(CodegenRequest request, boolean dbSpecific)
			throws MdException {
		Index ind = (Index) getMetadataClass();
		String name = ind.getName();

		// A null, empty or all-blank name is rejected before quoting.
		if (name == null || name.trim().length() <= 0) {
			throw new CodegenException(bundle
					.getString("IndexCG.MissingIndexName.msg.txt"));
		}

		// The index must belong to a table before its quoted name can be built.
		if (ind.getOwningPhysicalTable() == null) {
			throw new CodegenException(bundle
					.getString("IndexCG.MissingIndexTable.msg.txt"));
		}

		return DBMSNamesUtil.getQuotedIndexName(ind, request.getQuoting(),
				dbSpecific);
	}

	/**
	 * Return the Primary Key that uses this index. If no primary key uses this
	 * index, null is returned.
	 * @return The primary key which uses this index.
	 * @throws MdException
	 */
	public UniqueKey getPrimaryKeyUsingIndex() throws MdException {
		Index ind = (Index) getMetadataClass();
		PhysicalTable table = ind.getOwningPhysicalTable();
		int uksize = table.getUniqueKeys().size();
		UniqueKey result = null;

		for (int i = 0; i < uksize; i++) {
			UniqueKey currUK = (UniqueKey) table.getUniqueKeys().get(i);

			// Only keys flagged exactly 1 count as primary.
			if (currUK.getIsPrimary() != 1)
				continue;

			if (currUK.getKeyedColumns().size() != ind.getColumns().size())
				continue;

			// This assumes both keyedColumns and index columns are in same order
			int colsize = currUK.getKeyedColumns().size();

			// Columns are compared by reference and by position, e.g. a key on (a, b) does not
			// match an index on (b, a). The first mismatch ends the search with null.
			for (int k = 0; k < colsize; k++) {
				if (currUK.getKeyedColumns().get(k) != ind.getColumns().get(k)) {
					return null;
				}
			}
			// If several primary keys match, the last one found is returned.
			result = currUK;
		}
		return result;
	}
}
