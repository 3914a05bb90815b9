/*
 * Upload-client component keeping its last-used time as "upload_last_used" in AppConfig's
 * settings.
 */
package measurement;

public final class UploadController extends Component {
    public final LastUsedStore lastUsed;

    public UploadController(MeasurementClient client) {
        super(client);
        this.lastUsed = new LastUsedStore(app.appConfig.settings, "upload_last_used");
    }
}
