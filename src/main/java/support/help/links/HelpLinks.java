package support.help.links;

/**
 * Paths of the help pages, on the server's domain.
 */
public class HelpLinks {
    public static final String TEAM_MEMBERS_LEARN_MORE = "/support/team-members";
}
