/*
 * Decides which conflicting animation projects have been detected and whether each one still needs
 * to be reported. faPlayerSelected scans a pack collection with a caller-supplied test and caches
 * the answer until the collection's elements change. consume remembers which projects were already
 * reported. isFaPlayer matches a pack by its normalized id, title and description.
 */
package solletro.client.ui;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public final class ConflictingAnimationsState {

    public enum Project {
        NEA("Not Enough Animations"),
        FA_PLAYER("Fresh Animations: Player Extension");

        private final String title;
        Project(String title) { this.title = title; }
        public String title() { return title; }
    }

    private static final Pattern FORMATTING = Pattern.compile("§.");
    private static final Pattern NON_ALNUM = Pattern.compile("[^a-z0-9]");

    /**
     * Projects stay here once reported, for the lifetime of the instance, so consume reports each
     * one at most once.
     */
    private final Set<Project> acknowledged = EnumSet.noneOf(Project.class);
    /**
     * Snapshot of the last scanned collection; it is null until the first call, which forces a
     * scan.
     */
    private Object[] scannedPacks;
    private boolean faPlayerSelected;

    public <P> boolean faPlayerSelected(Collection<P> packs, Predicate<P> isFaPlayer) {
        // The cached answer is reused only when the same pack objects come back in the same order,
        // compared by identity; a reordered or rebuilt selection triggers a fresh scan.
        if (sameSelection(packs)) return faPlayerSelected;
        scannedPacks = packs.toArray();
        faPlayerSelected = false;
        for (P pack : packs) {
            if (isFaPlayer.test(pack)) {
                faPlayerSelected = true;
                break;
            }
        }
        return faPlayerSelected;
    }

    private boolean sameSelection(Collection<?> packs) {
        if (scannedPacks == null || scannedPacks.length != packs.size()) return false;
        int i = 0;
        for (Object pack : packs) {
            if (scannedPacks[i++] != pack) return false;
        }
        return true;
    }

    public boolean consume(Set<Project> detected) {
        // Returns true only when detected holds a project not seen before; an empty set, or one
        // already fully acknowledged, returns false and changes nothing.
        if (acknowledged.containsAll(detected)) return false;
        acknowledged.addAll(detected);
        return true;
    }

    public static boolean isFaPlayer(String id, String title, String description) {
        String name = normalize(id + " " + title);
        String details = normalize(description);
        return name.contains("faplayer")
                || name.contains("freshanimationsplayer")
                || (details.contains("freshlx")
                && (details.contains("playeraddon") || details.contains("playerextension")));
    }

    private static String normalize(String text) {
        // Lowercases, removes each section sign together with the character after it, then drops
        // everything but a-z and 0-9, so "§aFA Player" becomes "faplayer".
        String plain = FORMATTING.matcher(text.toLowerCase(Locale.ROOT)).replaceAll("");
        return NON_ALNUM.matcher(plain).replaceAll("");
    }
}
