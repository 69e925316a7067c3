/*
 * Holds compile-time String constants for a REST API. They are URL path segments, full endpoint
 * paths made by putting the shared base path in front of a segment, and HTML-formatted description
 * texts and JSON example texts. Every value is a static final String built by joining literals and
 * other static fields, so it is fixed once the class is initialized. The configuration
 * descriptions reuse two private key lists, so editing one list changes two public descriptions at
 * once. The class computes and checks nothing; it only joins text.
 */
package de.norbelor.toolbox2.common.tables;

/**
 * This class contains all available endpoints and their descriptions.
 *
 */
public final class EndpointTable {

    //constants only, prevents instantiation
    private EndpointTable() {
    }

    /**
     * Ends in a slash, so each _ENDPOINT constant is just this base plus a segment: API_BASE_PATH
     * + ADMINISTRATION gives "/api/v1/Administration". A segment that began with its own slash
     * would produce a double slash.
     */
    public static final String API_BASE_PATH = "/api/v1/";

    /**
     * Each segment/endpoint pair keeps the segment value as the text after the base path, so
     * changing a segment's value changes its route too.
     */
    public final static String ADMINISTRATION = "Administration";
    /**
     * A segment must be declared above the endpoint built from it, because Java rejects a static
     * initializer that reads a later static field by simple name.
     */
    public final static String ADMINISTRATION_ENDPOINT = API_BASE_PATH + ADMINISTRATION;
    public final static String BACKUP = "Backup";
    public final static String BACKUP_ENDPOINT = API_BASE_PATH + BACKUP;
    public final static String CONFIGURATION = "Configuration";
    public final static String CONFIGURATION_ENDPOINT = API_BASE_PATH + CONFIGURATION;
    public final static String LOG = "Log";
    public final static String SUPPORT = "Support";
    public final static String SUPPORT_ENDPOINT = API_BASE_PATH + SUPPORT;
    /**
     * Sits after SUPPORT_ENDPOINT rather than next to LOG. That order compiles because LOG is
     * already declared above, and the result is still "/api/v1/Log".
     */
    public final static String LOG_ENDPOINT = API_BASE_PATH + LOG;
    public final static String LOGIN = "Login";
    public final static String LOGIN_ENDPOINT = API_BASE_PATH + LOGIN;
    public final static String LOGOUT = "Logout";
    public final static String LOGOUT_ENDPOINT = API_BASE_PATH + LOGOUT;
    /**
     * From here most segments are bare words with no matching _ENDPOINT constant; joining them
     * into a path is left to whoever uses them.
     */
    public final static String RESOURCE = "Resource";
    public final static String CHANGE = "Change";
    public final static String PASSWORD = "Password";
    public final static String USER = "User";
    public final static String SHUTDOWN = "Shutdown";
    public final static String CREATE = "Create";
    public final static String GET = "Get";
    public final static String DELETE = "Delete";
    public final static String NAMES = "Names";
    public final static String ALL = "All";
    public final static String CHECK = "Check";
    public final static String STATE = "State";
    public final static String RESTORE = "Restore";
    public final static String SECRET = "Secret";
    public final static String PLAIN = "Plain";
    public final static String SAVE = "Save";
    /**
     * A single camel-case segment, so its endpoint is "/api/v1/FirstStart" with no separator
     * inside it.
     */
    public final static String FIRST_START = "FirstStart";
    public final static String FIRST_START_ENDPOINT = API_BASE_PATH + FIRST_START;
    /**
     * Bare registration segments; their descriptions are INIT_REGIS_DESCRIPTION and
     * FINALIZE_REGIS_DESCRIPTION below.
     */
    public final static String INIT_REGISTRATION = "InitRegistration";
    public final static String FINALIZE_REGISTRATION = "FinalizeRegistration";
    public final static String SYSTEM = "System";
    public final static String SYSTEM_ENDPOINT = API_BASE_PATH + SYSTEM;
    public final static String UPDATE = "Update";
    public final static String PUBLIC_KEY = "PublicKey";
    public final static String PUBLIC_KEY_ENDPOINT = API_BASE_PATH + PUBLIC_KEY;
    public final static String SEND = "Send";


    //############################### DESCRIPTION AND EXAMPLE VARIABLES ##################################################

    private static final String SECRET_CONFIG_PROPERTIES = "Following keys may be found in the config:\n" +
            "<ul>\n" +
            "\t<li><b>database.password:</b> the data base password</li>\n" +
            "\t<li><b>licenceKey:</b> the licence key of the clinic</li>\n" +
            "</ul>\n";

    /**
     * Private like SECRET_CONFIG_PROPERTIES, so it is reachable only through the two plain-config
     * descriptions that append it; one edit here changes both. Each list item is tab-indented and
     * ends in a newline.
     */
    private static final String PLAIN_CONFIG_PROPERTIES = "Following keys may be found in the config:\n" +
            "<ul>\n" +
            "\t<li><b>server.port:</b> the port the server listens to</li>\n" +
            "\t<li><b>server.address:</b> the IPv4 adress of the server</li>\n" +
            "\t<li><b>spring.datasource.port:</b> the port the postgres database listens to</li>\n" +
            "\t<li><b>rhecord.fhir.port:</b> the port the fhir micro service listens to</li>\n" +
            "\t<li><b>rhecord.install.path:</b> the root installation path of the rhecord universe</li>\n" +
            "\t<li><b>clinic.key:</b> the id the clinic was provided with, this should <b>NEVER</b> be changed!</li>\n" +
            "\t<li><b>backup.root:</b> the path where all backups are stored at</li>\n" +
            "\t<li><b>clinic.mail:</b> the email the clinic registered with</li>\n" +
            "\t<li><b>clinic.name:</b> the name the ckinic has registered itself with</li>\n" +
            "\t<li><b>clinic.custom.id:</b> the custom identifier the clinic was provided with, like Acme Health customer id or Example Association member ID</li>\n" +
            "\t<li><b>rsa.public.licenceServer:</b> the base 64 encoded public key of the licence server</li>\n" +
            "\t<li><b>rsa.public.communicationServer:</b> the base 64 encoded public key of the communication server</li>\n" +
            "</ul>\n";

    /**
     * HTML text where tags such as <i>, <p> and <b> carry the formatting, while \n only breaks the
     * raw text. The string starts with a space and ends with a blank line. The four request kinds
     * are named only as text here.
     */
    public static final String DESCRIPTION_CREATE_BACKUP = " <i>Backs up data based on the specified request.</i>\n" +
            " <p>\n" +
            "This method performs different backup operations depending on the\n" +
            " request provided. The backup types include settings for user data,\n" +
            " configuration files, secrets, or databases. </p>\n\n" +

            " <b>Backup types include:</b>\n\n" +

            " <b>BackUpRequestToolboxUser:</b> back up all Toolbox users at their current state.\n\n" +

            " <b>BackUpRequestPlainConfig:</b> back up the plain-config for the toolbox or the rhecord server.\n\n" +

            " <b>BackUpRequestSecrets:</b> back ups the encrypted secrets of the toolbox or the rhecord server, " +
            "this will not change their current encryption state/key.\n\n" +

            " <b>BackUpRequestDatabase:</b> back ups the database of the rhecord server. " +
            "Depended of the provided parameter the database containing the clinic data" +
            " (user accounts, configurations) or fhir (containing the medical patient data).\n\n";

    /**
     * Names five backup types as plain text. Nothing in this class ties them to a real type, so a
     * rename elsewhere must be copied here by hand.
     */
    public static final String DESCRIPTION_RESTORE_BACKUP = "Restores a backup based on the given backup restoration request.\n" +
            "<p>This method restores various types of backups based on the  BackUpType. The method supports the following \n" +
            "backup types:\n" +
            "<ul>\n" +
            "  <li>USER: Restores Toolbox user data.</li>\n" +
            "  <li>CONFIG: Restores application configuration files.</li>\n" +
            "  <li>SECRETS: Restores secret configurations.</li>\n" +
            "  <li>FHIR_DATABASE: Restores FHIR database.</li>\n" +
            "  <li>USER_DATABASE: Restores user-related database (Data of the medical users).</li>\n" +
            "</ul>\n";

    /**
     * Repeats the same five type names in the same order as DESCRIPTION_RESTORE_BACKUP; keep both
     * lists in step.
     */
    public static final String DESCRIPTION_BACKUP_NAMES = "Provides names of all backups by provided type.\n" +
            "<ul>\n" +
            "  <li>USER: Toolbox user data</li>\n" +
            "  <li>CONFIG: plain application configuration files</li>\n" +
            "  <li>SECRETS: encrypted secret configurations</li>\n" +
            "  <li>FHIR_DATABASE:  FHIR database, patient data</li>\n" +
            "  <li>USER_DATABASE:  data and configurations of medical personal </li>\n" +
            "</ul>\n\n";

    /**
     * Appends SECRET_CONFIG_PROPERTIES after the closing </p>, so the key list follows the
     * paragraph. DESCRIPTION_SAVE_SECRET_CONFIG appends the same private list.
     */
    public static final String DESCRIPTION_GET_SECRET_CONFIG = "Provides the requested decrypted version of the secret configuration.\n" +
            "<p>\n" +
            "\tThe following configuration containing the secrets will be returned:\n" +
            "<ul>\n" +
            "\t<li>RHECORD: The stored passwords and secrets of the RheCORD server.</li>\n" +
            "\t<li>TOOLBOX: The stored passwords and secrets of the Toolbox.</li>\n" +
            "</ul>\n" +
            "</p>\n" + SECRET_CONFIG_PROPERTIES;

    /**
     * Same layout as the secret variant, with PLAIN_CONFIG_PROPERTIES appended. The two list items
     * are the type values that also appear in the JSON examples below.
     */
    public static final String DESCRIPTION_GET_PLAIN_CONFIG = "Provides the requested plain configuration.\n" +
            "<p>\n" +
            "\tThe following configuration unprotected values returned:\n" +
            "<ul>\n" +
            "\t<li>RHECORD: The stored properties of the RheCORD server.</li>\n" +
            "\t<li>TOOLBOX: The stored properties of the Toolbox.</li>\n" +
            "</ul>\n" +
            "</p>\n" + PLAIN_CONFIG_PROPERTIES;

    /**
     * Shares its structure and key list with DESCRIPTION_GET_PLAIN_CONFIG; only the opening
     * sentences differ.
     */
    public static final String DESCRIPTION_SAVE_PLAIN_CONFIG = "Saves the provided configuration.\n" +
            "<p>\n" +
            "\tThe following plain-configurations can be saved:\n" +
            "<ul>\n" +
            "\t<li>RHECORD: The stored properties of the RheCORD server.</li>\n" +
            "\t<li>TOOLBOX: The stored properties of the Toolbox.</li>\n" +
            "</ul>\n" +
            "</p>\n" + PLAIN_CONFIG_PROPERTIES;

    /**
     * Indented with four spaces where the other secret description uses tabs. Both render alike,
     * since HTML collapses whitespace in normal text.
     */
    public static final String DESCRIPTION_SAVE_SECRET_CONFIG = "Saves the provided secret configuration.\n" +
            "<p>\n" +
            "    The following configuration containing the secrets can be saved:\n" +
            "<ul>\n" +
            "    <li>RHECORD: The stored passwords and secrets of the RheCORD server.</li>\n" +
            "    <li>TOOLBOX: The stored passwords and secrets of the Toolbox.</li>\n" +
            "</ul>\n" +
            "</p>\n" + SECRET_CONFIG_PROPERTIES;

    /**
     * JSON built line by line: every quote is escaped and each line ends in \n, so the value reads
     * as a pretty-printed object with a type field and a nested map of string values. The port is
     * given as a string, not a number.
     */
    public static final String EXAMPLE_SAVE_CONFIG_REQUEST = "{\n" +
            "    \"configType\":\"RHECORD\",\n" +
            "    \"config\":{\n" +
            "        \"server.port\":\"4000\",\n" +
            "        \"clinic.name\":\"Rheumazentrum Testhausen\"\n" +
            "    }\n" +
            "}\n";

    /**
     * Uses "type" and "properties" as its keys, a different pair from the "configType" and
     * "config" of EXAMPLE_SAVE_CONFIG_REQUEST.
     */
    public static final String EXAMPLE_SECRET_CONFIG = "{\n" +
            "    \"type\": \"TOOLBOX\",\n" +
            "    \"properties\": {\n" +
            "        \"database.password\": \"oibnoh790678678igiklgb7891268plö\"\n" +
            "    }\n" +
            "}\n";

    /**
     * The same two keys as the save example, but as a flat map written on one line with embedded
     * \n escapes.
     */
    public static final String EXAMPLE_GET_PLAIN_ANSWER = "{\n    \"server.port\": \"4000\",\n    \"clinic.name\": \"Rheumazentrum Testhausen\"\n}\n";

    /**
     * Carries the three fields that INIT_REGIS_DESCRIPTION lists: licenceKey, email and password.
     */
    public static final String EXAMPLE_INIT_REGISTRATION = "{\n" +
            "    \"licenceKey\": \"AAAAA-AAAAA-AAAAA-AAAAA-AAAAA-AAAAA\",\n" +
            "    \"email\": \"test@clinic.example,\",\n" +
            "    \"password\": \"ADEFGMN456TUVW\"\n" +
            "}\n";
    /**
     * The closing footnote explains the two starred items. Its character set is read from
     * VariableTable.VALID_LICENCE_CHARACTERS_STRING and appended right after the colon, so this
     * text follows any change to that field.
     */
    public static final String INIT_REGIS_DESCRIPTION = "This endpoint is used to initialize the registration of the clinic(server) at the licence server.\n" +
            "<p>\n" +
            "    For this following information are neccessary:\n" +
            "    <ol>\n" +
            "        <li><b>licence key:</b>  a licence key provided by Acme Health or the Example Association, look like AAAAA-AAAAA-AAAAA-AAAAA-AAAAA-AAAAA* </li>\n" +
            "        <li><b>email:</b> a vliad email the clinic can be contacted at, this will be used to send an activation key and for support verification.</li>\n" +
            "        <li><b>password:</b> a password* contained with the licence information, for initial encryption.</li>\n" +
            "    </ol>\n" +
            "</p>\n* valid characters and numbers:" + VariableTable.VALID_LICENCE_CHARACTERS_STRING;

    /**
     * Lists the four fields of the second registration step. As described, registrationSlotId
     * comes from the response of the first step.
     */
    public static final String FINALIZE_REGIS_DESCRIPTION = "This endpoint is used to finalize the registration of the clinic(server) at the licence server.\n" +
            "<p>\n" +
            "    For this following information are neccessary:\n" +
            "    <ol>\n" +
            "        <li><b>registrationSlotId:</b>  The GUID/UUID returned while initializing the request, </li>\n" +
            "        <li><b>registrationCode:</b> A registration/verification code send to the mail the user provided while initializing the registration.</li>\n" +
            "        <li><b>clinicName:</b> A human readable name the clinic wants to assoziate with.</li>\n" +
            "        <li><b>customerIdentifier:</b> The customer identifier the clinic was provided with on the licence sheet.</li>\n" +
            "    </ol>\n" +
            "</p>\n";

    /**
     * Documents two codes, 0 and -3. The &nbsp; puts a non-breaking space, which HTML keeps,
     * before 0, so it takes up roughly the room of the minus sign in -3.
     */
    public static final String SHUTDOWN_DESCRIPTION = "This endpoint shuts down all rhecord services, " +
            "and tho may not return any response, because the service was shut down.\n\n" +
            "<i>The Toolbox should only send 0, if a user requests a shutdown.</i>\n" +
            "Following codes can be send: \n\n\n" +
            "<b>&nbsp;0:</b> normal shutdown<br>" +
            "<b>-3:</b> the server is outdated and shuts down due to security reasons.\n";

    /**
     * A single paragraph with tab-indented lines and no appended data.
     */
    public static final String CHECK_STATE_DESCRIPTION = "Checks the clinic state with the licence server.\n" +
            "<p>\n" +
            "\tChecks if the server licence is still valid or has changes about the connected worplace count. Furthermore it will be checked if the server is in need\n" +
            "\tof an update or outdated enough to be a security risk. If so it will shut down.\n" +
            "</p>\n";

    /**
     * Example response for a required update; the updateOrder object appears only in this variant,
     * next to updateRequired true.
     */
    public static final String EXAMPLE_CLINIC_STATE_UPDATE_TRUE = "{\n" +
            "    \"licenceStates\": [\n" +
            "        {\n" +
            "            \"licenceKey\": \"AAAAA-AAAAA-AAAAA-AAAAA-AAAAA-AAAAA\",\n" +
            "            \"isActive\": true,\n" +
            "            \"workSpaces\": 5\n" +
            "        }\n" +
            "    ],\n" +
            "    \"updateRequired\": true,\n" +
            "    \"updateOrder\": {\n" +
            "        \"currentVersion\": \"v.2.0.0\",\n" +
            "        \"stillAllowedToStart\": true,\n" +
            "        \"updateUntil\": \"2044-12-20\"\n" +
            "    }\n" +
            "}\n";

    /**
     * Counterpart with updateRequired false, where updateOrder is left out entirely instead of
     * being set to null.
     */
    public static final String EXAMPLE_CLINIC_STATE_UPDATE_FALSE = "{\n" +
            "    \"licenceStates\": [\n" +
            "        {\n" +
            "            \"licenceKey\": \"AAAAA-AAAAA-AAAAA-AAAAA-AAAAA-AAAAA\",\n" +
            "            \"isActive\": true,\n" +
            "            \"workSpaces\": 5\n" +
            "        }\n" +
            "    ],\n" +
            "    \"updateRequired\": false\n" +
            "}\n";

    /**
     * The key-size rule and the 400 status in this note are text only; nothing in this class
     * checks a key.
     */
    public static final String DESCRIPTION_PUBLIC_KEY_UPDATE = "This method can be called if the clinic has exchanged a their public key.<br><br>\n"+
                                                               "<b> NOTE: a public key must be at least of size: 4096, otherwise the licence server will reject it and return 400.</b>";

    /**
     * A JSON array of log names; the entries are not in sorted order.
     */
    public static final String EXAMPLE_LOG_FILES = "[\n" +
            "    \"2024-12-12\",\n" +
            "    \"2024-12-13\",\n" +
            "    \"2024-12-10\",\n" +
            "    \"2024-12-11\"\n" +
            "]\n";

    //NOTE:serves as an example
    public final static String JWT_TOKEN_EXAMPLE = "eyJhbGciOiJSUzUxMiJ9.eyJzdWIiOiJ0ZXN0QGVtYWlsLmNvbSIsImlhdCI6MTczMzkwNzU5MywiaXNzIjoiTGljZW5jZVNlcnZl" +
            "ciIsImV4cCI6MTczMzkwOTM5M30.rsl02JMJ17K4FLS7FisX8o1WBa23KDo5q4R9xrMRFfCFM7DF4hMnOzWYtO864wesVm4Nnb2Xddqebu9-SRywc" +
            "yURLOyiAVq48l-8X7Pp9X_YR7nvp17bxhfYIY6GTbwRWCrREPkAdBPgWDe63S-Zde4MoA3r9OXjjO3TYrkw2n5SojKhQReG9-GgIMmjSDTT1jIj-F" +
            "dt1GGfUGw1bVvYqRmzJNiH8fxJBpSD2hATBXRMccGNF4-aLIz6vtH9pC16-bGRlsAMiCv_wF22U3wrkEgJB1eKbduVesTKoxGvquvOtWx0BOsuwi6S" +
            "cOfAoIoTu0DDLbN4UqY7d_oog8vE8jv444Wp4qHqfY-z71-n2CS8a8X0J4dWPuW70je9HRzu_3sU-SONBFc4fG5LdxfIAIf6a2r1NGc7I8kt4Qoh" +
            "_qBL7BUJ4j13n4bQqRd-75YV1ECcIPYwLRa6wEq_y-nZjgrw9kaA_GkzLcSt0I-xc9vLMD6tIpp2fCks_Tdn42281Vz0T5TgMmjlynIBa7xei5mmu9" +
            "91BvfrJHdTJ0sXIeou-nNabDUihziZbYhkHtuuTlmLRtw7wxxY-TcDG_IUjMmGhNYim88FN9BjtDhy5hGN1QLouYKx4ukndZzTJmz6v7tOMNV0Fzc" +
            "l8sVwiZfy36dJE8oo0RBeB0yk6DsJ834";

    /**
     * Appends JWT_TOKEN_EXAMPLE after "*example token:\n", so the token ends the text. That
     * constant sits above this one because a static initializer may not read a later field by
     * simple name.
     */
    public static final String AUTHENTICATION_DESCRIPTION = "Authenticates a user by password and name.\n" +
            "<p>\n" +
            "    On success a jwt token will be returned. this need to be added to all further request\n" +
            "    in the headers as \"Authorization\"-key with bearer:%TOKEN%\n" +
            "    <p>\n" +
            "        \"Authorization\":\"Bearer:TOKEN*\"\n" +
            "    </p>\n" +
            "</p>\n" +
            "*example token:\n" + JWT_TOKEN_EXAMPLE;
}
