/*
 * Turns an in-memory PDF statement into a file on disk and records the outcome for the batch. Each
 * of the three public create methods loads the bytes with PDFBox and requires at least one page.
 * It then saves the document in one of three forms: encrypted and signed with a keystore key,
 * encrypted only, or plain with document information. The two unsigned paths first reject any
 * document whose extracted text contains a caller-given marker. Every create method, on failure
 * too, ends in updateProductionDetails, which appends an UPDATE statement and its encoded values
 * to a per-batch text file; the encrypted paths also append a masked line through logCreated.
 */
package Generation;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.text.PDFTextStripper;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Holds no instance state: apart from the static logger and metadata constants, each method works
 * only on its arguments and the files it writes.
 */
public class WriteFile {
	
	
	private static Logger logger = LogManager.getLogger(WriteFile.class);
	
	/**
	 * Written into the document information dictionary by protect and by createWithoutPasswordPDF,
	 * so every saved statement carries the same metadata.
	 */
	public static final String PRODUCER = "Contoso Group Ltd";
	public static final String TITLE = "Statement";
	public static final String SUBJECT = "Contoso DocSuite";
	public static final String CREATOR = "Contoso Group";
	public static final String AUTHOR = "Contoso";
	public static final String KEYWORDS = "Contoso";


	/**
	 * Produces an encrypted and signed statement. The flags reach the record as genFlag "Y" and
	 * mdgxgenFlag "G" only after the signed file is fully saved. Zero pages, a load, keystore,
	 * encryption or signing error all leave "N" and "F".
	 */
	public void createPasswordprotectedPDFWithDigiSign(String processID, String statementId, String accountNo, String pdfname,
			
			String srtpath, String logpath, String pdflocation, ByteArrayOutputStream bytearraydata, String genFlag,
			
			String password, String globalPWD, String onlybatchname, String deliveryChannel, 
			
			String CRN, String jksFile, String jksFilepassword, String estampDir, String estampFlag,
			
			Statement stmt, String productId, String primarycardno) {
		
		int numberPages = 0;
		// The caller's genFlag is discarded; starting from the failure pair means any early exit
		// records a failure.
		genFlag = "N";
		String mdgxgenFlag = "F";
		PDDocument pddocument = null;
		String errorMsg = "";

		try {

		// With estampFlag "Y" the file goes to estampDir instead. The swapped directory is also
		// what logCreated and the record use. A null estampFlag throws here and is handled by the
		// outer catch.
		if (estampFlag.equalsIgnoreCase("Y")) {
			pdflocation = estampDir;
		}

		System.out.println("write the file on disk " + pdfname);

		if (bytearraydata != null) {

			System.out.println("byte array size " + bytearraydata.size());

			try {	//Load PDF
				pddocument = Loader.loadPDF(new RandomAccessReadBuffer(bytearraydata.toByteArray()));

				//Get number of pages
				numberPages = pddocument.getNumberOfPages();

				System.out.println("number of pages=" + numberPages);

				// With zero pages nothing is written and errorMsg stays empty, yet the record is
				// still appended with a page count of 0.
				if (numberPages > 0) {
					pddocument.setVersion(1.6f);
					protect(pddocument, password, globalPWD);
					ByteArrayOutputStream protectedPDF = new ByteArrayOutputStream();
					// Saving to memory applies the encryption so the protected bytes can be
					// reloaded and signed on top of them, rather than signing the plain document.
					pddocument.save(protectedPDF);
					pddocument.close();

					// the key is read before the file is opened, so a failure leaves no file
					KeyStore keystore = KeyStore.getInstance(new File(jksFile), jksFilepassword.toCharArray());
					// Only the first alias in enumeration order is used. The key is read with the
					// keystore password, so that entry's key password must be the same.
					String alias = keystore.aliases().nextElement();
					PrivateKey privateKey = (PrivateKey) keystore.getKey(alias, jksFilepassword.toCharArray());
					// chain[0] becomes the signer certificate in signCMS; the whole chain is
					// embedded in the signature.
					Certificate[] chain = keystore.getCertificateChain(alias);

					// sign the protected document in an incremental update
					pddocument = Loader.loadPDF(new RandomAccessReadBuffer(protectedPDF.toByteArray()), password);
					PDSignature signature = new PDSignature();
					signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
					signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
					signature.setSignDate(Calendar.getInstance());
					// PDFBox calls the lambda during saveIncremental, passing the file's signed
					// byte ranges; the returned CMS bytes fill the signature contents.
					pddocument.addSignature(signature, content -> signCMS(content, privateKey, chain));
					try (FileOutputStream fos = new FileOutputStream(pdflocation + File.separator + pdfname)) {
						pddocument.saveIncremental(fos);
					}
					// Set only after saveIncremental returns without error, so a failure while
					// writing keeps the failure flags.
					genFlag = "Y";
					mdgxgenFlag = "G";
				}
			} catch (Exception ex) {
				logger.error("Exception occured while writting pdf on disk : " + pdfname + " " + ex.toString());
				errorMsg = "Exception occured while writting pdf on disk : " + pdfname + " " + ex.toString(); // Logging error message in DXPRDTNXDTLSXM table
				logger.error("Exception trace:" + Arrays.asList(ex.getStackTrace()));
			} finally {
				// Runs on success and failure alike. It closes the reloaded document, or the first
				// one if loading or protection failed before the reload.
				bytearraydata.close();
				bytearraydata = null;
				if (pddocument != null) {
					pddocument.close();
					pddocument = null;
				}
			}
		} else {
			System.out.println("Error: provided input PDF stream is null");
			errorMsg = "Error: provided input PDF stream is null";  //Logging error message in DXPRDTNXDTLSXM table
		}

		// Only the account marker and a fixed masked text are logged, never the password itself.
		// This runs even when nothing was generated.
		logCreated(pdflocation, "ACNTNO:" + accountNo, "PWD:********");
		updateProductionDetails(processID, statementId, pdfname, srtpath, logpath, pdflocation, genFlag, password, onlybatchname, deliveryChannel, numberPages, accountNo, estampFlag, mdgxgenFlag, stmt, errorMsg);
		System.out.println("signed pdf generated " + pdfname);

		} catch (Exception ex) {
			logger.error("Exception occured while generating signed statement: " + pdfname + " " + ex.toString());
			errorMsg = "Exception occured while generating signed statement: " + pdfname; // Logging error message in DXPRDTNXDTLSXM table
			logger.error("Exception trace:" + Arrays.asList(ex.getStackTrace()));
			genFlag = "N";
			estampFlag = "N";
			mdgxgenFlag = "F";
			updateProductionDetails(processID, statementId, null, srtpath, logpath, null, genFlag, null, onlybatchname, deliveryChannel, numberPages, accountNo, estampFlag, mdgxgenFlag, stmt, errorMsg);
		}
	}

	/** A detached CMS (PKCS#7) signature of the content, made with the key and its certificate chain. */
	private byte[] signCMS(InputStream content, PrivateKey privateKey, Certificate[] chain) throws IOException {
		// generate(..., false) leaves the content out of the CMS structure, giving the detached
		// form the signature dictionary declares. The whole signed range is read into memory
		// first.
		try {
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			// SHA256withRSA needs an RSA private key; a key of another type fails at build and
			// surfaces as an IOException.
			ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(privateKey);
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.build(signer, (X509Certificate) chain[0]));
			generator.addCertificates(new JcaCertStore(Arrays.asList(chain)));
			return generator.generate(new CMSProcessableByteArray(content.readAllBytes()), false).getEncoded();
		} catch (GeneralSecurityException | CMSException | OperatorCreationException e) {
			// Wrapped because the signing callback may only throw IOException; the caller's catch
			// then records the failure.
			throw new IOException(e);
		}
	}

	/** The access permissions, protection policy and document information of a password-protected statement. */
	private void protect(PDDocument pddocument, String password, String globalPWD) throws IOException {
		/////////////////////////////////////////////////////// protection Policy	
				
		AccessPermission ap = new AccessPermission();
				
		// Printing is the only operation granted to a reader who opens with the user password.
		ap.setCanPrint(true);
		ap.setCanExtractContent(false);
		ap.setCanModify(false);	
		ap.setCanFillInForm(false);
		ap.setCanAssembleDocument(false);
		ap.setCanExtractForAccessibility(false);
		ap.setCanModifyAnnotations(false);
		
				
		// StandardProtectionPolicy(String ownerPassword, String userPassword,
		// AccessPermission permissions)
		StandardProtectionPolicy spp = new StandardProtectionPolicy(password, globalPWD, ap);
				
		// 128-bit key length; protect only registers the policy, and the encryption is applied
		// when the document is saved.
		spp.setEncryptionKeyLength(128);
		spp.setPermissions(ap);
				
				
				
		
		// Preparing document text information dictionary object
		PDDocumentInformation documentInformation = new PDDocumentInformation();
		
		documentInformation.setTitle(TITLE);
		documentInformation.setAuthor(AUTHOR);
		documentInformation.setCreator(CREATOR);
		documentInformation.setSubject(SUBJECT);
		documentInformation.setProducer(PRODUCER);
		documentInformation.setKeywords(KEYWORDS);
		
		// One Calendar instance serves both dates, so they are identical to the millisecond.
		Calendar creationDate = Calendar.getInstance(); // creation date
		documentInformation.setCreationDate(creationDate);
		documentInformation.setModificationDate(creationDate);  // modification date same as creation date
		pddocument.setDocumentInformation(documentInformation);
			        
		// Must run before save; documents saved without it stay unencrypted.
		pddocument.protect(spp);// applying protection policy
	}

	/**
	 * Produces an encrypted statement without a signature, after checking the extracted text for
	 * curruptPDFIdentifier. A match records genFlag "F", not "N", and writes no file. Any other
	 * failure, such as a load error or a null identifier, records "N".
	 */
	public void createPasswordprotectedPDF(String processID, String statementId, String accountNo, String pdfname,
			
			String srtpath, String logpath, String pdflocation, ByteArrayOutputStream bytearraydata, String genFlag,
			
			String password, String globalPWD, String onlybatchname, String deliveryChannel, 
			
			String CRN, String estampDir, String estampFlag, Statement stmt, String productId, String primarycardno, String curruptPDFIdentifier) {
		
		int numberPages = 0;
		
		
	    genFlag = "N";
		String mdgxgenFlag = "F";
		PDDocument pddocument = null;
	    PDFTextStripper pdfStripper = null;
	    String parsedText = "";
	    String errorMsg ="";
	    
		try {
		
		if (estampFlag.equalsIgnoreCase("Y")) {
			pdflocation=estampDir;
		}
		
		System.out.println("write the file on disk " + pdfname);
		
		if(bytearraydata != null) {
			
			System.out.println("byte array size "+bytearraydata.size() );
			
		
			try{	//Load PDF
				pddocument = Loader.loadPDF(new RandomAccessReadBuffer(bytearraydata.toByteArray()));
						
				//Get number of pages
				numberPages = pddocument.getNumberOfPages();
				
				System.out.println("number of pages="+numberPages);
				
				if (numberPages > 0) {
					
					// Extract the text.
		            pdfStripper = new PDFTextStripper();	
		            parsedText = pdfStripper.getText(pddocument);	//Storing content of PDF in "parsedText"
		            
		            // The whole document's text is searched, so the marker counts wherever it
		            // appears, on any page.
		            if (parsedText.contains(curruptPDFIdentifier)) {
		            	
		            	System.out.println("PDF contains XXXXX ");  //Invalid data detected
		            	
		            	genFlag = "F";
		    			mdgxgenFlag = "F";
		    			errorMsg ="PDF generation failed because data contains XXXXX"; // Logging error message in DXPRDTNXDTLSXM table
				    	
		            }
		            else {
		            	System.out.println("PDF is OK..");
				     	pddocument.setVersion(1.6f);
				     	
				     	
						protect(pddocument, password, globalPWD);
				
						// create new document after applying password
						pddocument.save(pdflocation + File.separator + pdfname);
				
						pddocument.close();
						// Set after the document is closed, so an error in save or close keeps the
						// failure flags.
						genFlag = "Y";
						mdgxgenFlag = "G";
						
						pddocument.close();
				
		            }
			
		     }
		}catch (Exception ex) {
				logger.error("Exception occured while writting pdf on disk : " + pdfname + " " + ex.toString());
				errorMsg = "Exception occured while writting pdf on disk : " + pdfname + " " + ex.toString(); // Logging error message in DXPRDTNXDTLSXM table
				logger.error("Exception trace:" + Arrays.asList(ex.getStackTrace()));
			} finally {			
				
			
			// bytearraydata is non-null here, since this block runs only inside the null check.
			bytearraydata.close();
			bytearraydata = null;
			
						
				if(pddocument!=null){
					pddocument.close();
					pddocument =null;
					pdfStripper = null;
				}
			
			pdfStripper=null;
				
		
			}
		
		
		}else {
			
			  System.out.println("Error: provided input PDF stream is null");
			  errorMsg = "Error: provided input PDF stream is null";  //Logging error message in DXPRDTNXDTLSXM table

		   }  
		
		
		// The same masked account line as the signed path; it is written even when the marker
		// check rejected the document.
		logCreated(pdflocation, "ACNTNO:" + accountNo, "PWD:********");		
		updateProductionDetails(processID, statementId, pdfname, srtpath, logpath, pdflocation, genFlag, password,onlybatchname, deliveryChannel, numberPages, accountNo, estampFlag, mdgxgenFlag, stmt, errorMsg);
		System.out.println("pdf generated " + pdfname);
		
		} catch (Exception ex) {
			logger.error("Exception occured while generating print statement: " + pdfname + " " + ex.toString());
			errorMsg = "Exception occured while generating print statement: " +pdfname ; // Logging error message in DXPRDTNXDTLSXM table
			logger.error("Exception trace:" + Arrays.asList(ex.getStackTrace()));
			genFlag = "N";
			estampFlag = "N";
			mdgxgenFlag = "F";
			updateProductionDetails(processID, statementId, null, srtpath, logpath, null, genFlag, null,onlybatchname, deliveryChannel, numberPages, accountNo, estampFlag, mdgxgenFlag, stmt, errorMsg);
		
		}
		
		return;
		
	}

	/**
	 * Produces an unencrypted statement. It applies the same marker check and metadata as the
	 * password path, but never calls protect or logCreated, and always records a null customer
	 * password.
	 */
	public void createWithoutPasswordPDF(String processID, String statementId, String accountNo, String pdfname,
			
			String srtpath, String logpath, String pdflocation, ByteArrayOutputStream bytearraydata, String genFlag,
			
			String password, String globalPWD, String onlybatchname, String deliveryChannel, 
			
			String CRN, String estampDir, String estampFlag, Statement stmt, String productId, String primarycardno, String curruptPDFIdentifier) {

		PDDocument pddocument = null;
	    PDFTextStripper pdfStripper = null;
	    genFlag = "N";
		String mdgxgenFlag = "F";
	    String parsedText = "";
	    String errorMsg ="";
		
		
		int numberPages=0;		
		
		try {	
			
			System.out.println("write the file on disk " + pdfname);
			
			// Unlike the other two create methods, the location swap comes after the console
			// message; the effect on the saved path is the same.
			if (estampFlag.equalsIgnoreCase("Y")) {
				pdflocation = estampDir;
			}
			
			if(bytearraydata != null) {
				
				System.out.println("byte array size "+bytearraydata.size() );
					
				
				try {
					
					//Load PDF
					pddocument = Loader.loadPDF(new RandomAccessReadBuffer(bytearraydata.toByteArray()));
							
					//Get number of pages
					numberPages = pddocument.getNumberOfPages();
					
					System.out.println("number of pages="+numberPages);
					
					
					if (numberPages > 0) {
						
						// Extract the text.
			            pdfStripper = new PDFTextStripper();	
			            parsedText = pdfStripper.getText(pddocument);	//Storing content of PDF in "parsedText"
			            
			            
			            // A match records genFlag "F" and writes no file, while other failures
			            // record "N".
			            if (parsedText.contains(curruptPDFIdentifier)) {
			            	
			            	System.out.println("PDF contains XXXXX ");  //Invalid data detected
			            	genFlag = "F";
			    			mdgxgenFlag = "F";
			    			errorMsg ="PDF generation failed because data contains XXXXX"; // Logging error message in DXPRDTNXDTLSXM table
					    	
			            }
			            else {
			            	System.out.println("PDF is OK..");
					     	pddocument.setVersion(1.6f);
				
						// Preparing document text information dictionary object
							PDDocumentInformation documentInformation = new PDDocumentInformation();
						
							documentInformation.setTitle(TITLE);
							documentInformation.setAuthor(AUTHOR);
							documentInformation.setCreator(CREATOR);
							documentInformation.setSubject(SUBJECT);
							documentInformation.setProducer(PRODUCER);
							documentInformation.setKeywords(KEYWORDS);
						
							Calendar creationDate = Calendar.getInstance(); // creation date
							documentInformation.setCreationDate(creationDate);
							documentInformation.setModificationDate(creationDate);  // modification date same as creation date
							pddocument.setDocumentInformation(documentInformation);
							    
				
				
							
							// Saved without encryption; the information dictionary set above is
							// the only change made to the loaded document.
							pddocument.save(pdflocation + File.separator + pdfname );
							genFlag = "Y";
				
							mdgxgenFlag = "G";
								
							pddocument.close();
			            }
					
					}
							
				} catch (Exception ex) {
					logger.error("Exception occured while writting pdf on disk : " + pdfname + " " + ex.toString());
					errorMsg = "Exception occured while writting pdf on disk : " + pdfname + " " + ex.toString(); // Logging error message in DXPRDTNXDTLSXM table
					logger.error("Exception trace:" + Arrays.asList(ex.getStackTrace()));
				} finally {		
					
					bytearraydata.close();
					bytearraydata = null;
					if(pddocument!=null){
						pddocument.close();
						pddocument =null;
						parsedText = null;
					}
					parsedText = null;
				}
			
					
		} else {
				System.out.println("Error: provided input PDF stream is null");
				errorMsg = "Error: provided input PDF stream is null";  //Logging error message in DXPRDTNXDTLSXM table
		}
		
			
			// The null custpwd means an Email record gets no value for its TMPLCTNXSTMTFAX column.
			updateProductionDetails(processID, statementId, pdfname, srtpath, logpath, pdflocation, genFlag, null,onlybatchname, deliveryChannel, numberPages, accountNo,estampFlag, mdgxgenFlag, stmt, errorMsg);
			System.out.println("print pdf generated " + pdfname);
	
			
		}catch (Exception ex) {
			logger.error("Exception occured while generating print statement: " + pdfname + " " + ex.toString());
			errorMsg = "Exception occured while generating print statement: " +pdfname ; // Logging error message in DXPRDTNXDTLSXM table
			logger.error("Exception trace:" + Arrays.asList(ex.getStackTrace()));
			genFlag = "N";
			estampFlag = "N";
			mdgxgenFlag = "F";
			updateProductionDetails(processID, statementId, null, srtpath, logpath, null, genFlag, null,onlybatchname, deliveryChannel, numberPages, accountNo, estampFlag, mdgxgenFlag, stmt, errorMsg);
		
		}
		
		return;	
	}
	
	
	
	/**
	 * Builds one UPDATE statement whose SET list depends on the delivery channel, then appends it
	 * with its ordered values to a batch file. The crn parameter receives the account number from
	 * every create method and fills both the NMXSTMTXMSK value and the CRN key.
	 */
	public void updateProductionDetails(String processID, String productionID, String pdfname, String srtpath,
			String logpath, String pdflocation, String genStatus, String custpwd,String onlybatchname, String deliveryChannel,
			int numberOfPages, String crn, String estampFlag, String mdgxgenFlag, Statement stmt, String errorMsg) {

		String SQL = "";
		String str = "";
		List<Object> values = new ArrayList<>();
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			
			// The first test ignores case and the second does not, so "email" and "EmailPrint"
			// both match, but "EMAILPRINT" does not. Placeholder counts then follow: Email 6 + 5 =
			// 11, Print 4 + 5 = 9, any other channel 3 + 5 = 8.
			if (deliveryChannel.equalsIgnoreCase("Email") || deliveryChannel.contains("Email")) {
				str = "NMXSTMTEML =?,NMXSTMTXMSK=?,FXGEN=? "
						+ ",LCTNXSTMTEML=?,CNTXPG=?,TMPLCTNXSTMTFAX=?";
				values.addAll(Arrays.asList(pdfname, crn, genStatus, pdflocation, numberOfPages, custpwd));
			} else if (deliveryChannel.equalsIgnoreCase("Print")) {
				str = "NMXSTMTPRNT =?,FXTXTXGEN=?,LCTNXSTMTPRNT=?,CNTXPG=?";
				values.addAll(Arrays.asList(pdfname, genStatus, pdflocation, numberOfPages));
			} else {
				str = "NMXSTMT =?,LCTNXSTMT=?,CNTXPG=?";
				values.addAll(Arrays.asList(pdfname, pdflocation, numberOfPages));
			}
			// These five values match, in order, the TMPXDSGN, MDXGXGEN, FXERRXGNRTNXWO, IXPRCS
			// and CRN placeholders that every SQL variant below ends with.
			values.addAll(Arrays.asList(srtpath, mdgxgenFlag, errorMsg, processID, crn));

			// STTSXESTAMP becomes 'Ready' only when e-stamping was requested and generation
			// succeeded with "G". Otherwise it and IDXESTAMP are both cleared.
			if (estampFlag.equalsIgnoreCase("Y")) {
				
				if(mdgxgenFlag.equalsIgnoreCase("G")) {
					
					SQL = "update DXPRDTNXDTLSXM  set " + str + ",TMPXDSGN=?, MDXGXGEN=?,STTSXESTAMP='Ready',IDXESTAMP=null,FXERRXGNRTNXWO=?  where IXPRCS = ? and CRN=?";
				}
				else {
					SQL = "update DXPRDTNXDTLSXM  set " + str + ",TMPXDSGN=?, MDXGXGEN=?,STTSXESTAMP=null,IDXESTAMP=null,FXERRXGNRTNXWO=?   where IXPRCS = ? and CRN=?";
				}
			} else {
				SQL = "update DXPRDTNXDTLSXM  set " + str + ",TMPXDSGN=?, MDXGXGEN=?,STTSXESTAMP=null,IDXESTAMP=null,FXERRXGNRTNXWO=?   where IXPRCS = ? and CRN=?";
			}
			// The statement is followed by its parameter values in order, each URL-encoded, all
			// ';'-separated; RunInstance binds them when it applies the file.
			for (Object value : values) {
				// Encoding keeps ';' inside a value from being read as a separator: "a b;c.pdf"
				// becomes "a+b%3Bc.pdf". A null value becomes the four letters "null".
				SQL = SQL + ";" + URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
			}

			// Appends to a file named after the batch, so "run1.batch" becomes "run1.txt" in
			// logpath. A name without ".batch" is used unchanged.
			fw = new FileWriter(logpath + File.separator + onlybatchname.replace(".batch", ".txt"), true);
			bw = new BufferedWriter(fw);
			bw.write(SQL);
			bw.newLine();
			
			// Closing the BufferedWriter flushes the line and closes the FileWriter beneath it.
			if(bw!=null){
				bw.close();
				bw = null;
				}
				if(fw!=null){
				fw.close();
				fw = null;
			}
			
			

		} catch (Exception e) {			
			// Failures, including a null deliveryChannel or estampFlag, are only logged; the
			// caller cannot tell that no record was appended.
			logger.error("Exception while updating generate status..." + e.getMessage());

		}
	}

	
	
	/**
	 * Appends one "ACNTNO:<account>#PWD:********" line per call. The logs directory under the
	 * output location must already exist, because FileWriter does not create directories.
	 */
	public void logCreated(String outpuloc, String acno, String pwd) throws Exception {		

		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			 String logpath = outpuloc + "/logs/" + "password.txt";
			fw = new FileWriter(logpath, true);
			bw = new BufferedWriter(fw);
			bw.write(acno + "#" + pwd);
			bw.newLine();
			
			if(bw!=null){
				bw.close();
				bw = null;
			}
			if(fw!=null){
				fw.close();
				fw = null;
			}

		} catch (Exception e) {
			
			// Errors are printed and swallowed, so despite the throws clause, callers continue to
			// updateProductionDetails after a failed write.
			System.err.println("Exception while writting pwd logs..."+e.getMessage());

		}
	}
	
}
