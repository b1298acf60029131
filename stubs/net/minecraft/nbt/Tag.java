// Stand-in for Minecraft's NBT Tag: the common type of the in-memory tag tree, with the type ids.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;

    byte getId();

    void write(DataOutput out) throws IOException;

    /** Reads the payload of a tag of the given type. */
    static Tag read(byte type, DataInput in) throws IOException {
        return switch (type) {
            case TAG_BYTE -> new ValueTag(TAG_BYTE, in.readByte());
            case TAG_INT -> new ValueTag(TAG_INT, in.readInt());
            case TAG_LONG -> new ValueTag(TAG_LONG, in.readLong());
            case TAG_DOUBLE -> new ValueTag(TAG_DOUBLE, in.readDouble());
            case TAG_STRING -> new ValueTag(TAG_STRING, in.readUTF());
            case TAG_INT_ARRAY -> {
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readInt();
                yield new ValueTag(TAG_INT_ARRAY, values);
            }
            case TAG_LIST -> ListTag.readPayload(in);
            case TAG_COMPOUND -> CompoundTag.readPayload(in);
            // Short, float, byte array and long array tags, which Minecraft reads, end here with
            // an IOException.
            default -> throw new IOException("Unsupported NBT tag type " + type);
        };
    }

    /** A tag holding one value: byte, int, long, double, string or int array. */
    record ValueTag(byte type, Object value) implements Tag {
        @Override
        public byte getId() {
            return type;
        }

        @Override
        public void write(DataOutput out) throws IOException {
            switch (type) {
                case TAG_BYTE -> out.writeByte((Byte) value);
                case TAG_INT -> out.writeInt((Integer) value);
                case TAG_LONG -> out.writeLong((Long) value);
                case TAG_DOUBLE -> out.writeDouble((Double) value);
                case TAG_STRING -> out.writeUTF((String) value);
                case TAG_INT_ARRAY -> {
                    int[] values = (int[]) value;
                    out.writeInt(values.length);
                    for (int v : values) out.writeInt(v);
                }
                default -> throw new IOException("Unsupported NBT tag type " + type);
            }
        }
    }
}
