package com.ralnoro.workspace;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.Root;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.ServerContext;

/**
 * SAS text helpers (one instance per CodegenRequest): comments and the 80-column header boxes,
 * line wrapping, column lists, column attributes and format names, put statements, macro
 * quoting, and the macros the generated programs rely on:
 * <ul>
 * <li>{@code %rcSet(error)} raises the return codes {@code trans_rc} (current transformation) and
 *     {@code job_rc} (whole job) to {@code error} when it is higher;</li>
 * <li>the MP CONNECT helpers for parallel tasks: {@code %etls_createHandle}, {@code %etls_getHandle},
 *     {@code %etls_freeHandle}, {@code %etls_serverConnected}, {@code %etls_signon},
 *     {@code %etls_signoff} and {@code %etls_waitFor}. A task session (handle) {@code h} keeps
 *     its state in the global macro variables {@code h_free} (1 = free for another task),
 *     {@code h_on} (1 = signed on), {@code h_sv} (signon status) and {@code h_rc} (the return
 *     code the task hands back with {@code %sysrput h_rc = &job_rc;}).</li>
 * </ul>
 */
public class SASCodeGeneration {
    /** Option of ServerSupport.startSubmit: %sysrput values reach the submitting session at once. */
    public static final String SYSRPUTSYNC_YES = "sysrputsync=yes";

    /** Name of the return-code macro defined by getRCSetMacro and called by getRCSetCall. */
    private static final String RC_SET_MACRO = "rcSet";

    /** Width of comment boxes and of wrapped column lists. */
    private static final int LINE_LENGTH = 80;
    /** Text width inside a box line: LINE_LENGTH less " * " on each side. */
    private static final int BOX_TEXT_LENGTH = LINE_LENGTH - 6;
    private static final String INDENT = "   ";

    /** Return code of a failed signon (an error, as &syserr gives for one). */
    private static final String SIGNON_FAILED_RC = "1012";

    private boolean m_generateRCSetCalls = true;
    private boolean m_commentsOnParallelMacros = true;

    public SASCodeGeneration() {
    }

    // ------------------------------------------------------------------ comments and text

    /** A SAS block comment of the text, and a newline; a comment end in the text is broken up ("* /"). */
    public String makeComment(String text) {
        return "/* " + commentText(text) + " */\n";
    }

    /**
     * One line of a boxed header, " * label value (id) * ", 80 columns wide. The label keeps its
     * padding (labels are padded to one width); an empty label, value or id is left out. A text
     * longer than the box continues on further lines, indented under the value.
     */
    public String getCommentLine(String label, String value, String id) {
        label = commentText(label).replaceAll("[\\r\\n]", " ");
        String rest = commentText(value).replaceAll("\\s*[\\r\\n]+\\s*", " ");
        id = commentText(id).trim();
        if (id.length() > 0)
            rest = rest.length() > 0 ? rest + " (" + id + ")" : "(" + id + ")";
        String prefix = label.length() > 0 && rest.length() > 0 ? label + " " : label;

        List lines = new ArrayList();
        if (prefix.length() + rest.length() <= BOX_TEXT_LENGTH) {
            lines.add(prefix + rest);
        } else if (BOX_TEXT_LENGTH - prefix.length() >= 20) {
            List wrapped = splitString(rest, BOX_TEXT_LENGTH - prefix.length(), true);
            String blanks = repeat(" ", prefix.length());
            for (int i = 0; i < wrapped.size(); i++)
                lines.add((i == 0 ? prefix : blanks) + wrapped.get(i));
        } else {
            lines.addAll(splitString(prefix + rest, BOX_TEXT_LENGTH, true));
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.get(i);
            sb.append(" * ").append(line).append(repeat(" ", BOX_TEXT_LENGTH - line.length())).append(" * \n");
        }
        return sb.toString();
    }

    public String repeat(String s, int count) {
        return s == null || count <= 0 ? "" : s.repeat(count);
    }

    /**
     * The text wrapped into lines of at most maxLen characters, broken at blanks (a word longer
     * than a line is cut). A sentence (isSentence) is free text: line breaks and runs of blanks
     * count as one blank. Otherwise the text's own line breaks and blanks are kept. Empty text
     * gives no lines; maxLen of zero or less does not wrap.
     */
    public List splitString(String s, int maxLen, boolean isSentence) {
        List lines = new ArrayList();
        if (s == null || s.length() == 0)
            return lines;
        if (maxLen <= 0)
            maxLen = Integer.MAX_VALUE;

        if (isSentence) {
            String text = s.trim();
            if (text.length() == 0)
                return lines;
            String[] words = text.split("\\s+");
            StringBuffer line = new StringBuffer();
            for (int i = 0; i < words.length; i++) {
                String word = words[i];
                if (line.length() > 0 && line.length() + 1 + word.length() <= maxLen) {
                    line.append(' ').append(word);
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                while (word.length() > maxLen) {
                    lines.add(word.substring(0, maxLen));
                    word = word.substring(maxLen);
                }
                line.append(word);
            }
            if (line.length() > 0)
                lines.add(line.toString());
        } else {
            String[] given = s.split("\\r?\\n", -1);
            for (int i = 0; i < given.length; i++) {
                String line = given[i];
                while (line.length() > maxLen) {
                    int cut = line.lastIndexOf(' ', maxLen);
                    if (cut <= 0) {
                        lines.add(line.substring(0, maxLen));
                        line = line.substring(maxLen);
                    } else {
                        lines.add(line.substring(0, cut));
                        line = line.substring(cut + 1);
                    }
                }
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * The wrapped lines (see the other form) joined with separator; with separatorParen the
     * joined text is enclosed in parentheses, so that it stands as one argument.
     */
    public String splitString(String s, int maxLen, boolean isSentence, String separator, boolean separatorParen) {
        List lines = splitString(s, maxLen, isSentence);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0 && separator != null)
                sb.append(separator);
            sb.append(lines.get(i));
        }
        return separatorParen ? "(" + sb + ")" : sb.toString();
    }

    /** A new list of the same size and order, each string right-padded to the longest. */
    public List padStrings(List strings) {
        int max = 0;
        for (int i = 0; i < strings.size(); i++)
            max = Math.max(max, String.valueOf(strings.get(i)).length());
        List padded = new ArrayList(strings.size());
        for (int i = 0; i < strings.size(); i++) {
            String s = String.valueOf(strings.get(i));
            padded.add(s + repeat(" ", max - s.length()));
        }
        return padded;
    }

    // ------------------------------------------------------------------ column lists

    /**
     * A list of column names. Elements are Columns or String names (others are skipped).
     *
     * @param oneLine        each name after the first starts a line of its own
     * @param startingIndent what continuation lines start with
     * @param quoteAll       passed on to DBMSNamesUtil when names are quoted
     * @param separator      between names ("," gets a blank after it; " " gives keep= and by lists)
     * @param tableAlias     when not empty, each name is prefixed "alias."
     * @param quoting        names are written as SAS name literals where needed
     * @param indent         the indent that the request adds to every continuation line; lines
     *                       wrap before 80 columns counting it
     */
    public String makeColumnList(List columns, boolean oneLine, String startingIndent, boolean quoteAll, String separator, String tableAlias, boolean quoting, String indent) {
        return makeColumnList(columns, oneLine, startingIndent, quoteAll, separator, tableAlias, quoting, indent, false, false);
    }

    /**
     * Same; groupBy and orderBy tell the list is a GROUP BY or ORDER BY clause of a query: an
     * ORDER BY column sorted DESCENDING gets " desc".
     */
    public String makeColumnList(List columns, boolean oneLine, String startingIndent, boolean quoteAll, String separator, String tableAlias, boolean quoting, String indent, boolean groupBy, boolean orderBy) {
        if (columns == null || columns.isEmpty())
            return "";
        if (startingIndent == null)
            startingIndent = "";
        if (separator == null || separator.length() == 0)
            separator = " ";
        // any separator other than blanks gets one blank after it
        if (separator.trim().length() > 0 && !separator.endsWith(" "))
            separator = separator + " ";
        String lineEnd = separator.trim().length() > 0 ? rtrim(separator) : "";
        String prefix = tableAlias != null && tableAlias.trim().length() > 0 ? tableAlias.trim() + "." : "";
        int startLen = (indent == null ? 0 : indent.length()) + startingIndent.length();

        StringBuffer sb = new StringBuffer();
        int len = startLen;
        int count = 0;
        for (int i = 0; i < columns.size(); i++) {
            Object element = columns.get(i);
            String name;
            if (element instanceof Column)
                name = ((Column) element).getSASColumnName();
            else if (element instanceof String)
                name = (String) element;
            else
                continue;
            if (quoting)
                name = DBMSNamesUtil.getQuotedString(name, quoteAll);
            String item = prefix + name;
            if (orderBy && element instanceof Column && "DESCENDING".equalsIgnoreCase(((Column) element).getSortOrder()))
                item += " desc";

            if (count > 0) {
                if (oneLine || len + separator.length() + item.length() > LINE_LENGTH) {
                    sb.append(lineEnd).append("\n").append(startingIndent);
                    len = startLen;
                } else {
                    sb.append(separator);
                    len += separator.length();
                }
            }
            sb.append(item);
            len += item.length();
            count++;
        }
        return sb.toString();
    }

    /** The table's columns as a blank-separated list (keep=, by, index columns). */
    public String makeColumnList(DataTable table, String startingIndent, boolean quoting, String indent) {
        return makeColumnList(table.getColumns(), false, startingIndent, false, " ", "", quoting, indent);
    }

    /** The table's columns, with the options of the List form. */
    public String makeColumnList(DataTable table, boolean oneLine, String startingIndent, boolean quoteAll, String separator, String tableAlias, boolean quoting, String indent) {
        return makeColumnList(table.getColumns(), oneLine, startingIndent, quoteAll, separator, tableAlias, quoting, indent);
    }

    // ------------------------------------------------------------------ return codes

    public boolean getGenerateRCSetCalls() {
        return m_generateRCSetCalls;
    }

    public void setGenerateRCSetCalls(boolean flag) {
        m_generateRCSetCalls = flag;
    }

    /**
     * "%rcSet(rc);" (e.g. rc = "&syserr"); with indent a blank line follows, without it the next
     * statement follows directly. Nothing while return-code calls are switched off.
     */
    public String getRCSetCall(String rc, boolean indent) {
        if (!m_generateRCSetCalls)
            return "";
        return "%" + RC_SET_MACRO + "(" + rc + "); \n" + (indent ? "\n" : "");
    }

    /**
     * The return-code call as a data step statement: at run time of the step it raises the return
     * codes to the one the task taskName handed back (macro variable taskName_rc).
     */
    public String getRCSetDSCall(String taskName, boolean indent) {
        if (!m_generateRCSetCalls)
            return "";
        return "call execute('%" + RC_SET_MACRO + "(&" + taskName + "_rc);'); \n" + (indent ? "\n" : "");
    }

    /** Start of a program: the return codes, set to 0, and the return-code macro. */
    public String getReturnCodeSetup() {
        return "%global job_rc trans_rc sqlrc; \n"
             + "%let job_rc = 0; \n"
             + "%let trans_rc = 0; \n"
             + "%let sqlrc = 0; \n\n"
             + getRCSetMacro();
    }

    /** Definition of %rcSet(error): trans_rc and job_rc are raised to error when it is higher. */
    public String getRCSetMacro() {
        return "%macro " + RC_SET_MACRO + "(error); \n"
             + INDENT + "%global job_rc trans_rc; \n"
             + INDENT + "%if (%length(&job_rc) = 0) %then %let job_rc = 0; \n"
             + INDENT + "%if (%length(&trans_rc) = 0) %then %let trans_rc = 0; \n"
             + INDENT + "%if (%length(&error) = 0) %then %let error = 0; \n"
             + INDENT + "%if (&error gt &trans_rc) %then \n"
             + INDENT + INDENT + "%let trans_rc = &error; \n"
             + INDENT + "%if (&error gt &job_rc) %then \n"
             + INDENT + INDENT + "%let job_rc = &error; \n"
             + "%mend " + RC_SET_MACRO + "; \n\n";
    }

    /**
     * Before a remote submit: the current return codes are handed to the remote session, and its
     * sqlrc starts at 0 so that %rcSet(&sqlrc) works there before any query.
     */
    public String getReturnCodeRemoteSetup(String remoteName) {
        String remote = remoteOption(remoteName);
        return "%syslput job_rc = &job_rc" + remote + "; \n"
             + "%syslput trans_rc = &trans_rc" + remote + "; \n"
             + "%syslput sqlrc = 0" + remote + "; \n\n";
    }

    /** At the end of the remote code: the remote return codes go back to the submitting session. */
    public String getReturnCodeRemoteEnding() {
        return "%sysrput job_rc = &job_rc; \n"
             + "%sysrput trans_rc = &trans_rc; \n";
    }

    // ------------------------------------------------------------------ macro variables

    /** The macro-variable name of a parameter (see the String form). */
    public static String getRealOptionName(AttributeDescriptorInterface descriptor) {
        return getRealOptionName(descriptor.getName());
    }

    /** "OPTION.x" gives x: the part after the last '.'. */
    public static String getRealOptionName(String attributeName) {
        if (attributeName == null)
            return "";
        return attributeName.substring(attributeName.lastIndexOf('.') + 1);
    }

    /**
     * Hands each named macro variable, with its value quoted, to the remote session remoteName.
     * includePostProcess makes no difference to the statements written.
     */
    public String getRemoteMacroVariablesSetup(List names, String remoteName, boolean includePostProcess) {
        StringBuffer sb = new StringBuffer();
        String remote = remoteOption(remoteName);
        for (int i = 0; i < names.size(); i++) {
            String name = String.valueOf(names.get(i)).trim();
            if (name.length() > 0)
                sb.append("%syslput ").append(name).append(" = %superq(").append(name).append(")").append(remote).append("; \n");
        }
        return sb.toString();
    }

    private static String remoteOption(String remoteName) {
        return remoteName == null || remoteName.trim().length() == 0 ? "" : " / remote = " + remoteName.trim();
    }

    // ------------------------------------------------------------------ parallel execution

    /** Parallel sessions are started with the command that started the current session. */
    public String getSascmdOption() {
        return "options sascmd = \"!sascmd\"; \n\n";
    }

    /** All macros for parallel (MP CONNECT) tasks run from the server host. */
    public String getParallelMacros(ServerContext host) {
        return getParallelCreateHandleMacro()
             + getParallelGetHandleMacro()
             + getParallelFreeHandleMacro()
             + getParallelServerConnectedMacro()
             + getSignonMacro(host)
             + getSignoffMacro()
             + getParallelWaitForMacro();
    }

    /** %etls_signon(handle=): starts the task session handle on the machine of the server host. */
    public String getSignonMacro(ServerContext host) {
        String where = host == null ? "" : " of server " + commentText(host.getName());
        return parallelComment("Signs on the parallel session &handle on the machine" + where + ".")
             + "%macro etls_signon(handle=); \n"
             + INDENT + "%global &handle._on &handle._sv; \n"
             + INDENT + "signon &handle sascmd = \"!sascmd\" cmacvar = &handle._sv; \n"
             + INDENT + "%if (&&&handle._sv = 0 or &&&handle._sv = 2) %then \n"
             + INDENT + INDENT + "%let &handle._on = 1; \n"
             + INDENT + "%else \n"
             + INDENT + "%do; \n"
             + INDENT + INDENT + "%let &handle._on = 0; \n"
             + INDENT + INDENT + "%put ERROR: Signon of the parallel session &handle failed.; \n"
             + INDENT + INDENT + "%" + RC_SET_MACRO + "(" + SIGNON_FAILED_RC + "); \n"
             + INDENT + "%end; \n"
             + "%mend etls_signon; \n\n";
    }

    /** %etls_signoff(handle=): ends the task session handle when it is signed on. */
    public String getSignoffMacro() {
        return parallelComment("Signs off the parallel session &handle.")
             + "%macro etls_signoff(handle=); \n"
             + INDENT + "%if %symexist(&handle._on) %then \n"
             + INDENT + "%do; \n"
             + INDENT + INDENT + "%if (&&&handle._on = 1) %then \n"
             + INDENT + INDENT + "%do; \n"
             + INDENT + INDENT + INDENT + "signoff &handle; \n"
             + INDENT + INDENT + INDENT + "%let &handle._on = 0; \n"
             + INDENT + INDENT + "%end; \n"
             + INDENT + "%end; \n"
             + "%mend etls_signoff; \n\n";
    }

    /**
     * %etls_getHandle(handleVar=): puts a free task session, signed on, in the macro variable
     * named handleVar; a new one is created when none is free.
     */
    public String getParallelGetHandleMacro() {
        return parallelComment("Gets a free parallel session (a new one when none is free), signed on, into &handleVar.")
             + "%macro etls_getHandle(handleVar=); \n"
             + INDENT + "%local i h found; \n"
             + INDENT + "%if not %symexist(&handleVar) %then %global &handleVar; \n"
             + INDENT + "%let found = 0; \n"
             + INDENT + "%if %symexist(etls_handles) %then \n"
             + INDENT + "%do; \n"
             + INDENT + INDENT + "%do i = 1 %to %sysfunc(countw(&etls_handles, %str( ))); \n"
             + INDENT + INDENT + INDENT + "%let h = %scan(&etls_handles, &i, %str( )); \n"
             + INDENT + INDENT + INDENT + "%if (&found = 0 and &&&h._free = 1) %then \n"
             + INDENT + INDENT + INDENT + "%do; \n"
             + INDENT + INDENT + INDENT + INDENT + "%let found = 1; \n"
             + INDENT + INDENT + INDENT + INDENT + "%let &h._free = 0; \n"
             + INDENT + INDENT + INDENT + INDENT + "%let &handleVar = &h; \n"
             + INDENT + INDENT + INDENT + "%end; \n"
             + INDENT + INDENT + "%end; \n"
             + INDENT + "%end; \n"
             + INDENT + "%if (&found = 0) %then \n"
             + INDENT + INDENT + "%etls_createHandle(handleVar = &handleVar); \n"
             + INDENT + "%let h = &&&handleVar; \n"
             + INDENT + "%let &h._rc = 0; \n"
             + INDENT + "%etls_serverConnected(handle = &h); \n"
             + INDENT + "%if (&etls_connected = 0) %then \n"
             + INDENT + INDENT + "%etls_signon(handle = &h); \n"
             + "%mend etls_getHandle; \n\n";
    }

    /** %etls_freeHandle(handle=): the task session can take another task. */
    public String getParallelFreeHandleMacro() {
        return parallelComment("Frees the parallel session &handle for another task.")
             + "%macro etls_freeHandle(handle=); \n"
             + INDENT + "%if %symexist(&handle._free) %then \n"
             + INDENT + INDENT + "%let &handle._free = 1; \n"
             + "%mend etls_freeHandle; \n\n";
    }

    /** %etls_createHandle(handleVar=): names a new task session (etls1, etls2, ...), in use. */
    public String getParallelCreateHandleMacro() {
        return parallelComment("Creates a new parallel session name, in use, into &handleVar.")
             + "%macro etls_createHandle(handleVar=); \n"
             + INDENT + "%local h; \n"
             + INDENT + "%global etls_handleCount etls_handles; \n"
             + INDENT + "%if not %symexist(&handleVar) %then %global &handleVar; \n"
             + INDENT + "%if (%length(&etls_handleCount) = 0) %then %let etls_handleCount = 0; \n"
             + INDENT + "%let etls_handleCount = %eval(&etls_handleCount + 1); \n"
             + INDENT + "%let h = etls&etls_handleCount; \n"
             + INDENT + "%global &h._free &h._on &h._rc; \n"
             + INDENT + "%let &h._free = 0; \n"
             + INDENT + "%let &h._on = 0; \n"
             + INDENT + "%let &h._rc = 0; \n"
             + INDENT + "%let etls_handles = &etls_handles &h; \n"
             + INDENT + "%let &handleVar = &h; \n"
             + "%mend etls_createHandle; \n\n";
    }

    /** %etls_serverConnected(handle=): etls_connected is 1 when the session is signed on, else 0. */
    public String getParallelServerConnectedMacro() {
        return parallelComment("Sets etls_connected to 1 when the parallel session &handle is signed on.")
             + "%macro etls_serverConnected(handle=); \n"
             + INDENT + "%global etls_connected; \n"
             + INDENT + "%let etls_connected = 0; \n"
             + INDENT + "%if %symexist(&handle._on) %then \n"
             + INDENT + INDENT + "%let etls_connected = &&&handle._on; \n"
             + "%mend etls_serverConnected; \n\n";
    }

    /**
     * %etls_waitFor(handles=): waits until every listed task has ended, then raises the return
     * codes to the ones the tasks handed back.
     */
    public String getParallelWaitForMacro() {
        return parallelComment("Waits for the parallel tasks &handles and takes over their return codes.")
             + "%macro etls_waitFor(handles=); \n"
             + INDENT + "%local i h; \n"
             + INDENT + "%if (%length(&handles) = 0) %then %return; \n"
             + INDENT + "waitfor _all_ &handles; \n"
             + INDENT + "%do i = 1 %to %sysfunc(countw(&handles, %str( ))); \n"
             + INDENT + INDENT + "%let h = %scan(&handles, &i, %str( )); \n"
             + INDENT + INDENT + "%if %symexist(&h._rc) %then \n"
             + INDENT + INDENT + INDENT + "%" + RC_SET_MACRO + "(&&&h._rc); \n"
             + INDENT + "%end; \n"
             + "%mend etls_waitFor; \n\n";
    }

    public void setGenerateCommentsOnParallelMacros(boolean flag) {
        m_commentsOnParallelMacros = flag;
    }

    private String parallelComment(String text) {
        return m_commentsOnParallelMacros ? makeComment(text) : "";
    }

    // ------------------------------------------------------------------ put statements and quoting

    /** Data step "put" (or "putlog") of the double-quoted text "prefix value suffix". */
    public String getPutStatement(String value, String prefix, String suffix, boolean putLog) {
        String text = joinBlank(joinBlank(prefix, value), suffix).replace("\"", "\"\"");
        return (putLog ? "putlog" : "put") + " \"" + text + "\"; \n";
    }

    /** "%put prefix value;" (the value must hold no semicolon nor unbalanced quotes). */
    public String getPercentPutStatement(String value, String prefix, boolean putLog) {
        return "%put " + joinBlank(prefix, value) + "; \n";
    }

    /**
     * The value marked so that it can stand inside %str( ) (or %nrquote( )): quotes, parentheses
     * and percent signs get a '%' before them. Null gives "".
     */
    public String escapeMacroValue(String value) {
        if (value == null)
            return "";
        StringBuffer sb = new StringBuffer(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '%' || c == '(' || c == ')' || c == '\'' || c == '"')
                sb.append('%');
            sb.append(c);
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ formats and attributes

    /**
     * The format (isFormat) or informat name as SAS takes it: a character column's name starts
     * with '$', and a name without '.' gets one at the end ("date9" gives "date9.", "8" of a
     * character column "$8."). Empty (or "$" alone) gives "".
     */
    public String makeFormatName(String format, boolean isFormat, String columnType) {
        if (format == null)
            return "";
        String name = format.trim();
        if (name.length() == 0 || name.equals("$"))
            return "";
        if ("C".equalsIgnoreCase(columnType == null ? "" : columnType.trim()) && !name.startsWith("$"))
            name = "$" + name;
        if (name.indexOf('.') < 0)
            name = name + ".";
        return name;
    }

    /**
     * The format name for a column of that SQL data type, given by name (VARCHAR, DECIMAL ...)
     * or by its java.sql.Types number: character types give character formats.
     */
    public String makeFormatName(String format, String sqlDataType) {
        return makeFormatName(format, true, isCharacterSQLType(sqlDataType) ? "C" : "N");
    }

    private static boolean isCharacterSQLType(String sqlDataType) {
        if (sqlDataType == null)
            return false;
        String type = sqlDataType.trim().toUpperCase();
        try {
            switch (Integer.parseInt(type)) {
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR:
            case Types.NVARCHAR: case Types.LONGNVARCHAR: case Types.CLOB: case Types.NCLOB:
                return true;
            default:
                return false;
            }
        } catch (NumberFormatException e) {
            return type.indexOf("CHAR") >= 0 || type.indexOf("TEXT") >= 0 || type.indexOf("CLOB") >= 0 || type.indexOf("STRING") >= 0;
        }
    }

    /**
     * The attributes of a column. As a model element: a data step statement
     * "attrib name length = $8 format = $8. informat = $8. label = '...'; "; otherwise the text
     * after "as" in a query's select item, "name length = 8 format = ... label = '...'". The name
     * comes from DBMSNamesUtil (quoting, forceQuotes); formats are written only with format,
     * the label (the column's description) only with label.
     */
    public String getAttrib(Column column, boolean modelElement, boolean forceQuotes, boolean format, boolean label, boolean quoting) {
        boolean isChar = "C".equalsIgnoreCase(column.getSASColumnType());
        StringBuffer sb = new StringBuffer();
        if (modelElement)
            sb.append("attrib ");
        sb.append(DBMSNamesUtil.getQuotedColumnName(column, quoting, forceQuotes));
        int length = column.getSASColumnLength();
        if (length > 0)
            sb.append(" length = ").append(modelElement && isChar ? "$" : "").append(length);
        if (format) {
            String fmt = makeFormatName(column.getSASFormat(), true, column.getSASColumnType());
            if (fmt.length() > 0)
                sb.append(" format = ").append(fmt);
            String infmt = makeFormatName(column.getSASInformat(), false, column.getSASColumnType());
            if (infmt.length() > 0)
                sb.append(" informat = ").append(infmt);
        }
        String desc = column.getDesc();
        if (label && desc != null && desc.trim().length() > 0)
            sb.append(" label = '").append(desc.replaceAll("[\\r\\n]+", " ").replace("'", "''")).append("'");
        if (modelElement)
            sb.append("; \n");
        return sb.toString();
    }

    // ------------------------------------------------------------------ metadata macros

    /**
     * Macro variables of a metadata object for code running on server: for a table its library
     * is assigned there and "<m>lib", "<m>table" and "<m>dsn" (libref.table) are set; for a
     * library it is assigned and "<m>lib" is set. With options, each property of the object
     * becomes "%let <o><name> = %str(value);". The macro prefix m defaults to "etls_", the option
     * prefix o to "".
     */
    public StringBuffer getMetadataMacrosAndOptions(CMetadata object, ServerContext server, boolean withOptions, String macroPrefix, String optionPrefix) {
        String m = macroPrefix == null ? "etls_" : macroPrefix;
        String o = optionPrefix == null ? "" : optionPrefix;
        StringBuffer sb = new StringBuffer();

        SASLibrary library = null;
        if (object instanceof DataTable)
            library = LibraryUtil.getLibrary((DataTable) object, server);
        else if (object instanceof SASLibrary)
            library = LibraryUtil.getClientLibrary((SASLibrary) object, server);
        if (library != null) {
            sb.append(LibraryUtil.accessPath(library, server));
            sb.append("%let ").append(m).append("lib = ").append(library.getLibref()).append("; \n");
        }
        if (object instanceof DataTable) {
            DataTable table = (DataTable) object;
            String name = table instanceof PhysicalTable ? ((PhysicalTable) table).getSASTableName() : table.getTableName();
            sb.append("%let ").append(m).append("table = %str(").append(escapeMacroValue(name)).append("); \n");
            if (library != null)
                sb.append("%let ").append(m).append("dsn = %str(").append(library.getLibref()).append(".")
                  .append(escapeMacroValue(name)).append("); \n");
        }

        if (withOptions && object instanceof Root) {
            List properties = ((Root) object).getProperties();
            for (int i = 0; i < properties.size(); i++) {
                if (!(properties.get(i) instanceof Property))
                    continue;
                Property property = (Property) properties.get(i);
                String name = getRealOptionName(property.getPropertyName()).replaceAll("[^A-Za-z0-9_]", "_");
                if (name.length() == 0)
                    continue;
                sb.append("%let ").append(o).append(name).append(" = %str(")
                  .append(escapeMacroValue(property.getDefaultValue())).append("); \n");
            }
        }
        if (sb.length() > 0)
            sb.append("\n");
        return sb;
    }

    // ------------------------------------------------------------------ helpers

    private static String commentText(String text) {
        return text == null ? "" : text.replace("*/", "* /");
    }

    private static String joinBlank(String a, String b) {
        a = a == null ? "" : a;
        b = b == null ? "" : b;
        if (a.length() == 0)
            return b;
        return b.length() == 0 ? a : a + " " + b;
    }

    private static String rtrim(String s) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == ' ')
            end--;
        return s.substring(0, end);
    }
}
