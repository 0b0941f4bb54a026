/*
 * Builds the SAS code fragments for one column, the metadata object set on this generator. Name
 * methods check that the column has a non-blank SAS name and then quote it through DBMSNamesUtil.
 * Format, informat and attribute methods pass the column to the request's SASCodeGeneration. Every
 * method casts getMetadataClass() to Column, so the metadata object must be set before any call.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.MdException;
import com.ralnoro.workspace.DBMSNamesUtil;
import com.ralnoro.workspace.WAdminResource;

public class ColumnCG extends CodeGenRoot
{
	private static WAdminResource bundle = WAdminResource.getBundle(ColumnCG.class);
	
	public ColumnCG()
	{
		super();
	}
	
	public String getColumnName(CodegenRequest codeGenRequest) throws MdException
	{
		return getColumnName(codeGenRequest, false);
	}
	

	
	public String getColumnName(CodegenRequest codeGenRequest, boolean forceQuotes) throws MdException
	{
		// Throws ClassCastException if the object set on this generator is not a Column.
		Column column = (Column)getMetadataClass();

		String name = column.getSASColumnName();
	
		// The SAS name only decides whether to go on; the returned text comes from DBMSNamesUtil,
		// built from the column, the request's quoting setting and forceQuotes.
		if(name != null && name.trim().length() != 0)
		{
			name = DBMSNamesUtil.getQuotedColumnName(column, codeGenRequest.getQuoting(), forceQuotes);
		}	
		else
		{
			throw new CodegenException( bundle.getString("ColumnCG.MissingColumnName.msg.txt"));
		}
		
		return name;
	}

	public String getColumnFormat(CodegenRequest codeGenRequest) throws MdException
	{
		Column column = (Column)getMetadataClass();
		String colType = column.getSASColumnType();
        String fmtName = column.getSASFormat();
        
    	// Differs from getColumnInformat only in passing true here and in reading the format
    	// rather than the informat.
    	return codeGenRequest.getSASCodeGeneration().makeFormatName(fmtName, true, colType);
	}
	
	public String getColumnInformat(CodegenRequest codeGenRequest) throws MdException
	{
		Column column = (Column)getMetadataClass();
		String colType = column.getSASColumnType();
        String informatName = column.getSASInformat();
    	return codeGenRequest.getSASCodeGeneration().makeFormatName(informatName, false, colType);
	}
    

	// Returns the column name, quoted when the current or previous case or special character settings ask for it
	public String getColumnNamePrev(CodegenRequest codeGenRequest, boolean spaceAllowed) throws MdException
	{
		Column column = (Column)getMetadataClass();
		
		String name = column.getSASColumnName();
		
		// All four global values must be set, because a null value throws NullPointerException in
		// the test below.
		String case1 = codeGenRequest.getGlobalData("prevCase");
		String sp_char1 = codeGenRequest.getGlobalData("prevSpecChar");
		String case2 = codeGenRequest.getGlobalData("Case");
		String sp_char2 = codeGenRequest.getGlobalData("SpecChar");
		
		if(name == null || name.trim().length() == 0)
		{
		    throw new CodegenException( bundle.getString("ColumnCG.MissingColumnName.msg.txt"));	                                                 
		}

		// Any one of the four settings equal to "Y", ignoring case, is enough to quote the name.
		// For example, prevCase "y" quotes it even when the other three are "N".
		if(case2.equalsIgnoreCase("Y") || sp_char2.equalsIgnoreCase("Y") || 
		   case1.equalsIgnoreCase("Y") || sp_char1.equalsIgnoreCase("Y")   )	
		{
		    name = DBMSNamesUtil.getQuotedString(name, spaceAllowed);
		}
      
		return name;
	}

	public String getColumnAttrib(CodegenRequest codeGenRequest) throws MdException
	{
		return getColumnAttrib(codeGenRequest, true, true);
	}
    	
	public String getColumnAttrib(CodegenRequest codeGenRequest, boolean fmt, boolean label) throws MdException
	{

		// Passes modelElement true, while getSelectAttrib passes false; the remaining arguments
		// are the same.
		return getAttrib(codeGenRequest, true, fmt, label);
	}
	


	public String getSelectAttrib(CodegenRequest codeGenRequest, boolean fmt, boolean label) throws MdException
	{

		return getAttrib(codeGenRequest, false, fmt, label);
	}
	

	public String getAttrib(CodegenRequest codeGenRequest, boolean modelElement,
							boolean fmt, boolean label) throws MdException
	{
        Column column = (Column)getMetadataClass();

	    // The third argument is always false for both attribute methods.
	    String rc = codeGenRequest.getSASCodeGeneration().getAttrib(column, modelElement, false, fmt, label, codeGenRequest.getQuoting());

		return rc;
	}
	
	

	
	public String makeFormatName(CodegenRequest codeGenRequest, String strSASFormatName, String SQLDataType) throws MdException
	{
	      
	    // Uses the two-argument overload keyed on an SQL data type, unlike getColumnFormat.
	    return codeGenRequest.getSASCodeGeneration().makeFormatName(strSASFormatName, SQLDataType);
	}

}
