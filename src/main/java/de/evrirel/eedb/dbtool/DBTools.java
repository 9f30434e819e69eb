/*
 * Reads BASELINE_CONTROL rows into BaselineControl objects. getBaselines opens its own connection
 * as the control user taken from DBToolProperties and closes it itself. readBaseline runs on a
 * connection the caller owns and leaves it open. Every query goes through executeQuery, which
 * keeps one shared static statement and closes the previous one before preparing the next. Under
 * JDBC that also closes the earlier ResultSet, so a caller must finish reading before it starts
 * another query. dispose closes the last statement.
 */
package de.evrirel.eedb.dbtool;

import de.evrirel.eedb.network.businessobjects.baselining.BaselineControl;
import de.tellevo.util.Assert;
import de.tellevo.util.LOG;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class DBTools
{
    /**
     * At most one statement is open at a time; each executeQuery call replaces and closes the one
     * held here.
     */
    public static PreparedStatement pstmt;
    
    private DBTools() 
    {
    }

    /**
     * Rows come back sorted by SCHEMA_NAME. On an SQLException the error is logged and the rows
     * read so far are returned, so the result is never null but may be empty or partial.
     */
    public static Collection<BaselineControl> getBaselines()
    {
        List<BaselineControl> baselines = new ArrayList<BaselineControl>();
        
        ResultSet rs = null;
        Connection conn = null;
        try
        {
            conn = DBConnectionFactory.getConnection(DBToolProperties.getControlUser());
            Assert.isNotNull(conn);
            
            rs = executeQuery(conn,
                              String.format("SELECT * from %s order by %s", "BASELINE_CONTROL", "SCHEMA_NAME"));
            
            while (rs.next())
            {
                BaselineControl bc = BaselineControl.create(rs);
                baselines.add(bc);
            }
            
            conn.close();
        }
        catch (SQLException e)
        {
            LOG.logger().error(e);
        }
        finally 
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (SQLException e)
            {
                LOG.logger().error(e);
            }
        }


        return baselines;
    }
    
    /**
     * Runs the full query again on every call and keeps only the rows whose state matches; an enum
     * can be compared by identity.
     */
    public static List<BaselineControl> getBaselines(BaselineControl.State state)
    {
        List<BaselineControl> baselines = new ArrayList<BaselineControl>();
        
        for (BaselineControl bc : getBaselines())
        {
            if (bc.getState() == state)
            {
                baselines.add(bc);
            }
        }
        
        return baselines;
    }

    /**
     * The id is put into the SQL text through intValue, so an id of 42 gives "SELECT * from
     * BASELINE_CONTROL where id = 42". Returns the first matching row, or null when there is no
     * row or an SQLException occurs.
     */
    public static BaselineControl readBaseline(final Connection conn, final BigInteger id)
    {
        ResultSet rs = null;
        try
        {
            Assert.isNotNull(conn);
            rs = executeQuery(conn,
                              String.format("SELECT * from %s where id = %s",
                                            "BASELINE_CONTROL",
                                            id.intValue()));


            if (rs.next())
            {
                return BaselineControl.create(rs);
            }
        }
        catch (SQLException e)
        {
            LOG.logger().error(e);
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
            }
            catch (SQLException e)
            {
                LOG.logger().error(e);
            }
        }
        
        return null;
    }

    public static ResultSet executeQuery(Connection conn, String sql)  throws SQLException
    {
        return executeQuery(conn, sql, new ArrayList<Object>());
    }
    
    /**
     * Parameters bind in list order from JDBC index 1. A Number is cut to an int before it becomes
     * a BigDecimal, so 2.7 binds as 2, and every other value binds as its toString text.
     */
    public static ResultSet executeQuery(Connection conn, String sql, List<Object> parameterList)
    throws SQLException
    {
        if (pstmt != null)
            pstmt.close();
        pstmt = conn.prepareStatement(sql);
        
        ResultSet rs = null;
        for (int i=0; i<parameterList.size(); i++)
        {
            if (parameterList.get(i) instanceof Number)
            {
                pstmt.setBigDecimal(i+1, BigDecimal.valueOf(((Number)parameterList.get(i)).intValue()));
            }
            else
            {
                pstmt.setString(i+1, parameterList.get(i).toString());
            }
        }
        rs = pstmt.executeQuery();
        
        return rs;
    }
    
    /**
     * Closes the shared statement if it is still open; a failure while closing is ignored.
     */
    public static void dispose()
    {
        try
        {
            if (pstmt != null && pstmt.isClosed() == false)
                pstmt.close();
        } catch (SQLException e) {}
    }
}
