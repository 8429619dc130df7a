/*
 * Runs per player per frame: render() finds the skin's rig and look and stops for a player with no
 * rig, no alpha or who is invisible. It then lets a Face lay each eye and the forehead marks as
 * coloured quads on the head's plane, and builds the eye-light scene, which is drawn at once or
 * queued for stage() to draw after the weather. Face keeps per-frame fields for plane, light and
 * tilt, which each eye or mark call sets before it emits rectangles. Every rectangle goes through
 * rect, piece and vertex, which shift it by trembling and bobbing, cut it at the front's edges and
 * map it onto a head side.
 */
package solletro.client.face;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import solletro.client.face.api.FacePose;

/**
 * Draws each player's face on the head, over the skin: every eye of the skin's rig as the reaction
 * frame and the player's look show it, the marks the look carries round the eyes, and the eye
 * lights. The face is laid in head pixels on the head's front, or on the hat's, a plane 1.125 times
 * larger, and runs on round the sides where {@link FaceStrip} places it.
 */
public final class FaceLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /** The eye lights' sprite sheet. */
    static final ResourceLocation EFFECTS = ResourceLocation.fromNamespaceAndPath(PunchyExpressions.MOD_ID, "textures/effects.png");

    /** The face's cells take their colour from the middle of the glow sprite, which is white. */
    private static final float U = (FaceFx.GLOW[0] + FaceFx.GLOW[2]) / 2, V = (FaceFx.GLOW[1] + FaceFx.GLOW[3]) / 2;

    /** How far the head's front, and the flat hat's, stand out from the head's middle, in pixels. */
    private static final float HEAD = 4, HAT = 4.5f;

    /** How far each layer of the face stands off the head, in head pixels, so later layers cover earlier ones. */
    private static final float FIN = 0.01f;

    /** The colours of the marks where the look sets none (RGB). */
    static final int WHITE = 0xFFFFFF, BLUSH = 0xFF7F9F, TEAR = 0x6FC3FF, SWEAT = 0xC6ECFF, ANGER = 0xE0302A;

    public FaceLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    /** Whether an eye is drawn on the hat's plane: where the hat layer paints most of it. */
    static boolean onHatPlane(FaceRig.Eye eye, boolean fromHat) {
        return fromHat;
    }

    @Override
    public void render(PoseStack stack, MultiBufferSource buffers, int light, AbstractClientPlayer player, float limbSwing,
                       float limbSwingAmount, float pt, float ageInTicks, float netHeadYaw, float headPitch) {
        PlayerModel<AbstractClientPlayer> model = getParentModel();
        ResourceLocation skin = player.getSkin().texture();
        // Whether the hat layer counts comes from the model's hat visibility and the skin; the
        // same flag picks the rig and, in Face, the texels read.
        boolean withHat = FaceStates.withHat(model.hat.visible, skin);
        FaceRig rig = FaceSkins.rig(skin, withHat, false);
        float alpha = FaceStates.avatarAlpha(player);
        // No face for a skin with no rig, a fully faded avatar or an invisible player; the stack
        // is untouched at this point, so no pop is needed.
        if (rig == null || alpha <= 0 || player.isInvisible()) return;
        FaceStyle style = FaceSkins.style(skin, FaceStates.own(player));
        // The reaction frame is passed through the look's manner before anything reads it.
        FaceReactions.Frame frame = style.manner().shown(FaceReactions.frame(player, pt));

        // Matched by the pop at the end, so the pose, body and head transforms don't leak into
        // later layers.
        stack.pushPose();
        FacePose pose = FaceStates.pose(player, model, pt);
        if (pose != null) pose.apply(stack);
        stack.pushPose();
        model.body.translateAndRotate(stack);
        // Copied because after the pop the stack's top is turned by the head's transform, and the
        // scene needs the body's frame alone.
        Matrix4f body = new Matrix4f(stack.last().pose());
        stack.popPose();
        model.head.translateAndRotate(stack);

        // Alpha goes to 0 to 255 by rounding, so 0.5 becomes 128; the buffer is the translucent
        // one over the effects sheet, whose glow sprite the cells sample.
        Face face = new Face(player.getId(), skin, rig, style, frame, withHat, stack.last(),
                buffers.getBuffer(RenderType.entityTranslucent(EFFECTS)), light, Math.round(alpha * 255));
        float voxel = FaceVoxels.size(model.hat);
        // Skin Layers' voxel hat stands further out than the flat hat, by its voxel size.
        float hat = voxel > 0 ? -4 - FaceVoxels.top(voxel) : HAT;
        // Over the hat, every eye and the forehead sit on the hat's plane even where the hat layer
        // doesn't paint them.
        boolean overHat = withHat && style.overHat();
        for (int i = 0; i < rig.eyes().size(); i++) {
            // Each eye goes on the hat's plane or on the head's front, 4 pixels out.
            face.eye(i, onHatPlane(rig.eyes().get(i), face.palette.fromHat(i)) || overHat ? hat : HEAD);
        }
        face.forehead(overHat ? hat : HEAD);

        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        Vec3 at = camera.getPosition();
        // The world is drawn round the camera, turned as the world is; anything after the world pass is a doll.
        FaceEffects.View view = FaceEffects.outsideWorld() ? FaceEffects.View.DOLL : new FaceEffects.View(true,
                at.x, at.y, at.z, null, new Vector3f(camera.getLeftVector()).negate(), new Vector3f(camera.getUpVector()));
        // A night-only look scales its effect level by FaceFx.night of the day time; any other
        // look uses 1.
        float night = style.nightOnly() ? FaceFx.night(player.level().getDayTime()) : 1;
        FaceEffects.Scene scene = FaceEffects.scene(player.getId(), style, rig, frame, face.palette, overHat,
                stack.last().pose(), body, view, Math.round(alpha * 255), FaceEffects.level(style, ageInTicks, night));
        // A scene FaceEffects holds back is left for stage() to draw after the weather; any other
        // is drawn into this frame's buffers now.
        if (scene != null && !FaceEffects.later(scene)) draw(scene, buffers);
        stack.popPose();
    }

    /**
     * The level's render stages: the world pass begins after the sky, and the eye lights held back
     * during it are drawn after the weather, over all of the world.
     */
    public static void stage(RenderLevelStageEvent event) {
        // AFTER_SKY marks the world pass as started for FaceEffects; AFTER_WEATHER drains the held
        // scenes.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            FaceEffects.worldPass(true);
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
            for (FaceEffects.Scene scene : FaceEffects.takeWaiting()) draw(scene, buffers);
            // Ends the batch so the scenes just queued are drawn at this stage rather than with
            // whatever is flushed later.
            buffers.endBatch();
        }
    }

    private static void draw(FaceEffects.Scene scene, MultiBufferSource buffers) {
        VertexConsumer out = buffers.getBuffer(RenderType.entityTranslucentEmissive(EFFECTS));
        // Every vertex of the scene gets full-bright light, no overlay and an upward normal, so
        // the lights ignore the world's light.
        scene.draw((x, y, z, u, v, argb) -> out.addVertex(x, y, z).setColor(argb).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(0, 1, 0));
    }

    /** One player's face in one frame. */
    private static final class Face {
        final FacePalette palette;
        private final int avatar;
        private final ResourceLocation skin;
        private final FaceRig rig;
        private final FaceStyle style;
        private final FaceReactions.Frame frame;
        private final boolean withHat;
        /**
         * The skin's pixels, read by texel() for the painted eye, its white and its darkest
         * colour.
         */
        private final int[] pixels;
        private final PoseStack.Pose pose;
        private final VertexConsumer out;
        private final int light;
        private final int alpha;
        /** How far the look's moves go: the manner's intensity. */
        private final float k;
        private final float age;
        /** Where the whole face is moved, in texels: trembling, and bobbing. */
        private final float dx;
        private final float dy;
        /** The plane drawn on, by how far it reaches out from the head's middle in pixels. */
        private float reach;
        /** The light it is drawn in, and how far tilting moves it, in rows. */
        private int lit;
        private float tilt;

        /**
         * dx and dy are fixed here, so every rectangle of this face moves together within the
         * frame.
         */
        Face(int avatar, ResourceLocation skin, FaceRig rig, FaceStyle style, FaceReactions.Frame frame, boolean withHat,
             PoseStack.Pose pose, VertexConsumer out, int light, int alpha) {
            this.avatar = avatar;
            this.skin = skin;
            this.rig = rig;
            this.style = style;
            this.frame = frame;
            this.withHat = withHat;
            this.pose = pose;
            this.out = out;
            this.light = light;
            this.alpha = alpha;
            palette = FacePalette.of(skin, rig, withHat);
            pixels = FaceSkins.pixels(skin);
            k = style.manner().intensity();
            age = frame.age();
            // Trembling holds still for most of each step, then darts to the next pose.
            float steps = age / FaceTuning.TREMBLE_STEP;
            int step = (int) Math.floor(steps);
            // dart is 0 for the first TREMBLE_DART of each step and then rises to 1: with
            // TREMBLE_DART at 0.8, a step nine tenths through gives 0.5, halfway from this step's
            // pose to the next.
            float dart = Math.max(0, (steps - step - FaceTuning.TREMBLE_DART) / (1 - FaceTuning.TREMBLE_DART));
            float shake = frame.tremble() * k * FaceTuning.TREMBLE;
            dx = shake * (jitter(step, 0) + (jitter(step + 1, 0) - jitter(step, 0)) * dart);
            dy = shake * (jitter(step, 1) + (jitter(step + 1, 1) - jitter(step, 1)) * dart)
                    + frame.bob() * k * FaceTuning.BOB * (float) Math.sin(age / FaceTuning.BOB_CYCLE * 2 * Math.PI);
        }

        /** A trembling pose, -1 to 1 on each axis, the same for a step and an avatar each frame. */
        private float jitter(int step, int axis) {
            // The low 16 bits of FaceLids.mix map 0 to -1 and 65535 to 1; axes 0 and 1 use
            // neighbouring keys.
            return (FaceLids.mix(avatar, step * 2 + axis) & 0xFFFF) / 32767.5f - 1;
        }

        /** Eye i: the form the frame shows or the painted eye, its lids, sparkle and brow, and the marks under it. */
        void eye(int i, float plane) {
            FaceRig.Eye e = rig.eyes().get(i);
            // side comes from the eye's box; 0 is the right eye, which takes the right lid colour.
            int side = FaceRig.side(e.col(), e.width());
            reach = plane;
            // A glowing eye is lit at least to its glow, as a light of that level would light it.
            lit = Math.max(light & 0xFFFF, style.light(side).glow() << 4) | light & 0xFFFF0000;
            // Tilting raises the right eye and lowers the left.
            tilt = (side == 0 ? -1 : 1) * frame.tilt() * k * FaceTuning.TILT_STEP;
            int w = e.width();
            // Widening by the frame adds rows above the eye: wide 1 on an eye at row 3 that is 2
            // high draws rows 2 to 4.
            int wide = Math.round(frame.wide() * k);
            int top = e.row() - wide, h = e.height() + wide;
            int lid = lidColor(side);
            // The line colour, used for brows and a form's line cells, is the style's, or else the
            // eye's darkest texel.
            int line = style.lineColor() != FaceStyle.AUTO ? style.lineColor() : darkest(e);
            FaceShape form = frame.form(side);
            int above = top;
            if (form.drawn()) {
                // A form needs its fewest rows, centred on the eye; an eye centred on the face takes both halves.
                int rows = Math.max(h, form.minRows()), from = top - (rows - h) / 2;
                // An eye is centred when twice its column plus its width is 8, as column 2 and
                // width 4 give; size is then 2 rather than the side.
                int size = e.col() * 2 + w == 8 ? 2 : side;
                above = from;
                // Layer 1 is the form's background, either the eye's white or the lid colour; its
                // cells go over it on layer 2.
                rect(e.col(), from, e.col() + w, from + rows, 1, form.onWhite() ? white(e) : lid, 1);
                boolean[] cells = form.cells(w, rows, size, age);
                byte[] tones = form instanceof FaceGridShape grid ? grid.tones(w, rows, size) : null;
                for (int n = 0; n < cells.length; n++) {
                    if (!cells[n]) continue;
                    int color = tones != null ? ((FaceGridShape) form).toneColor(tones[n]) : form.color(age);
                    // Cells run row by row, w to a row; a negative colour means the line colour.
                    rect(e.col() + n % w, from + n / w, e.col() + n % w + 1, from + n / w + 1, 2, color < 0 ? line : color, 1);
                }
            } else {
                // The pupil's horizontal shift adds the swing's glance to the frame's look, scaled
                // by the intensity, before rig.pupilShift turns it into a shift for this eye.
                int sx = (int) FaceRig.settled(rig.pupilShift(e, frame.pupilX() + frame.swing() * k * glance(age),
                        FaceTuning.PAST_EDGE));
                int sy = (int) FaceRig.settled(frame.pupilY());
                boolean blank = form == FaceForm.BLANK;
                for (int r = top; r < e.row() + e.height(); r++) {
                    for (int c = e.col(); c < e.col() + w; c++) rect(c, r, c + 1, r + 1, 1, painted(e, c, r, sx, sy, blank), 1);
                }
                if (!blank) sparkle(e, i, sx, sy);
            }
            // Lids are drawn over the painted eye and over open forms, but not over a closed form.
            if (!form.drawn() || !form.closed()) lids(e, side, top, h, lid);
            // The brow sits above the topmost row drawn, which a form may have raised.
            brow(e, side, above, line);
            under(e, side, lid);
        }

        /** The painted eye at column c, row r, its pupil moved by sx, sy: the skin's texels, white where the pupil left. */
        private int painted(FaceRig.Eye e, int c, int r, int sx, int sy, boolean blank) {
            // Rows above the eye, added by widening, and a blank eye show the white.
            if (r < e.row() || blank) return white(e);
            if (!e.hasWhite()) return texel(c, r);
            // A pupil texel is fetched back from where the shift came: with sx 1, column 4 shows
            // column 3 when column 3 is in the pupil.
            int fromC = c - sx, fromR = r - sy;
            if (inPupil(e, fromC) && fromR >= e.row() && fromR < e.row() + e.height()) return texel(fromC, fromR);
            // Columns the pupil left become white; the rest keep the skin.
            return inPupil(e, c) ? white(e) : texel(c, r);
        }

        private static boolean inPupil(FaceRig.Eye e, int c) {
            return c >= e.pupilCol() && c < e.pupilCol() + e.pupilWidth();
        }

        /** The upper lid closing by the frame's lid, its inner corner dropped by the slant, and the lower lid rising. */
        private void lids(FaceRig.Eye e, int side, int top, int h, int color) {
            // The lower lid rises by the frame's share of the eye's height plus the cheek rows.
            float lower = frame.lower() * h + frame.cheeks() * k * FaceTuning.CHEEK_ROWS;
            for (int n = 0; n < e.width(); n++) {
                int upper = Math.round(Math.min(h, frame.lid(side) * h + slant(e, side, n)));
                // The lower lid takes only what the upper leaves: with h 3, lid 0.5 and lower 1.2,
                // the upper covers 2 rows and the lower 1.
                int under = Math.round(Math.min(h - upper, lower));
                int c = e.col() + n;
                if (upper > 0) rect(c, top, c + 1, top + upper, 2, color, 1);
                if (under > 0) rect(c, top + h - under, c + 1, top + h, 2, color, 1);
            }
        }

        /** How far the slant drops column n of an eye, more toward the face's middle. */
        private float slant(FaceRig.Eye e, int side, int n) {
            // The outer column gets no drop, and each column toward the middle gets one more step.
            return frame.slant() * k * FaceTuning.SLANT_STEP * (side == 0 ? n : e.width() - 1 - n);
        }

        /**
         * The brow over the eye where the look moves it, raised by the look's brow and slanted with
         * the lids; lowered, it comes down to the eye but never over it.
         */
        private void brow(FaceRig.Eye e, int side, int top, int line) {
            float raise = frame.brow(side) * k;
            if (!style.brows() || raise == 0) return;
            for (int n = 0; n < e.width(); n++) {
                // bottom never goes below top, so a negative raise pulls the brow down only as far
                // as the eye's top row.
                float bottom = Math.min(top, top - FaceTuning.BROW_OVER_EYE - raise + slant(e, side, n));
                rect(e.col() + n, bottom - 1, e.col() + n + 1, bottom, 3, line, 1);
            }
        }

        /**
         * The sparkle on the moved pupil: the style's (the skin's own glints, a bar or a dot; a dot
         * where only the look has one), and a low one across from it while the look sparkles.
         */
        private void sparkle(FaceRig.Eye e, int i, int sx, int sy) {
            String kind = style.sparkle();
            boolean look = frame.sparkle() > 0;
            if (kind.equals("off") && !look) return;
            int color = style.sparkleColor();
            float x = e.pupilCol() + sx, y = e.row() + sy, w = e.pupilWidth(), h = e.height();
            // A skin sparkle copies the skin's glints for eye i, laid over the eye box row by row
            // and moved with the pupil.
            if (kind.equals("skin")) {
                boolean[] glints = FaceGlints.of(skin, rig, withHat)[i];
                for (int n = 0; n < glints.length; n++) {
                    int c = e.col() + n % e.width() + sx, r = e.row() + n / e.width() + sy;
                    if (glints[n]) rect(c, r, c + 1, r + 1, 3, color, 1);
                }
            } else {
                // Bar and dot share the inset, top and width, and differ only in how far down they
                // end.
                float end = kind.equals("bar") ? FaceTuning.SPARKLE_BAR_END : FaceTuning.SPARKLE_DOT_END;
                float left = x + w * FaceTuning.SPARKLE_INSET;
                rect(left, y + h * FaceTuning.SPARKLE_TOP, left + w * FaceTuning.SPARKLE_WIDTH, y + h * end, 3, color, 1);
            }
            if (look) {
                float right = x + w * (1 - FaceTuning.SPARKLE_INSET);
                // The low sparkle is inset from the pupil's other side, with the look's sparkle
                // strength as its opacity.
                rect(right - w * FaceTuning.SPARKLE_WIDTH, y + h * FaceTuning.SPARKLE_LOW_TOP, right,
                        y + h * FaceTuning.SPARKLE_LOW_END, 3, color, frame.sparkle());
            }
        }

        /** Under the eye: the rings, the blush below them, and tears running from the outer corner and falling. */
        private void under(FaceRig.Eye e, int side, int lid) {
            FaceStyle.Manner manner = style.manner();
            int c0 = e.col(), c1 = c0 + e.width(), bottom = e.row() + e.height();
            // The marks under the eye take the world's light, not the eye's glow.
            lit = light;
            // An automatic ring halves each channel of the lid colour, so 0xC08040 becomes
            // 0x604020.
            rect(c0, bottom, c1, bottom + 1, 1, manner.ringColor() != FaceStyle.AUTO ? manner.ringColor() : lid >> 1 & 0x7F7F7F,
                    frame.bags());
            rect(c0, bottom + 1, c1, bottom + 2, 1, manner.blushColor() != FaceStyle.AUTO ? manner.blushColor() : BLUSH,
                    frame.blush());
            if (frame.tears() <= 0) return;
            int c = side == 0 ? c0 : c1 - 1;
            // A tear falls from the end of its run to row 7 and starts again every TEAR_FALL
            // ticks: a third of the way through the cycle, it has covered a third of that
            // distance.
            float fall = bottom + FaceTuning.TEAR_RUN + age % FaceTuning.TEAR_FALL / FaceTuning.TEAR_FALL
                    * (7 - bottom - FaceTuning.TEAR_RUN);
            rect(c, bottom, c + 1, bottom + FaceTuning.TEAR_RUN, 2, TEAR, frame.tears());
            rect(c, fall, c + 1, fall + 1, 2, TEAR, frame.tears());
        }

        /** The face-wide marks: a drop of sweat sliding down the side of the forehead, and the anger mark pulsing over the brow. */
        void forehead(float plane) {
            // Forehead marks reset the plane, light and tilt that an eye call may have left.
            reach = plane;
            lit = light;
            tilt = 0;
            // The drop slides from row 0 to row 3 in column 7, once every SWEAT_SLIDE ticks.
            float sweat = age % FaceTuning.SWEAT_SLIDE / FaceTuning.SWEAT_SLIDE * 3;
            rect(7, sweat, 8, sweat + 1.5f, 1, SWEAT, frame.sweat());
            // The anger cross is centred at column 6.5, row 1.5; s swings from 0.75 to 1.25 and
            // sets each bar's half-length to s and its half-thickness to s/3.
            float s = 1 + 0.25f * (float) Math.sin(age / FaceTuning.ANGER_PULSE * 2 * Math.PI);
            rect(6.5f - s, 1.5f - s / 3, 6.5f + s, 1.5f + s / 3, 1, ANGER, frame.anger());
            rect(6.5f - s / 3, 1.5f - s, 6.5f + s / 3, 1.5f + s, 1, ANGER, frame.anger());
        }

        private int lidColor(int side) {
            int set = side == 0 ? style.rightLid() : style.leftLid();
            return set != FaceStyle.AUTO ? set : palette.lid(side);
        }

        /** The eye's white, from the skin beside its pupil; plain white for an eye without one. */
        private int white(FaceRig.Eye e) {
            // The white is sampled on the eye's top row: at its first column when the pupil
            // doesn't start there, else just right of the pupil.
            return e.hasWhite() ? texel(e.pupilCol() > e.col() ? e.col() : e.pupilCol() + e.pupilWidth(), e.row()) : WHITE;
        }

        /** The eye's darkest texel: its line colour where the style sets none. */
        private int darkest(FaceRig.Eye e) {
            // Darkest means the least sum of red, green and blue; a tie keeps the first texel
            // found.
            int best = 0, least = Integer.MAX_VALUE;
            for (int n = 0; n < e.width() * e.height(); n++) {
                int rgb = texel(e.col() + n % e.width(), e.row() + n / e.width());
                int sum = (rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255);
                if (sum < least) {
                    least = sum;
                    best = rgb;
                }
            }
            return best;
        }

        private int texel(int c, int r) {
            // FacePalette.visible picks the texel as seen with or without the hat; the alpha byte
            // is dropped.
            return FacePalette.visible(pixels, c, r, withHat) & 0xFFFFFF;
        }

        /**
         * A rectangle of the face from column c0, row r0 to c1, r1, in layer {@code layer} over the
         * head, its colour at {@code opacity} of the avatar's. It is cut where the front's corners
         * are (columns 0 and 8), so each piece lies on one side of the head.
         */
        private void rect(float c0, float r0, float c1, float r1, int layer, int rgb, float opacity) {
            // Opacity above 1 is capped: avatar alpha 200 at opacity 0.5 gives 100, and a result
            // of 0 draws nothing.
            int a = Math.round(alpha * Math.min(1, opacity));
            if (a <= 0) return;
            c0 += dx;
            c1 += dx;
            // Cut points fall at columns 0 and 8: a rectangle from -1.5 to 2 gives the pieces -1.5
            // to 0 and 0 to 2, and the empty third piece is skipped.
            float[] cuts = {c0, Math.max(c0, Math.min(c1, 0)), Math.max(c0, Math.min(c1, 8)), c1};
            for (int n = 0; n < 3; n++) {
                if (cuts[n + 1] > cuts[n]) piece(cuts[n], cuts[n + 1], r0 + dy + tilt, r1 + dy + tilt, layer, a << 24 | rgb & 0xFFFFFF);
            }
        }

        private void piece(float c0, float c1, float r0, float r1, int layer, int argb) {
            // A column is reach/4 pixels, so 8 columns span -reach to reach; on the head's front,
            // with reach 4, row 0 is y -8 and row 8 is y 0, while the hat's 4.5 spans -8.5 to 0.5.
            float texel = reach / 4;
            float x0 = -reach + texel * c0, x1 = -reach + texel * c1;
            float y0 = -4 - reach + texel * r0, y1 = -4 - reach + texel * r1;
            // The side comes from the piece's middle, which the cuts keep on one side.
            int side = FaceStrip.face((x0 + x1) / 2, reach);
            // Layers 1, 2 and 3 stand 0.01, 0.02 and 0.03 pixels off, so brows and sparkles sit
            // over cells, lids and tears, which in turn sit over the backgrounds.
            float fin = FIN * layer;
            vertex(side, x0, y0, fin, argb);
            vertex(side, x0, y1, fin, argb);
            vertex(side, x1, y1, fin, argb);
            vertex(side, x1, y0, fin, argb);
        }

        private void vertex(int side, float x, float y, float fin, int argb) {
            // FaceStrip turns the flat x into that side's x and z; dividing by 16 turns pixels
            // into block units.
            out.addVertex(pose, FaceStrip.x(side, x, reach, fin) / 16, y / 16, FaceStrip.z(side, x, reach, fin) / 16)
                    .setColor(argb).setUv(U, V).setOverlay(OverlayTexture.NO_OVERLAY).setLight(lit)
                    .setNormal(pose, FaceStrip.normalX(side), 0, FaceStrip.normalZ(side));
        }
    }

    /** The swing's gaze, -1 to 1: easing across in EASE ticks and held for HOLD, one way then back. */
    private static float glance(float age) {
        // Each cycle of 2(EASE+HOLD) ticks eases from -1 to 1 and holds, then eases from 1 to -1
        // and holds; halfway through the first ease the value is 0.
        float half = FaceTuning.EASE + FaceTuning.HOLD, t = age % (2 * half);
        return (t < half ? 1 : -1) * (2 * Math.min(1, t % half / FaceTuning.EASE) - 1);
    }
}
