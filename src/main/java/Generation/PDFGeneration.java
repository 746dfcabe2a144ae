package Generation;

import inetsoft.report.ReportSheet;
import inetsoft.report.XSessionManager;
import inetsoft.report.io.Builder;
import inetsoft.uql.VariableTable;

import java.io.ByteArrayOutputStream;
import java.sql.Statement;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class will be called by the Threads to generate the PDF. 
 * 
 *
 */
public class PDFGeneration implements Runnable {
	
	private static Logger logger = LogManager.getLogger(PDFGeneration.class);
	
	private XSessionManager xsm = null;
	/**
	 * Holds the shared template until run swaps in its own clone.
	 */
	private ReportSheet report = null;	
	private String outputpath ="";
	private String CustomerPWD = "";
	private String accountNo;
	private String password;
	private String CustomerId ="";
	private String processid = "";
	private String productionId = "";
	private String onlyBatchName = "";
	private int exportformat = 0;
	/**
	 * RunInstance sets this to the account number. run may replace dots and always appends ".pdf"
	 * before writing.
	 */
	private String PDFName = "";
	private String SRTPath = "";
	private String logpath = "";
	private String digitalFlag = "";
	private String passwordFlag = "";
	private String jksFile = "";
	private String jksFilepassword = "";
	private String globalPWD ="";
	/**
	 * Compared against the byte count of the generated output.
	 */
	private int minfilesize;
	/**
	 * Starts empty. run sets "F" for undersized output and "N" for an exception, and either is
	 * recorded from the finally block; the value is passed to every WriteFile call.
	 */
	private String genFlag ="";
	private String curruptPDFIdentifier = "";
	private String productId;
	private WriteFile createPDF = null;
	private String deliveryChannel ;
	private String outputFormat;
	private String estampDir;
	private String estampFlag;
	private String sysfonts;
	private String iNetRepository;
	private Statement stmt;
	private String cardType;
	private String primarycardno;
	private String gcifNumber;	
	/**
	 * Runs one statement from the batch. It fills the report variables for the product, executes
	 * the report into memory, and hands the bytes to WriteFile if they pass the size check. A
	 * failure is recorded through updateProductionDetails from the finally block.
	 */
	public void run() {
		ByteArrayOutputStream bytestream = null;
		 Builder outputBuilder = null;
		 VariableTable vt = null;
		 String errorMsg = "";		 
		 vt = new VariableTable();		
		 createPDF = new WriteFile();
		try {
			System.out.println("StmtGen CRN="+ accountNo + " PROCESS_ID=" + processid + " PRODUCT_ID=" + productId + " TYPE=" + deliveryChannel);						
     		System.out.println("Preparing Report..");
     		   // RunInstance passes the same sheet to every task, so each task replaces its field
     		   // with the result of clone() before executing. Execution then happens on that
     		   // result, not on the shared object.
     		   report = (ReportSheet) this.report.clone();     		   
               vt.put("PROCESS_ID",processid) ;  
               vt.put("PRODUCT_ID",productId) ; 
               // productId picks which variables the report gets. Any value other than "1" to "4"
               // sets only PROCESS_ID and PRODUCT_ID. A null productId throws here and ends up in
               // the catch as a failure.
               if(productId.equals("1")) {
               vt.put("GCIF",accountNo) ; 
               } else if(productId.equals("2")) {                               
            	vt.put("PRIMARY_CARD_NO",primarycardno) ;
            	vt.put("CARD_TYPE",cardType) ;
            	 } else 	if(productId.equals("3")){
            	vt.put("TYPE",deliveryChannel);
            	vt.put("ACCOUNT_NO",accountNo) ; 
            	} else if(productId.equals("4")){
            	vt.put("TYPE",deliveryChannel);                 	
            	vt.put("CIF",accountNo);
            	  // Only product "4" rewrites dots. This happens before ".pdf" is appended below,
            	  // so the extension keeps its dot: "12.34" becomes "12_34", then "12_34.pdf".
            	  PDFName= PDFName.replaceAll("[.]", "_");
            	}               
			    System.out.println("Variables has been Set for Report..");
				this.xsm.execute(report, vt);							
				bytestream = new ByteArrayOutputStream();						
			    outputBuilder = Builder.getBuilder(exportformat, bytestream);
				outputBuilder.write(report);						     
				// The comparison is strict, so output of exactly minfilesize bytes counts as too
				// small.
				if (bytestream.size() > minfilesize) {	
                    PDFName = PDFName + ".pdf";
					System.out.println("Report Prepared..");
					// Flags are compared case-insensitively. digitalFlag "Y" with passwordFlag "N"
					// matches no branch, so nothing is written and genFlag keeps its value.
					if (digitalFlag.equalsIgnoreCase("N") && passwordFlag.equalsIgnoreCase("Y"))
						{
						createPDF.createPasswordprotectedPDF(processid, productionId,accountNo, PDFName, SRTPath, logpath, outputpath,bytestream, genFlag, password, globalPWD, onlyBatchName, deliveryChannel,CustomerId,estampDir,estampFlag,stmt,productId,primarycardno,curruptPDFIdentifier);				
					} else if (digitalFlag.equalsIgnoreCase("N") && passwordFlag.equalsIgnoreCase("N"))
					{
						// The two password arguments are passed as null for the unprotected file.
						createPDF.createWithoutPasswordPDF(processid, productionId,accountNo, PDFName, SRTPath, logpath, outputpath,bytestream, genFlag, null, null, onlyBatchName, deliveryChannel,CustomerId,estampDir,estampFlag,stmt,productId,primarycardno,curruptPDFIdentifier);					
					} else if (digitalFlag.equalsIgnoreCase("Y") && passwordFlag.equalsIgnoreCase("Y"))
					{					       								
						// This is the only branch that passes the JKS file and its password, and
						// the only one without curruptPDFIdentifier.
						createPDF.createPasswordprotectedPDFWithDigiSign(processid, productionId,accountNo, PDFName, SRTPath, logpath, outputpath,bytestream, genFlag, password, globalPWD, onlyBatchName, deliveryChannel,CustomerId,jksFile, jksFilepassword,estampDir,estampFlag,stmt,productId,primarycardno);
					}
				} else {    
					System.out.println("The bytestream size is too low  " + bytestream.size());					
					// "F" marks undersized output, which the finally block records with errorMsg.
					genFlag = "F";
					errorMsg = "The bytestream size is too low  " + bytestream.size();
				}	
			} catch (Exception ex) {
			      // "N", like "F" above, triggers the updateProductionDetails call in the finally
			      // block. errorMsg carries the exception text into that record.
			      genFlag = "N";
			      logger.error("Error while generating PDF.." + ex.getMessage());
			      errorMsg = "Error while generating PDF.." + ex.toString();
			      logger.error("Exception trace:" + Arrays.asList(ex.getStackTrace()));
			    } finally {
					// The call passes a literal "F" and a size of 0 along with errorMsg, whatever
					// stage the failure happened at.
					if(genFlag.equalsIgnoreCase("N") || genFlag.equalsIgnoreCase("F")) {
						createPDF.updateProductionDetails(processid, productionId, null, SRTPath,logpath, null, genFlag,null, onlyBatchName, deliveryChannel,0,accountNo,estampFlag,"F",stmt,errorMsg);
					}
		       
		        // Cleanup errors are swallowed so they cannot replace the outcome already recorded
		        // above.
		        try {
		        vt = null;
		        outputBuilder = null;
		        createPDF = null;
		        // This drops the clone, so getReport returns null once run has finished.
		        this.report = null;
		        if (bytestream != null) {
		          bytestream.close();
		          bytestream = null;
		        }
		      }
		      catch (Exception ignored) {}
			    }
		  }

		public String getProductId() {
			return productId;
		}

		public void setProductId(String productId) {
			this.productId = productId;
		}		

		/**
		 * @return the xsm
		 */
		public XSessionManager getXsm() {
			return xsm;
		}

		/**
		 * @param xsm
		 *            the xsm to set
		 */
		public void setXsm(XSessionManager xsm) {
			this.xsm = xsm;
		}

		/**
		 * @return the report
		 */
		public ReportSheet getReport() {
			return report;
		}

		/**
		 * @param report
		 *            the report to set
		 */
		public void setReport(ReportSheet report) {
			this.report = report;
		}

		/**
		 * @return the outputpath
		 */
		public String getOutputpath() {
			return outputpath;
		}

		/**
		 * @param outputpath
		 *            the outputpath to set
		 */
		public void setOutputpath(String outputpath) {
			this.outputpath = outputpath;
		}

		/**
		 * @return the CustomerPWD
		 */
		public String getCustomerPWD() {
			return CustomerPWD;
		}

		/**
		 * @param CustomerPWD
		 *            the CustomerPWD to set
		 */
		public void setCustomerPWD(String CustomerPWD) {
			this.CustomerPWD = CustomerPWD;
		}


		/**
		 * @return the accountNo
		 */
		public String getAccountNo() {
			return accountNo;
		}

		/**
		 * @param accountNo
		 *            the accountNo to set
		 */
		public void setAccountNo(String accountNo) {
			this.accountNo = accountNo;
		}

		/**
		 * @return the password
		 */
		public String getPassword() {
			return password;
		}

		/**
		 * @param password
		 *            the password to set
		 */
		public void setPassword(String password) {
			this.password = password;
		}

		/**
		 * @return the CustomerId
		 */
		public String getCustomerId() {
			return CustomerId;
		}

		/**
		 * @param CustomerId
		 *            the CustomerId to set
		 */
		public void setCustomerId(String CustomerId) {
			this.CustomerId = CustomerId;
		}

		/**
		 * @return the processid
		 */
		public String getProcessid() {
			return processid;
		}

		/**
		 * @param processid
		 *            the processid to set
		 */
		public void setProcessid(String processid) {
			this.processid = processid;
		}

		/**
		 * @return the productionId
		 */
		public String getProductionId() {
			return productionId;
		}

		/**
		 * @param productionId
		 *            the productionId to set
		 */
		public void setProductionId(String productionId) {
			this.productionId = productionId;
		}

		/**
		 * @return the digitalFlag
		 */
		public String getDigitalFlag() {
			return digitalFlag;
		}

		/**
		 * @param digitalFlag
		 *            the digitalFlag to set
		 */
		public void setDigitalFlag(String digitalFlag) {
			this.digitalFlag = digitalFlag;
		}

		/**
		 * @return the passwordFlag
		 */
		public String getPasswordFlag() {
			return passwordFlag;
		}

		/**
		 * @param passwordFlag
		 *            the passwordFlag to set
		 */
		public void setPasswordFlag(String passwordFlag) {
			this.passwordFlag = passwordFlag;
		}

		/**
		 * @return the pDFName
		 */
		public String getPDFName() {
			return PDFName;
		}

		/**
		 * @param pDFName
		 *            the pDFName to set
		 */
		public void setPDFName(String PDFName) {
			this.PDFName = PDFName;
		}

		/**
		 * @return the sRTPath
		 */
		public String getSRTPath() {
			return SRTPath;
		}

		/**
		 * @param sRTPath
		 *            the sRTPath to set
		 */
		public void setSRTPath(String SRTPath) {
			this.SRTPath = SRTPath;
		}

		/**
		 * @return the jksFile
		 */
		public String getJksFile() {
			return jksFile;
		}

		/**
		 * @param jksFile
		 *            the jksFile to set
		 */
		public void setJksFile(String jksFile) {
			this.jksFile = jksFile;
		}

		/**
		 * @return the jksFilepassword
		 */
		public String getJksFilepassword() {
			return jksFilepassword;
		}

		/**
		 * @param jksFilepassword
		 *            the jksFilepassword to set
		 */
		public void setJksFilepassword(String jksFilepassword) {
			this.jksFilepassword = jksFilepassword;
		}

		/**
		 * @return the logpath
		 */
		public String getLogpath() {
			return logpath;
		}

		/**
		 * @param logpath
		 *            the logpath to set
		 */
		public void setLogpath(String logpath) {
			this.logpath = logpath;
		}

		/**
		 * @return the globalPWD
		 */
		public String getGlobalPWD() {
			return globalPWD;
		}

		/**
		 * @param globalPWD
		 *            the globalPWD to set
		 */
		public void setGlobalPWD(String globalPWD) {
			this.globalPWD = globalPWD;
		}

		/**
		 * @return the onlyBatchName
		 */
		public String getOnlyBatchName() {
			return onlyBatchName;
		}

		/**
		 * @param onlyBatchName
		 *            the onlyBatchName to set
		 */
		public void setOnlyBatchName(String onlyBatchName) {
			this.onlyBatchName = onlyBatchName;
		}

		/**
		 * @return the exportformat
		 */
		public int getExportformat() {
			return exportformat;
		}

		/**
		 * @param exportformat
		 *            the exportformat to set
		 */
		public void setExportformat(int exportformat) {
			this.exportformat = exportformat;
		}

		/**
		 * @return the minfilesize
		 */
		public int getMinfilesize() {
			return minfilesize;
		}

		/**
		 * @param minfilesize the minfilesize to set
		 */
		public void setMinfilesize(int minfilesize) {
			this.minfilesize = minfilesize;
		}
		
		public String getDeliveryChannel() {
			return deliveryChannel;
		}

		public void setDeliveryChannel(String deliveryChannel) {
			this.deliveryChannel = deliveryChannel;
		}

		public String getOutputFormat() {
			return outputFormat;
		}

		public void setOutputFormat(String outputFormat) {
			this.outputFormat = outputFormat;
		}

		public String getEstampDir() {
			return estampDir;
		}

		public void setEstampDir(String estampDir) {
			this.estampDir = estampDir;
		}

		public String getEstampFlag() {
			return estampFlag;
		}

		public void setEstampFlag(String estampFlag) {
			this.estampFlag = estampFlag;
		}

		public String getSysfonts() {
			return sysfonts;
		}

		public void setSysfonts(String sysfonts) {
			this.sysfonts = sysfonts;
		}

		public String getiNetRepository() {
			return iNetRepository;
		}

		public void setiNetRepository(String iNetRepository) {
			this.iNetRepository = iNetRepository;
		}

		public Statement getStmt() {
			return stmt;
		}

		public void setStmt(Statement stmt) {
			this.stmt = stmt;
		}

		public String getCardType() {
			return cardType;
		}

		public void setCardType(String cardType) {
			this.cardType = cardType;
		}

		public String getPrimarycardno() {
			return primarycardno;
		}

		public void setPrimarycardno(String primarycardno) {
			this.primarycardno = primarycardno;
		}

		public String getCurruptPDFIdentifier() {
			return curruptPDFIdentifier;
		}

		public void setCurruptPDFIdentifier(String curruptPDFIdentifier) {
			this.curruptPDFIdentifier = curruptPDFIdentifier;
		}

		public String getGcifNumber() {
			return gcifNumber;
		}

		public void setGcifNumber(String gcifNumber) {
			this.gcifNumber = gcifNumber;
		}
	
}
