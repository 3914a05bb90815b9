/*
 * Reads long settings with a default of 0 and compares package names for the measurement service.
 */
package measurement;

/**
 * Settings of the measurement service, read from AppConfig's preferences.
 */
public final class SettingsStore extends Component {
    public SettingsStore(MeasurementApp app) {
        super(app);
    }

    public long getVersion() {
        return app.appConfig.settings.getLong("version", 0);
    }

    public long getRegistrationState() {
        return app.appConfig.settings.getLong("registration_state", 0);
    }

    /**
     * True when the package is the one configured.
     */
    public boolean isAllowed(String packageName, String configuredPackage) {
        // packageName must not be null; a null configuredPackage, such as an unset
        // AppConfig.packageName, gives false.
        return packageName.equals(configuredPackage);
    }
}
