package net.minecraft.world.item;

/** Stand-in for Minecraft 1.21.1's UseAnim: how an item in use is held. */
public enum UseAnim { NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH }
