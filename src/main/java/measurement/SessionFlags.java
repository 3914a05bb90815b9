/*
 * App-level component with one atomic background flag, starting false.
 */
package measurement;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SessionFlags extends Component {
    public final AtomicBoolean inBackground = new AtomicBoolean();

    public SessionFlags(MeasurementApp app) {
        super(app);
    }
}
