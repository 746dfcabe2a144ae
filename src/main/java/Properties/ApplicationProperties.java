/*
 * Reads key/value settings once from a fixed absolute properties file and serves them through a
 * single shared instance that is created on first use. The file is loaded into a Properties object
 * and also copied into a concurrent map. getClickProperty reads from the map, while getProperties
 * returns the Properties object, so the two can differ after clearProperties.
 */
package Properties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class  ApplicationProperties {

	public static final String filePathSeperator =  System.getProperty("file.separator");
	
	private static ApplicationProperties applicationProperties = null;
	
	private Properties properties = null;
	
	private ConcurrentHashMap propertyMap = null;
	
	private FileInputStream fis = null;
	
	private String file = "";

	private ApplicationProperties(){
		properties = new Properties();
		propertyMap = new ConcurrentHashMap();
	}
	
	/**
	 * The first call creates the instance and loads the file; later calls return that same object
	 * without reading the file again.
	 */
	public static ApplicationProperties getInstance()
	{
		if(applicationProperties == null) {			
			applicationProperties = new ApplicationProperties();
			applicationProperties.loadProperties();
		}
		return applicationProperties;
	}
	
	/**
	 * Read errors are printed, not thrown, so a missing file leaves both stores empty. A repeat
	 * call reads the file again: keys still in it are overwritten, and keys removed from it stay
	 * in both stores.
	 */
	public void loadProperties() {

		file = "/home/ccmsIdx/Applications/StmtGeneration/properties/CLICK_PSS_GEN.properties";
		
		try {
		fis = new FileInputStream(file);
		properties.load(fis);
		propertyMap.putAll(properties);
		
		}catch(FileNotFoundException fnfe) {
			System.out.println("Properties file is not exist:"+file);
			fnfe.printStackTrace();
		}
		catch(IOException ioe) {
			System.out.println("Exception while reading Properties file:"+file);
			ioe.printStackTrace();
		}
		catch(Exception e) {
			System.out.println("Exception at Properties file:"+file);
			e.printStackTrace();
		}finally {
			try {
				fis.close();
				fis = null;
			}catch(Exception e) {
				
			}
		}
	}
	
	public Properties getProperties()
	{
		return properties;
	}
	
	/**
	 * A key that is absent, for example any key after clearProperties, makes get return null, so
	 * toString throws NullPointerException instead of returning null.
	 */
	public String getClickProperty(String key) { 
		return propertyMap.get(key).toString(); 
	}
	
	/**
	 * Only the map is emptied; the Properties object returned by getProperties keeps every loaded
	 * entry.
	 */
	public void clearProperties() {
		try {
			if(propertyMap.size() > 0 ) {
				propertyMap.clear();
			}
		}catch(Exception e) {
			System.out.println("Exception while clearing the properties....."+e.getMessage());
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		ApplicationProperties ap = ApplicationProperties.getInstance();
		System.out.println("DRIVER: "+ ap.getClickProperty("DRIVER"));
	}
}
