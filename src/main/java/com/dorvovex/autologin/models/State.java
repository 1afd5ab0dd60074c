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

/**
 * Snapshot of the Wi-Fi profile and connection state that can cross process or component
 * boundaries as a Parcel. The field order in writeToParcel and in State(Parcel) must stay
 * identical, because the Parcel carries no field names.
 */
public class State implements Parcelable {
    public WifiConfiguration wifiConfig;
    public WifiConfiguration alternateWifiConfig;
    public InstallationProgress installState, secondaryInstallState;
    public int signalLevel, networkId;
    public String ssid, identity;
    public WifiAdapterState toggleState;
    public CertificateValidity certificateValidity;
    public long timestamp;
    public NetworkPriority priorityState;
    public EapProfileType eapMethod;
    public boolean connected;
    public WlanConnectionState authState;
    public SecurityType validationState;
    public AuthenticationType serviceState;
    public EncryptionType linkState;
    public PasswordStrength provisioningState;
    public HotspotRange profileType;
    public SimCardType simCardState;
    public AppInstallationState connectionType, secondaryConnectionType;
    /**
     * These flags are private and only travel through the Parcel, so their write and read
     * positions must stay in step.
     */
    private boolean firstFlag, secondFlag, thirdFlag, fourthFlag, fifthFlag, sixthFlag, seventhFlag, eighthFlag, ninthFlag;
    public boolean autoReconnect;
    public int retryCount;

    /**
     * Every enum starts at UNKNOWN so that getStatus never switches on null for a freshly built
     * object.
     */
    public State() {
        this.installState = InstallationProgress.UNKNOWN;
        this.secondaryInstallState = InstallationProgress.UNKNOWN;
        // Integer.MIN_VALUE and -1 are outside the values a real reading would produce, so they
        // can be told apart from real data.
        this.signalLevel = Integer.MIN_VALUE;
        this.networkId = -1;
        this.toggleState = WifiAdapterState.UNKNOWN;
        this.certificateValidity = CertificateValidity.UNKNOWN;
        this.priorityState = NetworkPriority.UNKNOWN;
        this.eapMethod = EapProfileType.UNKNOWN;
        this.authState = WlanConnectionState.UNKNOWN;
        this.validationState = SecurityType.UNKNOWN;
        this.serviceState = AuthenticationType.UNKNOWN;
        this.linkState = EncryptionType.UNKNOWN;
        this.provisioningState = PasswordStrength.UNKNOWN;
        this.profileType = HotspotRange.UNKNOWN;
        this.simCardState = SimCardType.UNKNOWN;
        this.connectionType = AppInstallationState.UNKNOWN;
        this.secondaryConnectionType = AppInstallationState.UNKNOWN;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Inserting, removing or reordering a field
     * on only one side shifts every later value.
     */
    public State(Parcel in) {
        // A null class loader is enough here because WifiConfiguration is a framework class.
        this.wifiConfig = in.readParcelable(null);
        this.alternateWifiConfig = in.readParcelable(null);
        this.installState = readEnum(in, InstallationProgress.class);
        this.secondaryInstallState = readEnum(in, InstallationProgress.class);
        this.signalLevel = in.readInt();
        this.networkId = in.readInt();
        this.ssid = in.readString();
        this.identity = in.readString();
        this.toggleState = readEnum(in, WifiAdapterState.class);
        this.certificateValidity = readEnum(in, CertificateValidity.class);
        this.timestamp = in.readLong();
        this.priorityState = readEnum(in, NetworkPriority.class);
        this.eapMethod = readEnum(in, EapProfileType.class);
        // Booleans travel as ints, so any non-zero value reads back as true.
        this.connected = in.readInt() != 0;
        this.authState = readEnum(in, WlanConnectionState.class);
        this.validationState = readEnum(in, SecurityType.class);
        this.serviceState = readEnum(in, AuthenticationType.class);
        this.linkState = readEnum(in, EncryptionType.class);
        this.provisioningState = readEnum(in, PasswordStrength.class);
        this.profileType = readEnum(in, HotspotRange.class);
        this.simCardState = readEnum(in, SimCardType.class);
        this.connectionType = readEnum(in, AppInstallationState.class);
        this.secondaryConnectionType = readEnum(in, AppInstallationState.class);
        firstFlag = in.readInt() != 0;
        secondFlag = in.readInt() != 0;
        thirdFlag = in.readInt() != 0;
        fourthFlag = in.readInt() != 0;
        fifthFlag = in.readInt() != 0;
        sixthFlag = in.readInt() != 0;
        seventhFlag = in.readInt() != 0;
        eighthFlag = in.readInt() != 0;
        ninthFlag = in.readInt() != 0;
        this.autoReconnect = in.readInt() != 0;
        this.retryCount = in.readInt();
    }

    /**
     * Parcelable requires this static field to be named CREATOR.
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
        // 0 because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(this.wifiConfig, 0);
        dest.writeParcelable(this.alternateWifiConfig, 0);
        writeEnum(dest, this.installState);
        writeEnum(dest, this.secondaryInstallState);
        dest.writeInt(this.signalLevel);
        dest.writeInt(this.networkId);
        dest.writeString(this.ssid);
        dest.writeString(this.identity);
        writeEnum(dest, this.toggleState);
        writeEnum(dest, this.certificateValidity);
        dest.writeLong(this.timestamp);
        writeEnum(dest, this.priorityState);
        writeEnum(dest, this.eapMethod);
        dest.writeInt(this.connected ? 1 : 0);
        writeEnum(dest, this.authState);
        writeEnum(dest, this.validationState);
        writeEnum(dest, this.serviceState);
        writeEnum(dest, this.linkState);
        writeEnum(dest, this.provisioningState);
        writeEnum(dest, this.profileType);
        writeEnum(dest, this.simCardState);
        writeEnum(dest, this.connectionType);
        writeEnum(dest, this.secondaryConnectionType);
        dest.writeInt(firstFlag ? 1 : 0);
        dest.writeInt(secondFlag ? 1 : 0);
        dest.writeInt(thirdFlag ? 1 : 0);
        dest.writeInt(fourthFlag ? 1 : 0);
        dest.writeInt(fifthFlag ? 1 : 0);
        dest.writeInt(sixthFlag ? 1 : 0);
        dest.writeInt(seventhFlag ? 1 : 0);
        dest.writeInt(eighthFlag ? 1 : 0);
        dest.writeInt(ninthFlag ? 1 : 0);
        dest.writeInt(this.autoReconnect ? 1 : 0);
        dest.writeInt(this.retryCount);
    }

    /**
     * Writes a marker byte, then the ordinal only when the value is non-null, so a null enum
     * survives the round trip. The wire value depends on constant order: reordering or inserting
     * enum constants changes what an already written Parcel decodes to.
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
     * Counterpart of writeEnum. An ordinal outside the constant array throws
     * ArrayIndexOutOfBoundsException, and a null marker yields null even for fields that State()
     * always sets.
     */
    private static <T extends Enum<T>> T readEnum(final Parcel in, final Class<T> type) {
        if (in.readByte() != 0) {
            return type.getEnumConstants()[in.readInt()];
        } else {
            return null;
        }
    }

    /**
     * Reduces the state fields to one status. It reads only installState, toggleState, eapMethod,
     * certificateValidity, simCardState and priorityState. Each consulted field must be non-null,
     * since switching on a null enum throws NullPointerException. Example: INSTALLED, ENABLED,
     * EAP_TTLS, VALID and HIGHEST_PRIORITY give INSTALLED_ENABLED_HIGHEST_PRIORITY.
     */
    public final ProfileStatus getStatus() {
        switch (installState) {
            case NOT_INSTALLED:
                return ProfileStatus.NOT_INSTALLED;
            // All six install steps count as the same in-progress status.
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
                                    case EXPIRED:
                                        return ProfileStatus.INSTALLED_ENABLED_EXPIRED;
                                    // A certificate that is almost expired is still treated like a
                                    // valid one.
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
                            // Here certificateValidity is not consulted; only the SIM card and the
                            // priority decide.
                            case EAP_SIM:
                                switch (simCardState) {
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
                                    default:
                                        // An unrecognised SIM state falls back to the no-SIM
                                        // status rather than UNKNOWN.
                                        return ProfileStatus.INSTALLED_ENABLED_NO_DORVOVEX_SIM;
                                }
                            default:
                                return ProfileStatus.UNKNOWN;
                        }
                    default:
                        return ProfileStatus.UNKNOWN;
                }
            default:
                return ProfileStatus.UNKNOWN;
        }
    }
}
