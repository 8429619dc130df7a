package net.minecraft.world.entity.player;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft 1.21.1's Player: a living entity of the player's size with a main arm and a reach. */
public abstract class Player extends LivingEntity {
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    private final String name;

    protected Player(Level level, String name) {
        super(level, 0.6F, 1.8F);
        this.name = name;
    }

    public String getScoreboardName() { return name; }

    @Override
    public HumanoidArm getMainArm() { return mainArm; }

    public void setMainArm(HumanoidArm arm) { mainArm = arm; }

    /**
     * Fixed at 4.5; the game reads the block interaction range attribute, which is 5 in creative.
     */
    public double blockInteractionRange() { return 4.5; }

    /**
     * The eyes follow the pose, as the game's player dimensions give: 0.4 swimming (sprinting in
     * water) and gliding, 1.27 crouching, 1.62 standing.
     */
    @Override
    public float getEyeHeight() {
        return isFallFlying() || isSprinting() && isInWater() ? 0.4F : isCrouching() ? 1.27F : height * 0.9F;
    }
}
