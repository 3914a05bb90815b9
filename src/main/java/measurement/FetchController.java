/*
 * Upload-client component with no behaviour; construction bumps its client's counter.
 */
package measurement;

public final class FetchController extends Component {
    public FetchController(MeasurementClient client) {
        super(client);
    }
}
