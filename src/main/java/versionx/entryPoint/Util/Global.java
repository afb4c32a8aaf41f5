/*
 * All members are public static final Strings, so the class holds no state and needs no instance;
 * the strings themselves are the contract. Keys name values kept in preference files or database
 * nodes, so changing a value makes readers look under a new name, and anything a device already
 * saved under the old one is no longer found.
 */
package versionx.entryPoint.Util;

/**
 * Constants shared by the app: preference files and keys, database selectors, node names and messages.
 */
public class Global {

    /**
     * Equals the package declared by the app's own classes.
     */
    public static final String PACKAGE_NAME = "versionx.entryPoint";
    public static final String APP_NAME = "entryPoint";
    public static final String CAST_NODE = "cast";
    public static final String CAST_HOME_ACTIVITY = "versionx.cast.HOME";

    // Databases handed to PersistentDatabase.getDatabase
    public static final String PRIMARY_DB = "primary";
    /**
     * PersistentDatabase.getDatabase compares only against this value: PRIMARY_DB, any other
     * string and null all fall through to the primary instance, so a misspelt selector silently
     * reaches the primary database.
     */
    public static final String SECONDARY_DB = "secondary";

    // Preference files
    public static final String LOGIN_SP = "loginSp";
    /**
     * LOGIN_SP and BLUETOOTH_SP name two separate preference files, so a key written to one is not
     * seen when read from the other, even when the key string is the same.
     */
    public static final String BLUETOOTH_SP = "bluetoothSp";

    // Messages
    public static final String CHECK_INTERNET_MSG = "Please check your internet connection";
    /**
     * These message strings are display text, not lookup keys; CHECK_INTERNET_MSG and
     * NO_INTERNET_MSG are two different texts for the offline case.
     */
    public static final String NO_INTERNET_MSG = "No internet connection";
    public static final String SERVER_ERROR_MSG = "Server error, please try again";
    public static final String CONNECT_PRINTER = "Please connect the printer";

    // Sign-in
    public static final String IS_LOGGED_IN = "isLoggedIn";
    public static final String BIZ_ID = "bizId";
    public static final String GROUP_ID = "groupId";
    public static final String BIZ_TYPE = "bizType";
    public static final String BIZ_COMPANY_NAME = "bizCompanyName";
    public static final String DEVICE_NAME = "deviceName";

    // Device and business settings
    public static final String CAMERA = "camera";
    public static final String TAKE_FROM_DRIVE = "takeFromDrive";
    public static final String DRIVE_URL = "driveUrl";
    public static final String DRIVE_URL_DISCONNECT = "driveUrlDisconnect";
    public static final String VERSION_NUMBER = "versionNumber";
    public static final String VERSION_EXPIRED = "versionExpired";
    public static final String OFFLINE_DAYS = "offlineDays";
    /**
     * SYNC_DT and LOCAL_SYNC_DT hold distinct key strings, so the two stored times never overwrite
     * each other.
     */
    public static final String SYNC_DT = "syncDt";
    public static final String LOCAL_SYNC_DT = "localSyncDt";
    public static final String SETTINGS_MARK_OUT = "settingsMarkOut";
    public static final String MARK_OUT_MIN = "markOutMin";
    public static final String VIZ_IN_NOTIFY = "vizInNotify";
    public static final String VIZ_OUT_NOTIFY = "vizOutNotify";
    public static final String ST_IN_NOTIFY = "stInNotify";
    public static final String ST_OUT_NOTIFY = "stOutNotify";
    public static final String FUNCTION_NOTIFY = "functionNotify";
    public static final String HOST_THRESHOLD = "hostThreshold";
    public static final String QR_EXPIRED = "qrExpired";
    public static final String VISITOR_SEARCHING = "visitorSearching";
    public static final String PARENT_RELATION = "parentRelation";
    public static final String CALL_TIME_OUT = "callTimeOut";
    public static final String DISCONNECT_CALL = "disconnectCall";
    public static final String BLOCK_BTN = "blockBtn";
    public static final String QR_CODE_SIZE = "qrCodeSize";
    public static final String SETTINGS_SCAN_OUT = "settingsScanOut";
    public static final String SETTINGS_CONFIRM_REQUIRED = "settingsConfirmRequired";
    public static final String SETTINGS_CHECKOUT_TIME = "settingsCheckoutTime";
    public static final String SETTINGS_VIZ_MOB = "settingsVizMob";

    // Head count
    public static final String HEADCOUNT_ENABLE = "headCountEnable";
    public static final String HC_IMG_REQUIRED = "hcImgRequired";
    public static final String HC_PRINT_REQUIRED = "hcPrintRequired";
    public static final String HC_HEADER = "hcHeader";
    public static final String LABOUR_IN_TIME = "labourInTime";

    // Printing
    public static final String ALLOWED_PRINT = "allowedPrint";
    public static final String PARENT_PRINT = "parentPrint";
    public static final String SETTINGS_PRINT_REQUIRED = "settingsPrintRequired";
    public static final String SETTINGS_PRINT_LOGO = "settingsPrintLogo";
    public static final String LOGO = "logo";
    public static final String HEADER_SIZE = "headerSize";
    public static final String SETTINGS_SLIP_HEADER_MSG = "settingsSlipHeaderMsg";
    public static final String SETTINGS_SLIP_FOOTER_MSG = "settingsSlipFooterMsg";
    public static final String SETTINGS_SLIP_BRANDING_MSG = "settingsSlipBrandingMsg";
    public static final String SETTINGS_SLIP_HEADER_MSG_SIZE = "settingsSlipHeaderMsgSize";
    public static final String SETTINGS_SLIP_FOOTER_MSG_SIZE = "settingsSlipFooterMsgSize";
    public static final String SETTINGS_SLIP_BRANDING_MSG_SIZE = "settingsSlipBrandingMsgSize";
    /**
     * These three values end in an underscore, unlike every other key here, and the footer one's
     * text does not follow its constant name; keep each string exactly as written.
     */
    public static final String SETTINGS_SLIP_HEADER_LINE = "HeaderMessageLine_";
    public static final String SETTINGS_SLIP_FOOTER_LINE = "Authentication_Array_";
    public static final String SETTINGS_SLIP_BRANDING_LINE = "BrandingMessageLine_";
    public static final String USB_PRODUCT_ID = "usbProductId";
    public static final String USB_VENDORID = "usbVendorId";
}
