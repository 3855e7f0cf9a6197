/*
 * Constant strings naming the application, a device profile and a product prefix, plus three
 * semicolon-separated lists of manifest attribute names, grouped as required, creator-written and
 * optional.
 */
package userapp;

public class MidletManifestInfo {
    public static final String appName = "superscape_j2me";
    /**
     * Each list is a single string, so splitting on ';' gives the separate attribute names.
     */
    public static final String requiredManifestAttributes = "MIDlet-1;MicroEdition-Configuration;MicroEdition-Profile;MIDlet-Name;MIDlet-Vendor;MIDlet-Version";
    public static final String manifestCreatorAttributes = "Manifest-Version;Created-By";
    public static final String optionalManifestAttributes = "MIDlet-Icon;MIDlet-Description;MIDlet-Jar-URL;MIDlet-Jar-Size";
    public static final String deviceProfileId = "avp2_nokia_6230i_multi_1_0_0";
    public static final String productPrefix = "avp2";
}
