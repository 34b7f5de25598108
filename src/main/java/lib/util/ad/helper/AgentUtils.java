package lib.util.ad.helper;

/**
 * Which networks' own exposure callbacks are not used as the show of a native msg ad: for these
 * the SDK's own native view reports the show when it is on screen.
 */
public class AgentUtils {

    public static boolean showReportedByView(String agent) {
        // Case is ignored, so "DNWX" also matches. A null agent gives false.
        return "dnwx".equalsIgnoreCase(agent);
    }
}
