/*
 * Runs one batch of statement generation from command-line arguments: it reads settings, prepares
 * the reporting environment, loads the report template once, then turns each '#'-separated batch
 * line into a PDFGeneration task on a fixed thread pool. After all tasks finish, it replays the
 * parameterised SQL lines from the batch's text file in the logs folder, updates the generation
 * count for the process and exits with a status code. The session manager and template are shared
 * by every task, and each task clones the template before running it.
 */
package Generation;

import GarlaLin.FolderCreation;

import DataSource.DBConnection;

import Properties.ApplicationProperties;

import dao.QueryExecution;

import inetsoft.report.ReportEnv;
import inetsoft.report.ReportSheet;
import inetsoft.report.XSessionManager;
import inetsoft.report.io.Builder;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/******************************************************************************************************
 * Program - User Defined Stmt Generation..
 * 
 * DESCRIPTION : This program is to generate Bulk User Defined PDFs for a batch file
 *******************************************************************************************************/

public class RunInstance {
	
	private static Logger logger = LogManager.getLogger(RunInstance.class);	
	
	public static void main(String[] args) {
		System.out.println("Into RunInstance Class..");
		// The first five arguments are required; a shorter array throws here, before any handling,
		// and System.exit is never reached.
		String batchfile = args[0];
		String SRT = args[1];
		String outputlocation = args[2];
		String processId = args[3];
		String productId = args[4];
		String estampDir = "";
		if (args.length > 5) {
			estampDir = args[5];
		}

		ExecutorService pool = null;
		Connection con = null;
		String dbFilesLoc = null;
		String batchFileName = null;
		String iNetRepository = null;
		String jksfile = null;
		String jkspassword = null;
		PDFGeneration pdfgeneration = null;
		XSessionManager xsm = null;
		ReportSheet report = null;
		String globalPWD = "";
		String sysfonts = "";
		String curruptPDFIdentifier = "XXXXX";
		ApplicationProperties prop = null;
		DBConnection dbconnection = null;
		QueryExecution que = new QueryExecution();
		int minfilesize = 0;
		int exitStatus = 0;

		try {
			prop = ApplicationProperties.getInstance();
			int noOfThreads = Integer.parseInt(prop.getClickProperty("NoOfThreads"));
			iNetRepository = prop.getClickProperty("INETREPOSITORY");
			curruptPDFIdentifier = prop.getClickProperty("CURRUPT_PDF_IDENTIFIER");
			globalPWD = prop.getClickProperty("GLOBALPWD");
			jksfile = prop.getClickProperty("JKSFILE");
			jkspassword = prop.getClickProperty("JKSPWD");
			minfilesize = Integer.parseInt(prop.getClickProperty("MINFILESIZE"));
			sysfonts = prop.getClickProperty("SYS_FONT_PATH");
			String line = null;
			File f = new File(batchfile);
			batchFileName = f.getName();
			
			// The logs folder under the output location is passed to every task as its log path
			// and is also where the database update file is read from below.
			dbFilesLoc = outputlocation + File.separator + "logs";
			FolderCreation.createBatchFolder1(dbFilesLoc);
			
            // The font path and repository home are set from properties before the session manager
            // and template are created below.
            ReportEnv.setProperty("font.truetype.path", sysfonts);
            System.setProperty("sree.home", iNetRepository);
            ReportEnv.setProperty("uql.home", iNetRepository);
            ReportEnv.setProperty("license.key","YOUR-LICENSE-KEY");			

			xsm = XSessionManager.getSessionManager();
			report = getReportSheet(SRT);
			pool = Executors.newFixedThreadPool(noOfThreads);
			System.out.println("PDF Generation Started for the batch:"+batchfile);
			BufferedReader br = new BufferedReader(new FileReader(batchfile));
			try {
				while ((line = br.readLine()) != null) {
					// Indexes up to 12 are read, so a line needs at least 13 fields. split drops
					// trailing empty fields, so "a#b#...##" can come out short. The resulting
					// exception ends reading at that line, but tasks already submitted still run.
					String[] str = line.split(Pattern.quote("#"));
					pdfgeneration = new PDFGeneration();

					pdfgeneration.setCustomerId(str[0]);
					pdfgeneration.setAccountNo(str[1]);
					pdfgeneration.setProductionId(str[2]);
					pdfgeneration.setPassword(str[3]);
					pdfgeneration.setDeliveryChannel(str[4]);
					// The PDF name starts as the account number; run appends ".pdf", and for
					// product "4" first turns dots into underscores, e.g. "12.34" becomes
					// "12_34.pdf".
					pdfgeneration.setPDFName(str[1]);
					pdfgeneration.setOutputpath(outputlocation);

					// Both branches set "PDF" with export format 9, so every task exports the same
					// way whatever str[5] holds.
					if (str[5].equalsIgnoreCase("PDF")) {
						pdfgeneration.setOutputFormat(str[5]);
						pdfgeneration.setExportformat(9);
					} else {
						pdfgeneration.setOutputFormat("PDF");
						pdfgeneration.setExportformat(9);
					}

					// In run, flags N/Y give a password-protected PDF, N/N a plain one, and Y/Y a
					// signed one using the JKS settings; any other pair, such as Y with N, reaches
					// none of the write calls.
					pdfgeneration.setPasswordFlag(str[6]);
					pdfgeneration.setDigitalFlag(str[7]);
					pdfgeneration.setGlobalPWD(globalPWD);
					pdfgeneration.setJksFile(jksfile);
					pdfgeneration.setJksFilepassword(jkspassword);
					pdfgeneration.setProductId(productId);
					pdfgeneration.setProcessid(processId);
					pdfgeneration.setSRTPath(SRT);
					pdfgeneration.setXsm(xsm);
					// Every task gets this same template instance and the same session manager.
					pdfgeneration.setReport(report);
					pdfgeneration.setLogpath(dbFilesLoc);
					pdfgeneration.setEstampDir(estampDir);
					pdfgeneration.setEstampFlag(str[10]);
					pdfgeneration.setPrimarycardno(str[11]);
					pdfgeneration.setCardType(str[12]);
					pdfgeneration.setOnlyBatchName(batchFileName);
					pdfgeneration.setMinfilesize(minfilesize);
					pdfgeneration.setCurruptPDFIdentifier(curruptPDFIdentifier);
					pool.execute(pdfgeneration);
				}
			} catch (Exception ex) {
				System.err.println("Error while reading the batchfile.." + ex.getMessage());
				ex.printStackTrace();
			} finally {
				if (br != null) {
					br.close();
					br = null;
				}
			}
			// shutdown lets the queued tasks finish without accepting new ones, so the database
			// step below runs only after every task has ended.
			pool.shutdown();							
			while (!pool.isTerminated()) {

				try
				{
					// Polls at random intervals of 0 to 9999 ms; an interruption is only logged
					// and the wait continues.
					Thread.sleep(new Random().nextInt(10000));
				}
				catch (InterruptedException ex)
				{
					logger.error("Exception While executing pool.." + ex.getMessage());
				}
			}
			
			dbconnection = new DBConnection();
			con = dbconnection.getConnection(prop);
			// The update file takes the batch name with ".batch" replaced by ".txt", e.g.
			// "run1.batch" becomes "run1.txt".
			String dbUpdateFile = dbFilesLoc+File.separator+batchFileName.replace(".batch", ".txt");
			File fl1 = new File(dbUpdateFile);
			System.out.println("Database Update for batchFile:  "+dbUpdateFile);
			
			if (fl1.exists() && !fl1.isDirectory()) {
				try (BufferedReader br1 = new BufferedReader(
							new InputStreamReader(new DataInputStream(new FileInputStream(fl1))))) {
					String line1;
					while ((line1 = br1.readLine()) != null) {
						// Each line holds one statement and then its parameter values, URL-encoded,
						// all ';'-separated. A statement that fails is reported and the rest still run.
						String arr[] = line1.split(";", -1);
						try (PreparedStatement ps = con.prepareStatement(arr[0])) {
							for (int j = 1; j < arr.length; j++) {
								// Parameter j is bound from arr[j], matching JDBC's 1-based
								// indexes. Decoding lets a value carry an encoded ';' without
								// breaking the split.
								ps.setString(j, URLDecoder.decode(arr[j], StandardCharsets.UTF_8));
							}
							ps.executeUpdate();
						} catch (Exception ex) {
							exitStatus = 1;
							ex.printStackTrace();
						}
					}
					System.out.println("Database Update Completed for this batch: "+batchFileName);
				} catch (Exception ex) {
					exitStatus = 1;
					ex.printStackTrace();
				}
			}
			// This runs even when the update file is absent or an update failed.
			que.UpdateGenerationCount(con,processId);
			System.out.println("PDF Generation Completed for the batch:"+batchfile);
		} catch (Exception ex) {
			// Failures reaching here, such as bad properties, an unreadable batch file or a failed
			// connection, do not change the exit status.
			System.err.println("Error In RunInstance Please check logs " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			try {
				if(con !=null) {
					con.close();
					con = null;
				}
				dbconnection = null;
				// Clears the session cache and releases the shared template only after the pool
				// has terminated or the run failed.
				if(xsm !=null) {
					xsm.clearCache();
					xsm.destroyReport(report);
					xsm = null;
				}
				xsm = null;
				report = null;
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			
		}
		System.out.println("exit the process");
		// The exit status is 1 when a status update was not applied, and 0 otherwise, even when
		// other errors were caught above.
		System.exit(exitStatus);
	}

	/**
	 * Reads the report template from the given file and returns it, or returns null after logging
	 * if reading fails; each task's clone of a null template then throws, and run records that
	 * task with flag "N".
	 */
	private static ReportSheet getReportSheet(String SRT) {
		Builder builder = null;
		ReportSheet report = null;
		String srtpath = "";

		try (FileInputStream in = new FileInputStream(SRT)) {
			builder = Builder.getBuilder(1, in);
			report = builder.read(srtpath);
			builder = null;
		} catch (Exception e) {
			logger.error("Exception ::" + e.getMessage());
			e.printStackTrace();
		} finally {
			builder = null;
		}
		return report;
	}
}
