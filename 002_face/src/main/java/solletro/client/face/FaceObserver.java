/*
 * Keeps, per player entity id, the states a face reacts to and the reaction they pick, refreshed
 * by tick once per client tick. tick sees every player in the level and drops the entries of
 * players no longer in it, while seen lets a frame read a player before any tick has seen it. Each
 * see picks the top reaction. When the reaction's id changes, see restarts that reaction's clock
 * at the current tick and keeps the previous look, so age tells how far a change-over has run.
 */
package solletro.client.face;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;

/**
 * What the reactions read of each player in the level, seen once each client tick, with the
 * reaction each player shows and the tick it began.
 */
public final class FaceObserver {
    /** What was last seen of one player, and the reaction it shows. */
    public static final class Seen {
        /**
         * Copied from the player on each see and read by the reactions' rules.
         */
        boolean hurt, underwater, swinging, using, gliding, sprinting, crouching;
        /** Ticks the player has stood still, neither moving nor turning. */
        int still;
        FaceReactions.Reaction reaction;
        /** The observer's tick the reaction began at. */
        int since;
        /** The look shown before this reaction, which its forms change from. */
        FaceExpression before;
    }

    /**
     * Entries are removed only by tick's retain step and by clear.
     */
    private static final Map<Integer, Seen> SEEN = new HashMap<>();
    /**
     * Counts calls to tick; since and age are measured on this count, not on the player's own tick
     * count.
     */
    private static int ticks;

    private FaceObserver() {
    }

    /** One client tick: every player in the level is seen; players gone from it are forgotten. */
    public static void tick() {
        ticks++;
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft == null ? null : minecraft.level;
        Set<Integer> here = new HashSet<>();
        if (level != null) {
            for (AbstractClientPlayer player : level.players()) {
                see(player);
                here.add(player.getId());
            }
        }
        // Only ids seen this tick are kept; with no level, here is empty and every entry goes.
        SEEN.keySet().retainAll(here);
    }

    /** What was seen of the player, seen now if it was not seen at a tick yet. */
    static Seen seen(AbstractClientPlayer player) {
        Seen seen = SEEN.get(player.getId());
        // Only an absent entry is seen here, because each see adds one to still, so see must run
        // once per tick for still to count ticks.
        return seen != null ? seen : see(player);
    }

    /** How long the player's reaction has run, in ticks. */
    static float age(Seen seen, float partialTick) {
        // For example, since 10, ticks 12 and partial tick 0.5 give 2.5.
        return ticks - seen.since + partialTick;
    }

    private static Seen see(AbstractClientPlayer player) {
        Seen seen = SEEN.computeIfAbsent(player.getId(), id -> new Seen());
        seen.hurt = player.hurtTime > 0;
        seen.underwater = player.isUnderWater();
        seen.swinging = player.swinging;
        seen.using = player.isUsingItem();
        seen.gliding = player.isFallFlying();
        seen.sprinting = player.isSprinting();
        seen.crouching = player.isCrouching();
        boolean moved = player.getX() != player.xo || player.getY() != player.yo || player.getZ() != player.zo
                || player.getYRot() != player.yRotO || player.getXRot() != player.xRotO;
        // Any change of position or rotation since the last tick resets the count, so the sleepy
        // rule needs 600 unmoved ticks in a row.
        seen.still = moved ? 0 : seen.still + 1;
        FaceReactions.Reaction top = FaceReactions.top(seen);
        if (seen.reaction == null || !top.id().equals(seen.reaction.id())) {
            // On the first see, before is the new reaction's own look, so a fresh entry starts
            // with no change-over.
            seen.before = FaceReactions.look(seen.reaction == null ? top : seen.reaction);
            seen.reaction = top;
            seen.since = ticks;
        }
        return seen;
    }

    /** Forgets every player, as a reload does. */
    public static void clear() {
        SEEN.clear();
    }
}
