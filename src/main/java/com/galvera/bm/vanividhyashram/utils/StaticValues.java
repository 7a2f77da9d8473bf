/*
 * Holds the app's shared constants and process-wide mutable state in one class of static fields:
 * storage paths, table names with their CREATE statements, SQL query and selection strings, status
 * and request code strings, server endpoints, and a few runtime flags. Many query strings name the
 * tables and columns from the CREATE statements here, so renaming a column means editing both. The
 * non-final fields act as global variables that any class can read or reassign at any time, and
 * nothing here synchronizes them. The two SecurityAES instances are built once, when the class is
 * first loaded.
 */
package com.galvera.bm.vanividhyashram.utils;

import android.accounts.Account;
import android.app.ProgressDialog;

import java.util.ArrayList;

public class StaticValues {


    /**
     * Starts null and is never set here, so readers must cope with null until some other code
     * assigns an account.
     */
    public static Account mAccount;
    /**
     * Starts at 200 and is only a starting value; other code may overwrite it with the latest
     * server status code.
     */
    public static int serverStatusCode = 200;
    //Application Constants
    public static final String AppName = "SCHOOL APP";

    //Database Constants
    public static final String DB_NAME = "/vanividyaashram.db";
    public static final int DB_VERSION = 1;
    /**
     * The path constants begin with "/" and have no trailing slash, so they are joined by plain
     * concatenation, e.g. a base directory plus DIRECTORY_PATH plus IMAGE_PATH, without adding
     * separators.
     */
    public static final String DB_PATH = "/Database";

    //Files & Directory Constants
    public static final String DIRECTORY_PATH = "/Vani Vidyaashram";
    public static final String IMAGE_PATH = "/Images";
    public static final String DOCS_PATH = "/Documents";
    public static final String VIDEO_PATH = "/Videos";
    public static final String AUDIO_PATH = "/Audio";
    /**
     * An absolute path that ends in "/", unlike the other path constants, so a file name is
     * appended straight to it.
     */
    public static final String CATCH_DIR = "/data/data/com.galvera.vanividhyashram/cache/";
    /**
     * These three activity request codes are distinct, which lets a result handler tell which
     * request returned.
     */
    public static final int TAKE_PHOTO = 3;
    public static final int SELECT_IMAGEANDVIDEO = 0;
    public static final int SELECT_FILE = 2;


    // Table Name
    public static final String PARTICIPANT_TB = "participant_tb";
    public static final String CONVERSATION_TB = "conversation_tb";
    public static final String MSGINFO_TB = "msginfo_tb";
    public static final String EVENT_TB = "event_tb";
    public static final String TASK_TB = "task_tb";
    public static final String LEAVE_TB = "leave_tb";
    public static final String CALENDAR_TB = "calendar_tb";
    public static final String SETTINGS_TB = "settings_tb";
    public static final String ATTACHMENT_TB = "attachment_tb";
    public static final String PAYMENT_TB = "payment_tb";
    /**
     * Leave states are the ints 0, 1 and 2, while most other status codes in this class are
     * strings; compare them with the matching type.
     */
    public static final int LEAVEAPPLIED = 0;
    public static final int LEAVEAPPROVED = 1;
    public static final int LEAVEREJECTED = 2;
    public static final String PAYMENTMESSAGESOURCE = "PAY";
    public static final String LEAVEMESSAGESOURCE = "LEV";
    public static final String EVENTMESSAGESOURCE = "ENT";
    public static final String MSGATTACHMENTREQ = "401" ;
    public static final String TSKATTACHMENTREQ = "402" ;
    public static final String ENTATTACHMENTREQ = "403" ;
    public static final String PAYATTACHMENTREQ = "404" ;
    /**
     * EVENTTYPE has the same value as EVENTMESSAGESOURCE, and CALENDARTYPE the same as
     * CALENDARMSG, so a value comparison cannot tell which constant was meant.
     */
    public static final String EVENTTYPE ="ENT";
    public static final String CALENDARTYPE ="CAL";
    public static final String TIMETABLETYPE="TBL";
    public static final String PAYFAIL = "602";
    public static final String PAYPAID = "601";
    public static final String EVENTINPROG = "501";
    public static final String EVENTCONFIRM = "502";
    public static final int NOTIFICATION_ID = 8993070;
    public static final String TASKMESSAGESOURCE = "TSK";
    public static final String TASKINPROG = "301";
    public static final String TASKCOMP = "302";
    public static final String ERROR = "003";
    public static final String NOLINKEDPARTICIPANTFOUND = "006";
    public static final String INVALIDLOGIN = "008";
    public static final String WRONGDEVICEID = "007";
    public static final String TXNNOTFOUND = "004";
    public static final String PARTICIPANTNOTFOUND = "005";
    public static final String VERREQ = "101";
    public static final String JOINTPARTICIPANTREQ = "102";
    public static final String STATUSUPDATEREQ = "104";
    public static final String SYNCCALENDERREQ = "106";
    public static final String LEAVEREQ = "107";
    public static final String FEEDBACKREQ = "108";
    public static final String syncFromBRO = "FRMSYNC";

    //Message Type Constants
    public static final String TXTMSG = "TXT";
    public static final String IMGMSG = "IMG";
    public static final String VIDMSG = "VID";
    public static final String DOCMSG = "DOC";
    public static final String ATTENDANCETYPE = "ATT";
    public static final String CALENDARMSG = "CAL";
    /**
     * Mutable and null until assigned, so each reader sees whatever message id was stored last.
     */
    public static String msgID;

    //Object Tag Constants
    public static final String PARTICIPANT = "PARTICIPANT";
    public static final String USERID = "USERID";
    public static final String PASSWORD = "PASSWORD";

    //Image Extension Constants
    public static final String IMGFILEEXTENSION = ".jpg";

    //Audio Extension Constants
    public static final String AUDFILEEXTENSION = ".wav";

    // URL Constants
    public static final String SERVER_URL = "https://app-server.example:8080/LiteServer/service/Service/Receiver";
    /**
     * This and the next four URL constants hold the same string as SERVER_URL, so changing one of
     * them does not change the others.
     */
    public static final String MGSDlY_URL = "https://app-server.example:8080/LiteServer/service/Service/Receiver";
    public static final String DELETE_URL = "https://app-server.example:8080/LiteServer/service/Service/Receiver";
    public static final String EVENT_URL = "https://app-server.example:8080/LiteServer/service/Service/Receiver";
    public static final String TASK_URL = "https://app-server.example:8080/LiteServer/service/Service/Receiver";
    public static final String PAYMENT_URL = "https://app-server.example:8080/LiteServer/service/Service/Receiver";
    public static final String MSG_DELIVERY = "201";
    public static final String MSG_READ = "202";

    public static final String RawQuery = "RAW";
    //Account Constants
    public static final String ACCOUNT_TYPE = "com.galvera.bm.vanividhyashram.accounts";
    public static final String AccountName = "VANIVIDHYASHRAM";


    // Queries

    public static final String AUTHORITY = "com.galvera.bm.vanividhyashram";
    /**
     * Concatenates the content scheme, AUTHORITY and a trailing "/", so callers append a path
     * segment such as a table name directly.
     */
    public static final String URI = "content://" + AUTHORITY + "/";

    public static final String CREATE_PARTICIPANTTB = "CREATE TABLE participant_tb(seqno TEXT,id TEXT,name TEXT,username TEXT,jid TEXT,type TEXT,phoneNo TEXT,description TEXT,designation TEXT,location TEXT,photoPath TEXT,oriPhotoPath TEXT,password TEXT,client_id TEXT,roles TEXT,createdDate TEXT,updatedDate TEXT)";
    /**
     * subMsgid is UNIQUE, so a sub-message can link to at most one msgid; inserting the same
     * subMsgid again breaks the constraint.
     */
    public static final String CREATE_CONVERSATIONTB = "CREATE TABLE conversation_tb(msgid TEXT,subMsgid TEXT UNIQUE)";
    /**
     * msgid is UNIQUE, so storing a message twice fails on the constraint. Columns left out of an
     * insert take their defaults: type 'TXT', source 'MSG', and 'N' for every status and sync
     * flag.
     */
    public static final String CREATE_MSGINFOTB = "CREATE TABLE msginfo_tb(id INTEGER PRIMARY KEY AUTOINCREMENT,msgid TEXT UNIQUE,message TEXT,msgType TEXT,type TEXT DEFAULT 'TXT',sender TEXT,receiver TEXT,source TEXT  DEFAULT 'MSG',msgDate TEXT,msgTime TEXT,deliveryDate TEXT,deliveryTime TEXT,readDate,readTime TEXT,msgStatus TEXT DEFAULT 'N',deliveryStatus TEXT DEFAULT 'N',readStatus TEXT DEFAULT 'N',replyStatus TEXT DEFAULT 'N',sync TEXT DEFAULT 'N')";
    public static final String CREATE_EVENTTB ="CREATE TABLE event_tb(msgid TEXT PRIMARY KEY,jid TEXT, status TEXT,date TEXT,sync TEXT DEFAULT 'N')";
    public static final String CREATE_PAYMENTTB ="CREATE TABLE payment_tb(paymentId TEXT,msgid TEXT PRIMARY KEY,jid TEXT,paymentAmount TEXT, status TEXT,dueDate TEXT,paymentDate TEXT,sync TEXT DEFAULT 'N')";
    public static final String CREATE_TASKTB ="CREATE TABLE task_tb(msgid TEXT PRIMARY KEY,jid TEXT,status TEXT,date TEXT,sync TEXT DEFAULT 'N')";
    /**
     * Each option name is the primary key, so it appears at most once, and a row inserted without
     * a value gets '0'.
     */
    public static final String CREATE_SETTINGSTB ="CREATE TABLE settings_tb(options TEXT PRIMARY KEY, value TEXT DEFAULT '0')";
    public static final String CREATE_LEAVETB = "CREATE TABLE leave_tb(leaveId TEXT,userId TEXT,userName TEXT,clientId TEXT,leaveStartDate TEXT,leaveEndDate TEXT,leaveType TEXT,leaveReason TEXT,leaveStatus TEXT)";
    public static final String CREATE_CALENDARTB ="CREATE TABLE calendar_tb(title TEXT,description TEXT,client_id TEXT,client_name TEXT,start_date Date,end_date Date,start_time TEXT,end_time TEXT,user_id TEXT,group_id int,type TEXT)";
    public static final String CREATE_ATTACHMENTTB ="CREATE TABLE attachment_tb(msgid TEXT UNIQUE,jid TEXT,filePath TEXT,cacheFilePath TEXT,fileName TEXT,fileExtension TEXT,description TEXT,fileSize LONG)";
    public static final String CREATE_LINKERTB = "CREATE TABLE linker_tb(UserJid TEXT,groupJid TEXT)";

    /**
     * Strings with no SELECT or FROM are only where clauses or sort orders, so a caller must
     * supply the table and one argument for each "?".
     */
    public static final String getMessageBasedOnMsgStatus = "msgStatus=?";
    public static final String getMessageBasedOnID = "select message from msginfo_tb where msgid = ?";
    public static final String getSubMsgIdsFromConversionTB= "select subMsgid from conversation_tb where msgid=?";
    public static final String getmsgIdsFromConversionTB= "select msgid from conversation_tb where subMsgid=? group by msgid";
    public static final String getMsgIdsFromTaskTB= "select jid from task_tb where msgid=?";
    public static final String getTypeBasedOnJid= "jid=?";
    public static final String getReplyCount= "select count(*) from conversation_tb where msgid=?";
    /**
     * Rebuilds msgDate from characters 1–4, 6–7 and 9 onward joined by "-", so a stored
     * "YYYY/MM/DD" becomes "YYYY-MM-DD". The two bound values must use that same dash layout,
     * because BETWEEN compares them as text.
     */
    public static final String getNextFiveMsgBasedOnDate = "SELECT * FROM msginfo_tb where substr(msgDate,1,4)||'-'||substr(msgDate,6,2)||'-'||substr(msgDate,9) between ? and ? ORDER BY msgDate,msgTime";
    public static final String getEventsBasedOnId = "SELECT * FROM event_tb where msgid = ?";
    public static final String getAttachmentBasedOnMsgId = "SELECT * FROM attachment_tb where msgid = ?";
    public static final String getAllMessages = "SELECT * FROM msginfo_tb ORDER BY msgDate,msgTime";
    public static final String getAllLeaves = "SELECT * FROM leave_tb";
    public static final String getParticipantBasedOnType = "SELECT * FROM participant_tb where type!=?";
    public static final String getParticipantBasedOnUserId = "SELECT * FROM participant_tb where id=?";
    public static final String getMessageCount = "select count (*) from msginfo_tb";
    public static final String getAllLatestImage = "_data  DESC";
    /**
     * bucket_display_name and _data are Android MediaStore columns. The sort order with "Limit 1"
     * trims a folder query to its last row by path.
     */
    public static final String getFirstimageFromImageFolder = "bucket_display_name=?";
    public static final String getFirstimageFromImageFolderLimit = "_data DESC Limit 1";
    public static final String updateMsgBasedOnID = "msgid=? and replyStatus='N'";
    public static final String updateReadStatus = "msgid=? and readStatus='N'";
    public static final String getAllEventsFromMsgInfoTb = "SELECT * FROM msginfo_tb where source=?";
    public static final String getAllStartDateFromCalenderTB = "select start_date from calendar_tb";
    public static final String getAllEndDateFromCalenderTB = "select end_date from calendar_tb";
    public static final String getSettingsTb = "SELECT * FROM settings_tb";
    public static final String getDeliveryStatus = "deliveryStatus=?";
    public static final String getGroupBasedOnType = "type=?";
    public static final String getPendingTask = "select msg.* from msginfo_tb msg, task_tb tsk where tsk.msgid=msg.msgid and msg.source='TSK' and tsk.status in ('N','P') ORDER BY msg.msgDate,msgTime";
    public static final String getMsgBasedOnID ="msgid=?";
    public static final String getParticipantBasedOnName ="SELECT * FROM participant_tb where name=?";
    /**
     * Returns one row with the row count and the largest msgDate. That maximum is a text maximum,
     * so it is the latest date only when dates are zero-padded with the year first.
     */
    public static final String getMessageDates = "select count(1),max(msgDate) from msginfo_tb";
    public static final String getMsgInfoCount = "SELECT count(1) FROM msginfo_tb";
    public static final String getCalendarCount = "SELECT count(1) FROM calendar_tb";
    public static final String getPendingPaymentMessages = "select * from payment_tb where paymentDate = ?";
    /**
     * The same date is bound to both "?", and a row matches when that date lies in its start–end
     * range, ends included. The comparison is on text, so the bound date must use the stored
     * format.
     */
    public static final String getCalendarEventsForDate = "select * from calendar_tb where (start_date<=? and end_date>=?)";
    /**
     * strftime('%m%Y') gives a two-digit month followed by the four-digit year, so the argument
     * must look like "MMYYYY". SQLite returns NULL for start_date values it cannot parse, and
     * those rows never match.
     */
    public static final String getCalendarEventsForMonth = "select * from calendar_tb where strftime('%m%Y', start_date) = ?";
    /**
     * Takes two status values and leaves out rows whose sync is already 'Y', so rows that have
     * been synced are not picked up again.
     */
    public static final String getPaymentByStatus = "(status=? or status=?) and sync!='Y'";
    public static final String getTaskStatus = "status in (?,?) and sync!='Y'";

    //web constants
    public static final String FAILURE = "002";
    public static final String SUCCESS = "001";
    /**
     * Reads the system property once, when the class loads, and falls back to the built-in
     * address. Setting the property later has no effect unless this field is reassigned.
     */
    public static String adImageUrl = System.getProperty("ad.image.url", "http://203.0.113.10/public_images/advertisement/sample/ad.jpg");

    /**
     * Despite its name, this array holds file extensions with their leading dot, and the first one
     * is IMGFILEEXTENSION.
     */
    public static final String[] MIMETYPES = new String[]{ StaticValues.IMGFILEEXTENSION,".jpeg",".png"};

    /**
     * A global flag and its message, false and null until some other code sets them.
     */
    public static boolean	DELETE=false;

    public static String DELETEMESSAGE;

    public static final String DELETEREQ="105";

    public static final String IMGMSGMIMETYPE= "image";

    public static final String BACKUP = "BACKUP";

    /**
     * Null until assigned. Code that shows or dismisses the dialog through this field works on
     * whichever dialog was stored last.
     */
    public static ProgressDialog progressDialog;

    public static boolean firstStart = false;
    public static boolean paymentUpdated = false;


    public static String paymentStatus = "N";

    public static String tableName = "";

    public static final String tableNameKey = "tableName";

    public static String FILE_PATH = "";

    /**
     * CREATE_PARTICIPANTTB already declares client_id, so this statement only applies to a
     * participant table created without that column. SQLite rejects adding a column that already
     * exists.
     */
    public static final String ALTER_PARTICIPANT_TB = "ALTER TABLE "+PARTICIPANT_TB+" ADD COLUMN client_id TEXT";

    public static final String DOMAIN = "app-server.example";

    /**
     * The defaults give a 24-hour time of 14:53:00. These fields are mutable, so the time in use
     * is whatever was assigned last.
     */
    public static int alarmHourOfDay = 14;
    public static int alarmMinuteOfDay= 53;
    public static int alarmSecondOfDay = 0;

    /**
     * A single shared list that starts empty. Entries added anywhere persist for the life of the
     * process unless something clears them.
     */
    public static ArrayList<String> eventDates = new ArrayList<>();

    /**
     * Two separate instances built with the arguments 1 and 2 when the class loads. Which one a
     * caller uses depends on whether it is handling a request or a response, judging by the field
     * names.
     */
    public static SecurityAES securityAES_REQ = new SecurityAES(1);
    public static SecurityAES securityAES_RES = new SecurityAES(2);
}
