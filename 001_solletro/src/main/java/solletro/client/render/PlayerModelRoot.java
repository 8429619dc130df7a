package solletro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * Gives humanoid models a root part whose transform is applied to the whole
 * body before the individual parts are rendered.
 */
public interface PlayerModelRoot {
    /**
     * root(PlayerModel) casts the model to this interface, so a player model that does not
     * implement it throws ClassCastException.
     */
    ModelPart solletro$root();

    static ModelPart root(PlayerModel<?> model) {
        return ((PlayerModelRoot) model).solletro$root();
    }

    /** Player models use their own root; other humanoid models get an empty root kept per model. */
    static ModelPart root(HumanoidModel<?> model) {
        // Non-player roots have no children and an untouched pose, so they leave the body
        // transform unchanged.
        return model instanceof PlayerModel<?> player
                ? root(player)
                : EXTRA_ROOTS.computeIfAbsent(model, ignored -> new ModelPart(List.of(), Map.of()));
    }

    /** The root followed by every part of the model and its descendants, without duplicates. */
    static List<ModelPart> allParts(HumanoidModel<?> model) {
        // Insertion order keeps the root first. The set drops parts reached more than once through
        // getAllParts.
        LinkedHashSet<ModelPart> parts = new LinkedHashSet<>();
        parts.add(root(model));
        List<ModelPart> sourceParts = model instanceof PlayerModel<?> player ? parts(player)
                : List.of(model.head, model.hat, model.body, model.leftArm, model.rightArm,
                        model.leftLeg, model.rightLeg);
        for (ModelPart part : sourceParts) part.getAllParts().forEach(parts::add);
        return List.copyOf(parts);
    }

    static List<ModelPart> parts(PlayerModel<?> model) {
        return List.of(model.head, model.hat, model.body, model.jacket,
                model.leftArm, model.leftSleeve, model.rightArm, model.rightSleeve,
                model.leftLeg, model.leftPants, model.rightLeg, model.rightPants);
    }

    static void reset(PlayerModel<?> model) {
        root(model).resetPose();
        // Resets descendants too, not only the listed parts.
        for (ModelPart part : parts(model)) part.getAllParts().forEach(ModelPart::resetPose);
    }

    /** Copies the inner parts' poses onto the outer skin layers. */
    static void syncSkin(PlayerModel<?> model) {
        // Copies the current inner poses, so this must run after the inner parts are posed.
        model.hat.copyFrom(model.head);
        model.jacket.copyFrom(model.body);
        model.leftSleeve.copyFrom(model.leftArm);
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftPants.copyFrom(model.leftLeg);
        model.rightPants.copyFrom(model.rightLeg);
    }

    /** Puts the hat's rotation back onto the head when they differ; returns whether it did. */
    static boolean restoreStrayHeadRotation(PlayerModel<?> model) {
        ModelPart head = model.head;
        ModelPart hat = model.hat;
        // Exact comparison: any difference copies the hat's rotation onto the head.
        if (head.xRot == hat.xRot && head.yRot == hat.yRot && head.zRot == hat.zRot) return false;
        head.xRot = hat.xRot;
        head.yRot = hat.yRot;
        head.zRot = hat.zRot;
        return true;
    }

    /** Pushes the pose stack and applies the root transform. */
    static void push(PlayerModel<?> model, PoseStack stack) {
        // The caller must pop this pose after rendering.
        stack.pushPose();
        root(model).translateAndRotate(stack);
    }

    /**
     * Implicitly public, static and final. It is shared by all callers, so it is synchronized, and
     * weak keys let models be collected.
     */
    Map<HumanoidModel<?>, ModelPart> EXTRA_ROOTS =
            Collections.synchronizedMap(new WeakHashMap<>());
}
