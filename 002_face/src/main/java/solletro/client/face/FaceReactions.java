/*
 * Turns what FaceObserver saw of a player into a Frame. top picks the first reaction in
 * FaceLibrary's list whose rule holds, and look resolves that reaction's look through
 * FaceLibrary's replacement and trigger layers. frame combines the look's lid parts with a blink
 * beat paced by the look. For the first FORM_SWITCH ticks of a reaction, it draws each eye form as
 * the middle of the previous look's form and the current one.
 */
package solletro.client.face;

import static solletro.client.face.FaceExpression.*;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.player.AbstractClientPlayer;

/**
 * What a face reacts to, and the frame it shows: the highest reaction whose rule holds for the
 * player, its look (a pack's or the player's in place of the built-in), blinking, and its eye forms
 * changing over from the look before.
 */
public final class FaceReactions {
    /** One thing a face reacts to: its id names its built-in look and the triggers that replace it. */
    public record Reaction(String id, int priority, Predicate<FaceObserver.Seen> rule) {
    }

    /** Ticks of standing still before a face gets sleepy. */
    static final int SLEEPY = 600;
    /** The ticks between blinks at a blink pace of 1. */
    static final float BLINK_EVERY = 80f;

    /** The built-in reactions at their authored priorities; neutral always holds. */
    public static final List<Reaction> ALL = List.of(
            new Reaction("hurt", 100, s -> s.hurt),
            new Reaction("drowning", 90, s -> s.underwater),
            new Reaction("attack", 70, s -> s.swinging),
            new Reaction("focus", 60, s -> s.using),
            new Reaction("glide", 50, s -> s.gliding),
            new Reaction("sprint", 40, s -> s.sprinting),
            new Reaction("sneak", 30, s -> s.crouching),
            new Reaction("sleepy", 10, s -> s.still >= SLEEPY),
            new Reaction("neutral", 0, s -> true));

    private FaceReactions() {
    }

    /**
     * One frame of a face: the player's clock in ticks (it runs on across reactions and never goes
     * back), each eye's lid (0 open to 1 shut, blinks included) and form (a player or pack shape
     * named like a drawn built-in form in its place), and the look's parts.
     */
    public record Frame(float age, FaceExpression look, float rightLid, float leftLid, FaceShape rightForm, FaceShape leftForm) {
        public float lid(int side) {
            // Side 0 is the right eye; any other side reads the left.
            return side == 0 ? rightLid : leftLid;
        }

        public FaceShape form(int side) {
            return side == 0 ? rightForm : leftForm;
        }

        public float brow(int side) {
            return look.part(side == 0 ? BROW_RIGHT : BROW_LEFT);
        }

        public float pupilX() { return look.part(PUPIL_X); }
        public float pupilY() { return look.part(PUPIL_Y); }
        public float slant() { return look.part(SLANT); }
        public float lower() { return look.part(LOWER); }
        public float cheeks() { return look.part(CHEEKS); }
        public float wide() { return look.part(WIDE); }
        public float swing() { return look.part(SWING); }
        public float tremble() { return look.part(TREMBLE); }
        public float tilt() { return look.part(TILT); }
        public float blush() { return look.part(BLUSH); }
        public float tears() { return look.part(TEARS); }
        public float sweat() { return look.part(SWEAT); }
        public float bags() { return look.part(BAGS); }
        public float anger() { return look.part(ANGER); }
        public float sparkle() { return look.part(SPARKLE); }
        public float bob() { return look.part(BOB); }

        /** The same frame with the marks under and on the face replaced. */
        public Frame withMarks(float blush, float bags, float lower) {
            // Only the look's BLUSH, BAGS and LOWER parts are set; age, lids and forms carry over.
            return new Frame(age, look.with(BLUSH, blush).with(BAGS, bags).with(LOWER, lower),
                    rightLid, leftLid, rightForm, leftForm);
        }
    }

    /** The player's frame at this partial tick. */
    public static Frame frame(AbstractClientPlayer player, float partialTick) {
        FaceObserver.Seen seen = FaceObserver.seen(player);
        FaceExpression look = look(seen.reaction);
        // The frame's age follows the player's own tick count, so blinks keep time across
        // reactions; only the form change-over uses the observer's reaction age.
        float age = player.tickCount + partialTick;
        // A look with a NaN blink pace blinks at pace 1.
        float pace = Float.isNaN(look.blinkPace()) ? 1f : look.blinkPace();
        // The blink period is BLINK_EVERY divided by pace, so pace 2 blinks every 40 ticks; a pace
        // of zero or below turns blinking off.
        float blink = pace > 0 ? FaceLids.beat(player.getId(), age, BLINK_EVERY / pace) : 0f;
        // While this holds, each form is FaceForm.middle of the look before and the current look;
        // after that it is the current look's form alone.
        boolean changing = FaceObserver.age(seen, partialTick) < FaceTuning.FORM_SWITCH;
        return new Frame(age, look, lid(look, LID_RIGHT, blink), lid(look, LID_LEFT, blink),
                FaceLibrary.resolve(changing ? FaceForm.middle(seen.before.form(0), look.form(0)) : look.form(0)),
                FaceLibrary.resolve(changing ? FaceForm.middle(seen.before.form(1), look.form(1)) : look.form(1)));
    }

    private static float lid(FaceExpression look, int slot, float blink) {
        // The look's overall LIDS part adds to the side's own part, capped at 1, and a blink can
        // only close the lid further. LIDS 0.3 and side 0.9 give 1, while LIDS 0.2, side 0.1 and
        // blink 0.5 give 0.5.
        return Math.max(blink, Math.min(1f, look.part(LIDS) + look.part(slot)));
    }

    /** The highest reaction whose rule holds for what was seen. */
    static Reaction top(FaceObserver.Seen seen) {
        // findFirst follows list order, so FaceLibrary.reactions must run from highest priority
        // down and include a rule that holds, or orElseThrow throws.
        return FaceLibrary.reactions().stream().filter(r -> r.rule().test(seen)).findFirst().orElseThrow();
    }

    /** The look a reaction shows: the player's or the pack's trigger look, else its named look. */
    static FaceExpression look(Reaction reaction) {
        // The built-in look named by the id goes through FaceLibrary.replaced first, and lookFor
        // may swap it for a trigger's look under that id.
        return FaceLibrary.lookFor(reaction.id(), FaceLibrary.replaced(FaceExpression.LOOKS.get(reaction.id())));
    }
}
