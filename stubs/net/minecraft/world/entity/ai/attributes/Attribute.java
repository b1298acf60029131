// Stand-in for Minecraft's Attribute: an attribute id; every base value starts at 0 here.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String id) {
}
