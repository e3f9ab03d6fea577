// Stand-in for Minecraft's EntityType: an id, a size, and membership of the tags that the mods'
// data/<namespace>/tags/entity_types/*.json resources list.
package net.minecraft.world.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Zombie;

public class EntityType<T extends Entity> {
    public static final EntityType<Zombie> ZOMBIE = new EntityType<>("minecraft:zombie", 0.6F, 1.95F);
    public static final EntityType<Drowned> DROWNED = new EntityType<>("minecraft:drowned", 0.6F, 1.95F);
    public static final EntityType<Mob> VILLAGER = new EntityType<>("minecraft:villager", 0.6F, 1.95F);

    private static final Map<ResourceLocation, Set<String>> TAGS = new ConcurrentHashMap<>();
    private static final Pattern ENTRY = Pattern.compile("\"([a-z0-9_.-]+:[a-z0-9_/.-]+)\"");

    private final String id;
    public final float width;
    public final float height;

    public EntityType(String id, float width, float height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return TAGS.computeIfAbsent(tag.location(), EntityType::readTag).contains(id);
    }

    private static Set<String> readTag(ResourceLocation tag) {
        Set<String> members = new HashSet<>();
        try {
            Enumeration<URL> files = ClassLoader.getSystemResources(
                    "data/" + tag.namespace() + "/tags/entity_types/" + tag.path() + ".json");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    // Entries starting with # never match ENTRY, so nested tags are left out, and
                    // the entries of every file found are merged whatever its replace field says,
                    // unlike Minecraft, which expands tag references and lets replace drop earlier
                    // entries.
                    Matcher entry = ENTRY.matcher(json.substring(json.indexOf("\"values\"")));
                    while (entry.find()) {
                        members.add(entry.group(1));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return members;
    }
}
