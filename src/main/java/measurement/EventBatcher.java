/*
 * Constructing one bumps its client's expected component count and nothing more.
 */
package measurement;

/**
 * A component of the upload client; nothing here reads the batch size.
 */
public final class EventBatcher extends Component {
    public EventBatcher(MeasurementClient client, int batchSize) {
        super(client);
    }
}
