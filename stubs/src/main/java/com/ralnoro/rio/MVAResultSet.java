package com.ralnoro.rio;

/**
 * Rows of an SQL statement run on a workspace server (implementing java.sql.ResultSet is the natural choice).
 */
public class MVAResultSet {
    public boolean next() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO");
    }
    public Object getObject(int column) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO");
    }
    public void close() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO");
    }
}
