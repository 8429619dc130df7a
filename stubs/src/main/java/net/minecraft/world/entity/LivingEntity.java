package net.minecraft.world.entity;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft 1.21.1's LivingEntity: hands, item use, hurt time, swing and the body's turn. */
public abstract class LivingEntity extends Entity {
    public int hurtTime;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public boolean swinging;
    public int swingTime;
    public float attackAnim;
    public float oAttackAnim;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemTicks;
    private boolean fallFlying;

    protected LivingEntity(Level level, float width, float height) {
        super(level, width, height);
    }

    public abstract HumanoidArm getMainArm();

    public ItemStack getMainHandItem() { return mainHand; }
    public ItemStack getOffhandItem() { return offHand; }
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    public void startUsingItem(InteractionHand hand) {
        useItem = getItemInHand(hand);
        useItemTicks = 0;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemTicks = 0;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public int getTicksUsingItem() { return isUsingItem() ? useItemTicks : 0; }
    public boolean isFallFlying() { return fallFlying; }
    public void setFallFlying(boolean fallFlying) { this.fallFlying = fallFlying; }
    public boolean onClimbable() { return getInBlockState().is(BlockTags.CLIMBABLE); }

    /**
     * Ignores the hand and restarts at once; the game records the arm and restarts only past half
     * a swing.
     */
    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
    }

    public float getAttackAnim(float partialTick) {
        float delta = attackAnim - oAttackAnim;
        if (delta < 0) delta++;
        return oAttackAnim + delta * partialTick;
    }

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        yHeadRot = getYRot();
        // Body and head snap to the view yaw here; the game eases the body toward them.
        yBodyRot = getYRot();
        double moved = Math.hypot(getX() - xo, getZ() - zo);
        walkAnimation.update((float) Math.min(moved * 4.0, 1.0), 0.4F);
        if (hurtTime > 0) hurtTime--;
        if (isUsingItem()) useItemTicks++;
        // A swing runs six ticks.
        oAttackAnim = attackAnim;
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
        attackAnim = swinging ? swingTime / 6.0F : 0;
    }
}
