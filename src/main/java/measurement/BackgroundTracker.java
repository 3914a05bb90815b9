/*
 * App-level component whose only state is a Timer field other code may set.
 */
package measurement;

public final class BackgroundTracker extends Component {
    /** A running timer, null until one is set. */
    public Timer timer;

    public BackgroundTracker(MeasurementApp app) {
        super(app);
    }
}
