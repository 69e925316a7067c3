package de.norbelor.toolbox2.common.tables;

import info.norbelor.rhecord.core.api.config.ConfigurableApplication;

import java.io.File;
import java.nio.file.Path;
import java.util.Properties;
import java.util.UUID;

/**
 * Holder for shared constants, paths and default configurations. It is final with a private
 * constructor, so it is never instantiated or subclassed.
 */
public final class VariableTable {
    private VariableTable() {
    }

    //#################################
    //#                               #
    //#        global variables       #
    //#                               #
    //#################################

    // public key for communication with licence server
    public static String PUB_KEY_LICENCE_SERVER =
            "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAnCiuTyrIvkXGOGJUMRJIOpCl0rklFsfcZO2vvUgtGDo+ioJAEkJqoFA6FHcYaN4Mm2yb0Wiw" +
                    "4RdQi9BRirFwmUHOeab4N9OK20kRQU2X/wIn7AqyIeKI1LrbPzC4CjCiQNQEisR6Lk5oYMtXjlGj7WioJzxyvpzAYi6zg47VCrvSifektQGJFEX5jUoYnQJm" +
                    "KZegnL5SVR73ixHcCJeWzdM39nSLhad++W9D+3M8b6BwaJ+XcSLdyPi82WnJHlZmuTWUuRwaB8ULFD1Bfa+UvHsdrzQz5fX148tngm5iWaFGaVlFdCgnTNg/" +
                    "ps/W5JGdSmVpQBBbkmiYjHz1+q8raeCenXg8tgP14EVJkvLZJqe1iNzUZmp3H3tWQeWmq5FHpvYY41ldE8JHUdaZ2gx2Zms2HtMYgNMoDdr0sw6n4l5mBKr7" +
                    "H06JXq3So+BcRkKBKTO62kWJKrxzu3zbw4RQbHeMB8WmuZbwO/aDMLulxoQ+kjkGpluTLAqna44Raltf9K03pQ63ZJO58qt/sLfyCc/boeH8McF5AoMUbK8X" +
                    "h69SGRa6zRxC4O7vduVAbmBCX5ZlZvQ2wIe4lYbJMBjy34ocA/X3l38cTnWcmLB/XzkwGAVD0GWcrHMz4M7NJgUqMbIl41/JHzmVEBw43R03xeBf5oBBYWI" +
                    "+3KaM6aLA3OcCAwEAAQ==";

    // public key of communication server
    public static String PUB_KEY_COMMUNICATION_SERVER = "pub.licenceServer.key";

    // clinic UUID
    public static UUID CLINIC_ID = UUID.fromString("00000000-0000-0000-0000-000000000000");

    // Sub-database used for FHIR data
    public static final String FHIR_DATABASE_NAME = "rhecordfhir";

    // Sub-database used for user data
    public static final String USER_DATABASE_NAME = "rhecordcommon";

    // default admin-name in toolbox 2.0
    public static final String ADMIN_NAME = "admin";

    // the minimum password length for a user
    public static final int PASSWORD_MIN_LENGTH = 12;

    // the general max length for a string every user can be managed
    public static final int MAX_LENGTH_STRING = 255;

    // minimal length of a new password, which is created
    public static final int MIN_PW_LENGTH = 12;

    // default password of postgres sql
    public static final String POSTGRES_DEFAULT_PASSWORD = "12345";

    // all the uppercase characters required for creation of new passwords
    public static final String UPPER_CASE_PW_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    // the characters in 0-9 also required for the new password
    public static final String PW_NUMBERS =
            "0123456789";

    // all characters of the english alphabet + all numbers (upper and lowercase)
    public static final String ALL_PW_CHARS = UPPER_CASE_PW_CHARS + PW_NUMBERS + UPPER_CASE_PW_CHARS.toLowerCase();


    // length of a new password
    public static final int PASSWORD_CREATION_LENGTH       = 32;

    // DEFINITIONS OF A LICENCE KEY:

    // Number of blocks a licence key consists of
    public static final int BLOCK_COUNT = 6;

    // The size of a block of a licence key
    public static final int BLOCK_SIZE  = 5;

    // Length of a licence key including the dashes between the blocks
    public static final int LICENCE_LENGTH = (BLOCK_COUNT * BLOCK_SIZE) + (BLOCK_COUNT - 1);

    // Characters accepted by a licence key
    public static final String LICENCE_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Only the digits 2 to 9 are accepted, so 0 and 1 never appear in a licence key.
     */
    public static final String LICENCE_NUMBERS = "23456789";
    /**
     * 26 letters plus 8 digits give 34 accepted characters. VALID_LICENCE_CHARACTERS below is
     * derived from this string, so changing either part changes both.
     */
    public static final String VALID_LICENCE_CHARACTERS_STRING = LICENCE_LETTERS + LICENCE_NUMBERS;

    // Converted string to list of characters
    public static final char[] VALID_LICENCE_CHARACTERS = VALID_LICENCE_CHARACTERS_STRING.toCharArray();

    // Character used to split blocks in a license
    public static final String LICENCE_SPLITTER = "-";

    // Minimum length a variable with string must have e.g. name or address
    public static final int MIN_LENGTH_NAME = 5;

    // the minimum licence count a new clinic must have when created in toolbox
    public static final int MIN_LICENCE_COUNT = 1;

    // the minimal clinic Id
    public static final int MIN_ID = 1;

    // the minimum count of workplaces in a new clinic
    public static final int MIN_WORKPLACES = 1;

    //#################################
    //#            CODES              #
    //#################################

    // correct shutdown after it was started
    public static final int SHUTDOWN_CODE_NORMAL = 0;

    // server was shutdown initially because of missing licence
    public static final int SHUTDOWN_CODE_NO_LICENCE = -1;

    // an error occurred while shutting down
    public static final int SHUTDOWN_ERROR_SHUTTING_DOWN = -2;

    // RheCORD-Server version is outdated
    public static final int SHUTDOWN_SERVER_OUTDATED = -3;

    //#################################
    //#              LOG              #
    //#################################

    // extension of log files
    public static final String LOG_EXTENSION = ".log";

    // this is an example how a UUID looks like
    public static final String UUID_EXAMPLE = "E90411A9-0FE8-428B-A678-2111EC10289E";

    // the desired RSA key size used to encrypt data
    public static final String RSA_SIZE = "4096";

    //##################################
    //#            REST-API            #
    //##################################

    // name of the authentication endpoint
    public static final String AUTHENTICATE = "authenticate";

    // path of the authentication endpoint
    public static final String AUTHENTICATE_ENDPOINT = "/" + AUTHENTICATE;


    // error message in case of incorrect credentials
    public static final String BAD_CREDENTIALS = "Bad Credentials.";

    // the expired error, when token expired
    public static final String EXPIRED_CREDENTIALS = "Expired Credentials.";

    //##################################
    //#       TWO FACTOR AUTH.         #
    //##################################

    // range of the two factor registration code
    public static final int MIN_REG_CODE = 100000;
    /**
     * Together with MIN_REG_CODE this gives six-digit codes only if the upper bound is exclusive.
     * Drawing 1000000 inclusively would produce a seven-digit code.
     */
    public static final int MAX_REG_CODE = 1000000;

    //#################################
    //#   Default installation paths  #
    //#################################

    public static final Path RHECORD_INSTALL_PATH      = ConfigurableApplication.TOOLBOX.getBasePath().resolve("run").resolve("RheCORD");
    /**
     * The trailing slash in "resources/" does not change the resolved path, so this equals
     * resolving "resources".
     */
    public static final Path ROOT_RES_PATH             = RHECORD_INSTALL_PATH.resolve("root").resolve("resources/");
    public static final Path LOG_PATH                  = RHECORD_INSTALL_PATH.resolve("Log");
    /**
     * This is root/resources/application.properties. It is a different file from
     * RHECORD_PLAIN_CONFIG, which sits in resources directly under the install path.
     */
    public static final Path CONFIG_PATH               = ROOT_RES_PATH.resolve("application.properties");

    /**
     * Resolved against the toolbox base path, not the RheCORD install path. The two secret stores
     * below take only its file name, each in its own resources folder.
     */
    public static final File FILENAME_CREDENTIALS = ConfigurableApplication.TOOLBOX.getBasePath().resolve("credentials.json").toFile();
    
    /**
     * File view of the same install path, for APIs that take java.io.File.
     */
    public static final File      RHECORD_INSTALL          = RHECORD_INSTALL_PATH.toFile();
    /**
     * This is resources directly under the install path, not the root/resources folder used by
     * ROOT_RES_PATH.
     */
    public static final Path RHECORD_RESOURCE_PATH         = RHECORD_INSTALL_PATH.resolve("resources");
    /**
     * Not the same file as CONFIG_PATH, although both are named application.properties.
     */
    public static final Path RHECORD_PLAIN_CONFIG          = RHECORD_RESOURCE_PATH.resolve("application.properties");
    /**
     * The RheCORD secrets, in the RheCORD resources folder; a file of its own beside
     * TOOLBOX_SECRETS.
     */
    public static final Path RHECORD_CREDENTIAL_STORAGE    = RHECORD_RESOURCE_PATH.resolve(FILENAME_CREDENTIALS.getName());


    //#################################
    //#          user store           #
    //#################################
    public static final Path USER_REPO_PATH        = ROOT_RES_PATH.resolve("users");
    /**
     * Appended to a user file name inside USER_REPO_PATH. It keeps the leading dot, so callers
     * must not add another.
     */
    public static final String USER_FILE_EXTENSION = ".json";

    //#################################
    //#       toolbox secrets         #
    //#################################
    public static final Path TOOLBOX_SECRETS = ROOT_RES_PATH.resolve(FILENAME_CREDENTIALS.getName());

    
    //#################################
    //#           RSA Keys            #
    //#################################
    
    public static final File NAME_PUB_KEY_FILE     = new File("pub.pem");
    /**
     * Both key file names are relative, so they resolve against the working directory unless a
     * caller resolves them against another folder.
     */
    public static final File NAME_PRIVATE_KEY_FILE = new File("privateKey.key");

    /**
     * Reading the port and host constants declared further down is fine here: they are
     * compile-time constants, so their values are fixed regardless of where they are declared.
     */
    public static Properties getToolboxDefaultConfig() {
        // A new Properties object is built on every call, so callers may change it without
        // affecting later defaults.
        Properties p = new Properties();
        p.setProperty("spring.application.name", "ToolBox 2.0");
        // The port is converted to text because Properties values are strings.
        p.setProperty("server.port", String.valueOf(TOOLBOX_DEFAULT_PORT));
        p.setProperty("server.address", TOOLBOX_DEFAULT_HOST);
        p.setProperty("server.servlet.context-path", "/");
        // "always" makes Spring include exception messages in error responses.
        p.setProperty("server.error.include-message", "always");
        // A fresh random UUID is created on every call, so two calls return different clinic keys.
        // Persist the result if the key must stay stable.
        p.setProperty(CLINIC_KEY, UUID.randomUUID().toString());
        // The Java escape yields the single-backslash value \backup.
        p.setProperty("backup.root", "\\backup");
        return p;
    }

    /**
     * Returns a new set of defaults for the RheCORD server on every call. The host, port and
     * database values all come from the constants below.
     */
    public static  Properties getRhecordDefaultConfig() {
        Properties p = new Properties();
        p.setProperty("spring.application.name", "RheCORD-Server 2.0");
        p.setProperty("server.address", RHECORD_DEFAULT_HOST);
        p.setProperty("server.port", String.valueOf(RHECORD_DEFAULT_PORT));
        p.setProperty("server.servlet.context-path", "/");
        // Carries the same port that is embedded in the JDBC URL two lines below. If only one of
        // the two changes, they disagree.
        p.setProperty("spring.datasource.port", String.valueOf(DATABASE_DEFAULT_PORT));
        p.setProperty("server.error.include-message", "always");
        // With "update", Hibernate changes the schema to match the entities at startup instead of
        // only validating it.
        p.setProperty("spring.jpa.hibernate.ddl-auto", "update");
        p.setProperty("spring.jpa.properties.hibernate.dialect", "org.hibernate.dialect.PostgreSQLDialect");
        // The database host is the RheCORD server host, so the defaults assume PostgreSQL runs on
        // the same machine as the server.
        p.setProperty("spring.datasource.url", "jdbc:postgresql://" + RHECORD_DEFAULT_HOST + ":" + DATABASE_DEFAULT_PORT + "/rhecordServerData");
        // Must match the database name in the URL above, since both name rhecordServerData.
        p.setProperty("spring.jpa.properties.hibernate.default_schema", "rhecordServerData");
        // No password is set among these defaults; it is expected under the key
        // POSTGRES_PASSWORD_KEY.
        p.setProperty("spring.datasource.username", "postgres");
        p.setProperty("rhecord.fhir.port", String.valueOf(RHECORD_FHIR_PORT));
        p.setProperty("rhecord.fhir.host", RHECORD_FHIR_HOST);
        return p;
    }

    // standard port Toolbox is running on
    public static final int TOOLBOX_DEFAULT_PORT = 4000;
    
    // standard port RheCORD is running on
    public static final int RHECORD_DEFAULT_PORT = 4001;
    
    // standard port postgres database is running on
    public static final int DATABASE_DEFAULT_PORT = 5432;
    
    // standard host Toolbox is running on
    public static final String TOOLBOX_DEFAULT_HOST = "localhost";
    
    // standard host RheCORD is running on
    public static final String RHECORD_DEFAULT_HOST = "localhost";

    // port of fhir api the server is running on
    public static final int RHECORD_FHIR_PORT = 4002;
    
    // host of fhir api the server is running on
    public static final String RHECORD_FHIR_HOST = "localhost";

    // the context path for the fhir api
    public static final String RHECORD_FHIR_CONTEXT_PATH = "/rhecord-fhir";
    //#################################
    //#          KEY-VALUES           #
    //#################################

    // the key in the properties file
    public static final String CLINIC_KEY = "clinic.key";

    // information about the rhecord programm
    public static final String RHECORD_KEY = "RHECORD";

    // public key of licence server in properties file
    public static final String PUB_KEY_LICENCE_SERVER_PROPERTY_KEY = "rsa.public.licenceServer";

    // public key of communication server in prop. file
    public static final String PUB_KEY_COMMUNICATION_SERVER_PROPERTY_KEY = "rsa.public.communicationServer";

    // information about toolbox, e.g. port
    public static final String TOOLBOX_KEY = "TOOLBOX";

    //#################################
    //#          HEADER-KEYS          #
    //#################################

    // licence key
    public static final String HEADER_KEY_LICENCE_KEY = "licenceKey";

    /**
     * Property key under which the PostgreSQL password is stored, next to the username set in the
     * RheCORD defaults.
     */
    public static final String POSTGRES_PASSWORD_KEY = "database.password";

    // header key of key-value signature
    public static final String HEADER_SIGNATURE = "signature";

    // json header key of dto information string
    public static final String HEADER_INFO = "info";

    // json header key of dto identification
    public static final String HEADER_ID_KEY = "id";

    //#################################
    //#       CLINIC PROPERTIES       #
    //#################################

    // key of mail
    public static final String MAIL_KEY = "clinic.mail";

    // key of name
    public static final String NAME_KEY = "clinic.name";

    // custom clinic id of the clinic
    public static final String CUSTOM_ID = "clinic.custom.id";

    //#################################
    //#         DESCRIPTIONS          #
    //#################################

    // description of guid
    public static final String DESCRIPTION_GUID = " Validation characteristics:\n" +
                                                  "Consists only of numbers, hex characters and dashes\n" +
                                                  "Has exact length of 36 characters\n" +
                                                  "Number of hex digits in every group (8-4-4-4-12)";

    //#################################
    //#          HTTP_CODES           #
    //#################################

    //##### __200: SUCCESS_CODES__ #####

    // standard success code
    public static final String HTTP_OK                             = "200";

    // data created
    public static final String HTTP_CREATED                        = "201";

    // request is accepted and will be processed
    public static final String HTTP_ACCEPTED                       = "202";

    // request was successful, but information is not from origin server
    public static final String HTTP_NON_AUTHORITATIVE_INFORMATION  = "203";

    // request was successful, you don't have to send back information
    public static final String HTTP_NO_CONTENT                     = "204";

    // action was completed. requesting client should reset view
    public static final String HTTP_RESET_CONTENT                  = "205";

    // only the bytes are returned, which are necessary
    public static final String HTTP_PARTIAL_CONTENT                = "206";

    //##### __400: USER_INPUT_CODES__ #####

    // resource is locked, maybe because of resource is still in use
    public static final String HTTP_LOCKED                         = "423";

    // server cannot process the request because of a client error (malformed request, ...)
    public static final String HTTP_BAD_REQUEST                    = "400";

    // unauthorised the request, e.g. wrong authentication
    public static final String HTTP_UNAUTHORIZED                   = "401";

    // payment required for service
    public static final String HTTP_PAYMENT_REQUIRED               = "402";

    // the request was legitimate, but server refuses action
    public static final String HTTP_FORBIDDEN                      = "403";

    // the requested resource could not be found.
    public static final String HTTP_NOT_FOUND                      = "404";

    // the requesting method of a client is not allowed (e.g. Post instead of getting)
    public static final String HTTP_METHOD_NOT_ALLOWED             = "405";

    // the server cannot meet accept-headers requirement for request, e.g. unicode/ascii
    public static final String HTTP_NOT_ACCEPTABLE                 = "406";

    // client must authenticate pr. using proxy
    public static final String HTTP_PROXY_AUTHENTICATION_REQUIRED  = "407";

    // client did not succeed with fulfilling the request within the server's waiting time
    public static final String HTTP_REQUEST_TIMEOUT                = "408";

    // the requested resource is currently in conflict with server
    public static final String HTTP_CONFLICT                       = "409";

    // the requested resource is permanently no longer available
    public static final String HTTP_GONE                           = "410";

    // server refuses to  handle the request without a defined length
    public static final String HTTP_LENGTH_REQUIRED                = "411";

    // server does not meet one or more of the precond. spec. in the requests hearers
    public static final String HTTP_PRECONDITION_FAILED            = "412";

    // request entity is larger than limits on server. Server rejects because it can't proc req.
    public static final String HTTP_PAYLOAD_TOO_LARGE              = "413";

    // the URI is too long for the server
    public static final String HTTP_URI_TOO_LONG                   = "414";

    // the request entity has a media type which the server doesn't support
    public static final String HTTP_UNSUPPORTED_MEDIA_TYPE         = "415";

    // the client has asked for a part of the file, but server cant supply it
    public static final String HTTP_RANGE_NOT_SATISFIABLE          = "416";

    // the server cant meet the expectation given in the Expect request header
    public static final String HTTP_EXPECTATION_FAILED             = "417";

    // the client should change to a different protocol, e.g. TLS/1.0
    public static final String HTTP_UPGRADE_REQUIRED               = "426";

    //##### __500: SERVER ERROR CODES__ #####

    // server encounters an error and not able to handle the request
    public static final String HTTP_INTERNAL_SERVER_ERROR          = "500";

    // the server does not support the functionality required by the request
    public static final String HTTP_NOT_IMPLEMENTED                = "501";

    // the server was acting as a gateway or proxy and received an invalid response from upstream server
    public static final String HTTP_BAD_GATEWAY                    = "502";

    // the server is not ready to handle the request (downtime/maintenance...)
    public static final String HTTP_SERVICE_UNAVAILABLE            = "503";

    // the server is acting as gateway/proxy and cannot get a request in time
    public static final String HTTP_GATEWAY_TIMEOUT                = "504";

    // the http version used in the request not supported by the server
    public static final String HTTP_HTTP_VERSION_NOT_SUPPORTED     = "505";

    //#################################
    //#          COMMON MESSAGES      #
    //#################################

    // this text is set for the description, when an unspecified internal error occurs
    public static final String INTERNAL_ERROR_DOC = "The server encountered an internal error and was unable to complete your request.";

}
