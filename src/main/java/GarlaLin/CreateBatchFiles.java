/*
 * Turns one statement-generation run, given by five command-line arguments, into batch files of
 * customer rows and hands each file to a worker on a fixed thread pool. The process status goes to
 * R first, then E on a failure in batch or folder creation, and finally to C. main loads
 * properties and a database connection, checks the SRT and process ID, and builds one
 * password-bearing query per delivery channel. It writes the rows in chunks of MLTBATCHSIZE,
 * creates the output folders and queues one JVMProcess per non-empty batch file. After the pool
 * drains, the print output goes to the hot folder, and a CGEN run may call main again once to
 * regenerate failed customers.
 */
package GarlaLin;

import DataSource.DBConnection;

import Properties.ApplicationProperties;

import dao.QueryExecution;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every step runs in the static main and one static helper, and state lives in locals. A failed
 * stage ends the JVM through System.exit instead of returning.
 */
public class CreateBatchFiles {

    private static Logger logger = LogManager.getLogger(CreateBatchFiles.class);

    /**
     * Counts the failed-customer retries for this JVM. It stays static so that the recursive main
     * call sees the value 2 and forces FGEN mode.
     */
    private static int failedGenRetry = 1;

    /**
     * Arguments are product-id "-" product name, bill cycle date, process ID, generation mode
     * (CGEN, SGEN or FGEN) and SRT key. Any other count exits with status 1.
     */
    public static void main(String[] args) {
        if (args.length != 5) {
            System.out.println("Please provide all required arguments ..Check process document");
            System.exit(1);
        }

        // Split on '-': "1-NAME" gives productid "1" and productName "NAME". Only the first two
        // pieces are used.
        String PrdidProcname = args[0];
        // Only the part before the first space is kept, then split on '-', so any time of day
        // after the date is ignored.
        String[] billcycledateParts = args[1].split(" ")[0].split("-");
        String processid = args[2];
        String Generation = args[3];
        String srt = args[4];
        // Only the recursive retry call reaches this with a value above 1, and it then restricts
        // the run to failed customers.
        if (failedGenRetry > 1) {
            Generation = "FGEN";
        }
        logger.info("Statement Generation For::" + args[0] + "-" + args[1] + "-" + args[2] + "-" + Generation + "-" + args[4]);
        String productid = PrdidProcname.split("-")[0];
        String productName = PrdidProcname.split("-")[1];
        // Reverses the three date pieces, so "A-B-C" becomes "C-B-A". This string names the PDF
        // output folders later.
        String billcycledate = billcycledateParts[2] + "-" + billcycledateParts[1] + "-" + billcycledateParts[0];
        JVMProcess jvmprocess = null;
        ExecutorService pool = null;
        BufferedWriter bw = null;
        Statement stmt = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = "";
        int batchsize = 0;
        String jvminstance = "";
        String multipleinstances = "";
        String multipleinstancesDaily = "";
        String batchfileslocation = "";
        ApplicationProperties props = null;
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
        String currentdate = sdf1.format(new Date());
        QueryExecution gen = new QueryExecution();
        String loggerFilePath = null;
        DBConnection connection = null;
        Connection con = null;
        String outputLoc = "";
        String procMasterProcessID = "";
        ArrayList passwordDesc = null;
        String[] passwordArr = null;
        ArrayList deliverchannellist = null;
        ArrayList CustWiseDeliveChList = null;
        ArrayList CustFolderList = null;
        String Email_BatchFilesLocation = "";
        String Print_BatchFilesLocation = "";
        String DB_TYPE = "oracle";
        String estampDir = "";
        String designerCache = "";
        String dobSrcFormat = "";
        String hotfolder = "";
        String outputpathPrint = "";
        // A missing properties instance or connection ends the run with status 0, before any
        // status is written for the process.
        try {
            logger.info("load the properties file");
            props = ApplicationProperties.getInstance();
            connection = new DBConnection();
            con = connection.getConnection(props);
        } catch (Exception e) {
            logger.error("Error while loading properties file & getting db con");
            System.out.println("Exception while reading properties file/getting db connection");
            e.printStackTrace();
            System.exit(0);
        }

        try {
            outputLoc = props.getClickProperty("CLCK_OUTPUT_PATH");
            batchsize = Integer.parseInt(props.getClickProperty("MLTBATCHSIZE"));
            jvminstance = props.getClickProperty("Mltjvminstance");
            multipleinstances = props.getClickProperty("NoOfInstances");
            multipleinstancesDaily = props.getClickProperty("NoOfInstancesDaily");
            DB_TYPE = props.getClickProperty("DB_TYPE");

            // Product "1" sizes the pool from NoOfInstances and every other product from
            // NoOfInstancesDaily. A non-numeric value throws and exits through the catch below.
            if (productid.equals("1")) {
                pool = Executors.newFixedThreadPool(Integer.parseInt(multipleinstances));
            } else {
                pool = Executors.newFixedThreadPool(Integer.parseInt(multipleinstancesDaily));
            }

            estampDir = outputLoc + File.separator + "ESTAMPING";
            designerCache = props.getClickProperty("DESIGNER_CACHE");
            hotfolder = props.getClickProperty("HOTFOLDER");
            // Batch files are grouped per product and per current day (dd-MM-yyyy), so runs on the
            // same day share the folder. The name filter in the queueing loop keeps their files
            // apart.
            batchfileslocation = outputLoc + File.separator + "BATCHFILES" + File.separator + productName + File.separator + "generation" + File.separator + currentdate;
            loggerFilePath = outputLoc + File.separator + "logs" + File.separator + productName + File.separator + "generation" + File.separator + "generation_" + processid + "_" + currentdate + ".log";

        } catch (Exception e) {
            logger.error("Exception while getting parameters. Please check all the parameters are exist or not in the properties file.");
            System.out.println("Exception while getting parameters. Please check all the parameters are exist or not in the properties file......");
            e.printStackTrace();
            System.exit(0);
        }

        try {
            //getting srt path and validating the process id
            String srtPath = gen.getSrtPath(con, productid, srt);
            procMasterProcessID = gen.getProcessIDVal(con, productid, processid);
            // The run goes on only when an SRT path is found and the process master returns the
            // same process ID, compared case-insensitively. Otherwise it exits before any status
            // update.
            if (srtPath.isEmpty() || !procMasterProcessID.equalsIgnoreCase(processid)) {
                logger.info("Invalid SRT or Process ID");
                System.out.println("Invalid SRT or Process ID");
                System.exit(0);
            } else if (productid.equals("1") || productid.equals("2") || productid.equals("4")) {
                dobSrcFormat = "ddmmyyyy";
            } else if (productid.equals("3")) {
                dobSrcFormat = "yyyymmdd";
            }
        } catch (Exception e) {
            logger.error("Exception while getting SRT......"+e.toString());
            System.exit(0);
        }

        //cleaning Designercache before generation

        try {
            File directory = new File(designerCache);
            logger.info("Designer Cache location is " + designerCache);
            // Cleaning empties the directory contents but keeps the folder. An IOException is only
            // printed, and generation goes on.
            if (null != designerCache && directory.exists()) {
                FileUtils.cleanDirectory(directory);
                logger.info("Designer Cache cleaned..");
            } else {
                logger.info("Designer Cache location is not exists" + designerCache);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        try {
            stmt = con.createStatement();
            // Marks the process as running before any query, and the catch below sets it to E.
            gen.updateProcessMaster(con, processid, "R");
            // CGEN and SGEN runs of every product except "1" call CallMarketjava_Main first, on
            // the plain Statement created above.
            if ((Generation.equalsIgnoreCase("CGEN") || Generation.equalsIgnoreCase("SGEN")) && !productid.equals("1")) {
                gen.CallMarketjava_Main(processid, productid, stmt);
            }
            // Each password row is a '#'-joined string. Field 2 is the column, 3 the joined table,
            // 5 the length and 6 the direction flag. Each delivery channel entry is '-'-joined
            // with channel, format, pwdflag and digiflag at fields 1 to 4.
            passwordDesc = gen.getPasswordLogic(con, productid, DB_TYPE);
            deliverchannellist = gen.GetAllDeliveryChannel(con, productid, DB_TYPE);
            CustWiseDeliveChList = gen.getCustomerDeliverChannel(con, processid);
            CustFolderList = gen.getCustFolderStructur(con, processid);

            // Products 1 and 4 join the password table on CRN = CUST_NO, and the others join on
            // NOXACNT.
            String noxacntQuery = "ON a.NOXACNT = b.NOXACNT";
            if (productid.equals("1") || productid.equals("4")) {
                noxacntQuery = "ON a.CRN = b.CUST_NO";
            }
            //Create different folder for multiple delivery channel

            for (int d1 = 0; d1 < CustWiseDeliveChList.size(); d1++) {
                // Only the channels the customers of this process use get a batch folder. The
                // Email and Print locations stay empty strings when not listed.
                String de_ch_arr = CustWiseDeliveChList.get(d1).toString();
                if (de_ch_arr.equalsIgnoreCase("Email")) {
                    Email_BatchFilesLocation = batchfileslocation + "/" + de_ch_arr + "/";
                    FolderCreation.createBatchFolder(Email_BatchFilesLocation);
                } else if (de_ch_arr.equalsIgnoreCase("Print")) {
                    Print_BatchFilesLocation = batchfileslocation + "/" + de_ch_arr + "/";
                    FolderCreation.createBatchFolder(Print_BatchFilesLocation);
                }
            }

            // i counts rows in the current batch file and j numbers the files from 1. Both restart
            // for each delivery channel.
            for (int d2 = 0; d2 < deliverchannellist.size(); d2++) {
                int i = 0;
                int j = 1;

                // Indexes 1 to 4 are read below, so each entry needs at least five '-' pieces or
                // the loop throws into the catch.
                String[] deliveryarr = deliverchannellist.get(d2).toString().split("-");
                passwordArr = null;
                String combinationPWD = "";
                String tablename = "";

                // CGEN and SGEN select every customer of the process on this channel, while FGEN
                // below adds a filter for failed customers.
                if (Generation.equalsIgnoreCase("CGEN") || Generation.equalsIgnoreCase("SGEN")) {
                    if (passwordDesc.size() > 0) {
                        for (int z = 0; z < passwordDesc.size(); z++) {
                            // Each password row adds one Oracle substr term to a "||"
                            // concatenation over alias b, and tablename keeps the table of the
                            // last row.
                            passwordArr = passwordDesc.get(z).toString().split("#");
                            System.out.println("Flag:" + passwordArr[6]);
                            // For product "1" each row replaces the expression instead of
                            // appending to it, so only the last row's column becomes the password.
                            if (productid.equals("1")) {
                                combinationPWD = "b." + passwordArr[2] + " ||";
                            } else if (passwordArr[6].equalsIgnoreCase("+1")) {
                                if (passwordArr[2].equalsIgnoreCase("BIRTHXDATE")) {
                                    combinationPWD = combinationPWD + "substr((to_char(to_date(b." + passwordArr[2] + ",'" + dobSrcFormat + "'),'ddmmyy')),"
                                            + passwordArr[6] + "," + passwordArr[5] + ") ||";
                                } else {
                                    combinationPWD = combinationPWD + "substr(b." + passwordArr[2]
                                            + "," + passwordArr[6] + "," + passwordArr[5] + ") ||";
                                }
                            } else if (passwordArr[6].equalsIgnoreCase("-1")) {
                                // Flag "-1" takes the last n characters through Oracle's negative
                                // start. Length 4 gives "substr(b.X,-4) ||". Rows with any other
                                // flag add nothing.
                                if (passwordArr[2].equalsIgnoreCase("BIRTHXDATE")) {
                                    combinationPWD = combinationPWD + "substr((to_char(to_date(b." + passwordArr[2] + ",'" + dobSrcFormat + "'),'ddmmyy')),"
                                            + "-" + passwordArr[5] + ") ||";
                                } else {
                                    combinationPWD = combinationPWD + "substr(b." + passwordArr[2]
                                            + ",-" + passwordArr[5] + ") ||";
                                }

                            }
                            // If no row added a term, combinationPWD is empty and the trim below
                            // throws, which sends the run to the catch with status E.
                            tablename = passwordArr[3];
                        }
                        // drop the trailing " ||" concatenation operator
                        combinationPWD = combinationPWD.substring(0, combinationPWD.lastIndexOf("|") - 1);
                        // Email rows carry the computed password, Print rows an empty one. Both
                        // select the same thirteen columns in the same order that the writer loop
                        // below reads.
                        if (deliveryarr[1].equalsIgnoreCase("Email")) {
                            query = "select distinct a.crn,a.NOXACNT,a.IXPRDTN," + combinationPWD + " as password,a.FLXCHNLXDLVY,'" + deliveryarr[2] + "' as format,'" + deliveryarr[3] + "' as pwdflag,'" + deliveryarr[4] + "' as digiflag, a.STRCTXFLDR,a.NMXPROD, nvl(FXESTAMP,'N'),PRIMARY_CARD_NO,CARD_TYPE from PXMXC a JOIN  " + tablename + " b " + noxacntQuery + " and a.IXPRCS=b.IXPRCS where " + " a.IXPRCS=?   and LOWER(a.FLXCHNLXDLVY)=?";
                        } else if (deliveryarr[1].equalsIgnoreCase("Print")) {
                            query = "select distinct a.crn,a.NOXACNT,a.IXPRDTN,'' as password,a.FLXCHNLXDLVY,'" + deliveryarr[2] + "' as format,'" + deliveryarr[3] + "' as pwdflag,'" + deliveryarr[4] + "' as digiflag,a.STRCTXFLDR,a.NMXPROD,  nvl(FXESTAMP,'N') ,PRIMARY_CARD_NO,CARD_TYPE from PXMXC a JOIN  " + tablename + " b " + noxacntQuery + " and a.IXPRCS=b.IXPRCS  where " + " a.IXPRCS=?   and LOWER(a.FLXCHNLXDLVY)=?";
                        }
                    } else {
                        // Without password rules the CRN itself is the password, there is no join,
                        // and the two card columns are returned as NULL.
                        query = "select distinct a.CRN,a.NOXACNT,a.IXPRDTN,a.crn as password,a.FLXCHNLXDLVY,'" + deliveryarr[2] + "' as format,'" + deliveryarr[3] + "' as pwdflag,'" + deliveryarr[4] + "' as digiflag, a.STRCTXFLDR,a.NMXPROD,nvl(FXESTAMP,'N'),NULL AS PRIMARY_CARD_NO,NULL AS CARD_TYPE   from  PXMXC a where " + " a.IXPRCS=?  and LOWER(a.FLXCHNLXDLVY)=?";
                    }

                } else if (Generation.equalsIgnoreCase("FGEN")) {
                    // FGEN builds the same expressions as CGEN/SGEN, with a third bind parameter
                    // that keeps only accounts marked 'F' in dxprdtnxdtlsxm for this process.
                    if (passwordDesc.size() > 0) {
                        for (int z = 0; z < passwordDesc.size(); z++) {
                            passwordArr = passwordDesc.get(z).toString().split("#");
                            System.out.println("Flag:" + passwordArr[6]);
                            if (productid.equals("1")) {
                                combinationPWD = "b." + passwordArr[2] + " ||";
                            } else if (passwordArr[6].equalsIgnoreCase("+1")) {
                                if (passwordArr[2].equalsIgnoreCase("BIRTHXDATE")) {
                                    combinationPWD = combinationPWD + "substr((to_char(to_date(b." + passwordArr[2] + ",'" + dobSrcFormat + "'),'ddmmyy')),"
                                            + passwordArr[6] + "," + passwordArr[5] + ") ||";
                                } else {
                                    combinationPWD = combinationPWD + "substr(b." + passwordArr[2]
                                            + "," + passwordArr[6] + "," + passwordArr[5] + ") ||";
                                }
                            } else if (passwordArr[6].equalsIgnoreCase("-1")) {
                                if (passwordArr[2].equalsIgnoreCase("BIRTHXDATE")) {
                                    combinationPWD = combinationPWD + "substr((to_char(to_date(b." + passwordArr[2] + ",'" + dobSrcFormat + "'),'ddmmyy')),"
                                            + "-" + passwordArr[5] + ") ||";
                                } else {
                                    combinationPWD = combinationPWD + "substr(b." + passwordArr[2]
                                            + ",-" + passwordArr[5] + ") ||";
                                }
                            }
                            tablename = passwordArr[3];
                        }
                        // Cuts the expression at the first '|' of the last " ||", dropping the
                        // final concatenation operator.
                        combinationPWD = combinationPWD.substring(0, combinationPWD.lastIndexOf("|") - 1);
                        if (deliveryarr[1].equalsIgnoreCase("Email")) {
                            // Unlike the CGEN queries, this one needs processid bound a third
                            // time, for the subquery.
                            query = "select distinct a.crn,a.NOXACNT,a.IXPRDTN," + combinationPWD + " as password,a.FLXCHNLXDLVY,'" + deliveryarr[2] + "' as format,'" + deliveryarr[3] + "' as pwdflag,'" + deliveryarr[4] + "' as digiflag, a.STRCTXFLDR,a.NMXPROD, nvl(FXESTAMP,'N'),PRIMARY_CARD_NO,CARD_TYPE from PXMXC a JOIN  " + tablename + " b " + noxacntQuery + " and a.IXPRCS=b.IXPRCS where " + " a.IXPRCS=?   and LOWER(a.FLXCHNLXDLVY)=? and a.NOXACNT in(select crn from dxprdtnxdtlsxm where IXPRCS=? and mdxgxgen='F')";
                        } else if (deliveryarr[1].equalsIgnoreCase("Print")) {
                            query = "select distinct a.crn,a.NOXACNT,a.IXPRDTN,'' as password,a.FLXCHNLXDLVY,'" + deliveryarr[2] + "' as format,'" + deliveryarr[3] + "' as pwdflag,'" + deliveryarr[4] + "' as digiflag,a.STRCTXFLDR,a.NMXPROD, nvl(FXESTAMP,'N') ,PRIMARY_CARD_NO,CARD_TYPE from PXMXC a JOIN  " + tablename + " b " + noxacntQuery + " and a.IXPRCS=b.IXPRCS  where " + " a.IXPRCS=?   and LOWER(a.FLXCHNLXDLVY)=? and a.NOXACNT in(select crn from dxprdtnxdtlsxm where IXPRCS=? and mdxgxgen='F')";
                        }
                    } else {
                        query = "select distinct a.CRN,a.NOXACNT,a.IXPRDTN,a.crn as password,a.FLXCHNLXDLVY,'" + deliveryarr[2] + "' as format,'" + deliveryarr[3] + "' as pwdflag,'" + deliveryarr[4] + "' as digiflag, a.STRCTXFLDR,a.NMXPROD,nvl(FXESTAMP,'N'),NULL AS PRIMARY_CARD_NO,NULL AS CARD_TYPE   from  PXMXC a where " + " a.IXPRCS=?  and LOWER(a.FLXCHNLXDLVY)=? and a.NOXACNT in(select crn from dxprdtnxdtlsxm where IXPRCS=? and mdxgxgen='F')";
                    }
                }

                logger.info("query for" + deliveryarr[1].toUpperCase() + " :--------->>>>" + query);

                // Only the process ID, the channel name and the FGEN subquery ID are bound. The
                // format, flag and table values are already inside the SQL text.
                ps = con.prepareStatement(query);
                ps.setString(1, processid);
                ps.setString(2, deliveryarr[1].toLowerCase());
                // The FGEN queries have three placeholders and the others have two, so this bind
                // must follow the mode.
                if (Generation.equalsIgnoreCase("FGEN")) {
                    ps.setString(3, processid);
                }
                rs = ps.executeQuery();
                // File names follow channel_product_process_n.batch. The queueing loop later
                // matches this prefix exactly.
                if (deliveryarr[1].equalsIgnoreCase("Email")) {
                    bw = new BufferedWriter(new FileWriter(Email_BatchFilesLocation + deliveryarr[1] + "_" + productid + "_" + processid + "_" + j + ".batch"));
                } else if (deliveryarr[1].equalsIgnoreCase("Print")) {
                    bw = new BufferedWriter(new FileWriter(Print_BatchFilesLocation + deliveryarr[1] + "_" + productid + "_" + processid + "_" + j + ".batch"));
                }
                // With batchsize 3 and 7 rows the loop writes _1 and _2 with three rows each and
                // _3 with one. A batchsize of 0 never matches, so every row goes to _1.
                while (rs.next()) {
                    // Each line holds the thirteen columns joined by '#', with SQL NULLs written
                    // as "null". The worker reading the batch file depends on this field order.
                    bw.write(rs.getString(1) + "#" + rs.getString(2) + "#" + rs.getString(3) + "#" + rs.getString(4) + "#" + rs.getString(5) + "#" + rs.getString(6) + "#" + rs.getString(7) + "#" + rs.getString(8) + "#" + rs.getString(9) + "#" + rs.getString(10) + "#" + rs.getString(11) + "#" + rs.getString(12) + "#" + rs.getString(13));
                    bw.newLine();
                    i = i + 1;
                    // start a new batch file once the batch size is reached
                    if (i == batchsize) {
                        if (bw != null) {
                            bw.close();
                        }
                        // The next file is opened right away, so the last file can stay empty.
                        j = j + 1;
                        if (deliveryarr[1].equalsIgnoreCase("Email")) {
                            bw = new BufferedWriter(new FileWriter(Email_BatchFilesLocation + deliveryarr[1] + "_" + productid + "_" + processid + "_" + j + ".batch"));
                        } else if (deliveryarr[1].equalsIgnoreCase("Print")) {
                            bw = new BufferedWriter(new FileWriter(Print_BatchFilesLocation + deliveryarr[1] + "_" + productid + "_" + processid + "_" + j + ".batch"));
                        }
                        i = 0;
                    }
                }
                // Writer, result set and statement are closed and nulled each round, so the next
                // channel starts fresh and a null writer can be told apart.
                if (bw != null) {
                    bw.close();
                    bw = null;
                }
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
            }
        } catch (Exception e) {
            System.out.println("Exception while creation of batch files..." + e.getMessage());
            logger.error("Exception while creation of batch files..." + e.getMessage());
            logger.error("Exception trace:" + Arrays.asList(e.getStackTrace()));
            gen.updateProcessMaster(con, processid, "E");
            System.exit(1);
        }
        File folder = null;
        File[] listfiles = null;
        // Each entry is "batchfile#outputpath#srt#estampPath" and is split again on '#' when the
        // workers are created.
        ArrayList batchOutputPathList = new ArrayList();
        try {

            // A channel is handled only when the customers of this process also use it, which the
            // inner match on CustWiseDeliveChList checks.
            for (int d3 = 0; d3 < deliverchannellist.size(); d3++) {
                String[] deliveryarr = deliverchannellist.get(d3).toString().split("-");
                // Product "2" looks up its SRT per channel and replaces srt with the result, and
                // that value goes into the queued entries.
                if (productid.equalsIgnoreCase("2")) {
                    srt = gen.getSrtPathCreditCard(con, productid, srt, deliveryarr[1]);
                    logger.info("SRT==" + srt);
                }
                if (CustWiseDeliveChList.size() > 0) {
                    for (int z = 0; z < CustWiseDeliveChList.size(); z++) {
                        String str = CustWiseDeliveChList.get(z).toString();

                        // Compared case-insensitively, so "EMAIL" in one list matches "Email" in
                        // the other.
                        if (str.equalsIgnoreCase(deliveryarr[1])) {
                            String batchfilesPath = "";
                            String outputformat = "";
                            String outputpath = "";
                            String deliveryChannel = "";
                            String estampoutputpath = "";
                            deliveryChannel = deliveryarr[1];
                            outputformat = deliveryarr[2];
                            if (deliveryarr[1].equalsIgnoreCase("Email")) {
                                batchfilesPath = Email_BatchFilesLocation;
                                // createPdfFolder builds the PDF output folder from product,
                                // format, mode, channel, bill cycle date and the customer folder
                                // list, and returns its path.
                                outputpath = FolderCreation.createPdfFolder(productName, outputformat, Generation, deliveryChannel, billcycledate, outputLoc, CustFolderList, productid);
                                if (productid.equalsIgnoreCase("2") || productid.equalsIgnoreCase("3")) {
                                    // Only products 2 and 3 get a second folder tree under
                                    // ESTAMPING. For other products the path stays empty.
                                    estampoutputpath = FolderCreation.createPdfFolder(productName, outputformat, Generation, deliveryChannel, billcycledate, estampDir, CustFolderList, productid);
                                }
                            } else if (deliveryarr[1].equalsIgnoreCase("Print")) {
                                batchfilesPath = Print_BatchFilesLocation;
                                outputpath = FolderCreation.createPdfFolder(productName, outputformat, Generation, deliveryChannel, billcycledate, outputLoc, CustFolderList, productid);
                                // Kept outside the loop so the print output can go to the hot
                                // folder after all workers finish.
                                outputpathPrint = outputpath;
                                if (productid.equalsIgnoreCase("2") || productid.equalsIgnoreCase("3")) {
                                    estampoutputpath = FolderCreation.createPdfFolder(productName, outputformat, Generation, deliveryChannel, billcycledate, estampDir, CustFolderList, productid);
                                }
                            }

                            // A channel whose batch folder was never created, or that has no
                            // files, adds no work.
                            if (new File(batchfilesPath).exists()) {
                                folder = new File(batchfilesPath);
                                listfiles = folder.listFiles();

                                if (listfiles.length > 0) {
                                    for (int i = 0; i < listfiles.length; i++) {
                                        // Only non-empty .batch files of this process are queued.
                                        // This drops the empty trailing file left when the row
                                        // count is an exact multiple of the batch size, and the
                                        // files of another process of the product in this folder.
                                        if (listfiles[i].isFile() && listfiles[i].getName().startsWith(deliveryarr[1] + "_" + productid + "_" + processid + "_") && listfiles[i].toString().indexOf(".batch") != -1 && listfiles[i].length() > 0) {
                                            // An empty estampoutputpath leaves a trailing "#" that
                                            // String.split drops, so the split later gives three
                                            // parts.
                                            batchOutputPathList.add(listfiles[i].getAbsolutePath() + "#" + outputpath + "#" + srt + "#" + estampoutputpath);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.error("Exception while creating output directory..." + ex.getMessage());
            gen.updateProcessMaster(con, processid, "E");
            logger.error("Exception trace:" + Arrays.asList(ex.getStackTrace()));
            System.exit(0);
        }
        for (int d4 = 0; d4 < batchOutputPathList.size(); d4++) {
            // Trailing empty fields are removed by split, which is why the e-stamping path is set
            // only when a fourth part exists.
            String[] batchOutputPath = batchOutputPathList.get(d4).toString().split("#");
            jvmprocess = new JVMProcess();
            jvmprocess.setJvminstance(jvminstance);
            jvmprocess.setBatchfile(batchOutputPath[0]);
            jvmprocess.setOutputPath(batchOutputPath[1]);
            jvmprocess.setSRT(batchOutputPath[2]);
            // The length check guards index 3, which is absent for products without e-stamping.
            if (batchOutputPath.length > 3) {
                jvmprocess.setEstampingPath(batchOutputPath[3]);
            }
            jvmprocess.setProcessId(processid);
            jvmprocess.setProductId(productid);
            jvmprocess.setLoggerFilePath(loggerFilePath);
            // Each batch file becomes its own task, and at most the pool size run at the same
            // time.
            pool.execute(jvmprocess);

        }
        // shutdown stops new tasks, and the loop polls with random sleeps of up to ten seconds
        // until all queued files are done.
        pool.shutdown();
        while (!pool.isTerminated()) {
            try {
                // An interrupt is only logged, and polling goes on until the pool has terminated.
                Thread.sleep(new Random().nextInt(10000));
            } catch (InterruptedException ex) {
                logger.error("InterruptedException: " + ex.getMessage());
            }
        }
        // Runs after every worker has finished, so the print folder holds the complete output when
        // it is copied.
        copyFilesToHotFolder(processid, productid, props, productName, outputpathPrint, hotfolder, con);

        try {
            // Reconnects if the connection closed during the long pool wait, since the status
            // update below needs it.
            if (con == null || con.isClosed()) {
                connection = new DBConnection();
                con = connection.getConnection(props);
            }
            // retry the failed customers once after a regular generation
            if (Generation.equalsIgnoreCase("CGEN") && failedGenRetry == 1) {
                // Raising the counter before the check makes the recursive call see 2, switch to
                // FGEN and skip this block, so the retry happens once at most.
                failedGenRetry++;
                // The wait and the retry happen only when checkFailedDataAvailability reports
                // failed customers for the process.
                if (gen.checkFailedDataAvailability(processid, con, productid)) {
                    // Waits one minute (1 * 60 * 1000 ms) before retrying.
                    Thread.sleep(1 * 60 * 1000);
                    logger.info("Failed Generation custIds found for process ID " + processid);
                    logger.info("Retry to generated failed cases for process ID " + processid);
                    // The nested call runs the whole flow in FGEN mode and ends the JVM in its own
                    // finally block, so this frame does not reach the status update below.
                    main(args);
                }
            }
            // Status C is written even when the hot-folder copy failed, because that helper
            // handles its own exceptions.
            gen.updateProcessMaster(con, processid, "C");
            logger.info("Statement generation completed for process ID " + processid);

        } catch (Exception ex) {
            logger.error("Exception: " + ex.getMessage());
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
                // props is still assumed non-null here. A failed load would already have exited at
                // startup.
                props.clearProperties();
            } catch (SQLException ex) {
                java.util.logging.Logger.getLogger(CreateBatchFiles.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Ends the JVM on every path through this block, which also stops the outer frame of a
            // retry.
            System.exit(0);
        }
    }

    /**
     * The incoming props and con are replaced by a fresh instance and a new connection, so the
     * caller's connection is not used here.
     */
    private static void copyFilesToHotFolder(String processId, String productId, ApplicationProperties props, String productName, String outputpathPrint,
            String hotfolder, Connection con) {
        SimpleDateFormat fmt = new SimpleDateFormat("ddMMyyyy");
        SimpleDateFormat fmt1 = new SimpleDateFormat("ddMMyyyy_HHmmss");
        String reportFileName = "";
        DBConnection connection = null;
        try {

            // A failure to get properties or a connection ends the JVM with status 0, before C is
            // written.
            props = ApplicationProperties.getInstance();
            connection = new DBConnection();
            con = connection.getConnection(props);
        } catch (Exception e) {
            logger.error("Exception while reading properties file/getting db connection");
            System.err.println("Exception while reading properties file/getting db connection");
            e.printStackTrace();
            System.exit(0);
        }
        QueryExecution que = new QueryExecution();
        try {
            // Runs only when the Print channel created an output folder and a hot folder is set.
            // Email-only runs copy nothing.
            if (!outputpathPrint.equals("") && !hotfolder.equals("")) {
                logger.info("outputpathPrint=" + outputpathPrint);
                // The target is hotfolder/productName/, with a trailing separator so file names
                // can be appended directly.
                hotfolder = hotfolder + File.separator + productName + File.separator;
                // The report gets a timestamp of ddMMyyyy_HHmmss, so runs in the same folder do
                // not overwrite each other's CSV.
                reportFileName = outputpathPrint + File.separator + productName + "_" + fmt1.format(new Date()) + ".csv";
                que.exportReport(con, processId, productId, reportFileName);
                File fl = new File(hotfolder);
                if (!fl.exists()) {
                    fl.mkdirs();
                }
                // Lists the folder after the export, so the new CSV report is copied along with
                // the print files.
                File[] lst = new File(outputpathPrint).listFiles();
                for (File f : lst) {
                    if (f.isFile()) {
                        // Files that already exist in the hot folder are overwritten. Subfolders
                        // are skipped, and any failure is only printed to stdout.
                        Files.copy(Paths.get(f.toURI()), Paths.get(hotfolder + f.getName()), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                logger.info("Print Files copied into HOTFOLDER..");
                System.out.println("Print Files copied into HOTFOLDER..");
            }
        } catch (Exception ex) {
            System.out.println("Exception: " + ex.getMessage());
        }

    }

}
