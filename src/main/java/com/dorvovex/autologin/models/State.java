/*
 * Holds a snapshot of a Wi-Fi profile's installation, adapter, credential, security and connection
 * status, and carries it between Android components as a Parcelable. The no-argument constructor
 * starts every enum field at UNKNOWN. The Parcel constructor and writeToParcel move every field in
 * one fixed order, with the private writeEnum/readEnum pair encoding each enum as a presence byte
 * followed by its ordinal. getStatus then folds installState, toggleState, eapMethod,
 * certificateValidity or simCardState, and priorityState, checked in that order, into a single
 * ProfileStatus.
 */
package com.dorvovex.autologin.models;

import android.net.wifi.WifiConfiguration;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AppInstallationState;
import unnamed.WifiAdapterState;
import unnamed.CertificateValidity;
import unnamed.InstallationProgress;
import unnamed.NetworkPriority;
import unnamed.EapProfileType;
import unnamed.HotspotRange;
import unnamed.ProfileStatus;
import unnamed.SimCardType;
import unnamed.AuthenticationType;
import unnamed.WlanConnectionState;
import unnamed.EncryptionType;
import unnamed.SecurityType;
import unnamed.PasswordStrength;

public class State implements Parcelable {
    /**
     * Both configurations travel as nested Parcelables, so either may be null after a round trip.
     */
    public WifiConfiguration wifiConfig;
    public WifiConfiguration activeWifiConfig;
    /**
     * getStatus reads installState but not failedInstallState.
     */
    public InstallationProgress installState, failedInstallState;
    /**
     * The no-argument constructor starts these at Integer.MIN_VALUE and -1 respectively, not at
     * Java's default of 0.
     */
    public int webLoginResultCode, credentialsStatusCode;
    public String credentialsMessage, credentialsMessageId;
    /**
     * Consulted by getStatus only once installState is INSTALLED.
     */
    public WifiAdapterState toggleState;
    public CertificateValidity certificateValidity;
    public long expirationDate;
    /**
     * The last stage getStatus checks, on both the EAP_TTLS and EAP_SIM paths.
     */
    public NetworkPriority priorityState;
    public EapProfileType eapMethod;
    public boolean connectProblemDetected;
    public WlanConnectionState wifiConnectionState;
    public SecurityType securityType;
    public AuthenticationType authenticationType;
    public EncryptionType encryptionType;
    public PasswordStrength securityStrength;
    public HotspotRange hotspotRange;
    /**
     * Consulted by getStatus only on the EAP_SIM path.
     */
    public SimCardType simCardState;
    public AppInstallationState easyLoginAppState, hotspotLocatorAppState;
    private boolean firstFlag, secondFlag, thirdFlag, fourthFlag, fifthFlag, sixthFlag, seventhFlag, eighthFlag, ninthFlag;
    public boolean waitingForAuthentication;
    public int signalStrength;

    /**
     * Seeds each enum field with UNKNOWN rather than null, because getStatus switches on several
     * of them and switching on a null enum throws NullPointerException. The remaining object
     * fields stay null, and the long, boolean and int fields not set here stay 0 or false.
     */
    public State() {
        this.installState = InstallationProgress.UNKNOWN;
        this.failedInstallState = InstallationProgress.UNKNOWN;
        this.webLoginResultCode = Integer.MIN_VALUE;
        this.credentialsStatusCode = -1;
        this.toggleState = WifiAdapterState.UNKNOWN;
        this.certificateValidity = CertificateValidity.UNKNOWN;
        this.priorityState = NetworkPriority.UNKNOWN;
        this.eapMethod = EapProfileType.UNKNOWN;
        this.wifiConnectionState = WlanConnectionState.UNKNOWN;
        this.securityType = SecurityType.UNKNOWN;
        this.authenticationType = AuthenticationType.UNKNOWN;
        this.encryptionType = EncryptionType.UNKNOWN;
        this.securityStrength = PasswordStrength.UNKNOWN;
        this.hotspotRange = HotspotRange.UNKNOWN;
        this.simCardState = SimCardType.UNKNOWN;
        this.easyLoginAppState = AppInstallationState.UNKNOWN;
        this.hotspotLocatorAppState = AppInstallationState.UNKNOWN;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so adding, removing or reordering a field on only one side shifts every later read
     * onto the wrong bytes.
     */
    public State(Parcel in) {
        this.wifiConfig = in.readParcelable(null);
        this.activeWifiConfig = in.readParcelable(null);
        this.installState = readEnum(in, InstallationProgress.class);
        this.failedInstallState = readEnum(in, InstallationProgress.class);
        this.webLoginResultCode = in.readInt();
        this.credentialsStatusCode = in.readInt();
        this.credentialsMessage = in.readString();
        this.credentialsMessageId = in.readString();
        this.toggleState = readEnum(in, WifiAdapterState.class);
        this.certificateValidity = readEnum(in, CertificateValidity.class);
        this.expirationDate = in.readLong();
        this.priorityState = readEnum(in, NetworkPriority.class);
        this.eapMethod = readEnum(in, EapProfileType.class);
        // Booleans are stored as ints, so any non-zero value reads back as true.
        this.connectProblemDetected = in.readInt() != 0;
        this.wifiConnectionState = readEnum(in, WlanConnectionState.class);
        this.securityType = readEnum(in, SecurityType.class);
        this.authenticationType = readEnum(in, AuthenticationType.class);
        this.encryptionType = readEnum(in, EncryptionType.class);
        this.securityStrength = readEnum(in, PasswordStrength.class);
        this.hotspotRange = readEnum(in, HotspotRange.class);
        this.simCardState = readEnum(in, SimCardType.class);
        this.easyLoginAppState = readEnum(in, AppInstallationState.class);
        this.hotspotLocatorAppState = readEnum(in, AppInstallationState.class);
        firstFlag = in.readInt() != 0;
        secondFlag = in.readInt() != 0;
        thirdFlag = in.readInt() != 0;
        fourthFlag = in.readInt() != 0;
        fifthFlag = in.readInt() != 0;
        sixthFlag = in.readInt() != 0;
        seventhFlag = in.readInt() != 0;
        eighthFlag = in.readInt() != 0;
        ninthFlag = in.readInt() != 0;
        this.waitingForAuthentication = in.readInt() != 0;
        this.signalStrength = in.readInt();
    }

    /**
     * Android finds this static field by name when rebuilding a State; createFromParcel delegates
     * to the Parcel constructor and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
        @Override
        public State createFromParcel(final Parcel in) {
            return new State(in);
        }

        @Override
        public State[] newArray(final int size) {
            return new State[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The flags argument is not passed on; both nested configurations are written with flags
        // 0.
        dest.writeParcelable(this.wifiConfig, 0);
        dest.writeParcelable(this.activeWifiConfig, 0);
        writeEnum(dest, this.installState);
        writeEnum(dest, this.failedInstallState);
        dest.writeInt(this.webLoginResultCode);
        dest.writeInt(this.credentialsStatusCode);
        dest.writeString(this.credentialsMessage);
        dest.writeString(this.credentialsMessageId);
        writeEnum(dest, this.toggleState);
        writeEnum(dest, this.certificateValidity);
        dest.writeLong(this.expirationDate);
        writeEnum(dest, this.priorityState);
        writeEnum(dest, this.eapMethod);
        dest.writeInt(this.connectProblemDetected ? 1 : 0);
        writeEnum(dest, this.wifiConnectionState);
        writeEnum(dest, this.securityType);
        writeEnum(dest, this.authenticationType);
        writeEnum(dest, this.encryptionType);
        writeEnum(dest, this.securityStrength);
        writeEnum(dest, this.hotspotRange);
        writeEnum(dest, this.simCardState);
        writeEnum(dest, this.easyLoginAppState);
        writeEnum(dest, this.hotspotLocatorAppState);
        dest.writeInt(firstFlag ? 1 : 0);
        dest.writeInt(secondFlag ? 1 : 0);
        dest.writeInt(thirdFlag ? 1 : 0);
        dest.writeInt(fourthFlag ? 1 : 0);
        dest.writeInt(fifthFlag ? 1 : 0);
        dest.writeInt(sixthFlag ? 1 : 0);
        dest.writeInt(seventhFlag ? 1 : 0);
        dest.writeInt(eighthFlag ? 1 : 0);
        dest.writeInt(ninthFlag ? 1 : 0);
        dest.writeInt(this.waitingForAuthentication ? 1 : 0);
        dest.writeInt(this.signalStrength);
    }

    /**
     * For a non-null value it writes byte 1 and then the ordinal as an int, e.g. a constant with
     * ordinal 3 becomes byte 1 then int 3; for null it writes only byte 0. Because ordinals rather
     * than names are stored, reordering an enum's constants changes what an already written parcel
     * decodes to.
     */
    private static void writeEnum(final Parcel dest, Enum<?> e) {
        if (e != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(e.ordinal());
        } else {
            dest.writeByte((byte) 0);
        }
    }

    /**
     * Mirrors writeEnum: a zero byte yields null without reading further; otherwise the next int
     * indexes getEnumConstants(), so an ordinal outside the current constants throws
     * ArrayIndexOutOfBoundsException. A null produced here for a field getStatus switches on makes
     * that switch throw NullPointerException.
     */
    private static <T extends Enum<T>> T readEnum(final Parcel in, final Class<T> type) {
        if (in.readByte() != 0) {
            return type.getEnumConstants()[in.readInt()];
        } else {
            return null;
        }
    }

    /**
     * Walks the stages from outermost to innermost, returning at the first decisive value. A
     * NOT_INSTALLED at any stage that lists it maps to ProfileStatus.NOT_INSTALLED, and an
     * unlisted value maps to UNKNOWN, except at the SIM stage. Example: INSTALLED, ENABLED,
     * EAP_TTLS, VALID, HIGHEST_PRIORITY gives INSTALLED_ENABLED_HIGHEST_PRIORITY, while the same
     * with NOT_HIGHEST_PRIORITY gives INSTALLED_ENABLED_NOT_HIGHEST_PRIORITY.
     */
    public final ProfileStatus getStatus() {
        switch (installState) {
            case NOT_INSTALLED:
                return ProfileStatus.NOT_INSTALLED;
            // All six installation steps collapse to one INSTALLING status, so callers cannot tell
            // the steps apart from the result.
            case INSTALLING_1_OF_6:
            case INSTALLING_2_OF_6:
            case INSTALLING_3_OF_6:
            case INSTALLING_4_OF_6:
            case INSTALLING_5_OF_6:
            case INSTALLING_6_OF_6:
                return ProfileStatus.INSTALLING;
            case INSTALLED:
                switch (toggleState) {
                    case NOT_INSTALLED:
                        return ProfileStatus.NOT_INSTALLED;
                    case DISABLED:
                        return ProfileStatus.INSTALLED_DISABLED;
                    case ENABLED:
                        switch (eapMethod) {
                            case NOT_INSTALLED:
                                return ProfileStatus.NOT_INSTALLED;
                            case EAP_TTLS:
                                switch (certificateValidity) {
                                    case NOT_INSTALLED:
                                        return ProfileStatus.NOT_INSTALLED;
                                    // Only EXPIRED stops at the certificate stage; ALMOST_EXPIRED
                                    // falls through with VALID, so a nearly expired certificate
                                    // still reports its priority status.
                                    case EXPIRED:
                                        return ProfileStatus.INSTALLED_ENABLED_EXPIRED;
                                    case ALMOST_EXPIRED:
                                    case VALID:
                                        switch (priorityState) {
                                            case NOT_INSTALLED:
                                                return ProfileStatus.NOT_INSTALLED;
                                            case NOT_HIGHEST_PRIORITY:
                                                return ProfileStatus.INSTALLED_ENABLED_NOT_HIGHEST_PRIORITY;
                                            case HIGHEST_PRIORITY:
                                                return ProfileStatus.INSTALLED_ENABLED_HIGHEST_PRIORITY;
                                            default:
                                                return ProfileStatus.UNKNOWN;
                                        }
                                    default:
                                        return ProfileStatus.UNKNOWN;
                                }
                            // The SIM path never looks at certificateValidity; it checks
                            // simCardState instead.
                            case EAP_SIM:
                                switch (simCardState) {
                                    // Having no SIM card and having a SIM card from another
                                    // operator both give the same no-SIM status.
                                    case NO_SIM_CARD:
                                    case NON_DORVOVEX_SIM_CARD:
                                        return ProfileStatus.INSTALLED_ENABLED_NO_DORVOVEX_SIM;
                                    case DORVOVEX_SIM_CARD:
                                        // The operator's own SIM card is present
                                        switch (priorityState) {
                                            case NOT_INSTALLED:
                                                return ProfileStatus.NOT_INSTALLED;
                                            case NOT_HIGHEST_PRIORITY:
                                                return ProfileStatus.INSTALLED_ENABLED_NOT_HIGHEST_PRIORITY;
                                            case HIGHEST_PRIORITY:
                                                return ProfileStatus.INSTALLED_ENABLED_HIGHEST_PRIORITY;
                                            default:
                                                return ProfileStatus.UNKNOWN;
                                        }
                                    // Unlike every other stage, an unlisted SIM state, including
                                    // UNKNOWN, is treated as having no suitable SIM rather than
                                    // giving ProfileStatus.UNKNOWN.
                                    default:
                                        return ProfileStatus.INSTALLED_ENABLED_NO_DORVOVEX_SIM;
                                }
                            default:
                                return ProfileStatus.UNKNOWN;
                        }
                    default:
                        return ProfileStatus.UNKNOWN;
                }
            // A freshly constructed State lands here, since its installState is UNKNOWN.
            default:
                return ProfileStatus.UNKNOWN;
        }
    }
}
