// Stand-in for Minecraft's RegistryFriendlyByteBuf (not the real game): growable bytes with a read index.
package net.minecraft.network;

import java.util.Arrays;

/**
 * A plain byte array with a read index, unlike the game's class, which wraps a Netty ByteBuf
 * together with registry access.
 */
public class RegistryFriendlyByteBuf {
    private byte[] bytes = new byte[16];
    private int size, readIndex;

    /** A buffer for reading the given bytes. */
    public static RegistryFriendlyByteBuf wrap(byte[] data) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        buf.bytes = data.clone();
        buf.size = data.length;
        return buf;
    }

    public RegistryFriendlyByteBuf writeByte(int b) {
        if (size == bytes.length) bytes = Arrays.copyOf(bytes, size * 2 + 1);
        bytes[size++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (readIndex >= size) throw new IndexOutOfBoundsException(readIndex);
        return bytes[readIndex++];
    }

    /** 7 bits per byte, low groups first, high bit = more bytes follow. */
    public RegistryFriendlyByteBuf writeVarInt(int value) {
        for (; (value & ~0x7F) != 0; value >>>= 7) writeByte(value & 0x7F | 0x80);
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if (b >= 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public RegistryFriendlyByteBuf writeFloat(float value) {
        int bits = Float.floatToIntBits(value);
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(bits >>> shift);
        return this;
    }

    public float readFloat() {
        int bits = 0;
        for (int i = 0; i < 4; i++) bits = bits << 8 | readByte() & 0xFF;
        return Float.intBitsToFloat(bits);
    }

    public byte[] toByteArray() { return Arrays.copyOf(bytes, size); }
}
