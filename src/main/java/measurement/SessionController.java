/*
 * Component owning a SessionTracker built against itself.
 */
package measurement;

/**
 * Tracks whether the app is in the background, and its session.
 */
public final class SessionController extends Component {
    public boolean inBackground;
    public final SessionTracker sessionTracker;

    public SessionController(MeasurementApp app) {
        super(app);
        // SessionTracker reads controller.app, already set by super, so this line must stay after
        // it.
        this.sessionTracker = new SessionTracker(this);
    }
}
