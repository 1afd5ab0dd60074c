// Stand-in for Google Play services' location settings check, which no registry serves (see README).
package unnamed;

/** The result of a location settings check that succeeded. */
public final class SettingsResult {
}
