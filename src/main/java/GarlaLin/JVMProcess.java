/*
 * Runs one external command on its own thread and copies the child's output into the log. Callers
 * fill the fields through the setters before run, which joins seven of them with spaces into a
 * command line and starts it with Runtime.exec. Standard output is logged as info and standard
 * error as error, then run waits for the child to finish.
 */
package GarlaLin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JVMProcess  implements Runnable{

	private static Logger logger = LogManager.getLogger(JVMProcess.class);

	private String batchfile = "";
	private String cmd = "";
	private String jvminstance = "";
	/**
	 * Holds the child started by run; null until exec succeeds.
	 */
	Process process = null;
	private String loggerFilePath;
	private String SRT;
	private String outputPath;
	private String processId;
	private String productId;
	private String deliveryChannel;
	private String  estampingPath;
	
	@Override
	public void run() 
	{
		String line = null;
		BufferedReader in,err = null;
		try
		{

			// A field left unset appears as the word "null"; exec splits the string on whitespace,
			// so a value with spaces becomes several arguments.
			cmd = jvminstance + " " + batchfile + " " + SRT+ " " + outputPath + " " + processId+ " " + productId + " " + estampingPath;
			logger.info("\n JvmInstance:"+cmd+"\n");
			process = Runtime.getRuntime().exec(cmd);
			
			System.out.println(":::Printing JvmProcess logs:::"+Thread.currentThread().getName());
			
			in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// Standard error is logged on a thread of its own while standard output is read here,
			// so a child that fills the error pipe first cannot block.
			err=new BufferedReader(new InputStreamReader(process.getErrorStream()));
			BufferedReader errors = err;
			Thread errorLog = new Thread(() -> errors.lines().forEach(logger::error));
			errorLog.start();
			while((line=in.readLine())!=null)
			{
				logger.info(line);
			}
			// Joining before closing ensures every error line is logged before its reader is
			// closed.
			errorLog.join();
			in.close();
			err.close();
		}
		catch(IOException | InterruptedException ex)
		{
			// An I/O error or interrupt is only printed; the wait below still runs if the child
			// was started.
			ex.printStackTrace();
			
		}
		if (process != null) {
			try {
				// Blocks until the child exits; its exit code is not read, so run gives the caller
				// no sign of failure.
				process.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		

		
	}

	public String getEstampingPath() {
		return estampingPath;
	}

	public void setEstampingPath(String estampingPath) {
		this.estampingPath = estampingPath;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId)

	{
		this.productId = productId;
	}

	public String getSRT()
	{
		return SRT;
	}

	public void setSRT(String SRT)
	{
		this.SRT = SRT;
	}

	public String getBatchfile()
	{
		return batchfile;
	}

	public void setBatchfile(String batchfile)
	{
		this.batchfile = batchfile;
	}

	public String getJvminstance()
	{
		return jvminstance;
	}

	public void setJvminstance(String jvminstance)
	{
		this.jvminstance = jvminstance;
	}

	public String getLoggerFilePath()
	{
		return loggerFilePath;
	}

	public void setLoggerFilePath(String loggerFilePath)
	{
		this.loggerFilePath = loggerFilePath;
	}

	public String getOutputPath()
	{
		return outputPath;
	}

	public void setOutputPath(String outputPath)
	{
		this.outputPath = outputPath;
	}

	public String getProcessId()
	{
		return processId;
	}

	public void setProcessId(String processId)
	{
		this.processId = processId;
	}

	public String getDeliveryChannel()
	{
		return deliveryChannel;
	}

	public void setDeliveryChannel(String deliveryChannel)
	{
		this.deliveryChannel = deliveryChannel;
	}
	
	
}
