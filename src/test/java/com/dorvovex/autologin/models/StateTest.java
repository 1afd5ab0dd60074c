/*
 * Tests State in two ways. getStatus folds install progress, Wi-Fi toggle, EAP method, certificate
 * validity, SIM and priority into one ProfileStatus. The Parcelable round trip is checked too. The
 * status helper starts from an installed, enabled, highest-priority state and overrides fields
 * with the enum values passed in. The parcel test fills every instance field by reflection and
 * compares the copy's written bytes with the original's.
 */
package com.dorvovex.autologin.models;

import static org.junit.Assert.*;

import android.net.wifi.WifiConfiguration;
import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class StateTest {

	/** The status of an installed, enabled profile of the highest priority, changed by values. */
	private static ProfileStatus status(final Enum<?>... values) {
		final State state = new State();
		state.installState = InstallationProgress.INSTALLED;
		state.toggleState = WifiAdapterState.ENABLED;
		state.priorityState = NetworkPriority.HIGHEST_PRIORITY;
		// Each value goes to the field of its enum type. A later value of the same type overrides
		// an earlier one, and fields not given keep State's defaults.
		for (final Enum<?> value : values) {
			if (value instanceof InstallationProgress) state.installState = (InstallationProgress) value;
			if (value instanceof WifiAdapterState) state.toggleState = (WifiAdapterState) value;
			if (value instanceof EapProfileType) state.eapMethod = (EapProfileType) value;
			if (value instanceof CertificateValidity) state.certificateValidity = (CertificateValidity) value;
			if (value instanceof SimCardType) state.simCardState = (SimCardType) value;
			if (value instanceof NetworkPriority) state.priorityState = (NetworkPriority) value;
		}
		return state.getStatus();
	}

	@Test
	public void getStatusResolvesInstallationToggleValidityAndSim() {
		assertEquals(ProfileStatus.NOT_INSTALLED, status(InstallationProgress.NOT_INSTALLED));
		for (final InstallationProgress step : InstallationProgress.values()) {
			if (step.name().startsWith("INSTALLING_")) assertEquals(ProfileStatus.INSTALLING, status(step));
		}
		final EapProfileType ttls = EapProfileType.EAP_TTLS, sim = EapProfileType.EAP_SIM;
		// Each case turns one more field: Wi-Fi disabled, then validity, then priority. With TTLS,
		// EXPIRED gives its own status, while ALMOST_EXPIRED still counts as highest priority.
		assertEquals(ProfileStatus.INSTALLED_DISABLED, status(WifiAdapterState.DISABLED, ttls));
		assertEquals(ProfileStatus.INSTALLED_ENABLED_EXPIRED, status(ttls, CertificateValidity.EXPIRED));
		assertEquals(ProfileStatus.INSTALLED_ENABLED_HIGHEST_PRIORITY, status(ttls, CertificateValidity.ALMOST_EXPIRED));
		assertEquals(ProfileStatus.INSTALLED_ENABLED_NOT_HIGHEST_PRIORITY, status(ttls, CertificateValidity.VALID, NetworkPriority.NOT_HIGHEST_PRIORITY));
		// EAP-SIM ignores the validity: only the operator's own SIM counts, then the priority.
		assertEquals(ProfileStatus.INSTALLED_ENABLED_NO_DORVOVEX_SIM, status(sim, CertificateValidity.EXPIRED, SimCardType.NO_SIM_CARD));
		assertEquals(ProfileStatus.INSTALLED_ENABLED_NO_DORVOVEX_SIM, status(sim, SimCardType.NON_DORVOVEX_SIM_CARD));
		assertEquals(ProfileStatus.INSTALLED_ENABLED_HIGHEST_PRIORITY, status(sim, CertificateValidity.EXPIRED, SimCardType.DORVOVEX_SIM_CARD));
	}

	@Test
	public void parcelRoundTripKeepsEveryFieldIncludingANullEnumAndTheWifiConfiguration() throws Exception {
		// Every field, the private flags too, gets its own value, so a shifted read shows.
		final State state = new State();
		int n = 0;
		// getDeclaredFields includes private fields but not inherited ones; static fields such as
		// CREATOR are skipped.
		for (final Field field : State.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) continue;
			field.setAccessible(true);
			final Class<?> type = field.getType();
			// n counts instance fields so that each gets a distinct value. An enum takes constant
			// n modulo its count, an int 1000 + n, a long 2^40 OR n, a boolean the parity of n, a
			// String "s" + n. The third field, if it is an int, gets 1003.
			n++;
			if (type.isEnum()) field.set(state, type.getEnumConstants()[n % type.getEnumConstants().length]);
			else if (type == int.class) field.setInt(state, 1000 + n);
			else if (type == long.class) field.setLong(state, 1L << 40 | n);
			else if (type == boolean.class) field.setBoolean(state, n % 2 == 0);
			else if (type == String.class) field.set(state, "s" + n);
			else {
				final WifiConfiguration config = new WifiConfiguration();
				config.SSID = "net" + n;
				config.priority = n;
				field.set(state, config);
			}
		}
		// Cleared after the loop so that the trip also carries a null enum.
		state.hotspotRange = null;

		final Parcel parcel = Parcel.obtain(), again = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		// Rewinds the parcel so that reading starts at the first written byte.
		parcel.setDataPosition(0);
		final State copy = State.CREATOR.createFromParcel(parcel);
		// The reader consumed exactly the bytes the writer produced, no more and no fewer.
		assertEquals(parcel.dataSize(), parcel.dataPosition());
		assertNull(copy.hotspotRange);
		// WifiConfiguration has no value equality, so SSID and priority are joined and compared as
		// one string.
		assertEquals(state.wifiConfig.SSID + state.wifiConfig.priority, copy.wifiConfig.SSID + copy.wifiConfig.priority);
		// The copy writes the same bytes, so every field came back in its place.
		copy.writeToParcel(again, 0);
		assertArrayEquals(parcel.marshall(), again.marshall());
	}
}
