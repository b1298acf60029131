// Stand-in for Minecraft's CompoundTag: a named map of tags with typed getters that fall back to defaults.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void putByte(String key, byte value) {
        tags.put(key, new ValueTag(TAG_BYTE, value));
    }

    public void putBoolean(String key, boolean value) {
        putByte(key, (byte) (value ? 1 : 0));
    }

    public void putInt(String key, int value) {
        tags.put(key, new ValueTag(TAG_INT, value));
    }

    public void putLong(String key, long value) {
        tags.put(key, new ValueTag(TAG_LONG, value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, new ValueTag(TAG_DOUBLE, value));
    }

    public void putString(String key, String value) {
        tags.put(key, new ValueTag(TAG_STRING, value));
    }

    /** A UUID is kept as an int array of four, as the game saves it. */
    public void putUUID(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        tags.put(key, new ValueTag(TAG_INT_ARRAY, new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    private Object value(String key, byte type) {
        Tag tag = tags.get(key);
        // Only a tag of exactly the asked type counts, so getInt on a byte tag gives 0, while
        // Minecraft's numeric getters convert between any numeric tag types.
        return tag instanceof ValueTag v && v.type() == type ? v.value() : null;
    }

    public byte getByte(String key) {
        Object v = value(key, TAG_BYTE);
        return v == null ? 0 : (Byte) v;
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public int getInt(String key) {
        Object v = value(key, TAG_INT);
        return v == null ? 0 : (Integer) v;
    }

    public long getLong(String key) {
        Object v = value(key, TAG_LONG);
        return v == null ? 0L : (Long) v;
    }

    public double getDouble(String key) {
        Object v = value(key, TAG_DOUBLE);
        return v == null ? 0.0D : (Double) v;
    }

    public String getString(String key) {
        Object v = value(key, TAG_STRING);
        return v == null ? "" : (String) v;
    }

    public UUID getUUID(String key) {
        int[] a = (int[]) value(key, TAG_INT_ARRAY);
        if (a == null || a.length != 4) throw new IllegalArgumentException("No UUID under " + key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** A list whose elements are of another type reads as empty. */
    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) return list;
        return new ListTag();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    static CompoundTag readPayload(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        byte type;
        while ((type = in.readByte()) != TAG_END) {
            String key = in.readUTF();
            tag.tags.put(key, Tag.read(type, in));
        }
        return tag;
    }
}
