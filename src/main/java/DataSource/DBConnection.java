/*
 * Opens and holds one JDBC connection built from application properties, with the user and
 * password passed through SecurePassword.decode. The connection stays in a field, so isebpConnect
 * reports on it and disConnect closes and clears it. getConnection refuses while a connection is
 * held, and queryresult calls it, so disConnect must run between queries.
 */
package DataSource;

import Properties.ApplicationProperties;

import Security.SecurePassword;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DBConnection {

	private Connection con = null;
	String DRIVER = "";
	String USER = "";
	String PASSWORD = "";
	String URL = "";
	
	public Connection getConnection(ApplicationProperties props) throws SQLException,Exception {
		DRIVER = props.getClickProperty("DRIVER");
		USER = SecurePassword.decode(props.getClickProperty("USER")); 
		PASSWORD =SecurePassword.decode(props.getClickProperty("PASSWORD")) ;
		URL =  props.getClickProperty("URL");
		
		// The properties are read into the fields before this check, so a refused call still
		// overwrites them.
		if (isebpConnect()) {
			throw new SQLException("Already Connected");
		}
		try {
			Class.forName(DRIVER).newInstance();
			con =DriverManager.getConnection(URL, USER, PASSWORD);
		}catch(SQLException se)
		{
			se.printStackTrace();
			throw new SQLException(se.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
		return con;
	}
		public boolean isebpConnect() {
		if (con != null) {
			return true;
		} else {
			return false;
		}
	}
	public void disConnect() throws SQLException {
		try {
			if (isebpConnect()) {
				con.close();
				con = null;
			}
		}catch(SQLException se)
		{
			throw new SQLException(se.getMessage());
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
	}
	public ResultSet queryresult(String query,ApplicationProperties props)  throws Exception{
		con = getConnection(props);
		Statement st = con.createStatement();
		// The Statement and ResultSet are returned open and remain tied to the held connection
		// until disConnect closes it.
		ResultSet rs1 = st.executeQuery(query);

		return rs1;


	}
	

}
