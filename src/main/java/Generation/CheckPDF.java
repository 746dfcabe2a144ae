/*
 * Screens generated PDF files by opening them with PDFBox, extracting all their text and rejecting
 * any that holds the marker "XXXXX". isValid opens a file with a password and
 * isValidWithoutPassword opens one without; a rejected file and one that fails to load give the
 * caller the same false. main runs each check once against sample paths.
 */
package Generation;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

public class CheckPDF {
	private static Logger logger = LogManager.getLogger(CheckPDF.class);
	/**
	 * Returns false when the extracted text contains "XXXXX", or when the file cannot be read, for
	 * example with a wrong password or an unreadable file.
	 */
	public  boolean isValid(String fileName,String password,String prdId,String priCardNoMasked){
		 boolean result = true;
		 PDDocument originalPdfDoc  = null;
		String parsedText =null;
		try {
			logger.info(" checking PDF is currupted or not ");
			File file=new File(fileName);
	        PDFTextStripper pdfStripper =new PDFTextStripper();
	        originalPdfDoc = Loader.loadPDF(file,password);
	        originalPdfDoc.setAllSecurityToBeRemoved(true);
	      
			
		           
	         parsedText = pdfStripper.getText(originalPdfDoc);
	        // At most the first ten characters are logged; Math.min keeps substring in range, so
	        // empty text logs nothing after the prefix.
	        logger.info("pdf text content == "+parsedText.substring(0,Math.min(10, parsedText.length())));
	            if(parsedText.contains("XXXXX"))
	            {
	            	logger.info("PDF contains XXXXX ");	            	
	            	result = false;
	            }else {
	            	logger.info("PDF is OK..");
	            	
	            }
	       
	         //close original document
	        originalPdfDoc.close();
	        originalPdfDoc = null;
	        pdfStripper = null;
		} catch (Exception ex)
		{
			// Reached when loading or extraction throws; the document is closed here only if
			// loading had succeeded.
			ex.printStackTrace();
			result = false;
			try {
				if(originalPdfDoc!=null) {
				 originalPdfDoc.close();
				}
			}catch(Exception e) {}
		}
				    
		
		return result;
		}
	
	public  boolean isValidWithoutPassword(String fileName,String prdId,String priCardNoMasked){
		 boolean result = true;
		 PDDocument originalPdfDoc  = null;
		String parsedText =null;
		try {
			logger.info(" checking PDF is currupted or not ");
			File file=new File(fileName);
	        PDFTextStripper pdfStripper =new PDFTextStripper();
	        // A file that needs a user password fails to load here, and the catch below turns that
	        // into false.
	        originalPdfDoc = Loader.loadPDF(file);
	      
			
		           
	         parsedText = pdfStripper.getText(originalPdfDoc);
	        logger.info("pdf text content == "+parsedText.substring(0,Math.min(10, parsedText.length())));
	            if(parsedText.contains("XXXXX"))
	            {
	            	logger.info("PDF contains XXXXX ");	            	
	            	result = false;
	            }else {
	            	logger.info("PDF is OK..");
	            	
	            }
	       
	         //close original document
	        originalPdfDoc.close();
	        originalPdfDoc = null;
	        pdfStripper = null;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			result = false;
			try {
				if(originalPdfDoc!=null) {
				 originalPdfDoc.close();
				}
			}catch(Exception e) {}
		}
				    
		
		return result;
		}
	
	
	/**
	 * Results are not printed; each check reports only through the log.
	 */
	public static void main(String[] args) {
		CheckPDF chk = new CheckPDF();
        chk.isValidWithoutPassword("D:\\work\\sample_output\\Print\\0000000000000001.pdf","2","0000 0000 0000 0001");
        chk.isValid("D:\\work\\sample_output\\Email\\0000000000000002.pdf", "PDF_PASSWORD_PLACEHOLDER","2","0000 0000 0000 0002");
	}
}
