package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for Minecraft 1.21.1's HumanoidModel: head, hat, body, arms and legs, posed each frame
 * for walking, riding, swinging, crouching and the idle sway.
 */
public class HumanoidModel<T extends LivingEntity> extends AgeableListModel<T> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;
    public boolean crouching;
    public float swimAmount;

    public HumanoidModel(ModelPart root) {
        super(RenderType::entityCutoutNoCull);
        head = root.getChild("head");
        hat = root.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    @Override
    protected Iterable<ModelPart> headParts() {
        return List.of(head);
    }

    @Override
    protected Iterable<ModelPart> bodyParts() {
        return List.of(body, rightArm, leftArm, rightLeg, leftLeg, hat);
    }

    @Override
    public void prepareMobModel(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
        // Minecraft reads the entity's swim amount here, but this stub always sets zero, so no
        // swim pose ever follows.
        swimAmount = 0;
        super.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;
        body.yRot = 0;
        rightArm.x = -5;
        leftArm.x = 5;
        rightArm.z = 0;
        leftArm.z = 0;
        float swing = limbSwing * 0.6662F;
        rightArm.xRot = (float) Math.cos(swing + Math.PI) * limbSwingAmount;
        leftArm.xRot = (float) Math.cos(swing) * limbSwingAmount;
        rightArm.yRot = 0;
        leftArm.yRot = 0;
        rightArm.zRot = 0;
        leftArm.zRot = 0;
        rightLeg.xRot = (float) Math.cos(swing) * 1.4F * limbSwingAmount;
        leftLeg.xRot = (float) Math.cos(swing + Math.PI) * 1.4F * limbSwingAmount;
        rightLeg.yRot = 0;
        leftLeg.yRot = 0;
        rightLeg.zRot = 0;
        leftLeg.zRot = 0;
        if (riding) {
            rightArm.xRot -= (float) Math.PI / 5;
            leftArm.xRot -= (float) Math.PI / 5;
            rightLeg.xRot = -1.4137F;
            rightLeg.yRot = (float) Math.PI / 10;
            leftLeg.xRot = -1.4137F;
            leftLeg.yRot = (float) -Math.PI / 10;
        }
        // Only the right arm lifts here, while Minecraft's attack swing also turns the body, moves
        // both arms and follows the entity's main arm.
        if (attackTime > 0) rightArm.xRot -= (float) Math.sin(attackTime * Math.PI) * 1.2F;
        if (crouching) {
            body.xRot = 0.5F;
            rightArm.xRot += 0.4F;
            leftArm.xRot += 0.4F;
            rightLeg.z = 4;
            leftLeg.z = 4;
            rightLeg.y = 12.2F;
            leftLeg.y = 12.2F;
            head.y = 4.2F;
            body.y = 3.2F;
            leftArm.y = 5.2F;
            rightArm.y = 5.2F;
        } else {
            body.xRot = 0;
            rightLeg.z = 0;
            leftLeg.z = 0;
            rightLeg.y = 12;
            leftLeg.y = 12;
            head.y = 0;
            body.y = 0;
            leftArm.y = 2;
            rightArm.y = 2;
        }
        // The arms sway a little while idle.
        rightArm.zRot += (float) Math.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;
        leftArm.zRot -= (float) Math.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;
        rightArm.xRot += (float) Math.sin(ageInTicks * 0.067F) * 0.05F;
        leftArm.xRot -= (float) Math.sin(ageInTicks * 0.067F) * 0.05F;
        hat.copyFrom(head);
    }
}
