package attribution;

/**
 * Stand-in for the attribution SDK's settings: the customer's user id, and whether the SDK's own
 * failures are reported.
 */
public class AttributionConfig {
    public String customUserId;
    public boolean reportingSetting = true;
}
