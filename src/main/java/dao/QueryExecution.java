/*
 * Data-access helpers for a statement-generation run, keyed by process id and product id. Each
 * method prepares its own statement on a connection the caller supplies, binds the ids, then reads
 * rows into a string or list or runs an update. Exceptions inside the try blocks are caught and
 * printed, and the method returns whatever it has built so far: an empty string, an empty or
 * partial list, or false. No method closes or commits the caller's connection. Two methods pick
 * their SQL text from db_type, which must be "oracle" or "mssql".
 */
package dao;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class QueryExecution {

		
		/**
		 * The same separator joins both the header fields and each row's fields in exportReport.
		 */
		private static final String DELIMITER = "|";
	    private static final String NEW_LINE_SEPARATOR = "\n";
	    private static final String EXCEL_FILE_HEADER = String.join(DELIMITER, "Cust_Id", "Customer_Name", "Print_Stmt_Name");
	
	/**
	 * Recomputes eleven summary columns of the process row in a single UPDATE, each from the
	 * detail rows of the same process. A row whose MDXGXGEN is null is counted both in
	 * MSDXGNRXACNTXTTL, because NVL maps null to 'F', and in AVLBLXGENXTTL. The returned string is
	 * always empty.
	 */
	public String UpdateGenerationCount(Connection conn, String processid)
	{
		
		try{
		String query1="update Cxprcsxdtls set GNRTDXSTMTXTTL=(select count(crn) from DXPRDTNXDTLSXM where ixprcs=? " +
				"and MDXGXGEN='G'), " +
				"MSDXGNRXACNTXTTL=(select count(crn) from DXPRDTNXDTLSXM where  ixprcs=? and NVL(MDXGXGEN,'F')='F'), " +
				"AVLBLXGENXTTL=(select count(crn) from DXPRDTNXDTLSXM where  ixprcs=? and MDXGXGEN is null), " +
				"TOTXPRNT=(select count(crn) from DXPRDTNXDTLSXM where  ixprcs=? and FLXCHNLXDLVY='Print'), " +
				"TOTXEM=(select count(crn) from DXPRDTNXDTLSXM where  ixprcs=? and FLXCHNLXDLVY='Email'), "+
				"PRNTXTTL=(select count(crn) from DXPRDTNXDTLSXM where ixprcs=? and FLXCHNLXDLVY='Print' " +
				"and FXTXTXGEN='Y'), "+
				"MSDXPRNTXTTL=(select count(crn) from DXPRDTNXDTLSXM where ixprcs=? and FLXCHNLXDLVY='Print' and (fxtxtxgen='F' OR FXTXTXGEN='N')), " +  
				"EMXGENXMSDXTTL=(select count(crn) emailgenemissed from DXPRDTNXDTLSXM where  ixprcs =? and FLXCHNLXDLVY='Email' and (FXGEN='F' OR FXGEN='N')), " +
        		"EMXGENXTTL=(select count(crn) emailgenerated from DXPRDTNXDTLSXM where ixprcs =? and FLXCHNLXDLVY='Email' and FXGEN = 'Y' ) , " +
        		"PDFXPGEXEML=(select SUM(cntxpg) FROM dxprdtnxdtlsxm WHERE ixprcs =? and FLXCHNLXDLVY='Email'), " +
        		"PDFXPGEXPRNT=(select SUM(cntxpg) FROM dxprdtnxdtlsxm WHERE ixprcs =? and FLXCHNLXDLVY='Print')"+
		
				"WHERE ixprcs=?";
		PreparedStatement stmt = conn.prepareStatement(query1);
		// The query has twelve placeholders, one in each of the eleven subqueries plus the outer
		// WHERE, and all take the same process id, so this bound must match the placeholder count.
		for (int i = 1; i <= 12; i++) {
			stmt.setString(i, processid);
		}
		stmt.executeUpdate();
		stmt.close();
		
		}catch(Exception e)
		{
	        System.out.println("Exception in UpdateGenerationCount .. "+e.getMessage());
		}
		return "";
	}
	
	/**
	 * Copies the product's active email configuration id onto every detail row of the process. It
	 * prepares the statement on the connection behind the passed Statement. If no active
	 * configuration exists, the column is set to null.
	 */
	public void CallMarketjava_Main(String processID, String productId,
			Statement stmt) {
		
		String proc="update DXPRDTNXDTLSXM set IXCFGXEM=(select IXCFGXEM from PXEMLXCNG where ixprdt=? AND FXSTTSXEM='A') " +
				"where ixprcs=? ";
		
		try
		{
		PreparedStatement pstmt = stmt.getConnection().prepareStatement(proc);
		pstmt.setString(1, productId);
		pstmt.setString(2, processID);
		pstmt.executeUpdate();
		pstmt.close();
		}
		catch(Exception e)
		{
			System.out.println("Exception while executing PKG_ADSRV CallMarketjava_Main..."+e.getMessage());
		}
	}
	
	/**
	 * Writes the given status into the process master row's generation flag, after printing the
	 * SQL text.
	 */
	public void updateProcessMaster(Connection conn, String processid, String status)
	{
		String query="";
		PreparedStatement stmt = null;
		try
		{
			query="update Cxprcsxm set Fxprcsxgen=? where ixprcs=?";
			System.out.println("query:"+query);
			stmt = conn.prepareStatement(query);
			stmt.setString(1, status);
			stmt.setString(2, processid);
			stmt.executeUpdate();
			stmt.close();
		}
		
		catch(Exception e)
		{
	        System.out.println("Exception in updateProcessMaster .. "+e.getMessage());	
		}
	}
	
	/**
	 * Returns one string per delivery channel of the product, ordered by priority, with the five
	 * fields joined by '-'. Null values in the last two columns become 'N', for example
	 * "1-Email-PDF-N-Y". If db_type matches neither form, the empty query fails to prepare and an
	 * empty list comes back.
	 */
	public ArrayList GetAllDeliveryChannel(Connection conn, String productid, String db_type)
	{
		String query="";
		ResultSet rs = null;
		PreparedStatement stmt=null;
		ArrayList arr=null;
		
		if(db_type.equalsIgnoreCase("oracle")) {
			query = "select Prrty, Typxstp,Fmtxst,NVL(Wdpxprctn,'N'),NVL(Sgnxdgtl,'N') from Pxdlvryxchnlxm PX where PX.ixprdt=? order by PX.prrty";
		}else if(db_type.equalsIgnoreCase("mssql")) {
			query = "select Prrty, Typxstp,Fmtxst,ISNULL(Wdpxprctn,'N'),ISNULL(Sgnxdgtl,'N') from Pxdlvryxchnlxm PX where PX.ixprdt=? order by PX.prrty";
		}
		
		try
		{
			
			arr=new ArrayList();
			
			stmt = conn.prepareStatement(query);
			stmt.setString(1, productid);
			rs = stmt.executeQuery();
			while (rs.next()) { 
  	  			arr.add(rs.getString(1)+"-"+rs.getString(2)+"-"+rs.getString(3)+"-"+rs.getString(4)+"-"+rs.getString(5));
	    	}
			
	    	if(rs!=null){
	    		rs.close();
	    		rs=null;
	    	}
	    	stmt.close();
	    	
		}
		
		catch(Exception e)
		{
			System.out.println("Eception while getting delivery channels..."+e.getMessage());
		}
		
	return arr;	
	}
	
	/**
	 * Rows are grouped by channel, so each channel name appears once; the per-channel count in the
	 * second column is not kept.
	 */
	public ArrayList getCustomerDeliverChannel(Connection conn, String processid)
	{
		ArrayList arr=null;
		String query="";
		ResultSet rs = null;
		PreparedStatement stmt = null;
		
		query="select FLXCHNLXDLVY, count(*) from pxmxc where IXPRCS=? group by FLXCHNLXDLVY";
		try
		{
			arr=new ArrayList();
			stmt = conn.prepareStatement(query);
			stmt.setString(1, processid);
			rs = stmt.executeQuery();
			
			while (rs.next()) { 
  	  			arr.add(rs.getString(1));
  	  			
	    	}
			if(rs!=null){
				rs.close();
				rs=null;
			}
			stmt.close();
		}
		
		catch(Exception e)
		{
			System.out.println("Eception while getting delivery channels...");
		}
		
	return arr;	
	}
	
	/**
	 * Returns each distinct folder structure value used by the process's customers.
	 */
	public ArrayList getCustFolderStructur(Connection conn, String processid)
	{
		ArrayList arr=null;
		String query="";
		ResultSet rs = null;
		PreparedStatement stmt = null;
		
		query="select distinct STRCTXFLDR from pxmxc where IXPRCS=?";
		try
		{
			arr=new ArrayList();
			stmt = conn.prepareStatement(query);
			stmt.setString(1, processid);
			rs = stmt.executeQuery();
			while (rs.next()) { 
  	  			arr.add(rs.getString(1));

	    	}
			if(rs!=null){
				rs.close();
				rs=null;
			}
			stmt.close();
		}
		
		catch(Exception e)
		{
			System.out.println("Eception while getting custwise folder structure..."+e.getMessage());
		}
		
	return arr;						
	}
	
	/**
	 * Builds one '#'-joined string of seven fields for each password rule of the product. The
	 * seventh field is "+1" when the rule text contains "Start With" and "-1" when it contains
	 * "End With". Rows whose rule text contains neither are left out.
	 */
	public ArrayList getPasswordLogic(Connection conn, String productID, String db_type)
	{
		String query="";
		ResultSet rs = null;
		PreparedStatement stmt = null;
		ArrayList arr=null;
		
		arr = new ArrayList();
		
		// The two forms differ only in that the Oracle one wraps the GROUP BY list in parentheses.
		if(db_type.equalsIgnoreCase("oracle")) {
			query="select ECM.ixcrtraxem,LCM.crtraxtyp, LCM.crtraxorgxcol,  LCM.crtraxorgxtbl, ECM.rng, ECM.lnxwdxp  " + 
					" from pxemlxcrtraxm ECM ,pxemlxpsdxm EPM ,pxlkpxcrtraxm  LCM"+
					" where ECM.ixwdpxem= EPM.ixwdpsxem and  EPM.ixprdt=? and ECM.crtxwdpxem  = LCM.crtraxtyp and" + 
					" LCM.NMXCOL='crtxwdpxem' group by(ECM.ixcrtraxem, LCM.crtraxtyp, LCM.crtraxorgxcol ,  LCM.crtraxorgxtbl,ECM.rng, ECM.lnxwdxp) order by ECM.ixcrtraxem ";		
			}else if(db_type.equalsIgnoreCase("mssql")) {
				query="select ECM.ixcrtraxem,LCM.crtraxtyp, LCM.crtraxorgxcol,  LCM.crtraxorgxtbl, ECM.rng, ECM.lnxwdxp  " + 
						" from pxemlxcrtraxm ECM ,pxemlxpsdxm EPM ,pxlkpxcrtraxm  LCM"+
						" where ECM.ixwdpxem= EPM.ixwdpsxem and  EPM.ixprdt=? and ECM.crtxwdpxem  = LCM.crtraxtyp and" + 
						" LCM.NMXCOL='crtxwdpxem' group by ECM.ixcrtraxem, LCM.crtraxtyp, LCM.crtraxorgxcol ,  LCM.crtraxorgxtbl,ECM.rng, ECM.lnxwdxp order by ECM.ixcrtraxem ";
			}
		
		try
		{
			stmt = conn.prepareStatement(query);
			stmt.setString(1, productID);
			System.out.println("query ::"+query);
			rs = stmt.executeQuery();
			
			while(rs.next())
			{
				// the trailing +1 / -1 marks a part taken from the start or the end of the value
				if(rs.getString(5).contains("Start With"))
					arr.add(rs.getString(1)+"#"+rs.getString(2)+"#"+rs.getString(3)+"#"+rs.getString(4)+"#"+rs.getString(5)+"#"+rs.getString(6)+"#"+"+1");
				else if(rs.getString(5).contains("End With"))
					arr.add(rs.getString(1)+"#"+rs.getString(2)+"#"+rs.getString(3)+"#"+rs.getString(4)+"#"+rs.getString(5)+"#"+rs.getString(6)+"#"+"-1");
				
                    	
			}	//while loop
			
		    	if(rs!=null){
		    		rs.close();
		    		rs=null;
		    	}
		    	stmt.close();
		    	
		    	
			
		}
		
		catch(Exception e)
		{
			System.out.println("Exception while getting password logic..."+e.getMessage());
		}
		
		
		return arr;
        
	}
	
	
	
	/**
	 * Returns the template design of the product's active row. With several active rows the last
	 * one read wins, and since there is no ORDER BY that order is up to the database. With no rows
	 * the result is "".
	 */
	public String getSrtPath(Connection con, String productid, String srt) throws SQLException
	{
		String srtPath="";
		String query="";
		ResultSet rs = null;
		PreparedStatement stmt = null;
		
		try
		{
			query="select Tmpxdsgn from Pxadxstxm ADS where ADS.ixprdt=? and ADS.STTS='A'";
			stmt = con.prepareStatement(query);
			stmt.setString(1, productid);
			rs = stmt.executeQuery();
			while (rs.next()) { 
				    srtPath=rs.getString(1);
		    	}
			 if(rs!=null){
		    		rs.close();
		    		rs=null;
		    	}
			 stmt.close();
			
		}
		
		catch(Exception e)
		{
			System.out.println("Exception in while getting SRT path .. "+e.getMessage());
		}
		
		
		
	return srtPath;	
	}

	/**
	 * Both the stored statement type and deliveryChannel are lowercased before comparing, so
	 * "Email" matches "EMAIL".
	 */
	public String getSrtPathCreditCard(Connection con, String productid, String srt, String deliveryChannel) throws SQLException
	{
		String srtPath="";
		String query="";
		ResultSet rs = null;
		PreparedStatement stmt = null;
		
		try
		{
			String channel = deliveryChannel.toLowerCase();
			query="select Tmpxdsgn from Pxadxstxm ADS where ADS.ixprdt=? and ADS.STTS='A' and  LOWER(ADS.TYPEXSTMT)=?";
			stmt = con.prepareStatement(query);
			stmt.setString(1, productid);
			stmt.setString(2, channel);
			rs = stmt.executeQuery();
			while (rs.next()) { 
	  	  			 
				    srtPath=rs.getString(1);
		    	}
			 if(rs!=null){
		    		rs.close();
		    		rs=null;
		    	}
			 stmt.close();
			 System.out.println("query for srt==" +query);
		}
		
		catch(Exception e)
		{
			System.out.println("Exception in while getting SRT path .. "+e.getMessage());
		}
		
		
		
	return srtPath;	
	}
	
	
     /**
      * Echoes processid back only when a master row with that process and product exists;
      * otherwise it returns "", which makes it an existence check.
      */
     public String getProcessIDVal(Connection con, String productid,String processid) throws SQLException
     {
    	 String processId="";
    	 String query="";
    	 ResultSet rs = null;
    	 PreparedStatement stmt = null;
    	 
    	try
    	{
    	 query="select ixprcs from Cxprcsxm where ixprcs =? and ixprdt =? ";
    	 stmt =con.prepareStatement(query);
    	 stmt.setString(1, processid);
    	 stmt.setString(2, productid);
  	     rs = stmt.executeQuery();
       	 while (rs.next()) { 
 	  	     
		  	  processId=rs.getString(1);
 		     }
	    	
	        	if(rs!=null){
	        		rs.close();
	        		rs=null;
	        	}
	        	stmt.close();
    	}
    	catch(Exception e)
    	{
    		System.out.println("Exception while getting process id value::"+e.getMessage());
    	}
		
		return processId;
		
	}	
     
	/**
	 * Writes a pipe-delimited report of customers whose statement text generation flag is 'Y'.
	 * Each row holds id, name and print name taken from the detail and customer tables. The
	 * reportFileName argument is returned whether or not the write succeeded.
	 */
	public String exportReport(Connection con, String processId, String productId, String reportFileName) {
		ResultSet rs = null;
    	PreparedStatement stmt = null;
    	String query="";
    	StringBuffer data = new StringBuffer();
    	File file = new File(reportFileName);
    	FileOutputStream fos = null;
    	
    	try
    	{
    		query = "select dp.CIFXID,dc.NMXCUST,dp.NMXSTMTPRNT from DXPRDTNXDTLSXM dp JOIN DXCSTMRXDTLS dc on (dp.crn=dc.NOXACNT AND dp.IXPRCS=dc.IXPRCS) "
    				+ "where dp.ixprcs =? and dp.ixprdt =? "
    						+ " and dp.FXTXTXGEN='Y'";
    		stmt =con.prepareStatement(query);
    		stmt.setString(1, processId);
    		stmt.setString(2, productId);
    		rs = stmt.executeQuery();
    		// The file is created or truncated only after the query has run, so a failed query
    		// leaves any existing file untouched.
    		fos = new FileOutputStream(file);
			// The header fields, like each row's fields, are joined by DELIMITER, which is "|".
			data.append(EXCEL_FILE_HEADER).append(NEW_LINE_SEPARATOR);
    		while(rs.next()) {
    			// String.valueOf writes a null column as the text "null".
    			data.append(String.valueOf(rs.getString(1)));
    			data.append(DELIMITER);
    			data.append(String.valueOf(rs.getString(2)));
    			data.append(DELIMITER);
    			data.append(String.valueOf(rs.getString(3)));
    			data.append(NEW_LINE_SEPARATOR);
    		} // end while loop
    		// The whole report is built in memory and written in one call, encoded with the
    		// platform default charset.
    		fos.write(data.toString().getBytes());
			if(fos!=null)
				fos.close();
    		if(rs!=null)
    			rs.close();
    	}catch(Exception e) {
    	        System.out.println("Exception while whritting csv report::"+e.getMessage());
    	}
    	return reportFileName;
	}
    	 
	/* Checks whether any record of the process has failed generation */
    public boolean checkFailedDataAvailability(String processID,Connection conn,String productid)
    {
    	 boolean isDataFound = false;
    	 String query="";
    	 ResultSet rs = null;
    	 PreparedStatement stmt = null;
    	 try
         {
           // Only whether a failed ('F') row exists matters, so just the first row is fetched; any
           // exception leaves the result false.
           query="select crn from Dxprdtnxdtlsxm where ixprcs=? and mdxgxgen='F'";
           stmt=conn.prepareStatement(query);
           stmt.setString(1, processID);
           rs=stmt.executeQuery();
           if(rs.next())
      	   {
      		  isDataFound = true;
      	   }
           if(rs!=null)
    		 {
    		 	rs.close();
    		 	rs=null;
    		 }
           stmt.close();
         }
         catch(Exception e)
         {  
      	 System.out.println("Exception while checking failed gen data::"+e.getMessage());
         }
    	 return isDataFound;
    }
        
     }
