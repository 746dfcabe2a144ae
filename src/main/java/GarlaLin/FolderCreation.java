/*
 * Builds output directory trees for a product run and a numbered PR_ run folder inside each.
 * createOutputFolder and createPdfFolder build a base path from product, delivery channel, a
 * Generate or Re-Generate level, the generation name and a date or bill cycle. Each then hands
 * that path to one of two createPath overloads, which create it, ask getFolderCount for the next
 * number and create the PR_ folder. createBatchFolder clears files from an existing folder, while
 * createFolder and createBatchFolder1 only create.
 */
package GarlaLin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FolderCreation
{

	public static String createOutputFolder(String productname , String outputLoc, String Generation, String deliverychannel) throws Exception
	{
		String path = "";
		String mode = "";
		String dateString = null;
		SimpleDateFormat dFormat=new SimpleDateFormat("dd-MM-yyyy");

	    // Day-month-year with hyphens, so each calendar day gets its own folder under the
	    // generation name.
	    dateString=dFormat.format(new Date());
		try
		{
			// Any name containing REGEN goes under Re-Generate. For example "/out", "P", "CREGEN"
			// and "Email" give /out/P/Email/Re-Generate/CREGEN/<date>/ before the PR_ level is
			// added.
			if(Generation.contains("REGEN") || Generation.contains("SREGEN"))
			{
			   mode = "Re-Generate";
			   path = outputLoc + "/" + productname + "/" + deliverychannel + "/" + mode + "/" +  Generation +"/"+dateString+ "/" ;
			}
			else
			{
				mode = "Generate";
				path = outputLoc + "/" + productname + "/" + deliverychannel + "/" + mode + "/" + Generation +"/"+dateString+ "/" ;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return createPath(path);
	}

	public static String createPath(String folderPath)throws Exception
	{
		String path = "";
        try
        {
        	File f = new File(folderPath);
			if (!f.exists())
			{
				f.mkdirs();
			}
			String count = "";

			// Every entry in the base folder is counted, files as well as folders, so with
			// PR_00001 and PR_00002 present the new folder is PR_00003.
			count = getFolderCount(f.toString());

			String folderPath1 = folderPath + "/PR_"+count+"/";
			File f1 = new File(folderPath1);
			if (!f1.exists())
			{
				f1.mkdirs();
			}
			path = f1.toString();
		}
		catch (Exception e) {

			e.printStackTrace();
		}
		// Failures are only printed, and the caller then receives an empty string.
		return path;
	}

	// Next run number: existing entries + 1, left-padded with zeros to five digits
	public static String getFolderCount(String folderPath)throws Exception
	{
		String counter = "0";
		File fileExist = new File(folderPath);
		// The folder must exist and be a readable directory, or listFiles gives null and the loop
		// throws; both createPath overloads create it first.
		File[] fileList = fileExist.listFiles();
		int count = 0;
		String tmpVar = "";
		for (int i = 0; i < fileList.length; i++) {
			count++;
		}
		count++;
		counter = String.valueOf(count);
		// Example: 12 entries give count 13, two digits, so the loop adds three zeros for "00013";
		// counts of five or more digits stay unpadded.
		if (counter.length() < 5) {
			for (int i = 0; i <= 5 - counter.length() - 1; i++) {
				tmpVar = tmpVar + "0";
			}
			counter = tmpVar + counter;
		}
		return counter;
	}
	
	public static void createFolder(String path)
	{
		File FilePath = new File(path);
		if (!FilePath.exists())
		{
			FilePath.mkdirs();
		}
	}
	
	public static void createBatchFolder(String batchfileslocation)
	{
		File f = new File(batchfileslocation);
		if (!f.exists())
		{
			f.mkdirs();
		}
		else
		{
			  File[] files = f.listFiles();
			  
			  // Only direct children are removed; a subfolder that still holds files stays, and
			  // delete results are not checked.
			  for(int i=0; i<files.length; i++)
			  {
				  files[i].delete();
			  }
			  System.out.println("Existing batch files are deleted....");  
		}
	}
	
	public static void createBatchFolder1(String batchfileslocation)
	{
		File f = new File(batchfileslocation);
		if (!f.exists())
		{
			f.mkdirs();
		}
	}

	
	 public static String createPdfFolder(String productname , String outPutFormatVal, String Generation, String deliverychannel1, String billCycleDate, String basePath, ArrayList folderlist, String productid) throws Exception
		{
			// The three inputs are joined and split on "-". "PDF", "FGEN", "Email" give three
			// parts: mode FGEN, channel Email. A generation of "PreProduction-A" gives four parts:
			// mode "PreProduction-A", channel in part four. Part zero is dropped and parts past
			// the fourth are ignored.
			String totalValue=outPutFormatVal.trim()+"-"+Generation.trim()+"-"+deliverychannel1.trim();
			String[] parts=totalValue.split("-");
			String newLocation="";
			String generationMode="";
			String deliverychannel="";
			  if(parts.length==3)
			  {
				generationMode=parts[1];
				deliverychannel=parts[2];  
			  }
			  else
			  {
				generationMode=parts[1]+"-"+parts[2];
				deliverychannel=parts[3];  
			  }
			 
			  String[] strGen=generationMode.split("-");

		   String path="";
		   String mode="";
		   
		   // For a hyphenated mode only the first segment is used. A PreProduction path has no
		   // Generate or Re-Generate level; any other first segment is placed as that mode alone.
		   if(strGen.length>1)
			{
				generationMode=strGen[0];
			}
		   if(strGen.length>1 && generationMode.contains("PreProduction"))
			{
				path=basePath + "/" + productname + "/" + deliverychannel + "/" + generationMode + "/" +billCycleDate+"/";
			}
			else if (generationMode.contains("CREGEN") || generationMode.contains("SREGEN"))
			{
			   mode="Re-Generate";
			   path=basePath + "/" + productname + "/"+deliverychannel+"/" + mode + "/"+generationMode+"/"+ billCycleDate +"/";
			}
			else if(generationMode.contains("FGEN"))
			{
				mode="Generate";
				path=basePath + "/" + productname + "/"+deliverychannel+"/" + mode + "/"+generationMode+"/"+billCycleDate+"/";
			}
			else
			{
				
				mode="Generate";
				path=basePath + "/" + productname + "/"+deliverychannel+"/" + mode + "/"+generationMode+"/" + billCycleDate +"/";
			} 
			
			newLocation=createPath(path, folderlist, productid);
			
			return newLocation;
		}
	 
public static String createPath(String folderPath, ArrayList folderlist, String productid)throws Exception
{
	String path="";
	File folder = null;
	File f = new File(folderPath);
	if(!f.exists())
	{
		f.mkdirs();
	}
	String count="";
	count = getFolderCount(f.toString());
	String folderPath1=folderPath+"/PR_"+count+"/";
	File f1=new File(folderPath1);
	if(!f1.exists())
	{
		f1.mkdirs();
	}
	// Null entries are skipped; each other entry becomes a subfolder of the run folder.
	for(int i=0;i<folderlist.size();i++)
	{
		if(folderlist.get(i)!=null)
		{
			folder = new File(folderPath1+folderlist.get(i));
			if(!folder.exists())
			{
				folder.mkdirs();
			}
		}
	}
	
	path=f1.toString();
	// A logs folder is added to every run folder, whatever the list holds.
	String folderPat=folderPath+"/PR_"+count+"/logs/";
	File f2=new File(folderPat);
	if(!f2.exists())
	{
		f2.mkdirs();
	}
	return path;
}

	
}
