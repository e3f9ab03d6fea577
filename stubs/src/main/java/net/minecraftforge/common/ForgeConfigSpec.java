// Stand-in for Forge's ForgeConfigSpec: entries with defaults, comments and ranges, kept in a TOML
// file read and written with night-config.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Host: reads the file, writing the default and comment of each missing entry and correcting
     * values of the wrong kind or out of range; the values read are what get() returns.
     */
    public void load(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().build()) {
            config.load();
            boolean changed = false;
            // Only declared entries are visited, so keys the spec does not define stay in the
            // file, unlike Forge, which removes them when it corrects the config.
            for (ConfigValue<?> value : values) {
                Object read = config.get(value.path);
                Object corrected = value.load(read);
                if (!corrected.equals(read)) {
                    config.set(value.path, corrected);
                    changed = true;
                }
                // A comment already in the file is kept even where it differs from the spec's,
                // unlike Forge, which rewrites it.
                if (value.comment != null && config.getComment(value.path) == null) {
                    config.setComment(value.path, value.comment);
                    changed = true;
                }
            }
            if (changed) {
                config.save();
            }
        }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, comment));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            String range = "Range: " + min + " ~ " + max;
            return add(new DoubleValue(path(name), defaultValue, comment == null ? range : comment + "\n" + range, min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        public T get() {
            if (value == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            return value;
        }

        /** The value to keep for what the file holds: itself, or the default where it is of the wrong kind. */
        @SuppressWarnings("unchecked")
        T correct(Object read) {
            return defaultValue.getClass().isInstance(read) ? (T) read : defaultValue;
        }

        private T load(Object read) {
            value = correct(read);
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Double correct(Object read) {
            return read instanceof Number number ? Math.max(min, Math.min(max, number.doubleValue())) : super.correct(read);
        }
    }
}
