/*
 * Collects the plain text of parsed HTML: the Swing parser calls handleText for each text run, and
 * each run is appended to the caller's buffer.
 */
package com.ralnoro.codegen;

import javax.swing.text.html.HTMLEditorKit;

class CodegenRequestTextHandler extends HTMLEditorKit.ParserCallback
{
	private final StringBuffer textString;
    private final CodegenRequest owner;

    
    CodegenRequestTextHandler(CodegenRequest request, StringBuffer newString)
    {
        super();
        owner = request;
	    textString = newString;
    }
    
	public void handleText(char[] data, int pos)
	{
		textString.append(data);
	}
}
