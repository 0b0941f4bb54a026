package com.ralnoro.rio;

import com.ralnoro.iom.SAS.IWorkspace;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SQL result set that the SAS workspace server's SQL driver returns. It answers
 * the one query shape the program sends, <code>select distinct C from LIB.T(keep=C [obs=n])</code>
 * (names may be name literals such as <code>'my col'n</code>), from the CSV file
 * <code>&lt;dir&gt;/T.csv</code> (or its lower-case name, as SAS names member files): first line =
 * column names, one row per line, empty cell = missing value. <code>&lt;dir&gt;</code> is the folder
 * of the <code>libname LIB ... '&lt;dir&gt;'</code> statement submitted earlier in the same session.
 * The query runs on the first {@link #next()}; the distinct values of the first n rows come back
 * sorted, missing values first (as null), all values as text.
 */
public class MVAResultSet {
    private static final String NAME = "([A-Za-z_][A-Za-z0-9_]*|'(?:[^']|'')*'n|\"(?:[^\"]|\"\")*\"n)";
    private static final Pattern QUERY = Pattern.compile("(?is)\\s*select\\s+distinct\\s+" + NAME
            + "\\s+from\\s+([A-Za-z_][A-Za-z0-9_]*)\\.\\s*" + NAME + "\\s*\\(\\s*keep\\s*=\\s*" + NAME
            + "(?:\\s+obs\\s*=\\s*(\\d+))?\\s*\\)\\s*;?\\s*");

    private final IWorkspace session;
    private final String sql;
    private List<String> rows;
    private int current = -1;

    public MVAResultSet(IWorkspace session, String sql) {
        this.session = session;
        this.sql = sql;
    }

    public boolean next() throws SQLException {
        if (rows == null)
            rows = execute();
        if (current < rows.size())
            current++;
        return current < rows.size();
    }

    public Object getObject(int column) throws SQLException {
        if (rows == null || current < 0 || current >= rows.size())
            throw new SQLException("No current row.");
        if (column != 1)
            throw new SQLException("Column index " + column + " is out of range.");
        return rows.get(current);
    }

    public void close() throws SQLException {
        rows = new ArrayList<>();
        current = 0;
    }

    private List<String> execute() throws SQLException {
        Matcher m = QUERY.matcher(sql);
        if (!m.matches())
            throw new SQLException("ERROR: Statement not supported: " + sql);
        String column = name(m.group(1));
        String libref = m.group(2);
        String table = name(m.group(3));
        int obs = (m.group(5) == null) ? Integer.MAX_VALUE : Integer.parseInt(m.group(5));

        String dir = session.LibrefPath(libref);
        if (dir == null)
            throw new SQLException("ERROR: Libref " + libref.toUpperCase(Locale.ROOT) + " is not assigned.");
        File file = new File(dir, table + ".csv");
        if (!file.isFile())
            file = new File(dir, table.toLowerCase(Locale.ROOT) + ".csv");
        List<List<String>> records;
        try {
            records = parseCsv(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new SQLException("ERROR: File " + libref.toUpperCase(Locale.ROOT) + "." + table.toUpperCase(Locale.ROOT)
                    + ".DATA does not exist.", e);
        }
        int index = -1;
        List<String> header = records.isEmpty() ? new ArrayList<>() : records.get(0);
        for (int i = 0; i < header.size() && index < 0; i++) {
            if (column.equalsIgnoreCase(Objects.toString(header.get(i), "").trim()))
                index = i;
        }
        if (index < 0)
            throw new SQLException("ERROR: The following columns were not found in the contributing tables: " + column + ".");

        Set<String> values = new LinkedHashSet<>();
        for (int r = 1; r < records.size() && r <= obs; r++) {
            List<String> record = records.get(r);
            values.add(index < record.size() ? record.get(index) : null);
        }
        List<String> result = new ArrayList<>(values);
        result.sort(Comparator.nullsFirst(Comparator.<String>naturalOrder()));
        return result;
    }

    /** The name a SAS name or name literal stands for. */
    private static String name(String token) {
        if (!token.endsWith("n") || token.length() < 3 || (token.charAt(0) != '\'' && token.charAt(0) != '"'))
            return token;
        String q = token.substring(0, 1);
        return token.substring(1, token.length() - 2).replace(q + q, q);
    }

    /** Records of CSV text: comma-separated, quoted fields with doubled quotes, empty field = null. */
    private static List<List<String>> parseCsv(String text) {
        List<List<String>> records = new ArrayList<>();
        List<String> record = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        boolean wasQuoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
                wasQuoted = true;
            } else if (c == ',' || c == '\n') {
                record.add(field.length() == 0 && !wasQuoted ? null : field.toString());
                field.setLength(0);
                wasQuoted = false;
                if (c == '\n') {
                    records.add(record);
                    record = new ArrayList<>();
                }
            } else if (c != '\r') {
                field.append(c);
            }
        }
        if (field.length() > 0 || wasQuoted || !record.isEmpty()) {
            record.add(field.length() == 0 && !wasQuoted ? null : field.toString());
            records.add(record);
        }
        return records;
    }
}
