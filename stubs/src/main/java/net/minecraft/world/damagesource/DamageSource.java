// Stand-in for Minecraft's DamageSource: the stand-in host tells no kinds of damage apart.
package net.minecraft.world.damagesource;

public class DamageSource {
}
