package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

/** Stand-in for Minecraft 1.21.1's InventoryScreen: its drawing of an entity in a box, turned toward the mouse. */
public final class InventoryScreen {
    /**
     * Unlike Minecraft's InventoryScreen, which is a screen the player opens, this stub cannot be
     * made and only holds the drawing method.
     */
    private InventoryScreen() {
    }

    /** Draws the entity in the box's middle, facing out with its body and head turned toward the mouse. */
    public static void renderEntityInInventoryFollowsMouse(GuiGraphics graphics, int x1, int y1, int x2, int y2, int scale,
            float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        float x = (x1 + x2) / 2f;
        float y = (y1 + y2) / 2f;
        float turn = (float) Math.atan((x - mouseX) / 40f);
        float tilt = (float) Math.atan((y - mouseY) / 40f);
        float bodyRot = entity.yBodyRot, yRot = entity.getYRot(), xRot = entity.getXRot();
        float headRotO = entity.yHeadRotO, headRot = entity.yHeadRot;
        entity.yBodyRot = 180f + turn * 20f;
        entity.setYRot(180f + turn * 40f);
        entity.setXRot(-tilt * 20f);
        entity.yHeadRot = entity.getYRot();
        entity.yHeadRotO = entity.getYRot();
        // No scissor is set here, so the entity is not clipped to the box as Minecraft clips it.
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(x, y, 50f);
        pose.scale(scale, scale, -scale);
        pose.translate(0f, entity.getBbHeight() / 2f + yOffset, 0f);
        pose.mulPose(new Quaternionf().rotateZ((float) Math.PI).rotateX(tilt * 20f * Mth.DEG_TO_RAD));
        Minecraft minecraft = Minecraft.getInstance();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        minecraft.getEntityRenderDispatcher().render(entity, 0, 0, 0, 0f, 1f, pose, buffers, 0xF000F0);
        buffers.endBatch();
        pose.popPose();
        entity.yBodyRot = bodyRot;
        entity.setYRot(yRot);
        entity.setXRot(xRot);
        entity.yHeadRotO = headRotO;
        entity.yHeadRot = headRot;
    }
}
